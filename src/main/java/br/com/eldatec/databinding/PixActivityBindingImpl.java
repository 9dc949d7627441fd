/*
 * Binding for the Pix screen layout, which has no variables or expressions. It finds the root and
 * eight child views once, through mapBindings, and passes them to PixActivityBinding. After that,
 * invalidation and rebinding only set and clear a single dirty flag.
 */
package br.com.eldatec.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import br.com.eldatec.R;

public class PixActivityBindingImpl extends PixActivityBinding {

    /**
     * Null because the layout includes no other layouts.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        // Slot 0 is the root, layoutPix, found by its tag; the other views take 1 to 8.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.btCopyQRCode, 1);
        sViewsWithIds.put(R.id.btPixBackHomepage, 2);
        sViewsWithIds.put(R.id.errorAnimation, 3);
        sViewsWithIds.put(R.id.imageViewQRCode, 4);
        sViewsWithIds.put(R.id.progressBar, 5);
        sViewsWithIds.put(R.id.successAnimation, 6);
        sViewsWithIds.put(R.id.textExpirationDate, 7);
        sViewsWithIds.put(R.id.textQRCode, 8);
    }
    /**
     * Starts at -1, with all bits set, so the binding reads as pending until executeBindings first
     * runs; only bit 0x1 is ever set afterwards.
     */
    private long mDirtyFlags = -1L;

    public PixActivityBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Nine slots: the root at 0 plus the eight views mapped in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }

    private PixActivityBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Views are passed in the superclass's parameter order, not in slot order.
        super(bindingComponent, root, 0
                , (android.widget.Button) bindings[1]
                , (android.widget.Button) bindings[2]
                , (com.airbnb.lottie.LottieAnimationView) bindings[3]
                , (android.widget.ImageView) bindings[4]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
                , (android.widget.ProgressBar) bindings[5]
                , (com.airbnb.lottie.LottieAnimationView) bindings[6]
                , (android.widget.TextView) bindings[7]
                , (android.widget.TextView) bindings[8]
        );
        // The layout tag has served its purpose; setRootTag then ties the root view to this binding.
        this.layoutPix.setTag(null);
        setRootTag(root);
        // Marks the binding dirty and schedules the first rebind, which here only clears the flag.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // mDirtyFlags is read and written only under the instance lock, here, in
        // hasPendingBindings and in executeBindings.
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        // The rebind is requested after the lock is released.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any nonzero value means executeBindings has not run since the last invalidation.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // The layout declares no variables, so every id is accepted and ignored, and the call
        // reports true.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // There are no observed fields, so a field change never triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // No bindable expressions: resetting the flag ends the pending state.
            mDirtyFlags = 0;
        }
    }
}

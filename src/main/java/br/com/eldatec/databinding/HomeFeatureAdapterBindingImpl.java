/*
 * Concrete binding for home_feature_adapter that finds the layout's views by id and hands them to
 * HomeFeatureAdapterBinding. The public constructor runs mapBindings over the root using the id
 * table from the static block. The private constructor then casts each array slot to its view
 * type. The layout has no binding variables or observed fields, so the dirty flag is the only
 * state that invalidateAll, hasPendingBindings and executeBindings share.
 */
package br.com.eldatec.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import br.com.eldatec.R;

public class HomeFeatureAdapterBindingImpl extends HomeFeatureAdapterBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Each id maps to one slot in the bindings array. Slot 0 is the root ConstraintLayout, so
        // these ids fill slots 1 to 9.
        sViewsWithIds.put(R.id.card, 1);
        sViewsWithIds.put(R.id.buy, 2);
        sViewsWithIds.put(R.id.rs, 3);
        sViewsWithIds.put(R.id.title, 4);
        sViewsWithIds.put(R.id.arrival, 5);
        sViewsWithIds.put(R.id.departure, 6);
        sViewsWithIds.put(R.id.price, 7);
        sViewsWithIds.put(R.id.oldPrice, 8);
        sViewsWithIds.put(R.id.view14, 9);
    }
    /**
     * Starting at -1 means every bit is set, so hasPendingBindings reports true until
     * executeBindings first clears it.
     */
    private long mDirtyFlags = -1L;
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public HomeFeatureAdapterBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 10 is the array size: the root plus the nine mapped ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }

    private HomeFeatureAdapterBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 0 local fields are observed, which is why onFieldChange has nothing to react to.
        super(bindingComponent, root, 0
                , (android.widget.TextView) bindings[5]
                , (android.widget.Button) bindings[2]
                , (androidx.cardview.widget.CardView) bindings[1]
                , (android.widget.TextView) bindings[6]
                , (android.widget.TextView) bindings[8]
                , (android.widget.TextView) bindings[7]
                , (android.widget.TextView) bindings[3]
                , (android.widget.TextView) bindings[4]
                , (android.view.View) bindings[9]
        );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the root's tag. setRootTag then attaches this binding to the root view.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Marks the binding dirty and schedules the first rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Every read and write of mDirtyFlags locks this instance, so the flag is never seen
        // half-updated across threads.
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Takes any variable id and reports it as set, but stores nothing.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returns false because there are no observed fields, so no change ever triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // There are no expressions to push into the views. Resetting the flag to 0 marks the
            // binding as up to date, and hasPendingBindings then returns false.
            mDirtyFlags = 0;
        }
    }
}

/*
 * Typed view holder for the pix_activity layout, with each view as a final field. The views are
 * the copy and back-to-home buttons, the success and error Lottie animations, the QR code image
 * and text, the expiration text, the progress bar and the layoutPix container. The static inflate
 * and bind overloads go to ViewDataBinding.inflateInternal or ViewDataBinding.bind with
 * R.layout.pix_activity. Overloads without a component argument substitute
 * DataBindingUtil.getDefaultComponent() and call the deprecated Object-typed versions. A subclass
 * fills the fields once through the protected constructor.
 */
package br.com.eldatec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import br.com.eldatec.R;

import com.airbnb.lottie.LottieAnimationView;

public abstract class PixActivityBinding extends ViewDataBinding {
  @NonNull
  public final Button btCopyQRCode;

  @NonNull
  public final Button btPixBackHomepage;

  @NonNull
  public final LottieAnimationView errorAnimation;

  @NonNull
  public final ImageView imageViewQRCode;

  @NonNull
  public final ConstraintLayout layoutPix;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final LottieAnimationView successAnimation;

  @NonNull
  public final TextView textExpirationDate;

  @NonNull
  public final TextView textQRCode;

  /**
   * Arguments are matched to fields by position only. A subclass must pass the views in exactly
   * this order, or fields of the same type, such as the two buttons or the two animations, would
   * be swapped silently.
   */
  protected PixActivityBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btCopyQRCode, Button btPixBackHomepage, LottieAnimationView errorAnimation,
      ImageView imageViewQRCode, ConstraintLayout layoutPix, ProgressBar progressBar,
      LottieAnimationView successAnimation, TextView textExpirationDate, TextView textQRCode) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btCopyQRCode = btCopyQRCode;
    this.btPixBackHomepage = btPixBackHomepage;
    this.errorAnimation = errorAnimation;
    this.imageViewQRCode = imageViewQRCode;
    this.layoutPix = layoutPix;
    this.progressBar = progressBar;
    this.successAnimation = successAnimation;
    this.textExpirationDate = textExpirationDate;
    this.textQRCode = textQRCode;
  }

  @NonNull
  public static PixActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates to the four-argument overload. If root is null there is no parent, so attachToRoot
    // has no effect, as with LayoutInflater.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the DataBindingComponent instance as type Object instead of type
   * DataBindingComponent.
   */
  @Deprecated
  @NonNull
  public static PixActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates pix_activity and returns its binding, attached to root only when attachToRoot is
    // true.
    return ViewDataBinding.<PixActivityBinding>inflateInternal(inflater, R.layout.pix_activity, root, attachToRoot, component);
  }

  @NonNull
  public static PixActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the DataBindingComponent instance as type Object instead of type
   * DataBindingComponent.
   */
  @Deprecated
  @NonNull
  public static PixActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // The parent is null and attachToRoot is false, so the caller must add the returned root view
    // to a container or set it as content itself.
    return ViewDataBinding.<PixActivityBinding>inflateInternal(inflater, R.layout.pix_activity, null, false, component);
  }

  public static PixActivityBinding bind(@NonNull View view) {
    // Wraps a view already inflated from pix_activity without inflating it again.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the DataBindingComponent instance as type Object instead of type
   * DataBindingComponent.
   */
  @Deprecated
  public static PixActivityBinding bind(@NonNull View view, @Nullable Object component) {
    // ViewDataBinding.bind uses the layout id to choose the binding to build, and the result is
    // cast to PixActivityBinding.
    return (PixActivityBinding)bind(component, view, R.layout.pix_activity);
  }
}

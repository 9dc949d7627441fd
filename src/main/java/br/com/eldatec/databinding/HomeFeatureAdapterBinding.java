/*
 * Typed view holder for the home_feature_adapter layout, with each child view as a final field.
 * Its static inflate and bind methods are the ways to get an instance. The overloads without a
 * component argument pass DataBindingUtil.getDefaultComponent() to the deprecated Object-typed
 * overloads. Those call ViewDataBinding.inflateInternal or ViewDataBinding.bind with
 * R.layout.home_feature_adapter. A subclass such as HomeFeatureAdapterBindingImpl fills the fields
 * through the protected constructor.
 */
package br.com.eldatec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import br.com.eldatec.R;

public abstract class HomeFeatureAdapterBinding extends ViewDataBinding {
  @NonNull
  public final TextView arrival;

  @NonNull
  public final Button buy;

  @NonNull
  public final CardView card;

  @NonNull
  public final TextView departure;

  @NonNull
  public final TextView oldPrice;

  @NonNull
  public final TextView price;

  @NonNull
  public final TextView rs;

  @NonNull
  public final TextView title;

  @NonNull
  public final View view14;

  /**
   * Subclasses pass each view already cast to its type, and each argument is stored in the field
   * of the same name. _bindingComponent and _localFieldCount go unchanged to ViewDataBinding.
   */
  protected HomeFeatureAdapterBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView arrival, Button buy, CardView card, TextView departure, TextView oldPrice,
      TextView price, TextView rs, TextView title, View view14) {
    super(_bindingComponent, _root, _localFieldCount);
    this.arrival = arrival;
    this.buy = buy;
    this.card = card;
    this.departure = departure;
    this.oldPrice = oldPrice;
    this.price = price;
    this.rs = rs;
    this.title = title;
    this.view14 = view14;
  }

  @NonNull
  public static HomeFeatureAdapterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // attachToRoot follows LayoutInflater rules: true adds the new tree to root, while false uses
    // root only to build layout params for the top view.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the DataBindingComponent instance as type Object instead of type
   * DataBindingComponent.
   */
  @Deprecated
  @NonNull
  public static HomeFeatureAdapterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The layout id tells ViewDataBinding which binding class to create, and the result comes back
    // typed as this class.
    return ViewDataBinding.<HomeFeatureAdapterBinding>inflateInternal(inflater, R.layout.home_feature_adapter, root, attachToRoot, component);
  }

  @NonNull
  public static HomeFeatureAdapterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the DataBindingComponent instance as type Object instead of type
   * DataBindingComponent.
   */
  @Deprecated
  @NonNull
  public static HomeFeatureAdapterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // The parent is null and attachToRoot is false. The returned root view is therefore detached,
    // with no parent layout params, until the caller adds it to a container.
    return ViewDataBinding.<HomeFeatureAdapterBinding>inflateInternal(inflater, R.layout.home_feature_adapter, null, false, component);
  }

  public static HomeFeatureAdapterBinding bind(@NonNull View view) {
    // Wraps a view tree that is already inflated, for example a recycled item view, without
    // inflating it again.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the DataBindingComponent instance as type Object instead of type
   * DataBindingComponent.
   */
  @Deprecated
  public static HomeFeatureAdapterBinding bind(@NonNull View view, @Nullable Object component) {
    // ViewDataBinding.bind picks the binding for the view using the layout id, and the result is
    // cast to this type.
    return (HomeFeatureAdapterBinding)bind(component, view, R.layout.home_feature_adapter);
  }
}

package br.com.eldatec;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import br.com.eldatec.databinding.HomeFeatureAdapterBindingImpl;
import br.com.eldatec.databinding.PixActivityBindingImpl;

/**
 * Maps each binding layout to its binding class. The layout's root carries the tag
 * "layout/<name>_0", which tells a binding layout from a plain one.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    Object tag = view.getTag();
    if (layoutId == R.layout.pix_activity) {
      if ("layout/pix_activity_0".equals(tag)) {
        return new PixActivityBindingImpl(component, view);
      }
      throw new IllegalArgumentException("The tag for pix_activity is invalid. Received: " + tag);
    }
    if (layoutId == R.layout.home_feature_adapter) {
      if ("layout/home_feature_adapter_0".equals(tag)) {
        return new HomeFeatureAdapterBindingImpl(component, view);
      }
      throw new IllegalArgumentException("The tag for home_feature_adapter is invalid. Received: " + tag);
    }
    return null;
  }

  // Only layouts with a <merge> root bind several views; none of the app's do.
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if ("layout/pix_activity_0".equals(tag)) {
      return R.layout.pix_activity;
    }
    if ("layout/home_feature_adapter_0".equals(tag)) {
      return R.layout.home_feature_adapter;
    }
    return 0;
  }

  // No layout declares variables, so the only binding id is "_all".
  @Override
  public String convertBrIdToString(int localId) {
    return localId == 0 ? "_all" : null;
  }
}

package br.com.eldatec.core;

import android.content.Context;
import dagger.hilt.android.internal.modules.ApplicationContextModule;

/**
 * Java, compiled in the Dagger pass with App_HiltComponents: Kotlin cannot name
 * DaggerApp_HiltComponents_SingletonC, which does not exist yet when kotlinc runs.
 */
public final class AppComponentFactory {
  private AppComponentFactory() {
  }

  public static App_HiltComponents.SingletonC create(Context context) {
    return DaggerApp_HiltComponents_SingletonC.builder()
        .applicationContextModule(new ApplicationContextModule(context))
        .build();
  }
}

package br.com.eldatec.core;

/** What Hilt generates for a @HiltAndroidApp class, kept by hand since App builds its component itself. */
public interface App_GeneratedInjector {
  void injectApp(App app);
}

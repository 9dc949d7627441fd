package br.com.eldatec.core

import android.app.Application
import br.com.eldatec.core.common.ThemeHelper
import com.mercadolibre.android.device.sdk.DeviceSDK
import com.squareup.picasso.Picasso
import dagger.hilt.android.internal.managers.ApplicationComponentManager
import dagger.hilt.internal.GeneratedComponentManager
import dagger.hilt.internal.GeneratedComponentManagerHolder
import timber.log.Timber
import zendesk.chat.Chat

/**
 * Builds the committed App_HiltComponents itself (Hilt's Gradle plugin is not used here, so the
 * class is not @HiltAndroidApp) and starts what the screens expect to be running.
 */
class App : Application(), GeneratedComponentManagerHolder {

    private val componentManager = ApplicationComponentManager { AppComponentFactory.create(this) }

    override fun componentManager(): GeneratedComponentManager<*> = componentManager

    override fun generatedComponent(): Any = componentManager.generatedComponent()

    override fun onCreate() {
        super.onCreate()
        (generatedComponent() as App_GeneratedInjector).injectApp(this)
        Timber.plant(Timber.DebugTree())
        ThemeHelper.applyTheme(ThemeHelper.DEFAULT_MODE)
        // Library manifests are not merged, so Picasso's own provider never starts it. A process
        // that creates App again (Robolectric does, once a test) keeps the first instance.
        runCatching { Picasso.setSingletonInstance(Picasso.Builder(this).build()) }
        // PaymentData's default device info is read from here.
        DeviceSDK.getInstance().execute(this)
        Chat.INSTANCE.init(this, packageName)
    }
}

package br.com.eldatec.core.di

import android.content.Context
import br.com.eldatec.core.common.SharedPref
import dagger.Module
import dagger.Provides
import dagger.hilt.android.qualifiers.ApplicationContext

/**
 * What the graph asks for unqualified and nothing else provides.
 */
@Module
object AppModule {
    @Provides
    fun providesContext(@ApplicationContext context: Context): Context = context

    @Provides
    fun providesSharedPref(context: Context): SharedPref = SharedPref(context)
}

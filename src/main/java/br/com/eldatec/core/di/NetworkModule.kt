/*
 * Builds the Dagger graph's networking stack and the screen models and repositories that sit on
 * it. A single Gson configuration and OkHttpClient feed two Retrofit instances. The unqualified
 * one produces IApi, which goes to the feature models along with SharedPref, Gson or Repository.
 * The one named "totalBusRetrofit" produces the "totalBusApi" ITotalBusApi, which only
 * RemoteRepository receives, so each qualifier string must match exactly between its provider and
 * consumers. No provider is scoped, so Dagger runs it again for every injection and each consumer
 * gets new Gson, client and Retrofit objects.
 */
package br.com.eldatec.core.di

import android.content.Context

import br.com.eldatec.account.presentation.model.AccountModel
import br.com.eldatec.account.presentation.model.IAccountModel
import br.com.eldatec.core.api.IApi
import br.com.eldatec.core.api.ITotalBusApi
import br.com.eldatec.core.common.AppDatabase
import br.com.eldatec.core.common.DiscountHelper
import br.com.eldatec.core.common.SharedPref
import br.com.eldatec.core.repository.Repository
import br.com.eldatec.creategroup.presentation.model.CreateGroupModel
import br.com.eldatec.creategroup.presentation.model.ICreateGroupModel
import br.com.eldatec.data.IRemoteRepository
import br.com.eldatec.data.RemoteRepository
import br.com.eldatec.help.presentation.model.HelpModel
import br.com.eldatec.help.presentation.model.IHelpModel
import br.com.eldatec.home.presentation.model.FindModel
import br.com.eldatec.home.presentation.model.HomeModel
import br.com.eldatec.home.presentation.model.IFindModel
import br.com.eldatec.home.presentation.model.IHomeModel
import br.com.eldatec.register.presentation.model.IRegisterModel
import br.com.eldatec.register.presentation.model.RegisterModel
import br.com.eldatec.search.presentation.model.AddCardModel
import br.com.eldatec.search.presentation.model.BookingModel
import br.com.eldatec.search.presentation.model.IAddCardModel
import br.com.eldatec.search.presentation.model.IBookingModel
import br.com.eldatec.search.presentation.model.IPassengerModel
import br.com.eldatec.search.presentation.model.ISearchModel
import br.com.eldatec.search.presentation.model.ISeatModel
import br.com.eldatec.search.presentation.model.PassengerModel
import br.com.eldatec.search.presentation.model.SearchModel
import br.com.eldatec.search.presentation.model.SeatModel
import br.com.eldatec.sharecoupon.data.PixRepository
import br.com.eldatec.sharecoupon.data.contracts.IPixRepository
import br.com.eldatec.trips.presentation.model.ITripsModel
import br.com.eldatec.trips.presentation.model.TripsModel
import br.com.eldatec.wallet.presentation.model.IWalletModel
import br.com.eldatec.wallet.presentation.model.WalletModel

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory

import dagger.Module
import dagger.Provides

import java.lang.reflect.Modifier
import java.util.concurrent.TimeUnit

import javax.inject.Named

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@Module
object NetworkModule {
	@Provides
	fun providesGson(): Gson {
		// Gson serializes only fields that are not final, transient or static, so Kotlin val
		// properties, which compile to final fields, are skipped and only var properties are read
		// or written. Listing TRANSIENT and STATIC here matters because this call replaces Gson's
		// default exclusions. NaN and Infinity are written as literals instead of making Gson
		// throw.
		return GsonBuilder()
			.excludeFieldsWithModifiers(
				Modifier.FINAL,
				Modifier.TRANSIENT,
				Modifier.STATIC)
			.serializeSpecialFloatingPointValues()
			.create()
	}

	@Provides
	fun providesOkHttp(): OkHttpClient {
		// 60 * 1000L ms is 60 s for each of connect, read and write; the read and write limits
		// apply to each wait on the socket, not to the whole call.
		val okHttpClient = OkHttpClient.Builder()
			.connectTimeout(60 * 1000L, TimeUnit.MILLISECONDS)
			.readTimeout(60 * 1000L, TimeUnit.MILLISECONDS)
			.writeTimeout(60 * 1000L, TimeUnit.MILLISECONDS)
		return okHttpClient.build()
	}

	@Provides
	fun providesRetrofit(gson: Gson, okHttpClient: OkHttpClient): Retrofit {
		// Unqualified Retrofit, used by IApi. Retrofit requires the base URL to end in "/", or
		// building throws. The system property backend.url points both Retrofits at a stand-in.
		return Retrofit.Builder()
			.baseUrl(System.getProperty("backend.url") ?: "https://api.coachline.example/")
			.addCallAdapterFactory(CoroutineCallAdapterFactory())
			.addConverterFactory(GsonConverterFactory.create(gson))
			.client(okHttpClient)
			.build()
	}

	/**
	 * Differs from the unqualified Retrofit only in its base URL.
	 */
	@Provides
	@Named("totalBusRetrofit")
	fun providesRetrofitTotalBus(gson: Gson, okHttpClient: OkHttpClient): Retrofit {
		return Retrofit.Builder()
			.baseUrl(System.getProperty("backend.url")?.plus("integrations/") ?: "https://api-integrations.coachline.example/")
			.addCallAdapterFactory(CoroutineCallAdapterFactory())
			.addConverterFactory(GsonConverterFactory.create(gson))
			.client(okHttpClient)
			.build()
	}

	/**
	 * Retrofit builds an implementation of the IApi interface whose calls run through the shared
	 * converter and coroutine adapter.
	 */
	@Provides
	fun providesIApi(retrofit: Retrofit): IApi {
		return retrofit.create(IApi::class.java)
	}

	/**
	 * Requires the named Retrofit; without the qualifier Dagger would pass the base-URL Retrofit
	 * instead.
	 */
	@Provides
	@Named("totalBusApi")
	fun providesTotalBusIApi(@Named("totalBusRetrofit") retrofit: Retrofit): ITotalBusApi {
		return retrofit.create(ITotalBusApi::class.java)
	}

	/**
	 * This and the following model providers that take IApi all sit on the unqualified Retrofit.
	 */
	@Provides
	fun providesRegisterModel(api: IApi, sharedPref: SharedPref, repository: Repository): IRegisterModel {
		return RegisterModel(api, sharedPref, repository)
	}

	@Provides
	fun providesAccountModel(api: IApi, sharedPref: SharedPref): IAccountModel {
		return AccountModel(api, sharedPref)
	}

	@Provides
	fun providesHomeModel(gson: Gson): IHomeModel {
		return HomeModel(gson)
	}

	@Provides
	fun providesSearchModel(gson: Gson): ISearchModel {
		return SearchModel(gson)
	}

	@Provides
	fun providesPassengerModel(api: IApi, sharedPref: SharedPref, gson: Gson): IPassengerModel {
		return PassengerModel(api, sharedPref, gson)
	}

	@Provides
	fun providesBookingModel(
		gson: Gson,
		api: IApi,
		sharedPref: SharedPref
	): IBookingModel {
		return BookingModel(gson, api, sharedPref)
	}

	@Provides
	fun providesFindModel(
		gson: Gson,
		context: Context
	): IFindModel {
		return FindModel(gson)
	}

	@Provides
	fun providesAddCardModel(
		gson: Gson,
		api: IApi,
		sharedPref: SharedPref
	): IAddCardModel {
		return AddCardModel(gson, api, sharedPref)
	}

	@Provides
	fun providesTripsModel(
		gson: Gson,
		api: IApi,
		sharedPref: SharedPref
	): ITripsModel {
		return TripsModel(gson, api, sharedPref)
	}

	@Provides
	fun providesCreateGroupModel(api: IApi, sharedPref: SharedPref): ICreateGroupModel {
		return CreateGroupModel(api, sharedPref)
	}

	@Provides
	fun providesHelpModel(gson: Gson): IHelpModel {
		return HelpModel(gson)
	}

	@Provides
	fun providesWalletModel(gson: Gson): IWalletModel {
		return WalletModel(gson)
	}

	@Provides
	fun providesSeatsModel(api: IApi, sharedPref: SharedPref): ISeatModel {
		return SeatModel(api, sharedPref)
	}

	/**
	 * Wraps the database returned by AppDatabase.getDatabase for the Context the graph supplies;
	 * RegisterModel receives this Repository.
	 */
	@Provides
	fun providesRepository(context: Context): Repository {
		return Repository(AppDatabase.getDatabase(context))
	}

	@Provides
	fun providesPixRepository(gson: Gson): IPixRepository {
		return PixRepository(gson)
	}

	@Provides
	fun providesDiscountHelper(gson: Gson): DiscountHelper {
		return DiscountHelper(gson)
	}

	/**
	 * The only consumer of the integrations API in this module.
	 */
	@Provides
	fun providesRemoteRepository(@Named("totalBusApi") totalApi: ITotalBusApi): IRemoteRepository {
		return RemoteRepository(totalApi)
	}
}

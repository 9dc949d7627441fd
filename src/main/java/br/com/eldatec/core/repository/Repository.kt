package br.com.eldatec.core.repository

import br.com.eldatec.core.common.AppDatabase
import br.com.eldatec.core.domain.City
import br.com.eldatec.core.domain.Settings
import br.com.eldatec.core.domain.User
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Local data of the app. Every call runs on the IO dispatcher, so callers may use it from the main
 * thread inside a coroutine (or runBlocking).
 */
class Repository(val database: AppDatabase) {

    // At most one user is stored: the one signed in.
    suspend fun getUser(): List<User> = withContext(Dispatchers.IO) {
        database.userDao().getAll()
    }

    suspend fun addUser(user: User) = withContext(Dispatchers.IO) {
        database.userDao().insert(user)
    }

    suspend fun getSettings(): List<Settings> = withContext(Dispatchers.IO) {
        database.settingsDao().getAll()
    }

    suspend fun addSettings(settings: Settings) = withContext(Dispatchers.IO) {
        database.settingsDao().insert(settings)
    }

    // The cities picked before, shown as history in the city search.
    suspend fun getHistoryCities(): List<City> = withContext(Dispatchers.IO) {
        database.cityDao().getAll()
    }

    suspend fun addHistoryCity(city: City) = withContext(Dispatchers.IO) {
        database.cityDao().insert(city)
    }
}

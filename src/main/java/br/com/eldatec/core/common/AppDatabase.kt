package br.com.eldatec.core.common

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import br.com.eldatec.core.domain.City
import br.com.eldatec.core.domain.Settings
import br.com.eldatec.core.domain.User
import br.com.eldatec.core.repository.CityDao
import br.com.eldatec.core.repository.SettingsDao
import br.com.eldatec.core.repository.UserDao

/**
 * Local store of the signed-in user, the app settings and the cities picked before. Log-out
 * empties it with clearAllTables().
 */
@Database(entities = [User::class, Settings::class, City::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {

    abstract fun userDao(): UserDao

    abstract fun settingsDao(): SettingsDao

    abstract fun cityDao(): CityDao

    companion object {
        @Volatile
        private var INSTANCE: AppDatabase? = null

        // One database for the whole process, built on first use.
        fun getDatabase(context: Context): AppDatabase {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, "app_database")
                    .build()
                    .also { INSTANCE = it }
            }
        }
    }
}

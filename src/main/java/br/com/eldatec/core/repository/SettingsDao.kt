/*
 * Room access to the stored app settings, used by Repository on the IO dispatcher.
 */
package br.com.eldatec.core.repository

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import br.com.eldatec.core.domain.Settings

@Dao
interface SettingsDao {

    @Query("SELECT * FROM Settings")
    fun getAll(): List<Settings>

    /**
     * A row with the same primary key is overwritten.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(settings: Settings)
}

package br.com.eldatec.core.repository

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import br.com.eldatec.core.domain.City

@Dao
interface CityDao {

    @Query("SELECT * FROM City ORDER BY name")
    fun getAll(): List<City>

    // Picking a city again keeps a single row for it.
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(city: City)
}

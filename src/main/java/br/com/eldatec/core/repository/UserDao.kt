package br.com.eldatec.core.repository

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import br.com.eldatec.core.domain.User

@Dao
interface UserDao {

    @Query("SELECT * FROM User")
    fun getAll(): List<User>

    // Saving the same user again (same id) replaces the stored copy.
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(user: User)
}

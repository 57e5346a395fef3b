package app.talmerio

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * The object_expiry_table kept in memory for the process (the build runs no Room annotation
 * processor, so the DAO is implemented by hand).
 */
object TalmeRioStore : TalmeRioDao {

    private val rows = MutableLiveData<List<TalmeRioItem>>(emptyList())

    override fun getAll(): LiveData<List<TalmeRioItem>> = rows

    override suspend fun deleteAll(): Int {
        val count = rows.value.orEmpty().size
        rows.postValue(emptyList())
        return count
    }

    override suspend fun insertAll(list: ArrayList<TalmeRioItem>) {
        rows.postValue(rows.value.orEmpty() + list)
    }

    override suspend fun deleteInsertTransaction(list: ArrayList<TalmeRioItem>) {
        rows.postValue(ArrayList(list))
    }
}

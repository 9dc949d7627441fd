/*
 * Queries the Firestore cities collection and turns matching documents into City objects,
 * delivered as BaseCommand values on a SingleLiveEvent. Each query keeps a snapshot listener, so
 * the returned event can post again whenever the matching documents change. An empty result posts
 * NoContent, a listener error posts Exception with its message, and a non-empty result posts
 * Success. Listener registrations are kept so clear can remove them when the owner is done.
 */
package br.com.eldatec.home.presentation.model

import br.com.eldatec.core.command.BaseCommand
import br.com.eldatec.core.command.SingleLiveEvent
import br.com.eldatec.core.domain.City
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class FindModel constructor(val gson: Gson) : IFindModel {

    // The listener of the latest typed search, and those of getAll and getCity; clear removes them.
    private var search: ListenerRegistration? = null
    private val listeners = ArrayList<ListenerRegistration>()

    override fun searchCity(
            typed: String,
            isFromGroup: Boolean
    ): SingleLiveEvent<BaseCommand> {
        val success = SingleLiveEvent<BaseCommand>()
        val collection =
                if (isFromGroup) {
                    FirebaseFirestore
                            .getInstance()
                            .collection(CITIES)
                            .whereArrayContains(KEY_WORDS, typed)
                } else {
                    FirebaseFirestore
                            .getInstance()
                            .collection(CITIES)
                            .whereEqualTo(AVAILABLE, true)
                            .whereArrayContains(KEY_WORDS, typed)
                }
        // The snapshot listener fires again on every matching change, so the returned event may
        // post several times. A new search removes the previous one's listener, whose results are
        // stale.
        search?.remove()
        search = collection.addSnapshotListener { value, error ->
            if (error == null) {
                val collectionList = value?.documents
                val cities = ArrayList<City>()
                val cityType = object : TypeToken<City>() {}.type

                // A null snapshot posts nothing, so observers see no result for that firing.
                collectionList?.let { list ->
                    if (list.isEmpty()) {
                        success.postValue(BaseCommand.NoContent())
                    } else {
                        list.forEach {
                            // Each document's field map is written to JSON and read back as a
                            // City, so fields map by name; Success carries the cities in the order
                            // Firestore returned them.
                            val json = gson.toJson(it.data)
                            cities.add(gson.fromJson(json, cityType))
                        }
                        success.postValue(BaseCommand.Success(cities))
                    }
                }
            } else {
                // An error with no message posts nothing.
                error.message?.let {
                    success.postValue(BaseCommand.Exception(it))
                }
            }
        }
        return success
    }

    override fun getAll(): SingleLiveEvent<BaseCommand> {
        val success = SingleLiveEvent<BaseCommand>()

        // Only available cities are queried, and they are sorted by name before posting, so
        // documents named B then A reach observers as A, B.
        FirebaseFirestore.getInstance().collection(CITIES).whereEqualTo(AVAILABLE, true).addSnapshotListener { value, error ->
            if (error == null) {
                val collectionList = value?.documents
                val cities = ArrayList<City>()
                val cityType = object : TypeToken<City>() {}.type

                collectionList?.let { list ->
                    if (list.isEmpty()) {
                        success.postValue(BaseCommand.NoContent())
                    } else {
                        list.forEach {
                            val json = gson.toJson(it.data)
                            cities.add(gson.fromJson(json, cityType))
                        }
                        success.postValue(BaseCommand.Success(cities.sortedBy { city -> city.name }))
                    }
                }
            } else {
                error.message?.let {
                    success.postValue(BaseCommand.Exception(it))
                }
            }
        }.also { listeners.add(it) }

        return success
    }

    override fun getCity(cityId: Long): SingleLiveEvent<BaseCommand> {
        val success = SingleLiveEvent<BaseCommand>()

        // Matches documents whose id field equals cityId; Success carries one City rather than a
        // list, the first of any matches.
        FirebaseFirestore.getInstance().collection(CITIES).whereEqualTo(ID, cityId).addSnapshotListener { value, error ->
            if (error == null) {
                val collectionList = value?.documents
                val cities = ArrayList<City>()
                val cityType = object : TypeToken<City>() {}.type

                collectionList?.let { list ->
                    if (list.isEmpty()) {
                        success.postValue(BaseCommand.NoContent())
                    } else {
                        list.forEach {
                            val json = gson.toJson(it.data)
                            cities.add(gson.fromJson(json, cityType))
                        }
                        cities.firstOrNull()?.let {
                            success.postValue(BaseCommand.Success(it))
                        }
                    }
                }
            } else {
                error.message?.let {
                    success.postValue(BaseCommand.Exception(it))
                }
            }
        }.also { listeners.add(it) }

        return success
    }

    /**
     * Detaches every listener this model added, after which the returned events get no further
     * posts from Firestore.
     */
    override fun clear() {
        search?.remove()
        listeners.forEach { it.remove() }
    }

    companion object {
        /**
         * These are the Firestore collection and field names the queries filter on; they must
         * match the stored documents.
         */
        const val CITIES = "cities"
        const val AVAILABLE = "available"
        const val KEY_WORDS = "keyWords"
        const val ID = "id"
    }
}

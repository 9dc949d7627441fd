/*
 * Keeps a live Firestore listener on the "faq" collection and republishes each snapshot as a
 * BaseCommand on a SingleLiveEvent. Each document's field map is turned into JSON with Gson and
 * parsed back as a Faq. get() stores the listener in registration and clear() removes it, so
 * clear() only stops the most recent listener. Callbacks post asynchronously, so callers observe
 * the returned event rather than reading a value.
 */
package br.com.eldatec.help.presentation.model

import br.com.eldatec.core.command.BaseCommand
import br.com.eldatec.core.command.SingleLiveEvent
import br.com.eldatec.core.domain.Faq
import com.google.common.reflect.TypeToken
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.google.gson.Gson

class HelpModel(val gson: Gson) : IHelpModel {

    /**
     * Holds the listener from the latest get() so that clear() or the next get() can detach it.
     */
    private var registration: ListenerRegistration? = null

    companion object {
        const val FAQ = "faq"
    }

    override fun get(): SingleLiveEvent<BaseCommand> {
        val command = SingleLiveEvent<BaseCommand>()

        // The listener stays registered, so each change to the collection posts again: a full
        // fresh list, or NoContent once it is empty. A new call replaces the previous listener.
        registration?.remove()
        registration = FirebaseFirestore
            .getInstance()
            .collection(FAQ)
            .addSnapshotListener { value, error ->

                if (error == null) {

                    // The Guava TypeToken supplies the Faq Type that Gson's fromJson needs.
                    val faqType = object : TypeToken<Faq>() {}.type
                    // A new list is built for each snapshot, so every Success holds only the
                    // documents present at that moment.
                    val faq = ArrayList<Faq>()

                    value?.documents?.let { list ->
                        if (list.isEmpty()) {
                            command.postValue(BaseCommand.NoContent())
                        } else {
                            list.forEach {
                                // The document's field map goes through a JSON string so that Gson
                                // can map the fields onto Faq.
                                val json = gson.toJson(it.data)
                                val item = gson.fromJson<Faq>(json, faqType)
                                faq.add(item)
                            }
                            command.postValue(BaseCommand.Success(faq))
                        }
                    }
                } else {
                    // An error with no message posts nothing, and a null snapshot with no error
                    // also posts nothing.
                    error.message?.let {
                        command.postValue(BaseCommand.Exception(it))
                    }
                }
            }

        // The event is returned empty, and the listener posts to it later.
        return command
    }

    override fun clear() {
        registration?.remove()
    }
}

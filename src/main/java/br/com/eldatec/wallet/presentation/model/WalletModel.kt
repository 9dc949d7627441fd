package br.com.eldatec.wallet.presentation.model

import br.com.eldatec.core.command.BaseCommand
import br.com.eldatec.core.command.SingleLiveEvent
import br.com.eldatec.core.domain.Wallet
import com.google.common.reflect.TypeToken
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.Query
import com.google.gson.Gson

class WalletModel(val gson: Gson) : IWalletModel {

    private var registration: ListenerRegistration? = null

    companion object {
        const val USERS = "users"
        const val WALLET: String = "wallet"
        const val DATE: String = "date"
    }

    override fun get(uid: String): SingleLiveEvent<BaseCommand> {
        val result = SingleLiveEvent<BaseCommand>()

        // The listener fires for the current result and again on every change, so the returned
        // event can be posted many times; documents come newest date first. A new call replaces
        // the previous listener.
        registration?.remove()
        registration = FirebaseFirestore.getInstance().collection(USERS).document(uid).collection(WALLET)
            .orderBy(DATE, Query.Direction.DESCENDING)
            .addSnapshotListener { snapshot, error ->
                if (error == null) {
                    val items = mutableListOf<Wallet>()
                    val type = object : TypeToken<Wallet>() {}.type
                    // A null snapshot posts nothing; an empty one posts NoContent rather than an
                    // empty Success.
                    snapshot?.documents?.let { res ->
                        if (res.isEmpty()) {
                            result.postValue(BaseCommand.NoContent())
                        } else {
                            // Each document's data map is round-tripped through JSON to build a Wallet
                            for (doc in res) {
                                items.add(gson.fromJson(gson.toJson(doc.data), type))
                            }
                            result.postValue(BaseCommand.Success(items))
                        }
                    }
                } else {
                    // An error with no message posts nothing.
                    error.message?.let { err ->
                        result.postValue(BaseCommand.Exception(err))
                    }
                }
            }

        return result
    }

    override fun clear() {
        registration?.remove()
    }
}

/*
 * Reads and writes app content in a Firebase Realtime Database through functions on Network's
 * companion object. Each reader attaches a listener to one child path, turns child snapshots into
 * models, either by round-tripping their values through Gson or with a fromSnapshot factory, and
 * passes the finished list to onSuccess. Most readers fetch once, but the sections reader stays
 * attached and can deliver again. The two subscription calls read or write a single string stored
 * under the subscription ID taken from Prefs.
 */
package com.renvavik.android.utils

import android.util.Log
import com.google.firebase.database.FirebaseDatabase
import com.google.gson.Gson
import com.renvavik.android.activities.log
import com.renvavik.android.models.Article
import com.renvavik.android.models.Event
import com.renvavik.android.models.Section
import com.renvavik.android.models.WhatsNewEntry

@Suppress("MemberVisibilityCanBePrivate")
class Network {
    companion object {
        internal val gson = Gson()

        /**
         * Root reference shared by every call below, which builds its path from here.
         */
        private val firebaseDB = FirebaseDatabase.getInstance(Config.prodUrl).reference

        fun saveNewUser(user: User) {
            // push() creates a new unique child key, so each call adds a separate user record
            // instead of overwriting one.
            firebaseDB.child("users").push().setValue(user)
        }

        fun getNews(onSuccess: (ArrayList<Article>) -> Unit, onError: (String) -> Unit) {
            firebaseDB.child("news").addListenerForSingleValueEvent(FirebaseCallback({ snapshot ->
                onSuccess(arrayListOf<Article>().apply {
                    // child.value is a generic map tree; serializing it to JSON and parsing it
                    // back maps its keys onto Article fields.
                    snapshot.children.forEach { child ->
                        add(gson.fromJson(gson.toJson(child.value), Article::class.java))
                    }
                })
            }, { onError(it?.message ?: "Unknown error") }))
        }

        fun getWhatsNews(onSuccess: (ArrayList<WhatsNewEntry>) -> Unit, onError: (String) -> Unit) {
            firebaseDB.child(Config.whatsNewRoot).addListenerForSingleValueEvent(FirebaseCallback({ snapshot ->
                onSuccess(arrayListOf<WhatsNewEntry>().apply {
                    snapshot.children.forEach { child ->
                        val whatsNewEntry = gson.fromJson(gson.toJson(child.value), WhatsNewEntry::class.java)
                        // Entries without a key or a `for` value are dropped.
                        if (whatsNewEntry != null && child.key != null && whatsNewEntry.`for` != null) {
                            // The child key becomes the id, e.g. key "12" gives id 12; a
                            // non-numeric key makes toInt throw inside the callback.
                            whatsNewEntry.id = child.key?.toInt() ?: 0
                            // An empty `for` targets everyone; otherwise the entry must contain "a"
                            if ((whatsNewEntry.`for` != "" && whatsNewEntry.`for`!!.contains("a")) || whatsNewEntry.`for` == "")
                                this.add(whatsNewEntry)
                        }
                    }
                })
            }, { onError(it?.message ?: "Unknown error") }))
        }

        fun getTips(onSuccess: (ArrayList<Tip>) -> Unit, onError: (String) -> Unit) {
            firebaseDB.child(Config.tipsRoot).addListenerForSingleValueEvent(FirebaseCallback({ snapshot ->
                onSuccess(arrayListOf<Tip>().apply {
                    snapshot.children.forEach { child ->
                        val name = gson.fromJson(gson.toJson(child.value), Tip::class.java)
                        // Any child that parses to a non-null Tip is kept, with no filtering on
                        // content.
                        if (name != null && child.key != null)
                            this.add(name)
                    }
                })
            }, { onError(it?.message ?: "Unknown error") }))
        }


        fun getEvents(onSuccess: (ArrayList<Event>) -> Unit, onError: (String) -> Unit) {
            firebaseDB.child("events").addListenerForSingleValueEvent(FirebaseCallback({ snapshot ->
                onSuccess(arrayListOf<Event>().apply {
                    snapshot.children.forEach { child ->
                        add(gson.fromJson(gson.toJson(child.value), Event::class.java))
                    }
                })
            }, { onError(it?.message ?: "Unknown error") }))
        }

        /**
         * No error callback is taken; a failed read only writes a verbose log, and onSuccess is
         * not called.
         */
        fun getAds(onSuccess: (ArrayList<Advert>) -> Unit) {
            firebaseDB.child("adverts").addListenerForSingleValueEvent(FirebaseCallback({ snapshot ->
                onSuccess(arrayListOf<Advert>().apply {
                    // Children for which Advert.fromSnapshot returns null are skipped.
                    snapshot.children.forEach { child ->
                        Advert.fromSnapshot(child)?.let{this.add(it)}
                    }
                })
            }, { Log.v("hello", "error") }))
        }


        fun startListeningForSections(onSuccess: (ArrayList<Section>) -> Unit, onError: (String) -> Unit) {
            // addValueEventListener stays registered, so onSuccess receives a freshly rebuilt list
            // on every change under the section root.
            firebaseDB.child(Config.sectionRoot).addValueEventListener(FirebaseCallback({ snapshot ->
                onSuccess(arrayListOf<Section>().apply {
                    snapshot.children.forEach { child ->
                        val section = Section.fromSnapshot(child)
                        if (section != null) {
                            if (section.name == "Timer")
                                section.index = 0
                            if (section.categories != null)
                                // Null entries are removed from the categories list.
                                section.categories = ArrayList(section.categories!!.filterNotNull())
                            // The index is the section's position among kept sections, e.g. the
                            // third non-null section gets 2; skipped children take no index.
                            section.index = this.size
                            add(section)
                        }

                    }
                })
            }, { log(it); onError(it?.message ?: "Unknown error") }))
        }

        fun getEmailSubscription(onSuccess: (String) -> Unit, onError: (String) -> Unit) {
            firebaseDB.child("subscriptions").child(Prefs(App.applicationContext()).subscriptionID).addListenerForSingleValueEvent(FirebaseCallback({ snapshot ->
                if (snapshot.value != null && snapshot.value is String)
                    onSuccess(snapshot.value as String)
                else
                    onSuccess("")
            }, { onError(it?.message ?: "Unknown error") }))
        }

        fun setEmailSubscription(emailAddress: String, onSuccess: () -> Unit, onError: (String) -> Unit) {
            // setValue replaces whatever is stored under this subscription ID; a failure reaches
            // onError as the exception's toString text.
            firebaseDB.child("subscriptions").child(Prefs(App.applicationContext()).subscriptionID).setValue(emailAddress).addOnSuccessListener {
                onSuccess()
            }.addOnFailureListener {
                onError(it.toString())
            }
        }
    }
}

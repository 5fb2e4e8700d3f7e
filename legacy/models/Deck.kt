/*
 * Models a deck of cards whose pick weights are stored through Prefs under a key built from the
 * deck title. The weights load lazily on the first frequency lookup, and a card missing from the
 * map weighs 8. Each increase or decrease saves the whole map again. newCard draws from a weighted
 * list that can leave out one card. The companion object and the top-level helpers build random
 * sample decks and convert decks to and from JSON with Gson.
 */
package com.renvavik.android.models

import com.google.gson.Gson
import com.renvavik.android.utils.App
import com.renvavik.android.utils.Prefs
import java.util.Random

var random: Random = Random()

data class Deck(var title: String = "Deck title",
                var version: Int = 1,
                var description: Card = Card(),
                var cards: ArrayList<Card> = ArrayList<Card>()
) {

    val frequencyPref = "frequency"
    var frequencies: HashMap<String, Int>? = null
    // The getter rebuilds the key from the title on every read, so renaming a deck points it at a
    // different stored map.
    var frequencyKey = ""
        get() = frequencyPref + this.title

    // Replaces the weights with an empty map and saves it, so every card falls back to the default
    // weight of 8.
    fun resetFrequencies() {
        this.frequencies = HashMap<String, Int>()
        val prefs: Prefs = Prefs(App.applicationContext())
        prefs.saveFrequencies(this.frequencyKey, this.frequencies!!)
    }

    fun newCard(notThisCard: Card?): Card {
        // Each card is added as many times as its frequency, weighting the random pick
        var deckCards = ArrayList<Card>()
        for (card in this.cards) {
            if (card != notThisCard) {
                for (i in 1..this.frequency(card)) {
                    deckCards.add(card)
                }
            }
        }
        // Example: weights 8 and 2 give a list of 10 entries, so the first card is drawn 8 times
        // in 10. If the list is empty because the deck has no cards or only the excluded one,
        // nextInt(0) throws.
        return deckCards[Random().nextInt(deckCards.size)]
    }

    fun increaseCardFrequency(card: Card) {
        val currentFreq = this.frequency(card)
        val newFreq: Int
        // Example: weight 2 jumps to 8, then 8 becomes 16, 32 and 64, and it stays at the cap of
        // 64.
        if (currentFreq < 8) {
            newFreq = 8
        } else {
            newFreq = Math.min(currentFreq * 2, 64)
        }
        // The frequency call above has already loaded or created the map, so it is non-null here.
        this.frequencies!![card.key] = newFreq
        saveFrequencies()

    }

    fun decreaseCardFrequency(card: Card) {
        var currentFreq = this.frequency(card)
        // Integer halving with a floor of 1: 64 becomes 32, 3 becomes 1, and 1 stays 1, so a card
        // never drops out of newCard.
        var newFreq = Math.max(currentFreq / 2, 1)
        this.frequencies!![card.key] = newFreq
        saveFrequencies()
    }

    fun saveFrequencies() {
        if (this.frequencies != null) {
            val prefs: Prefs = Prefs(App.applicationContext())
            prefs.saveFrequencies(this.frequencyKey, this.frequencies!!)
        }
    }

    fun frequency(card: Card): Int {
        if (this.frequencies == null) {
            val prefs: Prefs = Prefs(App.applicationContext())
            val frequencies = prefs.getFrequencies(this.frequencyKey)
            if (frequencies != null) {
                this.frequencies = frequencies
            } else {
                this.resetFrequencies()
            }
        }
        return this.frequencies?.get(card.key) ?: 8
    }

    companion object {
        fun getRandom(): Deck {
                val d = Deck()
                d.description = Card.getRandom()
                d.description.k = "q"
                var cards = ArrayList<Card>()
                // The range 0..n is inclusive, so a random deck gets between 1 and 20 cards.
                for (i in 0..random.nextInt(20)) {
                    cards.add(Card.getRandom())
                }
                d.cards = cards
                return d
            }


        fun getRandomJson(): String {
            val gson = Gson()

            val deck = Deck.getRandom()
            val jsonStr = gson.toJson(deck)
            return jsonStr
        }

        fun fromJson(json: String): Deck {
            val gson = Gson()
            val d = gson.fromJson(json, Deck::class.java)
            return d
        }

    }

}

var texts = arrayOf(
        "Excepteur sint occaecat cupidatat non proident, sunt in culpa qui officia.",
        "Itaque earum rerum hic tenetur a sapiente delectus",
        "Quis autem vel eum iure reprehenderit qui in ea voluptate velit esse quam nihil molestiae consequatu"
)

fun randomOf(array: Array<String>) = array[random.nextInt(array.size)]
fun randomOf(array: Array<Int>) = array[random.nextInt(array.size)]

fun randomText(): String {
    val size = texts.size
    val rand = random.nextInt(size)
    return texts[rand]
}

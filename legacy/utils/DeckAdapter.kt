/*
 * Pages through a deck: page 0 shows the deck description, and each later page shows a card from
 * deck.newCard, given the last card made (null the first time), with made cards kept in
 * shuffledCards.
 */
package com.renvavik.android.utils

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.renvavik.android.fragments.CardFragment
import com.renvavik.android.models.Card
import com.renvavik.android.models.Deck

class DeckAdapter(val fragmentManager: FragmentManager, var deck: Deck) : FragmentPagerAdapter(fragmentManager) {

    var shuffledCards: ArrayList<Card> = ArrayList()

    override fun getItem(position: Int): CardFragment {
        return if (position == 0) CardFragment.newInstance(deck.description) else {
            val card = deck.newCard(shuffledCards.lastOrNull())
            shuffledCards.add(card)
            CardFragment.newInstance(card)
        }
    }

    fun getActiveFragment(viewPager: ViewPager): CardFragment {
        // Rebuilds the tag FragmentPagerAdapter gives its fragments to find the current page's
        // fragment; pager id 7 on page 2 gives "android:switcher:7:2".
        val name = "android:switcher:" + viewPager.id + ":" + viewPager.currentItem
        return fragmentManager.findFragmentByTag(name) as CardFragment
    }

    override fun getCount(): Int {
        return Int.MAX_VALUE
    }

}

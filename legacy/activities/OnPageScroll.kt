/*
 * Adapts ViewPager page changes into two lambdas: one for scroll progress and one for the selected
 * page.
 */
package com.renvavik.android.activities

import androidx.viewpager.widget.ViewPager

class OnPageScroll(val onScroll: (Float) -> Unit, val onPageSelected: (Int) -> Unit) : ViewPager.OnPageChangeListener {
    override fun onPageScrollStateChanged(state: Int) {
    }

    // Reports 1 at the page edges and 0 halfway between two pages
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        // For example, an offset of 0.25 gives |0.5 − 0.25| × 2 = 0.5.
        onScroll((Math.abs(0.5f - positionOffset)) * 2)
    }

    /**
     * The position is 0-based; adding 1 reports the first page as 1.
     */
    override fun onPageSelected(position: Int) = onPageSelected.invoke(position + 1)
}

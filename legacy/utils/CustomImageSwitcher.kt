/*
 * Frame that shows one drawable at a time from a list of resource ids and moves to the next on
 * each tap, wrapping to the first after the last. setImages must run before reset, since it
 * creates the image view and stores the list.
 */
package com.renvavik.android.utils

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

class CustomImageSwitcher : FrameLayout {

    private var img: ImageView? = null

    private var curImageNumber: Int = 0
    private var imagesIdArray: ArrayList<Int>? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    fun getImageNumber(): Int {
        return curImageNumber
    }

    fun reset() {
        curImageNumber = 0
        // Throws if setImages has not been called or the list is empty.
        img?.setImageResource(imagesIdArray!![0])
    }

    fun setImages(imagesIdArray: ArrayList<Int>) {
        img = ImageView(context)
        val params = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        img?.layoutParams = params
        img?.scaleType = ImageView.ScaleType.CENTER
        addView(img)

        curImageNumber = 0
        this.imagesIdArray = imagesIdArray
        if (imagesIdArray.size > 0) {
            img?.setImageResource(imagesIdArray[curImageNumber])
        }

        setOnClickListener {
            curImageNumber++
            if (curImageNumber == imagesIdArray.size) {
                curImageNumber = 0
            }
            img?.setImageResource(imagesIdArray[curImageNumber])
        }
    }
}

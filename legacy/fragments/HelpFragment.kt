/*
 * Shows a PDF from the app's assets in a PDFView. init runs once, guarded by initialized, and
 * reads the lateinit fileName, so the fileName constructor must have been used.
 */
package com.renvavik.android.fragments

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.util.FitPolicy
import com.renvavik.android.R

class HelpFragment : AppFragment {
    constructor(context: Context) : super(context) {}

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}

    lateinit var fileName: String

    constructor(context: Context, fileName: String) : super(context) {
        this.fileName = fileName
    }

    override fun init() {
        if (initialized)
            return
        initialized = true

        FrameLayout.inflate(context, R.layout.activity_help, this)

        val pdfView = findViewById<PDFView>(R.id.pdfView)

        // Pages are separated by a spacing of 10 and fitted to both width and height.
        pdfView.fromAsset(fileName)
            .spacing(10)
            .pageFitPolicy(FitPolicy.BOTH)
            .load()
    }
}

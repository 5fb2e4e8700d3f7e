/*
 * Shares a dive plan, given as rows of formations, either as plain text or as a PDF file drawn
 * from off-screen views. generatePdf shows a choice dialog. The text path builds a numbered list
 * and sends it at once. The attachment path shows a progress dialog and starts ViewCreator, which
 * lays out pages of up to four rows, draws each onto a PdfDocument page, writes DivePlan.pdf and
 * opens a share chooser with a FileProvider URI. create must run first to set the activity, and
 * generatePdf stores the discipline that the page builder later reads; both are held on one shared
 * instance from the companion object.
 */
package com.renvavik.android.utils

import android.app.Activity
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.pdf.PdfDocument
import android.os.AsyncTask
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.FileProvider
import androidx.core.content.res.ResourcesCompat

import com.renvavik.android.R
import com.renvavik.android.fragments.FormationViewPdf
import com.renvavik.android.models.Discipline
import com.renvavik.android.models.Formation

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

import kotlin.math.roundToInt

class PdfFileGenerator {
    /**
     * Page size in PostScript points (1/72 inch), as PdfDocument.PageInfo expects; 595 x 842 is
     * A4. The width also sizes the row number badge in getPageView.
     */
    var pageWidth = 595 // For "A4": 595
    var pageHeight = 842 // For "A4": 842

    /**
     * Set by generatePdf before ViewCreator starts, and read in getPageView for titles, names,
     * image names and suffix checks, so it must be non-null by the time pages are built.
     */
    var discipline: Discipline? = null

    /**
     * Set by create. Every dialog, resource lookup, file path and inflation uses it, so create
     * must be called before generatePdf.
     */
    lateinit var activity: Activity

    fun create(activity: Activity) {
        this.activity = activity
    }

    /* Asks whether to share the dive plan as text or as a PDF attachment */
    fun generatePdf(value: ArrayList<ArrayList<Formation?>>, discipline: Discipline) {
        // Kept on the instance so the background page builder can read it later.
        this.discipline = discipline
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(activity.getString(R.string.share_dive_title))
        builder.setMessage(activity.getString(R.string.share_message))
        builder.setPositiveButton(activity.getString(R.string.btn_send_dive_text),
            DialogInterface.OnClickListener { dialog, which ->
                val sendIntent = Intent()
                // Text body: a heading, then one line per row in the form "n: v1, v2", with rows
                // numbered from 1 and null cells skipped.
                var json = "Dive Plan\n\n"
                var i = 0
                for (row in value) {
                    i++
                    json = json + i + ": "
                    for (cell in row) {
                        if (cell != null) {
                            json = json + cell.getValue().toString() + ", "
                        }
                    }
                    // Drops the trailing ", " after the last cell, so "1: A, B, " becomes "1: A,
                    // B". A row with no non-null cells holds only "1: " here, which trims to "1".
                    json = json.substring(0, json.length - 2)
                    json = json + "\n"
                }
                sendIntent.setAction(Intent.ACTION_SEND)
                sendIntent.putExtra(Intent.EXTRA_TEXT, json)
                sendIntent.putExtra(
                    Intent.EXTRA_SUBJECT,
                    activity.getResources().getString(R.string.share_subject_generator)
                )
                sendIntent.setType("text/plain")
                activity.startActivity(
                    Intent.createChooser(
                        sendIntent,
                        "Share"
                    )
                )
            })
        // Chooses the PDF path: the progress dialog stays up until ViewCreator reports back.
        builder.setNegativeButton(
            activity.getString(R.string.btn_send_dive_attach)
        ) { dialog, which ->
            val loaderBar = ProgressDialog.show(
                activity, "",
                "Generating PDF", true
            )
            loaderBar.show()
            // ViewCreator calls this callback from onPostExecute, on the main thread once the
            // background work returns, to dismiss the progress dialog.
            ViewCreator {
                loaderBar.dismiss()
            }.execute(value)
        }
        val alertDialog = builder.create()
        alertDialog.show()
    }

    /**
     * Inner class, so it reads activity, discipline and the page size from the enclosing
     * generator. Only params[0] is used.
     */
    inner class ViewCreator(
        var callback: () -> Unit
    ) : AsyncTask<ArrayList<ArrayList<Formation?>>,Void,Void>() {
        /**
         * Runs off the main thread under AsyncTask and does the whole build, write and share in
         * one call.
         */
        override fun doInBackground(vararg params: ArrayList<ArrayList<Formation?>>?): Void? {
            val value = params[0]!!
            generatePdf(value)
            return null
        }

        override fun onPostExecute(aVoid: Void?) {
            super.onPostExecute(aVoid)
            callback.invoke()
        }

        /**
         * Splits the rows into pages of four, renders each page, writes the file, then fires an
         * ACTION_SEND chooser for it.
         */
        private fun generatePdf(value: ArrayList<ArrayList<Formation?>>) {
            // Same file name on each run, so an earlier PDF in that folder is replaced.
            val pdfFile =
                File(Prefs.getCurrentFilesPath(activity), "DivePlan.pdf")
            val fileOutputStream = FileOutputStream(pdfFile)
            val pdfDocument = PdfDocument()
            var tempArr = ArrayList<ArrayList<Formation?>>()

            // i counts rows from 1, so a full batch of four ending at row i starts at row i - 3;
            // for rows 5 to 8, i is 8 and the page is numbered from 5.
            var i = 0
            for (arr in value) {
                i++
                tempArr.add(arr)
                // we are adding only 4 views in each page
                if (tempArr.size == 4) {
                    addPageToDocument(pdfDocument, i - 3, tempArr)
                    tempArr.clear()
                }
            }
            // Leftover rows form a shorter last page. With 10 rows, two remain and numbering
            // starts at 10 - 2 + 1 = 9.
            if (tempArr.size > 0) {
                addPageToDocument(
                    pdfDocument,
                    value.size - tempArr.size + 1,
                    tempArr
                )
                tempArr.clear()
            }
            try {
                pdfDocument.writeTo(fileOutputStream)
                // Closed before sharing, so the receiving app reads the whole file.
                fileOutputStream.close()
                Log.v("DONE", "DONE")
                val sendIntent = Intent()
                sendIntent.setAction(Intent.ACTION_SEND)
                // The file is shared as a content URI from FileProvider; the authority string must
                // match a provider declared for the app, or getUriForFile throws.
                sendIntent.putExtra(
                    Intent.EXTRA_STREAM,
                    FileProvider.getUriForFile(
                        activity,
                        "com.renvavik.android.provider", pdfFile
                    )
                )
                sendIntent.putExtra(
                    Intent.EXTRA_SUBJECT,
                    activity.getResources().getString(R.string.share_subject_generator)
                )
                sendIntent.setType("application/pdf")
                // Lets the receiving app read the content URI without its own storage permission.
                sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                activity.startActivity(
                    Intent.createChooser(
                        sendIntent,
                        "Share"
                    )
                )
            } catch (e: IOException) {
                e.printStackTrace()
            } finally {
                // Releases the document's native resources whether writing succeeded or not.
                pdfDocument.close()
                fileOutputStream.close()
            }
        }

        /*
             *   Draws the given rows onto a new page of the document
             * */
        private fun addPageToDocument(
            pdfDocument: PdfDocument, i: Int, tempArr: ArrayList<ArrayList<Formation?>>
        ) {
            // Every page is created with page number 1; the row numbers drawn on the page come
            // from getPageView's index, not from this value.
            val pageInfo =
                PdfDocument.PageInfo.Builder(pageWidth, pageHeight, 1).create()
            val page = pdfDocument.startPage(pageInfo)

            // The view is never attached to a window, so it must be measured and laid out to the
            // exact canvas size by hand before draw paints it onto the page canvas.
            val view = getPageView(i, tempArr)
            view.measure(
                View.MeasureSpec.makeMeasureSpec(
                    page.getCanvas().width,
                    View.MeasureSpec.EXACTLY
                ),
                View.MeasureSpec.makeMeasureSpec(page.getCanvas().height, View.MeasureSpec.EXACTLY)
            )
            view.layout(0, 0, page.getCanvas().width, page.getCanvas().height)
            view.draw(page.getCanvas())
            pdfDocument.finishPage(page)
        }

        /* Builds the view of one page; rows are numbered starting at index */
        fun getPageView(index: Int, tempArr: ArrayList<ArrayList<Formation?>>): View {
            // Layout
            val topLayout = RelativeLayout(activity)
            val topView = TextView(activity)
            // Footer strip 30 units tall, pinned to the bottom left; the second text sits at the
            // bottom right.
            val topLayoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 30)
            topLayoutParams.setMargins(12, 0, 0, 0)
            topView.setTypeface(
                ResourcesCompat.getFont(
                    activity,
                    R.font.font_regular
                )
            )
            topLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            topView.gravity = Gravity.TOP
            topView.setTextColor(Config.getLabelColour())
            topView.textSize = 5f
            topView.text = "www.freefall-planner.example"
            topView.layoutParams = topLayoutParams


            val topEndView =
                TextView(activity)
            val topLayoutParamsEnd =
                RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 30)
            topLayoutParamsEnd.setMargins(0, 0, 12, 0)
            topEndView.setTypeface(
                ResourcesCompat.getFont(
                    activity,
                    R.font.font_regular
                )
            )
            topLayoutParamsEnd.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            topLayoutParamsEnd.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            topEndView.gravity = Gravity.TOP
            topEndView.setTextColor(Config.getLabelColour())
            topEndView.textSize = 5f
            topEndView.text = "get the Freefall Planner app"
            topEndView.layoutParams = topLayoutParamsEnd


            topLayout.addView(topView)
            topLayout.addView(topEndView)


            // Vertical Container
            val formationsContainer =
                LinearLayout(activity)
            val verticalContainerParams =
                RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
            // The 35-unit bottom margin keeps the rows clear of the 30-unit footer strip.
            verticalContainerParams.setMargins(14, 14, 14, 35)
            formationsContainer.setLayoutParams(verticalContainerParams)
            // Weight sum 4 with weight 1 per row gives each row a quarter of the height, so a page
            // with fewer rows leaves the rest blank instead of stretching them.
            formationsContainer.setWeightSum(4f)
            formationsContainer.setOrientation(LinearLayout.VERTICAL)
            val drawable = ColorDrawable(Color.parseColor("#b0b0b0"))
            formationsContainer.setDividerDrawable(drawable)
            formationsContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE)
            formationsContainer.setDividerPadding(1)
            topLayout.addView(formationsContainer)
            // Row label for the first row on this page; it goes up by one per row.
            var formationsRowCount = index
            for (secondaryAr in tempArr) {
                // Row
                val formationsRowView: View =
                    activity.getLayoutInflater().inflate(R.layout.item_formations_line_pdf, null)
                val formationsRowLayout = formationsRowView as RelativeLayout
                formationsRowLayout.setBackgroundResource(R.drawable.bg_stroke)
                val formationTextView =
                    formationsRowLayout.findViewById<AppCompatTextView>(R.id.number_text)
                // The row's own divider is hidden; rows are separated by the container's grey
                // middle dividers.
                formationsRowLayout.findViewById<View>(R.id.divider).setVisibility(View.GONE)
                var indx = 0
                // Cells fill slots formation1 to formation5 in order. A sixth or later cell finds
                // no slot and is not drawn.
                for (formation in secondaryAr) {
                    ++indx

                    var resultView: FormationViewPdf? = null
                    if (indx == 1) {
                        resultView = formationsRowLayout.findViewById(R.id.formation1)
                    } else if (indx == 2) {
                        resultView = formationsRowLayout.findViewById(R.id.formation2)
                    } else if (indx == 3) {
                        resultView = formationsRowLayout.findViewById(R.id.formation3)
                    } else if (indx == 4) {
                        resultView = formationsRowLayout.findViewById(R.id.formation4)
                    } else if (indx == 5) {
                        resultView = formationsRowLayout.findViewById(R.id.formation5)
                    }
                    // A null cell hides its slot with GONE; a non-null one is filled and made
                    // visible.
                    if (resultView != null) {
                        if(formation != null) {
                            val src = resultView.findViewById<ImageView>(R.id.img)

                            val imageParams = src.getLayoutParams() as RelativeLayout.LayoutParams
                            // Formations with a suffix put the image below the header text, others
                            // pin it to the top. The rules go on params from a freshly inflated
                            // row, so they do not stack across rows.
                            if (formation.hasSuffix(discipline!!)) {
                                imageParams.addRule(RelativeLayout.BELOW, R.id.header_text)
                            } else {
                                imageParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                            }
                            // The header shows the formation title for the current discipline.
                            val prefixName: String = formation.getTitle(discipline!!)
                            val prefixNameAr = prefixName.split(" ")
                            if (prefixNameAr.size == 2) {
                                val prefixTv =
                                    resultView.findViewById<TextView>(R.id.header_text)
                                prefixTv.setText(prefixNameAr[0] + " " + prefixNameAr[1])
                            } else {
                                val prefixTv =
                                    resultView.findViewById<TextView>(R.id.header_text)
                                prefixTv.setText(prefixName)
                            }

                            // Anchor 0 clears the BELOW rule, so the name is not placed under
                            // another view.
                            val nameTV =
                                resultView.findViewById<AppCompatTextView>(R.id.name_text)
                            (nameTV.getLayoutParams() as RelativeLayout.LayoutParams).addRule(
                                RelativeLayout.BELOW,
                                0
                            )
                            val name = Formation.getName(formation, discipline!!)

                            nameTV.text = name


                            // Loads the image from assets/FormationPngs by the name that
                            // formation.getImageName gives for the discipline.
                            try {
                                val pngPath =
                                    "FormationPngs/" + formation.getImageName(discipline!!)
                                val `is` = activity.assets.open(pngPath)
                                val bitmap = BitmapFactory.decodeStream(`is`)
                                val width = bitmap.width
                                val height = bitmap.height
                                // images taller than 450 px are scaled down to that height
                                val scale = height / 450f
                                // Images over 450 px tall are scaled to a height of 450 with the
                                // same aspect: 300 x 900 gives scale 2 and becomes 150 x 450.
                                // Images 450 px tall or less are used as is.
                                if (scale > 1) {
                                    src.setImageBitmap(
                                        Bitmap.createScaledBitmap(
                                            bitmap,
                                            (width / scale).toInt(),
                                            (height / scale).toInt(),
                                            false
                                        )
                                    )
                                } else {
                                    src.setImageBitmap(bitmap)
                                }

                                `is`.close()
                            } catch (e: IOException) {
                                // A missing or unreadable asset is only logged; the slot still
                                // shows its header and name.
                                Log.v("error", e.message ?: "")
                            }

                            // Layout params were changed after inflation, so the changed views are
                            // asked to lay out again.
                            resultView.findViewById<TextView>(R.id.header_text).requestLayout()
                            nameTV.requestLayout()
                            src.requestLayout()

                            resultView.setVisibility(View.VISIBLE)
                        }else{
                            resultView.setVisibility(View.GONE)
                        }
                    }
                }
                val numberLayout =
                    formationsRowLayout.findViewById<RelativeLayout>(R.id.numberLayout)
                val numberLayoutParam = numberLayout.getLayoutParams() as RelativeLayout.LayoutParams
                numberLayoutParam.leftMargin = 5
                // Square number badge sized from the page width: 595 x 0.051 = 30.345, which
                // rounds to 30.
                numberLayoutParam.width = (pageWidth * 0.051f).roundToInt()
                numberLayoutParam.height = (pageWidth * 0.051f).roundToInt()
                formationTextView.setTextSize(6.2f)
                formationTextView.setText(formationsRowCount.toString())
                formationsRowCount++
                val dcontainer : LinearLayout = formationsRowLayout.findViewById(R.id.horizontal_container)
                // 0 is SHOW_DIVIDER_NONE, which removes the dividers between the formation slots.
                dcontainer.showDividers = 0
                (dcontainer.getLayoutParams() as RelativeLayout.LayoutParams).leftMargin = 5
                // Height 0 with weight 1 lets the vertical container share its height among the
                // rows.
                val formationsRowParams = LinearLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        0
                    )
                formationsRowLayout.setLayoutParams(formationsRowParams)
                (formationsRowLayout.getLayoutParams() as LinearLayout.LayoutParams).weight =
                    1.0f
                formationsContainer.addView(formationsRowLayout)
            }
            return topLayout
        }
    }

    companion object {
        /**
         * Lazily created single instance, so every caller shares its activity and discipline
         * fields.
         */
        val instance by lazy { Holder.INSTANCE }
    }

    private object Holder {
        val INSTANCE = PdfFileGenerator()
    }
}

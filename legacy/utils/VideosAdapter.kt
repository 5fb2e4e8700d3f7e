/*
 * Binds MediaObject entries to item_video rows in a BaseAdapter list. It keeps an unfiltered
 * source list (realItems) and a displayed list (items), and filterItems rebuilds the displayed
 * list from the source by query. getView reuses row views through a ViewHolder1 stored in the view
 * tag, then sets colors, numbering, text and the download icon state from the item's lock, local
 * file, active download and hard-cache status. Tapping the download icon goes to
 * downloadItemIfNeeded, which opens the subscription screen, cancels a running download, asks to
 * delete the local file, or starts a download that may play the video when it finishes.
 */
package com.renvavik.android.utils

import android.content.Context
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView

import com.renvavik.android.R
import com.renvavik.android.activities.MainActivity
import com.renvavik.android.activities.VideoActivity
import com.renvavik.android.fragments.ConfirmDeleteDialog
import com.renvavik.android.models.MediaObject

class VideosAdapter (val context: Context, var realItems: ArrayList<MediaObject>, var background: Int, val assetFileManager: AssetFileManager) : BaseAdapter() {
    /**
     * Starts as a copy of realItems, so clearing it in filterItems leaves the source list intact.
     */
    var items: ArrayList<MediaObject> = ArrayList(realItems)
    val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun getItem(position: Int): MediaObject? {
        // Out-of-range positions give null rather than throwing, and getView then returns the row
        // without binding it.
        return if (position in (items.indices)) {
            items[position]
        } else null
    }


    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return items.size
    }

    /**
     * Replaces only the displayed list: a later filterItems call still filters realItems, not
     * these values.
     */
    fun setValues(items: ArrayList<MediaObject>) {
        this.items = items
        notifyDataSetChanged()
    }

    /**
     * Every item in realItems whose matchQuery accepts filterString is kept, in source order.
     */
    fun filterItems(filterString: String) {
        items.clear()
        for (object1 in realItems) {
                if (object1.matchQuery(filterString)) {
                    items.add(object1)
                }
        }
        notifyDataSetChanged()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
        val view: View?
        val viewHolder: ViewHolder1
        // Rows are inflated once and the holder is kept in the tag, so recycled rows skip
        // findViewById but must have every field reset below.
        if (convertView == null) {
            view = inflater.inflate(R.layout.item_video, parent, false)
            viewHolder = ViewHolder1(view)
            view.tag = viewHolder
        } else {
            view = convertView
            viewHolder = convertView.tag as ViewHolder1
        }
        val item = getItem(position)
        if (item != null) {
            //##  Background view color
            if (item.isLocked) {
                viewHolder.backgroundView.setCardBackgroundColor(context.resources.getColor(R.color.lockedItemColor))
            } else {
                viewHolder.backgroundView.setCardBackgroundColor(context.resources.getColor(R.color.unlockedItemColor))
            }
            //## Show number either the index number or the defined number.
            if (item.formattedCircle.isEmpty()) {
                // With no formattedCircle the row shows its 1-based position, for example position
                // 0 shows "1".
                viewHolder.count.text = (position + 1).toString()
            } else {
                viewHolder.count.text = item.formattedCircle
            }
            viewHolder.name.text = item.title
            viewHolder.time.text = item.length
            viewHolder.subtitle.text = item.subtitleOrSubscriptionPrompt
            viewHolder.time.visibility = View.GONE
            viewHolder.count.setBackgroundColor(background)

            viewHolder.image2.setImageResource(item.mediaTypeIcon)
            // The click runs performClick after a 300 ms delay on a Handler rather than at once.
            viewHolder.button.setOnClickListener { Handler().postDelayed({
                item.performClick(context, viewHolder.root, parent)
            }, 300)
            }
            // Checked once per bind and used below to switch to the delete icon.
            val isExist = MediaObject.isFileExist(context, item)
            run {
                //## create and update the download icon, if not exist file it will show the download icon else delete icon.
                setDownloadIcon(item, viewHolder)

                // The later branches override these defaults. An existing file shows the delete
                // icon. An active download then shows the spinner at full alpha and hides the
                // icon, and otherwise the icon is visible and the spinner hidden.
                viewHolder.downloadImage.alpha = 1f

                if (item.isDownloadable) {
                    viewHolder.downloadImage.visibility= View.VISIBLE
                    viewHolder.downloading.visibility= View.VISIBLE
                } else {
                    viewHolder.downloadImage.visibility= View.GONE
                    viewHolder.downloading.visibility= View.GONE
                }
                if (isExist) {
                    viewHolder.downloadImage.setImageResource(R.drawable.delete)
                    viewHolder.downloading.alpha = 0f
                }
                if (assetFileManager.isDownloading(item.filename())) {
                    viewHolder.downloading.alpha = 1f
                    viewHolder.downloadImage.alpha = 0f
                } else {
                    viewHolder.downloading.alpha = 0f
                    viewHolder.downloadImage.alpha = 1f
                }
            }
            val tag = item.filename()
            // Both branches store this row's root view under the item's filename, so the entry
            // follows whichever recycled row now shows the item.
            if (Me.viewMap.containsKey(tag)) {
                Me.viewMap[tag] = viewHolder.root
            } else {
                Me.viewMap[item.filename()] = viewHolder.root
            }
            // Hard-cached items hide both the icon and the spinner, and drop any click handler a
            // recycled row kept from its previous item.
            if(item.isHardCached(context)){
                viewHolder.downloading.alpha = 0f
                viewHolder.downloadImage.alpha = 0f
                viewHolder.downloadImage.setOnClickListener(null)
            } else {
                viewHolder.downloadImage.setOnClickListener { downloadItemIfNeeded(item, viewHolder) }
            }
        }
        return view
    }

    /**
     * Download-only videos get the cloud icon and other items the download icon. This is also used
     * to restore the icon after a cancel.
     */
    private fun setDownloadIcon(item: MediaObject, viewHolder: ViewHolder1) {
        if (item.isDownloadOnlyVideo)
            viewHolder.downloadImage.setImageResource(R.drawable.ic_cloud)
        else
            viewHolder.downloadImage.setImageResource(R.drawable.download)
    }
    /**
     * Runs when the download icon is tapped, and the checks run in order: locked, then
     * downloading, then file present, then download.
     */
    private fun downloadItemIfNeeded(item: MediaObject, viewHolder: ViewHolder1) {
        if (item.isLocked) {
            (context as MainActivity).showSubscriptionFragment()
        } else {
            if (assetFileManager.isDownloading(item.filename())) {
                // The filename is removed from the downloading set before the cancel call, and the
                // row is reset at once to the plain download icon.
                assetFileManager.downloading.remove(item.filename())
                Me.cancelDownload(context, item.filename())
                Toast.makeText(context, context.getString(R.string.download_canceled), Toast.LENGTH_SHORT).show()
                setDownloadIcon(item, viewHolder)
                viewHolder.downloadImage.alpha = 1f
                viewHolder.downloading.alpha = 0f
            } else if (MediaObject.isFileExist(context, item)) {
                // The dialog gets the icon views so it can update this row after a delete.
                val dialog = ConfirmDeleteDialog(item.title, MediaObject.getFile(context, item), viewHolder.downloadImage, viewHolder.image1, item.isDownloadOnlyVideo)
                dialog.show((context as MainActivity).fragmentManager, "ConfirmDeleteDialog")
            } else {
                // Remembers the latest requested item, so that when several downloads finish, only
                // the most recent one may start local playback.
                MediaObject.downloadOnlyVideoToPlay = item
                item.downloadAndPlayLocal(context, item, assetFileManager) { _, _ ->
                    if (MediaObject.openFile(context, item) == false) {
                        if (MediaObject.downloadOnlyVideoToPlay == item && !VideoActivity.isActive()) {
                            item.playLocalVideo(context)
                        }
                    }
                }
                // Spins the icon one full turn from its current angle while fading it out, and
                // fades the spinner in over the same duration.
                val rotation = viewHolder.downloadImage.rotation
                viewHolder.downloadImage.animate().rotation(rotation + 360f).alpha(0f).setDuration(anim(iconAnimationDuration)).start()
                viewHolder.downloading.animate().alpha(1f).setDuration(anim(iconAnimationDuration)).start()
            }
        }
    }

    /**
     * Caches the row's child views once per inflated row, and getView reads it back from the view
     * tag.
     */
    class ViewHolder1(view: View) {
        val root: View = view
        val name: TextView = view.findViewById(R.id.name)
        val subtitle: TextView = view.findViewById(R.id.subtitle)
        val count: TextView = view.findViewById(R.id.count)
        val time: TextView = view.findViewById(R.id.time)
        val image1: ImageView = view.findViewById(R.id.image1)
        val image2: ImageView = view.findViewById(R.id.image2)
        val button: Button = view.findViewById(R.id.button)
        val downloadImage : ImageView = view.findViewById(R.id.download)
        val downloading : ProgressBar = view.findViewById(R.id.progressBar)
        val backgroundView : CardView = view.findViewById(R.id.background_view) //## Background CardView
    }

}

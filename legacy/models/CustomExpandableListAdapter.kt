/*
 * Backs an expandable list where each group is a Category and each child is one MediaObject from
 * that category's videosList(). Group rows show the category name on a palette colour picked by
 * position. Child rows show title, subtitle, a count badge, a media type icon and a download
 * indicator whose state comes from whether the file exists, is downloading or is hard cached.
 * Tapping the indicator cancels a running download, offers to delete an existing file, or queues a
 * download that plays when it finishes. Setting animationForGroup to a group index makes that
 * group's first maxAnimatedItems children animate in once, tracked through each item's animated
 * flag.
 */
package com.renvavik.android.models

import android.content.Context
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView

import com.renvavik.android.R
import com.renvavik.android.activities.MainActivity
import com.renvavik.android.activities.VideoActivity
import com.renvavik.android.activities.log
import com.renvavik.android.fragments.ConfirmDeleteDialog
import com.renvavik.android.utils.anim
import com.renvavik.android.utils.iconAnimationDuration
import com.renvavik.android.utils.Config
import com.renvavik.android.utils.Me

/**
 * The context must be a MainActivity, because getChildView casts it without checking. dataList is
 * changed in place, so the list object the caller passed in is changed as well.
 */
class CustomExpandableListAdapter(
    val context: Context,
    val dataList: ArrayList<Category>
) : BaseExpandableListAdapter() {
    /**
     * Clears before copying, so the argument must be a different list than dataList; passing
     * dataList itself would leave it empty.
     */
    fun setItems(items: ArrayList<Category>) {
        dataList.clear()
        dataList.addAll(items)
        notifyDataSetChanged()
    }

    /**
     * Works the same way as setItems: the list is replaced in place and the view is refreshed.
     */
    fun filterItems(filterItems: ArrayList<Category>) {
        dataList.clear()
        dataList.addAll(filterItems)
        notifyDataSetChanged()
    }

    /**
     * Called by a group row's tap with the group position and true; the adapter does not expand or
     * collapse groups itself.
     */
    var onGroupClicked: ((position: Int, expand: Boolean)->Unit)? = null

    var initialItems = ArrayList<Category>()

    override fun getChild(listPosition: Int, expandedListPosition: Int): MediaObject {
        return this.dataList[listPosition].videosList()!![expandedListPosition]
    }

    /**
     * Ids are only positions within a group, so children of different groups share ids;
     * hasStableIds returns false to match.
     */
    override fun getChildId(listPosition: Int, expandedListPosition: Int): Long {
        return expandedListPosition.toLong()
    }

    /**
     * -1 means no group is animating; reset to -1 once a batch of entry animations is finished.
     */
    var animationForGroup = -1
    var maxAnimatedItems = 10

    /**
     * Clears every child's animated flag so the items can play the entry animation again.
     */
    fun resetVideosAnimations() {
        dataList.forEach {
            it.videosList().forEach {
                it.animated = false
            }
        }
    }

    override fun getChildView(
        listPosition: Int,
        expandedListPosition: Int,
        isLastChild: Boolean,
        convertView: View?,
        parent: ViewGroup
    ): View {
        val mediaObject: MediaObject = getChild(listPosition, expandedListPosition)

        val holder: ChildViewHolder
        val v: View
        if (convertView == null) {
            val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val rootView = layoutInflater.inflate(R.layout.item_video1, null)

            v = rootView
            v.tag = ChildViewHolder(rootView).also { holder = it }
        } else {
            v = convertView
            holder = convertView.tag as ChildViewHolder
        }
        // The listener is replaced on every bind so it uses the current mediaObject and not the
        // item a recycled view showed before; the click runs 300 ms later through a Handler.
        holder.button.setOnClickListener {
            Handler().postDelayed({
                mediaObject.performClick(context, v, parent)
            }, 300)
        }
        v.setBackgroundResource(android.R.color.transparent)
        // Colours cycle through the palette by group, e.g. with 5 colours group 7 gets index 7 % 5
        // = 2.
        val colorFrom = colorFrom(listPosition)

        if (mediaObject.isLocked()) {
            holder.cardView.setBackgroundColor(context.resources.getColor(R.color.lockedItemColor))
        } else {
            holder.cardView.setBackgroundColor(context.resources.getColor(R.color.unlockedItemColor))
        }
        holder.name.text = mediaObject.title
        holder.name.isSelected = true
        holder.subtitle.text = mediaObject.subtitleOrSubscriptionPrompt
        // With no formattedCircle the badge shows the group number (listPosition + 1), so every
        // such child in one group shows the same number.
        if (mediaObject.formattedCircle.isEmpty()) {
            holder.count.text = (listPosition+1).toString()
        } else {
            holder.count.text = mediaObject.formattedCircle
        }
        holder.count.setBackgroundColor(colorFrom)
        holder.time.text = mediaObject.length
        holder.time.visibility = View.GONE
        holder.image2.setImageResource(mediaObject.mediaTypeIcon)

        val fileExist: Boolean
        fileExist = MediaObject.isFileExist(context, mediaObject)
        // A null assetFileManager counts as not downloading.
        val downloading = (context as MainActivity).assetFileManager?.isDownloading(mediaObject.filename()) == true

        if (mediaObject.isDownloadOnlyVideo())
            holder.downloadImage.setImageResource(R.drawable.ic_cloud)
        else
            holder.downloadImage.setImageResource(R.drawable.download)

        // Visibility says whether the item can be downloaded at all; the alpha values below choose
        // which of the two indicators is seen.
        if (!mediaObject.isDownloadable()) {
            holder.downloadImage.visibility = View.GONE
            holder.downloading.visibility = View.GONE
        } else {
            holder.downloadImage.visibility = View.VISIBLE
            holder.downloading.visibility = View.VISIBLE
        }
        // An existing file takes precedence over a running download, and both take precedence over
        // the plain download icon.
        if (fileExist) {
            holder.downloadImage.setImageResource(R.drawable.delete)
            holder.downloadImage.alpha = 1F
            holder.downloading.alpha = 0F
        } else if (downloading) {
            holder.downloading.alpha = 1F
            holder.downloadImage.alpha = 0F
        } else {
            holder.downloading.alpha = 0F
            holder.downloadImage.alpha = 1F
        }
        // Hard-cached items hide both indicators and drop any listener a recycled view kept from an
        // earlier item.
        if (mediaObject.isHardCached(context)) {
            holder.downloading.alpha = 0F
            holder.downloadImage.alpha = 0F
            holder.downloadImage.setOnClickListener(null)
        } else {
            // State is checked again at tap time, because the download state may have changed
            // since the row was bound.
            holder.downloadImage.setOnClickListener {
                if (context is MainActivity && !mediaObject.isLocked()) {
                    val assetFileManager = (context as MainActivity).assetFileManager
                    if ((context as MainActivity).assetFileManager != null) {
                        val downloading = assetFileManager?.isDownloading(mediaObject.filename()) == true
                        if (downloading) {
                            // The entry is removed from the downloading map before the cancel
                            // call, and the icons are reset right away without waiting for a
                            // rebind.
                            assetFileManager?.downloading?.remove(mediaObject.filename())
                            Me.cancelDownload(context, mediaObject.filename())
                            Toast.makeText(context, context.getString(R.string.download_canceled), Toast.LENGTH_SHORT).show()
                            if (mediaObject.isDownloadOnlyVideo())
                                holder.downloadImage.setImageResource(R.drawable.ic_cloud)
                            else
                                holder.downloadImage.setImageResource(R.drawable.download)

                            holder.downloadImage.alpha = 1F
                            holder.downloading.alpha = 0F
                        } else if (MediaObject.isFileExist(context, mediaObject)) {
                            // The dialog gets the icon views so it can update the row itself after
                            // deleting.
                            ConfirmDeleteDialog(
                                mediaObject.title,
                                MediaObject.getFile(context, mediaObject),
                                holder.downloadImage,
                                holder.image1,
                                mediaObject.isDownloadOnlyVideo()
                            ).show((context as MainActivity).fragmentManager, "ConfirmDeleteDialog")
                        } else {
                            log("download queued: " + mediaObject.filename())

                            if (mediaObject.isDownloadOnlyVideo()) {
                                MediaObject.setDownloadOnlyVideoToPlay(mediaObject)
                            }
                            // The callback acts only when Me.name matches the finished name and
                            // clears it, so playback starts at most once. If openFile fails and
                            // this item is still the one chosen to play, it plays locally unless
                            // VideoActivity is already active.
                            mediaObject.downloadAndPlayLocal(context, mediaObject, assetFileManager!!) { f, name ->
                                if (Me.name == name) {
                                    Me.name = null
                                    if (!MediaObject.openFile(
                                            context,
                                            mediaObject
                                        )
                                    ) {
                                        if (MediaObject.downloadOnlyVideoToPlay == mediaObject) {

                                            if (!VideoActivity.isActive())
                                                mediaObject.playLocalVideo(context)

                                        }
                                    }
                                }
                            }
                            // Rotating by 360 from the current angle makes the icon spin again on
                            // later taps.
                            val rotation = holder.downloadImage.rotation
                            holder.downloadImage.animate().rotation(rotation + 360f).alpha(0f)
                                .setDuration(anim(iconAnimationDuration)).start()
                            holder.downloading.animate().alpha(1f)
                                .setDuration(anim(iconAnimationDuration)).start()
                        }
                    }
                }
            }
        }
        // Both branches store v, so the map always points each filename at the last view bound for
        // it. A recycled view can stay in the map under a filename it no longer shows.
        val filename = mediaObject.filename()
        if (Me.viewMap.containsKey(filename)) {
            Me.viewMap[filename] = v
        } else {
            Me.viewMap.put(filename, v)
        }

        // Staggered entry animation for the first items of the expanded group
        val videosList = getGroup(listPosition).videosList()
        // The position comes from indexOf, so only the first maxAnimatedItems items of the group
        // animate.
        val index = videosList.indexOf(mediaObject)
        if (animationForGroup == listPosition
            && !mediaObject.animated
            && index < maxAnimatedItems
        ) {
            mediaObject.animated = true
            // When the animated count reaches the cap or the group size, all flags reset and
            // animationForGroup returns to -1 so later binds don't animate. Example: with a cap of
            // 10 and a 4-item group, the fourth bind makes the count 4, equal to the size, and
            // ends the batch.
            val count = videosList.filter {
                it.animated
            }.size
            if (count >= maxAnimatedItems || count == videosList.size) {
                videosList.forEach {
                    it.animated = false
                }
                animationForGroup = -1
            }

            // Each child starts faded and offset, with a delay of 50 ms per position, e.g. child 3
            // starts after 150 ms.
            v.alpha = 0f
            v.rotation = -50f
            v.translationX = 500f
            v.animate().alpha(1f).rotation(0f).translationX(0f).setDuration(anim(200L)).setStartDelay(expandedListPosition * 50L).start()
        }

        return v
    }

    override fun getChildrenCount(listPosition: Int): Int {
        // Same count that getChild indexes into, so child positions stay within videosList().
        return dataList[listPosition]!!.videosList().size
    }

    override fun getGroup(listPosition: Int): Category {
        return dataList[listPosition]
    }

    override fun getGroupCount(): Int {
        return dataList.size
    }

    /**
     * The modulo keeps any non-negative position inside the palette.
     */
    private fun colorFrom(position: Int) =
        Config.tableColours[position % Config.tableColours.size]

    override fun getGroupView(
        listPosition: Int,
        isExpanded: Boolean,
        convertView: View?,
        parent: ViewGroup
    ): View {
        val listName = getGroup(listPosition)
        val holder: GroupViewHolder
        val v: View
        if (convertView == null) {
            val layoutInflater =
                LayoutInflater.from(context)
            val rootView = layoutInflater.inflate(R.layout.item_category, parent, false)
            v = rootView
            v.tag = GroupViewHolder(rootView).also { holder = it }
            // The listener is attached only once, when the view is inflated, so it reads the
            // position from the tag; the tag is updated on every bind, so a recycled row reports
            // its current group.
            holder.button.setOnClickListener {
                val option = it.tag as Int
                onGroupClicked?.invoke(option, true)
            }
        } else {
            holder = convertView.tag as GroupViewHolder
            v = convertView
        }
        holder.button.tag = listPosition
        val colorFrom = colorFrom(listPosition)

        holder.bg.setBackgroundColor(colorFrom)

        holder.button.text = listName.name
        return v
    }

    override fun hasStableIds(): Boolean {
        return false
    }

    override fun isChildSelectable(listPosition: Int, expandedListPosition: Int): Boolean {
        return true
    }

    /**
     * Keeps the child row's views found once at inflation, so rebinding a recycled row does no
     * further lookups.
     */
    inner class ChildViewHolder(
        view: View
    ) {
        var cardView: CardView
        var image1: ImageView
        var image2: ImageView
        var name: TextView
        var subtitle: TextView
        var count: TextView
        var time: TextView
        var downloadImage: ImageView
        var downloading: ProgressBar
        var button: Button

        init {
            cardView = view.findViewById(R.id.background_view)
            image1 = view.findViewById(R.id.image1)
            image2 = view.findViewById(R.id.image2)
            name = view.findViewById(R.id.name)
            subtitle = view.findViewById(R.id.subtitle)
            count = view.findViewById(R.id.count)
            time = view.findViewById(R.id.time)
            downloadImage = view.findViewById(R.id.download)
            downloading = view.findViewById(R.id.progressBar)
            button = view.findViewById(R.id.button)
        }
    }

    /**
     * Keeps the group row's title and background views; the title view also carries the group
     * position in its tag.
     */
    inner class GroupViewHolder(view: View) {
        var button: AppCompatTextView
        var bg: View
        init {
            button = view.findViewById(R.id.name)
            bg = view.findViewById(R.id.buttonBg)
        }
    }
}

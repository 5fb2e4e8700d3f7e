/*
 * Shows a grid of content sections and, when a card is tapped, either pushes a child screen
 * (timer, generator or subscription) onto the fragment stack or slides in a video list. The list
 * is a plain list for a single category and an expandable list for several. init() inflates the
 * layout, wires the adapters and event-bus registration, and starts an error timeout before it
 * starts listening for sections. Sections come from the cache first and then from the network
 * through handleSectionsUpdate, which also rewrites the cache. Back navigation either pops one
 * child screen through popStack or, when the stack is empty, brings the grid back after a 500 ms
 * delay. navigateToContent replays a path of name prefixes as posted clicks, in order: section,
 * then category, then media object.
 */
package com.renvavik.android.fragments

import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.animation.DecelerateInterpolator
import android.widget.ExpandableListView
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider

import com.renvavik.android.R
import com.renvavik.android.activities.MainActivity
import com.renvavik.android.activities.log
import com.renvavik.android.models.Category
import com.renvavik.android.models.CustomExpandableListAdapter
import com.renvavik.android.models.MediaObject
import com.renvavik.android.models.Section
import com.renvavik.android.timer.TimerFragment
import com.renvavik.android.utils.AssetFileManager
import com.renvavik.android.utils.Cache
import com.renvavik.android.utils.Config
import com.renvavik.android.utils.GridAdapter
import com.renvavik.android.utils.Network
import com.renvavik.android.utils.anim
import com.renvavik.android.utils.UpdateSubscriptionStatusEvent
import com.renvavik.android.utils.VideosAdapter

import java.util.Locale

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The stack, container, handler and the initialized and childAdded flags used below are not
 * declared in this class; they are reached through AppFragment.
 */
class VideosFragment : AppFragment {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /**
     * These view fields stay null until init() finds them in the inflated layout; reset() replaces
     * them with views from a fresh layout.
     */
    private var listView: ListView? = null
    /**
     * Reading this before init() runs throws UninitializedPropertyAccessException.
     */
    lateinit var expListView: ExpandableListView
    private var gridView: GridView? = null
    private var loading: ProgressBar? = null
    private var noInternet: TextView? = null
    private var scrollView: ScrollView? = null
    private var assetFileManager: AssetFileManager? = null

    /**
     * Set by startSubscriptionFragment and read by popStack. False makes closing the subscription
     * screen return to the section's search and list; true returns to the grid state.
     */
    private var subscriptionFromMain: Boolean = false

    /**
     * Called by the timeout started in init() when no sections have arrived. It only swaps the
     * spinner for the no-internet text and leaves the grid as it is.
     */
    fun setError() {
        if (activity().isFinishing) return

        loading?.visibility = View.GONE
        noInternet?.visibility = View.VISIBLE
    }

    private var gridAdapter: GridAdapter? = null
    var adapter: VideosAdapter? = null
    var expandableAdapter: CustomExpandableListAdapter? = null


    /**
     * An index into the grid adapter's items, set by a grid tap or by navigateToContent.
     * handleSectionsUpdate uses it to re-read the open section's categories after a refresh.
     */
    var curSectionId = 0
    /**
     * Categories of the open section. Their count picks the single-list or expandable-list path,
     * and filterCategories always filters from this unfiltered list.
     */
    var curCategories: ArrayList<Category>? = null
    /**
     * Compared with literal section names ("Timer", "Dive Generator", "Exits", "Blocks") to choose
     * buttons, back behaviour and league filtering.
     */
    var sectionName: String? = null
    /**
     * True while the expandable list, rather than the plain list, is the view on screen;
     * showGridHideList reads it to pick which view to move away.
     */
    var scrollViewShown = false
    private var listeningForSections = false

    /**
     * Returns early once initialized, so repeated calls do nothing until reset() clears the flag.
     */
    override fun init() {
        if (initialized) return

        // init() runs again after reset(), so the subscriber may already be registered
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        initialized = true

        // Adds the fragment_videos layout as children of this view; reset() removes the old
        // children before calling here again.
        inflate(context, R.layout.fragment_videos, this)

        mainContainer = rootView.findViewById(R.id.main_container)

        Log.d("Rhytm101", "VideosFragment: onCreateView")

        // The non-null casts throw if the layout lacks one of these ids.
        loading = rootView?.findViewById(R.id.progressBar) as ProgressBar
        scrollView = rootView?.findViewById(R.id.scrollView) as ScrollView
        noInternet = rootView?.findViewById(R.id.noInternet) as TextView

        expListView = findViewById(R.id.expListView)

        // Starts empty; categories arrive later through setInitialItems and setItems.
        expandableAdapter = CustomExpandableListAdapter(main()!!, ArrayList())
        // Toggles a group. Collapsing also clears the animated group. Expanding scrolls the group
        // header to the top of the list.
        expandableAdapter!!.onGroupClicked = { groupPosition: Int, withAnimation: Boolean ->
            if (expListView.isGroupExpanded(groupPosition)) {
                expListView.collapseGroup(groupPosition)
                expandableAdapter?.setAnimationForGroup(-1)
                expandableAdapter?.resetVideosAnimations()
            } else {
                // Finds the flat list position of the group header: each earlier group counts one
                // row, plus its children when expanded. For example, if group 0 is expanded with 3
                // children and group 1 is collapsed, clicking group 2 gives 4 + 1 = 5.
                var position = 0
                for (i in 0 until groupPosition) {
                    if (expListView.isGroupExpanded(i)) {
                        position += expandableAdapter?.getChildrenCount(i) ?: 0
                    }
                    position++
                }

                // navigateToContent passes false, so groups opened from a path appear without the
                // row animation.
                if (withAnimation) {
                    expandableAdapter?.setAnimationForGroup(groupPosition)
                } else {
                    expandableAdapter?.setAnimationForGroup(-1)
                    expandableAdapter?.resetVideosAnimations()
                }

                expListView.expandGroup(groupPosition)
                expListView.smoothScrollToPositionFromTop(position, 0)
            }
        }

        expListView.setAdapter(expandableAdapter)

        // Waits for the first layout so the container has a real height, and removes itself so it
        // runs only once.
        mainContainer!!.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                mainContainer!!.viewTreeObserver.removeOnGlobalLayoutListener(this)
                // Sizes the animation budget to the rows that fit: ceil((height - 60dp) / 70dp). A
                // 1000 px container at density 2 gives (1000 - 120) / 140 ≈ 6.29, which rounds up
                // to 7.
                expandableAdapter?.setMaxAnimatedItems(
                    kotlin.math.ceil(((mainContainer!!.height - dp2px(60f)) / dp2px(70f)).toDouble())
                        .toInt()
                )
            }
        })


        gridView = rootView?.findViewById(R.id.gridView) as GridView

        // Begins with no items; startListeningForSections fills it from the cache or the network.
        gridAdapter = GridAdapter(activity())
        gridView?.setAdapter(gridAdapter)

        // The tapped position is stored first, so a later sections refresh can re-read this
        // section's categories.
        gridView?.setOnItemClickListener { _, _, position, _ ->
            curSectionId = position
            onCardClicked(gridAdapter?.getItem(curSectionId))
        }

        listView = rootView?.findViewById(R.id.listView) as ListView

        assetFileManager = main()?.assetFileManager

        main()?.setTopTitle(Config.topText)
        showControls()
        // setError fires unless stopTimer is called first, which happens once sections are on
        // screen.
        startTimeoutTimer({
            setError()
        })

        // Must follow startTimeoutTimer: with cached sections this call stops the timer at once.
        // In the other order, a timer started afterwards would later show the error over the
        // content.
        startListeningForSections()
    }

    protected fun finalize() {
        EventBus.getDefault().unregister(this)
    }

    // The bus holds the fragment strongly, so it lets go when the view leaves the window, and an
    // initialized fragment that comes back listens again.
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (initialized && !EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    override fun onDetachedFromWindow() {
        EventBus.getDefault().unregister(this)
        super.onDetachedFromWindow()
    }

    /**
     * Converts density-independent pixels with the screen's display metrics; at density 2.0, 60dp
     * becomes 120 px.
     */
    fun dp2px(dp: Float): Float {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics())
    }

    /**
     * Fills the grid from the cache only while the grid is empty, which is the case on the first
     * init() and after each reset(), since that builds a new grid adapter.
     */
    fun startListeningForSections() {
        val cache = Cache.get(activity())

        if (gridAdapter?.items?.size == 0) {
            gridAdapter?.updateItems(cache.sections)

            // An empty cache leaves the spinner up until the network answers or the timeout shows
            // the no-internet message.
            if (cache.sections.size > 0) {
                loading?.visibility = View.GONE
                noInternet?.visibility = View.GONE
            }
        }

        // The error timeout is stopped as soon as sections are on screen, from the cache or from
        // before, so the no-internet message is not shown over content.
        if ((gridAdapter?.items?.size ?: 0) > 0) stopTimer()

        // The listener stays attached and calls this fragment, whose views a reset renews, so it
        // is attached once.
        if (listeningForSections) return
        listeningForSections = true
        // The error callback is empty, so a network failure shows only through the timeout in
        // init().
        Network.startListeningForSections({ sectionsList ->
            handleSectionsUpdate(sectionsList)
        }, {

        })
    }

    /**
     * Network callback for each new sections list. Both branches do nothing while the activity is
     * finishing.
     */
    private fun handleSectionsUpdate(sectionsList: ArrayList<Section>) {
        val cache = Cache.get(activity())

        // With cached sections only a real change refreshes the lists; otherwise this is the first load
        if (cache.sections.size > 0)  {
            if (!activity().isFinishing) {
                if (cache.setSections(context, sectionsList)) {
                    gridAdapter?.updateItems(cache.sections)

                    // Re-reads the open section's categories so that a list already on screen
                    // shows the refreshed videos.
                    curCategories = gridAdapter?.getItem(curSectionId)?.categories
                    if (curCategories != null) {
                        // The single-category adapter takes the first category, when there is one.
                        curCategories!!.firstOrNull()?.let { adapter?.setValues(it.videosList()) }

                        // setInitialItems is called before setItems, the same order initScrollView
                        // uses.
                        expandableAdapter?.setInitialItems(curCategories!!)
                        expandableAdapter?.setItems(curCategories!!)
                    }
                }

                // Runs after every update from the network, whether or not the sections changed.
                setLastUpdateTime()
            }
        } else {
            if (!activity().isFinishing) {
                log(sectionsList)

                gridAdapter?.updateItems(sectionsList)

                loading?.visibility = View.GONE
                noInternet?.visibility = View.GONE

                stopTimer()

                // On the first load the grid is filled before the list is written to the cache, so
                // the next start can show it without waiting for the network.
                cache.sections = sectionsList
                cache.save(activity())
            }
        }
    }

    /**
     * The grid slides up by its own height while the chosen list slides to 0. Without animation
     * the duration is 0, so the switch is instant.
     */
    private fun showListAndHideGrid(showScrollView: Boolean = false, withAnimation: Boolean = true) {
        var showAnim = if (!withAnimation) 0 else anim(350)
        gridView?.animate()?.translationY(-gridView!!.height.toFloat())?.setDuration(showAnim.toLong())?.start()
        childAdded = true
        // Resize mode while a list with search is shown; showGridHideList sets pan mode again.
        main()!!.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        if (showScrollView) {
            expListView.animate().translationY(0f).setDuration(showAnim.toLong()).start()
        } else {
            listView?.animate()?.translationY(0f)?.setDuration(showAnim.toLong())?.start()
        }
        scrollViewShown = showScrollView

    }

    /**
     * Always instant (duration 0). It runs from the 500 ms delayed back action, after the grid
     * items have been told to show.
     */
    private fun showGridHideList() {
        main()!!.assetFileManager?.setAllDownloadingsFalse()

        gridView?.animate()?.translationY(0f)?.setDuration(0)?.start()
        childAdded = false
        main()!!.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        if (scrollViewShown) {
            scrollViewShown = false

            // Collapses every group so the next section starts with all groups closed.
            for (i in 0 until (expandableAdapter?.getGroupCount() ?: 0)) {
                expListView.collapseGroup(i)
            }

            // Moves the expandable list down by the scroll view's height, the same offset reset()
            // applies.
            expListView.animate()?.translationY(scrollView?.height?.toFloat() ?: 0f)?.setDuration(0)?.start()

        } else {
            listView?.animate()?.translationY(listView!!.height.toFloat())?.setDuration(0)?.start()
        }
    }

    /**
     * Puts the grid back in view and the lists off screen, then runs init() again by clearing the
     * initialized flag; the old layout is removed first, as init() inflates a new one.
     */
    fun reset() {
        gridView?.translationY = 0f
        scrollView?.translationY = scrollView?.height?.toFloat() ?: 0f
        listView?.translationY = listView?.height?.toFloat() ?: 0f
        scrollViewShown = false
        initialized = false
        removeAllViews()
        init()
    }

    /**
     * Stores the starting height in the view's tag so expand() can restore it. It then animates
     * layoutParams.height to 0 over 175 ms, requesting a layout on each frame.
     */
    private fun collapse(v: View) {
        val initialHeight = v.height
        v.tag = initialHeight
        val va = ValueAnimator.ofInt(initialHeight, 0)
        va.interpolator = DecelerateInterpolator()
        va.addUpdateListener { valueAnimator ->
            val height = valueAnimator.animatedValue as Int
            v.layoutParams.height = height

            v.requestLayout()
        }
        va.duration = 175
        va.start()
    }

    /**
     * Measures with both dimensions UNSPECIFIED, giving the view's natural size without any parent
     * limit.
     */
    private fun measureHeight(v: View): Int {
        val widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        val heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        v.measure(widthMeasureSpec, heightMeasureSpec)
        return v.measuredHeight
    }

    /**
     * A tag of 0 or a non-Int tag counts as unset, so the passed height is used and stored for the
     * next call.
     */
    private fun expand(v: View, measuredHeight: Int) {
        var measuredHeight = measuredHeight

        // A height stored by a previous collapse/expand takes precedence
        if (v.tag is Int && v.tag as Int != 0) {
            measuredHeight = v.tag as Int
        } else {
            v.tag = measuredHeight
        }

        val va = ValueAnimator.ofInt(0, measuredHeight)
        va.interpolator = DecelerateInterpolator()
        va.addUpdateListener { valueAnimator ->
            val height = valueAnimator.animatedValue as Int
            v.layoutParams.height = height

            v.requestLayout()
        }
        va.duration = 175

        va.start()
    }

    /**
     * Each view starts invisible, rotated and 500 px to the right, and its entry is delayed by 100
     * ms per position; position 3 begins after 300 ms.
     */
    private fun animateVideoView(v: View, position: Int) {
        log("show")

        v.setAlpha(0f)
        v.setRotation(-50f)
        v.setTranslationX(500f)
        handler.postDelayed({
            v.animate()
                .alpha(1f)
                .rotation(0f)
                .translationX(0f)
                .setDuration(anim(300))
                .start()
        }, position * 100L)
    }

    /**
     * Even positions drift left and odd positions drift right while fading out.
     */
    private fun animateRemoval(view: View, position: Int, parent: ViewGroup? = null) {
        view.animate()
            .alpha(0f)
            .translationX(if (position % 2 == 0) -100f else 100f)
            .setDuration(anim(200))
            .start()
    }

    /**
     * Loads the categories into the expandable adapter, replacing whatever section was shown
     * before.
     */
    private fun initScrollView(categories: ArrayList<Category>, needExpandAll: Boolean = false) {
        expandableAdapter?.setInitialItems(categories)
        expandableAdapter?.setItems(categories)
    }

    /**
     * After the push, restores the top-bar buttons for the current section; help screens are left
     * out so they don't show their own help button.
     */
    override fun addFragmentToStack(fragment: AppFragment) {
        super.addFragmentToStack(fragment)

        if (sectionName == "Dive Generator" && fragment !is HelpFragment) {
            main()?.showDiveGeneratorHelpBtn()
        }

        if (sectionName == "Timer" && fragment !is HelpFragment) {
            main()!!.showTimerBtns()
        }

        if (fragment is SubscriptionFragment) {
            main()?.hideSearch()
        }
    }

    /**
     * Pops the top child screen and restores the top bar for whatever is now uncovered.
     */
    private fun popStack() {
        if (mainContainer == null) return
        if (fragmentsStack.size > 0) {
            // Only a subscription screen opened from inside a section returns to that section's list
            var showSearch = false

            // -1 means the top fragment is not in the container. The view steps are then skipped,
            // but the stack entry is still removed below.
            val viewIndex = mainContainer!!.indexOfChild(fragmentsStack.last())

            if (viewIndex != -1) {
                if (fragmentsStack.last() is HelpFragment) {
                    if (sectionName == "Dive Generator") {
                        main()?.showDiveGeneratorHelpBtn()
                    } else {
                        main()?.showTimerBtns()
                    }
                }

                hideAllKeyboards()

                // In the Timer section the single stacked screen is the TimerFragment, which is
                // stopped before its view goes.
                if (fragmentsStack.size == 1 && sectionName == "Timer") {
                    (fragmentsStack.last() as TimerFragment).stop()
                }

                mainContainer!!.removeView(fragmentsStack.last())

                // Makes the container's new topmost child visible again.
                if (mainContainer!!.childCount > 0) {
                    mainContainer!!.getChildAt(
                        mainContainer!!.childCount - 1
                    ).visibility = View.VISIBLE
                }
            }

            // These checks read last() before closeLastFragment, because after that call last()
            // refers to a different entry.
            if (fragmentsStack.last() is SubscriptionFragment && !subscriptionFromMain) {
                showSearch = true
            }

            if (fragmentsStack.last() is DiveGeneratorFragment) {
                main()!!.stopHelpAnimation()
            }

            if (fragmentsStack.last() is TimerFragment) {
                main()!!.stopHelpAnimation()
            }

            super.closeLastFragment()

            // Once the stack is empty, the section list comes back when a subscription screen was
            // opened from inside a section; otherwise the top bar returns to its grid state.
            if (fragmentsStack.size == 0) {
                if (showSearch) {
                    if (sectionName != null) {
                        main()?.setTopTitle(sectionName!!)
                    }
                    main()?.showSearch()
                } else {
                    childAdded = false
                    hideBack()
                    main()?.hideDiveGeneratorHelpBtn()
                    main()?.setTopTitle(Config.topText)
                }
            }
        }
    }

    /**
     * Acts only when the top screen is a TimerFragment and the focused view is its workingTime
     * field.
     */
    fun checkTimerKeyboard() {
        if (fragmentsStack.size > 0 && fragmentsStack.last() is TimerFragment) {
            if (main()!!.getCurrentFocus() != null) {
                if ((main()!!.getCurrentFocus()?.id == R.id.workingTime)) {
                    (fragmentsStack.last() as TimerFragment).checkWorkingTime()
                }
            }
        }
    }

    /**
     * Both choices read the top TimerFragment at the time the button is pressed, not when the
     * dialog is built.
     */
    fun shareTimer() {
        if (fragmentsStack.size > 0 && fragmentsStack.last() is TimerFragment) {
            // Create an AlertDialog builder
            val builder = AlertDialog.Builder(main()!!)
            builder.setTitle(context.getString(R.string.share_times_title))
            builder.setMessage(context.getString(R.string.share_message))

            // Set the positive button and its click listener
            builder.setPositiveButton(context.getString(R.string.btn_send_timer_text)) { dialog, which ->
                // Share the timer as plain text
                val shareIntent = Intent()
                val shareBody = (fragmentsStack.last() as TimerFragment).getText()
                shareIntent.setAction(Intent.ACTION_SEND)
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody)
                shareIntent.putExtra(
                    Intent.EXTRA_SUBJECT,
                    resources.getString(R.string.share_subject_timer)
                )
                shareIntent.setType("text/plain")

                main()!!.startActivity(Intent.createChooser(shareIntent, "Share"))
            }

            // Set the negative button and its click listener
            builder.setNegativeButton(context.getString(R.string.btn_send_timer_attach)) { dialog, which ->
                // Share the timer as an attached file
                val fileToShare = (fragmentsStack.last() as TimerFragment).getFile()
                val shareIntent = Intent()
                shareIntent.setAction(Intent.ACTION_SEND)
                shareIntent.putExtra(
                    Intent.EXTRA_STREAM,
                    FileProvider.getUriForFile(
                        main()!!, "com.renvavik.android.provider",
                        fileToShare
                    )
                )
                shareIntent.putExtra(
                    Intent.EXTRA_SUBJECT,
                    main()!!.resources.getString(R.string.share_subject_timer)
                )
                shareIntent.setType("text/plain")
                // Lets the receiving app read the content URI without storage permission.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

                main()!!.startActivity(Intent.createChooser(shareIntent, "Share"))
            }

            // Show the dialog
            val alertDialog = builder.create()
            alertDialog.show()
        }
    }

    /**
     * Records where the screen was opened from before opening it, because popStack reads the flag
     * when the screen closes.
     */
    fun startSubscriptionFragment(fromMain: Boolean = false) {
        subscriptionFromMain = fromMain
        openSubscriptionFragment()
    }

    /**
     * Each path segment is matched as a prefix of a name with all non-alphanumeric characters
     * stripped and then lowercased. "Dive Generator" becomes "divegenerator" and matches "dive".
     * The segments themselves are not normalized.
     */
    fun navigateToContent(pathArray: List<String>) {
        if (pathArray.isNotEmpty()) {
            val sectionPath = pathArray.get(0)

            var curSection = null as Section?
            var curCategory = -1
            var curMediaObjectPathIndex = -1

            val sections = gridAdapter?.items
            if (sections != null) {
                for ((index, section) in sections.withIndex()) {
                    if (section.name.replace("[^A-Za-z0-9]".toRegex(), "").lowercase(Locale.getDefault())
                            .startsWith(sectionPath)
                    ) {
                        curSection = section
                        curSectionId = index

                        // The three posted blocks run in order on the main thread: the card opens
                        // first, then the group expands, then the media object is clicked.
                        this.post {
                            onCardClicked(section)
                        }
                        break
                    }
                }
            }

            val sectionCategoriesCount = curSection?.categories?.size ?: 0

            // Only multi-category sections take a category segment. ["exits","freefly","x"] gives
            // media index 2, while a single-category path such as ["timer","x"] gives index 1.
            if (sectionCategoriesCount > 1 && pathArray.size > 1) {
                val categoryPath = pathArray.get(1)

                if (pathArray.size > 2) {
                    curMediaObjectPathIndex = 2
                }

                for ((index, category) in curSection!!.categories!!.withIndex()) {
                    if (category.name.replace("[^A-Za-z0-9]".toRegex(), "").lowercase(Locale.getDefault())
                            .startsWith(categoryPath)
                    ) {
                        curCategory = index
                        this.post {
                            expandableAdapter?.onGroupClicked?.invoke(curCategory,false)
                        }

                        break
                    }
                }
            } else if (pathArray.size > 1) {
                curMediaObjectPathIndex = 1
            }

            this.post {
                if (curMediaObjectPathIndex != -1) {
                    var mediaObjects = null as ArrayList<MediaObject>?

                    if (curCategory == -1) {
                        curCategory = 0
                        mediaObjects = if ((curSection?.categories?.size ?: 0) == 1) {
                            adapter?.items
                        } else {
                            null
                        }
                    } else {
                        // The bounds check uses the section's category count, and the items are
                        // then read from the adapter's dataList at that index.
                        mediaObjects = if ((curSection?.categories?.size ?: 0) > curCategory) {
                            expandableAdapter?.dataList!!.get(curCategory).videosList()
                        } else {
                            null
                        }
                    }

                    if (mediaObjects != null) {
                        for (mediaObject in mediaObjects) {
                            if (mediaObject.title.replace("[^A-Za-z0-9]".toRegex(), "").lowercase(Locale.getDefault())
                                    .startsWith(pathArray[curMediaObjectPathIndex])
                            ) {
                                // Opens the first match and ends the posted block, so later
                                // matches are ignored.
                                mediaObject.performClick(main()!!, null, null)
                                return@post
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Dispatches on section type. Timer, generator and subscribe sections push a child screen and
     * return; other types show a video list.
     */
    private fun onCardClicked(section: Section?, withAnimation: Boolean = true) {
        if (section == null) return

        sectionName = section.name

        if (section.type == "timer") {
            addFragmentToStack(TimerFragment(main()!!))
            main()?.setTopTitle(section.name)
            return
        }

        if (section.type == "generator") {
            val generatorFragment = DiveGeneratorFragment(main()!!)
            generatorFragment.parentFragment = this
            addFragmentToStack(generatorFragment)
            main()?.setTopTitle(section.name)

            return
        }

        if (section.type == "subscribe") {
            startSubscriptionFragment(true)
            return
        }

        main()?.setNeedDropDown(section.searchLeague)
        main()?.showSearch()

        // The grid items are hidden before the categories are checked.
        gridAdapter?.hideItems(withAnimation)

        curCategories = section.categories ?: return

        // More than one category uses the expandable list, exactly one builds a new plain-list
        // adapter, and zero leaves no list shown.
        if (curCategories!!.size > 1) {
            initScrollView(curCategories!!, false)
            showListAndHideGrid(true, withAnimation)
            showBack()

            main()?.setTopTitle(section.name)
        } else if (curCategories!!.size == 1) {
            adapter = VideosAdapter(
                activity() as Context,
                curCategories!!.get(0).videosList(),
                section.color, main()?.assetFileManager ?: AssetFileManager(activity() as Context)
            )
            listView?.adapter = adapter

            showListAndHideGrid(false, withAnimation)
            showBack()

            main()?.setTopTitle(section.name)
        }
    }

    /**
     * Lowercases the query and filters from curCategories each time, so a shorter query restores
     * items hidden by an earlier, longer one.
     */
    fun filterCategories(input: String) {
        val input = input.lowercase(Locale.getDefault())

        if (curCategories == null) return

        // Apply filter

        if (curCategories!!.size == 1) {
            adapter?.filterItems(input)
        } else {
            val filteredCategories = ArrayList<Category>()

            for (category in curCategories!!) {
                val filteredVideosList = ArrayList<MediaObject>()

                category.videosList().forEachIndexed { index, mediaObject ->
                    if (mediaObject.matchQuery(input)) {
                        // In these two sections a video must also match the selected league, using
                        // 100 when there is no activity.
                        if (sectionName == "Exits" || sectionName == "Blocks") {
                            if (mediaObject.matchLeague(
                                    main()?.selectedLeague ?: 100)
                            ) {
                                filteredVideosList.add(category.videosList().get(index))
                            }
                        } else {
                            filteredVideosList.add(category.videosList().get(index))
                        }
                    }
                }

                // Every category is kept even when no videos match, so the group count stays the
                // same as before filtering.
                val filteredCategory = Category(category.name, filteredVideosList, true)
                filteredCategory._videoList = filteredVideosList

                filteredCategories.add(filteredCategory)
            }

            expandableAdapter?.filterItems(filteredCategories)

            // Expands every group so the matches are visible without extra taps.
            for (i in 0 until (expandableAdapter?.getGroupCount() ?: 0)) {
                expListView.expandGroup(i)
            }
        }
    }

    /**
     * Pops every child screen. With none stacked, it instead returns from the list to the grid
     * after 500 ms.
     */
    fun clearStack() {
        hideAllKeyboards()
        if (fragmentsStack.size > 0) {
            while (fragmentsStack.size > 0)
                popStack()
        } else {
            main()?.hideSearch()
            hideBack()

            handler.postDelayed({
                gridAdapter?.showItems()
                showGridHideList()
                main()?.setTopTitle(Config.topText)
            }, 500)
        }
    }

    /**
     * Pops one child screen, or with none stacked returns to the grid after 500 ms, the same way
     * clearStack does.
     */
    fun onBackClicked() {
        hideAllKeyboards()
        if (fragmentsStack.size > 0) {
            popStack()
        } else {
            main()?.hideSearch()
            hideBack()

            handler.postDelayed({
                gridAdapter?.showItems()
                showGridHideList()
                main()?.setTopTitle(Config.topText)
            }, 500)
        }
    }

    /**
     * Delivered on the main thread. It redraws all three adapters so their rows show the new
     * subscription status.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateSubscriptionStatus(event: UpdateSubscriptionStatusEvent) {
        if (listView != null) {
            adapter?.notifyDataSetChanged()
        }

        expandableAdapter?.notifyDataSetChanged()

        if (gridView != null) {
            gridAdapter?.notifyDataSetChanged()
        }
    }
}

package com.renvavik.android.utils

import android.graphics.Color
import android.graphics.drawable.Drawable
import com.renvavik.android.R

/**
 * This file contains config values which can be changed to change various aspects of the app.
 */
class Config {

    companion object {

        /**
         * Built on every read from the current colour resources, so a resource change is picked up
         * without caching; the same four colours are reused across tables, nav bars and tab bars.
         */
        val tableColours: Array<Int>
            get() {
                return arrayOf(colour1, colour2, colour3, colour4)
            }

        val frontColours: Array<Int> // Controls the colours of the Jumps and Learn home screen cells
            get() {
                // Shares the table palette rather than a separate list, so home screen cells
                // always match table colours.
                return Config.tableColours
            }

        val navBarColours: Array<Int> // Controls the colours of the Jumps and Learn nav bars
            get() {
                return arrayOf(colour1, colour2, colour3, colour4)
            }

        /**
         * The index wraps with modulo, so any non-negative index works; with four colours, index 5
         * gives the second colour. A negative index makes a negative remainder and fails.
         */
        fun getNavBarColour(index: Int): Int {
            return Config.navBarColours[index % Config.navBarColours.size]
        }

        val tabBarColours: Array<Int> // Controls the colours of the tab and tips bars
            get() {
                return arrayOf(colour1, colour2, colour3, colour4)
            }

        fun getTabBarColour(index: Int): Int {
            return Config.tabBarColours[index % Config.tabBarColours.size]
        }

        /**
         * Each of these getters resolves the resource through the application context on every
         * access, so it needs the app to be initialised before the first read.
         */
        val accentColour: Int // Main colour of app
            get() {
                return App.applicationContext().resources.getColor(R.color.accentColour)
            }
        val labelColour: Int // Colour of text on home screen cells
            get() {
                return App.applicationContext().resources.getColor(R.color.labelColour)
            }
        val subtitleColour: Int
            get() {
                return App.applicationContext().resources.getColor(R.color.subtitleColour)
            }

        val colour1: Int
            get() {
                return App.applicationContext().resources.getColor(R.color.colour1)
            }
        val colour2: Int
            get() {
                return App.applicationContext().resources.getColor(R.color.colour2)
            }
        /**
         * Kept private because outside code reaches these only through the colour arrays.
         */
        private val colour3: Int
            get() {
                return App.applicationContext().resources.getColor(R.color.colour3)
            }
        private val colour4: Int
            get() {
                return App.applicationContext().resources.getColor(R.color.colour4)
            }

        val bottomCellBackground: Drawable? = null // Pastel background image to add to topmost rows in home screen

        val navBarTitleColour: Int = Color.WHITE
        val tipsDefaultState: Boolean = true // Controls whether "What's New" tab shows by default

        val shouldColourFrontCells: Boolean = true // Controls whether home screen cells should be highlighted
        val shouldAutoHideVideoControls = false // Controls whether video controls should autoHide after being shown for a period of time
        /**
         * Read as a code in the range 0 to 5 per the mapping here; a value outside that range has
         * no listed meaning.
         */
        val homeGridTextAlignment: Int = 4 // 0=BOTTOM_LEFT, 1=BOTTOM_CENTER, 2=BOTTOM_RIGHT, 3=TOP_LEFT, 4=TOP_CENTER, 5=TOP_RIGHT

        final val isPaid: Boolean = false // Controls whether app shows revenue modals, banners & dialogs.

        /**
         * Appended to sharing titles, contact titles and the tips root path, so changing it
         * changes all of them together.
         */
        final val app: String = "101"

        val sharingEmailTitle: String = "Check out Rhythm Skydiving " + app
        /**
         * A getter rather than a stored value because it embeds appURL, which is declared later in
         * this object.
         */
        val sharingEmailBody: String
            get() {
                return "Hey,\n\nI think you would like Rhythm Skydiving 101.\n\nIt is the first app designed specifically for new skydivers.\n\nFull of useful videos, diagrams, flash cards and documents that cover everything from showing up at a new dropzone to making successful group jumps.\n\n${appURL}\nGet it here and let me know what you think of it!"
            }

        val websiteLinkTitle: String = "skydive-school.example"
        val websiteLink: String = "https://skydive-school.example"

        val privacyLink: String = "https://skydive-school.example/app-privacy-policy"

        // Flurry analytics
        val flurryKey: String = "FLURRY_API_KEY"

        /**
         * With app "101" this resolves to "tipsB_101".
         */
        val tipsRoot: String = "tipsB_" + app // Firebase root path for Bulletin Board cards

        val sectionRoot: String = "sections_lite" // Firebase root path for home screen cells

        val whatsNewRoot: String = "whats_new" // Firebase root path for What's New cards

        val prodUrl: String = // Firebase URL where home screen cells are stored in production
            "https://FIREBASE_PROD_PROJECT.firebaseio.com/"

        val devUrl: String = // Firebase URL where cell data is stored in development
            "https://FIREBASE_DEV_PROJECT.firebaseio.com/"

        val contactUsRecipients =
            arrayOf("contact@skydive-school.example")
        val contactUsTitle = "Contact from the Rhythm Skydiving " + app + " App"
        val contactUsBody = "Hi Alex & Jordan, \n\n\n\n\nThank You,\n\n\n\n\n\n"

        // Controls the Ask Rhythm feature
        val askRhythmRecepients = arrayOf("info@skydive-school.example")
        val askRhythmEmailTitle = "Rhythm " + app + " question"
        val askRhythmEmailBody = "Hi Rhythm,\n\nI have a question about...\n\n\n\n"
        val askRhythmButtonTitle: String = "Ask\nRhythm"

        //used for AppLink
        val appShareRoot: String = "https://skyapp-share.example"
        /**
         * Private, used only inside the sharing email body; with the share root here it becomes
         * the root followed by "/install".
         */
        private val appURL: String = appShareRoot + "/install"


    }
}

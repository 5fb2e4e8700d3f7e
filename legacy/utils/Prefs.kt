/*
 * Persists app settings, counters and cached JSON blobs in the default SharedPreferences, and
 * manages which cache directory holds downloaded files. Setters return commit's success flag where
 * a caller needs it and use apply otherwise. Launch and video counters feed the tip, sign-up and
 * rate-app checks, while a stored index cycles getNextTip through built-in or downloaded tips. The
 * companion object lists usable external cache volumes, remembers the chosen one under
 * "files_path" and moves files between them on a background thread, updating that path only after
 * a complete copy.
 */
package com.renvavik.android.utils

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.renvavik.android.R
import com.renvavik.android.models.RhythmAssets
import java.io.File
import java.util.Locale
import java.util.UUID

class Prefs(var context: Context) {

    val sharedPrefs: SharedPreferences
        get() = PreferenceManager.getDefaultSharedPreferences(this.context)

    /**
     * Lazily loaded from the separate "unique_id" preferences file; when that holds nothing, a
     * random UUID is generated and committed synchronously so later reads see the same value. Once
     * non-empty, the backing field is returned without touching storage.
     */
    var subscriptionID: String = ""
        get() {
            if (field.isEmpty()) {
                val prefs = this.context.getSharedPreferences("unique_id", Context.MODE_PRIVATE) ?: return field

                field = prefs.getString("unique_id", "") ?: ""

                if (field.isEmpty()) {
                    field = UUID.randomUUID().toString()

                    prefs.edit().apply {
                        this.putString("unique_id", field)
                        this.commit()
                    }
                }
            }
            return field
        }


    var isTimerHelpShowed: Boolean
        get() = sharedPrefs.getBoolean("isTimerHelpShowed", false)
        set(isShowed) {
            sharedPrefs.edit().putBoolean("isTimerHelpShowed", isShowed).apply()
        }


    var isGeneratorHelpShowed: Boolean
        get() = sharedPrefs.getBoolean("isGeneratorHelpShowed", false)
        set(isShowed) {
            sharedPrefs.edit().putBoolean("isGeneratorHelpShowed", isShowed).apply()
        }

    /**
     * commit writes synchronously and reports whether the write succeeded; the getter below
     * returns an empty string when nothing was stored.
     */
    fun setCacheJson(json: String): Boolean {
        return this.sharedPrefs.edit().putString("cache", json).commit()
    }

    fun getCacheJson(): String? {
        return this.sharedPrefs.getString("cache", "")
    }

    val isShowTips: Boolean
        get() = this.sharedPrefs.getBoolean("shouldShowTips", Config.tipsDefaultState)

    fun needToShowTip(): Boolean {
        // Tips never show on the first recorded launch, because launchCount must exceed 1.
        val result = this.isShowTips && this.launchCount > 1
        AppLog.logEvent("Should show tip: $result")

        return result
    }

    /**
     * An absent key yields an empty string, for which Gson returns null rather than an empty map.
     */
    fun getFrequencies(key: String): HashMap<String, Int>? {
        val json = sharedPrefs.getString(key, "")
        return gson.fromJson(json, object : TypeToken<HashMap<String, Int>>() {}.type)
    }

    fun saveFrequencies(key: String, frequencies: HashMap<String, Int>) {
        val json = gson.toJson(frequencies)
        sharedPrefs.edit().putString(key, json).apply()
    }

    fun setShowTips(tips: Boolean): Boolean {
        return this.sharedPrefs.edit().putBoolean("shouldShowTips", tips).commit()
    }

    companion object {
        private val gson = Gson()

        /**
         * Each part keeps only ASCII letters and digits, is lowercased with the default locale,
         * and the parts are joined by underscores, omitting a category of "all". Section "Basic
         * Grooves", category "All" and title "Rock #1" give ".../share?p=basicgrooves_rock1";
         * category "Latin Jazz" gives ".../share?p=basicgrooves_latinjazz_rock1".
         */
        fun makeVideoLink(context: Context, categoryName: String, sectionName: String, title: String): String {
            val newCategory = categoryName.replace("[^A-Za-z0-9]".toRegex(), "").lowercase(Locale.getDefault())
            val newSection = sectionName.replace("[^A-Za-z0-9]".toRegex(), "").lowercase(Locale.getDefault())
            val newTitle = title.replace("[^A-Za-z0-9]".toRegex(), "").lowercase(Locale.getDefault())

            var result = "${Config.appShareRoot}/share?p=$newSection"
            if (newCategory != "all") {
                result += "_$newCategory"
            }
            result += "_$newTitle"

            return result
        }

        /**
         * Returns false at once for an out-of-range volume index or when the target volume's free
         * space does not exceed the current files' size; the current volume reports success at
         * once; otherwise starts the move and reports its outcome later through the callback.
         */
        fun moveFilesTo(context: Context, directoryNumber: Int, callback: ((Boolean) -> Unit)?): Boolean {
            val inputDir = this.getCurrentFilesPath(context)

            val outputDirs = this.getFilesPathVariants(context)
            // directoryNumber indexes the null-filtered list from getFilesPathVariants, so it must
            // be below that list's size.
            if (outputDirs.size <= directoryNumber) return false
            val outputDir = outputDirs[directoryNumber]
            // The files already live there: nothing is copied, and the source must not be deleted.
            if (outputDir.canonicalFile == inputDir.canonicalFile) {
                callback?.invoke(true)
                return true
            }

            // The space check is strict: free space equal to the files' total size is rejected.
            val requireSpace: Long = this.getDirSize(inputDir)
            if (outputDir.freeSpace <= requireSpace) return false

            // Returning true here only means the copy was started; its result arrives later on the
            // worker thread.
            this.moveFilesToDir(context, inputDir, outputDir) { callback?.invoke(it) }
            return true
        }

        fun getDirSize(dir: File): Long {
            // Sums the lengths of regular files at every depth; directories themselves add
            // nothing.
            var size: Long = 0
            dir.walkTopDown().forEach {
                if (it.isFile) {
                    size += it.length()
                }
            }

            return size
        }

        fun moveFilesToDir(context: Context, inputDir: File, outputDir: File, callback: ((Boolean) -> Unit)? = null) {
            // The copy runs on a new plain thread, so the callback is invoked on that thread, not
            // on the main thread.
            Thread {
                var result: Boolean = false

                try {
                    // overwrite replaces existing target files, and TERMINATE stops at the first
                    // error, making copyRecursively return false.
                    result = inputDir.copyRecursively(
                        target = outputDir,
                        overwrite = true,
                        onError = { _, _ -> OnErrorAction.TERMINATE })

                } catch (e: Exception) {
                    // a failed copy is reported to the callback as false
                }

                if (result) {
                    // The new path is saved before the source is deleted, so getCurrentFilesPath
                    // points at the copy from here on; on failure the source and any partially
                    // copied files are both left in place.
                    this.setCurrentFilesPath(context, outputDir)
                    inputDir.deleteRecursively()
                    HardCacheArchive.open(context, {})

                    if (callback != null) {
                        callback(true)
                    }
                } else {
                    if (callback != null) {
                        callback(false)
                    }
                }
            }.start()
        }

        fun checkFilesLocation(context: Context) {
            val dirFiles = getCurrentFilesPath(context)
            val dirVariants = getFilesPathVariants(context)

            for (dirCheck in dirVariants) {
                // Compares File paths as given, without the canonical resolution used by
                // moveFilesTo.
                if (dirCheck == dirFiles) continue
                val files = dirCheck.listFiles()

                if (files == null || files.size <= 0) continue

                // Each non-empty other volume is merged into the current directory on its own
                // thread with no callback, so several moves may run at once.
                moveFilesToDir(context, dirCheck, dirFiles)
            }
        }

        fun getFilesPathVariants(context: Context): ArrayList<File> {
            val dirs: ArrayList<File> = arrayListOf()

            // externalCacheDirs may contain null for volumes that are not currently available;
            // skipping them means indices refer only to usable volumes.
            context.externalCacheDirs.forEach { dir ->
                if (dir != null ) {
                    dirs.add(dir)
                }
            }

            return dirs
        }

        private fun setCurrentFilesPath(context: Context, path: File) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("files_path", path.absolutePath).apply()
        }

        fun getCurrentFilesPath(context: Context): File {
            val path = PreferenceManager.getDefaultSharedPreferences(context).getString("files_path", "")

            // With no stored path, or a stored path that no longer exists, falls back to the
            // primary external cache and then to internal cache; the fallback is not written back
            // to preferences.
            var result = if (path == "") { context.externalCacheDir ?: context.cacheDir } else { File(path) }
            if (!result.exists()) {
                result = context.externalCacheDir ?: context.cacheDir
            }

            return result
        }


        /**
         * Held in memory only, shared across instances and lost when the process restarts.
         */
        var isViewDiagramButtonPressed: Boolean = false

        fun is401(): Boolean {
            return false
        }
    }

    fun setDownloadHelperJson(json: String): Boolean {
        return sharedPrefs.edit().putString("download helper", json).commit()
    }

    fun getDownloadHelperJson(): String? {
        return sharedPrefs.getString("download helper", "")
    }

    fun setLastNews(id: Int): Boolean {
        return sharedPrefs.edit().putInt("lastnews", id).commit()
    }

    fun getLastNews(): Int {
        return sharedPrefs.getInt("lastnews", 0)
    }

    var gotItDialogShown: Boolean
        get() = sharedPrefs.getBoolean("gotItDialogShown", false)
        set(isShown) {
            sharedPrefs.edit().putBoolean("gotItDialogShown", isShown).apply()
        }

    var notYetDialogShown: Boolean
        get() = sharedPrefs.getBoolean("notYetDialogShown", false)
        set(isShown) {
            sharedPrefs.edit().putBoolean("notYetDialogShown", isShown).apply()
        }

    fun setTips(tips: ArrayList<Tip>) {
        sharedPrefs.edit().putString("downloadedTips", Gson().toJson(tips)).apply()
    }
    /**
     * An empty or malformed value makes Gson return null or throw; the failed cast or the
     * exception both lead to null here.
     */
    private fun getTips(): ArrayList<Tip>? {
        val json = sharedPrefs.getString("downloadedTips", "")
        return try {
            val typeToken = object: TypeToken<List<Tip>>() {}.type
            Gson().fromJson(json, typeToken) as ArrayList<Tip>
        } catch (ex: Exception) {null }
    }

    fun getNextTip(): Tip {
        var tips = ArrayList<Tip>()
        // Built-in tips come from the string array resource; a non-empty downloaded list replaces
        // them entirely.
        context.resources.getStringArray(R.array.tips).forEach {
            tips.add(
                Tip(
                    it,
                    null
                )
            )
        }
        getTips()?.let { if (it.size > 0) {tips = it} }

        val nextIndex = getNextTipIndex(tips)
        return tips[nextIndex]
    }

    private fun getNextTipIndex(tips: ArrayList<Tip>): Int {
        // The stored position wraps to 0 after the last tip and resets when out of range, e.g.
        // after switching to a shorter list. With three tips: stored 1 returns 1 and stores 2;
        // stored 2 returns 2 and stores 0; stored 5 returns 0 and stores 1.
        var nextTip = sharedPrefs.getInt("next tip", 0)

        if (nextTip >= tips.size) {
            nextTip = 0
        }

        if (nextTip + 1 < tips.size) {
            sharedPrefs.edit().putInt("next tip", nextTip + 1).apply()
        } else {
            sharedPrefs.edit().putInt("next tip", 0).apply()
        }
        return nextTip
    }


    var lastDialogShown: Long
        get() = sharedPrefs.getLong("lastDialogShown",0)
        set(timestamp) {
            sharedPrefs.edit().putLong("lastDialogShown", timestamp).apply()
        }

    fun saveAssets(assets: RhythmAssets): Boolean {
        return this.sharedPrefs.edit().putString("assets", assets.toJson()).commit()
    }

    fun getAssetsJson(): String? {
        return this.sharedPrefs.getString("assets", "")
    }


    fun setFilesBank(json: String): Boolean {
        return this.sharedPrefs.edit().putString("files", json).commit()
    }

    fun getFilesBankJson(): String? {
        return this.sharedPrefs.getString("files", "")
    }

    val isSignUpDone: Boolean
        get() = this.sharedPrefs.getBoolean("signup", false)

    fun setSignUpDone(isDone: Boolean): Boolean {
        return this.sharedPrefs.edit().putBoolean("signup", isDone).commit()
    }

    val isRateAppDone: Boolean
        get() = this.sharedPrefs.getBoolean("rateApp", false)

    fun setRateUpDone(isDone: Boolean): Boolean {
        return this.sharedPrefs.edit().putBoolean("rateApp", isDone).commit()
    }

    val launchCount: Int
        get() = this.sharedPrefs.getInt("launchCount", 0)

    fun onLaunched() {
        // Increments by one with apply; the tip, sign-up and rate-app checks all read this count.
        val launchCount: Int = this.launchCount + 1
        this.sharedPrefs.edit().putInt("launchCount", launchCount).apply()
    }

    fun needToShowSignUp(): Boolean {
        // The prompt becomes eligible from the fifth recorded launch and stays so until sign-up is
        // marked done.
        val isEnoughLaunchesToDialog = this.launchCount > 4
        val isUserAuthorized = this.isSignUpDone

        return isEnoughLaunchesToDialog && !isUserAuthorized
    }

    fun needToShowRateApp(): Boolean {
        val isNotFirstLaunch = this.launchCount > 1

        // The third viewed video prompts regardless of launch count; otherwise every multiple of
        // 15 prompts once the app has launched more than once. A count of 0 also passes the modulo
        // test, so with no videos viewed the launch count and rated flag decide.
        if (this.videoCount == 3) { return !this.isRateAppDone }

        return this.videoCount % 15 == 0 && !this.isRateAppDone && isNotFirstLaunch
    }

    private val videoCount: Int
        get() = this.sharedPrefs.getInt("videoCount", 0)

    fun onVideoViewed() {
        val newVideoCount: Int = this.videoCount + 1
        this.sharedPrefs.edit().putInt("videoCount", newVideoCount).apply()
    }

    var subscriptions: List<BillingHelper.Plan>
        get() {
            val typeToken = object: TypeToken<List<BillingHelper.Plan>>() {}.type
            val json = this.sharedPrefs.getString("subscriptions", "")
            var plans = ArrayList<BillingHelper.Plan>()
            try {
                // The cast relies on Gson building the list as an ArrayList; absent data gives
                // null, which fails the cast and lands in the catch.
                plans = Gson().fromJson<List<BillingHelper.Plan>>(json, typeToken) as ArrayList<BillingHelper.Plan>
            } catch (e: Exception) {
                // missing or malformed data leaves the list empty
            }
            return plans
        }
        set(plans) {
            val json = Gson().toJson(plans)
            Log.d("json", json)
            this.sharedPrefs.edit().putString("subscriptions", json).apply()
        }
}

fun dpToPx(context: Context, dp: Int): Int {
    // Scales by the horizontal xdpi against a 160 dpi baseline; 10 dp at an xdpi of 320 gives 20
    // px.
    return Math.round(dp * (context.resources.displayMetrics.xdpi / 160))
}

fun anim(sec: Long): Long {
    return sec
}

/*
 * Asks the user to confirm deleting a downloaded file and, on confirmation, removes it from disk
 * and resets the icons of the row it belongs to. The constructor hands in the file, its display
 * name, two icons and a video-only flag. onSaveInstanceState and onCreateDialog carry the non-view
 * values across a recreation. onCreateDialog builds an AlertDialog from a custom layout whose
 * Delete button calls deleteRecursive before dismissing.
 */
package com.renvavik.android.fragments

import android.app.AlertDialog
import android.app.Dialog
import android.app.DialogFragment
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.renvavik.android.R

import java.io.File

class ConfirmDeleteDialog(
    var filename: String? = null,
    var file: File? = null,
    val icon: ImageView? = null,
    val smallIcon: ImageView? = null,
    var isDownloadOnlyVideo: Boolean = false
) : DialogFragment() {
    /**
     * The file, its name and the flag outlive a recreation; the row's icons are views and don't.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("filename", filename)
        outState.putSerializable("file", file)
        outState.putBoolean("isDownloadOnlyVideo", isDownloadOnlyVideo)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Runs only when the system recreates the fragment; on first creation the constructor
        // values stand. Absent keys yield a null name and file and a false flag.
        savedInstanceState?.let {
            filename = it.getString("filename")
            file = it.getSerializable("file") as File?
            isDownloadOnlyVideo = it.getBoolean("isDownloadOnlyVideo")
        }
        val inflater = activity!!.layoutInflater
        val builder = AlertDialog.Builder(activity)

        val view = inflater.inflate(R.layout.dialog_confirm_delete, null, false)
        view.findViewById<Button>(R.id.btnCancel)?.setOnClickListener({
            dismiss()
        })
        view.findViewById<Button>(R.id.btnDelete)?.setOnClickListener({
            // Removes the whole folder that holds the file
            file?.let { file ->
                if (file.exists()) {
                    // The target is the parent directory, so the file's siblings in that directory
                    // go too.
                    deleteRecursive(file.parentFile)
                }
            }
            // Video-only items return to the cloud icon, others to the download icon. After a
            // recreation both icon views are null, so these calls do nothing.
            icon?.setImageResource(
                if (isDownloadOnlyVideo)
                    R.drawable.ic_cloud
                else
                    R.drawable.download
            )
            smallIcon?.setImageResource(R.drawable.earth)
            dismiss()
        })
        view.findViewById<TextView>(R.id.filename)?.text = filename
        builder.setView(view)

        return builder.create()
    }

    /**
     * Depth-first: children are deleted before their directory, because File.delete removes only
     * empty directories. The Boolean results of delete are not checked.
     */
    private fun deleteRecursive(fileOrDirectory: File) {
        if (fileOrDirectory.isDirectory)
            for (child in fileOrDirectory.listFiles()!!)
                deleteRecursive(child)


        fileOrDirectory.delete()
    }
}

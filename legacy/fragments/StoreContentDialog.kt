/*
 * Shows one list row per storage location from Prefs.getFilesPathVariants and passes the tapped
 * row's position to callback, which is cleared when the dialog closes.
 */
package com.renvavik.android.fragments

import android.app.AlertDialog
import android.app.Dialog
import android.app.DialogFragment
import android.content.DialogInterface
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView

import com.renvavik.android.R
import com.renvavik.android.utils.Prefs

import java.io.File

class StoreContentDialog : DialogFragment() {

    var callback: ((Int) -> Unit)? = null

    lateinit var listView: ListView

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = activity.layoutInflater
        val builder = AlertDialog.Builder(activity)
        val view = inflater.inflate(R.layout.dialog_store_content, null, false)
        listView = view.findViewById(R.id.list_view) as ListView
        val adapter = ArrayAdapter<String>(activity, R.layout.item_store_content)
        var counter = 0
        val filesPathVariants = Prefs.getFilesPathVariants(activity)
        // Each variant adds exactly one row, so a row position equals that variant's index. A path
        // such as /storage/emulated/0 splits into '', 'storage', 'emulated', so index 2 marks
        // internal storage; paths with two or fewer segments are also labelled internal.
        filesPathVariants.forEach {
            val splitedPath = it.absolutePath.split(File.separator)
            if (splitedPath.size > 2) {
                if (splitedPath[2] == "emulated") {
                    adapter.add(activity.getString(R.string.internal_storage))
                } else {
                    var storageName = activity.getString(R.string.shared_storage)
                    // A shared location gets its variant index as a suffix only when there are
                    // more than two variants, so the third variant gets ' 2' appended.
                    if (filesPathVariants.size > 2) {
                        storageName += " " + counter
                    }
                    adapter.add(storageName)
                }
            } else {
                adapter.add(activity.getString(R.string.internal_storage))
            }
            counter++
        }
        listView.adapter = adapter
        listView.setOnItemClickListener { _, _, position, _ ->
            callback?.invoke(position)
        }
        builder.setView(view)
        return builder.create()
    }

    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        // Clearing the callback keeps a dismissed dialog from calling back into its caller.
        callback = null
    }
}

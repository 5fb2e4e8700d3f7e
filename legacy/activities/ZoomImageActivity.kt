/*
 * Shows the bitmap stored in the companion field at full size with pinch zoom added by
 * PhotoViewAttacher. The caller must set the field before starting the activity, or the image
 * stays empty.
 */
package com.renvavik.android.activities

import android.graphics.Bitmap
import android.os.Bundle
import android.widget.ImageButton
import android.widget.ImageView
import com.github.chrisbanes.photoview.PhotoViewAttacher
import com.renvavik.android.R

class ZoomImageActivity : BaseActivity() {
    companion object{
        var bitmap:Bitmap? =null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_zoom_image)
        val btnClose = findViewById<ImageButton>(R.id.btnClose)
        btnClose.setOnClickListener {
            // Clearing the shared field before finishing stops it from holding the bitmap after
            // the activity closes.
            bitmap = null
            this.finish()
        }
        val image = findViewById<ImageView>(R.id.image)
        bitmap?.let {
            image.setImageBitmap(it)
            PhotoViewAttacher(image)
        }

    }
}

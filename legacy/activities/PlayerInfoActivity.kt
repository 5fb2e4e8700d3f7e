/*
 * A screen that shows the player info layout, tints its toolbar with the accent colour and makes
 * an image act as back. Resume handling comes from BaseActivity, which treats this screen as one
 * other than MainActivity, so it stamps the just-viewed time.
 */
package com.renvavik.android.activities

import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.renvavik.android.R

class PlayerInfoActivity : BaseActivity() {
    lateinit var toolbar: Toolbar
    lateinit var backButton: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_player_info)

        toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent))

        backButton = findViewById(R.id.imageBack)
        backButton.setOnClickListener { onBackPressed() }
    }
}

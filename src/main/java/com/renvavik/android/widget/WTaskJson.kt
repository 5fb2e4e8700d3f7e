package com.renvavik.android.widget

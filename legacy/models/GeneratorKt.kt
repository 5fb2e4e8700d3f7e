package com.renvavik.android.models

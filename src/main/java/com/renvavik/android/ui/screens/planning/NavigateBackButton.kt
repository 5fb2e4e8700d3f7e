package com.renvavik.android.ui.screens.planning

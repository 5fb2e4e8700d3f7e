@file:JvmName("SectionKt")

package com.renvavik.android.models

import android.os.Handler

/**
 * Created when the file's class is first loaded, on whichever thread touches it first.
 */
var handler = Handler()

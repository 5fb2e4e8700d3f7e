/*
 * Callback through which an activity receives GenericDialog's primary button tap.
 */
package com.renvavik.android.fragments

interface IGenericDialog {
    fun primaryButtonTapped()
}

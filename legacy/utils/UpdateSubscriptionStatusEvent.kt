/*
 * Class with no fields or members; only its type carries meaning.
 */
package com.renvavik.android.utils

class UpdateSubscriptionStatusEvent

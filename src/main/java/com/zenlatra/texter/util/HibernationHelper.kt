/*
 * Asks the system, without blocking, whether unused-app restrictions apply to this app, and if
 * they do, opens the system screen where the user can manage them.
 */
package com.zenlatra.texter.util

import android.app.Activity
import android.content.Intent

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.IntentCompat
import androidx.core.content.PackageManagerCompat
import androidx.core.content.UnusedAppRestrictionsConstants

import com.google.common.util.concurrent.ListenableFuture

object HibernationHelper {
    @JvmStatic
     fun getRestrictions(activity: Activity) {
        val future: ListenableFuture<Int> =
            PackageManagerCompat.getUnusedAppRestrictionsStatus(activity.baseContext)
        // The listener runs on the main thread once the status future completes, so future.get()
        // returns without waiting; if the future failed, get() throws inside this listener
        // instead.
        future.addListener(
            Runnable {
                onResult(future.get(), activity)
            },
            ContextCompat.getMainExecutor(activity.baseContext)
        )
    }

    /**
     * Any status other than API_30 or API_31 falls through the when and does nothing.
     */
    private fun onResult(appRestrictionsStatus: Int, activity: Activity) {
        when (appRestrictionsStatus) {
            // Unused-app restrictions apply to this app; let the user manage them.
            UnusedAppRestrictionsConstants.API_30, UnusedAppRestrictionsConstants.API_31 -> {
                openRestrictionSettings(activity, appRestrictionsStatus)
            }
        }
    }

    @JvmStatic
     fun openRestrictionSettings(activity: Activity, appRestrictionsStatus: Int) {
        // The package name is a fixed string, not read from the context.
        val intent: Intent = IntentCompat.createManageUnusedAppRestrictionsIntent(
            activity.baseContext, "com.zenlatra.texter"
        )

        // The result comes back to the activity's onActivityResult under request code 4269.
        ActivityCompat.startActivityForResult(
            activity,
            intent,
            4269,
            null

        )
    }

}

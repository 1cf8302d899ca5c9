package us.zoom.proguard

import android.app.Activity
import android.content.Context
import android.content.Intent

object ActivityLauncher {
    /**
     * Starts the activity; outside an activity it goes into a new task.
     */
    fun start(context: Context, intent: Intent) {
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }
}

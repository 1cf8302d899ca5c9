package us.zoom.proguard

import android.content.Context
import android.widget.Toast

/**
 * Shows toasts with the application context handed in by [init] at the app's start.
 */
object ToastHelper {
    private var appContext: Context? = null

    fun init(context: Context) {
        appContext = context.applicationContext
    }

    /**
     * A null or empty text, as from a detached fragment, shows nothing.
     */
    fun show(text: CharSequence?, duration: Int) {
        val context = appContext ?: return
        if (text.isNullOrEmpty()) return
        Toast.makeText(context, text, duration).show()
    }
}

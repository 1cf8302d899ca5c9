package us.zoom.proguard

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment

/**
 * A dialog shown at the bottom of the window, as wide as the window. With its top bar the dialog
 * keeps its title bar; a draggable sheet is dismissed when dragged down over a third of its height.
 * Subclasses give their content in [onGetContentView].
 */
open class ZmBaseBottomSheet : DialogFragment() {
    private var topbar = true
    private var draggable = true

    fun setTopbar(show: Boolean) {
        topbar = show
    }

    fun setDraggable(draggable: Boolean) {
        this.draggable = draggable
    }

    open fun onGetContentView(inflater: LayoutInflater, container: ViewGroup?): View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        onGetContentView(inflater, container)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = object : Dialog(requireContext(), theme) {
            private var downY = 0f

            override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
                if (draggable) {
                    when (ev.actionMasked) {
                        MotionEvent.ACTION_DOWN -> downY = ev.rawY
                        MotionEvent.ACTION_UP -> {
                            val height = window?.decorView?.height ?: 0
                            if (ev.rawY - downY > height / 3f) {
                                cancel()
                                return true
                            }
                        }
                    }
                }
                return super.dispatchTouchEvent(ev)
            }
        }
        if (!topbar) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        }
        return dialog
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            setGravity(Gravity.BOTTOM)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }
}

package us.zoom.zmsg.view.mm

import Y3.a_2

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MMMessageTemplateTextAreaViewTimer: ViewModel() {

    companion object {
        private const val DEBOUNCE_MS = 5000L
    }

    private var job :Job? = null

    val textChangedSubject: a_2<Unit> = a_2.O<Unit>()

    // Emits once DEBOUNCE_MS after the first change; further changes while waiting are ignored
    fun notifyTextChanged() {
        // A finished or cancelled job counts as idle, so the next change starts a fresh
        // five-second wait.
        if (job == null || !job!!.isActive) {
            job = viewModelScope.launch {
                delay(DEBOUNCE_MS)
                this@MMMessageTemplateTextAreaViewTimer.textChangedSubject.onNext(Unit)
            }
        }
    }

    override fun onCleared() {
        // Cancelling first keeps a pending wait from emitting after the subject completes.
        if (null != this.job){
            this@MMMessageTemplateTextAreaViewTimer.job!!.cancel()
        }
        this.job = null
        this.textChangedSubject.onComplete()
    }
}

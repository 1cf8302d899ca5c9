/*
 * Merges text-change calls into at most one PublishSubject emission per five-second window, run as
 * a viewModelScope coroutine and stopped when the ViewModel is cleared.
 */
package us.zoom.zmsg.view.mm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import io.reactivex.rxjava3.subjects.PublishSubject

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MMMessageTemplateTextAreaViewTimer: ViewModel() {

    companion object {
        private const val DEBOUNCE_MS = 5000L
    }

    private var job :Job? = null

    val textChangedSubject: PublishSubject<Unit> = PublishSubject.create()

    // Emits once DEBOUNCE_MS after the first change; further changes while waiting are ignored
    fun notifyTextChanged() {
        // A null or finished job starts a new window; for example, calls at 0s and 3s emit once,
        // at 5s.
        if (job?.isActive != true) {
            job = viewModelScope.launch {
                delay(DEBOUNCE_MS)
                textChangedSubject.onNext(Unit)
            }
        }
    }

    override fun onCleared() {
        job?.cancel()
        job = null
        textChangedSubject.onComplete()
    }
}

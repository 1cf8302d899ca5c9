/*
 * Connects the view model's event stream to the fragment: each emitted value, whatever it holds,
 * triggers a list refresh.
 */
package us.zoom.feature.videoeffects.ui.videofilters

import kotlinx.coroutines.flow.FlowCollector

/**
 * Refreshes the fragment's items on every emitted event.
 */
internal class ItemsRefreshCollector(
    private val fragment: ZmVideoFilterFragment
) : FlowCollector<Any> {
    override suspend fun emit(value: Any) {
        fragment.refreshItems()
    }
}

/*
 * Builds an SMSGroupMemberViewModel for a ViewModelProvider through its no-argument constructor.
 */
package us.zoom.proguard

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.zipow.videobox.view.sip.sms.viewmodel.SMSGroupMemberViewModel

class SMSGroupMemberViewModelFactory : ViewModelProvider.Factory {

    /**
     * modelClass is never checked; every call returns a new SMSGroupMemberViewModel.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return SMSGroupMemberViewModel() as T
    }
}

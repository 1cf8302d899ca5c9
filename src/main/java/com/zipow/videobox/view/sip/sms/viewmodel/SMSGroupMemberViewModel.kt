/*
 * Declares a view model that adds no state or behaviour of its own to ViewModel.
 */
package com.zipow.videobox.view.sip.sms.viewmodel

import androidx.lifecycle.ViewModel

class SMSGroupMemberViewModel : ViewModel()

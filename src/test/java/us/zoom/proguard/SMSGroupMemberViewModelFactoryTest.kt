/*
 * Checks that a ViewModelProvider with an empty store and SMSGroupMemberViewModelFactory returns
 * exactly an SMSGroupMemberViewModel when asked for that class.
 */
package us.zoom.proguard

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.zipow.videobox.view.sip.sms.viewmodel.SMSGroupMemberViewModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SMSGroupMemberViewModelFactoryTest {

    @Test
    fun `the provider builds an SMSGroupMemberViewModel through the factory`() {
        val viewModel = ViewModelProvider(ViewModelStore(), SMSGroupMemberViewModelFactory())
            .get(SMSGroupMemberViewModel::class.java)

        // Comparing javaClass, rather than checking the instance type, also fails if a subclass is
        // returned.
        assertEquals(SMSGroupMemberViewModel::class.java, viewModel.javaClass)
    }
}

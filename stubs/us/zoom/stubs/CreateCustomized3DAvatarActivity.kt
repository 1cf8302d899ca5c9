/*
 * Stand-in for the 3D avatar editor (a renderer screen that is not part of this code): a plain
 * activity that shows the avatar type and index it was opened with (-1 for a new avatar).
 */
package us.zoom.stubs

import android.app.Activity
import android.os.Bundle
import android.widget.TextView

class CreateCustomized3DAvatarActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val type = intent.getIntExtra("extra_edit_avatar_type", -1)
        val index = intent.getIntExtra("extra_edit_avatar_index", -1)
        setContentView(TextView(this).apply { text = "Avatar editor: type=$type, index=$index" })
    }
}

// Stand-in for androidx.activity, served only as an AAR: the one member the app uses.
package androidx.activity

import android.app.Activity
import androidx.activity.result.ActivityResultRegistry

open class ComponentActivity : Activity() {
    val activityResultRegistry = ActivityResultRegistry()
}

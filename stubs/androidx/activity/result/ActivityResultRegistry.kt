// Part of the androidx.activity stand-in (see ComponentActivity.kt).
package androidx.activity.result

class ActivityResultRegistry

/*
 * Runs MainActivity under Robolectric and checks the JSON events the bridge sends back to the
 * page, using the billing stub's shared state to pick each outcome. Each test takes the bridge
 * from the WebView shadow and calls it as page script would. It then idles the main looper and
 * parses the last evaluated JavaScript. The @After reset clears the shared state, which would
 * otherwise carry over between tests.
 */
package ai.lorritia.app

import android.os.Looper
import android.view.ViewGroup
import android.webkit.WebView
import ir.cafebazaar.poolakey.Payment
import ir.cafebazaar.poolakey.entity.PurchaseInfo
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private val app by lazy {
        val pm = RuntimeEnvironment.getApplication().packageManager
        Robolectric.buildActivity(MainActivity::class.java, pm.getLaunchIntentForPackage("ai.lorritia.app"))
    }

    private fun page() = shadowOf(app.get().findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as WebView)

    private fun android() = page().getJavascriptInterface("Android") as BazaarBridge

    private fun event(): JSONObject {
        shadowOf(Looper.getMainLooper()).idle()
        // Keeps the text between "detail:" and the trailing "}));", so this only works while the
        // bridge evaluates a script with that shape.
        return JSONObject(page().lastEvaluatedJavascript.substringAfter("detail:").removeSuffix("}));"))
    }

    @After
    fun reset() {
        Payment.run { paid = false; subscriptions.clear(); products.clear() }
    }

    @Test
    fun start() {
        app.create()
        assertEquals(MainActivity.START_URL, page().lastLoadedUrl)
        android().bazaarRestore()
        app.start().resume().visible()
        assertEquals("restored", event().getString("status"))
    }

    @Test
    fun subscribe() {
        app.setup()
        android().bazaarPurchase("premium", "")
        assertEquals("canceled", event().getString("status"))
        Payment.paid = true
        // A blank payload still completes the purchase, and the check below requires that no
        // payload key reaches originalJson.
        android().bazaarPurchase("premium", " ")
        val bought = event()
        assertEquals("purchased", bought.getString("status"))
        assertEquals("premium", bought.getString("productId"))
        assertFalse(JSONObject(bought.getString("originalJson")).has("payload"))
    }

    @Test
    fun restore() {
        app.setup()
        android().bazaarRestore()
        assertEquals(0, event().getJSONArray("purchases").length())
        Payment.products.add(PurchaseInfo("coins", "t1", "o1", "{}", ""))
        Payment.subscriptions.add(PurchaseInfo("premium", "t2", "o2", "{}", ""))
        android().bazaarRestore()
        val owned = event().getJSONArray("purchases")
        // Subscriptions come before one-time products in the restored list, even though the
        // product was added first.
        assertEquals(listOf("premium", "coins"), List(owned.length()) { owned.getJSONObject(it).getString("productId") })
    }
}

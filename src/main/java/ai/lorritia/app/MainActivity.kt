/*
 * Shows one WebView with JavaScript enabled, exposes a BazaarBridge to its pages under the name
 * Android, connects the bridge on create and disconnects it on destroy.
 */
package ai.lorritia.app

import android.os.Bundle
import android.webkit.WebView
import androidx.activity.ComponentActivity

class MainActivity : ComponentActivity() {

    private lateinit var bridge: BazaarBridge

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        setContentView(webView)
        webView.settings.javaScriptEnabled = true
        bridge = BazaarBridge(this, webView)
        // Added before loadUrl, because an injected object only appears in pages loaded after it
        // is added.
        webView.addJavascriptInterface(bridge, "Android")
        bridge.connect()
        webView.loadUrl(START_URL)
    }

    override fun onDestroy() {
        bridge.disconnect()
        super.onDestroy()
    }

    companion object {
        const val START_URL = "https://localhost/"
    }
}

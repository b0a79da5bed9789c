package ai.lorritia.app

import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.WebView
import ir.cafebazaar.poolakey.Connection
import ir.cafebazaar.poolakey.Payment
import ir.cafebazaar.poolakey.callback.PurchaseQueryCallback
import ir.cafebazaar.poolakey.config.PaymentConfiguration
import ir.cafebazaar.poolakey.config.SecurityCheck
import ir.cafebazaar.poolakey.entity.PurchaseInfo
import ir.cafebazaar.poolakey.request.PurchaseRequest
import org.json.JSONArray
import org.json.JSONObject

/**
 * Cafe Bazaar In-App-Payment bridge, backed by Cafe Bazaar's Poolakey SDK.
 * This class does the buy/restore flow natively and emits a RAW RECORD to the
 * page as DOM CustomEvent `lorritia-bazaar`: {status:'purchased', productId,
 * purchaseToken, orderId, originalJson, signature} |
 * {status:'canceled' | 'failed' | 'unavailable', message?}. The page decides
 * what to do with the record — this class never grants anything.
 *
 * Restore is a one-shot snapshot across both product kinds — subscriptions
 * first, then one-time products — merged into one `restored` event.
 */
class BazaarBridge(private val activity: MainActivity, private val webView: WebView) {

    private val payment: Payment by lazy {
        // Local signature check is disabled.
        Payment(
            activity,
            PaymentConfiguration(SecurityCheck.Disable),
        )
    }

    private var connection: Connection? = null
    private var ready = false
    private val pending = ArrayDeque<() -> Unit>()

    /** Bind to the Bazaar service; calls awaiting the connection run once it succeeds. */
    fun connect() {
        connection = payment.connect {
            connectionSucceed {
                ready = true
                while (pending.isNotEmpty()) pending.removeFirst().invoke()
            }
            connectionFailed { t ->
                ready = false
                Log.w(TAG, "bazaar connection failed", t)
                emit("unavailable", t.message)
            }
            disconnected { ready = false }
        }
    }

    private fun whenReady(block: () -> Unit) {
        activity.runOnUiThread {
            if (ready) block() else pending.addLast(block)
        }
    }

    fun disconnect() {
        connection?.disconnect()
    }

    /** `bazaarPurchase(sku, payload)` — a subscription buy; a blank payload is sent as none. */
    @JavascriptInterface
    fun bazaarPurchase(sku: String, payload: String) = whenReady {
        payment.subscribeProduct(
            registry = activity.activityResultRegistry,
            request = PurchaseRequest(
                productId = sku,
                payload = payload.ifBlank { null },
            ),
        ) {
            purchaseSucceed { emitPurchase("purchased", it, null) }
            purchaseCanceled { emit("canceled") }
            purchaseFailed { t -> emit("failed", t.message) }
            failedToBeginFlow { t -> emit("unavailable", t.message) }
        }
    }

    /** `bazaarRestore()` — emits the snapshot as `restored`. */
    @JavascriptInterface
    fun bazaarRestore() = whenReady {
        // Subscriptions first; the one-time products follow.
        queryOwned(mutableListOf(), subscribed = true)
    }

    // Step through the two Poolakey calls sequentially, accumulating into `found`.
    private fun queryOwned(found: MutableList<PurchaseInfo>, subscribed: Boolean) {
        val call: (PurchaseQueryCallback.() -> Unit) -> Unit =
            if (subscribed) payment::getSubscribedProducts else payment::getPurchasedProducts
        call {
            querySucceed { records ->
                found.addAll(records)
                if (subscribed) queryOwned(found, false) else emitOwned(found)
            }
            queryFailed { t ->
                Log.w(TAG, "bazaar query failed", t)
                // a failed subscription query: fall through to products; a failed
                // product query: emit what we have, else failed.
                if (subscribed) queryOwned(found, false)
                else if (found.isEmpty()) emit("failed", t.message) else emitOwned(found)
            }
        }
    }

    // Emit the combined snapshot. An empty list is a successful restore with
    // nothing to restore.
    private fun emitOwned(list: List<PurchaseInfo>) {
        Log.i(TAG, "bazaar owned ${list.size}")
        val purchases = JSONArray()
        for (p in list) purchases.put(purchaseJson(p))
        emitRaw("restored", JSONObject().put("purchases", purchases))
    }

    private fun emitPurchase(status: String, p: PurchaseInfo, message: String?) =
        emitRaw(status, purchaseJson(p).put("status", status).also { if (message != null) it.put("message", message) })

    private fun purchaseJson(p: PurchaseInfo): JSONObject =
        JSONObject()
            .put("productId", p.productId)
            .put("purchaseToken", p.purchaseToken)
            .put("orderId", p.orderId)
            .put("originalJson", p.originalJson)
            .put("signature", p.dataSignature)

    private fun emit(status: String, message: String? = null) =
        emitRaw(status, JSONObject().put("status", status).also { if (message != null) it.put("message", message) })

    /** Fire the `lorritia-bazaar` CustomEvent into the page. */
    private fun emitRaw(status: String, body: JSONObject) {
        if (!body.has("status")) body.put("status", status)
        val json = body.toString()
        webView.post {
            webView.evaluateJavascript(
                "window.dispatchEvent(new CustomEvent('lorritia-bazaar',{detail:$json}));",
                null,
            )
        }
    }

    companion object {
        private const val TAG = "LorritiaBazaar"
    }
}

// Stand-in for Cafe Bazaar's billing SDK, which no registry serves: it answers unpaid; only tests set `paid`.
package ir.cafebazaar.poolakey

import android.content.Context
import androidx.activity.result.ActivityResultRegistry
import ir.cafebazaar.poolakey.callback.*
import ir.cafebazaar.poolakey.config.PaymentConfiguration
import ir.cafebazaar.poolakey.entity.PurchaseInfo
import ir.cafebazaar.poolakey.request.PurchaseRequest
import org.json.JSONObject
import java.util.UUID

class Payment(private val context: Context, config: PaymentConfiguration) {

    fun connect(callback: ConnectionCallback.() -> Unit): Connection {
        val connection = ConnectionCallback().apply(callback)
        context.mainExecutor.execute { connection.onSucceed() }
        return Connection { connection.onDisconnected() }
    }

    fun subscribeProduct(registry: ActivityResultRegistry, request: PurchaseRequest, callback: PurchaseCallback.() -> Unit) {
        val purchase = PurchaseCallback().apply(callback)
        // Unlike Poolakey, which opens the Bazaar purchase flow, this stub cancels at once unless
        // the shared paid flag is set. Otherwise it records a made-up purchase in a shared list.
        if (!paid) return purchase.onCanceled()
        val token = UUID.randomUUID().toString()
        val orderId = UUID.randomUUID().toString()
        val record = JSONObject().put("productId", request.productId).put("purchaseToken", token)
            .put("orderId", orderId).put("payload", request.payload)
        val info = PurchaseInfo(request.productId, token, orderId, record.toString(), "")
        subscriptions.add(info)
        purchase.onSucceed(info)
    }

    fun getSubscribedProducts(callback: PurchaseQueryCallback.() -> Unit) = PurchaseQueryCallback().apply(callback).onSucceed(subscriptions.toList())

    fun getPurchasedProducts(callback: PurchaseQueryCallback.() -> Unit) = PurchaseQueryCallback().apply(callback).onSucceed(products.toList())

    companion object {
        var paid = false
        val subscriptions = mutableListOf<PurchaseInfo>()
        val products = mutableListOf<PurchaseInfo>()
    }
}

fun interface Connection {
    fun disconnect()
}

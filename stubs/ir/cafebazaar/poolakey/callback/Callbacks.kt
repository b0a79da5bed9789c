// Part of the billing SDK stand-in (see Payment.kt), which calls no failure block.
package ir.cafebazaar.poolakey.callback

import ir.cafebazaar.poolakey.entity.PurchaseInfo

class ConnectionCallback {
    var onSucceed = {}
    var onDisconnected = {}
    fun connectionSucceed(block: () -> Unit) { onSucceed = block }
    /**
     * This stub drops the failure block, so it never runs; Poolakey calls it when the connection
     * fails.
     */
    fun connectionFailed(block: (Throwable) -> Unit) {}
    fun disconnected(block: () -> Unit) { onDisconnected = block }
}

class PurchaseCallback {
    var onSucceed: (PurchaseInfo) -> Unit = {}
    var onCanceled = {}
    fun purchaseSucceed(block: (PurchaseInfo) -> Unit) { onSucceed = block }
    fun purchaseCanceled(block: () -> Unit) { onCanceled = block }
    fun purchaseFailed(block: (Throwable) -> Unit) {}
    fun failedToBeginFlow(block: (Throwable) -> Unit) {}
}

class PurchaseQueryCallback {
    var onSucceed: (List<PurchaseInfo>) -> Unit = {}
    fun querySucceed(block: (List<PurchaseInfo>) -> Unit) { onSucceed = block }
    fun queryFailed(block: (Throwable) -> Unit) {}
}

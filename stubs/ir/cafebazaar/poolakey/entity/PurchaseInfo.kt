// Part of the billing SDK stand-in (see Payment.kt).
package ir.cafebazaar.poolakey.entity

class PurchaseInfo(val productId: String, val purchaseToken: String, val orderId: String, val originalJson: String, val dataSignature: String)

// Part of the billing SDK stand-in (see Payment.kt).
package ir.cafebazaar.poolakey.request

class PurchaseRequest(val productId: String, val payload: String?)

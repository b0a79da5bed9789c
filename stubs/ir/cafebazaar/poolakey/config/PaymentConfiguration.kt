// Part of the billing SDK stand-in (see Payment.kt).
package ir.cafebazaar.poolakey.config

enum class SecurityCheck { Disable }

class PaymentConfiguration(localSecurityCheck: SecurityCheck)

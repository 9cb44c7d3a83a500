// Stand-in for Stripe's customer sheet ephemeral key: keeps the customer id and the key.
package com.stripe.android.customersheet

class CustomerEphemeralKey(val customerId: String, val ephemeralKey: String) {
    companion object {
        @JvmStatic
        fun create(customerId: String, ephemeralKey: String) = CustomerEphemeralKey(customerId, ephemeralKey)
    }
}

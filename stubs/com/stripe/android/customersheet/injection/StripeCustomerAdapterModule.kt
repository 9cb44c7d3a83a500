// Stand-in for Stripe's customer adapter module: builds an adapter for the customer of an ephemeral key.
package com.stripe.android.customersheet.injection

import android.content.Context
import com.stripe.android.customersheet.CustomerEphemeralKey
import kotlin.coroutines.CoroutineContext

class StripeCustomerAdapterModule {
    class Adapter(val context: Context, val workContext: CoroutineContext, val customerId: String, val ephemeralKey: String)
    companion object {
        fun a(context: Context, workContext: CoroutineContext, key: CustomerEphemeralKey): Any? =
            Adapter(context.applicationContext, workContext, key.customerId, key.ephemeralKey)
    }
}

// Stand-in for Stripe's customer sheet adapter: only its Result type, which wraps a successful value.
package com.stripe.android.customersheet

interface CustomerAdapter {
    class Result<T>(val value: T) {
        companion object {
            @JvmStatic
            fun <T> success(value: T) = Result(value)
        }
    }
}

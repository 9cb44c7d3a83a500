// Stand-in for Stripe's Link menu: an item and the press handler call.
package com.stripe.android.link.ui.menu

interface LinkMenuItem

object LinkMenuKt {
    @JvmStatic
    fun a(onItemPress: (LinkMenuItem) -> Unit, item: LinkMenuItem) = onItemPress(item)
}

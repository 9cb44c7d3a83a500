// Stand-ins for Stripe's financial-connections sheet state and its view model's state updates.
package com.stripe.android.financialconnections

import com.stripe.android.financialconnections.launcher.FinancialConnectionsSheetActivityResult
import com.stripe.android.financialconnections.model.FinancialConnectionsSessionManifest
import com.stripe.android.financialconnections.model.SynchronizeSessionResponse

data class FinancialConnectionsSheetState(val manifest: FinancialConnectionsSessionManifest? = null, val sync: SynchronizeSessionResponse? = null,
    val result: FinancialConnectionsSheetActivityResult? = null, val resultCode: Int? = null)

object FinancialConnectionsSheetViewModel {
    fun l(manifest: FinancialConnectionsSessionManifest, sync: SynchronizeSessionResponse, state: FinancialConnectionsSheetState): Any? =
        state.copy(manifest = manifest, sync = sync)
    fun f(result: FinancialConnectionsSheetActivityResult, code: Int?, state: FinancialConnectionsSheetState): Any? =
        state.copy(result = result, resultCode = code)
}

// Stand-in for Stripe's financial-connections activity result.
package com.stripe.android.financialconnections.launcher

class FinancialConnectionsSheetActivityResult

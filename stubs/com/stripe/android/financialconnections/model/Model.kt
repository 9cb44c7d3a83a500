// Stand-ins for Stripe's financial-connections session manifest and synchronize response.
package com.stripe.android.financialconnections.model

class FinancialConnectionsSessionManifest
class SynchronizeSessionResponse

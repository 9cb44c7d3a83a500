package navigation

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner

class BackStackEntry(val route: String)

class RouteCore(val lifecycleObserver: LifecycleObserver, var lifecycleOwner: LifecycleOwner? = null)
open class RouteController(val core: RouteCore)
class HostRouteController(core: RouteCore) : RouteController(core)

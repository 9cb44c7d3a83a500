package navigation

class BackStackEntry(val route: String)

package events

fun interface EventCallback { fun onEvent(event: Any?) }

fun interface StateCallback { fun onState(state: Any?) }

package lambdas

// A suspend block compiled as a function of its continuation.
abstract class SuspendFunctionWrapper : (Any?) -> Any?

package binding

class BindingTarget

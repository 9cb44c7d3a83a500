package flags

class FlagHolder(var flag: Int)

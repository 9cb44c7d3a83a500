package configs

class ConfigPair(val primary: Any?, val secondary: Any?)

package dimensions

class SizeValue(val width: Float, val height: Float)

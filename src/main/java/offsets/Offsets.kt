package offsets

class TextOffset(val packedValue: Long)

package geometry

class PackedLong(val value: Long)

class PackedSize(val packedValue: Long) {
    companion object {
        fun equal(a: Long, b: Long) = a == b
    }
}

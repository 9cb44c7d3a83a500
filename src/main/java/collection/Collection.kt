package collection

/** Growable list of primitive longs: [content] is the backing array, [count] the number of used slots. */
class GrowableLongList(initialCapacity: Int) {
    var content = LongArray(initialCapacity)
    var count = 0
}

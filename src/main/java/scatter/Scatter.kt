package scatter

// Open-addressing set: one metadata byte per slot (below 0x80 full, 0x80 empty, 0xFE deleted, 0xFF sentinel),
// eight slots per Long, plus a trailing Long.
class ObjectSet(val elements: Array<Any?>, val metadata: LongArray)

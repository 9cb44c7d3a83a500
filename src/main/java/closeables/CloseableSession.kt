package closeables

class CloseableSession {
    var closed = false
        private set
    fun close() { closed = true }
}

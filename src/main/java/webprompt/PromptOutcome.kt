package webprompt

// Either failed with error, or holds the answer (null means cancel).
class PromptOutcome(val value: Any?, val error: Throwable? = null) { val failed get() = error != null }

/*
 * Adds one throwable as suppressed to another, skipping the self case, which the JDK rejects with
 * IllegalArgumentException.
 */
package throwables

object ExceptionUtils {
    // Calls the JDK method itself: Kotlin's addSuppressed extension probes android.os.Build first.
    @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
    fun addSuppressed(target: Throwable, suppressed: Throwable) { if (target !== suppressed) (target as java.lang.Throwable).addSuppressed(suppressed) }
}

/*
 * Wraps a single integer kind and carries no other state or behaviour.
 */
package timesource

class TimeSource(val kind: Int)

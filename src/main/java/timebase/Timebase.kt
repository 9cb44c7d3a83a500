/*
 * Wraps a single integer kind, with no further state or behaviour.
 */
package timebase

class TimeBase(val kind: Int)

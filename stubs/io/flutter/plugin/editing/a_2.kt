// Stand-in for an obfuscated Flutter text-editing marker interface that a1_2 implements.
package io.flutter.plugin.editing

/**
 * Declares no members.
 */
interface a_2

// Stand-in for an obfuscated Flutter view marker interface that a1_2 implements.
package io.flutter.view

/**
 * Declares no members.
 */
interface w_2

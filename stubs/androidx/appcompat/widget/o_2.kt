// Stand-in for an obfuscated androidx marker interface that a1_2 implements.
package androidx.appcompat.widget

interface o_2

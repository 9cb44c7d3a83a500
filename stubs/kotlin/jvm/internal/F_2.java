// Stand-in for the Kotlin runtime's mutable int holder created with a start value.
package kotlin.jvm.internal;

/**
 * Wraps one mutable int field.
 */
public class F_2 {
    public int a;

    public F_2(int a) {
        this.a = a;
    }
}

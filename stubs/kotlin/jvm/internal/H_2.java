// Stand-in for the Kotlin runtime's mutable int holder (like Ref.IntRef).
package kotlin.jvm.internal;

public class H_2 {
    public int a;
}

/*
 * Unchecked exception that wraps any failure while discovering or running initializers, keeping
 * the original cause.
 */
package b0;

public final class c_2 extends RuntimeException {
    public c_2() {
    }

    public c_2(String str) {
        super(str);
    }

    public c_2(String str, Throwable th) {
        super(str, th);
    }

    public c_2(Throwable th) {
        super(th);
    }
}

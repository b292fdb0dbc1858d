// Replacement of the maker's general library (not served by any registry), written for this project from its callers.
package ch.abacus.java;

/** An immutable pair of two values. */
public class Pair<A, B> {

    private final A mA;
    private final B mB;

    public Pair(final A a, final B b) {
        mA = a;
        mB = b;
    }

    public A getA() {
        return mA;
    }

    public B getB() {
        return mB;
    }
}

// Stand-in for the host application's API (not part of this module): a mutable triple of values.
package com.im.commons;

/**
 * Three values; the first two can be replaced. Equality stays identity because the value is
 * mutable and callers keep triplets in hash sets.
 */
public class Triplet<A, B, C> {

    private A first;
    private B second;
    private final C third;

    public Triplet(A first, B second, C third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public A first() {
        return first;
    }

    public B second() {
        return second;
    }

    public C third() {
        return third;
    }

    public void setFirst(A first) {
        this.first = first;
    }

    public void setSecond(B second) {
        this.second = second;
    }

    @Override
    public String toString() {
        return "(" + first + ", " + second + ", " + third + ")";
    }
}

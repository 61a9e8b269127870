package com.symetra.soap;

/**
 * Two values held together, such as a SOAP parameter's name and value, or a result code and the
 * answer's text.
 */
public class Pair<F, S> {
    public final F first;
    public final S second;

    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    public static <A, B> Pair<A, B> create(A first, B second) {
        return new Pair<A, B>(first, second);
    }
}

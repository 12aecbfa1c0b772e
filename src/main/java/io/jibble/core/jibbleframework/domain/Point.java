package io.jibble.core.jibbleframework.domain;

/**
 * Mutable float pair, e.g. a direction vector.
 */
public class Point {
    /**
     * Both coordinates start at 0, and anyone holding the instance can change them.
     */
    public float x;
    public float y;

    public Point() {

    }
}

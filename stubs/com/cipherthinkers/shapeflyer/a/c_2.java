/* Replacement for the ShapeFlyer library (not served by a registry): a flight path from a start
 * point along one segment. */
package com.cipherthinkers.shapeflyer.a;

public class c_2 {
    public final b_2 start;
    public final d_2 segment;

    public c_2(b_2 start, d_2 segment) {
        this.start = start;
        this.segment = segment;
    }
}

/* Replacement for the ShapeFlyer library (not served by a registry): a straight segment of a
 * flight path, ending at its point; a(end) makes one. */
package com.cipherthinkers.shapeflyer.a;

public class d_2 {
    public final b_2 end;

    private d_2(b_2 end) {
        this.end = end;
    }

    public static d_2 a(b_2 end) {
        return new d_2(end);
    }
}

/* Replacement for the ShapeFlyer library (not served by a registry): a point given as fractions
 * of the view's width (x) and height (y). */
package com.cipherthinkers.shapeflyer.a;

public class b_2 {
    public final float x;
    public final float y;

    public b_2(float x, float y) {
        this.x = x;
        this.y = y;
    }
}

/* Replacement for the ShapeFlyer library (not served by a registry): a view in which a(drawable,
 * path) adds the drawable at the path's start, animates it to the end point and removes it. */
package com.cipherthinkers.shapeflyer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cipherthinkers.shapeflyer.a.c_2;

public class ShapeFlyer extends FrameLayout {
    private static final long FLIGHT_MS = 3000;

    public ShapeFlyer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void a(int drawableRes, c_2 path) {
        final ImageView shape = new ImageView(getContext());
        shape.setImageResource(drawableRes);
        addView(shape, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        shape.setTranslationX(path.start.x * getWidth());
        shape.setTranslationY(path.start.y * getHeight());
        shape.animate()
                .translationX(path.segment.end.x * getWidth())
                .translationY(path.segment.end.y * getHeight())
                .setDuration(FLIGHT_MS)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        removeView(shape);
                    }
                });
    }
}

package app.showcase;

import android.view.animation.Interpolator;

// Cubic ease-out: fast start, slowing towards the end.
public final class CubicEaseOutInterpolator implements Interpolator {

    public static final CubicEaseOutInterpolator instance = new CubicEaseOutInterpolator();

    @Override
    public final float getInterpolation(float input) {
        // 1 + (t - 1)^3: 0 maps to 0, 1 maps to 1, and 0.5 maps to 0.875.
        return 1.0F + (input - 1.0F) * (input - 1.0F) * (input - 1.0F);
    }
}

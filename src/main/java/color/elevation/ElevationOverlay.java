package color.elevation;

import android.content.Context;
import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

import color.attr.AttrIds;
import color.theme.ColorAttributes;
import color.theme.ThemeAttributes;

/**
 * Utility class which applies a translucent color overlay on surfaces with a given elevation to
 * mimic elevation.
 */
public class ElevationOverlay {

    // Alpha of the surface color composited over an elevated color.
    private static final int surfaceOverlayAlpha = 5;
    private final boolean elevationEnabled;
    private final int overlayColor;
    private final int surfaceColor;
    private final int backgroundColor;
    private final float displayDensity;

    public ElevationOverlay(Context context) {
        this(
                ThemeAttributes.getBoolean(context, AttrIds.elevationOverlayEnabled, false),
                ColorAttributes.getColor(context, AttrIds.elevationOverlayColor, Color.TRANSPARENT),
                ColorAttributes.getColor(context, AttrIds.colorSurface, Color.TRANSPARENT),
                ColorAttributes.getColor(context, AttrIds.colorBackground, Color.TRANSPARENT),
                context.getResources().getDisplayMetrics().density);
    }

    /**
     * Initialize {@link ElevationOverlay} with values.
     */
    public ElevationOverlay(
            boolean elevationOverlayEnabled,
            int overlayColor,
            int surfaceColor,
            int backgroundColor,
            float displayDensity) {
        this.elevationEnabled = elevationOverlayEnabled;
        this.overlayColor = overlayColor;
        this.surfaceColor = surfaceColor;
        this.backgroundColor = backgroundColor;
        this.displayDensity = displayDensity;
    }

    /**
     * Overlays the given surface color with the {@code overlayColor} in order to add a
     * translucent overlay that matches the given {@code elevationDp}.
     *
     * @see #calculateOverlayAlpha(float)
     */
    public int blendOverlay(int color, float elevationDp) {
        // Example: elevationDp 4 at density 2 gives alpha of about 0.069.
        float alpha = calculateOverlayAlpha(elevationDp);
        int alphaSurface = Color.alpha(color);

        // The blend runs on an opaque copy. The input's own alpha is put back at the end, so 0x80
        // stays 0x80.
        int colorWithOverlay = ColorAttributes.blendColors(ColorUtils.setAlphaComponent(color, 255), overlayColor, alpha);

        // The surface colour is layered on with alpha 5 of 255, roughly 2%, and only when an
        // overlay was actually applied.
        if (alpha > 0.0f && surfaceColor != Color.TRANSPARENT)
            colorWithOverlay = ColorAttributes.compositeColors(colorWithOverlay, ColorUtils.setAlphaComponent(surfaceColor, surfaceOverlayAlpha));

        return ColorUtils.setAlphaComponent(colorWithOverlay, alphaSurface);
    }

    /**
     * Applies the appropriate surface overlay based on {@code elevationDp}, if the {@code color}
     * is a surface color.
     *
     * @see #blendOverlay(int, float)
     */
    public int blendIfElevated(int color, float elevationDp) {
        return isEnabled() && isSurfaceColor(color) ? blendOverlay(color, elevationDp) : color;
    }

    public boolean isEnabled() {
        return elevationEnabled;
    }

    /**
     * Determines whether a given color is the same as the background color.
     */
    private boolean isSurfaceColor(int color) {
        // The input's alpha is ignored, but backgroundColor is compared whole. A translucent
        // backgroundColor therefore never matches.
        return ColorUtils.setAlphaComponent(color, 255) == backgroundColor;
    }

    /**
     * Calculates the alpha level for the {@code overlayColor} for a surface of {@code
     * elevationDp}.
     */
    public float calculateOverlayAlpha(float elevationDp) {
        // A zero or negative density or elevation gives no overlay.
        if (!(displayDensity <= 0) && !(elevationDp <= 0)) {
            float dpRatio = (float) Math.log1p(elevationDp / displayDensity);
            // log1p(4 / 2) = 1.0986, and (4.5 * 1.0986 + 2) / 100 = 0.069. The cap of 1 needs a
            // ratio of about 21.8 or more.
            return Math.min((4.5f * dpRatio + 2) / 100, 1);
        } else {

            return 0;
        }
    }
}

/*
 * Samples a bitmap on a grid to get its average colour. It builds rounded-rectangle backgrounds in
 * that colour and in a darker pressed shade, and pairs them in a StateListDrawable with a Swatch
 * that picks a readable text colour.
 */
package org.galvalor.stark.common;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Builds a button background tinted with an image's main colour. The colour is the average of
 * up to SAMPLES x SAMPLES pixels spread over the bitmap.
 */
public class PaletteUtils {

    private static final int SAMPLES = 32;
    private static final float CORNER_RADIUS_DP = 4;
    /**
     * The pressed state scales each channel by this factor, e.g. red 200 becomes 160.
     */
    private static final float PRESSED_DARKEN = 0.8f;

    public static class Swatch {
        private final int rgb;

        Swatch(int rgb) {
            this.rgb = rgb;
        }

        /**
         * White on a dark colour, black on a light one.
         */
        public int getBodyTextColor() {
            // Weighted perceived brightness in 0..1; pure red (255,0,0) gives 0.299, so it gets
            // white text.
            double luminance = (0.299 * Color.red(rgb) + 0.587 * Color.green(rgb) + 0.114 * Color.blue(rgb)) / 255;
            return luminance < 0.5 ? Color.WHITE : Color.BLACK;
        }
    }

    public static class StateListDrawableWrapper {
        public StateListDrawable drawable;
        public Swatch swatch;
    }

    public static StateListDrawableWrapper getButtonViewBgPalettedDrawable(BitmapDrawable bitmapDrawable, float density) {
        int rgb = averageColor(bitmapDrawable.getBitmap());
        Swatch swatch = new Swatch(rgb);
        int pressed = Color.rgb((int) (Color.red(rgb) * PRESSED_DARKEN),
                (int) (Color.green(rgb) * PRESSED_DARKEN),
                (int) (Color.blue(rgb) * PRESSED_DARKEN));
        // Corner radius in pixels, e.g. 4 dp at density 3.0 gives 12 px.
        float radius = CORNER_RADIUS_DP * density;

        StateListDrawable drawable = new StateListDrawable();
        // The pressed state must be added before the empty state set: StateListDrawable uses the
        // first entry that matches, and an empty set matches every state.
        drawable.addState(new int[]{android.R.attr.state_pressed}, roundRect(pressed, radius));
        drawable.addState(new int[]{}, roundRect(rgb, radius));

        StateListDrawableWrapper wrapper = new StateListDrawableWrapper();
        wrapper.drawable = drawable;
        wrapper.swatch = swatch;
        return wrapper;
    }

    private static int averageColor(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Steps come from integer division, so the grid can exceed SAMPLES per side: a 100x50
        // bitmap steps by 3 and 1, visiting 34 columns and 50 rows, 1700 pixels.
        int stepX = Math.max(1, width / SAMPLES);
        int stepY = Math.max(1, height / SAMPLES);
        long red = 0, green = 0, blue = 0, count = 0;
        for (int y = 0; y < height; y += stepY) {
            for (int x = 0; x < width; x += stepX) {
                int pixel = bitmap.getPixel(x, y);
                red += Color.red(pixel);
                green += Color.green(pixel);
                blue += Color.blue(pixel);
                count++;
            }
        }
        // Alpha is ignored and the result is opaque; a bitmap of zero width or height leaves count
        // at 0, and this division throws ArithmeticException.
        return Color.rgb((int) (red / count), (int) (green / count), (int) (blue / count));
    }

    private static GradientDrawable roundRect(int color, float radius) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setColor(color);
        shape.setCornerRadius(radius);
        return shape;
    }
}

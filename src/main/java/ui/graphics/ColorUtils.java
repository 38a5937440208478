/*
 * Blends two packed ARGB ints linearly, one channel at a time.
 */
package ui.graphics;

public abstract class ColorUtils {
    /**
     * alpha 0 returns color and alpha 1 returns to; between them each channel moves from color
     * toward to by alpha, truncated toward zero, and stays within 0..255. Example: 0xFF000000
     * toward 0xFFFFFFFF at 0.5 keeps A at 255 and gives R, G and B of 127, so 0xFF7F7F7F. The &
     * 0xFF after each shift drops sign bits carried down from the top byte.
     */
    public static int blendColors(float alpha, int color, int to) {
        // A
        int foreColorBackdropAlpha = (color >> 24) & 0xFF;
        int backColorBackdropAlpha = (to >> 24) & 0xFF;
        int alphaValue =foreColorBackdropAlpha + (int)((backColorBackdropAlpha - foreColorBackdropAlpha) * alpha);

        // R
        int foreColorRed = (color >> 16) & 0xFF;
        int backColorRed = (to >> 16) & 0xFF;
        int red = foreColorRed + (int)((backColorRed - foreColorRed) * alpha);

        // G
        int foreColorGreen = (color >> 8) & 0xFF;
        int backColorGreen = (to >> 8) & 0xFF;
        int green = foreColorGreen + (int)((backColorGreen - foreColorGreen) * alpha);

        // B
        int foreColorBlue = color & 0xFF;
        int backColorBlue = to & 0xFF;
        int blue = foreColorBlue + (int)((backColorBlue - foreColorBlue) * alpha);

        return (alphaValue << 24) | (red << 16) | (green << 8) | blue;
    }
}

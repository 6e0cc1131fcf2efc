/*
 * Holds one fixed set of viewing-condition parameters for colour conversion. A static DEFAULT is
 * built once, when the class loads, from ColorMath's white point, adaptation matrix and background
 * luminance. The static block derives each value in turn and passes the results to the
 * constructor, whose parameter order differs from the field order.
 */
package app.util;

import color.ColorMath;

public final class ColorViewingModel {
    public static final ColorViewingModel DEFAULT;
    public final float backgroundRatio;
    public final float surroundFactor;
    public final float backgroundInduction;
    public final float chromaticInduction;
    public final float chromaticFactor;
    public final float luminanceAdaptationRoot;
    public final float luminanceAdaptation;
    public final float achromaticWhite;
    public final float lightnessExponent;
    /**
     * Stored as the array passed in, not a copy, so later changes to it show through in every user
     * of the model.
     */
    public final float[] rgbDiscount;

    // Derives the default viewing conditions from the reference white and the background luminance.
    static {
        float[] referenceWhite = ColorMath.whitePoint;
        double luminance = ColorMath.backgroundLuminance();
        float f = (float) (luminance * 63.66197723675813d / 100.0d);
        float[][] scRgbMatrix = ColorMath.adaptationMatrix;
        // The reference white is mapped through the 3x3 matrix row by row, giving the per-channel
        // white responses rX, gX and bX used below.
        float rX = (scRgbMatrix[0][0] * referenceWhite[0]) + (referenceWhite[1] * scRgbMatrix[0][1]) + (scRgbMatrix[0][2] * referenceWhite[2]);
        float gX = (scRgbMatrix[1][0] * referenceWhite[0]) + (referenceWhite[1] * scRgbMatrix[1][1]) + (scRgbMatrix[1][2] * referenceWhite[2]);
        float bX = (scRgbMatrix[2][0] * referenceWhite[0]) + (referenceWhite[1] * scRgbMatrix[2][1]) + (scRgbMatrix[2][2] * referenceWhite[2]);
        float surroundOffset;
        float surroundBase;
        // The constant 1.0 is compared with 0.9, so the first pair is taken and surround comes to
        // about 0.69.
        if (1.0f >= 0.9) {
            surroundOffset = 0.100000046f;
            surroundBase = 0.59f;
        } else {
            surroundOffset = 0.12999998f;
            surroundBase = 0.525f;
        }
        float surround = surroundOffset + surroundBase;
        float degree = (1.0f - ((float) Math.exp((double) (((-f) - 42.0f) / 92.0f))) * 0.2777778f) * 1.0f;
        double degreeValue = degree;
        if (degreeValue > 1.0d) {
            degree = 1.0f;
        } else if (degreeValue < 0.0d) {
            degree = 0.0f;
        }
        // Each channel blends 100/white with 1 by degree, which is clamped just above to the range
        // 0 to 1. Degree 1 gives 100/rX; degree 0 gives 1, meaning no discount.
        float[] rgbD = {100.0f / rX * degree + 1.0f - degree, 100.0f / gX * degree + 1.0f - degree, 100.0f / bX * degree + 1.0f - degree};
        // k shrinks as f grows. At f = 0 it is 1, so k4 is 1 and fl becomes 0.
        float k = 1.0f / ((5.0f * f) + 1.0f);
        float k4 = k * k * k * k;
        float oneMinusK4 = 1.0f - k4;
        float fl = 0.1f * oneMinusK4 * oneMinusK4 * ((float) Math.cbrt(((double) f) * 5.0d)) + k4 * f;
        float ratio = ColorMath.backgroundLuminance() / referenceWhite[1];
        double ratioValue = (double) ratio;
        // With a ratio of 1, z is 2.48 and nbb is 0.725. The same nbb fills both induction fields.
        float z = ((float) Math.sqrt(ratioValue)) + 1.48f;
        float nbb = 0.725f / ((float) Math.pow(ratioValue, 0.2d));
        float rAdapted = (float) Math.pow(((double) (rgbD[0] * fl * rX)) / 100.0d, 0.42d);
        float gAdapted = (float) Math.pow(((double) (rgbD[1] * fl * gX)) / 100.0d, 0.42d);
        float bAdapted = (float) Math.pow(((double) (rgbD[2] * fl * bX)) / 100.0d, 0.42d);
        // Each adapted channel is compressed as 400a/(a+27.13), and the three are weighted 2, 1
        // and 0.05 before nbb scales the sum into achromaticWhite. The arguments follow the
        // constructor's order, not the field list.
        DEFAULT = new ColorViewingModel(ratio, (nbb * ((((rAdapted * 400.0f) / (rAdapted + 27.13f)) * 2.0f) + ((gAdapted * 400.0f) / (gAdapted + 27.13f)) + (((bAdapted * 400.0f) / (bAdapted + 27.13f)) * 0.05f))), nbb, nbb, surround, 1.0f, rgbD, fl, (float) Math.pow((double) fl, 0.25d), z);
    }

    public ColorViewingModel(float backgroundRatio, float achromaticWhite, float backgroundInduction, float chromaticInduction, float surroundFactor, float chromaticFactor, float[] rgbDiscount, float luminanceAdaptation, float luminanceAdaptationRoot, float lightnessExponent) {
        this.backgroundRatio = backgroundRatio;
        this.achromaticWhite = achromaticWhite;
        this.backgroundInduction = backgroundInduction;
        this.chromaticInduction = chromaticInduction;
        this.surroundFactor = surroundFactor;
        this.chromaticFactor = chromaticFactor;
        this.rgbDiscount = rgbDiscount;
        this.luminanceAdaptation = luminanceAdaptation;
        this.luminanceAdaptationRoot = luminanceAdaptationRoot;
        this.lightnessExponent = lightnessExponent;
    }
}

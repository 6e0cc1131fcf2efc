/*
 * Holds constant inputs for CAM16 colour-appearance math: the white point, the cone matrix and the
 * background luminance.
 */
package color;

/**
 * The figures of the CAM16 default viewing conditions.
 */
public final class ColorMath {
    // The D65 reference white, XYZ with Y = 100.
    public static final float[] whitePoint = {95.047f, 100.0f, 108.883f};
    // CAM16's matrix from XYZ to its cone responses (RGB).
    public static final float[][] adaptationMatrix = {
            {0.401288f, 0.650173f, -0.051461f},
            {-0.250268f, 1.204414f, 0.045854f},
            {-0.002079f, 0.048952f, 0.953127f}};

    // The Y of a mid-grey background, L* = 50.
    public static float backgroundLuminance() {
        // (50 + 16) / 116 = 0.568966, which is above 6/29, so the cube branch of the L* inverse
        // holds: 100 × 0.568966³ ≈ 18.4187.
        double ft = (50.0d + 16.0d) / 116.0d;
        return (float) (100.0d * ft * ft * ft);
    }
}

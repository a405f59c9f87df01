/*
 * Blends several tint colours into one 24-bit RGB value, weighting each by its radius and
 * averaging in linear light rather than on sRGB-encoded values.
 */
package de.sylaria.dmzbetterkiattacks.team;

import java.util.Collection;

/** Linear-light weighted RGB averaging. */
public final class CooperativeColors {
    private CooperativeColors() {}
    public record Tint(int rgb, double radius) {
        public Tint {
            if (!Double.isFinite(radius) || radius < 0.0D) throw new IllegalArgumentException("Invalid radius");
            rgb &= 0xFFFFFF;
        }
    }
    public static int mix(Collection<Tint> colors) {
        if (colors.isEmpty()) throw new IllegalArgumentException("No colors");
        double largest = colors.stream().mapToDouble(Tint::radius).max().orElseThrow();
        double total = 0.0D, red = 0.0D, green = 0.0D, blue = 0.0D;
        for (Tint tint : colors) {
            // Each weight is the square of the radius's ratio to the largest radius. Red 0xFF0000
            // at radius 2 and blue 0x0000FF at radius 1 weigh 1 and 0.25, which gives 0xE7007C,
            // and if every radius is zero all weights are 1.
            double ratio = largest == 0.0D ? 1.0D : tint.radius() / largest;
            double weight = ratio * ratio;
            total += weight;
            red += linear(tint.rgb() >>> 16 & 0xFF) * weight;
            green += linear(tint.rgb() >>> 8 & 0xFF) * weight;
            blue += linear(tint.rgb() & 0xFF) * weight;
        }
        return encoded(red / total) << 16 | encoded(green / total) << 8 | encoded(blue / total);
    }
    private static double linear(int channel) {
        double value = channel / 255.0D;
        return value <= 0.04045D ? value / 12.92D : Math.pow((value + 0.055D) / 1.055D, 2.4D);
    }
    private static int encoded(double value) {
        double encoded = value <= 0.0031308D ? 12.92D * value
                : 1.055D * Math.pow(value, 1.0D / 2.4D) - 0.055D;
        // Clamping keeps any rounding overshoot inside 0 to 255.
        return Math.max(0, Math.min(255, (int) Math.round(encoded * 255.0D)));
    }
}

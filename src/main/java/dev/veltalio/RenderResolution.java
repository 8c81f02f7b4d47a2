/*
 * Computes a render size by scaling a framebuffer with a requested factor, clamped to 1 through 4
 * (non-finite means 1), then capped so neither side exceeds maxDimension; each side is floored and
 * kept at least 1.
 */
package dev.veltalio;

public record RenderResolution(int width, int height) {
    public static RenderResolution plan(int width, int height, double requested, int maxDimension) {
        if (width <= 0 || height <= 0 || maxDimension <= 0)
            throw new IllegalArgumentException("Invalid framebuffer size");
        double scale = Double.isFinite(requested) ? Math.clamp(requested, 1.0, 4.0) : 1.0;
        // Example: 1920x1080 at 2.0 with maxDimension 3000 caps the scale at 3000/1920 = 1.5625,
        // giving 3000x1687.
        scale = Math.min(scale, Math.min((double) maxDimension / width,
                (double) maxDimension / height));
        return new RenderResolution(Math.max(1, (int) Math.floor(width * scale)),
                Math.max(1, (int) Math.floor(height * scale)));
    }
}

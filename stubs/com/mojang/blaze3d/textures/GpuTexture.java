// Stand-in for Minecraft's GpuTexture (not the real game): a texture's label, format, size and a plain ARGB pixel array.
package com.mojang.blaze3d.textures;

public class GpuTexture implements AutoCloseable {
    private final String label;
    private final TextureFormat format;
    private final int width;
    private final int height;
    /** Row-major ARGB pixels, top row first. */
    public final int[] pixels;
    private boolean closed;

    public GpuTexture(String label, TextureFormat format, int width, int height) {
        if (width < 1 || height < 1) throw new IllegalArgumentException("Texture size " + width + "x" + height);
        this.label = label;
        this.format = format;
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public String getLabel() { return label; }
    public TextureFormat getFormat() { return format; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public boolean isClosed() { return closed; }
    public int getPixel(int x, int y) { return pixels[y * width + x]; }

    public void fill(int argb) {
        java.util.Arrays.fill(pixels, argb);
    }

    /** Copies the source's pixels into this texture, scaled to this texture's size (nearest, or a box average when shrinking and bilinear). */
    public void copyFrom(GpuTexture source, boolean bilinear) {
        if (closed || source.closed) throw new IllegalStateException("Copy with a closed texture: " + source.label + " -> " + label);
        // At the same size every sample falls on its own pixel: a plain copy.
        if (source.width == width && source.height == height) {
            System.arraycopy(source.pixels, 0, pixels, 0, pixels.length);
            return;
        }
        int[] from = source.pixels;
        int sx = bilinear ? Math.max(1, source.width / width) : 1, sy = bilinear ? Math.max(1, source.height / height) : 1, n = sx * sy;
        // The source columns each output column reads, worked out once for all rows.
        int[] columns = new int[width * sx];
        for (int x = 0; x < width; x++) {
            int x0 = (int) ((x + .5) * source.width / width - (bilinear ? sx * .5 : 0));
            for (int i = 0; i < sx; i++) columns[x * sx + i] = Math.clamp(x0 + i, 0, source.width - 1);
        }
        for (int y = 0; y < height; y++) {
            int y0 = (int) ((y + .5) * source.height / height - (bilinear ? sy * .5 : 0));
            for (int x = 0; x < width; x++) {
                if (n == 1) {
                    pixels[y * width + x] = from[Math.clamp(y0, 0, source.height - 1) * source.width + columns[x]];
                    continue;
                }
                int a = 0, r = 0, g = 0, b = 0;
                for (int j = 0; j < sy; j++) {
                    int row = Math.clamp(y0 + j, 0, source.height - 1) * source.width;
                    for (int i = x * sx; i < (x + 1) * sx; i++) {
                        int c = from[row + columns[i]];
                        a += c >>> 24; r += (c >> 16) & 255; g += (c >> 8) & 255; b += c & 255;
                    }
                }
                pixels[y * width + x] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | b / n;
            }
        }
    }

    @Override
    public void close() {
        closed = true;
    }
}

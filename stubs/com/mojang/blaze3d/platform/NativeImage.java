// Stand-in for Minecraft's NativeImage (not the real game): a width×height buffer of ARGB pixels held in a Java array.
package com.mojang.blaze3d.platform;

public class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private final int[] pixels;

    public NativeImage(int width, int height, boolean clear) {
        this.width = width;
        this.height = height;
        pixels = new int[width * height];
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setPixel(int x, int y, int argb) {
        pixels[y * width + x] = argb;
    }

    /** The pixels row by row, ARGB. */
    public int[] getPixels() {
        return pixels;
    }

    @Override
    public void close() {
    }
}

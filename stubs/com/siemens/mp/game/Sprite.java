/*
 * Stand-in for the phone maker's game API, which no registry serves: a small working replacement.
 * A sprite holds frames of width x height pixels, one after another in its pixel and mask data.
 */
package com.siemens.mp.game;

public class Sprite extends GraphicObject {

    private final byte[] pixels;
    private final int pixelOffset;
    private final byte[] mask;
    private final int maskOffset;
    private final int width;
    private final int height;
    private int frame;
    private int x;
    private int y;

    public Sprite(byte[] pixels, int pixelOffset, int width, int height, byte[] mask,
            int maskOffset, int frames) {
        this.pixels = pixels;
        this.pixelOffset = pixelOffset;
        this.width = width;
        this.height = height;
        this.mask = mask;
        this.maskOffset = maskOffset;
    }

    public void setFrame(int frame) {
        this.frame = frame;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    void paint(int[] rgb, int w, int h, int offsetX, int offsetY) {
        int frameBytes = ((width + 7) >> 3) * height * frame;
        drawBitmap(rgb, w, h, pixels, pixelOffset + frameBytes, mask, maskOffset + frameBytes,
                width, height, x + offsetX, y + offsetY);
    }
}

/*
 * Stand-in for the phone maker's game API, which no registry serves: a small working replacement.
 * A graphic object draws itself from 1-bit bitmaps (8 pixels a byte, leftmost pixel in the high
 * bit, a set bit black) where its mask bits are set.
 */
package com.siemens.mp.game;

public abstract class GraphicObject {

    abstract void paint(int[] rgb, int width, int height, int offsetX, int offsetY);

    /** Draws one bitmap of w x h pixels with its top left corner at x, y. */
    static void drawBitmap(int[] rgb, int width, int height, byte[] pixels, int pixelOffset,
            byte[] mask, int maskOffset, int w, int h, int x, int y) {
        int rowBytes = (w + 7) >> 3;
        for (int row = 0; row < h; row++) {
            int py = y + row;
            if (py < 0 || py >= height) {
                continue;
            }
            for (int col = 0; col < w; col++) {
                int px = x + col;
                if (px < 0 || px >= width) {
                    continue;
                }
                int i = row * rowBytes + (col >> 3);
                int bit = 0x80 >> (col & 7);
                if ((mask[maskOffset + i] & bit) != 0) {
                    rgb[py * width + px] = (pixels[pixelOffset + i] & bit) != 0 ? 0x000000 : 0xFFFFFF;
                }
            }
        }
    }
}

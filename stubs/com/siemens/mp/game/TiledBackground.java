/*
 * Stand-in for the phone maker's game API, which no registry serves: a small working replacement.
 * A map of 8 x 8 pixel tiles; map value v draws tile v - 3, values below 3 are empty.
 */
package com.siemens.mp.game;

public class TiledBackground extends GraphicObject {

    private final byte[] tilePixels;
    private final byte[] tileMask;
    private final byte[] map;
    private final int widthInTiles;
    private final int heightInTiles;
    private int mapX;
    private int mapY;

    public TiledBackground(byte[] tilePixels, byte[] tileMask, byte[] map, int widthInTiles,
            int heightInTiles) {
        this.tilePixels = tilePixels;
        this.tileMask = tileMask;
        this.map = map;
        this.widthInTiles = widthInTiles;
        this.heightInTiles = heightInTiles;
    }

    public void setPositionInMap(int x, int y) {
        mapX = x;
        mapY = y;
    }

    void paint(int[] rgb, int width, int height, int offsetX, int offsetY) {
        int firstX = Math.max(0, mapX >> 3);
        int firstY = Math.max(0, mapY >> 3);
        int lastX = Math.min(widthInTiles - 1, (mapX + width) >> 3);
        int lastY = Math.min(heightInTiles - 1, (mapY + height) >> 3);
        for (int ty = firstY; ty <= lastY; ty++) {
            for (int tx = firstX; tx <= lastX; tx++) {
                int tile = (map[ty * widthInTiles + tx] & 0xFF) - 3;
                if (tile >= 0) {
                    drawBitmap(rgb, width, height, tilePixels, tile << 3, tileMask, tile << 3, 8, 8,
                            (tx << 3) - mapX + offsetX, (ty << 3) - mapY + offsetY);
                }
            }
        }
    }
}

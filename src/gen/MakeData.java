/*
 * Writes the game's data into src/main/resources: /resources.bin (placeholder images and sprite
 * bitmaps) and the five track archives. Run from the project's root: java src/gen/MakeData.java
 * It is not part of the game.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

public class MakeData {

    static final String OUT = "src/main/resources/";

    // Terrain and tile numbers: 0 track, 1 grass, 2 wall, 3 item box; tile 4 is the finish line.
    static final int TRACK = 0, GRASS = 1, WALL = 2, BOX = 3, LINE = 4;

    // 3 x 5 pixel glyphs for the HUD: digits, ':', '.', '/'.
    static final String[] GLYPHS = {
        "111101101101111", "010110010010111", "111001111100111", "111001111001111",
        "101101111001001", "111100111001111", "111100111101111", "111001001010010",
        "111101111101111", "111101111001111", "000010000010000", "000000000000010",
        "001001010100100"
    };

    public static void main(String[] args) throws IOException {
        System.setProperty("java.awt.headless", "true");
        Archive res = new Archive();
        res.add("logo", png(screen("RACER", "kart racing")));
        res.add("dev", png(screen("DEV", "secret keys")));
        res.add("publisher", png(screen("PUBLISHER", "presents")));
        res.add("paused", png(paused()));
        res.add("chars", chars());
        byte[][] kart = sprites(24, 24, 80, MakeData::kart);
        res.add("kart.spr", kart[0]);
        res.add("kart.msk", kart[1]);
        byte[][] overlay = sprites(8, 8, 17, MakeData::overlay);
        res.add("overlay.spr", overlay[0]);
        res.add("overlay.msk", overlay[1]);
        byte[][] power = sprites(16, 16, 3, MakeData::power);
        res.add("power.spr", power[0]);
        res.add("power.msk", power[1]);
        res.write(OUT + "resources.bin");
        for (int t = 0; t < 5; t++) {
            track(t).write(OUT + "track" + t + ".bin");
        }
    }

    /** ResourceArchive's format: int count, per entry int size and a zero-ended name, then data. */
    static class Archive {
        List<String> names = new ArrayList<>();
        List<byte[]> data = new ArrayList<>();

        void add(String name, byte[] bytes) {
            names.add(name);
            data.add(bytes);
        }

        void write(String file) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            writeInt(out, names.size());
            for (int i = 0; i < names.size(); i++) {
                writeInt(out, data.get(i).length);
                out.write(names.get(i).getBytes("ISO-8859-1"));
                out.write(0);
            }
            for (byte[] d : data) {
                out.write(d);
            }
            try (FileOutputStream f = new FileOutputStream(file)) {
                f.write(out.toByteArray());
            }
        }
    }

    static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v);
        out.write(v >> 8);
        out.write(v >> 16);
        out.write(v >> 24);
    }

    static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static Graphics2D white(BufferedImage image) {
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(Color.BLACK);
        return g;
    }

    /** Splash images fill MicroEmulator's default canvas, 176 x 176. */
    static BufferedImage screen(String title, String line) {
        BufferedImage image = new BufferedImage(176, 176, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = white(image);
        g.drawRect(1, 1, 173, 173);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 14));
        g.drawString(title, (176 - g.getFontMetrics().stringWidth(title)) / 2, 80);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 10));
        g.drawString(line, (176 - g.getFontMetrics().stringWidth(line)) / 2, 100);
        return image;
    }

    static BufferedImage paused() {
        BufferedImage image = new BufferedImage(24, 24, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = white(image);
        g.drawRect(0, 0, 23, 23);
        g.fillRect(7, 5, 4, 14);
        g.fillRect(13, 5, 4, 14);
        return image;
    }

    /** Ten icons: five drivers, then five tracks; an int count, then offset and length each. */
    static byte[] chars() throws IOException {
        List<byte[]> icons = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = white(image);
            g.drawRect(0, 0, 15, 15);
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 11));
            g.drawString(i < 5 ? "D" + (i + 1) : "T" + (i - 4), 2, 12);
            icons.add(png(image));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeInt(out, icons.size());
        int offset = 4 + 8 * icons.size();
        for (byte[] icon : icons) {
            writeInt(out, offset);
            writeInt(out, icon.length);
            offset += icon.length;
        }
        for (byte[] icon : icons) {
            out.write(icon);
        }
        return out.toByteArray();
    }

    interface Frame {
        void draw(Graphics2D g, int frame);
    }

    /**
     * Frames drawn on a clear image, packed as the stubs' Sprite reads them: a bit a pixel, rows of
     * whole bytes, the leftmost pixel in the high bit. Dark pixels set the picture's bit; every
     * drawn pixel sets the mask's.
     */
    static byte[][] sprites(int w, int h, int frames, Frame frame) {
        int rowBytes = (w + 7) / 8;
        byte[] pixels = new byte[rowBytes * h * frames];
        byte[] mask = new byte[pixels.length];
        for (int f = 0; f < frames; f++) {
            BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = image.createGraphics();
            g.setColor(Color.BLACK);
            frame.draw(g, f);
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int argb = image.getRGB(x, y);
                    int i = (f * h + y) * rowBytes + x / 8;
                    if ((argb >>> 24) > 127) {
                        mask[i] |= 0x80 >> (x & 7);
                        if ((argb & 0xFF) < 128) {
                            pixels[i] |= 0x80 >> (x & 7);
                        }
                    }
                }
            }
        }
        return new byte[][] {pixels, mask};
    }

    /** 16 headings for each of 5 drivers; heading 0 faces up, turning clockwise. */
    static void kart(Graphics2D g, int frame) {
        int driver = frame / 16;
        double angle = (frame % 16) * Math.PI / 8;
        // Karts move at half rate vertically, so the picture is squashed the same way.
        AffineTransform t = new AffineTransform();
        t.translate(12, 14);
        t.scale(1, 0.6);
        t.rotate(angle);
        g.setTransform(t);
        g.fillRect(-7, -9, 3, 5);
        g.fillRect(4, -9, 3, 5);
        g.fillRect(-7, 4, 3, 6);
        g.fillRect(4, 4, 3, 6);
        g.setColor(driver % 2 == 0 ? Color.BLACK : Color.WHITE);
        g.fillPolygon(new Polygon(new int[] {0, 5, 5, -5, -5}, new int[] {-12, -6, 9, 9, -6}, 5));
        g.setColor(Color.BLACK);
        g.setStroke(new BasicStroke(1.5f));
        g.drawPolygon(new Polygon(new int[] {0, 5, 5, -5, -5}, new int[] {-12, -6, 9, 9, -6}, 5));
        g.setColor(driver % 2 == 0 ? Color.WHITE : Color.BLACK);
        for (int i = 0; i < driver / 2 + 1; i++) {
            g.fillRect(-3, 4 - 4 * i, 6, 2);
        }
    }

    /** Digits, ':', '.', the two halves of a lap flag, '/', then smoke and dust. */
    static void overlay(Graphics2D g, int frame) {
        if (frame == 13 || frame == 14) {
            for (int y = 0; y < 6; y++) {
                for (int x = 0; x < 8; x++) {
                    g.setColor(((x / 2 + y / 2) & 1) == 0 ? Color.BLACK : Color.WHITE);
                    g.fillRect(x, y + 1, 1, 1);
                }
            }
        } else if (frame == 15) {
            g.fillOval(0, 1, 8, 6);
            g.setColor(Color.WHITE);
            g.fillOval(2, 3, 3, 2);
        } else if (frame == 16) {
            int[] dots = {0, 1, 5, 0, 3, 3, 7, 4, 1, 6, 5, 7};
            for (int i = 0; i < dots.length; i += 2) {
                g.fillRect(dots[i], dots[i + 1], 1, 1);
            }
        } else {
            String glyph = GLYPHS[frame];
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, 5, 7);
            g.setColor(Color.BLACK);
            for (int i = 0; i < 15; i++) {
                if (glyph.charAt(i) == '1') {
                    g.fillRect(1 + i % 3, 1 + i / 3, 1, 1);
                }
            }
        }
    }

    /** Item icons: boost, smoke, dust. */
    static void power(Graphics2D g, int frame) {
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 16, 16);
        g.setColor(Color.BLACK);
        g.drawRect(0, 0, 15, 15);
        if (frame == 0) {
            g.fillPolygon(new int[] {3, 8, 8, 13, 8, 8, 3}, new int[] {6, 6, 3, 8, 13, 10, 10}, 7);
        } else if (frame == 1) {
            g.fillOval(3, 5, 10, 7);
            g.fillOval(6, 3, 6, 5);
        } else {
            for (int i = 0; i < 7; i++) {
                g.fillRect(3 + (i * 5) % 10, 3 + (i * 3) % 10, 2, 2);
            }
        }
    }

    // One layout for all tracks: a ring of track round an inner wall, driven clockwise.
    static Archive track(int number) {
        int[][] tile = new int[64][64];
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                tile[y][x] = inside(x, y, 8, 55) ? GRASS : WALL;
                if (inside(x, y, 10, 53)) {
                    tile[y][x] = TRACK;
                }
                if (inside(x, y, 22, 41)) {
                    tile[y][x] = GRASS;
                }
                if (inside(x, y, 24, 39)) {
                    tile[y][x] = WALL;
                }
            }
        }
        for (int y = 10; y <= 21; y++) {
            tile[y][30] = tile[y][31] = LINE;
        }
        // Item boxes, one on each straight, a block wide: blocks start at even tiles.
        int[][] boxes = {{36, 12 + number}, {44 + 2 * number, 30}, {26, 50 - number}, {12 + 2 * number, 34}};
        for (int[] b : boxes) {
            tile[b[1]][b[0]] = tile[b[1]][b[0] + 1] = BOX;
        }

        Archive a = new Archive();
        // Blocks are pairs of tiles side by side; block k is tile k twice.
        ByteArrayOutputStream map = new ByteArrayOutputStream();
        int[] blocks = new int[64 * 32];
        for (int i = 0; i < blocks.length; i++) {
            blocks[i] = tile[i / 32][(i % 32) * 2];
        }
        for (int i = 0; i < blocks.length;) {
            int n = 1;
            while (i + n < blocks.length && blocks[i + n] == blocks[i] && n < 128) {
                n++;
            }
            if (n > 1) {
                map.write(n - 129);
            }
            map.write(blocks[i]);
            i += n;
        }
        a.add("map", map.toByteArray());
        a.add("blk", new byte[] {0, 0, 1, 1, 2, 2, 3, 3, 4, 4});
        a.add("til", new byte[] {
            0, 0, 0, 0, 0, 0, 0, 0,
            (byte) 0x88, 0, 0x22, 0, (byte) 0x88, 0, 0x22, 0,
            (byte) 0xFF, (byte) 0xEF, (byte) 0xEF, 0x00, (byte) 0xFF, (byte) 0xFE, (byte) 0xFE, 0x00,
            (byte) 0xFF, (byte) 0x81, (byte) 0xA5, (byte) 0x99, (byte) 0x99, (byte) 0xA5, (byte) 0x81, (byte) 0xFF,
            (byte) 0xF0, (byte) 0xF0, (byte) 0xF0, (byte) 0xF0, 0x0F, 0x0F, 0x0F, 0x0F
        });
        // Terrain: 2 bits a pixel, the same value over each tile.
        byte[] msk = new byte[16 * 5];
        int[] terrain = {TRACK, GRASS, WALL, BOX, TRACK};
        for (int t = 0; t < 5; t++) {
            for (int i = 0; i < 16; i++) {
                msk[t * 16 + i] = (byte) (terrain[t] * 0x55);
            }
        }
        a.add("msk", msk);
        // Zones, min x, min y, max x, max y in tiles: the corners and the middle of each straight.
        a.add("way", rects(new int[][] {
            {42, 10, 53, 21}, {42, 28, 53, 35}, {42, 42, 53, 53}, {28, 42, 35, 53},
            {10, 42, 21, 53}, {10, 28, 21, 35}, {10, 10, 21, 21}, {28, 10, 35, 21}
        }));
        // Start and facing box for karts 0..3, then checkpoints 0 (the finish line), 1 and 2.
        a.add("dat", rects(new int[][] {
            {26, 11, 26, 11}, {40, 11, 40, 11}, {24, 14, 24, 14}, {40, 14, 40, 14},
            {22, 17, 22, 17}, {40, 17, 40, 17}, {20, 20, 20, 20}, {40, 20, 40, 20},
            {30, 10, 32, 21}, {30, 42, 32, 53}, {10, 30, 21, 32}
        }));
        return a;
    }

    static boolean inside(int x, int y, int min, int max) {
        return x >= min && x <= max && y >= min && y <= max;
    }

    /** A count byte, then four bytes a rectangle. */
    static byte[] rects(int[][] rects) {
        byte[] data = new byte[1 + 4 * rects.length];
        data[0] = (byte) rects.length;
        for (int r = 0; r < rects.length; r++) {
            for (int i = 0; i < 4; i++) {
                data[1 + 4 * r + i] = (byte) rects[r][i];
            }
        }
        return data;
    }
}

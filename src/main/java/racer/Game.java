package racer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Holds what the screens share: texts, resources, drivers, the chosen race, options and records.
 */
class Game {

    public static Display display;
    public static Random random;
    public static ResourceArchive resources;
    public static ResourceArchive trackArchive;
    public static final String[] resourceNames = {
        "/track0.bin", "/track1.bin", "/track2.bin", "/track3.bin", "/track4.bin"
    };
    public static int currentTrack;
    /** The four drivers racing; [0] is the player. */
    public static int[] driverIds = new int[4];
    public static final String[] carNames = {"Blaze", "Dusty", "Nitro", "Comet", "Rusty"};
    /** Per driver: player accel, maxSpeed, grip, then the other karts' accel, maxSpeed, grip. */
    public static final int[][] driverStats = {
        {112, 1536, 128, 96, 1408, 128},
        {96, 1664, 120, 80, 1536, 120},
        {128, 1408, 136, 112, 1280, 136},
        {96, 1536, 144, 80, 1408, 144},
        {112, 1664, 112, 96, 1536, 112}
    };
    /** Per driver, the gauges of driverStats: acceleration, top speed and grip, 0..2. */
    public static final int[][] scores = {
        {1, 1, 1},
        {0, 2, 0},
        {2, 0, 2},
        {0, 1, 2},
        {1, 2, 0}
    };
    /** 0 race, 1 time trial. */
    public static int gameMode;
    public static int playerPlace;
    public static int[] bestTimes = {599990, 599990, 599990, 599990, 599990};
    public static String[] recordHolders = {"", "", "", "", ""};
    public static String playerName = "";
    public static int menuState;
    public static int returnState;
    public static int unlockCount;
    public static boolean soundEnabled = true;
    public static boolean vibrationEnabled = true;
    /** 256 times the sine; angle 0..255 is a full turn, and the 64 extra entries give the cosine. */
    public static int[] sine;
    public static final int lapCount = 3;
    /** 1 for German, 0 for any other locale. */
    public static int language;

    private static String[] texts;

    public Game(MIDlet core) {
        display = Display.getDisplay(core);
        random = new Random();
        resources = new ResourceArchive();
        trackArchive = new ResourceArchive();
        sine = new int[320];
        for (int i = 0; i < 320; i++) {
            sine[i] = (int) Math.floor(Math.sin(i * Math.PI / 128) * 256 + 0.5);
        }
        String locale = System.getProperty("microedition.locale");
        language = locale != null && locale.startsWith("de") ? 1 : 0;
        readTexts();
        loadData("MHKR-Data");
    }

    /** Reads /texts.txt: a line per text, its id, a space, then the text. */
    private static void readTexts() {
        texts = new String[140];
        try {
            InputStream in = Game.class.getResourceAsStream("/texts.txt");
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            for (int b = in.read(); b != -1; b = in.read()) {
                bytes.write(b);
            }
            in.close();
            String all = new String(bytes.toByteArray(), "UTF-8");
            int start = 0;
            while (start < all.length()) {
                int end = all.indexOf('\n', start);
                if (end == -1) {
                    end = all.length();
                }
                int space = all.indexOf(' ', start);
                if (space > start && space < end) {
                    texts[Integer.parseInt(all.substring(start, space))] = all.substring(space + 1, end);
                }
                start = end + 1;
            }
        } catch (Exception e) {
        }
    }

    public static String getString(int id) {
        return texts[id];
    }

    /** Milliseconds as the HUD shows them: m:ss.hh. */
    public static String formatTime(int ms) {
        int seconds = ms / 1000 % 60;
        int hundredths = ms / 10 % 100;
        return ms / 60000 + ":" + (seconds < 10 ? "0" : "") + seconds + "."
                + (hundredths < 10 ? "0" : "") + hundredths;
    }

    /**
     * x, y point from the goal back to the kart, with y doubled because karts move at half rate
     * vertically. Returns the angle whose heading (sine[a], -sine[a + 64]) points at the goal: the
     * one that faces it (dot product not negative) and lies closest to the line to it (smallest
     * cross product). The angle is absolute, so the caller's heading is not needed for it.
     */
    public static int angleTo(int x, int y, int headingX, int headingY) {
        int best = 0;
        int bestCross = Integer.MAX_VALUE;
        for (int a = 0; a < 256; a++) {
            int cross = Math.abs(sine[a] * y + sine[a + 64] * x);
            if (sine[a + 64] * y - sine[a] * x >= 0 && cross < bestCross) {
                bestCross = cross;
                best = a;
            }
        }
        return best;
    }

    /** Saves options, unlocked tracks and records as the store's first record. */
    public static void save(String name) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeBoolean(soundEnabled);
            out.writeBoolean(vibrationEnabled);
            out.writeInt(unlockCount);
            for (int i = 0; i < 5; i++) {
                out.writeInt(bestTimes[i]);
                out.writeUTF(recordHolders[i]);
            }
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(name, true);
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /** Reads what save wrote; with no store yet, the values stay as they are. */
    public static void loadData(String name) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, false);
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
            soundEnabled = in.readBoolean();
            vibrationEnabled = in.readBoolean();
            unlockCount = in.readInt();
            for (int i = 0; i < 5; i++) {
                bestTimes[i] = in.readInt();
                recordHolders[i] = in.readUTF();
            }
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }
}

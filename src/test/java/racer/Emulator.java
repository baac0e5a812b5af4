package racer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Sets MicroEmulator's device up headless, as org.microemu.app.Headless does, with the record
 * stores in memory, and makes the MIDlet once, so that Game's statics are set as at a start.
 */
final class Emulator {

    private static Core core;

    static synchronized Core core() throws Exception {
        if (core == null) {
            System.setProperty("java.awt.headless", "true");
            Field field = Headless.class.getDeclaredField("emulator");
            field.setAccessible(true);
            Common emulator = (Common) field.get(new Headless());
            List<String> args = new ArrayList<String>();
            args.add("--rms");
            args.add("memory");
            emulator.initParams(args, new DeviceEntry("Default device", null,
                    "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
            core = new Core();
        }
        return core;
    }

    /** A race on a shipped track, set up as LoadingScreen, SetupScreen and LoadScreen leave it. */
    static RaceScreen race(int track, int mode) throws Exception {
        core();
        Game.resources.loadAll("/resources.bin");
        Game.currentTrack = track;
        Game.trackArchive.loadAll(Game.resourceNames[track]);
        Game.gameMode = mode;
        Game.driverIds = new int[] {0, 1, 2, 3};
        return new RaceScreen();
    }

    /** A private field of a screen: its commands, lists and forms. */
    static Object field(Object object, String name) throws Exception {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    /** Waits until the condition holds, for at most a minute; false if it never did. */
    static boolean await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
        return true;
    }

    /** A point in the middle of tile x, y, in the karts' 8.8 fixed point pixels. */
    static int tile(int t) {
        return (t << 11) + 1024;
    }
}

package racer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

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
}

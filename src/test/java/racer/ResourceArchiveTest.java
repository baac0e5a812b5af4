/*
 * Checks ResourceArchive, which reads named entries from a packed resource. Reading entry by entry
 * with openResource and readNext must match loadAll. Lookups by unknown name must give 0 or null.
 * Both read paths must still fill every entry when a stream returns fewer bytes than asked. For
 * that last case, a second copy of the class is defined by its own class loader, whose resource
 * streams cap each read at 50 bytes. It is driven through reflection because that copy is a
 * different class from the ResourceArchive compiled here.
 */
package racer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;

import org.junit.BeforeClass;
import org.junit.Test;

public class ResourceArchiveTest {

    @BeforeClass
    public static void setUp() throws Exception {
        Emulator.core();
    }

    @Test
    public void readEntryByEntryGivesTheSameAsLoadAll() {
        ResourceArchive stepwise = new ResourceArchive();
        // openResource returns the entry count: 6 for /track3.bin, and 0 for a resource that does
        // not exist.
        int count = stepwise.openResource("/track3.bin");
        assertEquals(6, count);
        int read = 0;
        // readNext returns 1 for each entry read, and -1 once all are read, here after six.
        while (stepwise.readNext() == 1) {
            read++;
        }
        assertEquals(count, read);
        assertEquals(-1, stepwise.readNext());

        ResourceArchive whole = new ResourceArchive();
        whole.loadAll("/track3.bin");
        assertEquals(count, whole.getCount());
        for (int i = 0; i < count; i++) {
            assertEquals(whole.getName(i), stepwise.getName(i));
            assertArrayEquals(whole.getDataAt(i), stepwise.getDataAt(i));
        }
        // Entry "blk" is 10 bytes long, and its last byte, index 9, is 4.
        assertEquals(10, whole.getSize("blk"));
        assertEquals(4, whole.getData("blk")[9]);
    }

    @Test
    public void imagesAndImageListsAndUnknownNames() {
        ResourceArchive archive = new ResourceArchive();
        archive.loadAll("/resources.bin");
        assertEquals(24, archive.getImage("paused").getWidth());
        assertEquals(16, archive.getImages("chars")[9].getHeight());
        // An unknown name gives size 0 and null from all three getters, not an exception.
        assertEquals(0, archive.getSize("nothing"));
        assertNull(archive.getData("nothing"));
        assertNull(archive.getImage("nothing"));
        assertNull(archive.getImages("nothing"));
        assertEquals(0, new ResourceArchive().openResource("/nothing.bin"));
    }

    /** ResourceArchive loaded anew where each read of a resource gives at most 50 bytes, as a jar's stream may. */
    private static Class<?> archiveOnShortReads() throws Exception {
        URL classes = ResourceArchive.class.getProtectionDomain().getCodeSource().getLocation();
        // Only ResourceArchive is defined afresh from the same class location; every other class
        // comes from the parent loader and is shared. Resource streams requested through this
        // loader get the capped wrapper.
        ClassLoader loader = new URLClassLoader(new URL[] {classes}, ResourceArchive.class.getClassLoader()) {
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                return name.equals(ResourceArchive.class.getName()) ? findClass(name) : super.loadClass(name, resolve);
            }

            public InputStream getResourceAsStream(String name) {
                return new FilterInputStream(super.getResourceAsStream(name)) {
                    public int read(byte[] b, int off, int len) throws IOException {
                        // Each bulk read returns at most 50 bytes. Code that expects one read to
                        // fill a whole entry would be left with a partly filled array.
                        return super.read(b, off, Math.min(len, 50));
                    }
                };
            }
        };
        // This goes through the overridden loadClass, so findClass defines the new copy.
        return loader.loadClass(ResourceArchive.class.getName());
    }

    @Test
    public void shortReadsStillFillEachEntry() throws Exception {
        ResourceArchive whole = new ResourceArchive();
        whole.loadAll("/track3.bin");
        Class<?> type = archiveOnShortReads();
        Method data = type.getMethod("getDataAt", int.class);
        Object stepwise = type.newInstance();
        type.getMethod("openResource", String.class).invoke(stepwise, "/track3.bin");
        // The empty body only drains readNext until it stops returning 1.
        while (((Integer) type.getMethod("readNext").invoke(stepwise)).intValue() == 1) {
        }
        Object all = type.newInstance();
        type.getMethod("loadAll", String.class).invoke(all, "/track3.bin");
        // The capped stepwise copy and the capped loadAll copy must both equal the normal loadAll,
        // byte for byte.
        for (int i = 0; i < whole.getCount(); i++) {
            assertArrayEquals(whole.getDataAt(i), (byte[]) data.invoke(stepwise, i));
            assertArrayEquals(whole.getDataAt(i), (byte[]) data.invoke(all, i));
        }
    }
}

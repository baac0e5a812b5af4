package racer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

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
        int count = stepwise.openResource("/track3.bin");
        assertEquals(6, count);
        int read = 0;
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
        assertEquals(10, whole.getSize("blk"));
        assertEquals(4, whole.getData("blk")[9]);
    }

    @Test
    public void imagesAndImageListsAndUnknownNames() {
        ResourceArchive archive = new ResourceArchive();
        archive.loadAll("/resources.bin");
        assertEquals(24, archive.getImage("paused").getWidth());
        assertEquals(16, archive.getImages("chars")[9].getHeight());
        assertEquals(0, archive.getSize("nothing"));
        assertNull(archive.getData("nothing"));
        assertNull(archive.getImage("nothing"));
        assertNull(archive.getImages("nothing"));
        assertEquals(0, new ResourceArchive().openResource("/nothing.bin"));
    }
}

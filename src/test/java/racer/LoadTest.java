/*
 * Calls each loading screen's start and then run once, without the game loop, and checks the next
 * screen's index that run returns and what it read.
 */
package racer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.BeforeClass;
import org.junit.Test;

public class LoadTest {

    @BeforeClass
    public static void setUp() throws Exception {
        Emulator.core();
    }

    @Test
    public void startReadsResourcesThenGoesToTheMainMenu() {
        LoadingScreen screen = new LoadingScreen();
        screen.start();
        // 1 is the main menu's index among the screens.
        assertEquals(1, screen.run());
        assertNotNull(Game.resources.getImage("logo"));
        assertEquals(10, Game.resources.getImages("chars").length);
        assertEquals("Loading", Game.getString(26));
    }

    @Test
    public void trackLoadReadsTheChosenTrackThenGoesToTheRace() {
        Game.currentTrack = 2;
        LoadScreen screen = new LoadScreen();
        screen.start();
        assertEquals(3, screen.run());
        // The first byte of "way" is the zone count, 8 on every track.
        assertEquals(8, Game.trackArchive.getData("way")[0]);
        assertNotNull(Game.trackArchive.getData("map"));
    }
}

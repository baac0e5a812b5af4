/*
 * Checks the results screen shown after a race: which finishing places offer Continue, what run()
 * returns after Continue or Quit, and how a win on the last track raises and saves
 * Game.unlockCount. Each case sets Game.currentTrack and Game.playerPlace before start(), because
 * the screen settles its choices there. choose() fires one of the screen's own commands and
 * returns run()'s next state. The cases share Game's static fields and saved data, so the last
 * case puts unlockCount back to 0 and saves it.
 */
package racer;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Command;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenuScreenTest {

    @BeforeClass
    public static void setUp() throws Exception {
        Emulator.core();
    }

    /**
     * Globals go in before start(); qualifies() stops the screen at once and still reads the flag
     * start() set.
     */
    private static MenuScreen results(int track, int place) {
        Game.currentTrack = track;
        Game.playerPlace = place;
        MenuScreen results = new MenuScreen();
        results.start();
        return results;
    }

    private static boolean qualifies(int track, int place) throws Exception {
        MenuScreen results = results(track, place);
        results.stop();
        return ((Boolean) Emulator.field(results, "showContinue")).booleanValue();
    }

    private static int choose(MenuScreen results, String command) throws Exception {
        // The screen is passed as its own displayable. run() then gives the next state: 2 to go
        // on, 1 for the menu.
        results.commandAction((Command) Emulator.field(results, command), results);
        int next = results.run();
        results.stop();
        return next;
    }

    @Test
    public void continueGoesToTheNextTrackAndQuitToTheMenu() throws Exception {
        // Places count from 0, so place 1 is second. Second on track 1 continues to state 2 and
        // moves Game.currentTrack on to 2.
        assertEquals(2, choose(results(1, 1), "cmdPlay"));
        assertEquals(2, Game.currentTrack);
        assertEquals(1, choose(results(1, 3), "cmdQuit"));
    }

    @Test
    public void firstOrSecondGoesOnFromTracksZeroToTwoOnlyFirstFromThreeAndFour() throws Exception {
        // Tracks 0 to 2 accept places 0 and 1. Tracks 3 and 4 accept only place 0, so qualifies(3,
        // 1) is false.
        assertEquals(true, qualifies(2, 1));
        assertEquals(false, qualifies(2, 2));
        assertEquals(true, qualifies(3, 0));
        assertEquals(false, qualifies(3, 1));
        assertEquals(false, qualifies(4, 1));
    }

    @Test
    public void aWinOnTheLastTrackUnlocksUpToTwoTracksAndSaysSoOnce() throws Exception {
        // Count 1 plus a win on track 4 gives 2. On the last track, Continue then returns 1, the
        // menu, rather than 2.
        Game.unlockCount = 1;
        MenuScreen results = results(4, 0);
        assertEquals(2, Game.unlockCount);
        assertEquals(Boolean.TRUE, Emulator.field(results, "trackUnlocked"));
        assertEquals(1, choose(results, "cmdPlay"));
        // Zeroing the field and reloading "MHKR-Data" shows the raised count was saved, not only
        // kept in memory.
        Game.unlockCount = 0;
        Game.loadData("MHKR-Data");
        assertEquals(2, Game.unlockCount);

        // A second start() with the count already at 2 leaves it at 2 and clears trackUnlocked, so
        // the notice shows once.
        results.start();
        assertEquals(2, Game.unlockCount);
        assertEquals(Boolean.FALSE, Emulator.field(results, "trackUnlocked"));
        results.stop();
        Game.unlockCount = 0;
        Game.save("MHKR-Data");
    }
}

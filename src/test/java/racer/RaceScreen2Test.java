/*
 * Drives the race screen through its commands. It pauses, resumes and exits a race running on its
 * own thread, toggles sound from the options list, and checks the record step at the end of a
 * race. setUp builds a race on track 2 with Emulator.race(2, 0) and stores a best time of 50000
 * held by "Bob". Each case can then tell whether a new time replaced it. run() returns the next
 * state: 1 for the menu, 7 and then 6 along the record path.
 */
package racer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;

import org.junit.Before;
import org.junit.Test;

public class RaceScreen2Test {

    private RaceScreen2 race;

    @Before
    public void setUp() throws Exception {
        Emulator.race(2, 0);
        Game.playerName = "Ann";
        Game.bestTimes[2] = 50000;
        Game.recordHolders[2] = "Bob";
        race = new RaceScreen2();
        race.start();
    }

    private void command(String name) throws Exception {
        race.commandAction((Command) Emulator.field(race, name), race);
    }

    @Test
    public void pauseStopsTheRaceResumeGoesOnAndExitLeavesForTheMenu() throws Exception {
        final int[] next = {-1};
        // run() keeps going until the race is left, so it runs on its own thread while this thread
        // issues commands. Its result comes back through a one-slot array.
        Thread thread = new Thread() {
            public void run() {
                next[0] = race.run();
            }
        };
        // The host's command menu hides the race while a command is chosen.
        race.hideNotify();
        thread.start();
        // The sleep gives the race loop time to start before the pause command.
        Thread.sleep(600);
        command("cmdPause");
        race.showNotify();
        Thread.sleep(600);
        // After the pause and a further 600 ms, the race clock has not moved from 0.
        assertEquals(0, race.track.time);
        command("cmdResume");
        // Emulator.await is given a condition to wait for: time growing past 0 after Resume.
        assertTrue(Emulator.await(() -> race.track.time > 0));
        command("cmdExit");
        // join() waits until run() returns after Exit. Leaving this way keeps Bob's 50000.
        thread.join();
        assertEquals(1, next[0]);
        assertEquals(50000, Game.bestTimes[2]);
        race.stop();
    }

    @Test
    public void optionsFromARaceToggleSoundAndSaveIt() throws Exception {
        boolean sound = Game.soundEnabled;
        command("cmdOptions");
        List options = (List) Emulator.field(race, "optionsList");
        // Index 1 of the options list is the sound entry. Selecting it flips Game.soundEnabled and
        // saves it.
        options.setSelectedIndex(1, true);
        race.commandAction(List.SELECT_COMMAND, options);
        // The in-memory flag is put back first, so the assert can only pass if loadData reads the
        // flipped value from the save.
        Game.soundEnabled = sound;
        Game.loadData("MHKR-Data");
        assertEquals(!sound, Game.soundEnabled);
        race.stop();
    }

    @Test
    public void aFasterLapIsSavedWithTheNameThenTheShareScreen() throws Exception {
        // 41000 beats the stored 50000. After abort(), run() returns 7, and nothing is saved yet.
        race.track.bestTime = 41000;
        race.abort();
        assertEquals(7, race.run());
        assertEquals(50000, Game.bestTimes[2]);

        // Key code -12 moves on: run() gives 6, menuState becomes 1, and 41000 is stored under
        // "Ann".
        race.keyPressed(-12);
        assertEquals(6, race.run());
        assertEquals(1, Game.menuState);
        assertEquals(41000, Game.bestTimes[2]);
        // Clearing the entry and reloading proves the record reached "MHKR-Data".
        Game.bestTimes[2] = 0;
        Game.loadData("MHKR-Data");
        assertEquals(41000, Game.bestTimes[2]);
        assertEquals("Ann", Game.recordHolders[2]);
        race.stop();
    }

    @Test
    public void noRecordWhenNotFaster() throws Exception {
        // A best time equal to the stored 50000 is not faster, so Bob stays the holder.
        race.track.bestTime = 50000;
        command("cmdExit");
        assertEquals(1, race.run());
        assertEquals("Bob", Game.recordHolders[2]);
        race.stop();
    }
}

/*
 * Checks Game's helpers with the MIDlet made once, so the sine table and record store exist.
 * angleTo is tried on a goal in each direction, formatTime on padded and unpadded fields, and save
 * and loadData on a round trip.
 */
package racer;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

public class GameTest {

    @BeforeClass
    public static void setUp() throws Exception {
        Emulator.core();
    }

    /** Callers pass (-dx, -2 dy) from the kart to its goal; y points down the screen. */
    private static int angleToGoal(int dx, int dy) {
        // Example: a goal 100 to the right gives x = -100, y = 0; at a = 64 the cross product is 0
        // and the dot is 25600, so 64 wins.
        return Game.angleTo(-dx, -2 * dy, 0, -1);
    }

    @Test
    public void angleToTurnsAKartToAGoalInEachQuadrant() {
        assertEquals(0, angleToGoal(0, -100));
        assertEquals(64, angleToGoal(100, 0));
        assertEquals(128, angleToGoal(0, 100));
        assertEquals(192, angleToGoal(-100, 0));
        // y counts double: a goal 100 right and 50 up lies at 45 degrees in heading space.
        assertEquals(32, angleToGoal(100, -50));
        // x = -100, y = -100 here, halfway between right and down, so 96.
        assertEquals(96, angleToGoal(100, 50));
        assertEquals(160, angleToGoal(-100, 50));
        assertEquals(224, angleToGoal(-100, -50));
    }

    @Test
    public void formatTimeShowsMinutesSecondsAndHundredths() {
        // 83450 gives 83450 / 60000 = 1 minute, 83 % 60 = 23 seconds, 8345 % 100 = 45 hundredths.
        assertEquals("1:23.45", Game.formatTime(83450));
        // Seconds and hundredths below 10 get a leading zero; minutes do not.
        assertEquals("0:05.07", Game.formatTime(5070));
    }

    @Test
    public void saveThenLoadRestoresOptionsUnlocksAndRecords() {
        Game.soundEnabled = false;
        Game.vibrationEnabled = true;
        Game.unlockCount = 2;
        Game.bestTimes[3] = 61230;
        Game.recordHolders[3] = "Ann";
        // This is the store name the Game constructor loads from, so the record written here is
        // the one later loads see.
        Game.save("MHKR-Data");

        Game.soundEnabled = true;
        Game.vibrationEnabled = false;
        Game.unlockCount = 0;
        // Every saved value is overwritten first, so the asserts can pass only if loadData read
        // the record.
        Game.bestTimes[3] = 1;
        Game.recordHolders[3] = "";
        Game.loadData("MHKR-Data");

        assertEquals(false, Game.soundEnabled);
        assertEquals(true, Game.vibrationEnabled);
        assertEquals(2, Game.unlockCount);
        assertEquals(61230, Game.bestTimes[3]);
        assertEquals("Ann", Game.recordHolders[3]);
    }
}

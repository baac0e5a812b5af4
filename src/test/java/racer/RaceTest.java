/*
 * Checks RaceScreen's race simulation. Karts are driven round to the finish and the player's
 * ranking is checked. A time-trial lap restarts the clock and keeps the best lap. The ranking
 * order is checked by laps. tick() stands in for one frame of the race loop: it updates every kart
 * with a stat from its driver's row, adds 167 to time and calls update(). Emulator.race(track,
 * mode) builds the race; the second argument 1 gives the time trial, where the player never
 * finishes.
 */
package racer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RaceTest {

    /** Ticks the karts as RaceScreen2.run does, with the player steered by the zones too. */
    private static void tick(RaceScreen track) {
        // The player reads column 0 of its driver's stats and the other three karts read column 3.
        // All four get the same 256 and 0.
        track.karts[0].update(Game.driverStats[Game.driverIds[0]][0], 256, 0);
        for (int k = 1; k < 4; k++) {
            track.karts[k].update(Game.driverStats[Game.driverIds[k]][3], 256, 0);
        }
        track.time += 167;
        track.update();
    }

    @Test
    public void kartsDriveRoundToTheFinishAndTheRankingGivesThePlayersPlace() throws Exception {
        RaceScreen track = Emulator.race(1, 0);
        track.karts[0].active = true;
        int ticks = 0;
        // The 2000-tick cap ends the loop if the player never finishes, so the asserts fail rather
        // than hang.
        while (track.karts[0].finishPlace == -1 && ticks++ < 2000) {
            tick(track);
        }
        assertEquals(Game.lapCount, track.karts[0].laps);
        assertEquals(4, track.rankCount);
        // The slot at Game.playerPlace holds kart 0, so the ranking and the player's place agree.
        assertEquals(0, track.rankings[Game.playerPlace]);
        for (int k = 1; k < 4; k++) {
            assertTrue("kart " + k + " lapped", track.karts[k].laps >= Game.lapCount - 1);
        }
        // The first lap was timed as the race's best so far.
        assertTrue(track.bestTime < Game.bestTimes[1] && track.bestTime > 0);
    }

    @Test
    public void timeTrialNeverFinishesRestartsTheTimerAndKeepsTheBestLap() throws Exception {
        RaceScreen track = Emulator.race(0, 1);
        Car player = track.karts[0];
        // This tile puts the player where, with checkpoint 2, each update counts a crossed line.
        player.x = Emulator.tile(31);
        player.y = Emulator.tile(15);
        for (int lap = 0; lap < 4; lap++) {
            player.checkpoint = 2;
            // Lap times run 30000, 20000, 30002, 30003. Each crossing resets time to 0 and keeps
            // the lowest, 20000. laps stays 0 and finishPlace stays -1.
            track.time = lap == 1 ? 20000 : 30000 + lap;
            player.update(0, 256, 0);
            assertEquals(0, track.time);
        }
        assertEquals(20000, track.bestTime);
        assertEquals(0, player.laps);
        assertEquals(-1, player.finishPlace);
    }

    @Test
    public void theRankingPutsMoreLapsFirstWhateverTheSegment() throws Exception {
        RaceScreen track = Emulator.race(0, 0);
        // Finished karts come first by finishPlace: kart 3, then kart 0. Then kart 1 with 2 laps
        // beats kart 2 with 1 lap, though kart 2 is further round at segment 3.
        track.karts[3].finishPlace = 0;
        track.karts[0].finishPlace = 1;
        // Kart 1 is on its third lap, still short of its first zone; kart 2 is on its second.
        track.karts[1].laps = 2;
        track.karts[1].x = track.karts[1].targetX + Emulator.tile(4);
        track.karts[2].laps = 1;
        track.karts[2].segment = 3;
        track.computeRanking();
        assertArrayEquals(new int[] {3, 0, 1, 2}, track.rankings);
        assertEquals(1, Game.playerPlace);
    }
}

/*
 * Kart tests on track 0 of the shipped data. Each test builds a fresh race with Emulator.race and
 * pins karts with still. It sets a velocity or item by hand, calls update or runPending once, and
 * checks position, velocity, speed or effect ticks.
 */
package racer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Track 0 of the shipped data: outer wall up to tile 7, grass on tiles 8 and 9, then track. */
public class CarTest {

    /**
     * Clears active and zeroes dx, dy and speed, so the next update sees only the motion the test
     * sets.
     */
    private static Car still(RaceScreen track, int kart, int x, int y) {
        Car car = track.karts[kart];
        car.active = false;
        car.x = x;
        car.y = y;
        car.dx = car.dy = car.speed = 0;
        return car;
    }

    @Test
    public void grassSlowsAndAWallStops() throws Exception {
        RaceScreen track = Emulator.race(0, 0);
        // Column 12, row 30 is track on the left straight, so this update gives the dy that track
        // leaves.
        Car car = still(track, 1, Emulator.tile(12), Emulator.tile(30));
        car.dy = -1024;
        car.update(0, 256, 0);
        int onTrack = car.dy;
        // The same kart goes to column 8, grass, with the same dy; grass must leave 192/256 of the
        // track result, for example -768 against -1024.
        still(track, 1, Emulator.tile(8), Emulator.tile(40)).dy = -1024;
        car.update(0, 256, 0);
        assertEquals(1, track.getTerrain(car.x, car.y));
        assertEquals(onTrack * 192 >> 8, car.dy);

        // 8 << 11 is the left edge of column 8, against the column 7 wall, so a leftward push must
        // leave x there and dx at zero.
        Car atWall = still(track, 3, 8 << 11, Emulator.tile(50));
        atWall.dx = -8192;
        atWall.update(0, 256, 0);
        assertEquals(8 << 11, atWall.x);
        assertEquals(0, atWall.dx);
    }

    @Test
    public void anItemBoxGivesAnItemBoostOnlyInTimeTrial() throws Exception {
        RaceScreen track = Emulator.race(0, 0);
        // Column 36, row 12 holds track 0's first item box, which in race mode gives an item from
        // 0 to 2.
        Car car = still(track, 0, Emulator.tile(36), Emulator.tile(12));
        car.update(0, 256, 0);
        assertTrue(car.pendingAction >= 0 && car.pendingAction <= 2);

        // Only Game.gameMode matters here: the earlier kart is kept and driven again in time
        // trial, where the box must give item 0.
        Emulator.race(0, 1);
        car.pendingAction = -1;
        car.update(0, 256, 0);
        assertEquals(0, car.pendingAction);
        car.speed = 1000;
        // Item 0 doubles speed, 1000 to 2000, and runPending clears the pending item back to -1.
        car.runPending();
        assertEquals(2000, car.speed);
        assertEquals(-1, car.pendingAction);
    }

    @Test
    public void smokeAndDustStopOtherKartsButNotTheirOwner() throws Exception {
        RaceScreen track = Emulator.race(0, 0);
        Car player = still(track, 0, Emulator.tile(30), Emulator.tile(30) + (40 << 8));
        player.pendingAction = 1;
        player.runPending();
        assertEquals(25, track.effects[0].ticks);
        player.update(0, 256, 0);
        assertEquals(25, track.effects[0].ticks);

        Car other = still(track, 1, player.x, player.y);
        other.speed = 1500;
        other.dy = -1024;
        other.update(0, 256, 0);
        assertEquals(0, other.speed);
        assertEquals(0, other.dy);
        assertEquals(0, track.effects[0].ticks);

        player.angle = 64;
        player.pendingAction = 2;
        player.runPending();
        assertEquals(15, track.effects[0].ticks);
        // Angle 64 is a quarter turn, and sine[64] is 256, so the dust moves sideways at 256 << 4
        // = 4096.
        assertEquals(Game.sine[64] << 4, track.effects[0].velX);
    }

    @Test
    public void kartsThatMeetStopEachOther() throws Exception {
        RaceScreen track = Emulator.race(0, 0);
        Car player = still(track, 0, Emulator.tile(30), Emulator.tile(30));
        // 8 << 8 is one tile, 8 pixels, to the right; a push of 1024, 4 pixels, toward that kart
        // must be refused entirely.
        still(track, 1, player.x + (8 << 8), player.y);
        player.dx = 1024;
        player.update(0, 256, 0);
        assertEquals(Emulator.tile(30), player.x);
        assertEquals(0, player.dx);
    }
}

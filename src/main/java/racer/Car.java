/*
 * Moves one kart a tick at a time on a RaceScreen. Position and velocity are kept in sub-pixel
 * units, where shifting right by 8 gives pixels, and heading is a 0–255 angle used as an index
 * into Game.sine. Each update steers an active car toward its zone target, then handles effect
 * hits, speed, grip and kart collisions, reacts to the terrain, and finally advances the zone
 * target and the three-checkpoint lap count. Item boxes only store pendingAction, and runPending
 * carries it out when called. render and distanceSq read the state that update leaves behind.
 */
package racer;

import com.siemens.mp.game.Sprite;
import com.siemens.mp.game.Vibrator;

/**
 * Simulates a single car physics, terrain collision, zone tracking,
 * and lap detection.
 */
class Car {

    public RaceScreen track;
    public int grip;
    public int frameSet;
    public int angle;
    /**
     * Scalar speed. update does not clip it at maxSpeed but pulls any excess back by an eighth
     * each tick.
     */
    public int speed;
    public int maxSpeed;
    public int x;
    public int y;
    /**
     * Velocity in the same sub-pixel units as x and y. The vertical step is halved when it is
     * applied.
     */
    public int dx;
    public int dy;
    /**
     * Velocity as it stood at the start of the last update.
     */
    public int prevDx;
    public int prevDy;
    /**
     * Index of the zone the car is heading for. targetX and targetY hold that zone's centre.
     */
    public int segment;
    public int targetX;
    public int targetY;
    public boolean active;
    /**
     * -1 means no stored item. Values 0 to 2 select the action that runPending performs.
     */
    public int pendingAction;
    /**
     * Last checkpoint passed, 0 to 2. Moving from 2 to 0 completes a lap.
     */
    public int checkpoint;
    public int laps;
    /**
     * -1 until the car finishes, then the value of track.rankCount it took, which gives its
     * finishing order.
     */
    public int finishPlace;
    /**
     * Set on the first tick on grass or wall so the vibration fires once per contact. It is
     * cleared on track or an item box.
     */
    public boolean hitEdge;

    public Car(int frameSet, RaceScreen track) {
        this.track = track;
        this.frameSet = frameSet;
        angle = 0;
        speed = 0;
        maxSpeed = 3072;
        x = 0;
        y = 0;
        dx = 0;
        dy = 0;
        prevDx = 0;
        prevDy = 0;
        // A grip of 128 out of 256 keeps half the old velocity each tick and takes the rest from
        // the heading.
        grip = 128;
        hitEdge = false;
        segment = 0;
        targetX = track.getZoneCenterX(segment);
        targetY = track.getZoneCenterY(segment);
        active = true;
        pendingAction = -1;
        checkpoint = 0;
        laps = 0;
        finishPlace = -1;
    }

    public void render(Sprite sprite, int camX, int camY) {
        // The heading is normalised before it is used as a frame index.
        angle &= 0xFF;
        // The 12 and 17 offsets place the sprite so the car's position is not its top-left corner.
        sprite.setPosition((x >> 8) - camX - 12,
                           (y >> 8) - camY - 17);
        // Rounds the heading to one of 16 directions, then picks frameSet's block of 16 frames.
        // For example, angle 250 gives (258 >> 4) & 15 = 0, and frameSet 2 adds 32.
        sprite.setFrame(((angle + 8) >> 4 & 15) + (frameSet << 4));
    }

    public void update(int accel, int speedDecay, int input) {
        prevDx = dx;
        prevDy = dy;

        // steer toward the next zone target
        byte turn;
        if (active) {
            int targetAngle = Game.angleTo(
                    -(targetX - x), (y - targetY) << 1,
                    Game.sine[angle],
                    -Game.sine[angle + 64] << 1);
            // The byte cast wraps the difference into -128..127 so the car turns the shorter way.
            // Target 10 with angle 250 gives 16 rather than -240, and the clamp limits any turn to
            // 16 units per tick.
            turn = (byte)(targetAngle - angle);
            if (turn < -16) {
                turn = -16;
            } else if (turn > 16) {
                turn = 16;
            }
            angle += turn;
        }

        // check effect collision (skip own effects)
        for (int i = 0; i < 4; i++) {
            if (track.effects[i].ticks != 0
                    && track.effects[i].car != this) {
                // Shift binds more loosely than minus, so this is the pixel offset (x - posX) >>
                // 8.
                int ex = x - track.effects[i].posX >> 8;
                int ey = y - track.effects[i].posY >> 8;
                // Under 72 squared pixels, about 8.5 pixels apart, the car stops dead and the
                // effect is used up. Zeroing speedDecay also zeroes speed and velocity in the
                // steps below.
                if (ex * ex + ey * ey < 72) {
                    dx = 0;
                    dy = 0;
                    speed = 0;
                    speedDecay = 0;
                    track.effects[i].ticks = 0;
                    break;
                }
            }
        }

        // apply acceleration and speed decay
        speed += accel;
        // Decay is out of 256. The brake value 192 turns speed 1000 into 750.
        speed = speed * speedDecay >> 8;
        if (speed < 0) {
            speed = 0;
        } else if (speed > maxSpeed) {
            // The excess over maxSpeed shrinks by an eighth per tick. For example, 3200 against
            // 3072 loses 16 and becomes 3184, so a doubled speed falls back gradually.
            speed -= speed - maxSpeed >> 3;
        }

        // apply steering
        angle += input;
        angle &= 0xFF;

        // apply grip and velocity
        int slip = 256 - grip;
        // Old velocity keeps grip/256 of itself, scaled again by speedDecay/256. New motion comes
        // from heading and speed, weighted by slip.
        dx = dx * grip * speedDecay >> 16;
        dy = dy * grip * speedDecay >> 16;
        dx += Game.sine[angle] * speed * slip >> 16;
        // The entry 64 steps on is the cosine term. It is negated so that a positive value moves
        // toward smaller y.
        dy += -Game.sine[angle + 64] * speed * slip >> 16;

        // check car-car collision
        for (int i = 0; i < 4; i++) {
            if (track.karts[i] != this) {
                // Compares the position after this tick's move with each other kart's current
                // position.
                int ex = x + dx - track.karts[i].x >> 8;
                int ey = y + dy - track.karts[i].y >> 8;
                // Within 6 pixels the car loses its velocity but keeps its speed, so it pushes off
                // again on the next tick.
                if (ex * ex + ey * ey < 36) {
                    dx = 0;
                    dy = 0;
                    // Vibrates only when the player's kart, index 0, is one of the pair.
                    if (Game.vibrationEnabled && (this == track.karts[0]
                            || i == 0)) {
                        Vibrator.triggerVibrator(25);
                    }
                    break;
                }
            }
        }

        x += dx;
        y += dy >> 1;

        int groundType;
        if ((groundType = track.getTerrain(x, y)) != 0
                && groundType != 3) {
            // On grass or wall the car backs off half the step, y by a quarter to match the halved
            // vertical move, and the terrain is read again there.
            x -= dx >> 1;
            y -= dy >> 2;
            // If the half-way point is still wall, the car returns to the full step so the wall
            // case below undoes the whole move. Otherwise the car stays half-way and that terrain
            // is handled.
            if ((groundType = track.getTerrain(x, y)) == 2) {
                x += dx >> 1;
                y += dy >> 2;
            }
        }
        switch (groundType) {
            case 0: // track
                hitEdge = false;
                break;
            case 1: // grass
                // Grass keeps three quarters of the velocity each tick.
                dx = dx * 192 >> 8;
                dy = dy * 192 >> 8;
                if (!hitEdge && Game.vibrationEnabled && this == track.karts[0]) {
                    hitEdge = true;
                    Vibrator.triggerVibrator(25);
                }
                break;
            case 2: // wall
                x -= dx;
                y -= dy >> 1;
                dx = 0;
                dy = 0;
                if (!hitEdge && Game.vibrationEnabled && this == track.karts[0]) {
                    hitEdge = true;
                    Vibrator.triggerVibrator(50);
                }
                break;
            case 3: // item box
                if (Game.gameMode == 0) {
                    // In gameMode 0 the item is chosen at random among the three actions.
                    // Otherwise it is always action 0.
                    pendingAction = Math.abs(Game.random.nextInt()) % 3;
                } else {
                    pendingAction = 0;
                }
                hitEdge = false;
                break;
        }

        // Zones wrap after track.zoneCount.
        int nextZone = (segment + 1) % track.zoneCount;
        // Reaching the current zone moves the target on to the next zone.
        if (track.isInsideZone(segment, x, y)) {
            segment = nextZone;
            targetX = track.getZoneCenterX(segment);
            targetY = track.getZoneCenterY(segment);
        }

        // Checkpoints must be passed in the order 0, 1, 2, and only the next one counts.
        int nextCp = (checkpoint + 1) % 3;
        if (track.isAtCheckpoint(nextCp, x, y)) {
            checkpoint = nextCp;
            // Arriving at 0 after 2 completes a lap.
            if (checkpoint == 0) {
                if (Game.gameMode == 0) {
                    laps++;
                }
                if (laps == Game.lapCount && finishPlace == -1) {
                    // The first car to reach lapCount laps gets place 0, and rankCount grows by
                    // one for each finisher.
                    finishPlace = track.rankCount++;
                }
                if (this == track.karts[0]) {
                    // bestTime keeps the smallest track time seen at the finish line. Only
                    // gameMode 1 resets time here, so only there is it a single lap.
                    if (track.time < track.bestTime) {
                        track.bestTime = track.time;
                    }
                    if (Game.gameMode == 1) {
                        track.time = 0;
                    }
                    track.countdown = 18;
                    // The ranking is recomputed once the player has finished.
                    if (finishPlace != -1) {
                        track.computeRanking();
                    }
                }
            }
        }
    }

    /**
     * Carries out the stored item once and clears it. Action 0 doubles speed, which update then
     * pulls back toward maxSpeed. Actions 1 and 2 drop an effect tied to this car.
     */
    void runPending() {
        if (pendingAction != -1) {
            switch (pendingAction) {
                case 0:
                    speed <<= 1;
                    break;
                case 1:
                    track.addSmokeEffect(this);
                    break;
                case 2:
                    track.addDustEffect(this);
                    break;
            }
            pendingAction = -1;
        }
    }

    /**
     * Squared pixel distance to this car's current zone target. The player's kart always gives 0.
     */
    public int distanceSq() {
        if (this == track.karts[0]) {
            return 0;
        }
        int ex = targetX - x >> 8;
        int ey = targetY - y >> 8;
        return ex * ex + ey * ey;
    }
}

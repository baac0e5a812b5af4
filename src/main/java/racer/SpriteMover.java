package racer;

import com.siemens.mp.game.Sprite;

/**
 * Tracks a single effect sprite dropped by a car
 * and positions it each frame relative to the camera.
 */
class SpriteMover {

    public Car car;
    public Sprite sprite;
    public int posX;
    public int posY;
    public int velX;
    public int velY;
    public int ticks;

    public SpriteMover(Sprite s) {
        car = null;
        sprite = s;
        posX = 0;
        posY = 0;
        velX = 0;
        velY = 0;
        ticks = 0;
    }

    /** Advance one frame: reposition or hide if inactive. */
    public void move(int cameraX, int cameraY) {
        // ticks 0 means inactive. The sprite is parked off screen.
        if (ticks == 0) {
            sprite.setPosition(-8, -8);
            return;
        }
        ticks--;
        posX += velX;
        // Positions are in 1/256 px. Vertical speed is halved, matching Car's half-rate y
        // movement.
        posY += (velY >> 1);
        sprite.setPosition((posX >> 8) - cameraX - 4,
                           (posY >> 8) - cameraY - 4);
    }
}

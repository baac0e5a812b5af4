/*
 * Builds and runs one race view from the loaded track archive: it expands the compressed map into
 * a 64 by 64 tile grid, creates the four karts and the pooled effect and HUD sprites, and answers
 * track queries from the karts. Positions are fixed point, so x >> 8 is a pixel and x >> 11 is an
 * 8-pixel tile. Every update reads kart 0 to place the camera, sets each sprite and the HUD, and
 * paints everything into frameBuffer. paint then only copies that buffer, so update must run
 * first. computeRanking orders the karts and stores the player's place in Game.playerPlace.
 */
package racer;

import com.siemens.mp.game.GraphicObjectManager;
import com.siemens.mp.game.Sprite;
import com.siemens.mp.game.TiledBackground;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class RaceScreen
{
  /**
   * Holds the background, effect, kart, power and HUD sprites; update paints them all into
   * frameBuffer in one call.
   */
  private GraphicObjectManager sprites;
  private Sprite kartSprites[];
  private Sprite timerDigits[];
  private Sprite lapSprites[];
  private Sprite overlaySprites[];
  private Sprite powerSprite;
  private TiledBackground background;
  private Image frameBuffer;
  /**
   * tileMap holds 64 by 64 tile numbers in row-major order, each stored as its block value plus 3;
   * getTerrain subtracts the 3 again before indexing terrainMask.
   */
  private byte tileMap[], terrainMask[], waypoints[], trackData[];

  public int zoneCount;

  public Car karts[];

  public SpriteMover effects[];

  /**
   * Map pixel at the top-left corner of the view, recomputed from kart 0 on every update.
   */
  public int cameraX, cameraY;

  /**
   * time is split into digits as milliseconds; while countdown is non-zero, update decrements it
   * instead of refreshing the timer digits.
   */
  public int time, countdown;

  public int rankings[], rankCount;

  public int bestTime;

  public RaceScreen()
  {
    sprites = new GraphicObjectManager();

    int i, j, k, n, mapLen = Game.trackArchive.getSize("map");
    byte mapData[] = Game.trackArchive.getData("map");
    byte blkData[] = Game.trackArchive.getData("blk");
    terrainMask = Game.trackArchive.getData("msk");
    tileMap = new byte[64 * 64];
    // negative bytes encode a run: count follows as (129 + value), then the block index
    for (i = j = 0; i < mapLen;)
      if ((k = mapData[i++]) < 0)
        for (n = 129 + k, k = mapData[i++]; n > 0; n--)
        {
          // Each block index selects two bytes of blkData, so one map byte fills two horizontally
          // adjacent tiles; for example block 5 reads blkData[10] and blkData[11], and the run
          // byte -126 repeats the next block 3 times.
          tileMap[j + 0] = (byte)(3 + blkData[(k << 1) + 0]);
          tileMap[j + 1] = (byte)(3 + blkData[(k << 1) + 1]);
          j += 2;
        }
      else
      {
        tileMap[j + 0] = (byte)(3 + blkData[(k << 1) + 0]);
        tileMap[j + 1] = (byte)(3 + blkData[(k << 1) + 1]);
        j += 2;
      }

    byte tilData[], maskData[];
    maskData = new byte[(tilData = Game.trackArchive.getData("til")).length];
    // Every tile mask byte is set to 0xff before the background is built.
    for (i = 0; i < tilData.length; i++) maskData[i] = (byte)0xff;
    background = new TiledBackground(tilData, maskData, tileMap, 64, 64);
    sprites.addObject(background);

    waypoints = Game.trackArchive.getData("way");
    // The first waypoint byte is the zone count; the zone rectangles follow it.
    zoneCount = waypoints[0];

    trackData = Game.trackArchive.getData("dat");

    byte overlaySpr[], overlayMsk[], powerSpr[], powerMsk[], kartSpr[], kartMsk[];
    overlaySpr = Game.resources.getData("overlay.spr");
    overlayMsk = Game.resources.getData("overlay.msk");
    powerSpr = Game.resources.getData("power.spr");
    powerMsk = Game.resources.getData("power.msk");
    kartSpr = Game.resources.getData("kart.spr");
    kartMsk = Game.resources.getData("kart.msk");

    // Four pooled 8 by 8 overlay sprites (17 frames), each driven by one SpriteMover in effects.
    overlaySprites = new Sprite[4];
    overlaySprites[0] = new Sprite(overlaySpr, 0, 8, 8, overlayMsk, 0, 17);
    sprites.addObject(overlaySprites[0]);
    overlaySprites[1] = new Sprite(overlaySpr, 0, 8, 8, overlayMsk, 0, 17);
    sprites.addObject(overlaySprites[1]);
    overlaySprites[2] = new Sprite(overlaySpr, 0, 8, 8, overlayMsk, 0, 17);
    sprites.addObject(overlaySprites[2]);
    overlaySprites[3] = new Sprite(overlaySpr, 0, 8, 8, overlayMsk, 0, 17);
    sprites.addObject(overlaySprites[3]);

    effects = new SpriteMover[4];
    effects[0] = new SpriteMover(overlaySprites[0]);
    effects[1] = new SpriteMover(overlaySprites[1]);
    effects[2] = new SpriteMover(overlaySprites[2]);
    effects[3] = new SpriteMover(overlaySprites[3]);

    kartSprites = new Sprite[4];
    // Kart sprites are 24 by 24 with 80 frames and are not tied to a kart: update hands them out
    // again each frame in y order.
    kartSprites[0] = new Sprite(kartSpr, 0, 24, 24, kartMsk, 0, 80);
    sprites.addObject(kartSprites[0]);
    kartSprites[1] = new Sprite(kartSpr, 0, 24, 24, kartMsk, 0, 80);
    sprites.addObject(kartSprites[1]);
    kartSprites[2] = new Sprite(kartSpr, 0, 24, 24, kartMsk, 0, 80);
    sprites.addObject(kartSprites[2]);
    kartSprites[3] = new Sprite(kartSpr, 0, 24, 24, kartMsk, 0, 80);
    sprites.addObject(kartSprites[3]);

    karts = new Car[4];
    karts[0] = new Car(Game.driverIds[0], this);
    karts[1] = new Car(Game.driverIds[1], this);
    karts[2] = new Car(Game.driverIds[2], this);
    karts[3] = new Car(Game.driverIds[3], this);

    // Kart 0 is the one the camera and HUD follow; it takes speed and grip from columns 1 and 2 of
    // its driver's stats row, while the other karts use columns 4 and 5.
    karts[0].active = false;
    karts[0].maxSpeed = Game.driverStats[Game.driverIds[0]][1];
    karts[0].grip = Game.driverStats[Game.driverIds[0]][2];
    placeKart(0, karts[0]);
    karts[1].maxSpeed = Game.driverStats[Game.driverIds[1]][4];
    karts[1].grip = Game.driverStats[Game.driverIds[1]][5];
    placeKart(1, karts[1]);
    karts[2].maxSpeed = Game.driverStats[Game.driverIds[2]][4];
    karts[2].grip = Game.driverStats[Game.driverIds[2]][5];
    placeKart(2, karts[2]);
    karts[3].maxSpeed = Game.driverStats[Game.driverIds[3]][4];
    karts[3].grip = Game.driverStats[Game.driverIds[3]][5];
    placeKart(3, karts[3]);

    powerSprite = new Sprite(powerSpr, 0, 16, 16, powerMsk, 0, 3);

    powerSprite.setFrame(0);
    powerSprite.setPosition(-1, -1);
    sprites.addObject(powerSprite);

    lapSprites = new Sprite[5];
    lapSprites[0] = new Sprite(overlaySpr, 0, 8, 8, overlayMsk, 0, 17);
    lapSprites[1] = new Sprite(overlaySpr, 0, 8, 8, overlayMsk, 0, 17);
    lapSprites[2] = new Sprite(overlaySpr, 0, 8, 8, overlayMsk, 0, 17);
    lapSprites[3] = new Sprite(overlaySpr, 0, 8, 8, overlayMsk, 0, 17);
    lapSprites[4] = new Sprite(overlaySpr, 0, 8, 8, overlayMsk, 0, 17);

    // lapSprites[2] is rewritten on each update with the current lap and lapSprites[4] shows
    // Game.lapCount; the other three keep fixed frames.
    lapSprites[0].setFrame(13);
    lapSprites[1].setFrame(14);
    lapSprites[2].setFrame(1);
    lapSprites[3].setFrame(12);
    lapSprites[4].setFrame(Game.lapCount);

    lapSprites[0].setPosition(1, 1);
    lapSprites[1].setPosition(9, 1);
    lapSprites[2].setPosition(15, 1);
    lapSprites[3].setPosition(19, 1);
    lapSprites[4].setPosition(23, 1);

    sprites.addObject(lapSprites[0]);
    sprites.addObject(lapSprites[1]);
    sprites.addObject(lapSprites[2]);
    sprites.addObject(lapSprites[3]);
    sprites.addObject(lapSprites[4]);

    timerDigits = new Sprite[7];
    timerDigits[0] = new Sprite(overlaySpr, 0, 8, 8, overlayMsk, 0, 17);
    timerDigits[1] = new Sprite(overlaySpr, 0, 8, 8, overlayMsk, 0, 17);
    timerDigits[2] = new Sprite(overlaySpr, 0, 8, 8, overlayMsk, 0, 17);
    timerDigits[3] = new Sprite(overlaySpr, 0, 8, 8, overlayMsk, 0, 17);
    timerDigits[4] = new Sprite(overlaySpr, 0, 8, 8, overlayMsk, 0, 17);
    timerDigits[5] = new Sprite(overlaySpr, 0, 8, 8, overlayMsk, 0, 17);
    timerDigits[6] = new Sprite(overlaySpr, 0, 8, 8, overlayMsk, 0, 17);

    // Slots 0, 2, 3, 5 and 6 hold timer digits, and slots 1 and 4 keep the fixed frames 10 and 11
    // between the digit groups.
    timerDigits[0].setFrame(0);
    timerDigits[1].setFrame(10);
    timerDigits[2].setFrame(0);
    timerDigits[3].setFrame(0);
    timerDigits[4].setFrame(11);
    timerDigits[5].setFrame(0);
    timerDigits[6].setFrame(0);

    timerDigits[0].setPosition(75, 1);
    timerDigits[1].setPosition(78, 1);
    timerDigits[2].setPosition(81, 1);
    timerDigits[3].setPosition(85, 1);
    timerDigits[4].setPosition(88, 1);
    timerDigits[5].setPosition(91, 1);
    timerDigits[6].setPosition(95, 1);

    sprites.addObject(timerDigits[0]);
    sprites.addObject(timerDigits[1]);
    sprites.addObject(timerDigits[2]);
    sprites.addObject(timerDigits[3]);
    sprites.addObject(timerDigits[4]);
    sprites.addObject(timerDigits[5]);
    sprites.addObject(timerDigits[6]);

    frameBuffer = Image.createImage(104, 80);

    cameraX = cameraY = 0;
    time = countdown = 0;

    rankings = new int[4];
    rankCount = 0;

    bestTime = Game.bestTimes[Game.currentTrack];

    System.gc();
  }

  /**
   * Drops the references to sprites, karts and track tables so they can be collected; the object
   * cannot be updated afterwards.
   */
  public void release()
  {
    int i;
    for (i = 0; i < 5; i++) lapSprites[i] = null;
    lapSprites = null;
    for (i = 0; i < 7; i++) timerDigits[i] = null;
    timerDigits = null;
    powerSprite = null;
    for (i = 0; i < 4; i++) overlaySprites[i] = null;
    overlaySprites = null;
    for (i = 0; i < 4; i++) kartSprites[i] = null;
    kartSprites = null;
    karts[0] = karts[1] = karts[2] = karts[3] = null;
    karts = null;
    sprites = null;
    frameBuffer = null;
    terrainMask = null;
    waypoints = null;
    trackData = null;
    rankings = null;

    System.gc();
  }

  /**
   * Returns kart indices in ascending y order. Three bubble passes are enough for four entries,
   * and the second and third passes run only if the previous pass swapped something.
   */
  private int[] sortKartIndices()
  {
    int i, t, p[];
    boolean sorted;

    (p = new int[4])[0] = 0;
    p[1] = 1;
    p[2] = 2;
    p[3] = 3;
    for (sorted = false, i = 0; i < 3; i++)
      if (karts[p[i]].y > karts[p[i + 1]].y) { t = p[i]; p[i] = p[i + 1]; p[i + 1] = t; sorted = true; }
    if (sorted) for (sorted = false, i = 0; i < 3; i++)
      if (karts[p[i]].y > karts[p[i + 1]].y) { t = p[i]; p[i] = p[i + 1]; p[i + 1] = t; sorted = true; }
    if (sorted) for (i = 0; i < 3; i++)
      if (karts[p[i]].y > karts[p[i + 1]].y) { t = p[i]; p[i] = p[i + 1]; p[i + 1] = t; }

    return p;
  }

  public void update()
  {
    int i;

    // Places kart 0 at offset (50, 40) in the 104 by 80 view, then shifts the view ahead by the
    // average of the current and previous velocity in pixels; for example dx = prevDx = 512 moves
    // it 1024 >> 9 = 2 pixels.
    cameraX = (karts[0].x >> 8) - 50;
    cameraY = (karts[0].y >> 8) - 40;
    cameraX += (karts[0].dx + karts[0].prevDx) >> 9;
    cameraY += (karts[0].dy + karts[0].prevDy) >> 9;

    int[] p = sortKartIndices();
    // Kart sprites are assigned by y order, so which sprite draws which kart can change from frame
    // to frame.
    karts[p[0]].render(kartSprites[0], cameraX, cameraY);
    karts[p[1]].render(kartSprites[1], cameraX, cameraY);
    karts[p[2]].render(kartSprites[2], cameraX, cameraY);
    karts[p[3]].render(kartSprites[3], cameraX, cameraY);
    effects[0].move(cameraX, cameraY);
    effects[1].move(cameraX, cameraY);
    effects[2].move(cameraX, cameraY);
    effects[3].move(cameraX, cameraY);

    // A pending action shows its frame at the bottom-left; otherwise the 16-pixel sprite moves
    // fully off screen.
    if (karts[0].pendingAction != -1)
    {
      powerSprite.setFrame(karts[0].pendingAction);
      powerSprite.setPosition(1, 63);
    }
    else powerSprite.setPosition(-16, -16);

    // Shows laps + 1 modulo 10, so laps = 0 shows 1 and laps = 9 shows 0.
    lapSprites[2].setFrame((karts[0].laps + 1) % 10);

    background.setPositionInMap(cameraX, cameraY);

    if (countdown == 0)
    {
      // For example time = 83450 gives digits 1, 2 (8 % 6), 3, 4, 5 across the five digit slots.
      i = time / (1000 * 60);
      timerDigits[0].setFrame(i % 10);
      i = time / (1000 * 10);
      timerDigits[2].setFrame(i % 6);
      i = time / 1000;
      timerDigits[3].setFrame(i % 10);
      i = time / 100;
      timerDigits[5].setFrame(i % 10);
      i = time / 10;
      timerDigits[6].setFrame(i % 10);
    }
    else countdown--;

    // Draws the whole object manager into the off-screen buffer that paint copies to the display.
    sprites.paint(frameBuffer, 0, 0);
  }

  public void paint(Graphics g)
  {
    g.drawImage(frameBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
  }

  /**
   * Returns a 2-bit terrain class (0 to 3) for a fixed-point position. It reads terrainMask, which
   * stores 16 bytes per tile: two bytes per pixel row, each packing four pixels at 2 bits apiece.
   */
  public int getTerrain(int x, int y)
  {
    int i, j;

    // i is twice the pixel column inside the tile, which is that pixel's bit offset; j is the
    // pixel row, 0 to 7.
    i = ((x >> 7) & 0x0e);
    j = ((y >> 8) & 0x07);

    int k = (((y >> 11) & 0x3f) << 6) + ((x >> 11) & 0x3f);

    byte c;
    k = tileMap[k] - 3;
    // Columns 4 to 7 (i of 8 or more) live in the row's second byte. For example pixel x = 13
    // gives column 5, i = 10, so bits 2 and 3 of the second byte are read.
    if (i >= 8) { c = terrainMask[(k << 4) + (j << 1) + 1]; i = i & 7; }
    else c = terrainMask[(k << 4) + (j << 1) + 0];

    return (c >> i) & 0x03;
  }

  /**
   * Tests whether a position's tile lies inside a zone's inclusive tile rectangle; the position is
   * converted with x >> 11 and compared against the four bounds.
   */
  public boolean isInsideZone(int zone, int x, int y)
  {
    int zoneX, zoneY, i;

    zoneX = x >> 11;
    zoneY = y >> 11;

    // Zone n uses waypoint bytes 4n+1 to 4n+4, so zone 0 starts right after the count byte.
    i = zone << 2;
    if (zoneX < waypoints[i + 1]) return false;
    if (zoneY < waypoints[i + 2]) return false;
    if (zoneX > waypoints[i + 3]) return false;
    if (zoneY > waypoints[i + 4]) return false;

    return true;
  }

  public int getZoneCenterX(int zone)
  {
    int i;

    // Each zone is 4 bytes after the zone count at waypoints[0]: minimum tile x and y, then maximum
    // tile x and y, all inclusive.
    i = zone << 2;
    // Example: min x tile 10 and max x tile 13 give (23 >> 1) = 11, and 11 * 2048 + 1024 = 23552,
    // the center of tile 11 in fixed point.
    return (((waypoints[i + 1] + waypoints[i + 3]) >> 1) << 11) + 1024;
  }

  public int getZoneCenterY(int zone)
  {
    int i;

    i = zone << 2;
    return (((waypoints[i + 2] + waypoints[i + 4]) >> 1) << 11) + 1024;
  }

  /**
   * Same inclusive tile-rectangle test as isInsideZone, but against the checkpoint rectangles in
   * trackData.
   */
  public boolean isAtCheckpoint(int checkpoint, int x, int y)
  {
    int zoneX, zoneY, i;

    zoneX = x >> 11;
    zoneY = y >> 11;

    // Checkpoint 0 reads bytes 33 to 36, just past the eight kart rectangles.
    i = (checkpoint + 8) << 2;
    if (zoneX < trackData[i + 1]) return false;
    if (zoneY < trackData[i + 2]) return false;
    if (zoneX > trackData[i + 3]) return false;
    if (zoneY > trackData[i + 4]) return false;

    return true;
  }

  public void placeKart(int index, Car kart)
  {
    int i, cx, cy;

    // Outside game mode 0, only kart 0 is placed on the track; the other karts are put at the
    // origin with angle 0.
    if (Game.gameMode != 0 && kart != karts[0])
    {
      kart.x = 0; kart.y = 0;
      kart.angle = 0;
    }
    else
    {
      // Each kart uses two consecutive 4-byte rectangles in trackData: its start box and a box it
      // faces. Karts 0..3 therefore use rectangles 0..7, and isAtCheckpoint starts at rectangle 8.
      i = index << 3;
      cx = (((trackData[i + 1] + trackData[i + 3]) >> 1) << 11) + 1024;
      cy = (((trackData[i + 2] + trackData[i + 4]) >> 1) << 11) + 1024;

      kart.x = cx; kart.y = cy;

      cx = (((trackData[i + 5] + trackData[i + 7]) >> 1) << 11) + 1024;
      cy = (((trackData[i + 6] + trackData[i + 8]) >> 1) << 11) + 1024;

      // The facing angle comes from the vector from the start center to the facing-box center,
      // with the x difference negated and the y difference doubled before Game.angleTo.
      kart.angle = Game.angleTo((-(cx - kart.x)), ((kart.y - cy) << 1), 0, -1);
    }
  }

  /**
   * Starts a stationary smoke puff (frame 15, 25 ticks) at the kart's position in the first free
   * effect slot; if all four slots are busy, nothing happens.
   */
  public void addSmokeEffect(Car kart)
  {
    int i;
    // A slot is free when its ticks count is 0; i stays 4 when none is free.
    for (i = 0; i < 4; i++) if (effects[i].ticks == 0) break;

    if (i != 4)
    {
      effects[i].car = kart;
      effects[i].ticks = 25;
      effects[i].posX = kart.x;
      effects[i].posY = kart.y;
      effects[i].velX = 0;
      effects[i].velY = 0;
      effects[i].sprite.setFrame(15);
    }
  }

  public void addDustEffect(Car kart)
  {
    int i;
    for (i = 0; i < 4; i++) if (effects[i].ticks == 0) break;

    if (i != 4)
    {
      effects[i].car = kart;
      effects[i].ticks = 15;
      effects[i].posX = kart.x;
      effects[i].posY = kart.y;
      // Dust starts at the kart's velocity plus 16 times the sine-table direction for its angle;
      // the index is shifted by 64 for the second axis.
      effects[i].velX = kart.dx + (Game.sine[kart.angle] << 4);
      effects[i].velY = kart.dy + ((-Game.sine[64 + kart.angle]) << 4);
      effects[i].sprite.setFrame(16);
    }
  }

  /**
   * Ranks the four karts, best first, into rankings and sets Game.playerPlace to kart 0's
   * zero-based position.
   */
  public void computeRanking()
  {
    boolean sorted;
    int i, t, p[];
    p = new int[4];

    for (i = 0; i < 4; i++)
    {
      rankings[i] = i;
      // A finished kart scores 2^30 minus its finish place, so finish place 0 outranks place 1. A
      // racing kart scores by laps, then segment, then smaller distanceSq; for lap counts up to 3
      // this stays below any finished score.
      if (karts[i].finishPlace != -1) p[i] = (1 << 30) - karts[i].finishPlace;
      else p[i] = (karts[i].laps << 28) + ((karts[i].segment << 20) - karts[i].distanceSq());
    }

    // The same three-pass bubble sort, ordering by descending score.
    for (sorted = false, i = 0; i < 3; i++)
      if (p[rankings[i]] < p[rankings[i + 1]]) { t = rankings[i]; rankings[i] = rankings[i + 1]; rankings[i + 1] = t; sorted = true; }
    if (sorted) for (sorted = false, i = 0; i < 3; i++)
      if (p[rankings[i]] < p[rankings[i + 1]]) { t = rankings[i]; rankings[i] = rankings[i + 1]; rankings[i + 1] = t; sorted = true; }
    if (sorted) for (i = 0; i < 3; i++)
      if (p[rankings[i]] < p[rankings[i + 1]]) { t = rankings[i]; rankings[i] = rankings[i + 1]; rankings[i + 1] = t; }
    rankCount = 4;
    // i is the rank slot holding kart 0.
    for (i = 0; i < 4; i++) if (rankings[i] == 0) break;
    Game.playerPlace = i;
  }
}

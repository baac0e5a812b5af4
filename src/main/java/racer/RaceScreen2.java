/*
 * Runs one race. start builds a RaceScreen and the commands, run drives a fixed 167 ms tick until
 * state leaves -1, and stop releases the track and commands. Key callbacks record the pressed key,
 * which run turns into thrust, braking, steering or the stored item for kart 0, while karts 1 to 3
 * get only acceleration and steer themselves. Commands pause, exit, or open an options list and
 * help form that share cmdBack and this listener. run returns state: 1 to leave, 5 after all karts
 * finish, 7 when aborted, or 6 after saving a new record.
 */
package racer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

class RaceScreen2 extends RaceScreenBase implements CommandListener {

    private Command cmdBack;
    private Command cmdPause;
    private Command cmdResume;
    private Command cmdOptions;
    private Command cmdExit;

    private List optionsList;
    private Form helpForm;

    /**
     * -1 while racing. Any other value ends run and becomes its result. It is set from the UI
     * thread, hence volatile.
     */
    private volatile int state;
    /**
     * keyHeld and lastKey describe the key being acted on. keyUp defers the release to the end of
     * the current tick.
     */
    private boolean keyHeld;
    private int lastKey;
    private boolean keyUp;
    /**
     * Number of ticks the current key has been held, reset on each press.
     */
    private int holdTicks;
    private int mode;
    public RaceScreen track;
    /**
     * Cleared while the canvas is hidden so that run skips physics.
     */
    private volatile boolean visible;
    private boolean paused;
    private Image pauseIcon;
    /**
     * Counts loop passes and drives the pause icon's blink.
     */
    private int frame;

    public void start() {
        state = -1;
        keyHeld = false;
        keyUp = false;
        holdTicks = 0;
        track = new RaceScreen();
        // Initial camera position before the first track.update.
        track.cameraX = 256;
        track.cameraY = 300;
        paused = false;
        visible = true;
        mode = 0;
        frame = 0;
        track.update();
        pauseIcon = Game.resources.getImage("paused");
        cmdBack = new Command(Game.getString(101), Command.ITEM, 1);
        cmdPause = new Command(Game.getString(15), Command.ITEM, 2);
        cmdResume = new Command(Game.getString(16), Command.ITEM, 2);
        cmdOptions = new Command(Game.getString(3), Command.ITEM, 3);
        cmdExit = new Command(Game.getString(10), Command.ITEM, 4);
        addCommand(cmdBack);
        addCommand(cmdPause);
        addCommand(cmdOptions);
        addCommand(cmdExit);
        setCommandListener(this);
    }

    public void stop() {
        // The track is released before its reference is dropped, and System.gc follows once every
        // screen object is nulled.
        track.release();
        track = null;
        pauseIcon = null;
        setCommandListener(null);
        removeCommand(cmdBack);
        removeCommand(cmdPause);
        removeCommand(cmdResume);
        removeCommand(cmdOptions);
        removeCommand(cmdExit);
        cmdBack = null;
        cmdPause = null;
        cmdResume = null;
        cmdOptions = null;
        cmdExit = null;
        optionsList = null;
        helpForm = null;
        System.gc();
    }

    public void paint(Graphics g) {
        // Nothing is drawn once the race has ended, or after stop has cleared track.
        if (state != -1) {
            return;
        }
        if (track == null) {
            return;
        }
        track.paint(g);
        // The pause icon shows on 6 of every 8 frames, so it blinks. It is centred as a 24 by 24
        // image.
        if (paused && pauseIcon != null && (frame & 7) < 6) {
            g.drawImage(pauseIcon,
                    (getWidth() - 24) >> 1,
                    (getHeight() - 24) >> 1,
                    Graphics.TOP | Graphics.LEFT);
        }
    }

    public int run() {
        // last is the deadline of the next tick.
        long last = System.currentTimeMillis() + 167;
        while (state == -1) {
            frame++;
            // While hidden, the loop neither updates nor sleeps and only counts frames.
            if (!visible) {
                continue;
            }
            if (!paused) {
                Car car = track.karts[0];
                // The player's acceleration is column 0 of its driver's stats. A decay of 256
                // means no loss.
                int accel = Game.driverStats[Game.driverIds[0]][0];
                int decel = 256;
                int turn = 0;
                if (keyHeld) {
                    // negative codes are the device's joystick keys
                    switch (lastKey) {
                        case -62:
                        case Canvas.KEY_NUM6:
                            turn = 16;
                            break;
                        case -61:
                        case Canvas.KEY_NUM4:
                            turn = -16;
                            break;
                        // Braking gives no thrust, and speed keeps 192/256 per tick.
                        case -60:
                        case Canvas.KEY_NUM8:
                            accel = 0;
                            decel = 192;
                            break;
                        case -59:
                        case Canvas.KEY_NUM2:
                        case Canvas.KEY_NUM5:
                            // Uses the stored item. This runs on each tick the key stays held, but
                            // pendingAction is cleared after the first.
                            car.runPending();
                            break;
                        // The diagonal keys coast with a lighter decay of 240 while turning.
                        case Canvas.KEY_NUM7:
                            accel = 0;
                            decel = 240;
                            turn = -16;
                            break;
                        case Canvas.KEY_NUM9:
                            accel = 0;
                            decel = 240;
                            turn = 16;
                            break;
                        default:
                            break;
                    }
                }
                car.update(accel, decel, turn);
                // Other karts take column 3 of driverStats as acceleration, with full decay and no
                // steering input. Car.update steers them toward their zone targets.
                track.karts[1].update(Game.driverStats[Game.driverIds[1]][3], 256, 0);
                track.karts[2].update(Game.driverStats[Game.driverIds[2]][3], 256, 0);
                track.karts[3].update(Game.driverStats[Game.driverIds[3]][3], 256, 0);
                // Track time advances by the nominal tick, not by the measured time.
                track.time += 167;
                track.update();
                // rankCount reaches 4 once all four karts have finished. It then counts up each
                // tick, so state 5 follows six ticks, about a second, later.
                if (track.rankCount >= 4) {
                    track.rankCount++;
                    if (track.rankCount >= 10) {
                        state = 5;
                    }
                }
            }
            repaint();
            long now = System.currentTimeMillis();
            try {
                // Sleeps until the deadline and moves it on by one tick. When the loop is late,
                // the next deadline is set from now, so missed ticks are not caught up.
                if (last > now) {
                    synchronized (this) {
                        Thread.sleep(last - now);
                        last += 167;
                    }
                } else {
                    last = now + 167;
                }
            } catch (InterruptedException e) {
            }
            // A release takes effect only after the tick, so even a quick tap is acted on for one
            // tick.
            if (keyUp) {
                keyUp = false;
                keyHeld = false;
            } else if (keyHeld) {
                holdTicks++;
            }
        }
        // Final repaint. paint now draws nothing because state is set.
        repaint();
        // bestTime holds the player's fastest lap, in ms of track time. An aborted race (state
        // 7) never sets a record. A new record saves, keeps the intended next state in
        // menuState, and returns 6.
        if (state != 7 && track.bestTime < Game.bestTimes[Game.currentTrack]) {
            Game.recordHolders[Game.currentTrack] = Game.playerName;
            Game.bestTimes[Game.currentTrack] = track.bestTime;
            Game.save("MHKR-Data");
            Game.menuState = state;
            state = 6;
        }
        return state;
    }

    /**
     * Ends run with 7, which also skips the record check.
     */
    public void abort() {
        state = 7;
    }

    protected void keyPressed(int keyCode) {
        // Key code -12 leaves the race at once with state 1.
        if (keyCode == -12) {
            state = 1;
            return;
        }
        keyHeld = true;
        keyUp = false;
        lastKey = keyCode;
        holdTicks = 0;
    }

    protected void keyReleased(int keyCode) {
        // Only flags the release. run clears keyHeld after the current tick.
        keyUp = true;
    }

    protected void showNotify() {
        visible = true;
    }

    protected void hideNotify() {
        visible = false;
    }

    public void commandAction(Command c, Displayable d) {
        // One listener serves this canvas, optionsList and helpForm, told apart by the
        // displayable.
        if (d == this) {
            if (c == cmdBack) {
                // no action while on the race screen
            } else if (c == cmdPause) {
                // Pausing swaps cmdPause for cmdResume. run keeps looping and repainting but skips
                // the updates.
                paused = true;
                removeCommand(cmdPause);
                addCommand(cmdResume);
                return;
            } else if (c == cmdResume) {
                paused = false;
                addCommand(cmdPause);
                removeCommand(cmdResume);
                return;
            } else if (c == cmdOptions) {
                // A fresh list is built each time so the sound and vibration labels match the
                // current settings.
                optionsList = new List(Game.getString(3), List.IMPLICIT);
                optionsList.append(Game.getString(9), null);
                optionsList.append(Game.getString(Game.soundEnabled ? 22 : 23), null);
                optionsList.append(Game.getString(Game.vibrationEnabled ? 24 : 25), null);
                optionsList.addCommand(cmdBack);
                optionsList.setCommandListener(this);
                Game.display.setCurrent(optionsList);
                return;
            } else if (c == cmdExit) {
                state = 1;
                return;
            } else {
                return;
            }
        } else if (d == helpForm) {
            // Back from help returns to the options list.
            if (c == cmdBack) {
                Game.display.setCurrent(optionsList);
                helpForm = null;
                return;
            }
            return;
        } else if (d == optionsList) {
            // Back from the options list returns to the race.
            if (c == cmdBack) {
                Game.display.setCurrent(this);
                optionsList = null;
                return;
            }
            // Any other command from the IMPLICIT list is a selection: 0 is help, 1 sound, 2
            // vibration.
            int idx = optionsList.getSelectedIndex();
            switch (idx) {
                case 0:
                    helpForm = new Form(Game.getString(18));
                    helpForm.append(new StringItem("", Game.getString(19)));
                    helpForm.addCommand(cmdBack);
                    helpForm.setCommandListener(this);
                    Game.display.setCurrent(helpForm);
                    return;
                case 1:
                    Game.soundEnabled = !Game.soundEnabled;
                    // Toggles update the label in place and are saved at once.
                    optionsList.set(idx, Game.getString(Game.soundEnabled ? 22 : 23), null);
                    Game.save("MHKR-Data");
                    return;
                case 2:
                    Game.vibrationEnabled = !Game.vibrationEnabled;
                    optionsList.set(idx, Game.getString(Game.vibrationEnabled ? 24 : 25), null);
                    Game.save("MHKR-Data");
                    return;
                default:
                    return;
            }
        }
        return;
    }
}

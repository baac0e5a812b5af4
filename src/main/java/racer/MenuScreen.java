/*
 * Ends a race. start uses the track and Game.playerPlace to decide whether a continue command is
 * offered, and a win on track 4 bumps and saves Game.unlockCount. run repaints, then spins until
 * commandAction or abort sets result, and returns it as the next screen code: 1 to quit, 2 for the
 * next track, 7 when aborted. paint picks one of three text layouts from showContinue and
 * trackUnlocked.
 */
package racer;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Shows the race result and, when the place qualifies, offers
 * moving on to the next track.
 */
class MenuScreen extends RaceScreenBase implements CommandListener {

    /**
     * Written by the command callback and abort on other threads and polled by run, hence
     * volatile. -1 means no choice has been made yet.
     */
    volatile int result;

    private boolean showContinue;
    private boolean trackUnlocked;
    private Command cmdPlay;
    private Command cmdQuit;

    public MenuScreen() {
        result = -1;
    }

    public void start() {
        result = -1;
        cmdPlay = new Command(Game.getString(123), Command.SCREEN, 1);
        cmdQuit = new Command(Game.getString(2), Command.BACK, 2);
        addCommand(cmdQuit);
        setCommandListener(this);
        showContinue = false;
        trackUnlocked = false;
        switch (Game.currentTrack) {
            case 0:
            case 1:
            case 2:
                // Places count from 0, so tracks 0 to 2 need first or second place, while tracks 3
                // and 4 need first.
                if (Game.playerPlace < 2) {
                    showContinue = true;
                }
                break;
            case 3:
                if (Game.playerPlace == 0) {
                    showContinue = true;
                }
                break;
            case 4:
                if (Game.playerPlace == 0) {
                    showContinue = true;
                    // The unlock counter stops at 2 and is saved at once. trackUnlocked selects the
                    // longer message in paint.
                    if (Game.unlockCount < 2) {
                        Game.unlockCount++;
                        Game.save("MHKR-Data");
                        trackUnlocked = true;
                    }
                }
                break;
        }
        // Adding cmdQuit again has no effect when it is already on the screen.
        if (showContinue) {
            addCommand(cmdPlay);
            addCommand(cmdQuit);
        } else {
            removeCommand(cmdPlay);
            addCommand(cmdQuit);
        }
    }

    public void stop() {
        setCommandListener(null);
        removeCommand(cmdPlay);
        removeCommand(cmdQuit);
        cmdPlay = null;
        cmdQuit = null;
    }

    public int run() {
        repaint();
        // Busy-waits, yielding, until a choice arrives.
        while (result == -1) {
            try {
                Thread.yield();
            } catch (Exception e) {
            }
        }
        return result;
    }

    public void commandAction(Command c, Displayable d) {
        if (c == cmdQuit) {
            result = 1;
        } else if (c == cmdPlay) {
            // Track 4 is the last one, so continuing from it leaves the same way as quitting.
            if (Game.currentTrack == 4) {
                result = 1;
            } else {
                // Advances the shared track index before returning 2, so the next race uses the
                // new track.
                Game.currentTrack++;
                result = 2;
            }
        }
    }

    public void abort() {
        result = 7;
    }

    public void paint(Graphics g) {
        Font small = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        Font bold = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
        g.setColor(0x00FFFFFF);
        // Text is centred on x = 50 whatever the screen width.
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0);
        if (showContinue) {
            if (trackUnlocked) {
                g.setFont(bold);
                g.drawString(Game.getString(124), 50, 2, Graphics.TOP | Graphics.HCENTER);
                g.setFont(small);
                // String 102 + playerPlace names the place reached.
                g.drawString(Game.getString(102 + Game.playerPlace), 50, 20, Graphics.TOP | Graphics.HCENTER);
                g.drawString(Game.getString(126), 50, 38, Graphics.TOP | Graphics.HCENTER);
                g.drawString(Game.getString(127), 50, 48, Graphics.TOP | Graphics.HCENTER);
                g.drawString(Game.getString(128), 50, 58, Graphics.TOP | Graphics.HCENTER);
            } else {
                g.setFont(bold);
                g.drawString(Game.getString(124), 50, 20, Graphics.TOP | Graphics.HCENTER);
                g.setFont(small);
                g.drawString(Game.getString(102 + Game.playerPlace), 50, 40, Graphics.TOP | Graphics.HCENTER);
            }
        } else {
            g.setFont(bold);
            g.drawString(Game.getString(125), 50, 2, Graphics.TOP | Graphics.HCENTER);
            g.setFont(small);
            g.drawString(Game.getString(102 + Game.playerPlace), 50, 20, Graphics.TOP | Graphics.HCENTER);
            // Tracks below 3 show string 107, and the rest show 106.
            g.drawString(
                    Game.currentTrack < 3 ? Game.getString(107) : Game.getString(106),
                    50, 40, Graphics.TOP | Graphics.HCENTER);
        }
    }

    public int getResult() {
        return result;
    }
}

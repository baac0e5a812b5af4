/*
 * Abstract canvas for the game's screens. Subclasses implement the start, stop, run and abort
 * lifecycle, in which run blocks and returns an integer code that selects the next screen. Two
 * shared helpers paint the loading label, string 26, with a progress bar below it; drawTitle adds
 * the track and driver lines above.
 */
package racer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Base screen providing loading bar rendering (drawLoading/drawTitle).
 */
abstract class RaceScreenBase extends Canvas {

    public abstract void start();

    public abstract void stop();

    /**
     * Blocks until the screen is done, then returns the code that selects what comes next.
     */
    public abstract int run();

    /**
     * Makes a running run return early. MenuScreen and RaceScreen2 have it return 7.
     */
    public abstract void abort();

    /** Draw a loading progress bar. */
    protected void drawLoading(Graphics g, int loaded, int total) {
        Font f = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        String label = Game.getString(26);
        int labelW = f.stringWidth(label);
        int labelH = f.getHeight();
        // Centres the label horizontally with its bottom at mid-height, which leaves the bar just
        // below the centre.
        int x = (getWidth() - labelW) >> 1;
        int y = (getHeight() >> 1) - labelH;
        g.setColor(0x00FFFFFF);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setFont(f);
        g.setColor(0);
        g.drawString(label, x, y, Graphics.TOP | Graphics.LEFT);
        // With a total of 0 or less, only the label is drawn.
        if (total > 0) {
            // The fill is loaded/total of the label width, capped at full. For example, a label 60
            // wide with 3 of 12 loaded fills 15 pixels.
            int barW = labelW * loaded / total;
            if (barW > labelW) {
                barW = labelW;
            }
            g.drawRect(x, y + labelH + 1, labelW, 8);
            g.fillRect(x, y + labelH + 1, barW, 8);
        }
        System.gc();
    }

    /** Draw the title screen with player info and loading bar. */
    protected void drawTitle(Graphics g, int loaded, int total) {
        Font smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        Font boldFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
        g.setColor(0x00FFFFFF);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0);
        g.setFont(smallFont);
        // The track name, string 110 + currentTrack, and the player's car name sit under bold
        // headings at y 0 and 24, all centred on x = 50.
        g.drawString(Game.getString(110 + Game.currentTrack), 50, 10,
                Graphics.TOP | Graphics.HCENTER);
        g.drawString(Game.carNames[Game.driverIds[0]], 50, 34,
                Graphics.TOP | Graphics.HCENTER);
        g.setFont(boldFont);
        g.drawString(Game.getString(83), 50, 0,
                Graphics.TOP | Graphics.HCENTER);
        g.drawString(Game.getString(84), 50, 24,
                Graphics.TOP | Graphics.HCENTER);
        int barY;
        // gameMode 0 adds a line at y 47, which pushes the loading label from 50 down to 60.
        if (Game.gameMode == 0) {
            g.drawString(
                    Game.currentTrack < 3 ? Game.getString(107) : Game.getString(106),
                    50, 47, Graphics.TOP | Graphics.HCENTER);
            barY = 60;
        } else {
            barY = 50;
        }
        g.setFont(smallFont);
        String label = Game.getString(26);
        int labelW = smallFont.stringWidth(label);
        int labelH = smallFont.getHeight();
        int x = (getWidth() - labelW) >> 1;
        g.drawString(label, x, barY, Graphics.TOP | Graphics.LEFT);
        if (total > 0) {
            int barW = labelW * loaded / total;
            if (barW > labelW) {
                barW = labelW;
            }
            g.drawRect(x, barY + labelH + 1, labelW, 8);
            g.fillRect(x, barY + labelH + 1, barW, 8);
        }
        System.gc();
    }
}

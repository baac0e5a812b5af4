/*
 * Reads every entry of resources.bin through Game.resources while drawing a progress bar. It
 * returns 1 when done, or 7 when the file reports no entries.
 */
package racer;

import javax.microedition.lcdui.Graphics;

/**
 * Shows a loading progress bar while resources are read from the .bin
 * file.
 */
class LoadingScreen extends RaceScreenBase {

    private int loaded = -1;
    private int total = -1;

    public void start() {
        loaded = -1;
        total = -1;
    }

    public void paint(Graphics g) {
        if (total != -1) {
            drawLoading(g, loaded, total);
        }
    }

    public void stop() {
    }

    public int run() {
        // A total of 0 makes paint draw the label without a bar until the entry count is known.
        total = 0;
        repaint();
        total = Game.resources.openResource("/resources.bin");
        if (total == 0) {
            return 7;
        }
        loaded = 0;
        repaint();
        while (Game.resources.readNext() > 0) {
            loaded++;
            repaint();
            // Forces each bar step onto the screen before the next read.
            serviceRepaints();
        }
        try {
            Thread.sleep(100);
        } catch (Exception e) {
        }
        System.gc();
        return 1;
    }

    public void abort() {
    }
}

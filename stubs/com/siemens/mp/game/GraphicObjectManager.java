/*
 * Stand-in for the phone maker's game API, which no registry serves: a small working replacement.
 * Paints its objects, in the order they were added, into an image.
 */
package com.siemens.mp.game;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public class GraphicObjectManager {

    private final Vector objects = new Vector();

    public void addObject(GraphicObject object) {
        objects.addElement(object);
    }

    public void paint(Image image, int x, int y) {
        int width = image.getWidth();
        int height = image.getHeight();
        int[] rgb = new int[width * height];
        image.getRGB(rgb, 0, width, 0, 0, width, height);
        for (int i = 0; i < objects.size(); i++) {
            ((GraphicObject) objects.elementAt(i)).paint(rgb, width, height, x, y);
        }
        image.getGraphics().drawRGB(rgb, 0, width, 0, 0, width, height, false);
    }
}

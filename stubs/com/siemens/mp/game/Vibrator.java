/*
 * Stand-in for the phone's vibration motor, a device: it prints what it was asked to do.
 */
package com.siemens.mp.game;

public class Vibrator {

    public static void triggerVibrator(int duration) {
        System.out.println("Vibrator: " + duration + " ms");
    }
}

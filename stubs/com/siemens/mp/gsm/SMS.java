/*
 * Stand-in for the phone's SMS sender, a device: it prints what it was asked to send.
 */
package com.siemens.mp.gsm;

public class SMS {

    public static void send(String number, String text) {
        System.out.println("SMS to " + number + ": " + text);
    }
}

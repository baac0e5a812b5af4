/*
 * Runs the game's main menu: a splash canvas with commands for race, time trial, options and exit,
 * plus an options list and a help form. start() must come before each run(), since it resets
 * choice to -1, adds the commands and loads the three images; stop() releases them again. run()
 * polls the volatile choice field, which key presses, command callbacks or abort() set, and
 * returns it once it leaves -1. A single listener serves all three screens and tells them apart by
 * the Displayable passed in.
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

/**
 * Main menu canvas. run() blocks until choice leaves -1 and returns it: 4 starts a race with
 * Game.gameMode already set, and 7 exits.
 */
class MainMenu extends RaceScreenBase implements CommandListener {
    private Command raceCommand;
    private Command timeTrialCommand;
    private Command optionsCommand;
    private Command exitCommand;
    private Command backCommand;

    /**
     * Built anew on each options command and set to null by its back command, so its labels always
     * match the current settings.
     */
    private List optionsList;
    private Form helpForm;

    private Image logoImage;
    private Image devImage;
    private Image publisherImage;
    /**
     * Starts as the publisher image, becomes the logo after about four seconds in run(), or the
     * dev image once the key sequence completes.
     */
    private Image currentImage;

    private int frameCounter = 0;
    /**
     * Progress through the key sequence, from 0 to 6; 6 is final and holds until run() resets it.
     */
    private int cheatStep = 0;
    /**
     * Volatile so the value written by UI callbacks is seen by the polling loop in run().
     */
    private volatile int choice;

    public MainMenu() {
    }

    public void start() {
        choice = -1;

        // Commands
        raceCommand    = new Command(Game.getString(136), Command.ITEM, 1);
        timeTrialCommand = new Command(Game.getString(137), Command.ITEM, 2);
        optionsCommand = new Command(Game.getString(1), Command.SCREEN, 3);
        exitCommand    = new Command(Game.getString(2), Command.SCREEN, 4);
        // Never added to this canvas; it serves only as the back command of the options list and
        // the help form.
        backCommand    = new Command(Game.getString(101), Command.BACK, 2);

        addCommand(raceCommand);
        addCommand(timeTrialCommand);
        addCommand(optionsCommand);
        addCommand(exitCommand);

        logoImage = Game.resources.getImage("logo");
        devImage = Game.resources.getImage("dev");
        publisherImage = Game.resources.getImage("publisher");
        currentImage = publisherImage;
        setCommandListener(this);

        System.gc();
    }

    public void stop() {
        currentImage = null;
        logoImage = null;
        devImage = null;
        publisherImage = null;

        setCommandListener(null);
        removeCommand(raceCommand);
        removeCommand(timeTrialCommand);
        removeCommand(optionsCommand);
        removeCommand(exitCommand);

        raceCommand = null;
        timeTrialCommand = null;
        optionsCommand = null;
        exitCommand = null;
        backCommand = null;
        optionsList = null;
        helpForm = null;

        System.gc();
    }

    public void paint(Graphics g) {
        // Once a choice is made nothing is drawn, so the final repaint in run() shows no image.
        if (choice == -1 && currentImage != null) {
            g.drawImage(currentImage, 0, 0, Graphics.LEFT | Graphics.TOP);
        }
    }

    protected void keyPressed(int keyCode) {
        // Device-specific soft keys
        if (keyCode == -62) {
            // Acts the same as the race command.
            choice = 4;
            Game.gameMode = 0;
        } else if (keyCode == -12) {
            choice = 7;
        }

        // Secret key sequence: * # 1 5 9 #
        switch (cheatStep) {
            // A wrong key resets to 0 without being rechecked as a star, so "* * # 1 5 9 #" fails:
            // the second star drops to 0 and the following pound is then not a star.
            case 0:
                if (keyCode == Canvas.KEY_STAR) {
                    cheatStep = 1;
                } else {
                    cheatStep = 0;
                }
                break;

            case 1:
                if (keyCode == Canvas.KEY_POUND) {
                    cheatStep = 2;
                } else {
                    cheatStep = 0;
                }
                break;

            case 2:
                if (keyCode == Canvas.KEY_NUM1) {
                    cheatStep = 3;
                } else {
                    cheatStep = 0;
                }
                break;

            case 3:
                if (keyCode == Canvas.KEY_NUM5) {
                    cheatStep = 4;
                } else {
                    cheatStep = 0;
                }
                break;

            case 4:
                if (keyCode == Canvas.KEY_NUM9) {
                    cheatStep = 5;
                } else {
                    cheatStep = 0;
                }
                break;

            case 5:
                if (keyCode == Canvas.KEY_POUND) {
                    cheatStep = 6;
                    // Step 6 ignores all later keys, so the dev image cannot be reset by further
                    // typing.
                    currentImage = devImage;
                } else {
                    cheatStep = 0;
                }
                break;

            case 6:
            default:
                break;
        }
    }

    public int run() {
        cheatStep = 0;
        // Compared before incrementing, the counter equals 40 on the fortieth pass, about four
        // seconds of 100 ms sleeps; it then climbs past 40, so the logo swap happens once.
        frameCounter = 1;

        while (true) {
            // Checked before sleeping, so a choice made during a sleep is seen up to 100 ms later.
            if (choice != -1) {
                break;
            }

            repaint();

            try {
                Thread.sleep(100);
            } catch (Exception e) {
                // ignore
            }

            if (frameCounter++ == 40) {
                // If the sequence completed first, the dev image is kept instead of the logo.
                if (cheatStep != 6) {
                    currentImage = logoImage;
                }
            }
        }

        repaint();

        return choice;
    }


    public void abort() {
        // Lets other code end run(); it returns 7 like the exit command.
        choice = 7;
    }

    public void commandAction(Command c, Displayable d) {
        // === Main screen (d == this) ===
        if (d == this) {
            // Both race commands return 4; only Game.gameMode, 0 or 1, tells them apart.
            if (c == raceCommand) {
                choice = 4;
                Game.gameMode = 0;
            } else if (c == timeTrialCommand) {
                choice = 4;
                Game.gameMode = 1;
            } else if (c == optionsCommand) {
                // Build the options list
                optionsList = new List(Game.getString(3), List.IMPLICIT);

                // The first item opens the help
                optionsList.append(Game.getString(9), null);

                // The others show the current settings
                optionsList.append(Game.getString(Game.soundEnabled ? 22 : 23), null);
                optionsList.append(Game.getString(Game.vibrationEnabled ? 24 : 25), null);

                optionsList.addCommand(backCommand);
                optionsList.setCommandListener(this);
                // The canvas stops being current while the list shows, but run() keeps looping
                // since choice is still -1.
                Game.display.setCurrent(optionsList);
            } else if (c == exitCommand) {
                choice = 7;
            }
        }

        // === In the options list (d == optionsList) ===
        else if (d == optionsList) {
            if (c == backCommand) {
                Game.display.setCurrent(this);
                optionsList = null;
            } else {
                // Indexes match the append order above: help, sound, vibration.
                int index = optionsList.getSelectedIndex();
                switch (index) {
                    case 0:
                        helpForm = new Form(Game.getString(18));
                        helpForm.append(new StringItem("", Game.getString(19)));
                        helpForm.addCommand(backCommand);
                        helpForm.setCommandListener(this);
                        Game.display.setCurrent(helpForm);
                        break;

                    case 1:
                        Game.soundEnabled = !Game.soundEnabled;
                        // The label is replaced in place and the settings saved after every
                        // toggle.
                        optionsList.set(index, Game.getString(Game.soundEnabled ? 22 : 23), null);
                        Game.save("MHKR-Data");

                        break;

                    case 2:
                        Game.vibrationEnabled = !Game.vibrationEnabled;
                        optionsList.set(index, Game.getString(Game.vibrationEnabled ? 24 : 25), null);
                        Game.save("MHKR-Data");

                        break;
                }
            }
        }

        // === In the help (d == helpForm) ===
        else if (d == helpForm) {
            if (c == backCommand) {
                // The list instance is still present here, since only its own back command clears
                // it.
                Game.display.setCurrent(optionsList);
                helpForm = null;
            }
        }
    }
}

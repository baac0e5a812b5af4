/*
 * Drives MainMenu directly through commandAction and keyPressed. Helpers start a fresh menu, fire
 * one command, then read the next screen's index from run. The checks cover the game mode each
 * choice sets, option toggles that are saved at once, the help text, and a key sequence that keeps
 * the dev splash. setUp loads resources.bin first because the menu's images come from
 * Game.resources.
 */
package racer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.Test;

public class MainMenuTest {

    @BeforeClass
    public static void setUp() throws Exception {
        Emulator.core();
        Game.resources.loadAll("/resources.bin");
    }

    /**
     * The command is handled before run, so run returns the index of the screen that command leads
     * to; stop ends the menu after.
     */
    private static int choose(String command) throws Exception {
        MainMenu menu = new MainMenu();
        menu.start();
        menu.commandAction((Command) Emulator.field(menu, command), menu);
        int next = menu.run();
        menu.stop();
        return next;
    }

    @Test
    public void raceAndTimeTrialLeadToSetupAndExitEnds() throws Exception {
        // 4 is the setup screen for both modes; only Game.gameMode differs, 1 for time trial and 0
        // for race.
        assertEquals(4, choose("timeTrialCommand"));
        assertEquals(1, Game.gameMode);
        assertEquals(4, choose("raceCommand"));
        assertEquals(0, Game.gameMode);
        // 7 is the index that ends the app.
        assertEquals(7, choose("exitCommand"));
    }

    @Test
    public void optionsShowHelpAndSaveEachToggleAtOnce() throws Exception {
        MainMenu menu = new MainMenu();
        menu.start();
        menu.commandAction((Command) Emulator.field(menu, "optionsCommand"), menu);
        List options = (List) Emulator.field(menu, "optionsList");

        boolean sound = Game.soundEnabled;
        boolean vibration = Game.vibrationEnabled;
        // Index 1 toggles sound and index 2 toggles vibration, each by a select command.
        options.setSelectedIndex(1, true);
        menu.commandAction(List.SELECT_COMMAND, options);
        options.setSelectedIndex(2, true);
        menu.commandAction(List.SELECT_COMMAND, options);
        // Row 1's label follows the toggle: text 23 if sound was on before, text 22 if it was off.
        assertEquals(Game.getString(sound ? 23 : 22), options.getString(1));
        Game.soundEnabled = sound;
        Game.vibrationEnabled = vibration;
        // The statics go back to their old values before loading, so the flipped values can come
        // only from the saved record.
        Game.loadData("MHKR-Data");
        assertEquals(!sound, Game.soundEnabled);
        assertEquals(!vibration, Game.vibrationEnabled);

        options.setSelectedIndex(0, true);
        menu.commandAction(List.SELECT_COMMAND, options);
        Form help = (Form) Emulator.field(menu, "helpForm");
        // Row 0 opens help, whose first item is text 19.
        assertEquals(Game.getString(19), ((StringItem) help.get(0)).getText());
        menu.stop();
    }

    @Test
    public void secretKeysKeepTheDevImageInsteadOfTheLogo() throws Exception {
        final MainMenu menu = new MainMenu();
        menu.start();
        final int[] next = {-1};
        // run blocks until the menu ends, so it gets its own thread while this thread sends keys.
        Thread thread = new Thread() {
            public void run() {
                next[0] = menu.run();
            }
        };
        thread.start();
        // run starts the sequence at step 0, so the keys come once it runs.
        assertTrue(Emulator.await(() -> (Integer) Emulator.field(menu, "frameCounter") > 1));
        // The six keys in order: star, pound, 1, 5, 9, pound.
        int[] keys = {Canvas.KEY_STAR, Canvas.KEY_POUND, Canvas.KEY_NUM1, Canvas.KEY_NUM5,
            Canvas.KEY_NUM9, Canvas.KEY_POUND};
        for (int i = 0; i < keys.length; i++) {
            menu.keyPressed(keys[i]);
        }
        // The splash turns on the 40th pass of run, about 4 seconds in.
        assertTrue(Emulator.await(() -> (Integer) Emulator.field(menu, "frameCounter") > 41));
        // After the splash turn the menu must still show the dev image, not the logo.
        assertSame(Emulator.field(menu, "devImage"), Emulator.field(menu, "currentImage"));
        // abort makes the blocked run return, so the join ends.
        menu.abort();
        thread.join();
        // An aborted run returns 7, the same index as exit.
        assertEquals(7, next[0]);
        menu.stop();
    }
}

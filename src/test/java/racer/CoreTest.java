/*
 * Runs the whole MIDlet under the emulator. It starts the app and drives the menu, the name box
 * and the driver list through their command handlers until a race is running. Then it pauses and
 * resumes the host and checks that the same game thread carries the race on. Finally it destroys
 * the app and waits for that thread to end.
 */
package racer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

public class CoreTest {

    @Test
    public void theHostPausesAndResumesARaceThatGoesOnThenClosesAndTheRaceEnds() throws Exception {
        Core core = Emulator.core();
        core.startApp();
        Thread game = (Thread) Emulator.field(core, "gameThread");
        RaceScreenBase[] screens = (RaceScreenBase[]) Emulator.field(core, "screens");
        MainMenu menu = (MainMenu) screens[1];
        // More than one frame means the menu's loop is running before any command reaches it.
        assertTrue(Emulator.await(() -> (Integer) Emulator.field(menu, "frameCounter") > 1));
        menu.commandAction((Command) Emulator.field(menu, "raceCommand"), menu);
        SetupScreen setup = (SetupScreen) screens[4];
        assertTrue(Emulator.await(() -> Game.display.getCurrent() instanceof TextBox));
        TextBox nameBox = (TextBox) Game.display.getCurrent();
        nameBox.setString("Ann");
        setup.commandAction((Command) Emulator.field(setup, "nextCommand"), nameBox);
        // Choosing from the driver list leads through loading to the race that screens[3] holds.
        setup.commandAction(List.SELECT_COMMAND, (List) Emulator.field(setup, "driverList"));
        RaceScreen2 race = (RaceScreen2) screens[3];
        // A positive race time shows the race is being updated.
        assertTrue(Emulator.await(() -> race.track != null && race.track.time > 0));

        core.pauseApp();
        core.startApp();
        // Resuming must reuse the running game thread, not start a second one.
        assertSame(game, Emulator.field(core, "gameThread"));
        // The display's events run in turn; a screen shown again is hidden by an event queued
        // behind its show, so the inner call runs after both.
        boolean[] shown = {false};
        Game.display.callSerially(() -> Game.display.callSerially(() -> shown[0] = true));
        assertTrue(Emulator.await(() -> shown[0]));
        int time = race.track.time;
        // Race time more than 1000 past the value after resuming shows the race went on rather
        // than staying paused.
        assertTrue(Emulator.await(() -> race.track.time > time + 1000));

        core.destroyApp(true);
        // The join is limited to a minute, so a thread that never ends fails the test instead of
        // hanging it.
        game.join(60000);
        assertFalse(game.isAlive());
        assertNull(Emulator.field(core, "currentScreen"));
    }
}

/*
 * Walks the setup screens, reaching each component and command by field name through
 * Emulator.field. In race mode 0, a name leads straight to the driver list. In time-trial mode 1,
 * a track list comes between them. A driver's info form can be opened, and Back steps through
 * every screen to the start. start(mode, unlocked) loads resources, sets Game.gameMode and
 * Game.unlockCount before start(), then fetches the name box and the Next and Back commands.
 */
package racer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

public class SetupScreenTest {

    private SetupScreen setup;
    private TextBox nameBox;
    private Command next;
    private Command back;

    private void start(int mode, int unlocked) throws Exception {
        Emulator.core();
        Game.resources.loadAll("/resources.bin");
        Game.gameMode = mode;
        Game.unlockCount = unlocked;
        setup = new SetupScreen();
        setup.start();
        nameBox = (TextBox) Emulator.field(setup, "nameBox");
        next = (Command) Emulator.field(setup, "nextCommand");
        back = (Command) Emulator.field(setup, "backCommand");
    }

    private Object field(String name) throws Exception {
        return Emulator.field(setup, name);
    }

    @Test
    public void raceGoesFromANameToTheDriversAtTrackZeroAndDrawsThreeOthers() throws Exception {
        start(0, 0);
        Game.currentTrack = 3;
        // An empty name is refused: nextState stays -1 and currentTrack keeps the 3 set just
        // before.
        nameBox.setString("");
        setup.commandAction(next, nameBox);
        assertEquals(-1, field("nextState"));
        assertEquals(3, Game.currentTrack);

        nameBox.setString("Ann");
        // A real name is stored, and race mode resets the track to 0.
        setup.commandAction(next, nameBox);
        assertEquals("Ann", Game.playerName);
        assertEquals(0, Game.currentTrack);
        List drivers = (List) field("driverList");
        drivers.setSelectedIndex(4, true);
        setup.commandAction(List.SELECT_COMMAND, drivers);
        // Picking entry 4 ends setup with state 2 and makes driver 4 the player's. The loop checks
        // the four ids are all different.
        assertEquals(2, setup.run());
        assertEquals(4, Game.driverIds[0]);
        for (int i = 0; i < 4; i++) {
            for (int j = i + 1; j < 4; j++) {
                assertNotEquals(Game.driverIds[i], Game.driverIds[j]);
            }
        }
        setup.stop();
    }

    @Test
    public void timeTrialListsTheUnlockedTracksThenDriversWithTheirGauges() throws Exception {
        start(1, 1);
        List tracks = (List) field("trackList");
        // One unlocked track gives four entries here, and index 3 selects track 3.
        assertEquals(4, tracks.size());
        tracks.setSelectedIndex(3, true);
        setup.commandAction(List.SELECT_COMMAND, tracks);
        assertEquals(3, Game.currentTrack);

        List drivers = (List) field("driverList");
        drivers.setSelectedIndex(2, true);
        // Info on driver 2 builds a three-item form. Gauge 1 shows scores[2][1] plus 1.
        setup.commandAction((Command) field("infoCommand"), drivers);
        Form info = (Form) field("detailForm");
        assertEquals(3, info.size());
        assertEquals(Game.scores[2][1] + 1, ((Gauge) info.get(1)).getValue());
        // Back from the form returns to the driver list, which previousScreen records. Back then
        // goes through the tracks and the name box, and run() returns 1.
        setup.commandAction(back, info);
        assertEquals(drivers, field("previousScreen"));
        setup.commandAction(back, drivers);
        setup.commandAction(back, tracks);
        setup.commandAction(back, nameBox);
        assertEquals(1, setup.run());
        setup.stop();
        // unlockCount is shared static state, so it goes back to 0 for later cases.
        Game.unlockCount = 0;
    }
}

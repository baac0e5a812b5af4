package racer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CoreTest {

    @Test
    public void theHostPausesResumesThenClosesAndTheCurrentScreenEnds() throws Exception {
        Core core = Emulator.core();
        core.startApp();
        Thread game = (Thread) Emulator.field(core, "gameThread");
        for (int i = 0; i < 50 && !(Emulator.field(core, "currentScreen") instanceof MainMenu); i++) {
            Thread.sleep(100);
        }
        assertTrue(Emulator.field(core, "currentScreen") instanceof MainMenu);
        core.pauseApp();
        core.startApp();
        assertSame(game, Emulator.field(core, "gameThread"));
        core.destroyApp(true);
        game.join(5000);
        assertFalse(game.isAlive());
        assertNull(Emulator.field(core, "currentScreen"));
    }
}

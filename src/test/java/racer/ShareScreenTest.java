/*
 * Checks the screen that offers to text a best time: Yes or No on the confirm form, then Send or
 * Cancel on the number box. It also checks that the message follows Game.language. setUp fixes the
 * player, track 1 and a best time of 83450, and every path is expected to end with run() returning
 * 5. send() captures System.out, because SMS.send prints "SMS to <number>: <text>".
 */
package racer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;

import org.junit.Before;
import org.junit.Test;

public class ShareScreenTest {

    private ShareScreen share;
    private Form confirm;
    private TextBox number;

    @Before
    public void setUp() throws Exception {
        Emulator.core();
        Game.playerName = "Ann";
        Game.currentTrack = 1;
        Game.bestTimes[1] = 83450;
        Game.menuState = 5;
        share = new ShareScreen();
        share.start();
        confirm = (Form) Emulator.field(share, "confirmForm");
        number = (TextBox) Emulator.field(share, "numberBox");
    }

    private void command(String name, Object on) throws Exception {
        share.commandAction((Command) Emulator.field(share, name),
                (javax.microedition.lcdui.Displayable) on);
    }

    private String send() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The finally block puts the real System.out back even if a command throws.
        System.setOut(new PrintStream(printed));
        try {
            command("yesCommand", confirm);
            number.setString("5550100");
            command("sendCommand", number);
        } finally {
            System.setOut(out);
        }
        return printed.toString();
    }

    @Test
    public void sendSendsTheTimeAndTrackThenReturns() throws Exception {
        Game.language = 0;
        String sms = send();
        assertTrue(sms, sms.startsWith("SMS to 5550100: Download"));
        // 83450 ms is 83 s, shown as 1:23, and 450 ms is 45 hundredths, giving 1:23.45. String 111
        // follows it.
        assertTrue(sms, sms.contains("1:23.45 on " + Game.getString(111)));
        assertEquals(5, share.run());
    }

    @Test
    public void germanLocaleSendsTheGermanText() throws Exception {
        Game.language = 1;
        String sms = send();
        // The language goes back to 0 before asserting, so a failed check does not leave German
        // for other cases.
        Game.language = 0;
        assertTrue(sms, sms.contains("Lade Dir") && sms.contains("1:23.45 im " + Game.getString(111)));
    }

    @Test
    public void noAndCancelReturnToo() throws Exception {
        command("noCommand", confirm);
        assertEquals(5, share.run());
        // start() again before the second path, with the form and box fetched again from the
        // screen's fields.
        share.start();
        command("yesCommand", Emulator.field(share, "confirmForm"));
        command("cancelCommand", Emulator.field(share, "numberBox"));
        assertEquals(5, share.run());
    }
}

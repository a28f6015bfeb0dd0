/*
 * Checks that the "More games" entry, number 2, hands a web address to the platform and then quits
 * the game. The request is observed through MicroEmulator's static Message listeners. Each message
 * text reported by the emulator is appended to a field. The test then waits until that text holds
 * the portal address and the current MIDlet is no longer the game's, and checks that the canvas
 * loop stopped.
 */
package unnamed;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

public class MoreGamesTest
{
    /**
     * Starts empty rather than null so the first append does not add the text "null" and indexOf
     * can run before any message arrives.
     */
    private String request = "";

    @Test
    public void moreGamesOpensThePortalAndQuits() throws Exception
    {
        // The listener is registered on MicroEmulator's static Message and stays for the rest of
        // the JVM run.
        Message.addListener(new MessageListener()
        {
            public void showMessage(int level, String title, String text, Throwable throwable)
            {
                request += text;
            }
        });
        Phone.chooseEntry(Phone.toMenu(), 2);
        Phone.waitFor(new Phone.Condition()
        {
            public boolean holds() throws Exception
            {
                return request.indexOf("http://m.gameportal.example") >= 0
                    && MIDletBridge.getCurrentMIDlet() != GameMain.instance.midlet;
            }
        });
        assertFalse(((Boolean) Phone.get(GameMain.instance.gameCanvas, "running")).booleanValue());
    }
}

/*
 * Tests the exit dialog reached from main-menu entry 6. The right soft key closes the dialog and
 * must return to the same menu instance with the soft-key panel settled. The left soft key must
 * quit the game. After quitting, the canvas has no screen, its running flag is false and the music
 * player is gone. Both halves reuse one menu object, so the first half must leave that menu
 * current for the second to navigate.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest
{
    private void openExitDialog(MainCanvas menu) throws Exception
    {
        // Entry 6 of the seven menu entries is the one that opens the exit dialog.
        Phone.chooseEntry(menu, 6);
        Phone.waitForScreen(ExitDialog.class);
    }

    @Test
    public void exitDialogReturnsToMenuOrQuits() throws Exception
    {
        final MainCanvas menu = Phone.toMenu();
        openExitDialog(menu);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(new Phone.Condition()
        {
            public boolean holds() throws Exception
            {
                // Identity comparison: the dialog must hand back the existing menu object rather
                // than build a new one, and panelState 3 is the settled state the other tests wait
                // for before pressing keys.
                return Phone.screen() == menu && GameMain.instance.hud.panelState == 3;
            }
        });

        openExitDialog(menu);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(new Phone.Condition()
        {
            public boolean holds() throws Exception
            {
                // Quitting is seen from the emulator side: the current MIDlet stops being the
                // game's once it has been destroyed.
                return MIDletBridge.getCurrentMIDlet() != GameMain.instance.midlet;
            }
        });
        assertNull(Phone.screen());
        assertFalse(((Boolean) Phone.get(GameMain.instance.gameCanvas, "running")).booleanValue());
        assertNull(MusicPlayer.getInstance().player);
    }
}

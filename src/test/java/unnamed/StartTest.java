/*
 * Starts the app from nothing and follows it through the logo, splash and start screens to the
 * menu, then checks the record store and that a restart leaves an edited record as written.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class StartTest
{
    @Test
    public void startGoesFromLogoThroughSoundChoiceAndTitleToMenu() throws Exception
    {
        Phone.start();
        Phone.waitForScreen(LogoScreen.class);
        Phone.waitForScreen(SplashScreen.class);
        // LEFT_SOFT on the splash screen sets the music volume to 60.
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(60, MusicPlayer.volume);
        Phone.waitForScreen(StartScreen.class);
        Phone.frames(3);
        Phone.press(Phone.DOWN);
        Phone.waitForScreen(MainCanvas.class);
        assertNotNull(MusicPlayer.getInstance().player);

        RecordStore store = RecordStore.openRecordStore("SGZJ", false);
        // After the first start the store has four records, and record 2 holds "0".
        assertEquals(4, store.getNumRecords());
        assertEquals("0", new String(store.getRecord(2)));
        assertEquals(1, GameMain.instance.configInt);

        // Record 2 is set to "1" before the restart; the new GameMain keeps four records and
        // leaves that value unchanged.
        store.setRecord(2, "1".getBytes(), 0, 1);
        GameMain first = GameMain.instance;
        Phone.restart();
        assertNotSame(first, GameMain.instance);
        Phone.waitForScreen(LogoScreen.class);
        assertEquals(4, store.getNumRecords());
        assertEquals("1", new String(store.getRecord(2)));
        store.closeRecordStore();
    }
}

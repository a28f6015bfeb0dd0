/*
 * Drives the main menu and its settings, help and about views, both as panels inside the menu
 * canvas and as separate screens. Tests share one running game. Each test starts from the menu
 * that the previous test left behind, so every test that opens something closes it again. Static
 * music volume changes are reset to 60 for the same reason. Private menu state is read and written
 * by reflection through Phone.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class MenuTest
{
    private MainCanvas menu;
    private final HudPanel hud()
    {
        return GameMain.instance.hud;
    }

    @Before
    public void openMenu() throws Exception
    {
        // The game is booted only for the first test in the run; later tests find
        // GameMain.instance set and reuse the menu already on screen.
        if (GameMain.instance == null)
        {
            Phone.toMenu();
        }
        menu = (MainCanvas) Phone.screen();
        // Waits until no panel is still open and the soft-key panel has settled, so leftovers from
        // the previous test cannot swallow this test's first key.
        Phone.waitFor(new Phone.Condition()
        {
            public boolean holds() throws Exception
            {
                return GameMain.instance.hud.panelState == 3 && !isOpen("settingsOpen") && !isOpen("helpOpen") && !isOpen("aboutOpen");
            }
        });
    }

    private boolean isOpen(String panel) throws Exception
    {
        return ((Boolean) Phone.get(menu, panel)).booleanValue();
    }

    private void waitForPanel(final String panel) throws Exception
    {
        Phone.waitFor(new Phone.Condition()
        {
            public boolean holds() throws Exception
            {
                // A panel counts as ready only once it is open, its panelY has reached zero or
                // more, and the soft-key panel is settled; keys sent earlier may be ignored.
                return isOpen(panel) && Phone.getInt(menu, "panelY") >= 0 && hud().panelState == 3;
            }
        });
    }

    private void closePanel(final String panel) throws Exception
    {
        // The right soft key closes any of the three panels; the wait confirms the close and that
        // the soft keys are back at state 3.
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(new Phone.Condition()
        {
            public boolean holds() throws Exception
            {
                return !isOpen(panel) && hud().panelState == 3;
            }
        });
    }

    @Test
    public void menuPansAnimatesAndCyclesItsSevenEntries() throws Exception
    {
        GameData data = hud().gameData;
        // Summing both axes only checks that the camera moved at all within two frames, in
        // whichever direction it pans.
        int camera = data.cameraX + data.cameraY;
        AnimSprite soldier = ((AnimSprite[]) Phone.get(menu, "soldierSprites"))[0];
        int frame = soldier.getFrame();
        Phone.frames(2);
        assertTrue(data.cameraX + data.cameraY != camera);
        assertTrue(soldier.getFrame() != frame);

        // Rewinds to entry 0 so the index trace below starts from a known place.
        while (Phone.getInt(menu, "menuIndex") != 0)
        {
            Phone.press(Phone.LEFT);
        }
        Phone.press(Phone.RIGHT);
        // Trace: RIGHT takes 0 to 1 and 54 takes 1 to 2. Then 52 goes back to 1, two LEFTs reach 0
        // and wrap to 6, and RIGHT wraps 6 back to 0.
        Phone.press(54);
        assertEquals(2, Phone.getInt(menu, "menuIndex"));
        Phone.press(52);
        Phone.press(Phone.LEFT);
        Phone.press(Phone.LEFT);
        assertEquals(6, Phone.getInt(menu, "menuIndex"));
        Phone.press(Phone.RIGHT);
        assertEquals(0, Phone.getInt(menu, "menuIndex"));
    }

    @Test
    public void keysWaitUntilTheSoftKeyIconsHaveSlidIn() throws Exception
    {
        // State 2 decays to 0 by itself, and in state 0 the RIGHT below must leave the index
        // unchanged; state 1 must move on to 3, where keys work again.
        hud().panelState = 2;
        Phone.waitFor(new Phone.Condition()
        {
            public boolean holds()
            {
                return hud().panelState == 0;
            }
        });
        int entry = Phone.getInt(menu, "menuIndex");
        Phone.press(Phone.RIGHT);
        assertEquals(entry, Phone.getInt(menu, "menuIndex"));

        hud().panelState = 1;
        Phone.frames(1);
        assertTrue(hud().panelState == 1 || hud().panelState == 3);
        Phone.waitFor(new Phone.Condition()
        {
            public boolean holds()
            {
                return hud().panelState == 3;
            }
        });
        Phone.press(Phone.RIGHT);
        // Modulo 7 covers the wrap when the entry was the last one, index 6.
        assertEquals((entry + 1) % 7, Phone.getInt(menu, "menuIndex"));
    }

    @Test
    public void aHintShowsNowAndThen() throws Exception
    {
        // Starting the counter at 299 means two more frames must be enough for a hint to be shown,
        // as a message index from 0 to 10 in panel mode 1.
        Phone.set(menu, "tickCount", new Integer(299));
        Phone.frames(2);
        int message = Phone.getInt(hud(), "message");
        assertTrue(message >= 0 && message <= 10);
        assertEquals(1, hud().panelMode);
    }

    @Test
    public void settingsPanelChangesTheVolumeWithinItsBounds() throws Exception
    {
        Phone.chooseEntry(menu, 3);
        waitForPanel("settingsOpen");
        MusicPlayer.volume = 94;
        // Eight frames held from 94 must clamp at 100 instead of running past it.
        Phone.hold(Phone.RIGHT, 8);
        assertEquals(100, MusicPlayer.volume);

        MusicPlayer.volume = 6;
        Phone.hold(52, 8);
        // At volume 0 the player must be released, and raising the volume with 54 must create it
        // again; the even check matches the values reached from 0.
        assertEquals(0, MusicPlayer.volume);
        assertNull(MusicPlayer.getInstance().player);
        Phone.hold(54, 2);
        assertTrue(MusicPlayer.volume >= 2 && MusicPlayer.volume % 2 == 0);
        assertNotNull(MusicPlayer.getInstance().player);
        closePanel("settingsOpen");
        // MusicPlayer.volume is static, so it is put back for the tests that run after this one.
        MusicPlayer.volume = 60;
    }

    @Test
    public void settingsScreenChangesTheVolumeAndReturnsToMenu() throws Exception
    {
        // Screen 6 is the separate settings screen, where LEFT and RIGHT change the volume as 52
        // and 54 do in the panel.
        GameMain.instance.showScreen(6);
        Phone.waitFor(new Phone.Condition()
        {
            public boolean holds() throws Exception
            {
                return Phone.screen() instanceof SettingsScreen && hud().panelState == 3;
            }
        });
        MusicPlayer.volume = 4;
        Phone.hold(Phone.LEFT, 6);
        assertEquals(0, MusicPlayer.volume);
        assertNull(MusicPlayer.getInstance().player);
        Phone.hold(Phone.RIGHT, 2);
        assertNotNull(MusicPlayer.getInstance().player);
        MusicPlayer.volume = 60;

        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForScreen(MainCanvas.class);
    }

    @Test
    public void helpPanelTurnsElevenPagesAndSpeedsTheScroll() throws Exception
    {
        Phone.chooseEntry(menu, 4);
        waitForPanel("helpOpen");
        // Page turns wrap within 11 pages: RIGHT goes from 0 to 1, LEFT back to 0, 52 wraps to 10
        // and 54 wraps back to 0.
        assertEquals(11, ((Object[]) Phone.get(menu, "helpPages")).length);
        Phone.press(Phone.RIGHT);
        assertEquals(1, Phone.getInt(menu, "helpPage"));
        Phone.press(Phone.LEFT);
        Phone.press(52);
        assertEquals(10, Phone.getInt(menu, "helpPage"));
        // The shown lines must be exactly the wrap of that page's help text at 150 pixels with "~"
        // as a forced break, the same call the menu makes.
        assertEquals(TextUtils.wrapText(BattleScreen.helpTexts[10], Config.font, 150, "~"), Phone.get(menu, "textLines"));
        Phone.press(54);
        assertEquals(0, Phone.getInt(menu, "helpPage"));

        int scroll = Phone.getInt(menu, "helpScroll");
        Phone.hold(Phone.DOWN, 5);
        // Scroll values fall as text moves up, so holding DOWN for five frames must lower it by at
        // least 10; scrollSpeed reads 1 afterwards.
        assertTrue(scroll - Phone.getInt(menu, "helpScroll") >= 10);
        assertEquals(1, Phone.getInt(menu, "scrollSpeed"));
        closePanel("helpOpen");
        // Closing the panel resets the page, so the next opening starts at page 0.
        assertEquals(0, Phone.getInt(menu, "helpPage"));
    }

    @Test
    public void helpScreenTurnsPagesAndReturnsToMenu() throws Exception
    {
        GameMain.instance.showScreen(4);
        Phone.waitForScreen(HelpScreen.class);
        HelpScreen help = (HelpScreen) Phone.screen();
        Phone.press(Phone.LEFT);
        // Here LEFT wraps from page 0 to 10; RIGHT then wraps back to 0, and 54 advances to 1.
        assertEquals(10, Phone.getInt(help, "pageIndex"));
        Phone.press(Phone.RIGHT);
        Phone.press(54);
        assertEquals(1, Phone.getInt(help, "pageIndex"));
        assertEquals(TextUtils.wrapText(BattleScreen.helpTexts[1], Config.font, 150, "~"), Phone.get(help, "textLines"));
        int scroll = Phone.getInt(help, "scrollY");
        // On this screen key 56 speeds the scroll, as DOWN does in the panel.
        Phone.hold(56, 5);
        assertTrue(scroll - Phone.getInt(help, "scrollY") >= 10);

        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForScreen(MainCanvas.class);
    }

    @Test
    public void aboutPanelScrollsTheCredits() throws Exception
    {
        Phone.chooseEntry(menu, 5);
        waitForPanel("aboutOpen");
        int scroll = Phone.getInt(menu, "aboutScroll");
        Phone.frames(2);
        // Credits scroll upward without any key held; the slow amount only needs to be positive,
        // while holding DOWN must give at least 10 in five frames.
        int slow = scroll - Phone.getInt(menu, "aboutScroll");
        assertTrue(slow > 0);
        scroll = Phone.getInt(menu, "aboutScroll");
        Phone.hold(Phone.DOWN, 5);
        assertTrue(scroll - Phone.getInt(menu, "aboutScroll") >= 10);
        closePanel("aboutOpen");
    }

    @Test
    public void aboutScreenScrollsAndReturnsToMenu() throws Exception
    {
        GameMain.instance.showScreen(5);
        Phone.waitForScreen(AboutScreen.class);
        AboutScreen about = (AboutScreen) Phone.screen();
        int y = Phone.getInt(about, "textY");
        Phone.hold(56, 5);
        assertTrue(y - Phone.getInt(about, "textY") >= 10);

        Phone.press(Phone.LEFT_SOFT);
        Phone.waitForScreen(MainCanvas.class);
        assertFalse(Phone.screen() instanceof AboutScreen);
    }
}

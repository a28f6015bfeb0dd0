/*
 * Test harness that runs the game once in MicroEmulator's headless mode on a daemon thread. It
 * drives the game by sending key events through the MIDlet's DisplayAccess. Timing is in game
 * frames, and waitFor polls a Condition until it holds or 20 seconds pass. Navigation helpers
 * build on each other: toMenu calls start, then menuReady, and newGame calls menuReady and then
 * chooseEntry. Private game fields are read and written by reflection.
 */
package unnamed;

import static org.junit.Assert.assertNull;

import java.lang.reflect.Field;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The game in MicroEmulator's headless mode, started once for all tests, with keys sent to its canvas.
 */
final class Phone
{
    /**
     * Negative codes for the arrow, fire and soft keys as the device definition reports them;
     * digit keys are sent elsewhere as their positive codes.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    interface Condition
    {
        boolean holds() throws Exception;
    }

    private static boolean started;

    /**
     * Synchronized with the started flag, so only the first caller launches the emulator; every
     * caller still waits until the game and its HUD exist.
     */
    static synchronized void start() throws Exception
    {
        if (!started)
        {
            started = true;
            Thread main = new Thread()
            {
                public void run()
                {
                    Headless.main(new String[] { "--usesystemclassloader", "--device", "device/device.xml", "J2ME.MyMIDlet" });
                }
            };
            // A daemon thread cannot keep the JVM alive after the tests finish.
            main.setDaemon(true);
            main.start();
        }
        waitFor(new Condition()
        {
            public boolean holds()
            {
                return GameMain.instance != null && GameMain.instance.hud != null;
            }
        });
    }

    // The next start, as MyMIDlet.startApp makes it, on the record store the last one left
    static void restart()
    {
        // The first GameMain is read before the new one is built, so its MIDlet can be passed on.
        GameMain first = GameMain.instance;
        first.gameCanvas.setScreen((J2ME.Screen) null);
        new GameMain(first.midlet);
    }

    // From the sound choice through the title screen to the main menu, ready for keys
    static MainCanvas toMenu() throws Exception
    {
        start();
        waitForScreen(SplashScreen.class);
        press(LEFT_SOFT);
        waitForScreen(StartScreen.class);
        // The title screen needs a few frames before FIRE is accepted.
        frames(3);
        press(FIRE);
        return menuReady();
    }

    static MainCanvas menuReady() throws Exception
    {
        waitForScreen(MainCanvas.class);
        final MainCanvas menu = (MainCanvas) screen();
        waitFor(new Condition()
        {
            public boolean holds() throws Exception
            {
                return getInt(menu, "introPhase") == 3 && GameMain.instance.hud.panelState == 3;
            }
        });
        // A confirm dialog can be open on arrival at the menu; the right soft key dismisses it so
        // callers get a menu that takes entry keys.
        if (((Boolean) get(menu, "confirmOpen")).booleanValue())
        {
            press(RIGHT_SOFT);
        }
        return menu;
    }

    static void chooseEntry(MainCanvas menu, int entry) throws Exception
    {
        // Steps forward with RIGHT, relying on the wrap from the last entry to the first, so any
        // entry is reached from any start.
        while (getInt(menu, "menuIndex") != entry)
        {
            press(RIGHT);
        }
        press(FIRE);
    }

    // A battle from the menu's New game, its opening dialog read to the end
    static BattleScreen newGame() throws Exception
    {
        if (!(screen() instanceof MainCanvas))
        {
            press(RIGHT_SOFT);
        }
        MainCanvas menu = menuReady();
        chooseEntry(menu, 0);
        // With sound enabled an extra prompt appears first, which the left soft key answers.
        if (MainCanvas.soundEnabled)
        {
            press(LEFT_SOFT);
        }
        waitForScreen(BattleScreen.class);
        BattleScreen battle = (BattleScreen) screen();
        // The limit of 40 presses stops a dialog that never ends from looping forever; the
        // assertion then reports it.
        for (int i = 0; i < 40 && battle.dialog.currentText != null; i++)
        {
            press(FIRE);
        }
        assertNull(battle.dialog.currentText);
        return battle;
    }

    static void waitFor(Condition condition) throws Exception
    {
        // Polls every 20 ms and fails with an AssertionError after 20 seconds without the
        // condition holding.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds())
        {
            if (System.currentTimeMillis() > end)
            {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    static void frames(int n) throws InterruptedException
    {
        // The cast to long keeps the product from overflowing int; the extra 40 ms leaves room for
        // the game thread to finish the last frame.
        Thread.sleep(n * (long) Config.frameMillis + 40);
    }

    static void press(int key) throws Exception
    {
        DisplayAccess display = MIDletBridge.getMIDletAccess(GameMain.instance.midlet).getDisplayAccess();
        display.keyPressed(key);
        // The short gap lets the game see the key as down before it is released, and the frame
        // afterwards lets the game act on it before the caller inspects state.
        Thread.sleep(30);
        display.keyReleased(key);
        frames(1);
    }

    // Holds a key down for n frames
    static void hold(int key, int n) throws Exception
    {
        DisplayAccess display = MIDletBridge.getMIDletAccess(GameMain.instance.midlet).getDisplayAccess();
        display.keyPressed(key);
        // The key stays down for n frames, so code that acts on a held key repeats, for example
        // scrolling or volume steps.
        frames(n);
        display.keyReleased(key);
        frames(1);
    }

    // The screen the canvas runs now
    static Object screen() throws Exception
    {
        Object canvas = GameMain.instance.gameCanvas;
        Object screen = get(canvas, "screen");
        // The canvas keeps two screen fields; "screen" wins when set, otherwise "gameScreen" is
        // current.
        return screen != null ? screen : get(canvas, "gameScreen");
    }

    static void waitForScreen(final Class type) throws Exception
    {
        waitFor(new Condition()
        {
            public boolean holds() throws Exception
            {
                return type.isInstance(screen());
            }
        });
    }

    static Object get(Object target, String name) throws Exception
    {
        // getDeclaredField looks only at the runtime class itself, so a field declared in a
        // superclass throws NoSuchFieldException.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    static int getInt(Object target, String name) throws Exception
    {
        // The field must be an int, since its value is unboxed through an Integer cast.
        return ((Integer) get(target, name)).intValue();
    }

    static void set(Object target, String name, Object value) throws Exception
    {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}

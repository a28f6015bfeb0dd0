/*
 * Full-screen canvas whose run loop drives whichever screen is set, at a fixed frame rate. Key
 * events arrive on the UI thread and are queued under the canvas lock. Each frame the loop drains
 * that queue and passes the keys in order to the active screen. It then ticks the screen once and
 * repaints synchronously. Setting either screen kind clears the other, and setting null stops the
 * loop.
 */
package J2ME;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import unnamed.Config;

public class GameCanvas extends Canvas implements Runnable
{
    /**
     * At most one of screen and gameScreen is non-null; each setScreen clears the other.
     */
    private Screen screen;
    private GameScreen gameScreen;
    private boolean running = true;
    // keys wait here for the game thread, so that a screen never changes under a frame
    private int[] keys = new int[16];
    /**
     * Number of queued entries in keys, guarded by the canvas lock like keys itself.
     */
    private int keyCount;

    public GameCanvas()
    {
        setFullScreenMode(true);
    }

    public void setScreen(Screen screen)
    {
        this.gameScreen = null;
        this.screen = screen;
        running = screen != null;
    }

    public void setScreen(GameScreen screen)
    {
        this.screen = null;
        this.gameScreen = screen;
        running = screen != null;
    }

    public void run()
    {
        while (running)
        {
            long start = System.currentTimeMillis();
            int[] pressed;
            synchronized (this)
            {
                // Copy and reset under the lock so keyPressed can keep queuing while this frame
                // handles keys.
                pressed = new int[keyCount];
                System.arraycopy(keys, 0, pressed, 0, keyCount);
                keyCount = 0;
            }
            for (int i = 0; i < pressed.length; i++)
            {
                if (screen != null)
                {
                    screen.handleKey(pressed[i]);
                }
                else if (gameScreen != null)
                {
                    gameScreen.handleKey(pressed[i]);
                }
            }
            // Locals keep the null check and the call on the same screen even if setScreen runs
            // meanwhile.
            Screen s = screen;
            GameScreen gs = gameScreen;
            if (s != null)
            {
                s.tick();
            }
            else if (gs != null)
            {
                gs.update();
            }
            repaint();
            // Blocks until paint has returned, so drawing counts toward the frame time.
            serviceRepaints();

            // For example, a 30 ms frame sleeps 50 ms, while a 90 ms frame sleeps only 1 ms.
            long wait = Config.frameMillis - (System.currentTimeMillis() - start);
            try
            {
                Thread.sleep(wait > 0 ? wait : 1);
            }
            catch (InterruptedException ex)
            {
            }
        }
    }

    protected void paint(Graphics g)
    {
        Screen s = screen;
        GameScreen gs = gameScreen;
        if (s != null)
        {
            s.paint(g);
        }
        else if (gs != null)
        {
            gs.render(g);
        }
    }

    protected synchronized void keyPressed(int keyCode)
    {
        // Keys past the sixteenth in one frame are dropped.
        if (keyCount < keys.length)
        {
            keys[keyCount++] = keyCode;
        }
    }

    protected void keyReleased(int keyCode)
    {
        // Every release, whatever the key, queues the single code 1000.
        keyPressed(1000);
    }
}

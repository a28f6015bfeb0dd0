package J2ME;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import unnamed.Config;

public class GameCanvas extends Canvas implements Runnable
{
    private Screen screen;
    private GameScreen gameScreen;
    private boolean running = true;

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
            serviceRepaints();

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

    protected void keyPressed(int keyCode)
    {
        Screen s = screen;
        GameScreen gs = gameScreen;
        if (s != null)
        {
            s.handleKey(keyCode);
        }
        else if (gs != null)
        {
            gs.handleKey(keyCode);
        }
    }

    protected void keyReleased(int keyCode)
    {
        keyPressed(1000);
    }
}

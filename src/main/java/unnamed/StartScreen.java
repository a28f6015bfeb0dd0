/*
 * Title screen driven entirely by paint calls. After the first paint a hint blinks until a key is
 * pressed. A counter then runs through a single white flash, switches to the loading image at 10
 * and opens the map screen at 20. The constructor starts music track 0.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StartScreen implements J2ME.Screen
{
    private Image background;
    private Image hintImage;
    private int frameCounter;
    /**
     * The value is -2 before the first paint and -1 while waiting for a key; after the key it
     * counts paints from 0.
     */
    private int state = -2;
    /**
     * Static, so once set it stays true for any later StartScreen in the same run.
     */
    public static boolean loadingDrawn;
    private Image loadingImage;

    public StartScreen()
    {
        GameMain.instance.soundManager.play(0);
        StartScreen self = this;

        try
        {
            self.background = Image.createImage("/start.png");
            Image.createImage("/menu/biaoti.png");
            self.hintImage = Image.createImage("/renyijian.png");
            self.loadingImage = Image.createImage("/loading/duqu.png");
        }
        catch (Exception ex)
        {
        }
    }

    public final void handleKey(int key)
    {
        // Only a key other than 1000 during the waiting state starts the countdown.
        if (key != 1000 && state == -1)
        {
            state = 0;
        }
    }

    public final void tick()
    {
    }

    public final void paint(Graphics g)
    {
        g.drawImage(this.background, 0, 0, 20);

        if (frameCounter == 1)
        {
            state = -1;
        }

        if (frameCounter >= 1)
        {
            if (state < 0)
            {
                // The hint is shown for 5 paints out of every 10.
                if (frameCounter % 10 < 5)
                {
                    g.drawImage(hintImage, 120, 293, 17);
                }
            }
            else if (state % 2 == 0)
            {
                // Among even states only 0 is below 2, so the white fill lasts a single paint.
                if (state < 2)
                {
                    g.setColor(0xFFFFFF);
                    g.fillRect(0, 0, 240, 320);
                }

                if (!loadingDrawn)
                {
                    g.drawImage(hintImage, 120, 293, 17);
                }

                if (state == 10)
                {
                    loadingDrawn = true;
                }

                // state is incremented after these checks, so the map opens on the 21st paint
                // after the key.
                if (state >= 20)
                {
                    GameMain.instance.showScreen(3);
                }
            }

            if (loadingDrawn)
            {
                g.drawImage(loadingImage, 120, 293, 17);
            }
        }

        if (state > -1)
        {
            state++;
        }

        frameCounter++;
    }
}

/*
 * Shows the logo images on a white screen, advancing one image per second of accumulated frame
 * time and moving to splash screen 1 after the last one.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LogoScreen implements J2ME.Screen
{
    private Image[] logoFrames;
    private long frameTimer;
    private int frameIndex = 0;

    public LogoScreen()
    {
    	LogoScreen self = this;
        try
        {
            self.logoFrames = new Image[1];
            self.logoFrames[0] = Image.createImage("/logo/logo0.png");
        }
        catch (Exception ex)
        {
        }
    }

    public final void handleKey(int key)
    {
    }

    public final void tick()
    {
        // With one image the splash screen follows after about 1000 ms; if frameMillis were 50,
        // that is 20 ticks.
        this.frameTimer += Config.frameMillis;
        if (this.frameTimer >= 1000L)
        {
            this.frameTimer = 0L;
            this.frameIndex++;

            if (this.frameIndex >= this.logoFrames.length)
            {
                GameMain.instance.showScreen(1);
            }
        }
    }

    public final void paint(Graphics g)
    {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, 240, 320);

        // The index is clamped to the last image because frameIndex passes the end just as the
        // next screen is requested.
        g.drawImage(this.logoFrames[frameIndex > this.logoFrames.length - 1 ? this.logoFrames.length - 1 : this.frameIndex], 120, 160, 3);
    }
}

/*
 * Shows a scrolling text panel over a framed background, and hands control back to the map screen
 * through the shared HUD panel state. The constructor loads the images, sets that state to 1 and
 * wraps the text into lines. handleKey changes the state or the scroll speed, and tick watches for
 * state 0. paint draws the lines inside a clip band and moves them up by scrollSpeed on each call.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AboutScreen implements J2ME.Screen
{
    private Image frameImage; // "kuang.png"
    private Image aboutImage; // "guanyu.png"
    private String aboutText = "Website: www.publisher.example~Hotline: 1900 00 00 00";
    private int bobPhase;
    private int bobOffset;
    /**
     * Vertical offset added to every line; it starts at 145, the height of the clip band, so the
     * first line begins at y 245, just below the band.
     */
    private int textY = 145;
    private int scrollSpeed = 1;
    private Vector lines;

    public AboutScreen()
    {
        // A failed image load is swallowed, leaving the images null and, if it fails before the
        // assignment, the panel state unchanged.
        try
        {
            this.frameImage = Image.createImage("/menu/kuang.png");
            this.aboutImage = Image.createImage("/menu/guanyu.png");
            GameMain.instance.hud.panelState = 1;
        }
        catch (Exception ex)
        {
        }

        this.lines = TextUtils.wrapText(this.aboutText, Config.font, 150, "~");
    }

    public final void handleKey(int key)
    {
        switch (key)
        {
            // Either key sets panel state 2; tick only leaves the screen once it reads state 0.
            case -7:
            case -6:
                GameMain.instance.hud.panelState = 2;
                return;
            // These keys scroll at 5 pixels per paint, and key code 1000 puts the speed back to 1.
            case -2:
            case 56:
                this.scrollSpeed = 5;
                return;
            case 1000:
                this.scrollSpeed = 1;
                return;
            default:
                return;
        }
    }

    public final void tick()
    {
        if (GameMain.instance.hud.panelState == 0)
        {
            GameMain.instance.showScreen(3);
            GameMain.instance.hud.panelState = 1;
        }
    }

    public final void paint(Graphics g)
    {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);

        g.drawImage(this.frameImage, 120, 160, 3);

        g.drawImage(this.aboutImage, 120, 70, 17);

        // The clip limits the text to the band from y 100 to 245; the full clip is restored before
        // the HUD icons are drawn.
        g.setClip(0, 100, 240, 145);

        g.setColor(0xFFFFFF);

        for (int i = 0; i < this.lines.size(); ++i)
        {
            g.drawString((String)this.lines.elementAt(i), 45, 100 + i * Config.lineHeight + this.textY, 20);
        }

        // Scroll the text up, restarting once it has left the clip area
        if (this.textY + this.lines.size() * Config.lineHeight > 0)
        {
            this.textY -= this.scrollSpeed;
        }
        else
        {
            // Example: with two lines of height 15, scrolling continues until textY reaches -30,
            // when the last line's bottom meets the clip top at y 100, and it then restarts at
            // 145.
            this.textY = 145;
        }

        g.setClip(0, 0, 240, 320);

        // bobOffset moves between 0 and 4, one step per paint.
        if (this.bobPhase == 0)
        {
            if (this.bobOffset < 4)
            {
                ++this.bobOffset;
            }
            else
            {
                this.bobPhase = 1;
            }
        }
        else if (this.bobPhase == 1)
        {
            if (this.bobOffset > 0)
            {
                --this.bobOffset;
            }
            else
            {
                this.bobPhase = 0;
            }
        }

        GameMain.instance.hud.drawPanelIcons(g, 0, 0);
        GameMain.instance.hud.drawPanelIcons(g, 1, 1);
    }
}

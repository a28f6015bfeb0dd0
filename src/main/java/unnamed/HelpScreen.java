/*
 * Displays a paged help viewer. Each of the 11 page images pairs with an entry in
 * BattleScreen.helpTexts, whose wrapped text scrolls upward in a clipped window. handleKey turns
 * pages with wrap-around and changes the scroll speed, and paint draws everything and advances the
 * scroll and arrow bounce each frame. tick leaves for screen 3 once hud.panelState reads 0. The
 * screen sets panelState to 1 on entry and after leaving, and to 2 on key codes -6 or -7.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HelpScreen implements J2ME.Screen {
    private Image[] helpPages;
    private Image[] arrowImages;
    private int arrowPhase;
    private int scrollSpeed = 1;
    private int scrollY = 120;
    private Vector textLines;
    private Image titleImage;
    private int pageIndex;
    private Image frameImage;
    private int arrowOffset;

    public HelpScreen() {
        try {
            arrowImages = new Image[2];
            for (int i = 0; i < arrowImages.length; i++) {
                arrowImages[i] = Image.createImage("/kuaijie/jiantou" + i + ".png");
            }
            // The page count comes from this array's length. helpTexts needs at least as many
            // entries, since pageIndex indexes both.
            helpPages = new Image[11];
            for (int i = 0; i < helpPages.length; i++) {
                helpPages[i] = Image.createImage("/help/help" + i + ".png");
            }
            frameImage = Image.createImage("/menu/kuang.png");
            titleImage = Image.createImage("/menu/bangzhu.png");
            GameMain.instance.hud.panelState = 1;
        } catch (Exception loadEx) {
        }
        // Text wraps at 150 px width, with ~ as a forced break.
        textLines = TextUtils.wrapText(BattleScreen.helpTexts[pageIndex], Config.font, 150, "~");
    }

    public final void handleKey(final int keyCode) {
        switch (keyCode) {
            case -7:
            case -6:
                GameMain.instance.hud.panelState = 2;
                break;
            case -4:
            case 54:
                // Key codes 54 (KEY_NUM6) and -4 move forward, wrapping from the last page to the
                // first. The text is rewrapped and the scroll restarts at 120.
                if (pageIndex < helpPages.length - 1) {
                    ++pageIndex;
                } else {
                    pageIndex = 0;
                }
                textLines = TextUtils.wrapText(BattleScreen.helpTexts[pageIndex], Config.font, 150, "~");
                scrollY = 120;
                return;
            case -3:
            case 52:
                if (pageIndex > 0) {
                    --pageIndex;
                } else {
                    pageIndex = helpPages.length - 1;
                }
                textLines = TextUtils.wrapText(BattleScreen.helpTexts[pageIndex], Config.font, 150, "~");
                scrollY = 120;
                return;
            // Key codes 56 (KEY_NUM8) and -2 raise the scroll to 5 px per frame, and code 1000
            // sets it back to 1.
            case -2:
            case 56://加快滚动
                scrollSpeed = 5;
                return;
            case 1000:
                scrollSpeed = 1;
                return;
            default:
                break;
        }
    }

    public final void tick() {
        // Switches to screen 3 when panelState reads 0 and restores it to 1.
        if (GameMain.instance.hud.panelState == 0) {
            GameMain.instance.showScreen(3);
            GameMain.instance.hud.panelState = 1;
        }
    }

    public final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.drawImage(frameImage, 120, 160, 3);
        g.drawImage(titleImage, 120, 70, 17);
        g.drawImage(helpPages[pageIndex], 120, 99, 17);
        g.drawImage(arrowImages[0], 70 + arrowOffset, 101, 17);
        g.drawImage(arrowImages[1], 170 - arrowOffset, 101, 17);
        // The page counter shows the current page number, the separator glyph digitImages[10],
        // then the total.
        GameMain.instance.hud.drawNumber(g, 182, 116, pageIndex + 1);
        g.drawImage(GameMain.instance.hud.digitImages[10], 182, 116, 20);
        GameMain.instance.hud.drawTotal(g, 187, 116, helpPages.length);
        // Text is clipped to y 125–245, and line i is drawn at 125 + i*lineHeight + scrollY. A
        // scrollY of 120 therefore starts the first line at the clip's bottom edge.
        g.setClip(0, 125, 240, 120);
        g.setColor(0xffffff);
        int lineIdx = 0;
        while (lineIdx < textLines.size()) {
            g.drawString((String)textLines.elementAt(lineIdx), 45, 
                         125 + lineIdx * Config.lineHeight + scrollY, 20);
            ++lineIdx;
        }
        // Scrolling continues while the bottom of the last line is below the clip top. With 3
        // lines of lineHeight 20, it runs until scrollY + 60 <= 0, then restarts at 120.
        if (scrollY + textLines.size() * Config.lineHeight > 0) {
            scrollY -= scrollSpeed;
        } else {
            scrollY = 120;
        }
        g.setClip(0, 0, 240, 320);
        // The two arrows bob in opposite directions: arrowOffset climbs from 0 to 4, holds for one
        // frame while the phase flips, then falls back to 0.
        if (arrowPhase == 0) {
            if (arrowOffset < 4) {
                ++arrowOffset;
            } else {
                arrowPhase = 1;
            }
        } else if (arrowPhase == 1) {
            if (arrowOffset > 0) {
                --arrowOffset;
            } else {
                arrowPhase = 0;
            }
        }
        GameMain.instance.hud.drawPanelIcons(g, 0, 0);
        GameMain.instance.hud.drawPanelIcons(g, 1, 1);
    }
}

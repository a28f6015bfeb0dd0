/*
 * Callbacks GameCanvas makes: handleKey per queued key, then update, then render.
 */
package J2ME;

import javax.microedition.lcdui.Graphics;

public interface GameScreen
{
    void handleKey(int keyCode);

    void update();

    void render(Graphics g);
}

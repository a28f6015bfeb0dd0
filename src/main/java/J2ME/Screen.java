/*
 * Callbacks GameCanvas makes each frame: handleKey, tick, then paint.
 */
package J2ME;

import javax.microedition.lcdui.Graphics;

public interface Screen
{
    void handleKey(int keyCode);

    void tick();

    void paint(Graphics g);
}

/*
 * Entry point: the first startApp fetches the Display and builds GameMain with this MIDlet.
 * Because m_display is then set, later calls after a pause create nothing. Pausing and destroying
 * do nothing.
 */
package J2ME;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameMain;

public class MyMIDlet extends MIDlet
{
    public Display m_display;

    protected void startApp()
    {
        if (m_display == null)
        {
            m_display = Display.getDisplay(this);
            new GameMain(this);
        }
    }

    protected void pauseApp()
    {
    }

    protected void destroyApp(boolean unconditional)
    {
    }
}

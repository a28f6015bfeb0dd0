/*
 * Shared constants for the frame loop and text layout.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class Config
{
    /**
     * 80 ms per frame gives 12.5 frames a second.
     */
    public static final int frameMillis = 80;

    public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

    public static final int lineHeight = font.getHeight();
}

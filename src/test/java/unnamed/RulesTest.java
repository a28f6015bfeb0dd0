/*
 * Tests the game's text, resource and animation utilities directly, with no key input. The
 * emulator is started once before the class so the game classes, the font and the bundled
 * resources are available. The cases cover splitting on a separator, wrapping text to 150 pixels,
 * reading key/value lines from resource files and how AnimSprite resets its frame.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

public class RulesTest
{
    @BeforeClass
    public static void startPhone() throws Exception
    {
        Phone.start();
    }

    @Test
    public void splitKeepsEmptyPartsBetweenSeparators()
    {
        assertArrayEquals(new String[] { "1", "-1", "Quan Vũ: ..." }, TextUtils.split("1^-1^Quan Vũ: ...", "^"));
        // Two adjacent separators yield an empty part, text without a separator yields one part,
        // and a two-character separator is matched as a whole.
        assertArrayEquals(new String[] { "a", "", "b" }, TextUtils.split("a~~b", "~"));
        assertArrayEquals(new String[] { "abc" }, TextUtils.split("abc", "~"));
        assertArrayEquals(new String[] { "a", "bc" }, TextUtils.split("a::bc", "::"));
    }

    @Test
    public void wrapTextBreaksAtSpacesAndTildesAndCutsAWordWiderThanTheLine()
    {
        String text = "Version 1.0~Copyright:Northwind Games Inc.~www.northwindgames.example~Tel: +10000000000";
        Vector lines = TextUtils.wrapText(text, Config.font, 150, "~");
        StringBuffer joined = new StringBuffer();
        for (int i = 0; i < lines.size(); i++)
        {
            String line = (String) lines.elementAt(i);
            // Every wrapped line must fit within the 150-pixel width of Config.font.
            assertTrue(line, Config.font.stringWidth(line) <= 150);
            joined.append(line);
        }
        assertEquals("Version 1.0", lines.elementAt(0));
        assertTrue(lines.size() >= 5);
        // Joining the lines must rebuild the text minus its tildes, so wrapping drops no other
        // character; the three tildes force at least four lines, and the width breaks at least one
        // more.
        assertEquals(text.replace("~", ""), joined.toString());
    }

    @Test
    public void getValueReadsTheLineOfItsKeyOnly()
    {
        ResourceReader sprite = new ResourceReader("/spx/shushi.sprite");
        assertEquals("25", sprite.getValue("n"));
        assertEquals("0 0 0 0", sprite.getValue("a2"));
        // "a2" and "a24" return different values, so a key must match in full and not as a prefix;
        // a missing key gives an empty string.
        assertEquals("0 1", sprite.getValue("a24"));
        assertEquals("", sprite.getValue("x"));
        String dialog = new ResourceReader("/dialog/1.bin").getValue("d");
        assertEquals(4, TextUtils.split(dialog, "~").length);
    }

    @Test
    public void setRowRestartsAnActionOnlyWhenItChanges() throws Exception
    {
        AnimSprite unit = new AnimSprite("/spx/budaobing.sprite", "/spx/budaobing.png");
        // Row 4 has 14 frames. Twelve ticks reach frame 12, and setting the same row again keeps
        // it. Two more ticks wrap 14 to 0. setAnim resets to 0 even for the same action, while
        // setRow resets only when the row changes, as 4 to 5 does.
        unit.setRow(4);
        assertEquals(14, unit.getFrameCount());
        for (int i = 0; i < 12; i++)
        {
            unit.tick();
        }
        unit.setRow(4);
        assertEquals(12, unit.getFrame());
        unit.tick();
        unit.tick();
        assertEquals(0, unit.getFrame());
        unit.tick();
        unit.setAnim(4);
        assertEquals(0, unit.getFrame());
        unit.tick();
        unit.setRow(5);
        assertEquals(0, unit.getFrame());
    }
}

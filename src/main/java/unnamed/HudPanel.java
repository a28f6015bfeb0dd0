/*
 * Holds what every screen shares: the one GameData instance, the digit glyphs cut from a single
 * strip, the two soft-key icons, the message box and the shop's purchase flags and counts.
 * showMessage picks a message, wraps it to 200 px and sets its mode; drawPanel then draws it every
 * frame and, in the self-closing mode, clears it after a count of frames. drawPanelIcons advances
 * the icons' slide by one step each time it is called, so panelState only changes while the icons
 * are drawn.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The panel shared by the screens: the soft-key icons, the digits,
 * the message box and what the shop has sold.
 */
public final class HudPanel
{
    /**
     * The one GameData that the battle, the enemies and the shop all read through
     * GameMain.instance.hud.
     */
    public GameData gameData = new GameData();

    // 1 opening, 3 open, 2 closing, 0 closed
    public int panelState;
    // 0 the message stays until the screen closes it, 1 it goes by itself
    public int panelMode;

    // 0-9, '/' at 10, '%' at 11
    public Image[] digitImages = new Image[12];
    private Image[] iconImages = new Image[2];
    /**
     * Pixels the icon is pushed off screen: 40 hidden, 0 fully shown, moved 10 per draw, so a
     * slide takes four frames.
     */
    private int iconOffset = 40;

    /**
     * One count per shop item, 12 in all.
     */
    public int[] itemCounts = new int[12];
    /**
     * The battle's gates: unlocked0 opens chapter 2 and unlocked1 chapter 3.
     */
    public boolean unlocked0;
    public boolean unlocked1;
    public boolean unlocked3;
    public boolean unlocked4;
    public boolean unlocked5;
    public boolean unlocked6;
    public boolean unlocked7;
    public boolean unlocked10;
    public boolean unlocked11;

    private String[] messages =
    {
        "Giáp sĩ rẻ và bền, hãy đặt họ ở khúc quanh của con đường.",
        "Cung thủ bắn xa, đặt họ phía sau Giáp sĩ.",
        "Pháp sư đánh yếu nhưng làm quân địch chậm lại.",
        "Trống sĩ không gây sát thương, tiếng trống làm quân địch đi chậm.",
        "Cẩu đá mạnh nhất nhưng cũng đắt nhất.",
        "Nâng cấp một đơn vị bằng cách chọn lại nó.",
        "Giết quân địch để nhận vàng và điểm kỹ năng.",
        "Dùng điểm kỹ năng để học kỹ năng mới (phím 7).",
        "Để quân địch lọt qua sẽ mất mạng.",
        "Qua ba màn để sang chương tiếp theo.",
        "Chỉnh âm lượng trong mục Cài đặt.",
        "Không đủ vàng.",
        "Không thể đặt quân ở đây.",
        "Không đủ điểm kỹ năng.",
        "Đã học kỹ năng này.",
        "Qua màn!",
        "Đã hết mạng!",
        "Đơn vị đã đạt cấp cao nhất.",
        "Bạn đã mua vật phẩm này.",
        "Điểm kỹ năng đã đạt tối đa."
    };
    /**
     * Index into messages, or -1 when no message is shown.
     */
    int message = -1;
    private int messageTicks;
    private Vector messageLines;

    private Random random = new Random();

    public HudPanel()
    {
        try
        {
            Image digits = Image.createImage("/kuaijie/shuzi.png");
            // The strip holds 12 glyphs of equal width; a 96 px strip gives 8 px glyphs.
            int width = digits.getWidth() / digitImages.length;
            for (int i = 0; i < digitImages.length; i++)
            {
                digitImages[i] = Image.createImage(digits, i * width, 0, width, digits.getHeight(), Sprite.TRANS_NONE);
            }
            iconImages[0] = Image.createImage("/kuaijie/anjian0.png");
            iconImages[1] = Image.createImage("/kuaijie/anjian1.png");
        }
        catch (Exception ex)
        {
        }
    }

    // A random number from 0 to n - 1
    public final int roll(int n)
    {
        // Random.nextInt needs n above zero and returns 0 to n - 1.
        return random.nextInt(n);
    }

    // Draws the soft-key icon in its corner (0 left, 1 right), sliding it in or out
    public final void drawPanelIcons(Graphics g, int icon, int corner)
    {
        if (panelState == 1)
        {
            iconOffset -= 10;
            if (iconOffset <= 0)
            {
                iconOffset = 0;
                panelState = 3;
            }
        }
        else if (panelState == 2)
        {
            iconOffset += 10;
            if (iconOffset >= 40)
            {
                iconOffset = 40;
                panelState = 0;
            }
        }
        if (corner == 0)
        {
            // The left icon moves off screen to the left and the right icon to the right as the
            // offset grows.
            g.drawImage(iconImages[icon], -iconOffset, 320, Graphics.BOTTOM | Graphics.LEFT);
        }
        else
        {
            g.drawImage(iconImages[icon], 240 + iconOffset, 320, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    // A number whose last digit ends at x
    public final void drawNumber(Graphics g, int x, int y, int value)
    {
        String text = String.valueOf(value);
        // Right-aligns by starting the number's width to the left: three digits of 8 px start 24
        // px before x.
        drawTotal(g, x - text.length() * digitImages[0].getWidth(), y, value);
    }

    // A number whose first digit starts at x
    public final void drawTotal(Graphics g, int x, int y, int value)
    {
        String text = String.valueOf(value);
        for (int i = 0; i < text.length(); i++)
        {
            // Subtracting '0' maps each digit character to glyph 0 to 9.
            g.drawImage(digitImages[text.charAt(i) - '0'], x + i * digitImages[0].getWidth(), y, Graphics.TOP | Graphics.LEFT);
        }
    }

    public final void showMessage(int id)
    {
        // This form keeps the message centred until a screen clears it.
        showMessage(id, 0, 0, false, true);
    }

    // Shows message first, or one of first..first + range when random
    public final void showMessage(int first, int ticks, int range, boolean random, boolean hold)
    {
        // With random set the message is chosen from first to first + range inclusive: first 0 and
        // range 10 give 0 to 10.
        message = random ? first + roll(range + 1) : first;
        messageTicks = ticks;
        // Wrapped 10 px narrower on each side than the 220 px box.
        messageLines = TextUtils.wrapText(messages[message], Config.font, 200, "~");
        panelMode = hold ? 0 : 1;
    }

    // The message box
    public final void drawPanel(Graphics g)
    {
        if (message < 0)
        {
            return;
        }
        // The box is 5 px taller than the text at top and bottom; a self-closing message sits at y
        // 10, a held one centred on y 160.
        int height = messageLines.size() * Config.lineHeight + 10;
        int top = panelMode == 1 ? 10 : 160 - height / 2;
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.fillRect(10, top, 220, height);
        g.setColor(0xF6C827);
        g.drawRect(10, top, 219, height - 1);
        g.setColor(0xFFFFFF);
        g.setFont(Config.font);
        for (int i = 0; i < messageLines.size(); i++)
        {
            g.drawString((String) messageLines.elementAt(i), 120, top + 5 + i * Config.lineHeight, Graphics.TOP | Graphics.HCENTER);
        }
        // Only a self-closing message counts down; starting from ticks 0 it disappears after its
        // 41st draw.
        if (panelMode == 1 && ++messageTicks > 40)
        {
            message = -1;
        }
    }

    // Whether item i still needs another message before it takes effect
    public final boolean isUnlocked(int i)
    {
        return itemCounts[i] < 1;
    }
}

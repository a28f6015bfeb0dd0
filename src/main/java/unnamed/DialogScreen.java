/*
 * Shows one dialog script at a time. loadDialog reads the lines of a numbered script resource into
 * a queue, startLine takes the next queued line and parses its speaker fields, and paint draws it
 * each frame. A line with faceId >= 0 first shows a face icon for 31 frames. Then the bubble opens
 * over several frames and the text is typed one character per frame, for up to two wrapped lines.
 * Lines without speaker fields are narration, drawn whole in a bubble placed higher on the screen.
 * Typing progress lives in charCounts, lineDone and instantText, which resetState clears for each
 * new line.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Dialog Panel （对话框）
 */
/**
 * 对话框屏幕类。
 * 此类负责加载、显示和管理游戏中的对话流程，包括文本打字机效果和表情显示。
 */
public final class DialogScreen {
	int dialogId;
    private Vector lines;
    private Image[] faceImages;
    private int campId;
    private ResourceReader scriptReader;
    private AnimSprite bubbleButton;
    private Vector wrappedLines;
    private int bubbleX;
    private int[] charCounts;
    boolean instantText;
    private boolean lineDone;
    private Image[] bubbleImages;
    int lineCount;
    private int faceY;
    private int[] bubbleWave;
    private int faceId;
    int lineIndex;
    String currentText;
    private Image portraitImage;
    private boolean bubbleShown;
    private int portraitX;
    private int faceX;
    private int portraitWidth;
    private int faceTimer;
    private int waveIndex;

    /** 初始化对话数据 */
    public DialogScreen() {
        this.dialogId = -1;//表示无对话
        this.charCounts = new int[2];//当前两行文本已显示的字符数。
        int[][] positions = {
            { -49, -81 },
            {  70, -92 },
            {  40, -79 },
            {  60, -91 },
            {  46, -89 }
        };
        // A cyclic table stepped by waveIndex in drawBubble, wrapping back to its start after its
        // last entry.
        this.bubbleWave = new int[] {
            0, 0, 
            1, 1, 
            0, 0, 
            1, 1, 
            0, 0, 
            1, 1,
            1, 1, 
           1, 1, 1, 1, 1
        };
    }
    /**
     * 加载特定ID对话脚本。
     * <p>从对应的 .bin 文件中读取对话内容，并分割成多行。
     *
     * @param dialogId 对话的唯一标识符。
     */
    public final void loadDialog(final int dialogId) {
        // Asking again for the script already loaded does nothing, so its progress is not
        // restarted.
        if (this.dialogId == dialogId) {
            return;
        }
        this.dialogId = dialogId;
        String dialogFileName = "/dialog/" + this.dialogId + ".bin";
        this.scriptReader = new ResourceReader(dialogFileName);
        String dialogText = scriptReader.getValue("d");
        if (dialogText == null) {
            // Fallback text, used when the d key yields null.
            dialogText = "\ufffd\u07b6\u053b\ufffd\ufffd\ufffd";
        }
        // Pieces are split on ~ and blank or whitespace-only pieces are dropped, so "a~~ b" yields
        // "a" and " b".
        String[] splitLines = TextUtils.split(dialogText, "~");
        for (int i = 0; i < splitLines.length; i++) {
            String line = splitLines[i];
            // The queue is created once and never cleared here, so lines still queued from an
            // earlier script stay ahead of the new ones.
            if (lines == null) {
                lines = new Vector();
            }
            if (line != null && line.trim().length() > 0) {
                lines.addElement(line);
            }
        }
        // The first queued line is taken at once.
        startLine();
    }
    /**
     * 重置对话状态，准备显示新的一行文本。
     */
    public final void resetState() {
        lineDone = false;
        charCounts = new int[2];
        wrappedLines = null;
        instantText = false;
    }
    /**
     * 从对话列表中加载并开始一行新对话。
     */
    public final void startLine() {
        String lineText = null;
        resetState();
        // Each new line starts at its first two wrapped lines with a closed bubble, which reopens
        // over the following frames.
        lineIndex = 0;
        waveIndex = 0;
        portraitImage = null;
        faceImages = null;
        bubbleShown = false;
        bubbleX = 0;
        if (lines != null && lines.size() > 0) {
            lineText = (String)lines.elementAt(0);
           /**
            * 格式：campId^faceId^文本
            */
            String[] c = TextUtils.split(lineText, "^");
            //-2 表示旁白
            campId = -2;
            faceId = -2;
            // With three or more parts, the first two must be integers (parseInt throws otherwise)
            // and only the third part becomes the text. "1^0^Hello" gives campId 1, faceId 0 and
            // text "Hello". Text with fewer than three parts stays whole and is shown as
            // narration.
            if (c.length > 2) {
                campId = Integer.parseInt(c[0]);
                faceId = Integer.parseInt(c[1]);
                lineText = c[2];
            }
            // When the queue is empty, currentText stays null and paint draws nothing.
            lines.removeElementAt(0);
        }
        currentText = lineText;
    }
    /**
     * 绘制对话框和文本。
     * <p>处理表情图像的加载和显示，以及对话气泡和文本的动画效果。
     *
     * @param g 用于绘制的Graphics对象。
     */
    public final void paint(final Graphics g) {
        if (currentText == null) {
            return;
        }
        // The face phase replaces all other drawing. Its images load once per line, and after 31
        // frames faceId becomes -1, so the next paint draws the bubble and text.
        if (faceId >= 0) {
            try {
                if (faceImages == null) {
                    faceImages = new Image[2];
                    faceImages[0] = Image.createImage("/dia/fuhao.png");
                    faceImages[1] = Image.createImage("/dia/fuhao" + faceId + ".png");
                    faceX = 50;
                    faceY = 50;
                    faceTimer = 0;
                }
                // Anchor 20 is TOP|LEFT and 17 is TOP|HCENTER, so the second image is centred 12
                // px right of the first image's left edge.
                g.drawImage(faceImages[0], faceX, faceY, 20);
                g.drawImage(faceImages[1], faceX + 12, faceY + 8, 17);
                faceTimer++;
                if (faceTimer > 30) {
                    faceTimer = 0;
                    faceId = -1;
                }
            } catch (Exception ee) {
                return;
            }
            return;
        }
        // Wrapping is done once per line at 200 px width and cached until resetState clears it.
        if (wrappedLines == null) {
            wrappedLines = TextUtils.wrapText(currentText, Config.font, 200, "~");
            lineCount = wrappedLines.size();
        }
        g.setClip(0, 0, 240, 320);
        // campId -1 and above use the speaker layout at the bottom; -2 (narration) uses the higher
        // bubble.
        if (campId >= -1) {
            drawText(g);
        } else {
            drawNarrowText(g);
        }
        return;
    }
    /**
     * 绘制对话气泡。
     * <p>通过绘制多张图片来动画化对话框的出现效果。
     *
     * @param g 用于绘制的Graphics对象。
     * @param bubbleY 气泡绘制的目标Y坐标。
     */
    private void drawBubble(final Graphics g, final int bubbleY) {
        if (bubbleImages == null) {
            try {
                bubbleImages = new Image[3];
                bubbleImages[0] = Image.createImage("/duihua/0.png");
                bubbleImages[1] = Image.createImage("/duihua/1.png");
                bubbleImages[2] = Image.createImage("/duihua/2.png");
                bubbleButton = new AnimSprite("/spx/duihuaanjian.sprite", "/spx/duihuaanjian.png");
            } catch (IOException spriteException) {
            }
        }
        // The middle strip is clipped to 2*bubbleX-38 px starting at 139-bubbleX and tiled with
        // image 2 every 4 px. With bubbleX at 119, it spans x 20 to 220.
        g.setClip(139 - bubbleX, 0, (bubbleX << 1) - 38, 320);
        int middleCount = (bubbleX << 1) - 30;
        for (int i = 0; i < middleCount / 4 + 1; i++) {
            g.drawImage(bubbleImages[2], 139 - bubbleX + (i << 2), bubbleY - 5, 36);
        }
        g.setClip(0, 0, 240, 320);
        // The end pieces are anchored BOTTOM|LEFT at 120-bubbleX and BOTTOM|RIGHT at 120+bubbleX,
        // so the bubble grows outward from the centre.
        g.drawImage(bubbleImages[0], 120 - bubbleX, bubbleY, 36);
        g.drawImage(bubbleImages[1], 120 + bubbleX, bubbleY, 40);
        // The bubble widens by 20 px per side each frame: 0, 20, …, 100, then 120 passes 101 and
        // is held at 119. It is fully open after 6 frames, and each later frame adds 20 and is
        // reset to 119 again.
        bubbleX += 20;
        if (bubbleX >= 101) {
            bubbleX = 119;
            bubbleShown = true;
        }
        ++waveIndex;
        if (waveIndex > bubbleWave.length - 1) {
            waveIndex = 0;
        }
        // The continue button appears only once the bubble is fully open.
        if (bubbleShown) {
            bubbleButton.setX(225);
            bubbleButton.setY(bubbleY - 15);
            bubbleButton.draw(g);
            bubbleButton.tick();
        }
    }
    /**
     * 绘制带阵营的对话文本。
     * <p>这是对话显示的核心逻辑，包括显示头像和逐字输出的效果。
     *
     * @param g 用于绘制的Graphics对象。
     */
    private void drawText(final Graphics g) {
        // The portrait shows only for campId >= 0 once the bubble is open, sliding in 20 px per
        // frame until its full width is visible.
        if (campId >= 0 && bubbleShown) {
            if (portraitImage == null) {
                try {
                    portraitImage = Image.createImage("/touxiang/touxiang" + campId + ".png");
                    portraitWidth = portraitImage.getWidth();
                    portraitX = 0;
                } catch (IOException imageEx) {
                }
            }
            // campId 2 enters from the left edge, anchored BOTTOM|RIGHT at portraitX. Every other
            // camp enters from the right edge, anchored BOTTOM|LEFT at 240-portraitX.
            if (campId == 2) {
                g.drawImage(portraitImage, portraitX, 259, 40);
            } else {
                g.drawImage(portraitImage, 240 - portraitX, 259, 36);
            }
            portraitX += 20;
            if (portraitX > portraitWidth) {
                portraitX = portraitWidth;
            }
        }
        drawBubble(g, 320);
        if (bubbleShown) {
            g.setColor(0xffffff);
            // At most two wrapped lines are drawn, starting at lineIndex. The first sits above y
            // 286 and the second hangs below y 288.
            for (int idx = lineIndex; idx < lineIndex + 2; idx++) {
                if (idx < lineCount) {
                    String fullLine = wrappedLines.elementAt(idx) + "";
                    if (idx - lineIndex == 0) {
                        g.drawString(instantText ? fullLine : fullLine.substring(0, charCounts[idx - lineIndex]), 20, 286, 36);
                    } else {
                        g.drawString(instantText ? fullLine : fullLine.substring(0, charCounts[idx - lineIndex]), 20, 288, 20);
                    }
                    // Only the very first wrapped line of the text is checked for the marker
                    // string. Text before it is redrawn in green over the white, trimmed to the
                    // same typed length.
                    if (idx == 0) {
                        int highlightIndex = fullLine.indexOf("\ufffd\ufffd");
                        if (highlightIndex > 0) {
                            g.setColor(0x00ff00);
                            String highlightPart = fullLine.substring(0, highlightIndex);
                            int drawLength = charCounts[idx - lineIndex] < highlightIndex && !instantText 
                                ? charCounts[idx - lineIndex] 
                                : highlightIndex;
                            highlightPart = highlightPart.substring(0, drawLength);
                            g.drawString(highlightPart, 20, 286, 36);
                            g.setColor(0xffffff);
                        }
                    }
                    // The first line gains one character per frame, and the second starts only
                    // once the first is complete (lineDone). Drawing happens before the count
                    // grows, so a two-character line shows "", "H", "Hi" and sets lineDone on the
                    // third frame.
                    if (idx == lineIndex) {
                        if (charCounts[0] < fullLine.length()) {
                            ++charCounts[0];
                        } else {
                            lineDone = true;
                        }
                    } else if (lineDone) {
                        if (charCounts[1] < fullLine.length()) {
                            ++charCounts[1];
                        } else {
                            // Both lines are fully typed, so later frames draw them whole.
                            instantText = true;
                        }
                    }
                } else if (lineDone && idx == lineIndex + 1) {
                    // With no second line, the text counts as complete as soon as the first line
                    // is done.
                    instantText = true;
                }
            }
        }
    }
    /**
     * 绘制无阵营的旁白文本。
     * <p>用于显示没有说话人的文本，如系统提示或场景描述。
     *
     * @param g 用于绘制的Graphics对象。
     */
    private void drawNarrowText(final Graphics g) {
        // Narration skips typing: instantText is forced on each frame. The lines are drawn whole,
        // 23 px apart from y 137, once the bubble at 183 is open.
        drawBubble(g, 183);
        instantText = true;
        if (bubbleShown) {
            g.setColor(0xffffff);
            for (int idx = lineIndex; idx < lineIndex + 2; idx++) {
                if (idx < lineCount) {
                    g.drawString(wrappedLines.elementAt(idx) + "", 
                                 20, 137 + 23 * (idx - lineIndex), 20);
                }
            }
        }
    }
}

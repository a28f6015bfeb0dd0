/*
 * Static string helpers for script and screen text. split cuts a string at a literal separator,
 * and wrapText breaks text into lines that fit a pixel width under a given font, honouring a
 * forced-break character.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * 一个工具类，包含用于字符串处理和文本布局的静态辅助方法。
 */
public final class TextUtils {
    static {
        new TextUtils();
    }

    /**
     * 根据一个特定的分隔符将字符串拆分为字符串数组。
     * @param source     要拆分的源字符串。
     * @param separator  用作分割点的分隔符字符串。
     * @return 分割后的子字符串数组。
     */
    public static String[] split(final String source, final String separator) {
        // Empty pieces are kept, and the result always has at least one element. "a~~b" split on
        // "~" gives "a", "", "b", and "" gives a single empty string.
        int separatorIndex = source.indexOf(separator);
        Vector parts = new Vector();
        String[] result = null;
        int startIndex = 0;
        while (separatorIndex < source.length() && separatorIndex != -1) {
            parts.addElement(source.substring(startIndex, separatorIndex));
            startIndex = separatorIndex + separator.length();
            separatorIndex = source.indexOf(separator, separatorIndex + separator.length());
        }
        parts.addElement(source.substring(startIndex));
        result = new String[parts.size()];
        for (int i = 0; i < parts.size(); ++i) {
            result[i] = (String)parts.elementAt(i);
        }
        return result;
    }
    /**
     * 把一个长字符串转换成适合指定宽度和字体的文本行 Vector
     * @param text           要换行的完整字符串。
     * @param font           用于计算文本宽度的字体。
     * @param lineWidth      每行文本的最大允许宽度。
     * @param forceBreakChar 强制换行的特殊字符。
     * @return 包含换行后文本行的 Vector。
     */
    public static Vector wrapText(final String text, final Font font, final int lineWidth, final String forceBreakChar) {
        boolean forceNewLine = false;
        Vector lines = new Vector();
        String subStr = new String(text);
        int breakIndex = 0;
        while (!subStr.equals("")) {
            // Each pass of this loop measures one more character. continue goes round again, and
            // every other path leaves by the closing break with breakIndex as the cut point.
            do {
                if (font.substringWidth(subStr, 0, breakIndex + 1) <= lineWidth) {
					/**
					 * 字符串处理实现类似于一个“逐字符增加，寻找合适切点”的效果
					 */
                    if (!forceBreakChar.equals("")) {
                        // A forced-break character ends the line. It is counted into breakIndex
                        // but left out of both the line (through breakIndex - 1 below) and the
                        // rest, so "ab~cd" gives "ab" then "cd".
                        String nextChar = subStr.substring(breakIndex, breakIndex + 1);
                        if (nextChar.equals(forceBreakChar)) {
                            forceNewLine = true;
                            ++breakIndex;
                            break;
                        }
                        forceNewLine = false;
                    }
                    ++breakIndex;
                    if (breakIndex >= subStr.length()) {
                        break;
                    }
                    if (font.substringWidth(subStr, 0, breakIndex + 1) <= lineWidth) {
                        continue;
                    }
                    // The next character would overflow, so the cut moves back to the nearest
                    // space and falls before it, leaving the space at the start of the next line.
                    // With room for 5 characters, "aaa bbb" gives "aaa" then " bbb".
                    int fullIndex = breakIndex;
                    while (true) {
                        if (subStr.substring(breakIndex, breakIndex + 1).equals(" ")) {
                            break;
                        }
                        --breakIndex;//找到合适空格切断
                        if (breakIndex == 0) {
                            breakIndex = fullIndex;//没有空格就在行宽处切断
                            break;
                        }
                    }
                }
                break;
            } while (true);
            if (forceNewLine) {
                lines.addElement(subStr.substring(0, breakIndex - 1));
            } else {
                lines.addElement(subStr.substring(0, breakIndex));
            }
            // When the cut reached the end, the text is used up and the outer loop ends.
            if (breakIndex >= subStr.length()) {
                subStr = "";
            } else {
                subStr = subStr.substring(breakIndex);
            }
            breakIndex = 0;
        }
        return lines;
    }
}

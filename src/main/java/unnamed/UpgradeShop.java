/*
 * Runs a shop screen that sells game items and upgrades by text message, then applies each bought
 * item to the shared game state and saves it. The constructor filters the static item tables into
 * the visible lists. paint draws by screenState: the item list, a scrolling description, or a
 * status text. handleKey moves the cursor, opens a description (confirmMode 1) and, on a second
 * confirm, starts a PurchaseThread. purchaseItem sends the message through SmsSender.sendSms and
 * maps the returned status to screenState 30, 29 or 27. Item indices are shared with the hud's
 * unlocked flags, itemCounts and isUnlocked, so reordering the tables shifts every one of them.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// Shop screen that sells items and upgrades by SMS
public final class UpgradeShop implements J2ME.Screen {

    // External sms sender
    private SmsSender helper = new SmsSender();

    // Screen state:
    // 0: sending
    // 1: normal (selecting)
    // 2: error
    // 30: purchase done
    // 29: msg canceled
    // 27: error
    private byte screenState = (byte) 1;

    // Screen width
    private int screenWidth;

    // Screen height
    private int screenHeight;

    /**
     * Cache of the current description split into display lines. Null means the next paint
     * rebuilds it, so every path that changes the text to show sets it back to null.
     */
    private Vector wrappedLines = null;

    // 1 marks an item as offered in the shop
    private static int[] itemEnabled = {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};

    /**
     * Indexed by item kind, in step with itemDescriptions, itemEnabled, itemCodes and itemPrices,
     * which all hold twelve entries.
     */
    private static final String[] itemTitles = new String[]{"Kích hoạt bản gốc", "Mở các giai đoạn tiếp theo",
                                                            "Hồi sinh",
                "Nâng cấp Giáp sĩ",
                "Nâng cấp Cung thủ",
                "Nâng cấp Phép thuật",
                "Nâng cấp Trống sĩ",
                "Nấp cấp Cẩu đá",
                "Mua vàng",
                "Mua kỹ năng",
                "Gấp đôi",
                "Mở khóa lực lượng"};

    /**
     * Each text is passed to TextUtils.wrapText with "~" as its separator string, and the result
     * is drawn line by line in the description view.
     */
    private static final String[] itemDescriptions = new String[]{"Kích hoạt bản gốc~Chỉ với 15000 VND để kích hoạt phiên bản đầy đủ và tham gia Đại Chiến Xích Bích.",
                                                                  "Mở tất cả các điểm",
                                                                  "Hồi sinh~Chỉ với 5000 VND để bạn tiếp tục chỉ huy trận chiến.",
                "Nâng cấp tấn công của Giáp sĩ đến 999~Chỉ với 5000 VND để nâng cấp Giáp sĩ.",
                "Nâng cấp tấn công của cung thủ đến 999~Chỉ với 5000 VND để nâng cấp Cung thủ.",
                "Nâng cấp tấn công của pháp sư đến 999~Chỉ với 5000 VND để nâng cấp Phép thuật.",
                "Nâng cấp âm thanh trống trận đến toàn quân~Chỉ với 5000 VND để nâng cấp Trống sĩ.",
                "Nâng câp tấn công của Cẩu đá đến 999~Chỉ với 5000 VND để nâng cấp Cẩu đá.",
                "Nhận 1000 vàng~Chỉ với 15000 VND bạn sẽ nhận được 1000 vàng.",
                "Nhận 200 Kỹ năng~Chỉ với 5000 VND bạn sẽ nhận được 200 điểm kỹ năng.",
                "Giết quân địch nhận được số vàng tăng gấp đôi, điểm kỹ năng tăng gấp đôi~Chỉ với 5000 VND bạn sẽ nhân đôi số điểm khi giết được quân địch.",
                "Mở khóa các đơn vị bị khóa~Chỉ với 15000 VND bạn có thể huy động toàn quân cho một trân đánh."};

    // Selected index in the visible item lists
    public int selectedIndex = 3;

    // Confirm mode
    // 1: showing the selected item's description
    public int confirmMode = 0;

    /**
     * Maps a visible list position to its item kind, the index into the full tables. handleKey and
     * purchaseItem switch on this kind. It is static, so each constructor call rebuilds it for
     * every instance.
     */
    private static int[] itemKinds;
    /**
     * Titles of the offered items in visible order, in step with itemKinds.
     */
    private static String[] visibleTitles;
    /**
     * Descriptions of the offered items in visible order, in step with itemKinds.
     */
    private static String[] visibleDescriptions;

    // Cursor position
    private int cursorRow = 0;

    // First visible index
    private int firstVisibleItem = 3;

    // Number of visible rows
    private int rowsPerPage = 10;

    // Buy step
    private int purchaseStep = 1;

    /**
     * Its single entry is the prefix of the thank-you text that paintDetail wraps when isUnlocked
     * is false.
     */
    private static final String[] sendMessageLabel = {"Gửi tin nhắn"};

    /**
     * While true, paint draws the hud panel over the screen, and handleKey ignores every key
     * except -5 and 53, which dismiss the panel.
     */
    private boolean overlayShown = false;

    // Item code part
    private String[] itemCodes = {"TQ KICHHOAT",
        "TQ HOISINH",
        "TQ HOISINH",
        "TQ GIAPSI",
        "TQ CUNGTHU",
        "TQ PHEPTHUAT",
        "TQ TRONGSI",
        "TQ CAUDA",
        "TQ VANG",
        "TQ KYNANG",
        "TQ NHANDOI",
        "TQ MOKHOA"};

    // Item price part
    private String[] itemPrices = {"8763",
        "8563",
        "8563",
        "8563",
        "8563",
        "8563",
        "8563",
        "8563",
        "8763",
        "8563",
        "8563",
        "8763"};

    /**
     * Size of wrappedLines, taken when the cache is built. The drawing loops use this count
     * instead of asking the Vector each frame.
     */
    private int lineCount;
    /**
     * Vertical pixel shift of the description text. The scroll logic keeps it at 0 or below, and
     * more negative moves the text further up.
     */
    private int scrollOffset = 0;

    // Scroll direction
    private boolean scrollingDown;

    // Timer counter
    private int scrollTimer;

    /**
     * The screen size is fixed at 240 by 320 here rather than read from the device, and the list
     * and clip layout below is built on those values.
     */
    public UpgradeShop() {
        screenWidth = 240;
        screenHeight = 320;
        // Must run before any paint or key handling, because both index itemKinds and the visible
        // arrays.
        buildVisibleItems();
    }

    /**
     * Filters the item tables in two passes: one counts the enabled entries to size the arrays,
     * and one copies them in order. For example, if only five items were enabled, rowsPerPage
     * would drop from 10 to 5 and each visible array would hold five entries.
     */
    private void buildVisibleItems() {
        // Number of visible items
        int len = 0;
        // Only the value 1 counts as enabled, so any other value hides the item.
        for (int i = 0; i < itemEnabled.length; ++i) {
            if (itemEnabled[i] == 1) {
                len++;
            }
        }
        // Keeps the page no taller than the list, since cursorRow is bounded by rowsPerPage - 1
        // when moving down.
        if (rowsPerPage > len) {
            rowsPerPage = len;
        }

        // Allocate
        itemKinds = new int[len];
        visibleTitles = new String[len];
        visibleDescriptions = new String[len];

        // Store values
        int idx = 0;
        for (int i = 0; i < itemEnabled.length; ++i) {
            if (itemEnabled[i] == 1) {
                // Records the original index, so hidden items leave gaps in the kinds. For
                // example, with item 1 disabled, visible position 1 holds kind 2.
                itemKinds[idx] = i;
                visibleTitles[idx] = itemTitles[i];
                visibleDescriptions[idx] = itemDescriptions[i];
                idx++;
            }
        }
    }

    /**
     * Clears the whole screen, then draws the part for the current state. Any state value not
     * listed here shows only the black background.
     */
    public final void paint(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setFont(Config.font);
        // State 0 is the sending text shown while a purchase runs, 29 and 27 are the canceled and
        // error texts, and 30 is the after-purchase view.
        switch (screenState) {
            case 0:
                g.setColor(0xffffff);
                g.drawString("Đang gửi tin", screenWidth / 2,
                             screenHeight / 2 - Config.lineHeight, Graphics.TOP | Graphics.HCENTER);
                break;
            case 1:
                paintSelectingMenu(g);
                break;
            case 2:
                paintErrorMenu(g);
                break;
            case 30:
                paintDetail(g);
                break;
            case 29:
                g.setColor(0xffffff);
                g.drawString("Đã hủy", screenWidth / 2, screenHeight / 2, Graphics.TOP | Graphics.HCENTER);

                // Back
                g.drawString("có", screenWidth - 5, screenHeight - 5,
                             Graphics.BOTTOM | Graphics.RIGHT);
                break;
            case 27:
                g.setColor(0xffffff);
                g.drawString("Lỗi", screenWidth / 2, screenHeight / 2, Graphics.TOP | Graphics.HCENTER);

                // Back
                g.drawString("có", screenWidth - 5, screenHeight - 5,
                             Graphics.BOTTOM | Graphics.RIGHT);
                break;
        }
        // Drawn last so the hud panel sits above whatever the state drew.
        if (overlayShown) {
            GameMain.instance.hud.drawPanel(g);
        }
    }

    /**
     * Keys used here: -6, -5 and 53 confirm, -1 and 50 move up, -2 and 56 move down, and -7 goes
     * back. The digit codes 50, 53 and 56 are the standard codes for phone keys 2, 5 and 8. While
     * the overlay is shown, only the dismiss branch at the bottom runs.
     */
    public final void handleKey(int keyCode) {
        if (!overlayShown) {
            switch (screenState) {
                case 1:
                    switch (keyCode) {
                        case -6:
                        case -5:
                        case 53:
                            // First confirm press. One-time upgrades (kinds 3 to 7, 10 and 11)
                            // check their hud flag: if not yet owned, the description opens; if
                            // owned, hud message 18 is shown as an overlay. Kind 9 instead
                            // compares skill points with the 999 cap that purchaseItem enforces,
                            // and uses message 19. Kinds 0, 1, 2 and 8 fall through to open the
                            // description directly.
                            if (confirmMode == 0) {
                                switch (itemKinds[selectedIndex]) {
                                    case 3:
                                        if (GameMain.instance.hud.unlocked3 == false) {
                                            confirmMode = 1;
                                            return;
                                        }
                                        GameMain.instance.hud.showMessage(18);
                                        overlayShown = true;
                                        return;
                                    case 4:
                                        if (GameMain.instance.hud.unlocked4 == false) {
                                            confirmMode = 1;
                                            return;
                                        }
                                        GameMain.instance.hud.showMessage(18);
                                        overlayShown = true;
                                        return;
                                    case 5:
                                        if (GameMain.instance.hud.unlocked5 == false) {
                                            confirmMode = 1;
                                            return;
                                        }
                                        GameMain.instance.hud.showMessage(18);
                                        overlayShown = true;
                                        return;
                                    case 6:
                                        if (GameMain.instance.hud.unlocked6 == false) {
                                            confirmMode = 1;
                                            return;
                                        }
                                        GameMain.instance.hud.showMessage(18);
                                        overlayShown = true;
                                        return;
                                    case 7:
                                        if (GameMain.instance.hud.unlocked7 == false) {
                                            confirmMode = 1;
                                            return;
                                        }
                                        GameMain.instance.hud.showMessage(18);
                                        overlayShown = true;
                                        return;
                                    case 9:
                                        if (GameMain.instance.battleScreen.player.skillPoints < 999) {
                                            confirmMode = 1;
                                            return;
                                        }
                                        GameMain.instance.hud.showMessage(19);
                                        overlayShown = true;
                                        return;
                                    case 10:
                                        if (GameMain.instance.hud.unlocked10 == false) {
                                            confirmMode = 1;
                                            return;
                                        }
                                        GameMain.instance.hud.showMessage(18);
                                        overlayShown = true;
                                        return;
                                    case 11:
                                        if (GameMain.instance.hud.unlocked11 == false) {
                                            confirmMode = 1;
                                            return;
                                        }
                                        GameMain.instance.hud.showMessage(18);
                                        overlayShown = true;
                                        return;
                                }
                                confirmMode = 1;
                                return;
                            }
                            // Second confirm while the description is open. screenState 0 shows
                            // the sending text, and the purchase itself runs on a separate
                            // PurchaseThread that is given this screen.
                            screenState = 0;
                            new PurchaseThread(this).start();
                            return;
                        case -1:
                        case 50:
                            // The floor of 3 means the first three visible positions (kinds 0 to 2
                            // when all items are enabled) are never reached from the list.
                            // cursorRow moves within the page until it reaches 0, and after that
                            // the window moves instead. For example, at selectedIndex 5 with
                            // cursorRow 0 and firstVisibleItem 5, pressing up gives 4 and 4.
                            if (confirmMode == 0 && selectedIndex > 3) {
                                selectedIndex--;
                                if (cursorRow > 0) {
                                    cursorRow--;
                                    return;
                                } else {
                                    firstVisibleItem--;
                                    return;
                                }
                            }
                            return;
                        case -2:
                        case 56:
                            // With all twelve items enabled and rowsPerPage 10, going down from
                            // index 3 at cursorRow 0 reaches the last index, 11, at cursorRow 8.
                            // Because of that, firstVisibleItem stays at 3 and only nine rows are
                            // ever drawn.
                            if (confirmMode == 0 && selectedIndex < visibleTitles.length - 1) {
                                selectedIndex++;
                                if (cursorRow < rowsPerPage - 1) {
                                    cursorRow++;
                                    return;
                                } else {
                                    firstVisibleItem++;
                                    return;
                                }
                            }
                            return;
                        // && binds tighter than ||. Kind 0 without unlocked0, kind 1 without
                        // unlocked1, and kind 2 always go to screen 3. Otherwise, an open
                        // description closes back to the list, and from the list the shop leaves
                        // for screen 7.
                        case -7:
                            // Back
                            wrappedLines = null;
                            screenState = 1;
                            if (itemKinds[selectedIndex] == 0 && !GameMain.instance.hud.unlocked0
                                || itemKinds[selectedIndex] == 1 && !GameMain.instance.hud.unlocked1
                                || itemKinds[selectedIndex] == 2) {
                                GameMain.instance.showScreen(3);
                                confirmMode = 0;
                                return;
                            } else if (confirmMode == 1) {
                                confirmMode = 0;
                                return;
                            } else {
                                GameMain.instance.showScreen(7);
                                return;
                            }

                    }
                    return;
                // Error, canceled and failed states share one back rule: reset to the list state,
                // then go to screen 3 for kinds 0 to 2 or to screen 7 for the rest.
                case 2:
                    if (keyCode == -7) {
                        screenState = 1;
                        if (itemKinds[selectedIndex] == 0 || itemKinds[selectedIndex] == 1 || itemKinds[selectedIndex] == 2) {
                            GameMain.instance.showScreen(3);
                        } else {
                            GameMain.instance.showScreen(7);
                        }
                        confirmMode = 0;
                        return;
                    }
                    return;
                case 27:
                    if (keyCode == -7) {
                        screenState = 1;
                        if (itemKinds[selectedIndex] == 0 || itemKinds[selectedIndex] == 1 || itemKinds[selectedIndex] == 2) {
                            GameMain.instance.showScreen(3);
                        } else {
                            GameMain.instance.showScreen(7);
                        }
                        confirmMode = 0;
                        return;
                    }
                    return;
                case 29:
                    if (keyCode == -7) {
                        screenState = 1;
                        if (itemKinds[selectedIndex] == 0 || itemKinds[selectedIndex] == 1 || itemKinds[selectedIndex] == 2) {
                            GameMain.instance.showScreen(3);
                        } else {
                            GameMain.instance.showScreen(7);
                        }
                        confirmMode = 0;
                        return;
                    }
                    return;
                // After-purchase view. Key -6 buys again only while isUnlocked(selectedIndex) is
                // true, which matches the paintDetail rule for showing the buy label. Key -7
                // leaves, and goes to screen 3 only for kinds 0 to 2 when isUnlocked is true.
                case 30:
                    if (keyCode == -6) {
                        // Unlock
                        if (GameMain.instance.hud.isUnlocked(selectedIndex)) {
                            screenState = 0;
                            new PurchaseThread(this).start();
                            wrappedLines = null;
                        }
                    }
                    if (keyCode == -7) {
                        // Back
                        wrappedLines = null;
                        if (GameMain.instance.hud.isUnlocked(selectedIndex)) {
                            screenState = 1;
                            if (itemKinds[selectedIndex] == 0 || itemKinds[selectedIndex] == 1 || itemKinds[selectedIndex] == 2) {
                                GameMain.instance.showScreen(3);
                            } else {
                                GameMain.instance.showScreen(7);
                            }
                            confirmMode = 0;
                            return;
                        } else {
                            screenState = 1;
                            GameMain.instance.showScreen(7);
                            confirmMode = 0;
                            return;
                        }
                    }
                    return;
            }
        } else {
            // Dismissing the overlay also resets the hud's message to -1 and its panelState to 1,
            // so the panel is not drawn with a stale message.
            if (keyCode == -5 || keyCode == 53) {
                overlayShown = false;
                GameMain.instance.hud.message = -1;
                GameMain.instance.hud.panelState = 1;
            }
        }
    }

    /**
     * Draws two 15-pixel footer bands at the bottom, the buy and back labels, and then either the
     * item list (confirmMode 0) or the selected item's scrolling description.
     */
    private void paintSelectingMenu(Graphics g) {

        // Draw background
        g.setColor(0x000000);
        g.fillRect(0, 0, screenWidth, screenHeight);

        // Draw footer
        g.setColor(0x44 << 16 | 0x45 << 8 | 0x47);
        g.fillRect(0, screenHeight - 30, screenWidth, 15);
        g.setColor(0x18 << 16 | 0x19 << 8 | 0x1b);
        g.fillRect(0, screenHeight - 15, screenWidth, 15);

        // Draw text
        g.setColor(0xffffff);

        // Buy
        g.drawString("có", 5, screenHeight - 5, Graphics.BOTTOM | Graphics.LEFT);

        // Back
        g.drawString("Quay lại", screenWidth - 5, screenHeight - 5,
                     Graphics.BOTTOM | Graphics.RIGHT);
        if (confirmMode == 0) {
            // Draw menu
            for (int i = firstVisibleItem; i < visibleTitles.length; i++) {
                if (i - firstVisibleItem < rowsPerPage) {
                    if (cursorRow == i -
                        firstVisibleItem) {
                        g.setColor(0xff0000);
                        g.drawString(visibleTitles[i], 120, 30 + (i -
                                                                  firstVisibleItem) * (Config.lineHeight + 5), Graphics.TOP | Graphics.HCENTER);
                    } else {
                        g.setColor(0xffffff);
                        g.drawString(visibleTitles[i], 120, 30 + (i -
                                                                  firstVisibleItem) * (Config.lineHeight + 5), Graphics.TOP | Graphics.HCENTER);
                    }
                }
            }
            // Cleared on every list frame, so opening a description always wraps the text of the
            // current selection.
            wrappedLines = null;
        } else {
            // Draw detail
            if (wrappedLines == null) {
                wrappedLines =
                        TextUtils.wrapText(visibleDescriptions[selectedIndex], Config.font,
                                          screenWidth - 10, "~");
                lineCount = wrappedLines.size();
            }
            // The clip leaves out the bottom 40 pixels, so scrolled text cannot draw over the
            // footer bands, which start 30 pixels from the bottom. The clip is not reset
            // afterwards.
            g.setClip(0, 0, screenWidth, screenHeight - 40);
            for (int i = 0; i < lineCount; i++) {
                g.drawString((String) wrappedLines.elementAt(i), 5,
                             5 + (Config.lineHeight + 1) * i + scrollOffset, Graphics.LEFT | Graphics.TOP);
            }

            // Scroll
            scrollTimer++;
            if (scrollTimer > 150) {
                if (scrollingDown == true) {
                    if (scrollOffset < 0) {
                        scrollOffset++;
                    } else {
                        scrollingDown = false;
                        scrollTimer = 0;
                    }
                } else {
                    if (5 + (Config.lineHeight + 1) * lineCount + scrollOffset > screenHeight - 40) {
                        scrollOffset--;
                    } else {
                        scrollingDown = true;
                        scrollTimer = 0;
                    }
                }
            }
        }
        // Page indicator. It subtracts the three unreachable positions, so with twelve visible
        // items the first selectable item shows as 1/9. The number is right-anchored at the
        // centre, the slash is left-anchored there, and the total follows after the slash's width.
        if (confirmMode < 1) {
            // Draw page indicator
            g.setColor(0xffffff);
            g.drawString(selectedIndex + 1 - 3 + "",
                         screenWidth / 2,
                         screenHeight - 5,
                         Graphics.RIGHT | Graphics.BOTTOM);
            g.drawString("/", screenWidth / 2, screenHeight - 5,
                         Graphics.BOTTOM | Graphics.LEFT);
            g.drawString(visibleTitles.length - 3 + "",
                         screenWidth / 2 + Config.font.stringWidth("/"),
                         screenHeight - 5,
                         Graphics.LEFT | Graphics.BOTTOM);
        }
    }

    /**
     * Draws the error text and the back label. The background has already been cleared by paint.
     */
    private void paintErrorMenu(Graphics g) {
        g.setColor(0xffffff);

        // Error message
        g.drawString("Lỗi", screenWidth / 2, screenHeight / 2, Graphics.TOP | Graphics.HCENTER);

        // Back
        g.drawString("có", screenWidth - 5, screenHeight - 5,
                     Graphics.BOTTOM | Graphics.RIGHT);
    }

    /**
     * After-purchase view. If isUnlocked(selectedIndex) is true, it wraps the item description;
     * otherwise it wraps the thank-you text. scrollOffset is reset only when the cache is rebuilt,
     * so scrolling carries on between frames. The rest repeats the footer, clip and scroll rules
     * of the description view in paintSelectingMenu.
     */
    private void paintDetail(Graphics g) {
        // Draw background
        g.setColor(0x000000);
        g.fillRect(0, 0, screenWidth, screenHeight);

        // Draw footer
        g.setColor(0x44 << 16 | 0x45 << 8 | 0x47);
        g.fillRect(0, screenHeight - 30, screenWidth, 15);
        g.setColor(0x18 << 16 | 0x19 << 8 | 0x1b);
        g.fillRect(0, screenHeight - 15, screenWidth, 15);

        // Draw text
        g.setColor(0xffffff);
        if (wrappedLines == null) {
            if (GameMain.instance.hud.isUnlocked(selectedIndex)) {
                wrappedLines =
                        TextUtils.wrapText(visibleDescriptions[selectedIndex], Config.font, screenWidth - 10, "~");
            } else {
                wrappedLines =
                        TextUtils.wrapText(sendMessageLabel[0] + " Cảm ơn bạn! Hy vọng bạn sẽ thích trò chơi này", Config.font,
                                          screenWidth - 10, "~");
            }
            scrollOffset = 0;
            lineCount = wrappedLines.size();
        }

        // Buy
        if (GameMain.instance.hud.isUnlocked(selectedIndex)) {
            g.drawString("có", 5, screenHeight - 5, Graphics.BOTTOM | Graphics.LEFT);
        }

        // Back
        g.drawString("Quay lại", screenWidth - 5, screenHeight - 5,
                     Graphics.BOTTOM | Graphics.RIGHT);

        // Draw detail
        g.setClip(0, 0, screenWidth, screenHeight - 40);
        for (int i = 0; i < this.lineCount; i++) {
            g.drawString((String) wrappedLines.elementAt(i), 5,
                         5 + (Config.lineHeight + 1) * i + scrollOffset, Graphics.LEFT | Graphics.TOP);
        }

        // Scroll
        scrollTimer++;
        if (scrollTimer > 150) {
            if (scrollingDown == true) {
                if (scrollOffset < 0) {
                    scrollOffset++;
                } else {
                    scrollingDown = false;
                    scrollTimer = 0;
                }
            } else {
                if (5 + (Config.lineHeight + 1) * lineCount + scrollOffset > screenHeight - 40) {
                    scrollOffset--;
                } else {
                    scrollingDown = true;
                    scrollTimer = 0;
                }
            }
        }
    }

    /**
     * Left empty. All animation here, the description scrolling, advances inside paint.
     */
    public final void tick() {
    }

    /**
     * Sets the sending state, then sends the code and price taken at selectedIndex through
     * SmsSender.sendSms. Status 0 applies the item and saves, 1 moves to the canceled state 29,
     * and 2 moves to the error state 27. Any other status leaves screenState at 0.
     */
    static void purchaseItem(UpgradeShop sender) {
        sender.screenState = 0;
        byte status =
                SmsSender.sendSms(sender.itemCodes[sender.selectedIndex],
                                  sender.itemPrices[sender.selectedIndex]);
        switch (status) {
            case 0:
                sender.screenState = 30;
                // purchaseStep starts at 1 and is never changed in this class, so each successful
                // purchase adds one to the count.
                GameMain.instance.hud.itemCounts[sender.selectedIndex] += sender.purchaseStep;
                // The item's effect is applied only while isUnlocked reports false for this index.
                // The count above is raised either way.
                if (GameMain.instance.hud.isUnlocked(sender.selectedIndex) == false) {
                    switch (itemKinds[sender.selectedIndex]) {
                        case 0:
                            GameMain.instance.hud.unlocked0 = true;
                            break;
                        case 1:
                            GameMain.instance.hud.unlocked1 = true;
                            break;
                        case 2:
                            // Revive: clears lifeLost and autoRun, and replaces towerRange with
                            // its base table. If learnedSkills[0] is 1, it then adds 10 to every
                            // range and upgrade-cost entry, so the first row {10, 15, 15} becomes
                            // {20, 25, 25}.
                            GameMain.instance.battleScreen.autoRun = false;
                            GameMain.instance.battleScreen.player.lifeLost = 0;
                            GameMain.instance.battleScreen.player.towerRange = new int[][] {
                                {10, 15, 15}, {20, 20, 20}, {15, 15, 15},
                                {20, 20, 20}};
                            if (GameMain.instance.battleScreen.player.learnedSkills[0] == 1) {
                                for (int i = 0; i < GameMain.instance.battleScreen.player.towerRange.length;
                                     i++) {
                                    for (int j = 0; j <
                                         GameMain.instance.battleScreen.player.towerRange[i].length;
                                         j++) {
                                        GameMain.instance.battleScreen.player.towerRange[i][j] += 10;
                                        GameMain.instance.battleScreen.player.towerUpgradeCost[i][j] += 10;
                                    }
                                }
                            }
                            break;
                        case 3:
                            GameMain.instance.hud.unlocked3 = true;
                            // Update capacity
                            GameMain.instance.battleScreen.player.unitAttack[0][0] = 999;
                            GameMain.instance.battleScreen.player.unitAttack[0][1] = 999;
                            GameMain.instance.battleScreen.player.unitAttack[0][2] = 999;
                            break;
                        case 4:
                            GameMain.instance.hud.unlocked4 = true;
                            // Update capacity
                            GameMain.instance.battleScreen.player.unitAttack[1][0] = 999;
                            GameMain.instance.battleScreen.player.unitAttack[1][1] = 999;
                            GameMain.instance.battleScreen.player.unitAttack[1][2] = 999;
                            break;
                        case 5:
                            GameMain.instance.hud.unlocked5 = true;
                            // Update capacity
                            GameMain.instance.battleScreen.player.unitAttack[2][0] = 999;
                            GameMain.instance.battleScreen.player.unitAttack[2][1] = 999;
                            GameMain.instance.battleScreen.player.unitAttack[2][2] = 999;
                            break;
                        case 6:
                            GameMain.instance.hud.unlocked6 = true;
                            // Update health cap
                            GameMain.instance.battleScreen.player.unitRange[3][0] = 150;
                            GameMain.instance.battleScreen.player.unitRange[3][1] = 150;
                            GameMain.instance.battleScreen.player.unitRange[3][2] = 150;
                            break;
                        case 7:
                            GameMain.instance.hud.unlocked7 = true;
                            // Update capacity
                            GameMain.instance.battleScreen.player.unitAttack[4][0] = 999;
                            GameMain.instance.battleScreen.player.unitAttack[4][1] = 999;
                            GameMain.instance.battleScreen.player.unitAttack[4][2] = 999;
                            break;
                        case 8:
                            // Update gold
                            GameMain.instance.battleScreen.player.gold += 1000;
                            break;
                        case 9:
                            // Update skill points
                            GameMain.instance.battleScreen.player.skillPoints += 200;
                            // Capped at 999, the same limit handleKey checks before offering kind
                            // 9. For example, 900 + 200 gives 1100, which is stored as 999.
                            if (GameMain.instance.battleScreen.player.skillPoints >= 999) {
                                GameMain.instance.battleScreen.player.skillPoints = 999;
                            }
                            break;
                        case 10:
                            GameMain.instance.hud.unlocked10 = true;
                            // Sets the player's reward multiplier to 2, the value the doubling
                            // item's description promises.
                            GameMain.instance.battleScreen.player.rewardMultiplier = 2;
                            break;
                        case 11:
                            GameMain.instance.hud.unlocked11 = true;
                            // Sets every cell of the three-level mapLayout to 1, whatever its
                            // size.
                            for (int i = 0; i <
                                 GameMain.instance.battleScreen.player.mapLayout.length; i++) {
                                for (int j = 0; j <
                                     GameMain.instance.battleScreen.player.mapLayout[i].length; j++) {
                                    for (int k = 0; k <
                                         GameMain.instance.battleScreen.player.mapLayout[i][j].length; k++) {
                                        GameMain.instance.battleScreen.player.mapLayout[i][j][k] = 1;
                                    }
                                }
                            }
                            break;
                    }
                }
                // Serialises the purchase state into record 2 in a fixed order: each itemCounts
                // int, nine unlocked flags (0, 1, 3, 4, 5, 6, 7, 10, 11),
                // hud.gameData.skillPoints, every unitAttack int, then every mapLayout int. Any
                // reader has to use the same order. Gold and rewardMultiplier are not part of this
                // record.
                try {
                    DataOutputStream dataOut = null;
                    ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
                    dataOut = new DataOutputStream(byteOut);
                    for (int i = 0; i < GameMain.instance.hud.itemCounts.length; i++) {
                        dataOut.writeInt(GameMain.instance.hud.itemCounts[i]);
                    }
                    dataOut.writeBoolean(GameMain.instance.hud.unlocked0);
                    dataOut.writeBoolean(GameMain.instance.hud.unlocked1);
                    dataOut.writeBoolean(GameMain.instance.hud.unlocked3);
                    dataOut.writeBoolean(GameMain.instance.hud.unlocked4);
                    dataOut.writeBoolean(GameMain.instance.hud.unlocked5);
                    dataOut.writeBoolean(GameMain.instance.hud.unlocked6);
                    dataOut.writeBoolean(GameMain.instance.hud.unlocked7);
                    dataOut.writeBoolean(GameMain.instance.hud.unlocked10);
                    dataOut.writeBoolean(GameMain.instance.hud.unlocked11);
                    dataOut.writeInt(GameMain.instance.hud.gameData.skillPoints);
                    for (int i = 0; i < GameMain.instance.battleScreen.player.unitAttack.length; i++) {
                        for (int j = 0;
                             j < GameMain.instance.battleScreen.player.unitAttack[i].length; j++) {
                            dataOut.writeInt(GameMain.instance.battleScreen.player.unitAttack[i][j]);
                        }
                    }
                    for (int i = 0; i <
                         GameMain.instance.battleScreen.player.mapLayout.length; i++) {
                        for (int j = 0;
                             j < GameMain.instance.battleScreen.player.mapLayout[i].length; j++) {
                            for (int k = 0;
                                 k < GameMain.instance.battleScreen.player.mapLayout[i][j].length; k++) {
                                dataOut.writeInt(GameMain.instance.battleScreen.player.mapLayout[i][j][k]);
                            }
                        }
                    }
                    // Read from the byte buffer before the streams are closed. DataOutputStream
                    // writes straight through to the ByteArrayOutputStream, so the array already
                    // holds every value.
                    byte[] bytes = byteOut.toByteArray();
                    GameMain.instance.recordManager.writeRecord(2, bytes, 0, bytes.length);
                    dataOut.close();
                    byteOut.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Cleared so paintDetail wraps fresh text for the after-purchase view.
                sender.wrappedLines = null;
                return;
            case 1:
                // A canceled send changes no counts or flags. It only clears the cache and shows
                // the canceled text.
                sender.wrappedLines = null;
                sender.screenState = 29;
                return;
            case 2:
                // A failed send also changes no state other than the screen, and shows the error
                // text drawn for state 27.
                sender.wrappedLines = null;
                sender.screenState = 27;
                return;
        }
    }
}

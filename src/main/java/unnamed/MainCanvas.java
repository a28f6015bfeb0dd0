/*
 * Runs the main menu screen: a background map pans slowly under idle troop sprites while the
 * player steps through seven menu entries. It also opens slide-in panels for settings (volume),
 * help and about text, plus a confirm dialog before starting over. handleKey only records intent
 * in flags; update acts on those flags once the shared hud reports panel state 0, and moves the
 * camera. render draws everything and advances every animation counter. The map is drawn through a
 * 300 by 390 back buffer that wraps around, and only tile rows or columns newly entering view are
 * painted into it, tracked by the dirty fields.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import J2ME.GameScreen;

public final class MainCanvas implements GameScreen
{
    /**
     * Split on "~" by TextUtils.wrapText into the lines the about panel scrolls.
     */
    private String copyright = "Version 1.0~Copyright:Northwind Games Inc.~www.northwindgames.example~Tel: +10000000000";
    private GameData gameData;
    private int menuIndex;
    private Image[] menuTexts;
    private Image[] menuFrames;
    private Image[] arrowImages;
    private Image castleImage;
    private Image castleImage1;
    private Image castleImage2;
    private Image avatarImage1;
    private Image avatarImage7;
    private Image menuFrame;
    private Image shadowImage;
    private AnimSprite[] spriteTemplates;
    /**
     * Static flag read in handleKey: when set, choosing entry 0 first opens the confirm dialog.
     */
    public static boolean soundEnabled = false;
    private boolean startRequested;
    /**
     * 0 means no change, 1 lowers and 2 raises the volume; set by the left and right keys while
     * the settings panel is open, cleared by key code 1000.
     */
    private int volumeDirection;
    private int tickCount;
    /**
     * Arrow bounce direction: 0 moves arrowOffset up toward 3, 1 moves it back down to 0.
     */
    private int arrowBlinkPhase;
    private int arrowOffset;
    private AnimSprite[] soldierSprites;
    private AnimSprite[] archerSprites;
    private AnimSprite[] shushiSprites;
    private AnimSprite[] gushouSprites;
    /**
     * Per-map tables indexed first by mapIndex (0 to 2); each inner row gives animation rows and
     * map-pixel positions for one troop type. The Frames, X and Y rows of a type must have equal
     * lengths, and no row may be longer than that type's sprite array.
     */
    private int[][] soldierFrames;
    private int[][] soldierX;
    private int[][] soldierY;
    private int[][] archerFrames;
    private int[][] archerX;
    private int[][] archerY;
    private int[][] shushiFrames;
    private int[][] shushiX;
    private int[][] shushiY;
    private int[][] gushouFrames;
    private int[][] gushouX;
    private int[][] gushouY;
    private boolean settingsOpen;
    private boolean helpOpen;
    private boolean aboutOpen;
    private boolean needsClear;
    /**
     * 0 slides the open panel down into view; 1 slides it back up and closes it once panelY
     * reaches -200.
     */
    private int panelState;
    /**
     * Vertical offset of the open panel: -200 is fully hidden, 0 fully shown.
     */
    private int panelY;
    private Image panelTitle;
    private Image soundBar;
    private Image volumeBar;
    private Image[] helpPages;
    private Vector textLines;
    private int helpPage;
    /**
     * Text scroll offsets start at the height of the clip band (120 px for help, 145 for about),
     * so text enters from the bottom.
     */
    private int helpScroll = 120;
    /**
     * Pixels per frame the panel text rises; key 56 or -2 raises it to 5, key 1000 resets it to 1.
     */
    private int scrollSpeed = 1;
    private int aboutScroll = 145;
    private int avatar1Offset;
    private int avatar7Offset;
    /**
     * 0 and 1 slide the two avatars in, 2 runs introOffset up to 200, and 3 means the intro is
     * over and keys are accepted.
     */
    private int introPhase;
    private int introOffset;
    private int tileWidth;
    private int tileHeight;
    private int tilesPerRow;
    /**
     * Indexed [map][layer][row][column], filled by loadMap; tile ids of -1 or below mean no tile.
     */
    private int[][][][] mapLayers;
    private Image[] mapImages;
    /**
     * When set, the next render repaints the whole visible tile range into the back buffer.
     */
    public boolean fullRedraw;
    private Image backBuffer;
    private Graphics backGraphics;
    /**
     * Tile range currently held in the back buffer: dirtyX and dirtyY are the first column and
     * row, dirtyWidth and dirtyHeight hold the last column and row as indexes, not sizes.
     */
    private int dirtyX;
    private int dirtyWidth;
    private int dirtyY;
    private int dirtyHeight;
    private int bufferWidth;
    private int bufferHeight;
    private int scratch;
    public int mapIndex;
    private boolean confirmOpen;
    private String confirmText;
    private Vector confirmLines;
    
    /**
     * Loads images and troop sprites, reads all three maps and creates the back buffer;
     * GameMain.instance.hud must already exist, since gameData and the panel state come from it.
     */
    public MainCanvas() {
        this.soldierFrames = new int[][] { { 1, 1, 18, 1, 1, 1, 18 }, { 11, 1, 0, 0, 11, 1, 1, 0 }, { 17, 17, 1, 1, 17, 1 } };
        this.soldierX = new int[][] { { 15, 75, 135, 135, 195, 255, 315 }, { 45, 135, 135, 225, 255, 285, 285, 285 }, { 135, 165, 195, 225, 255, 285 } };
        this.soldierY = new int[][] { { 230, 110, 140, 200, 230, 110, 200 }, { 200, 170, 320, 320, 170, 80, 260, 320 }, { 260, 50, 260, 320, 110, 260 } };
        this.archerFrames = new int[][] { { 3, 3 }, { 17, 17, 17 }, { 3, 3, 3 } };
        this.archerX = new int[][] { { 105, 255 }, { 105, 165, 285 }, { 45, 135, 255 } };
        this.archerY = new int[][] { { 290, 230 }, { 140, 80, 50 }, { 140, 110, 170 } };
        this.shushiFrames = new int[][] { new int[0], { 9, 9 }, { 2, 2, 17, 17, 2 } };
        this.shushiX = new int[][] { new int[0], { 195, 225 }, { 105, 195, 225, 285, 315 } };
        this.shushiY = new int[][] { new int[0], { 230, 140 }, { 260, 170, 110, 320, 140 } };
        this.gushouFrames = new int[][] { new int[0], { 0, 1 }, { 0, 1, 0 } };
        this.gushouX = new int[][] { new int[0], { 105, 255 }, { 45, 135, 225 } };
        this.gushouY = new int[][] { new int[0], { 320, 230 }, { 200, 320, 170 } };
        this.panelY = -200;
        this.mapLayers = new int[3][][][];
        this.scratch = 0;
        this.confirmText = "Chơi mới, sẽ xóa các dữ liệu hiện có. Bạn có muốn tiếp tục?";
        GameMain.instance.hud.panelMode = 1;
        this.gameData = GameMain.instance.hud.gameData;
        GameMain.instance.hud.panelMode = 1;
        GameMain.instance.hud.panelState = 1;
        // An IOException ends loading at the failing image and is ignored, so every image after it
        // stays null.
        try {
            this.menuTexts = new Image[7];
            for (int i = 0; i < this.menuTexts.length; ++i) {
                this.menuTexts[i] = Image.createImage("/menu/caidanwenzi" + i + ".png");
            }
            this.menuFrames = new Image[2];
            for (int i = 0; i < this.menuFrames.length; ++i) {
                this.menuFrames[i] = Image.createImage("/menu/caidankuang" + i + ".png");
            }
            this.arrowImages = new Image[2];
            for (int i = 0; i < this.arrowImages.length; ++i) {
                this.arrowImages[i] = Image.createImage("/kuaijie/jiantou" + i + ".png");
            }
            this.mapImages = new Image[3];
            this.mapImages[0] = Image.createImage("/map/1.png");
            this.mapImages[1] = Image.createImage("/map/2.png");
            this.mapImages[2] = Image.createImage("/map/3.png");
            this.castleImage = Image.createImage("/game1/chenglou.png");
            this.castleImage1 = Image.createImage("/game1/chenglou1.png");
            this.castleImage2 = Image.createImage("/game1/chenglou2.png");
            this.avatarImage1 = Image.createImage("/touxiang/touxiang1.png");
            this.avatarImage7 = Image.createImage("/touxiang/touxiang7.png");
            Image.createImage("/menu/biaoti.png");
            // Templates are loaded once; each troop sprite is built from its template with the
            // copy constructor, so each keeps its own row, position and frame.
            this.spriteTemplates = new AnimSprite[5];
            this.spriteTemplates[0] = new AnimSprite("/spx/budaobing.sprite", "/spx/budaobing.png");
            this.spriteTemplates[1] = new AnimSprite("/spx/gongshou.sprite", "/spx/gongshou.png");
            this.spriteTemplates[2] = new AnimSprite("/spx/shushi.sprite", "/spx/shushi.png");
            this.spriteTemplates[3] = new AnimSprite("/spx/gushou.sprite", "/spx/gushou.png");
            this.spriteTemplates[4] = new AnimSprite("/spx/budaobing.sprite", "/spx/budaobing.png");
            // Sizes 8, 3, 5 and 3 equal the longest row of soldierFrames, archerFrames,
            // shushiFrames and gushouFrames.
            this.soldierSprites = new AnimSprite[8];
            for (int i = 0; i < this.soldierSprites.length; ++i) {
                this.soldierSprites[i] = new AnimSprite(this.spriteTemplates[0]);
            }
            this.archerSprites = new AnimSprite[3];
            for (int i = 0; i < this.archerSprites.length; ++i) {
                this.archerSprites[i] = new AnimSprite(this.spriteTemplates[1]);
            }
            this.shushiSprites = new AnimSprite[5];
            for (int i = 0; i < this.shushiSprites.length; ++i) {
                this.shushiSprites[i] = new AnimSprite(this.spriteTemplates[2]);
            }
            this.gushouSprites = new AnimSprite[3];
            for (int i = 0; i < this.gushouSprites.length; ++i) {
                this.gushouSprites[i] = new AnimSprite(this.spriteTemplates[3]);
            }
            this.menuFrame = Image.createImage("/menu/kuang.png");
            this.shadowImage = Image.createImage("/game1/touying.png");
        }
        catch (IOException ex) {}
        // The camera starts at the top-left corner, where the clockwise pan in update begins.
        this.gameData.cameraX = 0;
        this.gameData.cameraY = 0;
        // Each loadMap call overwrites gameData.mapWidth, mapHeight and the tile size fields, so
        // after these three calls they describe the third map.
        this.loadMap("/map/map1-1.map", 0);
        this.loadMap("/map/map2-1.map", 1);
        this.loadMap("/map/map3-1.map", 2);
        this.backBuffer = null;
        this.backGraphics = null;
        // 300 by 390 holds 10 by 13 cells of 30 px; render keeps 10 columns and 12 rows loaded, so
        // they fit without wrapping onto each other.
        this.bufferWidth = 300;
        this.bufferHeight = 390;
        this.backBuffer = Image.createImage(this.bufferWidth, this.bufferHeight);
        this.backGraphics = this.backBuffer.getGraphics();
        // 16777215 is 0xFFFFFF, white.
        this.backGraphics.setColor(16777215);
        this.backGraphics.fillRect(0, 0, this.bufferWidth, this.bufferHeight);
        // Forces the first render to paint the whole visible tile range.
        this.fullRedraw = true;
        StartScreen.loadingDrawn = false;
    }
    
    /**
     * Reads saved progress from record 2 into hud and gameData; a record that is exactly the text
     * "0" leaves everything unchanged. Values are read in a fixed order the writer must match:
     * item counts, nine unlock flags, skill points, the unitAttack grid, then mapLayout. Array
     * lengths come from the in-memory arrays, so the record must have been written with the same
     * sizes. Any exception, such as too few bytes, is printed and stops reading, keeping the
     * values already read.
     */
    private void loadProgress() {
        try {
            final byte[] data = GameMain.instance.recordManager.readRecord(2);
            final String check = new String(data, 0, data.length);
            if (!check.equals("0")) {
                final ByteArrayInputStream bais = new ByteArrayInputStream(data);
                final DataInputStream dis = new DataInputStream(bais);
                for (int i = 0; i < GameMain.instance.hud.itemCounts.length; ++i) {
                    GameMain.instance.hud.itemCounts[i] = dis.readInt();
                }
                GameMain.instance.hud.unlocked0 = dis.readBoolean();
                GameMain.instance.hud.unlocked1 = dis.readBoolean();
                GameMain.instance.hud.unlocked3 = dis.readBoolean();
                GameMain.instance.hud.unlocked4 = dis.readBoolean();
                GameMain.instance.hud.unlocked5 = dis.readBoolean();
                GameMain.instance.hud.unlocked6 = dis.readBoolean();
                GameMain.instance.hud.unlocked7 = dis.readBoolean();
                GameMain.instance.hud.unlocked10 = dis.readBoolean();
                GameMain.instance.hud.unlocked11 = dis.readBoolean();
                this.gameData.skillPoints = dis.readInt();
                for (int i = 0; i < this.gameData.unitAttack.length; ++i) {
                    for (int j = 0; j < this.gameData.unitAttack[i].length; ++j) {
                        this.gameData.unitAttack[i][j] = dis.readInt();
                    }
                }
                for (int i = 0; i < this.gameData.mapLayout.length; ++i) {
                    for (int j = 0; j < this.gameData.mapLayout[i].length; ++j) {
                        for (int l = 0; l < this.gameData.mapLayout[i][j].length; ++l) {
                            this.gameData.mapLayout[i][j][l] = dis.readInt();
                        }
                    }
                }
                dis.close();
                bais.close();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Turns key codes into flag changes only; the actual screen change happens later in update.
     * Keys are ignored until the intro has finished (introPhase 3) and the hud panel state is 3.
     */
    public final void handleKey(final int keyCode) {
        if (GameMain.instance.hud.panelState != 3 || this.introPhase != 3) {
            return;
        }
        switch (keyCode) {
            // While a panel is open this starts its slide-out; otherwise it dismisses the confirm
            // dialog if shown.
            case -7: {
                if (this.settingsOpen || this.helpOpen || this.aboutOpen) {
                    this.panelState = 1;
                    GameMain.instance.hud.panelState = 2;
                    return;
                }
                if (this.confirmOpen) {
                    this.confirmOpen = false;
                    return;
                }
                return;
            }
            // 53 is the 5 number key (Canvas.KEY_NUM5). Selection keys do nothing while a panel is
            // shown.
            case -6:
            case -5:
            case 53: {
                if (this.helpOpen || this.settingsOpen || this.aboutOpen) {
                    return;
                }
                if (this.confirmOpen) {
                    // Only -6 accepts the confirm dialog; -5 and 53 are ignored while it is open.
                    if (keyCode == -6) {
                        this.startRequested = true;
                        GameMain.instance.hud.panelState = 2;
                        return;
                    }
                    return;
                }
                else {
                    // Entry 0 asks for confirmation first when soundEnabled is set; otherwise the
                    // choice is queued in startRequested and the hud set to state 2, so update
                    // runs it once the hud reports 0.
                    if (this.menuIndex == 0 && MainCanvas.soundEnabled) {
                        this.confirmOpen = true;
                        this.confirmLines = TextUtils.wrapText(this.confirmText, Config.font, 220, "~");
                        return;
                    }
                    this.startRequested = true;
                    GameMain.instance.hud.panelState = 2;
                    return;
                }
            }
            // 54 is the 6 key: next help page, raise volume, or move the menu selection right,
            // wrapping from the last entry back to 0.
            case -4:
            case 54: {
                if (this.helpOpen) {
                    this.helpPage = ((this.helpPage < this.helpPages.length - 1) ? (this.helpPage + 1) : 0);
                    // Each page change rewraps that page's text to 150 px and restarts its scroll
                    // from the bottom.
                    this.textLines = TextUtils.wrapText(BattleScreen.helpTexts[this.helpPage], Config.font, 150, "~");
                    this.helpScroll = 120;
                    return;
                }
                if (this.settingsOpen) {
                    this.volumeDirection = 2;
                    return;
                }
                this.menuIndex = ((this.menuIndex < this.menuTexts.length - 1) ? (this.menuIndex + 1) : 0);
                return;
            }
            // 52 is the 4 key; mirror of the case above, stepping back with wraparound, so entry 0
            // goes to entry 6.
            case -3:
            case 52: {
                if (this.helpOpen) {
                    this.helpPage = ((this.helpPage > 0) ? (this.helpPage - 1) : (this.helpPages.length - 1));
                    this.textLines = TextUtils.wrapText(BattleScreen.helpTexts[this.helpPage], Config.font, 150, "~");
                    this.helpScroll = 120;
                    return;
                }
                if (this.settingsOpen) {
                    this.volumeDirection = 1;
                    return;
                }
                this.menuIndex = ((this.menuIndex > 0) ? (this.menuIndex - 1) : (this.menuTexts.length - 1));
                return;
            }
            // 56 is the 8 key; speeds the help or about text scroll to 5 px per frame.
            case -2:
            case 56: {
                if (this.helpOpen || this.aboutOpen) {
                    this.scrollSpeed = 5;
                    return;
                }
                return;
            }
            // Key code 1000 stops any volume change and restores the normal scroll speed; falling
            // into default does nothing more.
            case 1000: {
                this.volumeDirection = 0;
                this.scrollSpeed = 1;
            }
            default: {}
        }
    }
    
    /**
     * One tick: runs a queued menu choice, steps the volume while the settings panel is fully
     * shown, fires the periodic hud message and moves the background camera one pixel.
     */
    public final void update() {
        // handleKey sets startRequested together with hud state 2; the choice runs here only after
        // the hud has moved to state 0.
        if (this.startRequested && GameMain.instance.hud.panelState == 0) {
            switch (this.menuIndex) {
                case 0: {
                    // Entry 0 always clears data before loading progress and switching to screen
                    // 7; entry 1 clears only when stageNumber is below 30.
                    this.gameData.reset();
                    this.loadProgress();
                    GameMain.instance.soundManager.stop();
                    GameMain.instance.showScreen(7);
                    break;
                }
                case 1: {
                    if (this.gameData.stageNumber < 30) {
                        this.gameData.reset();
                    }
                    this.loadProgress();
                    GameMain.instance.soundManager.stop();
                    GameMain.instance.showScreen(7);
                    break;
                }
                case 2: {
                    // Entry 2 asks the platform to open a web page, ignoring any failure, then
                    // detaches the screen and ends the MIDlet.
                    try {
                        GameMain.instance.midlet.platformRequest("http://m.gameportal.example");
                    }
                    catch (Exception ex) {}
                    GameMain.instance.gameCanvas.setScreen((J2ME.Screen) null);
                    GameMain.instance.midlet.notifyDestroyed();
                    break;
                }
                case 3: {
                    // Opening a panel only sets its flag; render loads its images on the next
                    // frame and then slides it in.
                    this.settingsOpen = true;
                    GameMain.instance.hud.panelState = 1;
                    break;
                }
                case 4: {
                    this.helpOpen = true;
                    GameMain.instance.hud.panelState = 1;
                    break;
                }
                case 5: {
                    this.aboutOpen = true;
                    GameMain.instance.hud.panelState = 1;
                    break;
                }
                case 6: {
                    GameMain.instance.showScreen(9);
                    break;
                }
            }
            this.startRequested = false;
        }     else if (this.settingsOpen && this.panelY >= 0) {
            // Volume moves in steps of 2 within 0 to 100; reaching 0 stops playback. Example: at
            // 2, one step down gives 0 and stop() is called.
            if (this.volumeDirection == 1) {
                if (MusicPlayer.volume > 0) {
                    MusicPlayer.volume -= 2;
                    GameMain.instance.soundManager.applyVolume();
                    if (MusicPlayer.volume == 0) {
                        GameMain.instance.soundManager.stop();
                    }
                }
            }     else if (this.volumeDirection == 2 && MusicPlayer.volume < 100) {
                MusicPlayer.volume += 2;
                // Stepping up from 0 lands on exactly 2, which restarts the current track before
                // the new volume is applied.
                if (MusicPlayer.volume == 2) {
                    GameMain.instance.soundManager.play(MusicPlayer.currentTrack);
                }
                GameMain.instance.soundManager.applyVolume();
            }
        }
        ++this.tickCount;
        // Every 300 ticks after the intro, the hud is asked to show message 0.
        if (this.introPhase == 3 && this.tickCount % 300 == 0) {
            GameMain.instance.hud.showMessage(0, 0, 10, true, false);
            GameMain.instance.hud.panelMode = 1;
        }
        // Pans the background view clockwise along the map edges
        if (this.gameData.cameraY == 0 && this.gameData.cameraX < this.gameData.mapWidth - 240) {
            // One branch runs per tick. The view is 240 by 320, so x runs from 0 to mapWidth - 240
            // and y from 0 to mapHeight - 320. Example: on a 480 px wide map the camera reaches x
            // 240 after 240 ticks and then starts moving down.
            ++this.gameData.cameraX;
        }
        else if (this.gameData.cameraX == this.gameData.mapWidth - 240 && this.gameData.cameraY < this.gameData.mapHeight - 320) {
            ++this.gameData.cameraY;
        }
        else if (this.gameData.cameraY == this.gameData.mapHeight - 320 && this.gameData.cameraX > 0) {
            --this.gameData.cameraX;
        }
        else if (this.gameData.cameraX == 0 && this.gameData.cameraY > 0) {
            --this.gameData.cameraY;
        }
    }
    
    /**
     * Draws one frame and also advances the intro, panel slide, text scroll, sprite animation and
     * arrow bounce by one step each call.
     */
    public final void render(final Graphics graphics) {
        final int scrollX = this.gameData.cameraX;
        // The vertical view position subtracts gameData.scrollX from cameraY.
        final int scrollY = this.gameData.cameraY - this.gameData.scrollX;
        if (this.backBuffer != null) {
            // Visible tile range for 30 px tiles, with inclusive ends at start + 9 and start + 11,
            // enough to cover the 240 by 320 view when it sits partway into a tile.
            final int startTileX = scrollX / 30;
            final int endTileX = startTileX + 8 + 1;
            final int startTileY = scrollY / 30;
            final int endTileY = startTileY + 10 + 1;
            if (this.fullRedraw) {
                this.fullRedraw = false;
                this.fillBackBuffer(startTileX, startTileY, endTileX, endTileY);
                this.dirtyX = startTileX;
                this.dirtyY = startTileY;
                this.dirtyWidth = endTileX;
                this.dirtyHeight = endTileY;
            }
            // When the view has moved sideways by whole tiles, only the newly exposed columns are
            // painted. Example: moving from start 0 (end 9) to start 1 (end 10) paints just column
            // 10, from dirtyWidth + 1 to endTileX.
            if (this.dirtyX != startTileX) {
                int fillEndX;
                int fillStartX;
                if (this.dirtyX < startTileX) {
                    fillStartX = this.dirtyWidth + 1;
                    fillEndX = endTileX;
                }
                else {
                    // Moving left paints from the new start up to the column before the old start.
                    fillStartX = startTileX;
                    fillEndX = this.dirtyX - 1;
                }
                this.fillBackBuffer(fillStartX, startTileY, fillEndX, endTileY);
                this.dirtyX = startTileX;
                this.dirtyWidth = endTileX;
            }
            // Same update for rows; it uses the column range already brought up to date above.
            if (this.dirtyY != startTileY) {
                int fillEndY;
                int fillStartY;
                if (this.dirtyY < startTileY) {
                    fillStartY = this.dirtyHeight + 1;
                    fillEndY = endTileY;
                }
                else {
                    fillStartY = startTileY;
                    fillEndY = this.dirtyY - 1;
                }
                this.fillBackBuffer(startTileX, fillStartY, endTileX, fillEndY);
                this.dirtyY = startTileY;
                this.dirtyHeight = endTileY;
            }
            // The back buffer wraps around, so the view may need up to four pieces
            final int srcX1 = scrollX % this.bufferWidth;
            final int srcY1 = scrollY % this.bufferHeight;
            // Example: scrollX 100 gives srcX1 100 and srcX2 340 % 300 = 40; since srcX2 is not
            // above srcX1 the view is split into a 200 px piece from buffer x 100 and a 40 px
            // piece from buffer x 0 placed at screen x 200.
            final int srcX2 = (scrollX + 240) % this.bufferWidth;
            final int srcY2 = (scrollY + 320) % this.bufferHeight;
            // When both end positions lie past the start positions, the view is one unbroken block
            // of the buffer.
            if (srcX2 > srcX1) {
                if (srcY2 > srcY1) {
                    this.drawMapRegion(graphics, srcX1, srcY1, 240, 320, 0, 0);
                }
                else {
                    this.drawMapRegion(graphics, srcX1, srcY1, 240, 320 - srcY2, 0, 0);
                    this.drawMapRegion(graphics, srcX1, 0, 240, srcY2, 0, 320 - srcY2);
                }
            }
            else if (srcY2 > srcY1) {
                this.drawMapRegion(graphics, srcX1, srcY1, 240 - srcX2, 320, 0, 0);
                this.drawMapRegion(graphics, 0, srcY1, srcX2, 320, 240 - srcX2, 0);
            }
            else {
                // Both axes wrap, so the view is assembled from four corner pieces of the buffer.
                this.drawMapRegion(graphics, srcX1, srcY1, 240 - srcX2, 320 - srcY2, 0, 0);
                this.drawMapRegion(graphics, srcX1, 0, 240 - srcX2, srcY2, 0, 320 - srcY2);
                this.drawMapRegion(graphics, 0, srcY1, srcX2, 320 - srcY2, 240 - srcX2, 0);
                this.drawMapRegion(graphics, 0, 0, srcX2, srcY2, 240 - srcX2, 320 - srcY2);
            }
        }
        // Castle for the current map, placed in map coordinates minus the camera, anchored
        // top-left (20).
        if (this.mapIndex == 0) {
            graphics.drawImage(this.castleImage, 242 - this.gameData.cameraX, -17 - this.gameData.cameraY, 20);
        }
        else if (this.mapIndex == 1) {
            graphics.drawImage(this.castleImage1, 32 - this.gameData.cameraX, -17 - this.gameData.cameraY, 20);
        }
        else if (this.mapIndex == 2) {
            graphics.drawImage(this.castleImage2, 222 - this.gameData.cameraX, 28 - this.gameData.cameraY, 20);
        }
        // Each troop is placed in map coordinates minus the camera; its shadow is drawn centred
        // (anchor 3) first, and tick() after draw advances its animation for the next frame.
        for (int i = 0; i < this.soldierFrames[this.mapIndex].length; ++i) {
            this.soldierSprites[i].setRow(this.soldierFrames[this.mapIndex][i]);
            this.soldierSprites[i].setX(this.soldierX[this.mapIndex][i] - this.gameData.cameraX);
            this.soldierSprites[i].setY(this.soldierY[this.mapIndex][i] - this.gameData.cameraY);
            graphics.drawImage(this.shadowImage, this.soldierX[this.mapIndex][i] - this.gameData.cameraX, this.soldierY[this.mapIndex][i] - this.gameData.cameraY, 3);
            this.soldierSprites[i].draw(graphics);
            this.soldierSprites[i].tick();
        }
        for (int i = 0; i < this.archerFrames[this.mapIndex].length; ++i) {
            this.archerSprites[i].setRow(this.archerFrames[this.mapIndex][i]);
            this.archerSprites[i].setX(this.archerX[this.mapIndex][i] - this.gameData.cameraX);
            this.archerSprites[i].setY(this.archerY[this.mapIndex][i] - this.gameData.cameraY);
            graphics.drawImage(this.shadowImage, this.archerX[this.mapIndex][i] - this.gameData.cameraX, this.archerY[this.mapIndex][i] - this.gameData.cameraY, 3);
            this.archerSprites[i].draw(graphics);
            this.archerSprites[i].tick();
        }
        for (int i = 0; i < this.shushiFrames[this.mapIndex].length; ++i) {
            this.shushiSprites[i].setRow(this.shushiFrames[this.mapIndex][i]);
            this.shushiSprites[i].setX(this.shushiX[this.mapIndex][i] - this.gameData.cameraX);
            this.shushiSprites[i].setY(this.shushiY[this.mapIndex][i] - this.gameData.cameraY);
            graphics.drawImage(this.shadowImage, this.shushiX[this.mapIndex][i] - this.gameData.cameraX, this.shushiY[this.mapIndex][i] - this.gameData.cameraY, 3);
            this.shushiSprites[i].draw(graphics);
            this.shushiSprites[i].tick();
        }
        for (int i = 0; i < this.gushouFrames[this.mapIndex].length; ++i) {
            this.gushouSprites[i].setRow(this.gushouFrames[this.mapIndex][i]);
            this.gushouSprites[i].setX(this.gushouX[this.mapIndex][i] - this.gameData.cameraX);
            this.gushouSprites[i].setY(this.gushouY[this.mapIndex][i] - this.gameData.cameraY);
            graphics.drawImage(this.shadowImage, this.gushouX[this.mapIndex][i] - this.gameData.cameraX, this.gushouY[this.mapIndex][i] - this.gameData.cameraY, 3);
            this.gushouSprites[i].draw(graphics);
            this.gushouSprites[i].tick();
        }
        GameMain.instance.hud.drawPanel(graphics);
        // Avatars slide in as their offsets grow; anchors 40 and 36 pin them by their bottom-right
        // and bottom-left corners.
        graphics.drawImage(this.avatarImage1, 10 + this.avatar1Offset, 350, 40);
        graphics.drawImage(this.avatarImage7, 220 - this.avatar7Offset, 340, 36);
        // Each avatar moves 20 px per frame, 5 frames to reach 100, then introOffset grows 40 per
        // frame, 5 frames to 200; every phase change sets needsClear.
        if (this.introPhase == 0) {
            if (this.avatar1Offset < 100) {
                this.avatar1Offset += 20;
            }
            else {
                this.introPhase = 1;
                this.needsClear = true;
            }
        }
        else if (this.introPhase == 1) {
            if (this.avatar7Offset < 100) {
                this.avatar7Offset += 20;
            }
            else {
                this.introPhase = 2;
                this.needsClear = true;
            }
        }
        else if (this.introPhase == 2) {
            if (this.introOffset < 200) {
                this.introOffset += 40;
            }
            else {
                this.introPhase = 3;
                this.needsClear = true;
            }
        }
        // Paints the whole 240 by 320 screen white once, over everything drawn so far this frame.
        if (this.needsClear) {
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, 240, 320);
            this.needsClear = false;
        }
        // Panel images load on the panel's first frame and drawing starts on the next; the slide
        // then moves panelY by 40 per frame, 5 frames from -200 to 0.
        if (this.settingsOpen) {
            if (this.panelTitle == null) {
                try {
                    this.panelTitle = Image.createImage("/menu/shezhi.png");
                    this.soundBar = Image.createImage("/menu/shengyintiao.png");
                    this.volumeBar = Image.createImage("/menu/tiaozheng.png");
                }
                catch (IOException ex2) {}
            }
            else {
                graphics.drawImage(this.menuFrame, 120, 160 + this.panelY, 3);
                graphics.drawImage(this.panelTitle, 120, 70 + this.panelY, 17);
                graphics.drawImage(this.volumeBar, 120, 150 + this.panelY, 33);
                graphics.drawImage(this.soundBar, 120, 160 + this.panelY, 17);
                graphics.drawImage(this.arrowImages[0], 50 + this.arrowOffset, 170 + this.panelY, 17);
                graphics.drawImage(this.arrowImages[1], 190 - this.arrowOffset, 170 + this.panelY, 17);
                graphics.setColor(16173095);
                // The bar width equals the volume, so 0 to 100 px starting at x 70.
                graphics.fillRect(70, 172 + this.panelY, MusicPlayer.volume, 6);
                GameMain.instance.hud.drawNumber(graphics, 120, 169 + this.panelY, MusicPlayer.volume);
                graphics.drawImage(GameMain.instance.hud.digitImages[11], 120, 169 + this.panelY, 20);
                GameMain.instance.hud.drawPanelIcons(graphics, 1, 1);
                if (this.panelState == 0) {
                    if (this.panelY < 0) {
                        this.panelY += 40;
                    }
                }
                else if (this.panelState == 1) {
                    // After sliding back to -200 the panel closes, drops its images and returns
                    // the hud to state 1.
                    if (this.panelY > -200) {
                        this.panelY -= 40;
                    }
                    else {
                        this.settingsOpen = false;
                        this.panelState = 0;
                        this.volumeBar = null;
                        this.soundBar = null;
                        this.panelTitle = null;
                        GameMain.instance.hud.panelState = 1;
                    }
                }
            }
        }     else if (this.helpOpen) {
            // Loads the title and 11 page images, then wraps the current page's text to 150 px.
            if (this.panelTitle == null) {
                try {
                    this.panelTitle = Image.createImage("/menu/bangzhu.png");
                    this.helpPages = new Image[11];
                    for (int j = 0; j < this.helpPages.length; ++j) {
                        this.helpPages[j] = Image.createImage("/help/help" + j + ".png");
                    }
                }
                catch (IOException ex3) {}
                this.textLines = TextUtils.wrapText(BattleScreen.helpTexts[this.helpPage], Config.font, 150, "~");
            }
            else {
                graphics.drawImage(this.menuFrame, 120, 160 + this.panelY, 3);
                graphics.drawImage(this.panelTitle, 120, 70 + this.panelY, 17);
                graphics.drawImage(this.helpPages[this.helpPage], 120, 99 + this.panelY, 17);
                GameMain.instance.hud.drawNumber(graphics, 182, 116 + this.panelY, this.helpPage + 1);
                graphics.drawImage(GameMain.instance.hud.digitImages[10], 182, 116 + this.panelY, 20);
                GameMain.instance.hud.drawTotal(graphics, 187, 116 + this.panelY, this.helpPages.length);
                // Text is clipped to a 120 px band; it rises by scrollSpeed each frame and
                // restarts at 120 once its last line has passed the top. Example: 10 lines of 16
                // px restart when helpScroll reaches -160, after 280 frames at speed 1.
                graphics.setClip(0, 125 + this.panelY, 240, 120);
                graphics.setColor(16777215);
                for (int j = 0; j < this.textLines.size(); ++j) {
                    graphics.drawString((String)this.textLines.elementAt(j), 45, 125 + j * Config.lineHeight + this.helpScroll + this.panelY, 20);
                }
                if (this.helpScroll + this.textLines.size() * Config.lineHeight > 0) {
                    this.helpScroll -= this.scrollSpeed;
                }
                else {
                    this.helpScroll = 120;
                }
                // The clip goes back to the full screen so later drawing is not cut off.
                graphics.setClip(0, 0, 240, 320);
                GameMain.instance.hud.drawPanelIcons(graphics, 1, 1);
                if (this.panelState == 0) {
                    if (this.panelY < 0) {
                        this.panelY += 40;
                    }
                }
                else if (this.panelState == 1) {
                    if (this.panelY > -200) {
                        this.panelY -= 40;
                    }
                    else {
                        // Closing also resets the page and scroll, so the next opening starts at
                        // page 1.
                        this.helpOpen = false;
                        this.panelState = 0;
                        this.helpPage = 0;
                        this.helpScroll = 120;
                        this.helpPages = null;
                        this.panelTitle = null;
                        GameMain.instance.hud.panelState = 1;
                    }
                }
            }
        }     else if (this.aboutOpen) {
            if (this.panelTitle == null) {
                try {
                    this.panelTitle = Image.createImage("/menu/guanyu.png");
                }
                catch (IOException ex4) {}
                this.textLines = TextUtils.wrapText(this.copyright, Config.font, 150, "~");
            }
            else {
                graphics.drawImage(this.menuFrame, 120, 160 + this.panelY, 3);
                graphics.drawImage(this.panelTitle, 120, 70 + this.panelY, 17);
                graphics.setClip(0, 100 + this.panelY, 240, 145);
                graphics.setColor(16777215);
                for (int j = 0; j < this.textLines.size(); ++j) {
                    graphics.drawString((String)this.textLines.elementAt(j), 45, 100 + j * Config.lineHeight + this.aboutScroll + this.panelY, 20);
                }
                if (this.aboutScroll + this.textLines.size() * Config.lineHeight > 0) {
                    this.aboutScroll -= this.scrollSpeed;
                }
                else {
                    this.aboutScroll = 145;
                }
                graphics.setClip(0, 0, 240, 320);
                GameMain.instance.hud.drawPanelIcons(graphics, 1, 1);
                if (this.panelState == 0) {
                    if (this.panelY < 0) {
                        this.panelY += 40;
                    }
                }
                else if (this.panelState == 1) {
                    if (this.panelY > -200) {
                        this.panelY -= 40;
                    }
                    else {
                        this.aboutOpen = false;
                        this.panelState = 0;
                        this.aboutScroll = 145;
                        this.panelTitle = null;
                        GameMain.instance.hud.panelState = 1;
                    }
                }
            }
        }
        else {
            // With no panel open, the selected entry's label is shown with arrows either side that
            // move apart and together with arrowOffset.
            graphics.drawImage(this.menuTexts[this.menuIndex], 120, 300, 33);
            graphics.drawImage(this.arrowImages[0], 65 - this.arrowOffset, 303, 40);
            graphics.drawImage(this.arrowImages[1], 175 + this.arrowOffset, 303, 36);
            GameMain.instance.hud.drawPanelIcons(graphics, 0, 0);
        }
        // arrowOffset climbs from 0 to 3 and back one pixel per frame; a full cycle takes 8
        // frames, including the two turning frames.
        if (this.arrowBlinkPhase == 0) {
            if (this.arrowOffset < 3) {
                ++this.arrowOffset;
            }
            else {
                this.arrowBlinkPhase = 1;
            }
        }
        else if (this.arrowBlinkPhase == 1) {
            if (this.arrowOffset > 0) {
                --this.arrowOffset;
            }
            else {
                this.arrowBlinkPhase = 0;
            }
        }
        // Drawn last so the dialog covers everything else.
        this.drawConfirmDialog(graphics);
    }
    
    /**
     * Reads a map resource into mapLayers[layer]. Header bytes: a layer count that is 2 below the
     * real count, width and height in tiles, then tile width and height; tile ids follow layer by
     * layer and row by row as signed bytes, so a stored 0xFF reads as -1 (no tile). tilesPerRow
     * comes from mapImages[layer], which must be loaded first. Read errors are printed and keep
     * the tiles filled so far.
     */
    private void loadMap(final String resourcePath, final int layer) {
        final InputStream is = this.getClass().getResourceAsStream(resourcePath);
        final DataInputStream dis = new DataInputStream(is);
        try {
            final byte numLayers = (byte)(dis.readByte() + 2);
            final byte mapWidth = dis.readByte();
            final byte mapHeight = dis.readByte();
            this.mapLayers[layer] = new int[numLayers][mapHeight][mapWidth];
            this.tileWidth = dis.readByte();
            this.tileHeight = dis.readByte();
            this.tilesPerRow = this.mapImages[layer].getWidth() / this.tileWidth;
            this.mapImages[layer].getHeight();
            // Pixel sizes that bound the camera pan in update.
            this.gameData.mapWidth = mapWidth * this.tileWidth;
            this.gameData.mapHeight = mapHeight * this.tileHeight;
            for (int i = 0; i < this.mapLayers[layer].length; ++i) {
                for (int j = 0; j < mapHeight; ++j) {
                    for (int k = 0; k < mapWidth; ++k) {
                        this.mapLayers[layer][i][j][k] = dis.readByte();
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        try {
            is.close();
            dis.close();
        }
        catch (Exception e2) {
            e2.printStackTrace();
        }
    }
    
    /**
     * Copies a width by height block of the back buffer from (srcX, srcY) to screen (destX,
     * destY): the clip limits drawing to the destination block, and the whole buffer is drawn
     * shifted so the source point lands on it. The clip is then reset to the 240 by 320 screen.
     */
    private void drawMapRegion(final Graphics graphics, final int srcX, final int srcY, final int width, final int height, final int destX, final int destY) {
        graphics.setClip(destX, destY, width, height);
        graphics.clipRect(destX, destY, width, height);
        graphics.drawImage(this.backBuffer, destX - srcX, destY - srcY, 20);
        graphics.setClip(0, 0, 240, 320);
    }
    
    // Draws the tiles of the given tile range into the wrapping back buffer
    private void fillBackBuffer(final int startCol, final int startRow, final int endCol, final int endRow) {
        // The last two layers of each map are not drawn here; both tile loops include their end
        // index.
        for (int layer = 0; layer < this.mapLayers[this.mapIndex].length - 2; ++layer) {
            for (int row = startCol; row < endCol + 1; ++row) {
                for (int col = startRow; col < endRow + 1; ++col) {
                    // Here row is the x index and col the y index; tiles outside the map are
                    // skipped.
                    if (row > -1 && col > -1 && col < this.mapLayers[this.mapIndex][0].length && row < this.mapLayers[this.mapIndex][0][col].length) {
                        int tileId;
                        if ((tileId = this.mapLayers[this.mapIndex][layer][col][row]) <= -1) {
                            continue;
                        }
                        // The buffer cell is the tile index modulo the buffer's cells per axis,
                        // and the clip keeps to that one cell. The tileset is shifted so tile
                        // tileId shows there: column tileId % tilesPerRow, row tileId /
                        // tilesPerRow. Example: tilesPerRow 5 and 30 px tiles put tileId 7 at
                        // tileset (60, 30).
                        this.backGraphics.setClip(row % (this.bufferWidth / this.tileWidth) * this.tileWidth, col % (this.bufferHeight / this.tileWidth) * this.tileHeight, this.tileWidth, this.tileHeight);
                        this.backGraphics.drawImage(this.mapImages[this.mapIndex], row % (this.bufferWidth / this.tileWidth) * this.tileWidth - tileId % this.tilesPerRow * this.tileWidth, col % (this.bufferHeight / this.tileWidth) * this.tileHeight - tileId / this.tilesPerRow * this.tileHeight, 20);
                    }
                }
            }
        }
        // The clip is reset once all tiles are drawn.
        this.backGraphics.setClip(0, 0, 240, 320);
    }
    
    /**
     * When confirmOpen, blacks out the lower half of the screen, draws the wrapped confirm text in
     * white and the two soft-key labels in the bottom corners; handleKey accepts with -6 and
     * closes with -7.
     */
    private void drawConfirmDialog(final Graphics gfx) {
        if (this.confirmOpen) {
            gfx.setClip(0, 0, 240, 320);
            gfx.setColor(0);
            gfx.fillRect(0, 160, 240, 161);
            gfx.setColor(16777215);
            for (int i = 0; i < this.confirmLines.size(); ++i) {
                gfx.drawString((String)this.confirmLines.elementAt(i), 10, 165 + i * Config.lineHeight, 20);
            }
            gfx.drawString("Chấp nhận", 1, 319, 36);
            gfx.drawString("Quay lại", 239, 319, 40);
        }
    }
}

/*
 * Runs one battle. The constructor loads the sprite templates and applies two purchases,
 * startChapter reads a chapter's map layers and dialog, and startStage resets the wave counters on
 * that same map. Each frame the canvas calls update, which waits while a dialog line is shown,
 * counts down a pause after a win or loss, spawns enemies at the path's border entry and moves
 * them; render then draws the visible tiles, the units, the enemies and the HUD bars. handleKey
 * moves the cursor, places or raises units, switches kind and drives the skill panel. Gold, lives,
 * skill points, costs and the camera live in the GameData shared through HudPanel, so the shop and
 * the enemies work on the same numbers.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import J2ME.GameScreen;

/**
 * The battle: three chapters of three stages, each chapter on its own map.
 */
public final class BattleScreen implements GameScreen
{
    /**
     * Each '~' is the same separator this class passes to TextUtils.wrapText when it wraps text.
     */
    public static String[] helpTexts =
    {
        "Quân địch đã kéo đến! Hãy bố trí quân dọc con đường để chặn chúng lại.~Mỗi chương có ba màn trên cùng một bản đồ.",
        "Phím mũi tên hoặc phím 2, 4, 6, 8: di chuyển ô chọn trên bản đồ.~Màn hình di chuyển theo ô chọn.",
        "Phím giữa hoặc phím 5: đặt quân vào ô trống ngoài con đường. Mỗi đơn vị tốn vàng, số vàng hiện ở góc trên.",
        "Chọn lại một đơn vị để nâng cấp nó. Mỗi đơn vị có ba cấp, cấp càng cao đánh càng mạnh và càng xa.",
        "Phím 1 và 3: đổi loại quân. Mỗi màn chỉ cho phép một số loại quân: Giáp sĩ, Cung thủ, Pháp sư, Trống sĩ, Cẩu đá.",
        "Quân địch đi theo con đường. Giết quân địch để nhận vàng và điểm kỹ năng. Màn sau quân địch càng mạnh.",
        "Mỗi quân địch đi hết con đường làm bạn mất một mạng. Hết mạng là thua, bạn có thể hồi sinh để đánh tiếp.",
        "Phím 7: mở bảng kỹ năng. Phím lên, xuống để chọn, phím 5 để học bằng điểm kỹ năng, phím 7 để đóng.",
        "Phím mềm trái: mở cửa hàng để mua vàng, điểm kỹ năng và nâng cấp quân. Phím mềm phải trong cửa hàng: quay lại trận.",
        "Đánh bại hết các đợt quân địch để qua màn. Qua ba màn để sang chương tiếp theo.",
        "Phím mềm phải: về menu chính. Trong lúc hội thoại, phím 5 để xem hết câu và sang câu tiếp theo."
    };

    /**
     * Indexed by kind, 0 to 4, like every per-kind table in GameData that this class reads.
     */
    private static final String[] unitNames = { "Giáp sĩ", "Cung thủ", "Pháp sư", "Trống sĩ", "Cẩu đá" };
    /**
     * Parallel to unitNames; kinds 0 and 4 load the same files into separate templates.
     */
    private static final String[] spriteNames = { "budaobing", "gongshou", "shushi", "gushou", "budaobing" };
    static final int LIVES = 10;
    /**
     * A stage spawns WAVES times WAVE_SIZE enemies, 15 in all, before it can be won.
     */
    static final int WAVES = 3;
    static final int WAVE_SIZE = 5;

    public GameData player;
    // the battle is held after a loss, until the revive is bought
    public boolean autoRun;
    public Image battleImage;
    public boolean fastMode;
    /**
     * Pause counter set to 40 on a win or loss; while it is above zero update does nothing else,
     * and when it reaches zero the battle moves on to the next stage or to the revive offer.
     */
    public int freezeTicks;
    /**
     * Indexed [layer][row][column]; the last layer marks path tiles with 99, and render draws all
     * layers but the last two.
     */
    public int[][][] tileLayers;
    /**
     * Enemies stay in this Vector after they leave the field, with removed set to 2, until the
     * next chapter makes a new Vector.
     */
    public Vector enemies;

    private HudPanel hud;
    private Image tileImage;
    /**
     * One template per kind; each placed unit gets its own AnimSprite copies made from it.
     */
    private AnimSprite[] unitTemplates = new AnimSprite[5];
    private AnimSprite effectTemplate;
    private AnimSprite enemyTemplate;
    /**
     * AutoWalker units; a unit's tile is found from its pixel position divided by 30.
     */
    Vector units;
    DialogScreen dialog;
    int chapter;
    int stage;
    int cursorX;
    int cursorY;
    int kind;
    /**
     * Counts finished waves from 0; once it reaches WAVES no more enemies spawn.
     */
    int wave;
    private int spawned;
    /**
     * Frames left until the next enemy appears: 60 at stage start, 25 inside a wave, 100 between
     * waves.
     */
    private int spawnTicks;
    /**
     * Pixel centre of the tile just outside the path's border end, where every enemy starts.
     */
    int spawnX;
    int spawnY;
    /**
     * The direction enemies start with, coded as in Enemy.state (1 up, 2 down, 3 left, 4 right),
     * always pointing into the map.
     */
    private int spawnState;
    boolean skillsOpen;
    int skillIndex;

    public BattleScreen()
    {
        hud = GameMain.instance.hud;
        player = hud.gameData;
        // An IOException here is swallowed, so a missing image leaves its field null.
        try
        {
            battleImage = Image.createImage("/game1/touying.png");
            for (int i = 0; i < unitTemplates.length; i++)
            {
                unitTemplates[i] = new AnimSprite("/spx/" + spriteNames[i] + ".sprite", "/spx/" + spriteNames[i] + ".png");
            }
            effectTemplate = new AnimSprite("/spx/texiao.sprite", "/spx/texiao.png");
            enemyTemplate = new AnimSprite("/spx/diren.sprite", "/spx/diren.png");
        }
        catch (IOException ex)
        {
        }
        // Purchases whose effect record 2 does not keep
        if (hud.unlocked6)
        {
            // All three levels of kind 3 get a range of 150.
            player.unitRange[3] = new int[] { 150, 150, 150 };
        }
        if (hud.unlocked10)
        {
            // takeDamage multiplies both the gold and the skill point of a kill by this value.
            player.rewardMultiplier = 2;
        }
        // a game is under way: New game asks first from now on
        MainCanvas.soundEnabled = true;
        // Starts sound track 1, which the tests read back as MusicPlayer.currentTrack.
        GameMain.instance.soundManager.play(1);
        startChapter(1);
    }

    private void startChapter(int c)
    {
        chapter = c;
        try
        {
            tileImage = Image.createImage("/map/" + c + ".png");
            // The map header gives the extra layer count (two more are added), the width and the
            // height in tiles, then two bytes that are skipped; tiles follow layer by layer, row
            // by row, one signed byte each.
            DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/map/map" + c + "-1.map"));
            tileLayers = new int[in.readByte() + 2][][];
            int width = in.readByte();
            int height = in.readByte();
            in.readByte();
            in.readByte();
            for (int l = 0; l < tileLayers.length; l++)
            {
                tileLayers[l] = new int[height][width];
                for (int r = 0; r < height; r++)
                {
                    for (int col = 0; col < width; col++)
                    {
                        // readByte is signed, so tile values above 127 come back negative, and
                        // render skips every negative tile.
                        tileLayers[l][r][col] = in.readByte();
                    }
                }
            }
            in.close();
            // Tiles are 30 px square; a map 13 tiles wide is 390 px wide.
            player.mapWidth = width * 30;
            player.mapHeight = height * 30;
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }
        // Must run after the layers are loaded, since it scans the path layer.
        findEntry();
        // New Vectors drop every unit and enemy of the previous chapter.
        units = new Vector();
        enemies = new Vector();
        // Gold is raised to 150 at each chapter start, so a chapter can always begin with some
        // units.
        if (player.gold < 150)
        {
            player.gold = 150;
        }
        // Starts at the map centre; a map 13 by 15 tiles puts the cursor at column 6, row 7.
        cursorX = tileLayers[0][0].length / 2;
        cursorY = tileLayers[0].length / 2;
        // A zero move clamps the cursor and sets the camera for the new map.
        moveCursor(0, 0);
        dialog = new DialogScreen();
        dialog.loadDialog(c);
        startStage(0);
    }

    private void startStage(int s)
    {
        stage = s;
        // the stage played, counted from 1 over all chapters
        player.stageNumber = (chapter - 1) * 3 + stage + 1;
        wave = 0;
        spawned = 0;
        // With the pre-decrement in update, the first enemy appears on the 60th update of a stage.
        spawnTicks = 60;
        player.lifeLost = 0;
        // mapLayout[chapter - 1][stage][kind] is nonzero for each kind the stage allows; if the
        // chosen kind is not one of them, move forward to the next allowed kind.
        if (player.mapLayout[chapter - 1][stage][kind] == 0)
        {
            nextKind(1);
        }
    }

    // Enemies come in just outside the path's end on the map's border
    private void findEntry()
    {
        int[][] path = tileLayers[tileLayers.length - 1];
        for (int r = 0; r < path.length; r++)
        {
            for (int c = 0; c < path[r].length; c++)
            {
                // Row-major scan; only the first path tile found on any border is used, and a
                // corner tile counts as the top or left edge first.
                if (path[r][c] == 99 && (r == 0 || c == 0 || r == path.length - 1 || c == path[r].length - 1))
                {
                    // Tile centre, then shifted one tile out past that border; a path tile at
                    // column 0, row 4 gives spawnX 15 - 30 = -15 and state 4 (right).
                    spawnX = c * 30 + 15;
                    spawnY = r * 30 + 15;
                    if (r == 0)
                    {
                        spawnY -= 30;
                        spawnState = 2;
                    }
                    else if (c == 0)
                    {
                        spawnX -= 30;
                        spawnState = 4;
                    }
                    else if (r == path.length - 1)
                    {
                        spawnY += 30;
                        spawnState = 1;
                    }
                    else
                    {
                        spawnX += 30;
                        spawnState = 3;
                    }
                    return;
                }
            }
        }
    }

    private void spawnEnemy()
    {
        Enemy2 enemy = new Enemy2();
        // The enemy type cycles with chapter and wave: chapter 1, wave 0 gives type 1, wave 1
        // gives type 2.
        enemy.type = (chapter + wave) % 4;
        // a fifth of the table's hit points
        enemy.hp = enemy.maxHp = player.enemyHealth[enemy.type][stage] / 5;
        // Odd types move 2 steps per move and even types 1.
        enemy.baseSteps = 1 + enemy.type % 2;
        enemy.x = spawnX;
        enemy.y = spawnY;
        enemy.state = spawnState;
        // Each enemy needs its own sprite copy, since paint moves and ticks it.
        enemy.sprite = new AnimSprite(enemyTemplate);
        // Enemies entering from the right border walk left and face left; all others face right.
        enemy.setFacing(spawnState == 3 ? 0 : 1);
        enemies.addElement(enemy);
    }

    public final void update()
    {
        // While a dialog line is shown the battle is paused entirely: no spawning and no movement.
        if (dialog.currentText != null)
        {
            return;
        }
        if (freezeTicks > 0)
        {
            freezeTicks--;
            if (freezeTicks == 0)
            {
                // After a loss the pause ends in the shop on the revive item; after a win it ends
                // in the next stage.
                if (autoRun)
                {
                    openShop(2);
                }
                else
                {
                    nextStage();
                }
            }
            return;
        }
        // After a loss the field stays frozen until autoRun is cleared, because the loss check
        // below is never reached again.
        if (autoRun)
        {
            return;
        }
        // Timeline of a stage: spawns at updates 60, 85, 110, 135 and 160, then 100 frames later
        // the next wave, so the last spawn falls on update 560.
        if (wave < WAVES && --spawnTicks <= 0)
        {
            spawnEnemy();
            spawned++;
            spawnTicks = 25;
            if (spawned == WAVE_SIZE)
            {
                spawned = 0;
                wave++;
                spawnTicks = 100;
            }
        }
        // Set when any enemy is still on the field after moving; enemies killed by units are
        // skipped, so they count as gone.
        boolean fighting = false;
        for (int i = 0; i < enemies.size(); i++)
        {
            Enemy enemy = (Enemy) enemies.elementAt(i);
            if (enemy.removed == 0)
            {
                enemy.act();
                // An enemy starts 30 px outside the map, so the 60 px distance from the entry
                // keeps a new enemy from counting as escaped before it has walked in.
                if (Math.abs(enemy.x - spawnX) + Math.abs(enemy.y - spawnY) > 60
                    && (enemy.x < 0 || enemy.y < 0 || enemy.x > player.mapWidth || enemy.y > player.mapHeight))
                {
                    // An escape costs one life and pays nothing, since takeDamage is not called.
                    enemy.removed = 2;
                    player.lifeLost++;
                }
                else
                {
                    fighting = true;
                }
            }
        }
        // The loss is checked before the win, so the tenth escape wins over a cleared field.
        if (player.lifeLost >= LIVES)
        {
            autoRun = true;
            freezeTicks = 40;
            message(16);
        }
        else if (wave == WAVES && !fighting)
        {
            freezeTicks = 40;
            message(15);
        }
    }

    private void nextStage()
    {
        // Stages 0 and 1 go on to the next stage on the same map; stage 2 ends the chapter.
        if (stage < 2)
        {
            startStage(stage + 1);
        }
        else if (chapter == 3)
        {
            // After the third chapter the game leaves for screen 3, which the tests reach as the
            // main menu.
            GameMain.instance.showScreen(3);
        }
        else if (chapter == 1 && !hud.unlocked0 || chapter == 2 && !hud.unlocked1)
        {
            // If the gate is shut, the battle stays on stage 2 with every wave done; each time it
            // is shown again, update restarts the 40-frame pause and nextStage checks the gate
            // anew, 41 updates later.
            openShop(chapter - 1);
        }
        else
        {
            startChapter(chapter + 1);
        }
    }

    // Opens the shop on item 0 (activation), 1 (further stages) or 2 (revive)
    private void openShop(int item)
    {
        // Screen 10 is the upgrade shop; the two fields below choose its preselected item and
        // confirm mode.
        GameMain.instance.showScreen(10);
        GameMain.instance.upgradeShop.selectedIndex = item;
        GameMain.instance.upgradeShop.confirmMode = 1;
    }

    private void message(int id)
    {
        // The last argument false gives panelMode 1, so the message sits near the top and closes
        // itself.
        hud.showMessage(id, 0, 0, false, false);
    }

    public final void handleKey(int keyCode)
    {
        if (dialog.currentText != null)
        {
            // In a dialog, only these three keys do anything: the first press shows the whole
            // line, later presses move on two text rows while rows remain, otherwise to the next
            // line.
            if (keyCode == -5 || keyCode == 53 || keyCode == -6)
            {
                if (!dialog.instantText)
                {
                    dialog.instantText = true;
                }
                else if (dialog.lineIndex + 2 < dialog.lineCount)
                {
                    dialog.lineIndex += 2;
                    dialog.resetState();
                }
                else
                {
                    dialog.startLine();
                }
            }
            return;
        }
        if (skillsOpen)
        {
            switch (keyCode)
            {
                case -1:
                case 50:
                    // Adding 7 modulo 8 moves back one of the eight skills, so from 0 it wraps to
                    // 7.
                    skillIndex = (skillIndex + 7) % 8;
                    return;
                case -2:
                case 56:
                    skillIndex = (skillIndex + 1) % 8;
                    return;
                case -5:
                case 53:
                    learnSkill();
                    return;
                case -7:
                case 55:
                    skillsOpen = false;
                    return;
                default:
                    return;
            }
        }
        // Each negative key code is paired with a number key: -1 with 2, -2 with 8, -3 with 4, -4
        // with 6, -5 with 5.
        switch (keyCode)
        {
            case -1:
            case 50:
                moveCursor(0, -1);
                return;
            case -2:
            case 56:
                moveCursor(0, 1);
                return;
            case -3:
            case 52:
                moveCursor(-1, 0);
                return;
            case -4:
            case 54:
                moveCursor(1, 0);
                return;
            case -5:
            case 53:
                placeUnit();
                return;
            case 49:
                // four kinds on is one back
                nextKind(4);
                return;
            case 51:
                nextKind(1);
                return;
            case 55:
                // update does not check this flag, so the battle keeps running while the panel is
                // open.
                skillsOpen = true;
                return;
            case -6:
                // Opens the shop without setting its selection, unlike openShop.
                GameMain.instance.showScreen(10);
                return;
            case -7:
                GameMain.instance.showScreen(3);
                return;
            default:
                return;
        }
    }

    // The camera follows the cursor
    private void moveCursor(int dx, int dy)
    {
        // Clamped to the map in tiles, so a move past the edge is ignored.
        cursorX = Math.max(0, Math.min(tileLayers[0][0].length - 1, cursorX + dx));
        cursorY = Math.max(0, Math.min(tileLayers[0].length - 1, cursorY + dy));
        // Offsets 105 and 145 place the cursor tile at 105..135 by 145..175, around the centre of
        // the 240 by 320 screen; cursorX 7 gives cameraX 105, and the camera is clamped to the
        // map.
        player.cameraX = Math.max(0, Math.min(player.mapWidth - 240, cursorX * 30 - 105));
        player.cameraY = Math.max(0, Math.min(player.mapHeight - 320, cursorY * 30 - 145));
    }

    // The next kind the stage allows
    private void nextKind(int step)
    {
        do
        {
            // A step of 4 is one back modulo 5: from kind 0 it reaches 4. The loop relies on the
            // stage allowing at least one kind.
            kind = (kind + step) % 5;
        }
        while (player.mapLayout[chapter - 1][stage][kind] == 0);
    }

    private AutoWalker unitAt(int col, int row)
    {
        for (int i = 0; i < units.size(); i++)
        {
            AutoWalker unit = (AutoWalker) units.elementAt(i);
            // posY is row * 30 + 20, so the division still yields the row.
            if (unit.posX / 30 == col && unit.posY / 30 == row)
            {
                return unit;
            }
        }
        return null;
    }

    // Places a unit of the chosen kind on a free tile, or raises the level of the unit there
    private void placeUnit()
    {
        AutoWalker unit = unitAt(cursorX, cursorY);
        if (unit != null)
        {
            // State is the unit's level, 0 to 2; raising from level s costs
            // towerBuildCost[kind][s].
            if (unit.state == 2)
            {
                message(17);
            }
            else if (player.gold < cost(player.towerBuildCost[unit.kind][unit.state]))
            {
                message(11);
            }
            else
            {
                player.gold -= cost(player.towerBuildCost[unit.kind][unit.state]);
                unit.state++;
            }
            return;
        }
        // Placement is refused on path tiles, and only after the check for a unit there.
        if (tileLayers[tileLayers.length - 1][cursorY][cursorX] == 99)
        {
            message(12);
            return;
        }
        if (player.gold < cost(player.baseCosts[kind]))
        {
            message(11);
            return;
        }
        player.gold -= cost(player.baseCosts[kind]);
        unit = new AutoWalker();
        unit.kind = kind;
        unit.posX = cursorX * 30 + 15;
        // Tile centre across, 20 px down, staying inside the same tile for unitAt.
        unit.posY = cursorY * 30 + 20;
        unit.bodyAnim = new AnimSprite(unitTemplates[kind]);
        // Each unit owns four sprite copies: body and skill animation from its kind, spark and
        // level bar from the effect template.
        unit.skillAnim = new AnimSprite(unitTemplates[kind]);
        unit.hitSpark = new AnimSprite(effectTemplate);
        unit.levelBar = new AnimSprite(effectTemplate);
        units.addElement(unit);
    }

    // Skill 1 halves the cost of placing and raising units
    private int cost(int gold)
    {
        // Integer halving rounds down: 45 becomes 22.
        return player.learnedSkills[1] == 1 ? gold / 2 : gold;
    }

    private void learnSkill()
    {
        // Already learned gives message 14, too few points message 13; otherwise the points are
        // spent once.
        if (player.learnedSkills[skillIndex] == 1)
        {
            message(14);
        }
        else if (player.skillPoints < player.skillCosts[skillIndex])
        {
            message(13);
        }
        else
        {
            player.skillPoints -= player.skillCosts[skillIndex];
            player.learnedSkills[skillIndex] = 1;
        }
    }

    public final void render(Graphics g)
    {
        int camX = player.cameraX;
        int camY = player.cameraY;
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        // Tiles per row in the tile sheet; tile t sits at sheet column t % columns and row t /
        // columns.
        int columns = tileImage.getWidth() / 30;
        for (int l = 0; l < tileLayers.length - 2; l++)
        {
            // Only the rows and columns that overlap the 240 by 320 view are visited, bounded by
            // the layer's size.
            for (int r = camY / 30; r <= (camY + 319) / 30 && r < tileLayers[l].length; r++)
            {
                for (int c = camX / 30; c <= (camX + 239) / 30 && c < tileLayers[l][r].length; c++)
                {
                    int tile = tileLayers[l][r][c];
                    if (tile >= 0)
                    {
                        g.setClip(c * 30 - camX, r * 30 - camY, 30, 30);
                        // The clip keeps one 30 px cell; the sheet is drawn shifted so that its
                        // cell for this tile lands there, e.g. with 8 columns, tile 10 is shifted
                        // 60 px left and 30 px up.
                        g.drawImage(tileImage, c * 30 - camX - tile % columns * 30, r * 30 - camY - tile / columns * 30, Graphics.TOP | Graphics.LEFT);
                    }
                }
            }
        }
        g.setClip(0, 0, 240, 320);
        for (int i = 0; i < units.size(); i++)
        {
            // What the shop sells takes effect at once
            AutoWalker unit = (AutoWalker) units.elementAt(i);
            unit.damage = player.unitAttack[unit.kind][unit.state];
            unit.detectRange = player.unitRange[unit.kind][unit.state];
            unit.paint(g);
        }
        for (int i = 0; i < enemies.size(); i++)
        {
            Enemy enemy = (Enemy) enemies.elementAt(i);
            if (enemy.removed == 0)
            {
                enemy.paint(g);
            }
        }
        g.setColor(0xFFFFFF);
        // A 29 by 29 rectangle outline covers 30 px, exactly one tile.
        g.drawRect(cursorX * 30 - camX, cursorY * 30 - camY, 29, 29);

        g.setFont(Config.font);
        g.setColor(0);
        g.fillRect(0, 0, 240, Config.lineHeight);
        g.fillRect(0, 320 - Config.lineHeight, 240, Config.lineHeight);
        g.setColor(0xFFFFFF);
        g.drawString("Vàng", 2, 0, Graphics.TOP | Graphics.LEFT);
        hud.drawTotal(g, 38, 3, player.gold);
        g.drawString("Mạng", 88, 0, Graphics.TOP | Graphics.LEFT);
        // Lives left, floored at 0.
        hud.drawTotal(g, 128, 3, Math.max(0, LIVES - player.lifeLost));
        g.drawString("Điểm", 160, 0, Graphics.TOP | Graphics.LEFT);
        hud.drawTotal(g, 198, 3, player.skillPoints);
        g.drawString("Cửa hàng", 2, 320, Graphics.BOTTOM | Graphics.LEFT);
        g.drawString("Menu", 238, 320, Graphics.BOTTOM | Graphics.RIGHT);
        // The chosen kind and the price it would cost to place now, halved once skill 1 is
        // learned.
        g.drawString(unitNames[kind] + " " + cost(player.baseCosts[kind]), 120, 320, Graphics.BOTTOM | Graphics.HCENTER);
        if (skillsOpen)
        {
            drawSkills(g);
        }
        // Drawn last so the dialog and the HUD message cover the map and the skill panel.
        dialog.paint(g);
        hud.drawPanel(g);
    }

    // The skills, their costs in points, and the chosen one in full
    private void drawSkills(Graphics g)
    {
        g.setColor(0);
        g.fillRect(5, 25, 230, 270);
        g.setColor(0xF6C827);
        g.drawRect(5, 25, 229, 269);
        for (int i = 0; i < 8; i++)
        {
            int y = 30 + i * Config.lineHeight;
            // Red marks the chosen skill even if learned, green a learned one, white the rest.
            g.setColor(i == skillIndex ? 0xFF0000 : player.learnedSkills[i] == 1 ? 0x00FF00 : 0xFFFFFF);
            // The clip cuts each description at 185 px so it cannot run into the cost drawn
            // right-aligned at x 230.
            g.setClip(10, y, 185, Config.lineHeight);
            g.drawString(player.skillDescriptions[i], 10, y, Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, 240, 320);
            hud.drawNumber(g, 230, y + 3, player.skillCosts[i]);
        }
        Vector lines = TextUtils.wrapText(player.skillDescriptions[skillIndex], Config.font, 220, "~");
        g.setColor(0xFFFFFF);
        for (int i = 0; i < lines.size(); i++)
        {
            // The full wrapped text of the chosen skill starts below the eight list rows, 10 px
            // lower.
            g.drawString((String) lines.elementAt(i), 10, 40 + (8 + i) * Config.lineHeight, Graphics.TOP | Graphics.LEFT);
        }
    }
}

/*
 * Tests the battle two ways: through the running game, whose keys and frames the Phone helper
 * drives, and through detached BattleScreen instances whose update and render the test calls
 * directly. GameMain.instance and its GameData live across tests, so @Before returns to the menu
 * first, and tests that change flags, tables, the saved record or the HUD's Random put them back.
 * Key codes and screens follow BattleScreen: 53 and FIRE place, 49 and 51 change kind, 55 opens
 * the skill panel.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

public class BattleTest
{
    /**
     * The shared GameData from the HUD, not a copy.
     */
    private GameData data;

    @Before
    public void startGame() throws Exception
    {
        // The first test boots to the menu; later tests leave a battle by finishing its dialog and
        // pressing the right soft key, or switch any other screen to screen 3 with the icons
        // sliding in.
        if (GameMain.instance == null)
        {
            Phone.toMenu();
        }
        else if (Phone.screen() instanceof BattleScreen)
        {
            while (((BattleScreen) Phone.screen()).dialog.currentText != null)
            {
                Phone.press(Phone.FIRE);
            }
            Phone.press(Phone.RIGHT_SOFT);
        }
        else if (!(Phone.screen() instanceof MainCanvas))
        {
            GameMain.instance.showScreen(3);
            GameMain.instance.hud.panelState = 1;
        }
        data = GameMain.instance.hud.gameData;
    }

    // A battle the test runs itself, frame by frame, while the canvas runs an idle screen
    private BattleScreen detachedBattle()
    {
        // An idle screen keeps the canvas from also updating this battle, so only the test's own
        // calls advance it.
        GameMain.instance.gameCanvas.setScreen(new J2ME.Screen()
        {
            public void handleKey(int keyCode)
            {
            }

            public void tick()
            {
            }

            public void paint(Graphics g)
            {
            }
        });
        // Reset before the constructor, which reads gold, tables and skills from this GameData.
        data.reset();
        GameMain.instance.battleScreen = new BattleScreen();
        BattleScreen battle = GameMain.instance.battleScreen;
        skipDialog(battle);
        return battle;
    }

    private static void skipDialog(BattleScreen battle)
    {
        while (battle.dialog.currentText != null)
        {
            // Advances the dialog without key handling, so the battle starts at once.
            battle.dialog.startLine();
        }
    }

    private static void updates(BattleScreen battle, int n)
    {
        for (int i = 0; i < n; i++)
        {
            battle.update();
        }
    }

    private static void moveTo(BattleScreen battle, int col, int row)
    {
        // Goes through handleKey so the cursor stays clamped and the camera follows.
        while (battle.cursorX != col)
        {
            battle.handleKey(battle.cursorX < col ? Phone.RIGHT : Phone.LEFT);
        }
        while (battle.cursorY != row)
        {
            battle.handleKey(battle.cursorY < row ? Phone.DOWN : Phone.UP);
        }
    }

    // Plays the stage to its end as the canvas runs it: the gold goes on a unit at the next of the tiles,
    // then on raising the units in turn
    private static void play(BattleScreen battle, int[][] tiles)
    {
        // An offscreen 240 by 320 image; units strike while they are painted, so render must run
        // each frame.
        Graphics g = Image.createImage(240, 320).getGraphics();
        // Stops when freezeTicks turns nonzero, meaning the stage was won or lost, or after 5000
        // frames.
        for (int i = 0; i < 5000 && battle.freezeTicks == 0; i++)
        {
            int placed = battle.units.size();
            // Units placed so far index the tile list; once all are placed, the first unit below
            // level 2 is raised.
            if (placed < tiles.length)
            {
                moveTo(battle, tiles[placed][0], tiles[placed][1]);
            }
            else
            {
                for (int u = 0; u < placed; u++)
                {
                    AutoWalker unit = (AutoWalker) battle.units.elementAt(u);
                    if (unit.state < 2)
                    {
                        moveTo(battle, unit.posX / 30, unit.posY / 30);
                        break;
                    }
                }
            }
            // FIRE is pressed every frame: without enough gold it only shows a message and the
            // same target is retried next frame.
            battle.handleKey(Phone.FIRE);
            battle.update();
            battle.render(g);
        }
    }

    private Enemy2 enemyAt(int x, int y) throws Exception
    {
        Enemy2 enemy = new Enemy2();
        enemy.x = x;
        enemy.y = y;
        enemy.hp = enemy.maxHp = 100;
        // Built outside any battle, so the enemy is only hit once a test adds it to the enemies
        // list.
        enemy.sprite = new AnimSprite("/spx/diren.sprite", "/spx/diren.png");
        return enemy;
    }

    @Test
    public void newGameOpensTheBattleWhoseFightBeginsAfterTheDialog() throws Exception
    {
        // Preset to show that a new game resets skill points to 0.
        data.skillPoints = 7;
        MainCanvas menu = Phone.menuReady();
        Phone.chooseEntry(menu, 0);
        // Once a battle has set soundEnabled, New game asks first and the left soft key confirms.
        if (MainCanvas.soundEnabled)
        {
            Phone.press(Phone.LEFT_SOFT);
        }
        Phone.waitForScreen(BattleScreen.class);
        BattleScreen battle = (BattleScreen) Phone.screen();
        assertEquals(0, data.skillPoints);
        assertEquals(1, MusicPlayer.currentTrack);
        assertTrue(battle.dialog.currentText != null);
        // 80 frames pass the 60-frame spawn delay, yet the open dialog keeps update from spawning.
        Phone.frames(80);
        assertEquals(0, battle.enemies.size());

        String line = battle.dialog.currentText;
        Phone.press(Phone.FIRE);
        assertTrue(battle.dialog.instantText);
        for (int i = 0; i < 40 && battle.dialog.currentText == line; i++)
        {
            // Once the whole line is shown, key 53 goes on to the next rows or line within 40
            // presses.
            Phone.press(53);
        }
        assertNotSame(line, battle.dialog.currentText);
        for (int i = 0; i < 40 && battle.dialog.currentText != null; i++)
        {
            Phone.press(Phone.FIRE);
        }
        final BattleScreen fight = battle;
        Phone.waitFor(new Phone.Condition()
        {
            public boolean holds()
            {
                return fight.enemies.size() > 0;
            }
        });
    }

    @Test
    public void newGameAsksFirstOnceABattleHasBegun() throws Exception
    {
        // Starting a battle sets soundEnabled, so the next New game opens a confirmation that the
        // right soft key cancels.
        BattleScreen first = Phone.newGame();
        Phone.press(Phone.RIGHT_SOFT);
        MainCanvas menu = Phone.menuReady();
        Phone.chooseEntry(menu, 0);
        assertTrue(((Boolean) Phone.get(menu, "confirmOpen")).booleanValue());
        Phone.press(Phone.RIGHT_SOFT);
        assertFalse(((Boolean) Phone.get(menu, "confirmOpen")).booleanValue());
        Phone.frames(10);
        assertSame(menu, Phone.screen());

        Phone.press(Phone.FIRE);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitForScreen(BattleScreen.class);
        assertNotSame(first, Phone.screen());
    }

    @Test
    public void continueOpensTheBattleWithThePurchasesLoaded() throws Exception
    {
        // Builds record 2 in the order the asserts check: 12 item counts with item 3 at 1, the
        // nine flags in HudPanel's declared order so index 2 is unlocked3, skill points 42, unit
        // attack for 5 kinds by 3 levels so the first three values are kind 0, then 60 ones that
        // include the map layout.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (int i = 0; i < 12; i++)
        {
            out.writeInt(i == 3 ? 1 : 0);
        }
        for (int i = 0; i < 9; i++)
        {
            out.writeBoolean(i == 2);
        }
        out.writeInt(42);
        for (int i = 0; i < 15; i++)
        {
            out.writeInt(i < 3 ? 999 : 5);
        }
        for (int i = 0; i < 60; i++)
        {
            out.writeInt(1);
        }
        GameMain.instance.recordManager.writeRecord(2, bytes.toByteArray(), 0, bytes.size());

        if (!(Phone.screen() instanceof MainCanvas))
        {
            Phone.press(Phone.RIGHT_SOFT);
        }
        Phone.chooseEntry(Phone.menuReady(), 1);
        Phone.waitForScreen(BattleScreen.class);
        assertTrue(GameMain.instance.hud.unlocked3);
        assertEquals(1, GameMain.instance.hud.itemCounts[3]);
        assertEquals(42, data.skillPoints);
        assertEquals(999, data.unitAttack[0][2]);
        assertEquals(1, data.mapLayout[0][0][4]);
        // Puts back the record and every field the load changed, so later tests start as before.
        GameMain.instance.recordManager.writeRecord(2, "0".getBytes(), 0, 1);
        GameMain.instance.hud.unlocked3 = false;
        GameMain.instance.hud.itemCounts[3] = 0;
        data.unitAttack = new GameData().unitAttack;
        data.mapLayout = new GameData().mapLayout;
    }

    @Test
    public void cursorPlacesAndRaisesUnitsForGold() throws Exception
    {
        BattleScreen battle = Phone.newGame();
        // The map centre on the first map.
        assertEquals(6, battle.cursorX);
        assertEquals(7, battle.cursorY);
        Phone.press(Phone.RIGHT);
        assertEquals(7, battle.cursorX);
        // 7 * 30 - 105 = 105.
        assertEquals(105, data.cameraX);
        // Left to column 6, up to row 6, a path tile, so the next FIRE places nothing.
        Phone.press(52);
        Phone.press(50);
        assertEquals(6, battle.cursorY);
        Phone.press(Phone.FIRE);
        assertEquals(0, battle.units.size());
        Phone.press(56);

        int gold = data.gold;
        Phone.press(Phone.FIRE);
        assertEquals(1, battle.units.size());
        // Placing kind 0 costs 30.
        assertEquals(gold - 30, data.gold);
        AutoWalker unit = (AutoWalker) battle.units.elementAt(0);
        Phone.press(53);
        // Two raises to level 2 cost 60 more; render during the pressed frames has copied the
        // level-2 attack and range.
        Phone.press(Phone.FIRE);
        assertEquals(2, unit.state);
        assertEquals(gold - 90, data.gold);
        assertEquals(data.unitAttack[0][2], unit.damage);
        assertEquals(data.unitRange[0][2], unit.detectRange);

        // One below the 30 needed on the empty tile to the right.
        data.gold = 29;
        Phone.press(54);
        Phone.press(Phone.FIRE);
        assertEquals(1, battle.units.size());
        assertEquals(29, data.gold);
    }

    @Test
    public void keysOpenTheShopAndReturnToThisBattleOrTheMenu() throws Exception
    {
        BattleScreen battle = Phone.newGame();
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitForScreen(UpgradeShop.class);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForScreen(BattleScreen.class);
        // The shop returns to the same battle, while the menu drops it from GameMain.
        assertSame(battle, Phone.screen());
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForScreen(MainCanvas.class);
        assertNull(GameMain.instance.battleScreen);
    }

    @Test
    public void enemiesFollowThePathAndCostALifeAtItsEnd() throws Exception
    {
        BattleScreen battle = detachedBattle();
        // The 60th update spawns the first enemy; setting wave to WAVES stops any more.
        updates(battle, 60);
        assertEquals(1, battle.enemies.size());
        battle.wave = BattleScreen.WAVES;
        Enemy2 enemy = (Enemy2) battle.enemies.elementAt(0);
        int[][] path = battle.tileLayers[battle.tileLayers.length - 1];
        int turns = 0;
        int state = enemy.state;
        for (int i = 0; i < 2000 && enemy.removed == 0; i++)
        {
            battle.update();
            if (enemy.x >= 0 && enemy.y >= 0 && enemy.x < data.mapWidth && enemy.y < data.mapHeight)
            {
                // Every position inside the map must be a path tile.
                assertEquals(99, path[enemy.y / 30][enemy.x / 30]);
            }
            if (enemy.state != state)
            {
                turns++;
                state = enemy.state;
            }
        }
        assertEquals(2, enemy.removed);
        // The first map's path has six turns and leaves below the map's bottom edge.
        assertEquals(6, turns);
        assertTrue(enemy.y > data.mapHeight);
        assertEquals(1, data.lifeLost);
    }

    @Test
    public void unitsStrikeAnEnemyInReachPassingOverAStunnedOne() throws Exception
    {
        BattleScreen battle = detachedBattle();
        // Places kind 0 on the centre tile.
        battle.handleKey(Phone.FIRE);
        AutoWalker unit = (AutoWalker) battle.units.elementAt(0);
        // near is 25 px above the unit, far 60 px to its right, beyond its reach.
        Enemy2 near = enemyAt(unit.posX, unit.posY - 25);
        Enemy2 far = enemyAt(unit.posX + 60, unit.posY);
        battle.enemies.addElement(near);
        battle.enemies.addElement(far);
        Graphics g = Image.createImage(240, 320).getGraphics();
        for (int i = 0; i < 50 && near.hp == 100; i++)
        {
            battle.render(g);
        }
        // One hit of level-0 kind 0 attack, which also slows near for 25 ticks.
        assertEquals(100 - data.unitAttack[0][0], near.hp);
        assertEquals(25, near.slowTicks);
        assertEquals(100, far.hp);

        Enemy2 next = enemyAt(unit.posX - 20, unit.posY);
        battle.enemies.addElement(next);
        for (int i = 0; i < 80 && next.hp == 100; i++)
        {
            battle.render(g);
        }
        // While near is slowed, the unit passes over it and strikes next, so near keeps its hit
        // points.
        assertEquals(100 - data.unitAttack[0][0], near.hp);
        assertEquals(100 - data.unitAttack[0][0], next.hp);
    }

    @Test
    public void aUnitOnTheTileBelowARoadStrikesTheEnemiesWalkingIt() throws Exception
    {
        BattleScreen battle = detachedBattle();
        int[][] path = battle.tileLayers[battle.tileLayers.length - 1];
        // Column 5 row 3 is road while the tiles left, right and below column 5 row 4 are not, so
        // a unit there can only reach the road above.
        assertEquals(99, path[3][5]);
        assertTrue(path[4][4] != 99 && path[4][6] != 99 && path[5][5] != 99);
        moveTo(battle, 5, 4);
        battle.handleKey(Phone.FIRE);
        Graphics g = Image.createImage(240, 320).getGraphics();
        Enemy2 enemy = null;
        // Plays the real stage until the first enemy leaves the field, by death or escape.
        for (int i = 0; i < 1500 && (enemy == null || enemy.removed == 0); i++)
        {
            battle.update();
            battle.render(g);
            if (enemy == null && battle.enemies.size() > 0)
            {
                enemy = (Enemy2) battle.enemies.elementAt(0);
            }
        }
        assertTrue(enemy.hp < enemy.maxHp);
    }

    // A new unit of the kind, alone beside an enemy, for the given frames
    private Enemy2 strike(BattleScreen battle, int kind, int frames) throws Exception
    {
        // Clears the field so the new unit has a single target 25 px above it with 1000 hit
        // points.
        battle.units.removeAllElements();
        battle.enemies.removeAllElements();
        battle.kind = kind;
        battle.handleKey(Phone.FIRE);
        AutoWalker unit = (AutoWalker) battle.units.elementAt(0);
        Enemy2 enemy = enemyAt(unit.posX, unit.posY - 25);
        enemy.hp = enemy.maxHp = 1000;
        battle.enemies.addElement(enemy);
        Graphics g = Image.createImage(240, 320).getGraphics();
        for (int i = 0; i < frames; i++)
        {
            battle.render(g);
        }
        return enemy;
    }

    @Test
    public void learnedSkillsTakeTheirEffects() throws Exception
    {
        BattleScreen battle = detachedBattle();
        HudPanel hud = GameMain.instance.hud;
        // Swaps the HUD's private Random for one that always returns roll[0], and restores it at
        // the end.
        Object dice = Phone.get(hud, "random");
        final int[] roll = { 29 };
        Phone.set(hud, "random", new Random()
        {
            public int nextInt(int n)
            {
                return roll[0];
            }
        });
        // With skill 1, placing costs 15 and the first raise 15, so 1000 - 30 = 970.
        data.gold = 1000;
        data.learnedSkills[1] = 1;
        battle.handleKey(Phone.FIRE);
        battle.handleKey(Phone.FIRE);
        assertEquals(970, data.gold);

        data.learnedSkills[2] = 1;
        assertEquals(1000 - 2 * 10, strike(battle, 0, 50).hp);
        assertEquals(1000 - 8, strike(battle, 1, 50).hp);
        data.learnedSkills[3] = 1;
        // With skill 3, kind 1 hits twice as hard when the roll is 29 but not when it is 30.
        assertEquals(1000 - 2 * 8, strike(battle, 1, 50).hp);
        roll[0] = 30;
        assertEquals(1000 - 8, strike(battle, 1, 50).hp);

        data.learnedSkills[5] = 1;
        // With skill 5, kind 4 slows for 25 ticks at roll 30 and 117 at roll 29; kind 0 stays at
        // 25.
        assertEquals(25, strike(battle, 4, 50).slowTicks);
        roll[0] = 29;
        assertEquals(117, strike(battle, 4, 50).slowTicks);
        assertEquals(25, strike(battle, 0, 50).slowTicks);

        data.learnedSkills[4] = 1;
        // With skill 4, kind 2 freezes for 70 ticks and kind 0 not at all; in 33 frames kind 2
        // deals no damage until skill 6 makes it 3.
        assertEquals(70, strike(battle, 2, 50).frozenTicks);
        assertEquals(0, strike(battle, 0, 50).frozenTicks);
        assertEquals(1000, strike(battle, 2, 33).hp);
        data.learnedSkills[6] = 1;
        assertEquals(1000 - 3, strike(battle, 2, 33).hp);

        data.learnedSkills[7] = 1;
        int gold = data.gold;
        // With skill 7 a kill pays 10 * 1 * 2 = 20 gold.
        enemyAt(0, 0).takeDamage(100);
        assertEquals(gold + 20, data.gold);
        Phone.set(hud, "random", dice);
    }

    @Test
    public void aKillPaysOnceTimesTheRewardMultiplier() throws Exception
    {
        detachedBattle();
        Enemy2 enemy = enemyAt(0, 0);
        data.gold = 0;
        data.skillPoints = 0;
        data.rewardMultiplier = 2;
        // 100 - 60 leaves 40 hit points, so no pay yet.
        enemy.takeDamage(60);
        assertEquals(0, enemy.removed);
        assertEquals(0, data.gold);
        enemy.takeDamage(60);
        // The second hit kills and pays 10 * 2 gold and 2 points; the third finds removed set and
        // pays nothing.
        enemy.takeDamage(60);
        assertEquals(2, enemy.removed);
        assertEquals(20, data.gold);
        assertEquals(2, data.skillPoints);
        data.rewardMultiplier = 1;
    }

    @Test
    public void playingWinsTheStagesOfChapterOneAndTheGatesOpenTheNextChapters() throws Exception
    {
        BattleScreen battle = detachedBattle();
        HudPanel hud = GameMain.instance.hud;
        // Five tiles on the first map for units, filled in this order.
        int[][] tiles = { { 3, 2 }, { 8, 5 }, { 4, 8 }, { 8, 2 }, { 4, 5 } };
        for (int stage = 0; stage < 3; stage++)
        {
            assertEquals(stage, battle.stage);
            play(battle, tiles);
            assertFalse(battle.autoRun);
            assertEquals(BattleScreen.WAVES, battle.wave);
            // 40 updates run the pause out, starting the next stage.
            updates(battle, 40);
        }
        Phone.waitForScreen(UpgradeShop.class);
        // Without unlocked0 the third win opens the shop on item 0.
        assertEquals(0, GameMain.instance.upgradeShop.selectedIndex);
        assertEquals(1, GameMain.instance.upgradeShop.confirmMode);
        assertEquals(1, battle.chapter);

        hud.unlocked0 = true;
        // One update restarts the pause and 40 count it down, so the gate is checked again.
        updates(battle, 41);
        assertEquals(2, battle.chapter);
        assertEquals(0, battle.stage);
        skipDialog(battle);
        // Chapter 2's path enters at column 0: 15 - 30 = -15.
        assertEquals(-15, battle.spawnX);
        assertEquals(0, battle.units.size());

        // Jumps to the last stage with every wave done, so 41 updates end the chapter at the
        // second gate.
        battle.stage = 2;
        battle.wave = BattleScreen.WAVES;
        updates(battle, 41);
        assertEquals(1, GameMain.instance.upgradeShop.selectedIndex);
        assertEquals(2, battle.chapter);
        hud.unlocked1 = true;
        updates(battle, 41);
        assertEquals(3, battle.chapter);
        hud.unlocked0 = hud.unlocked1 = false;
    }

    @Test
    public void losingHoldsTheBattleAndOffersTheRevive() throws Exception
    {
        BattleScreen battle = detachedBattle();
        // After the first spawn the lives are forced to run out.
        updates(battle, 60);
        Enemy enemy = (Enemy) battle.enemies.elementAt(0);
        data.lifeLost = BattleScreen.LIVES;
        battle.update();
        assertTrue(battle.autoRun);
        int x = enemy.x;
        int y = enemy.y;
        updates(battle, 40);
        Phone.waitForScreen(UpgradeShop.class);
        assertEquals(2, GameMain.instance.upgradeShop.selectedIndex);
        // The battle stays held: the enemy does not move after the revive offer.
        updates(battle, 20);
        assertEquals(x, enemy.x);
        assertEquals(y, enemy.y);
    }

    @Test
    public void placementIsRefusedOnThePathOrWithoutGoldAndOnlyAllowedKindsAreChosen() throws Exception
    {
        BattleScreen battle = detachedBattle();
        // 29 is below the 30 a kind-0 unit costs on the centre tile.
        data.gold = 29;
        battle.handleKey(Phone.FIRE);
        assertEquals(0, battle.units.size());
        data.gold = 500;
        // Row 6 above is path, so placement is refused there and no gold is spent.
        battle.handleKey(Phone.UP);
        battle.handleKey(Phone.FIRE);
        assertEquals(0, battle.units.size());
        assertEquals(500, data.gold);

        // Stage 0 of chapter 1 allows only kind 0, so stepping forward stays on it.
        battle.handleKey(51);
        assertEquals(0, battle.kind);
        battle.stage = 2;
        // Stage 2 allows kinds 0, 1 and 2: three steps forward come back to 0, one back skips 4
        // and 3 to reach 2.
        battle.handleKey(51);
        battle.handleKey(51);
        battle.handleKey(51);
        assertEquals(0, battle.kind);
        battle.handleKey(49);
        assertEquals(2, battle.kind);
    }

    @Test
    public void skillsAreLearnedOnlyWithEnoughPoints() throws Exception
    {
        BattleScreen battle = detachedBattle();
        battle.handleKey(55);
        assertTrue(battle.skillsOpen);
        // Skill 0 costs 80: 79 is refused, 100 leaves 20, and a second try is refused as already
        // learned.
        data.skillPoints = 79;
        battle.handleKey(Phone.FIRE);
        assertEquals(0, data.learnedSkills[0]);
        data.skillPoints = 100;
        battle.handleKey(53);
        assertEquals(1, data.learnedSkills[0]);
        assertEquals(20, data.skillPoints);
        battle.handleKey(Phone.FIRE);
        assertEquals(20, data.skillPoints);
        battle.handleKey(Phone.UP);
        // Up from skill 0 wraps to 7.
        assertEquals(7, battle.skillIndex);
        battle.handleKey(Phone.RIGHT_SOFT);
        assertFalse(battle.skillsOpen);
    }
}

/*
 * Drives the upgrade shop through the emulated phone: each test starts a new battle, then either
 * opens the shop with the left soft key or lets the battle open it, and moves through it with key
 * presses while reading private fields by name through Phone. The shared Connection.answer decides
 * how a sent message ends. The @After method sets it back to UNPAID, so a test that switches it to
 * PAID or REFUSED leaves UNPAID for the tests that follow. Purchases are checked on the HUD and
 * game data, on the saved record, and across a restart.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.cldc.sms.Connection;

public class ShopTest
{
    /**
     * Reset by openBattle before every test and taken from GameMain only after newGame, because a
     * restart replaces GameMain.instance and its hud.
     */
    private HudPanel hud;
    private GameData data;
    private BattleScreen battle;

    @Before
    public void openBattle() throws Exception
    {
        // There are three starting points: no GameMain yet, a GameMain showing some other screen
        // (switched back with showScreen(3) and panelState 1), or one already on MainCanvas. All
        // three reach newGame.
        if (GameMain.instance == null)
        {
            Phone.toMenu();
        }
        else if (!(Phone.screen() instanceof MainCanvas))
        {
            GameMain.instance.showScreen(3);
            GameMain.instance.hud.panelState = 1;
        }
        battle = Phone.newGame();
        hud = GameMain.instance.hud;
        data = hud.gameData;
    }

    @After
    public void unpaid()
    {
        // Leaves the unpaid answer for the next test whatever this one set.
        Connection.answer = Connection.UNPAID;
    }

    private UpgradeShop openShop() throws Exception
    {
        // waitForScreen blocks until the switch has happened, so the cast below gets the shop
        // rather than the battle.
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitForScreen(UpgradeShop.class);
        return (UpgradeShop) Phone.screen();
    }

    private int state(UpgradeShop shop) throws Exception
    {
        // screenState is stored as a Byte and widened to int so it can be compared with plain int
        // literals.
        return ((Byte) Phone.get(shop, "screenState")).intValue();
    }

    private void waitForState(final UpgradeShop shop, final int state) throws Exception
    {
        // Polls for the state, because a key press does not set it on its own; the outcome of the
        // sent message arrives later.
        Phone.waitFor(new Phone.Condition()
        {
            public boolean holds() throws Exception
            {
                return state(shop) == state;
            }
        });
    }

    // A paid message: the shop thanks once the purchase has taken effect
    private void waitForThanks(final UpgradeShop shop) throws Exception
    {
        Phone.waitFor(new Phone.Condition()
        {
            public boolean holds() throws Exception
            {
                // The text check means the wait ends only on the thank-you text, not on any state
                // 30.
                return state(shop) == 30 && text(shop).startsWith("Gửi tin nhắn Cảm ơn bạn!");
            }
        });
    }

    private String text(UpgradeShop shop) throws Exception
    {
        Vector lines = (Vector) Phone.get(shop, "wrappedLines");
        StringBuffer text = new StringBuffer();
        // A null wrappedLines gives an empty string instead of an exception.
        for (int i = 0; lines != null && i < lines.size(); i++)
        {
            text.append(lines.elementAt(i));
        }
        return text.toString();
    }

    // The shop's list, then the item's description, then its message sent
    private UpgradeShop buy(int item) throws Exception
    {
        UpgradeShop shop = openShop();
        // The list opens on index 3, so an item below 3 is never reached and FIRE acts on the
        // start index.
        while (shop.selectedIndex < item)
        {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        // The first FIRE shows the description (confirmMode 1), and the second sends the message;
        // callers wait for the outcome.
        assertEquals(1, shop.confirmMode);
        Phone.press(Phone.FIRE);
        return shop;
    }

    @Test
    public void listMovesOverItsNineItemsAndReturnsToTheBattle() throws Exception
    {
        UpgradeShop shop = openShop();
        // The list opens on 3 although visibleTitles has 12 entries, and UP at 3 stays at 3, so 3
        // is the top of the selectable range.
        assertEquals(3, shop.selectedIndex);
        assertEquals(12, ((String[]) Phone.get(shop, "visibleTitles")).length);
        Phone.press(Phone.UP);
        assertEquals(3, shop.selectedIndex);
        Phone.press(Phone.DOWN);
        // DOWN goes from 3 to 4 and key code 56 goes on to 5, putting cursorRow at 2; key code 50
        // then moves back up to 4.
        Phone.press(56);
        assertEquals(5, shop.selectedIndex);
        assertEquals(2, Phone.getInt(shop, "cursorRow"));
        Phone.press(50);
        assertEquals(4, shop.selectedIndex);
        // Ten DOWN presses from 4 would reach 14, but the index stops at 11, the last of the nine
        // items 3 to 11.
        for (int i = 0; i < 10; i++)
        {
            Phone.press(Phone.DOWN);
        }
        assertEquals(11, shop.selectedIndex);

        Phone.press(Phone.FIRE);
        assertEquals(1, shop.confirmMode);
        assertTrue(text(shop).startsWith("Mở khóa các đơn vị bị khóa"));
        // The first RIGHT_SOFT only closes the description; the second leaves the shop and returns
        // the same BattleScreen instance.
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(0, shop.confirmMode);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForScreen(BattleScreen.class);
        assertSame(battle, Phone.screen());
    }

    @Test
    public void unpaidOrRefusedMessagesChangeNothing() throws Exception
    {
        // Record 2 is read before any purchase, so the test can show afterwards that neither
        // message wrote to storage.
        byte[] saved = GameMain.instance.recordManager.readRecord(2);
        int gold = data.gold;
        UpgradeShop shop = buy(8);
        // The unpaid answer ends in state 27, and neither gold nor item 8's count changes.
        waitForState(shop, 27);
        assertEquals(gold, data.gold);
        assertEquals(0, hud.itemCounts[8]);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForScreen(BattleScreen.class);

        // REFUSED ends in state 29: item 3 stays locked and unbought, and unit 0's third attack
        // value stays at 30.
        Connection.answer = Connection.REFUSED;
        shop = buy(3);
        waitForState(shop, 29);
        assertFalse(hud.unlocked3);
        assertEquals(0, hud.itemCounts[3]);
        assertEquals(30, data.unitAttack[0][2]);
        assertArrayEquals(saved, GameMain.instance.recordManager.readRecord(2));
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForScreen(BattleScreen.class);
    }

    @Test
    public void ownedItemsShowTheHudMessageInstead() throws Exception
    {
        // With item 4 marked owned, FIRE on it sets HUD message 18 instead of opening the
        // description.
        hud.unlocked4 = true;
        UpgradeShop shop = openShop();
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(0, shop.confirmMode);
        assertEquals(18, Phone.getInt(hud, "message"));
        Phone.press(Phone.DOWN);
        assertEquals(4, shop.selectedIndex);
        // Key code 53 hides the overlay and sets message back to -1.
        Phone.press(53);
        assertFalse(((Boolean) Phone.get(shop, "overlayShown")).booleanValue());
        assertEquals(-1, Phone.getInt(hud, "message"));
        hud.unlocked4 = false;

        // With skill points at 999, FIRE on item 9 sets message 19 instead of starting a purchase.
        data.skillPoints = 999;
        while (shop.selectedIndex < 9)
        {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        assertEquals(19, Phone.getInt(hud, "message"));
        Phone.press(Phone.FIRE);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForScreen(BattleScreen.class);
    }

    @Test
    public void paidPurchasesTakeEffectAndSurviveARestart() throws Exception
    {
        Connection.answer = Connection.PAID;
        UpgradeShop shop = buy(4);
        waitForThanks(shop);
        // Connection.sent records the address the message went to.
        assertEquals("sms://8563 TQ CUNGTHU", Connection.sent);
        assertTrue(hud.unlocked4);
        // Buying item 4 unlocks it and sets every entry of unit 1's attack row to 999.
        assertArrayEquals(new int[] { 999, 999, 999 }, data.unitAttack[1]);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForScreen(BattleScreen.class);

        // Buying item 9 from 900 points leaves 999.
        data.skillPoints = 900;
        shop = buy(9);
        waitForThanks(shop);
        assertEquals(999, data.skillPoints);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForScreen(BattleScreen.class);

        shop = buy(11);
        waitForThanks(shop);
        assertEquals(1, data.mapLayout[0][0][4]);
        // The counts are copied, while attack and layout are kept as references to compare with
        // the values the new game loads.
        int[] counts = (int[]) hud.itemCounts.clone();
        int[][] attack = data.unitAttack;
        int[][][] layout = data.mapLayout;

        // restart replaces GameMain, so the new hud must be another object that reads the same
        // values back from storage.
        Phone.restart();
        Phone.toMenu();
        battle = Phone.newGame();
        HudPanel next = GameMain.instance.hud;
        assertTrue(next != hud);
        assertArrayEquals(counts, next.itemCounts);
        assertTrue(next.unlocked4 && next.unlocked11);
        // Items not bought here must keep whatever state the old HUD had.
        assertArrayEquals(new boolean[] { hud.unlocked0, hud.unlocked1, hud.unlocked3, hud.unlocked5, hud.unlocked6, hud.unlocked7, hud.unlocked10 },
            new boolean[] { next.unlocked0, next.unlocked1, next.unlocked3, next.unlocked5, next.unlocked6, next.unlocked7, next.unlocked10 });
        assertEquals(999, next.gameData.skillPoints);
        assertArrayEquals(attack, next.gameData.unitAttack);
        for (int i = 0; i < layout.length; i++)
        {
            assertArrayEquals(layout[i], next.gameData.mapLayout[i]);
        }
    }

    @Test
    public void theBattleOpensTheReviveWhichBringsItBack() throws Exception
    {
        // When lifeLost reaches LIVES, the battle itself opens the shop on item 2 with its
        // description shown and autoRun set.
        data.lifeLost = BattleScreen.LIVES;
        Phone.waitForScreen(UpgradeShop.class);
        UpgradeShop shop = (UpgradeShop) Phone.screen();
        assertEquals(2, shop.selectedIndex);
        assertEquals(1, shop.confirmMode);
        assertTrue(battle.autoRun);

        Connection.answer = Connection.PAID;
        // That single FIRE pays, clears autoRun and lifeLost, and leads back to the same battle.
        Phone.press(Phone.FIRE);
        waitForThanks(shop);
        assertFalse(battle.autoRun);
        assertEquals(0, data.lifeLost);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForScreen(BattleScreen.class);
        assertSame(battle, Phone.screen());
    }

    @Test
    public void theChapterGateLeadsToTheMenuUnpaidAndOnPaid() throws Exception
    {
        // Stage 2 at its last wave, with every enemy's removed set to 2, makes the battle open the
        // shop on item 0.
        battle.stage = 2;
        battle.wave = BattleScreen.WAVES;
        for (int i = 0; i < battle.enemies.size(); i++)
        {
            ((Enemy) battle.enemies.elementAt(i)).removed = 2;
        }
        Phone.waitForScreen(UpgradeShop.class);
        UpgradeShop shop = (UpgradeShop) Phone.screen();
        assertEquals(0, shop.selectedIndex);
        Phone.press(Phone.FIRE);
        // When unpaid, RIGHT_SOFT from state 27 goes to the menu rather than back to the battle.
        waitForState(shop, 27);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForScreen(MainCanvas.class);

        // The second run sets only stage and wave before waiting for the shop.
        battle = Phone.newGame();
        battle.stage = 2;
        battle.wave = BattleScreen.WAVES;
        Phone.waitForScreen(UpgradeShop.class);
        shop = (UpgradeShop) Phone.screen();
        Connection.answer = Connection.PAID;
        Phone.press(Phone.FIRE);
        waitForThanks(shop);
        assertTrue(hud.unlocked0);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForScreen(BattleScreen.class);
        // chapter is polled because it reaches 2 only after the battle screen is back.
        Phone.waitFor(new Phone.Condition()
        {
            public boolean holds()
            {
                return battle.chapter == 2;
            }
        });
    }
}

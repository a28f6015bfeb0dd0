package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An enemy on the battle field: its hit points, sprite and drawing.
 */
public abstract class Enemy
{
    /**
     * Taken from the hud when the enemy is created, so GameMain.instance.hud must exist by then.
     */
    GameData gameData = GameMain.instance.hud.gameData;

    public int x;
    public int y;
    // 1 up, 2 down, 3 left, 4 right
    public int state;
    // 0 on the field, 2 gone
    public int removed;
    public int slowTicks;
    public int frozenTicks;
    public int waitTicks;
    // the steps of this move
    public int steps;
    // the steps of a move when nothing holds it
    public int baseSteps;
    public int stepY;
    public int stepX;
    public int upTile;
    public int downTile;
    public int leftTile;
    public int rightTile;
    public int type;
    public int hp;
    public int maxHp;
    public AnimSprite sprite;

    // 0 left, 1 right
    public final void setFacing(int facing)
    {
        // Each type has two sprite rows, left then right.
        sprite.setRow(type * 2 + facing);
    }

    // A kill pays gold and a skill point, times the reward multiplier
    public final void takeDamage(int damage)
    {
        // An enemy already removed takes no damage and pays nothing again.
        if (removed != 0)
        {
            return;
        }
        hp -= damage;
        if (hp <= 0)
        {
            removed = 2;
            // skill 7 doubles the gold
            gameData.gold += 10 * gameData.rewardMultiplier * (gameData.learnedSkills[7] == 1 ? 2 : 1);
            gameData.skillPoints += gameData.rewardMultiplier;
        }
    }

    public abstract void act();

    public final void paint(Graphics g)
    {
        int screenX = x - gameData.cameraX;
        int screenY = y - gameData.cameraY - gameData.scrollX;
        sprite.setX(screenX);
        sprite.setY(screenY);
        sprite.draw(g);
        sprite.tick();
        g.setColor(0xFF0000);
        // The bar is 20 px at full hp; 50 of 100 draws 10 px. An enemy drawn has hp above 0, and
        // maxHp must not be 0.
        g.fillRect(screenX - 10, screenY - 36, 20 * hp / maxHp, 3);
    }
}

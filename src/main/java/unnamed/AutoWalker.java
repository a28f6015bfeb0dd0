/*
 * Runs one auto-attacking unit on the battle map. update advances a small state machine once per
 * tick, and paintOverlay draws the hit effect on the enemy that was struck. In the waiting state
 * (animState 0), a charge timer grows until it reaches attackDelay. The unit then scans the enemy
 * list for one inside a square of detectRange around itself, and a match switches it to the attack
 * state (5). That state applies damage and status effects when the body animation reaches frame
 * 12. The hitShown flag links the two methods: update sets it on a hit and does not scan while it
 * is set, and paintOverlay clears it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 自动攻击附近敌人的角色
 */
public final class AutoWalker extends Character {
    /**
     * Read from the game instance when the unit is constructed, so battleScreen must already exist
     * by then.
     */
    private BattleScreen map = GameMain.instance.battleScreen;
    private int screenX, screenY;
    
    public final void update() {
        // state picks a block of 8 frames starting at 0, 8 or 16. The first four frames of a block
        // are used while waiting and the four at offset 4 while attacking.
        switch (animState) {
            case 0:
                if      (state == 0) setFrame(facing);
                else if (state == 1) setFrame(8 + attackDirection);
                else if (state == 2) setFrame(16 + attackDirection);
                // While a hit spark is still showing, no new target is looked for and the timer
                // does not advance.
                if (hitShown) break;
                
                target = 0;
                targetDistance = 0;
                // Skill 6 doubles the charge rate. With attackDelay 20, an attack is ready after
                // 20 ticks without the skill and after 10 with it. A skill value other than 0 or 1
                // stops the timer.
                if      (gameData.learnedSkills[6] == 0) timer++;
                else if (gameData.learnedSkills[6] == 1) timer += 2;
                // Once timer reaches attackDelay it is not reset until an attack finishes, so the
                // unit strikes on the first tick an enemy comes into range.
                if (map.enemies == null || timer < attackDelay) break;
                int i = 0;
                while (i < map.enemies.size()) {
                    Enemy e = (Enemy) map.enemies.elementAt(i);
                    // Only enemies with removed == 0 count. The range test is a square box, so an
                    // enemy offset by detectRange on both axes is still in range.
                    if (e.removed == 0
                        && e.x >= posX - detectRange
                        && e.x <= posX + detectRange
                        && e.y >= posY - detectRange
                        && e.y <= posY + detectRange) {
                        target = i;
                        // slowed enemies are skipped unless this is the last enemy
                        if (e.slowTicks > 0 && i < map.enemies.size()-1) {
                            i++;
                            continue;
                        }
                        
                        // The attack direction goes to the axis with the larger offset: up 0, down
                        // 1, left 2, right 3. The horizontal checks need a strictly larger
                        // distance, so ties go to the vertical direction. An enemy 20 below and 20
                        // left sets 20 for down, then fails 20 > 20, so attackDirection stays 1.
                        // An enemy exactly on the unit leaves the previous direction.
                        animState = 5;
                        if (e.y < posY) {
                            targetDistance = Math.abs(e.y - posY);
                            attackDirection = 0;
                        }
                        
                        if (e.y > posY) {
                            int dis = e.y - posY;
                            if (dis > targetDistance) {
                                attackDirection = 1;
                                targetDistance = dis;
                            }
                        }
                        
                        int dis = Math.abs(e.x - posX);
                        if (e.x < posX && dis > targetDistance) {
                            attackDirection = 2;
                            targetDistance = dis;
                        }
                        
                        dis = Math.abs(e.x - posX);
                        if (e.x > posX && dis > targetDistance) {
                            attackDirection = 3;
                            targetDistance = dis;
                        }
                        // Only the first suitable enemy is taken, and the scan ends here.
                        break;
                    }
                    i++;
                }
                break;
                
            case 5:
                if      (state == 0) setFrame(4 + attackDirection);
                else if (state == 1) setFrame(4 + attackDirection + 8);
                else if (state == 2) setFrame(4 + attackDirection + 16);
                // The hit lands on a single animation frame, and target still holds the list index
                // chosen during the scan.
                if (bodyAnim.getFrame() == 12) {
                    Enemy e = (Enemy) map.enemies.elementAt(target);
                    // skills 2 and 3: a deadly blow of Giáp sĩ or Cung thủ does double damage
                    if (kind < 2 && gameData.learnedSkills[2 + kind] == 1 && GameMain.instance.hud.roll(100) < 30) {
                        e.takeDamage(damage * 2);
                    } else {
                        e.takeDamage(damage);
                    }
                    hitShown = true;
                    hitSpark.setAnim(0);
                    // Every hit slows the enemy, for longer at higher state: 25, 50 or 75 ticks
                    // for state 0, 1 or 2. The skill check below may replace this with 117.
                    e.slowTicks = (state + 1) * 25;
                    // skill 5: Cẩu đá slows for 5 s, as the 70 ticks of the freeze are 3 s
                    if (kind == 4 && gameData.learnedSkills[5] == 1 && GameMain.instance.hud.roll(100) < 30) {
                        e.slowTicks = 117;
                    }
                    // An enemy such as Enemy2 does not move at all while frozenTicks is positive.
                    if (kind == 2 && gameData.learnedSkills[4] == 1) {
                        if (GameMain.instance.hud.roll(100) < 30) {
                            e.frozenTicks = 70;
                        }
                    }
                }
                // Returning to the waiting state resets timer, so the next attack needs a full
                // charge. The unit keeps the last attack direction as its idle facing.
                if (isAnimDone()) {
                    animState = 0;
                    target = 0;
                    timer    = 0;
                    facing = attackDirection;
                }
                break;
                
            // Pose-only state: frames are set, but no charging or targeting happens.
            case 7:
                if      (state == 0) setFrame(facing);
                else if (state == 1) setFrame(8  + attackDirection);
                else if (state == 2) setFrame(16 + attackDirection);
                break;
                
            default:
                break;
        }
    }
    
    /**
     * Each call advances the spark by one frame, so the effect runs at the paint rate.
     */
    public void paintOverlay(Graphics g) {
        if (hitShown) {
            Enemy e = (Enemy) map.enemies.elementAt(target);
            // removed == 2 ends the effect at once, without drawing.
            if (e.removed == 2) {
                hitShown = false;
                return;
            }
            screenX = e.x;
            screenY = e.y;
            hitSpark.setRow(state);
            // Enemy map coordinates become screen coordinates by subtracting the camera offset.
            hitSpark.setX(screenX - gameData.cameraX);
            hitSpark.setY(screenY - gameData.cameraY);
            hitSpark.draw(g);
            hitSpark.tick();
            // The flag clears only once tick lands on the spark's last frame, which lets update
            // scan for a new target again.
            if (hitSpark.getFrame() != hitSpark.getFrameCount() - 1)
                return;
            hitShown = false;
        }
    }
}

package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 自动攻击附近敌人的角色
 */
public final class AutoWalker extends Character {
    private BattleScreen map = GameMain.instance.battleScreen;
    private int screenX, screenY;
    
    public final void update() {
        switch (animState) {
            case 0:
                if      (state == 0) setFrame(level);
                else if (state == 1) setFrame(8 + attackCount);
                else if (state == 2) setFrame(16 + attackCount);
                if (paused) break;
                
                cooldown  = 0;
                skillTimer = 0;
                if      (gameData.learnedSkills[6] == 0) timer++;
                else if (gameData.learnedSkills[6] == 1) timer += 2;
                if (map.enemies == null || timer < maxHp) break;
                int i = 0;
                while (i < map.enemies.size()) {
                    Enemy e = (Enemy) map.enemies.elementAt(i);
                    if (e.removed == 0
                        && e.x >= posX - detectRange
                        && e.x <= posX + detectRange
                        && e.y >= posY - detectRange
                        && e.y <= posY + detectRange) {
                        cooldown = i;
                        // stunned enemies are skipped unless this is the last enemy
                        if (e.stunTicks > 0 && i < map.enemies.size()-1) {
                            i++;
                            continue;
                        }
                        
                        animState = 5;
                        if (e.y < posY) {
                            skillTimer = Math.abs(e.y - posY);
                            attackCount = 0;
                        }
                        
                        if (e.y > posY) {
                            int dis = e.y - posY;
                            if (dis > skillTimer) {
                                attackCount = 1;
                                skillTimer  = dis;
                            }
                        }
                        
                        int dis = Math.abs(e.x - posX);
                        if (e.x < posX && dis > skillTimer) {
                            attackCount = 2;
                            skillTimer  = dis;
                        }
                        
                        dis = Math.abs(e.x - posX);
                        if (e.x > posX && dis > skillTimer) {
                            attackCount = 3;
                            skillTimer  = dis;
                        }
                        break;
                    }
                    i++;
                }
                break;
                
            case 5:
                if      (state == 0) setFrame(4 + attackCount);
                else if (state == 1) setFrame(4 + attackCount + 8);
                else if (state == 2) setFrame(4 + attackCount + 16);
                if (bodyAnim.getFrame() == 12) {
                    Enemy e = (Enemy) map.enemies.elementAt(cooldown);
                    // skills 2 and 3: a deadly blow of Giáp sĩ or Cung thủ does double damage
                    if (kind < 2 && gameData.learnedSkills[2 + kind] == 1 && GameMain.instance.hud.roll(100) < 30) {
                        e.takeDamage(attackInterval * 2);
                    } else {
                        e.takeDamage(attackInterval);
                    }
                    paused = true;
                    arrowIcon.setAnim(0);
                    e.stunTicks = (state + 1) * 25;
                    // skill 5: Cẩu đá slows for 5 s, as the 70 ticks of the freeze are 3 s
                    if (kind == 4 && gameData.learnedSkills[5] == 1 && GameMain.instance.hud.roll(100) < 30) {
                        e.stunTicks = 117;
                    }
                    if (kind == 2 && gameData.learnedSkills[4] == 1) {
                        if (GameMain.instance.hud.roll(100) < 30) {
                            e.slowTicks = 70;
                        }
                    }
                }
                if (isAnimDone() == true) {
                    animState = 0;
                    cooldown   = 0;//->ENEMY
                    timer    = 0;
                    level   = attackCount;//->DIRECTION
                }
                break;
                
            case 7:
                if      (state == 0) setFrame(level);
                else if (state == 1) setFrame(8  + attackCount);
                else if (state == 2) setFrame(16 + attackCount);
                break;
                
            default:
                break;
        }
    }
    
    public void paintOverlay(Graphics g) {
        if (paused) {
            Enemy e = (Enemy) map.enemies.elementAt(cooldown);
            if (e.removed == 2) {
                paused = false;
                return;
            }
            screenX = e.x;
            screenY = e.y;
            arrowIcon.setRow(state);
            arrowIcon.setX(screenX - gameData.cameraX);
            arrowIcon.setY(screenY - gameData.cameraY);
            arrowIcon.draw(g);
            arrowIcon.tick();
            if (arrowIcon.getFrame() != arrowIcon.getFrameCount() - 1)
                return;
            paused = false;
        }
    }
}

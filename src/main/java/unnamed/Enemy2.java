/*
 * Moves an enemy by whole pixels in one of four directions and turns it at obstacles. act first
 * turns the freeze and slow counters into a pixel count for this tick. It then moves one pixel at
 * a time, probing the tiles around the enemy; 99 is the only passable value, and tileAt also
 * returns it off the map. When the way ahead is blocked, the enemy checks one tile to each side,
 * switches state to the first open side and ends the tick.
 */
package unnamed;

/**
 * 沿可通行格子按 state 方向移动的敌人：1 上，2 下，3 左，4 右。
 * 受阻时转向可通行的侧向。
 */
public final class Enemy2 extends Enemy {
    /**
     * Converts pixels to 30 px tiles and reads the last tile layer, so (45, 70) reads row 2,
     * column 1. Missing layers or an out-of-range tile give 99. Integer division truncates toward
     * zero, so pixels -29 to -1 map to tile 0 rather than out of range.
     */
    private static int tileAt(int px, int py) {
        int result = 99;
        int tileRow = py / 30;
        int tileCol = px / 30;
        BattleScreen section = GameMain.instance.battleScreen;
        boolean inBounds = section.tileLayers != null
            && tileRow >= 0
            && tileRow < section.tileLayers[0].length
            && tileCol >= 0
            && tileCol < section.tileLayers[0][0].length;
        if (inBounds) {
            result = section.tileLayers[section.tileLayers.length - 1][tileRow][tileCol];
        }
        return result;
    }

    public final void act() {
        // Frozen means no movement this tick. Slowed means half speed; with baseSteps 1, waitTicks
        // alternates so the enemy moves one pixel every other tick.
        if (frozenTicks > 0) {
            --frozenTicks;
            steps = 0;
        } else if (slowTicks > 0) {
            --slowTicks;
            if (baseSteps == 1) {
                ++waitTicks;
                if (waitTicks % 2 == 0) steps = 1; else steps = 0;
            } else {
                steps = baseSteps/2;
            }
        } else {
            steps = baseSteps;
        }
        // The counters are tested after being decremented, so the tick on which one reaches 0
        // already moves at full speed. Outside the map, the enemy moves at least 2 pixels per
        // tick.
        if (slowTicks <= 0 && frozenTicks <= 0) {
            if (x < 0 || x > gameData.mapWidth || y < 0 || y > gameData.mapHeight) {//地图外至少以 2 移动
                if (steps < 2) steps = 2;
            } else {
                steps = baseSteps;
            }
        }
        // state 3 faces 0, and every other moving state faces 1.
        switch (state) {
            case 1:
                setFacing(1);
                stepY = -steps;
                stepX = 0;
                break;
            case 2:
                setFacing(1);
                stepY = steps;
                stepX = 0;
                break;
            case 3:
                setFacing(0);
                stepX = -steps;
                stepY = 0;
                break;
            case 4:
                setFacing(1);
                stepX = steps;
                stepY = 0;
                break;
            default:
                stepX = 0;
                stepY = 0;
                break;
        }
        // cdRemaining holds the horizontal pixels and idleRemaining the vertical pixels left this
        // tick. Only one can be non-zero, since each state moves on a single axis.
        int cdRemaining = Math.abs(stepX);
        int idleRemaining = Math.abs(stepY);
        do {
            // The probes lie 20 px above, 10 px below and 15 px to each side, and are refreshed
            // before every pixel step.
            upTile = tileAt(x, y - 20);
            downTile = tileAt(x, y + 10);
            leftTile = tileAt(x - 15, y);
            rightTile = tileAt(x + 15, y);
            if (stepY < 0 && idleRemaining > 0) {
                if (upTile == 99) {
                    y--;
                } else {
                    // When blocked, the tile one 30 px step to the left is tried before the right
                    // one, and turning drops the rest of this tick's movement. If both sides are
                    // blocked, the enemy stays put while the counters still run down.
                    if (tileAt(x - 30, y) == 99) {
                        state = 3;
                        return;
                    }
                    if (tileAt(x + 30, y) == 99) {
                        state = 4;
                        return;
                    }
                }
            } else if (stepY > 0 && idleRemaining > 0) {
                if (downTile == 99) {
                    y++;
                } else {
                    if (tileAt(x - 30, y) == 99) {
                        state = 3;
                        return;
                    }
                    if (tileAt(x + 30, y) == 99) {
                        state = 4;
                        return;
                    }
                }
            } else if (stepX < 0 && cdRemaining > 0) {
                if (leftTile == 99) {
                    x--;
                } else {
                    if (tileAt(x, y - 30) == 99) {
                        state = 1;
                        return;
                    }
                    if (tileAt(x, y + 30) == 99) {
                        state = 2;
                        return;
                    }
                }
            } else if (stepX > 0 && cdRemaining > 0) {
                if (rightTile == 99) {
                    x++;
                } else {
                    if (tileAt(x, y - 30) == 99) {
                        state = 1;
                        return;
                    }
                    if (tileAt(x, y + 30) == 99) {
                        state = 2;
                        return;
                    }
                }
            }
            // The do-while runs at least once, so the probes are refreshed even when the step
            // count is 0.
            if (cdRemaining > 0) {
                cdRemaining--;
            }
            if (idleRemaining > 0) {
                idleRemaining--;
            }
        } while (cdRemaining > 0 || idleRemaining > 0);
    }
}

/*
 * Base class for a battle unit that draws itself and its effect sprites relative to the camera
 * each frame. paint is the per-frame entry: it draws the shared battle image at the unit, calls
 * the paintExtra and paintOverlay hooks, positions and advances the animations, and calls update
 * only when the battle is not frozen. Subclasses put their behaviour in those overridable methods.
 * Positions come from the camera and scroll offsets in the GameData captured at construction.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Character
{
	GameData gameData;

	public AnimSprite bodyAnim;
	public AnimSprite levelBar;
	public AnimSprite rangeMarker;
	public AnimSprite hitSpark;
	public AnimSprite skillAnim;
	public AnimSprite buffAnim;
	public AnimSprite hitEffect;
	public AnimSprite deathEffect;
	public int posX;
	public int posY;
	public int state;
	public int kind;
	public int animState;
	public int detectRange;
	public int damage;
	public int target;
	public int attackDirection;
	public int facing;
	public int targetDistance;
	private int barOffset;
	public int timer;
	public int attackDelay;
	public int buffTime;

	boolean alive;
	boolean hitShown;

	public Character()
	{
		state = 0;
		animState = 7;
		detectRange = 40;
		damage = 10;
		facing = 1;
		barOffset = 15;
		attackDelay = 20;

		// GameMain.instance and its hud must exist before any unit is built.
		gameData = GameMain.instance.hud.gameData;
	}

	public void update()
	{
	}

	public final void paint(Graphics g)
	{
		if (bodyAnim != null)
		{
			g.drawImage(GameMain.instance.battleScreen.battleImage,
					posX - gameData.cameraX, posY - gameData.cameraY - gameData.scrollX, Graphics.HCENTER | Graphics.VCENTER);

			paintExtra(g);

			paintOverlay(g);

			bodyAnim.setX(posX - gameData.cameraX);

			// Units of kind 2 in state 2 are drawn 6 pixels higher and also show skillAnim.
			if ((kind == 2) && (state == 2))
			{
				bodyAnim.setY(posY - gameData.cameraY - gameData.scrollX - 6);
			}
			else
			{
				bodyAnim.setY(posY - gameData.cameraY - gameData.scrollX);
			}

			// Advance the animations unless the battle is frozen
			if (((!GameMain.instance.battleScreen.fastMode) ||
				(( GameMain.instance.battleScreen.fastMode) && (gameData.stageNumber < 2)))
				&& (GameMain.instance.battleScreen.freezeTicks == 0))
			{
				if (bodyAnim != null)
				{
					bodyAnim.tick();

					if ((kind == 2) && (state == 2))
					{
						skillAnim.tick();
					}

					if (buffTime > 0)
					{
						buffAnim.tick();
					}
				}

				// update runs only under the same condition as the animation ticks, so it is
				// skipped while freezeTicks is nonzero or while fastMode is on from stage 2.
				update();
			}

			if ((kind == 2) && (state == 2))
			{
				skillAnim.setRow(24);

				skillAnim.setX(posX - gameData.cameraX + 1);
				skillAnim.setY(posY - gameData.cameraY - 4);

				skillAnim.draw(g);
			}

			// The body stays hidden while animState is 7 and state is 0, which is while the level
			// bar plays.
			if ((animState != 7) || (state != 0))
			{
				bodyAnim.draw(g);
			}

			if (buffTime > 0)
			{
				buffAnim.setX(posX - gameData.cameraX);
				buffAnim.setY(posY - gameData.cameraY - 30 - 15);

				buffAnim.draw(g);
			}

			// On stage 0 animState is forced to 0, so the level bar below never plays there.
			if (gameData.stageNumber == 0)
			{
				animState = 0;
			}

			if ((animState == 7) && (gameData.stageNumber > 0))
			{
				levelBar.setX(posX - gameData.cameraX);
				levelBar.setY(posY - barOffset - gameData.cameraY - gameData.scrollX);

				levelBar.draw(g);
				levelBar.tick();

				// The bar plays once: on its last frame animState drops to 0, so the body is drawn
				// from then on.
				if (levelBar.getFrame() == (levelBar.getFrameCount() - 1))
				{
					animState = 0;
				}
			}
		}
	}

	public final void setFrame(int i)
	{
		// Rows are only switched when they differ, so calling this every frame with the same row
		// leaves the running animation alone.
		if ((bodyAnim != null) && (bodyAnim.getRow() != i))
		{
			bodyAnim.setRow(i);
		}
	}

	public final boolean isAnimDone()
	{
		// True on the last frame of the current row; bodyAnim must not be null.
		return (bodyAnim.getFrame() == (bodyAnim.getFrameCount() - 1));
	}

	public void paintExtra(Graphics g)
	{
	}

	public void paintOverlay(Graphics g)
	{
	}
}

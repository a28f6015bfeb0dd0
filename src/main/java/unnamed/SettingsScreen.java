/*
 * Volume settings screen: keys set a direction, tick moves MusicPlayer.volume by 2 per tick within
 * 0 to 100, and paint draws the bar, the value and the bobbing arrows. It sets the HUD panel state
 * to 1 on creation and returns to the map when that state reaches 0. Music is stopped when the
 * volume falls to zero and restarted when it rises from zero.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SettingsScreen implements J2ME.Screen
{
	private Image frameImage; // kuang.png
	private Image settingsTitle; // shezhi.png
	private Image volumeTrack; // shengyintiao.png
	private Image volumeHint; // tiaozheng.png
	private Image[] arrowImages; // jiantou0-1
	private int selectionDir;
	private int arrowPhase;
	private int arrowOffset;

	public SettingsScreen()
	{
		try
		{
			this.arrowImages = new Image[2];
			for (int i = 0; i < this.arrowImages.length; ++i)
			{
				String path = "/kuaijie/jiantou" + i + ".png";
				this.arrowImages[i] = Image.createImage(path);
			}

			this.frameImage = Image.createImage("/menu/kuang.png");
			this.settingsTitle = Image.createImage("/menu/shezhi.png");
			this.volumeTrack = Image.createImage("/menu/shengyintiao.png");
			this.volumeHint = Image.createImage("/menu/tiaozheng.png");

			GameMain.instance.hud.panelState = 1;
		}
		catch (Exception ex)
		{
		}
	}

	public final void handleKey(int key)
	{
		// Keys are ignored unless the panel state is 3.
		if (GameMain.instance.hud.panelState == 3)
		{
			switch (key)
			{
			case -4:
			case 54:
				selectionDir = 2;
				return;
			case -3:
			case 52:
				selectionDir = 1;
				return;
			// Key code 1000 stops the adjustment; otherwise the direction persists across ticks.
			case 1000:
				selectionDir = 0;
				return;
			case -7:
			case -6:
				GameMain.instance.hud.panelState = 2;
				return;
			default:
				return;
			}
		}
	}

	public final void tick()
	{
		if (GameMain.instance.hud.panelState == 0)
		{
			GameMain.instance.showScreen(3);
			GameMain.instance.hud.panelState = 1;
		}

		// Adjust the volume while an arrow key is held
		if (selectionDir == 1)
		{

			if (MusicPlayer.volume > 0)
			{
				MusicPlayer.volume -= 2;

				GameMain.instance.soundManager.applyVolume();

				// Both this check and the one for 2 below rely on the volume moving in steps of 2
				// from an even value.
				if (MusicPlayer.volume == 0)
				{
					GameMain.instance.soundManager.stop();
				}
			}

		}
		else if (selectionDir == 2)
		{

			if (MusicPlayer.volume < 100)
			{
				MusicPlayer.volume += 2;
				// The step from 0 to 2 restarts the current track before the new volume is
				// applied.
				if (MusicPlayer.volume == 2)
				{
					GameMain.instance.soundManager.play(MusicPlayer.currentTrack);
				}

				GameMain.instance.soundManager.applyVolume();
			}
		}
	}

	public final void paint(Graphics g)
	{
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);

		g.drawImage(this.frameImage, 120, 160, 3);

		g.drawImage(this.settingsTitle, 120, 70, 17);

		g.drawImage(this.volumeHint, 120, 130, 17);

		g.drawImage(this.volumeTrack, 120, 160, 17);

		g.drawImage(this.arrowImages[0], 50 + this.arrowOffset, 170, 17);
		g.drawImage(this.arrowImages[1], 190 - this.arrowOffset, 170, 17);

		g.setColor(0xF6C827);
		// The bar width equals the volume, so 100 fills x 70 to 170, between the arrows.
		g.fillRect(70, 172, MusicPlayer.volume, 6);

		GameMain.instance.hud.drawNumber(g, 120, 169, MusicPlayer.volume);
		g.drawImage(GameMain.instance.hud.digitImages[11], 120, 169, 20);

		// The arrows move 0 to 4 pixels inward and back, one pixel per paint.
		if (this.arrowPhase == 0)
		{
			if (arrowOffset < 4)
			{
				++arrowOffset;
			}
			else
			{
				arrowPhase = 1;
			}

		}
		else if (this.arrowPhase == 1)
		{
			if (arrowOffset > 0)
			{
				--arrowOffset;
			}
			else
			{
				arrowPhase = 0;
			}
		}

		GameMain.instance.hud.drawPanelIcons(g, 0, 0);
		GameMain.instance.hud.drawPanelIcons(g, 1, 1);
	}
}

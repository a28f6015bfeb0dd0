/*
 * Shows the opening sound-choice screen. Key code -6 sets the music volume to 60 and -7 sets it to
 * 0, and both fetch the MusicPlayer instance for the game. After a choice, finished makes further
 * keys ignored and tick moves on to screen 2. paint draws two centred images plus two corner
 * images that bob in opposite directions.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen implements J2ME.Screen {
    private Image[] images;
    private boolean finished;
    private int[] wobbleOffsets = { 0, 0, 1, 1, 2, 2, 3, 3, 2, 2, 1, 1 };
    private int frameIndex;

    public SplashScreen() {
        try {
            images = new Image[4];
            images[0] = Image.createImage("/shengyin0.png");
            images[1] = Image.createImage("/shengyin1.png");
            images[2] = Image.createImage("/shengyin2.png");
            images[3] = Image.createImage("/shengyin3.png");
        } catch (Exception exception) {
        }
        GameMain.instance.hud.panelState = 1;
    }

    public final void handleKey(int keyCode) {
        // Only the first choice counts.
        if (finished) {
            return;
        }
        switch (keyCode) {
            case -6:
                GameMain.instance.soundManager = MusicPlayer.getInstance();
                MusicPlayer.volume = 60;
                finished = true;
                return;

            case -7:
                GameMain.instance.soundManager = MusicPlayer.getInstance();
                MusicPlayer.volume = 0;
                finished = true;
                break;
        }
    }

    public final void tick() {
        if (finished) {
            GameMain.instance.showScreen(2);
        }
    }

    public final void paint(Graphics g) {
        g.drawImage(images[0], 120, 180, 33);
        g.drawImage(images[1], 120, 183, 17);
        // Images 2 and 3 are anchored to the bottom-left and bottom-right corners, and one moves
        // down while the other moves up by the same offset.
        g.drawImage(images[2], 1, 319 + wobbleOffsets[frameIndex], 36);
        g.drawImage(images[3], 239, 319 - wobbleOffsets[frameIndex], 40);
        // wobbleOffsets is stepped one entry per paint and wraps after 12 frames, holding each
        // offset for two frames.
        ++frameIndex;
        if (frameIndex >= wobbleOffsets.length) {
            frameIndex = 0;
        }
    }
}

/*
 * Loads a sprite sheet with its frame table and plays one action at a time, advancing one frame
 * per tick. The copy constructor reuses the image and tables of an already loaded sprite. Each
 * copy therefore keeps only its own position and frame state, and one load can serve many sprites.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Frame animation cut from one image. The .sprite file gives the frame size (w, h)
 * and for each action aN the frames it shows, counted left to right, top to bottom.
 */
public final class AnimSprite
{
    private Image image;
    private int frameWidth;
    private int frameHeight;
    private int[][] actions;
    private int x;
    private int y;
    private int row;
    private int frame;

    public AnimSprite(String spritePath, String imagePath) throws IOException
    {
        image = Image.createImage(imagePath);
        // Checked first, so a missing sprite file throws an IOException carrying its path.
        if (getClass().getResourceAsStream(spritePath) == null)
        {
            throw new IOException(spritePath);
        }
        ResourceReader reader = new ResourceReader(spritePath);
        frameWidth = Integer.parseInt(reader.getValue("w").trim());
        frameHeight = Integer.parseInt(reader.getValue("h").trim());
        // Reads n actions from the keys a0 through a(n-1).
        actions = new int[Integer.parseInt(reader.getValue("n").trim())][];
        for (int i = 0; i < actions.length; i++)
        {
            // For example, a1 set to "4 5 6" makes actions[1] equal {4, 5, 6}.
            String[] frames = TextUtils.split(reader.getValue("a" + i).trim(), " ");
            actions[i] = new int[frames.length];
            for (int j = 0; j < frames.length; j++)
            {
                actions[i][j] = Integer.parseInt(frames[j]);
            }
        }
    }

    public AnimSprite(AnimSprite template)
    {
        image = template.image;
        frameWidth = template.frameWidth;
        frameHeight = template.frameHeight;
        actions = template.actions;
    }

    public final void setX(int x)
    {
        this.x = x;
    }

    public final void setY(int y)
    {
        this.y = y;
    }

    // Draws the current frame standing on (x, y)
    public final void draw(Graphics g)
    {
        int index = actions[row][frame];
        // For example, a 96-wide image with 32-wide frames has 3 columns, so index 4 is column 1,
        // row 1, read from (32, frameHeight).
        int columns = image.getWidth() / frameWidth;
        g.drawRegion(image, index % columns * frameWidth, index / columns * frameHeight, frameWidth, frameHeight,
                Sprite.TRANS_NONE, x, y, Graphics.BOTTOM | Graphics.HCENTER);
    }

    public final void tick()
    {
        // Wraps to the first frame after the last one of the current action.
        frame++;
        if (frame >= actions[row].length)
        {
            frame = 0;
        }
    }

    public final void setRow(int action)
    {
        // Only a different action restarts at frame 0, so this can be called every frame; setAnim
        // always restarts.
        if (row != action)
        {
            setAnim(action);
        }
    }

    public final void setAnim(int action)
    {
        row = action;
        frame = 0;
    }

    public final int getRow()
    {
        return row;
    }

    public final int getFrame()
    {
        return frame;
    }

    public final int getFrameCount()
    {
        return actions[row].length;
    }
}

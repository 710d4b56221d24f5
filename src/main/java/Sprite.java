import javax.microedition.lcdui.Graphics;

public class Sprite
{
    public SpriteSet[] frames;
    public int anchor;

    // anchor: where x,y fall on a frame, from the sprite's definition
    public Sprite(int anchor)
    {
        this.anchor = anchor;
    }

    public void setSpriteSets(SpriteSet[] frames)
    {
        this.frames = frames;
    }

    // flags: the MIDP transform of the frame
    public void drawFrame(Graphics g, int frame, int x, int y, int flags)
    {
        SpriteSet set = frames[frame];
        g.drawRegion(set.image, 0, 0, set.image.getWidth(), set.image.getHeight(), flags, x, y, anchor);
    }
}

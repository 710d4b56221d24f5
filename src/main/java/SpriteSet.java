import javax.microedition.lcdui.Image;

// One frame of a sprite set; a font is a SpriteSet[] of glyph frames
public class SpriteSet
{
    public Image image;

    public SpriteSet(Image image)
    {
        this.image = image;
    }
}

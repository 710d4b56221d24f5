/*
 * Reads jar resources named after a numeric id: text tables split on newlines, PNG images, sprite
 * anchors and frame strips. loadSpriteSets and loadSprite both reuse loadTextTable to read a
 * number from the first line of the id's text file, then build frames or a Sprite from it.
 * Failures while reading text or creating the image are rethrown as a RuntimeException naming the
 * resource kind and id.
 */
import java.io.InputStreamReader;
import javax.microedition.lcdui.Image;

// Resources live in the jar, one file per id: <id>.txt (a text table, line n is text n; a sprite set's
// frame count; a sprite's anchor) and <id>.png (an image; a sprite set is a strip of equal frames side by side)
public class ResourceLoader
{
    public static String[] loadTextTable(int id)
    {
        try {
            InputStreamReader in = new InputStreamReader(ResourceLoader.class.getResourceAsStream(
                new StringBuffer("/").append(id).append(".txt").toString()), "UTF-8");
            StringBuffer buffer = new StringBuffer();
            for (int ch; (ch = in.read()) != -1; )
                buffer.append((char) ch);
            in.close();
            String text = buffer.toString();
            // Count starts at 1, so text with k newlines yields k+1 lines; a trailing newline
            // leaves an empty last line, and empty text gives one empty string.
            int count = 1;
            for (int i = 0; i < text.length(); i++) {
                if (text.charAt(i) == '\n')
                    count++;
            }
            String[] lines = new String[count];
            int start = 0;
            for (int i = 0; i < count; i++) {
                int end = text.indexOf('\n', start);
                if (end == -1)
                    end = text.length();
                lines[i] = text.substring(start, end);
                start = end + 1;
            }
            return lines;
        } catch (Exception e) {
            throw new RuntimeException(new StringBuffer("text ").append(id).append(": ").append(e).toString());
        }
    }

    public static Image getImage(int id)
    {
        try {
            return Image.createImage(new StringBuffer("/").append(id).append(".png").toString());
        } catch (Exception e) {
            throw new RuntimeException(new StringBuffer("image ").append(id).append(": ").append(e).toString());
        }
    }

    public static SpriteSet[] loadSpriteSets(int id)
    {
        Image strip = getImage(id);
        SpriteSet[] frames = new SpriteSet[Integer.parseInt(loadTextTable(id)[0].trim())];
        // Integer division: a 100-wide strip with 4 frames gives 25-wide frames, and leftover
        // columns are dropped; a count of 0 throws ArithmeticException here.
        int width = strip.getWidth() / frames.length;
        for (int i = 0; i < frames.length; i++)
            frames[i] = new SpriteSet(Image.createImage(strip, i * width, 0, width, strip.getHeight(), 0));
        return frames;
    }

    public static Sprite loadSprite(int id)
    {
        return new Sprite(Integer.parseInt(loadTextTable(id)[0].trim()));
    }
}

public class TextFont
{
    // a text style packed with its colour: style in the top byte, the RGB colour below
    public static int getStyle(int style, int color)
    {
        // Style 1 with 0xFF0000 gives 0x01FF0000. A colour wider than 24 bits would spill into the
        // style byte.
        return (style << 24) | color;
    }
}

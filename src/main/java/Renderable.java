/**
 * Asks each implementer to report its own width and height.
 */
public interface Renderable
{
    int getWidth();

    int getHeight();
}

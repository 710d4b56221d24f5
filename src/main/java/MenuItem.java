/**
 * Pairs a sprite with an animation number; both setters only assign.
 */
public class MenuItem
{
    public Sprite sprite;
    public int animation;

    public void setSprite(Sprite sprite)
    {
        this.sprite = sprite;
    }

    public void setAnimation(int animation)
    {
        this.animation = animation;
    }
}

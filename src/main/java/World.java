// The world the levels are played in: its trophies; the level play itself is not part of this code
public class World
{
    public boolean tutorialSeen;

    public void loadAssets()
    {
        Sprite trophySprite = ResourceLoader.loadSprite(16388);
        trophySprite.setSpriteSets(ResourceLoader.loadSpriteSets(16389));
        for (int i = 0; i < GameCore.spriteGroups[9].length; i++)
            GameCore.spriteGroups[9][i].setSprite(trophySprite);
    }

    // each trophy's item shows the animation its saved state gives
    public void initState()
    {
        for (int i = 0; i < GameCore.spriteGroups[9].length; i++)
            GameCore.spriteGroups[9][i].setAnimation(GameCore.trophies[i][4]);
    }
}

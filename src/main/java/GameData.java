// The level table and a position in the game: game.levelData is the level in play, game.progress the saved one
public class GameData
{
    public static int[][] levelStats;
    public static int[][] bonusStats;
    public int level = 1;
    public int checkpoint = 0;

    public void reset()
    {
        level = 1;
        checkpoint = 0;
    }
}

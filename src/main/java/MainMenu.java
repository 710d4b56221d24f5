// The game behind the menus: state 0 is the title and its menus, 1 a game in play
public class MainMenu
{
    public GameCore game;
    public int state;

    public MainMenu(GameCore game)
    {
        this.game = game;
    }

    public void loadResources()
    {
        ((GameCanvas) game).menuScreen.loadTitleSprites();
    }

    public void resetGame()
    {
        setState(1);
    }

    public void setState(int state)
    {
        this.state = state;
    }
}

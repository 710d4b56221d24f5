/*
 * Holds the state the menus and world share: per-instance settings, player values and level
 * positions, plus static records, trophy bytes, sprite groups and key-press flags. The constructor
 * sizes the static level, bonus and trophy tables from levelCount and trophyCount. It also fills
 * sprite group 9 with one MenuItem per trophy, so it must run before World.loadAssets or
 * World.initState touch those arrays. startNewGame puts the player back at plan 1 with 3 lives,
 * 100 health and no score or time.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

// The game's state that the menus read and write, and the MIDlet it runs in
public abstract class GameCore extends Canvas
{
    public MIDlet midlet;
    public Graphics graphics;
    public String[] textTable;
    public int lastKeyCode = -99;
    public int previousScreen;
    public int planIndex = 1;
    public boolean audioEnabled;
    public boolean musicEnabled;
    public boolean effectsEnabled;
    public boolean showNotice;
    public boolean firstRun;
    public boolean showTutorial;
    public boolean gameStarted;
    public boolean bonusUnlocked;
    public int coins;
    public int gems;
    public int playCount;
    public int playerLives;
    public int playerScore;
    public int playerTime;
    public int playerHealth;
    /**
     * Field initializers run before the constructor body, so these counts are already set when the
     * tables are sized; for example, 6 levels give levelStats 6 rows of 23 ints.
     */
    public int levelCount = 6;
    public int trophyCount = 8;
    public int textColor;
    public int textStyle;
    public MainMenu mainMenu;
    public GameData levelData = new GameData();
    public GameData progress = new GameData();
    public World world = new World();

    public static boolean resumeGame;
    public static boolean resumeAllowed;
    public static int bestTime;
    public static int bestScore;
    public static int totalWins;
    public static int totalLosses;
    public static int unlockedLevels;
    public static int unlockedWorlds;
    /**
     * Row i belongs to trophy i; World.initState reads byte 4 of each row as that trophy item's
     * animation.
     */
    public static byte[][] trophies;
    public static MenuItem[][] spriteGroups;
    public static Sprite background;
    public static boolean pressedConfirm;
    public static boolean pressedBack;
    public static boolean pressedOk;
    public static boolean pressedFire;
    public static boolean pressedUp;
    public static boolean pressedDown;
    public static boolean pressedLeft;
    public static boolean pressedRight;
    public static boolean pressedClear;
    public static boolean pressedSelect;
    public static boolean pressedStar;
    public static boolean pressedPound;
    public static boolean pressedMenu;
    public static boolean pressedPause;
    public static boolean pressedExit;

    public GameCore(MIDlet midlet)
    {
        this.midlet = midlet;
        GameData.levelStats = new int[levelCount][23];
        GameData.bonusStats = new int[levelCount][4];
        trophies = new byte[trophyCount][9];
        spriteGroups = new MenuItem[10][];
        // Index i lines up with trophies[i]; every entry must be non-null because World walks the
        // whole array.
        spriteGroups[9] = new MenuItem[trophyCount];
        for (int i = 0; i < trophyCount; i++)
            spriteGroups[9][i] = new MenuItem();
    }

    public String getJadProperty(String key)
    {
        return midlet.getAppProperty(key);
    }

    public void openUrl(String url) throws Exception
    {
        midlet.platformRequest(url);
    }

    public String getText(int id)
    {
        // textTable must be assigned first; an id outside it throws
        // ArrayIndexOutOfBoundsException.
        return textTable[id];
    }

    // a fresh game: plan 1, progress and the player's values back to their start
    public void startNewGame()
    {
        planIndex = 1;
        // Only progress returns to level 1, checkpoint 0; levelData keeps its level and
        // checkpoint.
        progress.reset();
        playerLives = 3;
        playerScore = 0;
        playerTime = 0;
        playerHealth = 100;
    }

    // a pending message is drawn in the plain text colour
    public void prepareMessage()
    {
        textColor = 0;
        textStyle = TextFont.getStyle(0, textColor);
    }
}

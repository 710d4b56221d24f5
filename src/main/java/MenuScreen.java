/*
 * Runs the front-end screens of the game: the splash and loading sequence, the main, settings,
 * pause and language menus, text pages and prompts, and saving settings, progress and game data to
 * record slots. The integer SCREEN holds the current state. Code that changes it calls
 * onScreenChanged, which sets the soft-key layout, rebuilds visibleMenuIds and resets the
 * selection, while the draw methods read SCREEN to pick positions, line heights and fonts.
 * Language setup must run in order: applyLanguage sets the static currentLanguage that
 * loadFontSets reads, and all text is drawn by drawWrappedText or drawFontText using one of the
 * three spriteSets fonts. The input checks combine GameCore flags, game.lastKeyCode and GameCanvas
 * key states, and clearKeys wipes all three after a choice is acted on.
 */
import javax.microedition.lcdui.Image;

/**
 * Implements Renderable through getWidth and getHeight, and reads per-glyph widths from
 * FontTable.glyphWidths in getCharWidth.
 */
public class MenuScreen implements Renderable, FontTable
{
    // region Fields
    public GameCore game;
    /**
     * Current screen id, starting at 1. Code that assigns it should call onScreenChanged
     * afterwards so the commands, menu ids and selection match the new screen.
     */
    public int SCREEN = 1;
    public Image splashImage;
    public boolean soundOn = true;
    public Image logoImage;
    public Image footerImage;
    public Image headerImage;
    public Image iconImage;
    /**
     * Three font sprite sets indexed by the fontIndex argument (0, 1, 2) of drawWrappedText and
     * drawFontText; loadFontSets replaces all three slots at once.
     */
    public Image[] buttonImages = new Image[3];
    public SpriteSet[][] spriteSets = new SpriteSet[3][];
    public SpriteSet[] menuSprites;
    public SpriteSet[] extraSprites;
    public SpriteSet[] backSprites;
    public Sprite arrowSprite;
    public Sprite backgroundSprite;
    public Sprite titleSprite;
    /**
     * Two items sharing titleSprite, built by loadTitleSprites and released when SCREEN becomes
     * 27.
     */
    public MenuItem[] menuItems;
    public int loadProgress = 0;
    /**
     * Static code set by applyLanguage; loadFontSets and the Polish and Czech width overrides in
     * getCharWidth branch on it.
     */
    public static String currentLanguage = "";
    /**
     * Codes parsed from the LANGUAGES property by loadLanguageList; selectLanguage indexes it
     * outside its try block, so that parse must have run first.
     */
    public String[] availableLanguages = null;
    public String portalUrl = null;
    public String communityUrl = null;
    public String rimUrl = null;
    public String disneyUrl = null;
    /**
     * Set when the Demo property equals "demo"; it adds the banner to some screens and makes the
     * saved play count depend on resumeGame.
     */
    public boolean demoMode = false;
    public String demoMessage = null;
    public String demoUrl = null;
    /**
     * Number of parsed codes, capped at maxLanguages; a value of 1 or less hides the language row
     * in the settings and pause menus.
     */
    public int languageCount = 0;
    public String languageList = "";
    public String remainingLanguages = "";
    /**
     * Language code stored in the settings record; "en" stays in place when neither saved data nor
     * LANGUAGES supplies one.
     */
    public String selectedLanguage = "en";
    /**
     * Persisted flag; while false, initLanguage takes the first LANGUAGES entry instead of the
     * saved code.
     */
    public boolean languageInitialized;
    public int maxLanguages = 13;
    public String operatorName = "";
    /**
     * When above -1, setCommandLayout clears both commands before applying a layout.
     */
    public int pendingTab = -1;
    public String statusText = "";
    public String hintText = "";
    /**
     * Soft-key command ids for the current screen, -1 meaning no command on that side; only
     * setCommandLayout and resetCommandLayout write them.
     */
    public int leftCommand = -1;
    public int rightCommand = -1;
    /**
     * Persisted in the settings record; it adds main-menu offset 0 and sends option 1 to screen 18
     * instead of starting a game. Saving game data sets it.
     */
    public boolean fullGameUnlocked = false;
    /**
     * Text id saved with the game data; drawPendingMessage shows it, and drawPlanName shows it for
     * plan 6.
     */
    public int pendingMessageId = -1;
    public boolean helpShown;
    /**
     * Text id for drawInfoMessage; -1 means that method draws nothing.
     */
    public int infoMessageId = -1;
    public int pendingOption;
    public boolean dirty;
    /**
     * Y of the first menu row on screens 4 and 14 and the top of the scrolling text pages;
     * menuRows is the visible line count those pages pass to drawWrappedText.
     */
    public int menuTop = 90;
    public int menuRows = 7;
    public int unusedCounter;
    public String[] languageNames = {
        "Brazilian Portuguese",
        "Czech",
        "German",
        "Greek",
        "English",
        "Spanish",
        "French",
        "Croatia",
        "Hungarian",
        "Italian",
        "Dutch",
        "Polish",
        "Portuguese",
        "Romania",
        "Russian",
        "Slovak",
        "Neutral Spanish",
        "Chinese Simplified",
        "Chinese Traditional",
        "English UK"
    };
    /**
     * Localized language names refilled on every drawLanguageMenu call; the 19 slots exceed the 13
     * codes that loadLanguageList can parse.
     */
    public String[] menuLabels = new String[19];
    /**
     * Vertical step between menu rows; the language menu adds 2 to it.
     */
    public int menuItemHeight = 35;
    public int visibleItemCount = 5;
    /**
     * The chosen entry as an offset from the first text id of the current menu, not a row index;
     * setSelectedOption converts a row into this value.
     */
    public byte selectedOption = 0;
    public int introFrame = 0;
    /**
     * Row drawn in font 2 by drawMenuItems and drawLanguageMenu.
     */
    public int highlightedIndex = -1;
    public byte lastSelectedOption;
    /**
     * Parallel to languageImageIds: indexOfLanguage finds a code here and loadTitleImage uses the
     * same index to pick the title image.
     */
    public static String[] languageCodes = {
        "cz",
        "de",
        "bp",
        "uk",
        "en",
        "pt",
        "it",
        "fr",
        "pl",
        "sn",
        "es",
        "ru",
        "el"
    };
    public static int[] languageImageIds = {
        47105,
        47106,
        47104,
        49154,
        47108,
        48132,
        48130,
        48129,
        48131,
        49153,
        48128,
        49152,
        47107
    };
    public int menuItemCount = 0;
    public int pageOffset = 0;
    public int pendingKey = -1;
    /**
     * Text ids of the rows on the current menu, in display order; countMenuItems rebuilds it
     * whenever a menu screen is entered.
     */
    public int[] visibleMenuIds;
    public int pendingTransition = 0;
    /**
     * Static scratch values overwritten by each drawWrappedText and drawFontText call.
     */
    public static int charWidth;
    public static int baseline;
    public static int textHeight;
    /**
     * Index of the first wrapped line drawn; drawWrappedText clamps it on every call, and screens
     * 27 and 28 reset it to 0.
     */
    public int firstVisibleLine = 0;
    public int firstVisibleItem = 0;
    public int textAlign = 20;
    public int textX = 10;
    public int lineHeight = 18;
    public int textOffset = 0;
    public int COLOR = 0;
    /**
     * Index of the last wrapped line from the most recent drawWrappedText call; visibleLineCount
     * holds the visible line count from that same call.
     */
    public int lastLineIndex = -1;
    public int pageSize = 8;
    public int visibleLineCount = 0;
    // endregion

    // region Methods
    @Override
    public int getWidth() {
        // Casts game, so this and every other cast in the class requires the GameCore given to the
        // constructor to be a GameCanvas.
        return ((GameCanvas) game).getScreenWidth();
    }

    @Override
    public int getHeight() {
        return ((GameCanvas) game).getScreenHeight();
    }

    public MenuScreen(GameCore game)
    {
        this.game = game;
    }

    public void selectLanguage(int index)
    {
        // Cleared first so that a language without demo keys keeps no message or URL from the
        // previous language.
        demoMessage = null;
        demoUrl = null;
        languageInitialized = true;
        // Outside the try block: a null availableLanguages or an index out of range throws to the
        // caller.
        selectedLanguage = availableLanguages[index];
        try {
            // Keys are "demoMsg__" or "demoURL__" followed by the lowercased code, so "FR" looks
            // up "demoMsg__fr".
            String msgKey = new StringBuffer("demoMsg__")
                .append(availableLanguages[index].toLowerCase()).toString();
            String urlKey = new StringBuffer("demoURL__")
                .append(availableLanguages[index].toLowerCase()).toString();
            if (game.getJadProperty(msgKey) != null)
                demoMessage = game.getJadProperty(msgKey);
            if (game.getJadProperty(urlKey) != null) {
                demoUrl = game.getJadProperty(urlKey);
                // Keeps the text after the first '|'; with no '|' indexOf gives -1, the start
                // becomes 0 and the whole value is kept.
                demoUrl = demoUrl.substring(demoUrl.indexOf('|') + 1);
            }
        } catch (Exception e) { }
    }

    public void readDefaultLanguage()
    {
        try {
            // Takes the text before the first comma, so "de,en," gives "de". With no comma,
            // substring(0, -1) throws, and a missing property throws on the null; both are
            // swallowed and selectedLanguage keeps its value.
            languageList = game.getJadProperty("LANGUAGES");
            int comma = languageList.indexOf(',');
            selectedLanguage = languageList.substring(0, comma);
        } catch (Exception e) { }
    }

    public void applyLanguage(String language) {
        currentLanguage = language;
        // Each branch loads one resource id into the canvas and into game.textTable; "uk", "en"
        // and any unlisted code share the same id.
        if (currentLanguage.equals("cz")) {
            ((GameCanvas) game).loadTextResource(33800);
            game.textTable = ResourceLoader.loadTextTable(33800);
        } else if (currentLanguage.equals("de")) {
            ((GameCanvas) game).loadTextResource(34824);
            game.textTable = ResourceLoader.loadTextTable(34824);
        } else if (currentLanguage.equals("bp")) {
            ((GameCanvas) game).loadTextResource(35849);
            game.textTable = ResourceLoader.loadTextTable(35849);
        } else if (currentLanguage.equals("uk")) {
            ((GameCanvas) game).loadTextResource(37894);
            game.textTable = ResourceLoader.loadTextTable(37894);
        } else if (currentLanguage.equals("en")) {
            ((GameCanvas) game).loadTextResource(37894);
            game.textTable = ResourceLoader.loadTextTable(37894);
        } else if (currentLanguage.equals("pt")) {
            ((GameCanvas) game).loadTextResource(38918);
            game.textTable = ResourceLoader.loadTextTable(38918);
        } else if (currentLanguage.equals("it")) {
            ((GameCanvas) game).loadTextResource(39942);
            game.textTable = ResourceLoader.loadTextTable(39942);
        } else if (currentLanguage.equals("fr")) {
            ((GameCanvas) game).loadTextResource(40966);
            game.textTable = ResourceLoader.loadTextTable(40966);
        } else if (currentLanguage.equals("pl")) {
            ((GameCanvas) game).loadTextResource(41990);
            game.textTable = ResourceLoader.loadTextTable(41990);
        } else if (currentLanguage.equals("sn")) {
            ((GameCanvas) game).loadTextResource(43014);
            game.textTable = ResourceLoader.loadTextTable(43014);
        } else if (currentLanguage.equals("es")) {
            ((GameCanvas) game).loadTextResource(44038);
            game.textTable = ResourceLoader.loadTextTable(44038);
        } else if (currentLanguage.equals("ru")) {
            ((GameCanvas) game).loadTextResource(45062);
            game.textTable = ResourceLoader.loadTextTable(45062);
        } else if (currentLanguage.equals("el")) {
            ((GameCanvas) game).loadTextResource(46086);
            game.textTable = ResourceLoader.loadTextTable(46086);
        } else {
            ((GameCanvas) game).loadTextResource(37894);
            game.textTable = ResourceLoader.loadTextTable(37894);
        }
        // Progress is reset and a collection is requested once the old table has been replaced.
        loadProgress = 0;
        System.gc();
    }

    public void loadFontSets(String lang) {
        // Chooses by the static currentLanguage, so applyLanguage must have run for the wanted
        // language first. Each language loads three consecutive ids into font slots 0, 1 and 2,
        // and an unlisted code gets the same three as "en".
        if (currentLanguage.equals("cz")) {
            spriteSets[0] = ResourceLoader.loadSpriteSets(33792);
            spriteSets[1] = ResourceLoader.loadSpriteSets(33793);
            spriteSets[2] = ResourceLoader.loadSpriteSets(33794);
        } else if (currentLanguage.equals("de")) {
            spriteSets[0] = ResourceLoader.loadSpriteSets(34816);
            spriteSets[1] = ResourceLoader.loadSpriteSets(34817);
            spriteSets[2] = ResourceLoader.loadSpriteSets(34818);
        } else if (currentLanguage.equals("bp")) {
            spriteSets[0] = ResourceLoader.loadSpriteSets(35840);
            spriteSets[1] = ResourceLoader.loadSpriteSets(35841);
            spriteSets[2] = ResourceLoader.loadSpriteSets(35842);
        } else if (currentLanguage.equals("uk")) {
            spriteSets[0] = ResourceLoader.loadSpriteSets(36864);
            spriteSets[1] = ResourceLoader.loadSpriteSets(36865);
            spriteSets[2] = ResourceLoader.loadSpriteSets(36866);
        } else if (currentLanguage.equals("en")) {
            spriteSets[0] = ResourceLoader.loadSpriteSets(37888);
            spriteSets[1] = ResourceLoader.loadSpriteSets(37889);
            spriteSets[2] = ResourceLoader.loadSpriteSets(37890);
        } else if (currentLanguage.equals("pt")) {
            spriteSets[0] = ResourceLoader.loadSpriteSets(38912);
            spriteSets[1] = ResourceLoader.loadSpriteSets(38913);
            spriteSets[2] = ResourceLoader.loadSpriteSets(38914);
        } else if (currentLanguage.equals("it")) {
            spriteSets[0] = ResourceLoader.loadSpriteSets(39936);
            spriteSets[1] = ResourceLoader.loadSpriteSets(39937);
            spriteSets[2] = ResourceLoader.loadSpriteSets(39938);
        } else if (currentLanguage.equals("fr")) {
            spriteSets[0] = ResourceLoader.loadSpriteSets(40960);
            spriteSets[1] = ResourceLoader.loadSpriteSets(40961);
            spriteSets[2] = ResourceLoader.loadSpriteSets(40962);
        } else if (currentLanguage.equals("pl")) {
            spriteSets[0] = ResourceLoader.loadSpriteSets(41984);
            spriteSets[1] = ResourceLoader.loadSpriteSets(41985);
            spriteSets[2] = ResourceLoader.loadSpriteSets(41986);
        } else if (currentLanguage.equals("sn")) {
            spriteSets[0] = ResourceLoader.loadSpriteSets(43008);
            spriteSets[1] = ResourceLoader.loadSpriteSets(43009);
            spriteSets[2] = ResourceLoader.loadSpriteSets(43010);
        } else if (currentLanguage.equals("es")) {
            spriteSets[0] = ResourceLoader.loadSpriteSets(44032);
            spriteSets[1] = ResourceLoader.loadSpriteSets(44033);
            spriteSets[2] = ResourceLoader.loadSpriteSets(44034);
        } else if (currentLanguage.equals("ru")) {
            spriteSets[0] = ResourceLoader.loadSpriteSets(45056);
            spriteSets[1] = ResourceLoader.loadSpriteSets(45057);
            spriteSets[2] = ResourceLoader.loadSpriteSets(45058);
        } else if (currentLanguage.equals("el")) {
            spriteSets[0] = ResourceLoader.loadSpriteSets(46080);
            spriteSets[1] = ResourceLoader.loadSpriteSets(46081);
            spriteSets[2] = ResourceLoader.loadSpriteSets(46082);
        } else {
            spriteSets[0] = ResourceLoader.loadSpriteSets(37888);
            spriteSets[1] = ResourceLoader.loadSpriteSets(37889);
            spriteSets[2] = ResourceLoader.loadSpriteSets(37890);
        }
    }

    public void loadLanguageAt(int index) {
        try {
            // An index outside availableLanguages throws here and is swallowed, leaving the fonts
            // as they were.
            loadFontSets(availableLanguages[index]);
        } catch (Exception e) { }
    }

    public void loadDemoInfo(String language) {
        // Same lookup as selectLanguage, except that the code is used exactly as given, without
        // lowercasing.
        demoMessage = null;
        demoUrl = null;
        try {
            String msgKey = new StringBuffer("demoMsg__").append(language).toString();
            String urlKey = new StringBuffer("demoURL__").append(language).toString();
            if (game.getJadProperty(msgKey) != null)
                demoMessage = game.getJadProperty(msgKey);
            if (game.getJadProperty(urlKey) != null) {
                demoUrl = game.getJadProperty(urlKey);
                demoUrl = demoUrl.substring(demoUrl.indexOf('|') + 1);
            }
        } catch (Exception e) { }
    }

    // "jad:KEY" looks up a JAD property; "jad:KEY|PREFIX" appends the encoded value to PREFIX as "&url="
    private String resolveUrl(String url) {
        if (!url.startsWith("jad:"))
            return url;

        String body = url.substring("jad:".length());
        // Uses lastIndexOf, so only the text after the last '|' is the prefix and the key may
        // itself contain '|'.
        int bar = body.lastIndexOf('|');
        // No '|', or only blanks after it, means a plain lookup: "jad:KEY|  " returns the value of
        // KEY.
        if (bar == -1 || body.substring(bar + 1).trim().length() == 0) {
            String key = (bar == -1) ? body : body.substring(0, bar);
            return game.getJadProperty(key);
        }

        String key = body.substring(0, bar);
        String suffix = body.substring(bar + 1);
        String value = game.getJadProperty(key);
        // A missing property gives null, which leaves the caller's URL field null and so hides its
        // menu row.
        if (value == null)
            return null;

        // Example: the value "a b" with the prefix "PREFIX" gives "PREFIX&url=a+b".
        String joined = new StringBuffer(suffix)
            .append("&url=").append(urlEncode(value)).toString();
        // When the combined string is longer than 128 chars, the bare property value is returned
        // instead.
        if (joined.length() > 128)
            return value;
        return joined;
    }

    private static String urlEncode(String s) {
        // Space becomes '+', letters, digits, '-', '_' and '.' pass through, and any other char
        // becomes '%' plus Integer.toString(ch, 16), lowercase and unpadded; "a b/c" becomes
        // "a+b%2fc".
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch == ' ') {
                sb.append("+");
            } else if ((ch >= '0' && ch <= '9') || (ch >= 'A' && ch <= 'Z')
                    || (ch >= 'a' && ch <= 'z')) {
                sb.append(ch);
            } else if (ch == '-' || ch == '_' || ch == '.') {
                sb.append(ch);
            } else {
                sb.append("%");
                sb.append(Integer.toString(ch, 16));
            }
        }
        return sb.toString();
    }

    public void loadLanguageList() {
        try {
            int count = 0;
            languageList = game.getJadProperty("LANGUAGES");
            remainingLanguages = languageList;
            char[] chars = remainingLanguages.toCharArray();
            // Counts commas, so every entry must end with a comma to be counted: "en,de,fr,"
            // yields three codes.
            for (int i = 0; i < chars.length; i++) {
                if (chars[i] == ',')
                    count++;
            }
            languageCount = count;
            // Clamped so that at most 13 codes are parsed, which is the number of entries in
            // languageCodes.
            if (languageCount > maxLanguages)
                languageCount = maxLanguages;

            int pos = 0;
            availableLanguages = new String[languageCount];
            // Each pass takes the text up to the next comma and then cuts off everything through
            // that comma.
            for (int i = 0; i < languageCount; i++) {
                int comma = remainingLanguages.indexOf(',');
                availableLanguages[i] = remainingLanguages.substring(0, comma);
                remainingLanguages = remainingLanguages.substring(comma + 1);
            }

            // Each URL property is resolved only when present; if resolveUrl returns null the
            // field stays null and the matching menu row is left out.
            if (game.getJadProperty("portalURL") != null)
                portalUrl = resolveUrl(game.getJadProperty("portalURL"));
            if (game.getJadProperty("disneyURL") != null)
                disneyUrl = resolveUrl(game.getJadProperty("disneyURL"));
            if (game.getJadProperty("communityURL") != null)
                communityUrl = resolveUrl(game.getJadProperty("communityURL"));
            if (game.getJadProperty("rimURL") != null)
                rimUrl = resolveUrl(game.getJadProperty("rimURL"));
            // A missing Demo or Mobile_Operators property throws on the null; the catch ends the
            // method, so the checks after it are skipped. A missing LANGUAGES property already
            // throws earlier, before any URL is read.
            if (game.getJadProperty("Demo").equals("demo"))
                demoMode = true;
            // operatorName later picks which help text drawHelpScreen shows.
            if (game.getJadProperty("Mobile_Operators").equals("northamerica")) {
                operatorName = "northamerica";
                return;
            }
            if (game.getJadProperty("Mobile_Operators").equals("sprint"))
                operatorName = "sprint";
        } catch (Exception e) { }
    }

    public void log(String s)
    {
        System.out.println(s);
    }

    public void handleMenuSelection()
    {
        // Acts only while confirm or fire input is active; selectedOption is the main-menu text id
        // minus 109, set earlier by setSelectedOption.
        if (isConfirmPressed() || isFireKey())
        {
            lastSelectedOption = selectedOption;
            log(new StringBuffer("menuSelected ::").append(selectedOption).toString());
            switch (selectedOption)
            {
                // Offset 0 is listed only when fullGameUnlocked. It clears resumeGame when
                // resumeAllowed is set, resets the menu and level data, and enters screen 11 with
                // the title sprites loaded.
                case 0:
                {
                    if (GameCore.resumeAllowed)
                        GameCore.resumeGame = false;
                    game.mainMenu.resetGame();
                    game.levelData.reset();
                    game.gameStarted = true;
                    SCREEN = 11;
                    loadTitleSprites();
                    onScreenChanged();
                    // Input is cleared after every choice so that the same key press does not act
                    // again on the next screen.
                    clearKeys(7);
                    break;
                }

                case 1:
                    // With fullGameUnlocked the choice goes to screen 18 first; otherwise
                    // beginNewGame starts at once.
                    if (fullGameUnlocked) {
                        SCREEN = 18;
                        onScreenChanged();
                        clearKeys(7);
                    }
                    else
                        beginNewGame();
                    break;

                case 2:
                    SCREEN = 17;
                    onScreenChanged();
                    // Both the selection and its copy are reset so that the new menu starts on its
                    // first entry.
                    selectedOption = 0;
                    lastSelectedOption = selectedOption;
                    clearKeys(7);
                    break;

                case 3:
                    // Options 3 and 4 are listed only when their URL is set; a failing openUrl is
                    // swallowed and the screen stays, with its commands refreshed.
                    try
                    {
                        game.openUrl(disneyUrl);
                    }
                    catch (Exception exception) { }
                    onScreenChanged();
                    clearKeys(7);
                    break;

                case 4:
                    try
                    {
                        game.openUrl(portalUrl);
                    }
                    catch (Exception exception) { }
                    onScreenChanged();
                    clearKeys(7);
                    break;

                case 5:
                    SCREEN = 23;
                    onScreenChanged();
                    clearKeys(7);
                    break;

                case 6:
                    SCREEN = 7;
                    onScreenChanged();
                    clearKeys(7);
                    break;

                case 7:
                    // game.previousScreen records the screen being left, as onScreenChanged also
                    // does for screens 12 and 29.
                    game.previousScreen = SCREEN;
                    SCREEN = 19;
                    onScreenChanged();
                    clearKeys(7);
                    break;
            }
        }
    }

    public void beginNewGame()
    {
        // Unlike option 0, this forces resumeGame true and resumeAllowed false, which
        // persistProgress tests in demo mode, and it calls game.startNewGame before
        // onScreenChanged.
        GameCore.resumeGame = true;
        GameCore.resumeAllowed = false;
        game.mainMenu.resetGame();
        game.levelData.reset();
        game.gameStarted = true;
        SCREEN = 11;
        loadTitleSprites();
        game.startNewGame();
        onScreenChanged();
        clearKeys(7);
    }

    public void setCommandLayout(int layout) {
        // A pending tab clears both commands first. With a pending tab an unlisted layout leaves
        // them at -1; without one, an unlisted layout keeps the previous pair.
        if (pendingTab > -1)
            resetCommandLayout();

        // Layout 13 clears both sides; layout 3, used by screens 1, 18, 19, 25 and 26, gives left
        // 0 and right 2.
        if (layout == 13) {
            leftCommand = -1;
            rightCommand = -1;
        } else if (layout == 0) {
            leftCommand = -1;
            rightCommand = 3;
        } else if (layout == 1) {
            leftCommand = 0;
            rightCommand = -1;
        } else if (layout == 2) {
            leftCommand = 0;
            rightCommand = 1;
        } else if (layout == 3) {
            leftCommand = 0;
            rightCommand = 2;
        } else if (layout == 4) {
            leftCommand = 0;
            rightCommand = -1;
        } else if (layout == 7) {
            leftCommand = 0;
            rightCommand = 1;
        } else if (layout == 5) {
            leftCommand = 0;
            rightCommand = 1;
        } else if (layout == 6) {
            leftCommand = -1;
            rightCommand = 1;
        } else if (layout == 8) {
            leftCommand = 0;
            rightCommand = 2;
        } else if (layout == 9) {
            leftCommand = 0;
            rightCommand = 1;
        } else if (layout == 10) {
            leftCommand = 0;
            rightCommand = 2;
        } else if (layout == 11) {
            leftCommand = 0;
            rightCommand = -1;
        } else if (layout == 12) {
            leftCommand = 0;
            rightCommand = 3;
        } else if (layout == 14) {
            leftCommand = 0;
            rightCommand = 3;
        } else if (layout == 15) {
            leftCommand = 0;
            rightCommand = -1;
        } else if (layout == 16) {
            leftCommand = -1;
            rightCommand = 1;
        }
    }

    public void resetCommandLayout() {
        leftCommand = -1;
        rightCommand = -1;
    }

    // mode 1 loads from the record store, mode 0 saves to it
    public void persistSettings(byte mode, int slot, int unused)
    {
        // Reads the fields in exactly the order the mode 0 branch writes them: a short, eight
        // booleans, a string, then three booleans. A field added to one branch must be added to
        // the other at the same position, or existing records are misread.
        if (mode == 1)
        {
            GameCanvas.readBuffer = ((GameCanvas) game).loadRecord(slot);
            GameCanvas.readPos = 0;
            if (GameCanvas.readBuffer != null)
            {
                game.planIndex = GameCanvas.readShort();
                fullGameUnlocked = GameCanvas.readBoolean();
                GameCore.resumeGame = GameCanvas.readBoolean();
                GameCore.resumeAllowed = GameCanvas.readBoolean();
                game.audioEnabled = GameCanvas.readBoolean();
                game.musicEnabled = GameCanvas.readBoolean();
                game.effectsEnabled = GameCanvas.readBoolean();
                soundOn = GameCanvas.readBoolean();
                game.showNotice = GameCanvas.readBoolean();
                selectedLanguage = GameCanvas.readString();
                languageInitialized = GameCanvas.readBoolean();
                game.firstRun = GameCanvas.readBoolean();
                game.showTutorial = GameCanvas.readBoolean();
            }
            else
            {
                // No record yet: defaults cover audio, language, unlock, plan and first-run flags;
                // soundOn, showNotice and the two resume flags keep their in-memory values.
                game.audioEnabled = true;
                game.musicEnabled = true;
                game.effectsEnabled = false;
                languageInitialized = false;
                fullGameUnlocked = false;
                game.planIndex = 1;
                game.firstRun = true;
                game.showTutorial = true;
            }
        }
        else if (mode == 0)
        {
            // A new 1024-byte buffer for every save, set back to null after saveRecord.
            GameCanvas.writeBuffer = new byte[1024];
            GameCanvas.writePos = 0;
            GameCanvas.writeShort(game.planIndex);
            GameCanvas.writeBoolean(fullGameUnlocked);
            GameCanvas.writeBoolean(GameCore.resumeGame);
            GameCanvas.writeBoolean(GameCore.resumeAllowed);
            GameCanvas.writeBoolean(game.audioEnabled);
            GameCanvas.writeBoolean(game.musicEnabled);
            GameCanvas.writeBoolean(game.effectsEnabled);
            GameCanvas.writeBoolean(soundOn);
            GameCanvas.writeBoolean(game.showNotice);
            GameCanvas.writeString(selectedLanguage);
            GameCanvas.writeBoolean(languageInitialized);
            GameCanvas.writeBoolean(game.firstRun);
            GameCanvas.writeBoolean(game.showTutorial);
            ((GameCanvas) game).saveRecord(slot, GameCanvas.writeBuffer);
            GameCanvas.writeBuffer = null;
        }
    }

    public void persistProgress(byte mode, int slot, int unused)
    {
        // The record holds eight ints and then the play count. In demo mode the count is written
        // only when resumeGame is false, so the same test on load keeps the read position aligned
        // as long as resumeGame has the same value as when the record was saved.
        if (mode == 1)
        {
            GameCanvas.readBuffer = ((GameCanvas) game).loadRecord(slot);
            GameCanvas.readPos = 0;
            if (GameCanvas.readBuffer != null)
            {
                GameCore.bestTime = GameCanvas.readInt();
                GameCore.bestScore = GameCanvas.readInt();
                GameCore.totalWins = GameCanvas.readInt();
                GameCore.totalLosses = GameCanvas.readInt();
                game.coins = GameCanvas.readInt();
                game.gems = GameCanvas.readInt();
                GameCore.unlockedLevels = GameCanvas.readInt();
                GameCore.unlockedWorlds = GameCanvas.readInt();
                if (demoMode)
                {
                    if (!GameCore.resumeGame)
                        game.playCount = GameCanvas.readInt();
                    else
                        game.playCount = 0;
                }
                else
                {
                    game.playCount = GameCanvas.readInt();
                }
            }
            else
            {
                // With no record only playCount is reset; the other totals keep their in-memory
                // values.
                game.playCount = 0;
            }
        }
        else if (mode == 0)
        {
            GameCanvas.writeBuffer = new byte[1024];
            GameCanvas.writePos = 0;
            GameCanvas.writeInt(GameCore.bestTime);
            GameCanvas.writeInt(GameCore.bestScore);
            GameCanvas.writeInt(GameCore.totalWins);
            GameCanvas.writeInt(GameCore.totalLosses);
            GameCanvas.writeInt(game.coins);
            GameCanvas.writeInt(game.gems);
            GameCanvas.writeInt(GameCore.unlockedLevels);
            GameCanvas.writeInt(GameCore.unlockedWorlds);
            if (demoMode)
            {
                if (!GameCore.resumeGame)
                    GameCanvas.writeInt(game.playCount);
            }
            else
            {
                GameCanvas.writeInt(game.playCount);
            }
            ((GameCanvas) game).saveRecord(slot, GameCanvas.writeBuffer);
            GameCanvas.writeBuffer = null;
        }
    }

    public void persistGameData(byte mode, int slot, int unused)
    {
        // Record layout: six ints, a boolean, an int, a boolean, then 13 ints per level from the
        // listed levelStats columns, nine bytes per trophy, and four ints per bonusStats row when
        // that table exists. The load must use the same levelCount, trophyCount and column list as
        // the save.
        if (mode == 1)
        {
            GameCanvas.readBuffer = ((GameCanvas) game).loadRecord(slot);
            GameCanvas.readPos = 0;
            if (GameCanvas.readBuffer != null)
            {
                game.playerLives = GameCanvas.readInt();
                game.playerScore = GameCanvas.readInt();
                game.playerTime = GameCanvas.readInt();
                game.progress.level = GameCanvas.readInt();
                game.progress.checkpoint = GameCanvas.readInt();
                game.playerHealth = GameCanvas.readInt();
                game.world.tutorialSeen = GameCanvas.readBoolean();
                pendingMessageId = GameCanvas.readInt();
                game.bonusUnlocked = GameCanvas.readBoolean();
                for (int i = 0; i < game.levelCount; i++)
                {
                    GameData.levelStats[i][0] = GameCanvas.readInt();
                    GameData.levelStats[i][1] = GameCanvas.readInt();
                    GameData.levelStats[i][2] = GameCanvas.readInt();
                    GameData.levelStats[i][5] = GameCanvas.readInt();
                    GameData.levelStats[i][6] = GameCanvas.readInt();
                    GameData.levelStats[i][7] = GameCanvas.readInt();
                    GameData.levelStats[i][8] = GameCanvas.readInt();
                    GameData.levelStats[i][13] = GameCanvas.readInt();
                    GameData.levelStats[i][14] = GameCanvas.readInt();
                    GameData.levelStats[i][16] = GameCanvas.readInt();
                    GameData.levelStats[i][17] = GameCanvas.readInt();
                    GameData.levelStats[i][18] = GameCanvas.readInt();
                    GameData.levelStats[i][22] = GameCanvas.readInt();
                }

                for (int i = 0; i < game.trophyCount; i++)
                {
                    GameCore.trophies[i][0] = GameCanvas.readByte();
                    GameCore.trophies[i][1] = GameCanvas.readByte();
                    GameCore.trophies[i][2] = GameCanvas.readByte();
                    GameCore.trophies[i][3] = GameCanvas.readByte();
                    GameCore.trophies[i][4] = GameCanvas.readByte();
                    GameCore.trophies[i][5] = GameCanvas.readByte();
                    GameCore.trophies[i][6] = GameCanvas.readByte();
                    GameCore.trophies[i][7] = GameCanvas.readByte();
                    GameCore.trophies[i][8] = GameCanvas.readByte();
                    // After reading, a trophy whose byte 7 is 0 gets byte 4 set to -1, and one
                    // with byte 3 equal to 0 and byte 2 equal to 1 gets byte 4 set to 2 and its
                    // sprite in group 9 switched to that animation, so the saved byte 4 can be
                    // replaced.
                    if (GameCore.trophies[i][7] == 0)
                        GameCore.trophies[i][4] = -1;
                    if (GameCore.trophies[i][3] == 0 && GameCore.trophies[i][2] == 1)
                    {
                        GameCore.trophies[i][4] = 2;
                        GameCore.spriteGroups[9][i].setAnimation(GameCore.trophies[i][4]);
                    }
                }

                if (GameData.bonusStats != null)
                {
                    for (int i = 0; i < GameData.bonusStats.length; i++)
                    {
                        GameData.bonusStats[i][0] = GameCanvas.readInt();
                        GameData.bonusStats[i][1] = GameCanvas.readInt();
                        GameData.bonusStats[i][2] = GameCanvas.readInt();
                        GameData.bonusStats[i][3] = GameCanvas.readInt();
                    }
                }

            }
            // The settings in slot 1 are reloaded after every load, even when this slot had no
            // record.
            persistSettings((byte) 1, 1, 0);
        }
        else if (mode == 0)
        {
            // Saving game data marks the full game unlocked, and the settings save at the end
            // writes that flag to slot 1, which makes main-menu offset 0 appear.
            fullGameUnlocked = true;
            // A larger 4096-byte buffer than the 1024 bytes used for settings and progress, since
            // it holds the per-level and per-trophy tables.
            GameCanvas.writeBuffer = new byte[4096];
            GameCanvas.writePos = 0;
            GameCanvas.writeInt(game.playerLives);
            GameCanvas.writeInt(game.playerScore);
            GameCanvas.writeInt(game.playerTime);
            GameCanvas.writeInt(game.progress.level);
            GameCanvas.writeInt(game.progress.checkpoint);
            GameCanvas.writeInt(game.playerHealth);
            GameCanvas.writeBoolean(game.world.tutorialSeen);
            GameCanvas.writeInt(pendingMessageId);
            GameCanvas.writeBoolean(game.bonusUnlocked);
            for (int i = 0; i < game.levelCount; i++)
            {
                GameCanvas.writeInt(GameData.levelStats[i][0]);
                GameCanvas.writeInt(GameData.levelStats[i][1]);
                GameCanvas.writeInt(GameData.levelStats[i][2]);
                GameCanvas.writeInt(GameData.levelStats[i][5]);
                GameCanvas.writeInt(GameData.levelStats[i][6]);
                GameCanvas.writeInt(GameData.levelStats[i][7]);
                GameCanvas.writeInt(GameData.levelStats[i][8]);
                GameCanvas.writeInt(GameData.levelStats[i][13]);
                GameCanvas.writeInt(GameData.levelStats[i][14]);
                GameCanvas.writeInt(GameData.levelStats[i][16]);
                GameCanvas.writeInt(GameData.levelStats[i][17]);
                GameCanvas.writeInt(GameData.levelStats[i][18]);
                GameCanvas.writeInt(GameData.levelStats[i][22]);
            }

            for (int i = 0; i < game.trophyCount; i++)
            {
                GameCanvas.writeByte(GameCore.trophies[i][0]);
                GameCanvas.writeByte(GameCore.trophies[i][1]);
                GameCanvas.writeByte(GameCore.trophies[i][2]);
                GameCanvas.writeByte(GameCore.trophies[i][3]);
                GameCanvas.writeByte(GameCore.trophies[i][4]);
                GameCanvas.writeByte(GameCore.trophies[i][5]);
                GameCanvas.writeByte(GameCore.trophies[i][6]);
                GameCanvas.writeByte(GameCore.trophies[i][7]);
                GameCanvas.writeByte(GameCore.trophies[i][8]);
            }

            if (GameData.bonusStats != null)
                for (int i = 0; i < GameData.bonusStats.length; i++)
                {
                    GameCanvas.writeInt(GameData.bonusStats[i][0]);
                    GameCanvas.writeInt(GameData.bonusStats[i][1]);
                    GameCanvas.writeInt(GameData.bonusStats[i][2]);
                    GameCanvas.writeInt(GameData.bonusStats[i][3]);
                }
            ((GameCanvas) game).saveRecord(slot, GameCanvas.writeBuffer);
            GameCanvas.writeBuffer = null;
            // Settings always follow a game-data save, so the unlock flag and the current resume
            // flags are stored together with it.
            persistSettings((byte) 0, 1, 1);
        }
    }

    public void clearKeys(int unused)
    {
        // -99 matches none of the lastKeyCode values that the checks below test, so the stale code
        // cannot fire any of them; the canvas key states and every GameCore press flag are cleared
        // as well.
        game.lastKeyCode = -99;
        ((GameCanvas) game).clearKeyStates();
        GameCore.pressedConfirm = false;
        GameCore.pressedBack = false;
        GameCore.pressedOk = false;
        GameCore.pressedFire = false;
        GameCore.pressedUp = false;
        GameCore.pressedDown = false;
        GameCore.pressedLeft = false;
        GameCore.pressedRight = false;
        GameCore.pressedClear = false;
        GameCore.pressedSelect = false;
        GameCore.pressedStar = false;
        GameCore.pressedPound = false;
        GameCore.pressedMenu = false;
        GameCore.pressedPause = false;
        GameCore.pressedExit = false;
    }

    public void drawConfirmDialog()
    {
        drawBackground();
        // Arguments of drawWrappedText are text, x, wrap width, visible lines, y, alignment, an
        // unread int and font; here two font-1 texts sit 20 px above and 10 px below the vertical
        // center.
        drawWrappedText(game.getText(19), getWidth() >> 1, getWidth() - 20, 3, (getHeight() >> 1) - 20, 17, 0, 1);
        drawWrappedText(game.getText(20), getWidth() >> 1, getWidth() - 20, 3, (getHeight() >> 1) + 10, 17, 0, 1);
    }

    public void drawBackground()
    {
        // Frame 0 of GameCore.background at the screen center; most screens call this first so
        // that their text lands on top.
        GameCore.background.drawFrame(game.graphics, 0, getWidth() >> 1, getHeight() >> 1, 0);
    }

    public void drawMainMenu()
    {
        drawBackground();
        // The banner is drawn before the title and rows, so those cover it where they overlap.
        if (demoMode)
            drawBanner();
        drawTitle(120);
        drawMenuItems(109, 116, 17, selectedOption);
    }

    public void drawTopSprite()
    {
        // Frame 0 of backgroundSprite, centered horizontally and drawn 195 px above the vertical
        // center.
        backgroundSprite.drawFrame(game.graphics, 0, getWidth() >> 1, (getHeight() >> 1) - 195, 0);
    }

    public void drawInfoMessage()
    {
        if (infoMessageId == -1)
            return;
        drawTopSprite();
        if (measureStringWidth(game.getText(infoMessageId), 0) >= 95 && infoMessageId != 45) {}
        // Text starts at y 75 below the top sprite and wraps within the width minus 70.
        drawWrappedText(game.getText(infoMessageId), getWidth() >> 1, getWidth() - 70, 3, 75, 17, 0, 1);
    }

    public void drawPendingMessage()
    {
        // game.prepareMessage runs on every draw, before the sprite and the pendingMessageId text.
        game.prepareMessage();
        drawTopSprite();
        drawWrappedText(game.getText(pendingMessageId), getWidth() >> 1, getWidth() - 80, 3, 75, 17, 0, 1);
    }

    public void drawOptionsMenu()
    {
        drawBackground();
        // drawMenuItems draws the rows in visibleMenuIds, which countMenuItems builds for screen
        // 17 from ids 8 to 10.
        drawMenuItems(8, 10, 17, selectedOption);
        drawTitle(59);
    }

    public void drawTitle(int textId)
    {
        // Draws the title text id centered at y 60 with anchor 65 in font 0.
        int y = 60;
        if (SCREEN != 4 && SCREEN != 14)
            drawFontText(game.getText(textId), getWidth() >> 1, y, 65, 0);
        else
        if (demoMode)
            drawFontText(game.getText(textId), getWidth() >> 1, y, 65, 0);
        else
            drawFontText(game.getText(textId), getWidth() >> 1, y, 65, 0);
    }

    public void drawSettingsMenu()
    {
        drawBackground();
        // languageCount decides whether the third settings row exists, the same test that
        // buildSettingsMenuIds applies.
        if (languageCount > 1)
            drawMenuItems(50, 52, 17, selectedOption);
        else
            drawMenuItems(50, 51, 17, selectedOption);
        drawTitle(57);
    }

    public void drawPauseMenu()
    {
        drawBackground();
        drawTitle(49);
        drawMenuItems(11, 16, 17, selectedOption);
    }

    public void drawNoticeScreen()
    {
        drawBackground();
        // Wraps text 56 within the width minus 150.
        drawWrappedText(game.getText(56), getWidth() >> 1, getWidth() - 150, 3, (getHeight() >> 1) - 20, 17, 0, 1);
    }

    public void drawPlanName() {
        int centerX = getWidth() >> 1;
        int top = menuTop;
        drawBackground();
        // planIndex p shows text 27 + p, so plan 3 shows text 30; plan 6 shows pendingMessageId
        // instead.
        if (game.planIndex != 6)
            drawWrappedText(game.getText(28 + game.planIndex - 1), centerX, getWidth() - 110, menuRows, top, 17, 0, 1);
        else
            drawWrappedText(game.getText(pendingMessageId), centerX, getWidth() - 110, menuRows, top, 17, 0, 1);
    }

    public void drawDemoScreen()
    {
        drawBackground();
        // The message sits at a quarter of the height; text 118 is added at half height only when
        // demoUrl is set.
        if (demoMessage != null)
            drawWrappedText(demoMessage, getWidth() >> 1, getWidth() - 140, 3, getHeight() >> 2, 17, 0, 1);
        if (demoUrl != null)
            drawWrappedText(game.getText(118), getWidth() >> 1, getWidth() - 80, 3, getHeight() >> 1, 17, 0, 1);
    }

    public void drawLoadingScreen()
    {
        game.graphics.setColor(0);
        game.graphics.fillRect(0, 0, getWidth(), getHeight());
        // Clears the screen to black, then shows text 121 in font 2 with up to 15 visible lines.
        drawWrappedText(game.getText(121), getWidth() >> 1, getWidth() - 70, 15, (getHeight() >> 2) - 30, 17, 0, 2);
    }

    public void drawAboutScreen()
    {
        drawBackground();
        drawTitle(8);
        // A scrolling page of menuRows visible lines starting at menuTop, scrolled through
        // firstVisibleLine.
        drawWrappedText(game.getText(65), getWidth() >> 1, getWidth() - 80, menuRows, menuTop, 17, 0, 1);
    }

    public void drawCreditsScreen()
    {
        drawBackground();
        drawTitle(10);
        drawWrappedText(game.getText(63), getWidth() >> 1, getWidth() - 100, menuRows, menuTop, 17, 0, 1);
    }

    public void drawHelpScreen()
    {
        drawBackground();
        drawTitle(9);
        if (demoMode)
            drawBanner();
        // operatorName, read from Mobile_Operators in loadLanguageList, picks one of three help
        // texts.
        if (operatorName.equals("northamerica"))
            drawWrappedText(game.getText(119), getWidth() >> 1, getWidth() - 50, menuRows, menuTop, 17, 0, 1);
        else
        if (operatorName.equals("sprint"))
            drawWrappedText(game.getText(122), getWidth() >> 1, getWidth() - 50, menuRows, menuTop, 17, 0, 1);
        else
            drawWrappedText(game.getText(64), getWidth() >> 1, getWidth() - 50, menuRows, menuTop, 17, 0, 1);
    }

    public void drawQuitMenu()
    {
        drawBackground();
        drawTitle(6);
        // Uses font 0, unlike most prompts here, with 2 visible lines.
        drawWrappedText(game.getText(70), getWidth() >> 1, getWidth() - 80, 2, (getHeight() >> 1) - 20, 17, 0, 0);
    }

    public void drawExitPrompt() {
        drawBackground();
        drawWrappedText(game.getText(17), getWidth() >> 1, getWidth() - 60, 2, (getHeight() >> 1) - 20, 17, 0, 1);
    }

    public void drawBanner()
    {
        int top = 22;
        // The box is twice the measured text width, centered on the fixed x 320: a 60 px measure
        // gives a 120 px box from x 260 to 380, 29 px tall from y 8, with the text drawn at y 31
        // using anchor 65.
        int width = measureTextWidth(game.getText(117)) * 2;
        game.graphics.setColor(0);
        game.graphics.fillRect(320 - width / 2, top - 14, width, 29);
        drawFontText(game.getText(117), 320, top + 9, 65, 2);
    }

    public void drawLanguageMenu()
    {
        drawBackground();
        int top = 48;
        int centerX = 320;
        int firstY = 100;
        game.textColor = 0;
        drawFontText(game.getText(92), centerX, top - 5, 65, 1);

        // Maps each parsed code to its localized name; an unlisted code gets the same label as
        // "uk".
        for (int i = 0; i < languageCount; i++) {
            if (availableLanguages[i].equals("bp")) {
                menuLabels[i] = game.getText(127);
            } else if (availableLanguages[i].equals("cz")) {
                menuLabels[i] = game.getText(125);
            } else if (availableLanguages[i].equals("de")) {
                menuLabels[i] = game.getText(126);
            } else if (availableLanguages[i].equals("el")) {
                menuLabels[i] = game.getText(136);
            } else if (availableLanguages[i].equals("en")) {
                menuLabels[i] = game.getText(128);
            } else if (availableLanguages[i].equals("es")) {
                menuLabels[i] = game.getText(134);
            } else if (availableLanguages[i].equals("fr")) {
                menuLabels[i] = game.getText(131);
            } else if (availableLanguages[i].equals("it")) {
                menuLabels[i] = game.getText(130);
            } else if (availableLanguages[i].equals("pl")) {
                menuLabels[i] = game.getText(132);
            } else if (availableLanguages[i].equals("pt")) {
                menuLabels[i] = game.getText(129);
            } else if (availableLanguages[i].equals("ru")) {
                menuLabels[i] = game.getText(135);
            } else if (availableLanguages[i].equals("sn")) {
                menuLabels[i] = game.getText(133);
            } else if (availableLanguages[i].equals("uk")) {
                menuLabels[i] = game.getText(124);
            } else {
                menuLabels[i] = game.getText(124);
            }
        }

        // firstVisibleLine is set from highlightedIndex to pick the row drawn in the other text
        // color; drawWrappedText clamps this same field on each call.
        firstVisibleLine = highlightedIndex;
        int firstItem = firstVisibleItem;

        // Always five rows, items firstItem to firstItem + 4, 37 px apart from y 100. A slot past
        // the filled labels is null, so its draw throws and the catch skips that row.
        for (int i = 0; i < 5; i++) {
            try {
                if (firstVisibleLine == i) {
                    game.textColor = 16711680;
                    game.textStyle = TextFont.getStyle(0, game.textColor);
                } else {
                    game.textColor = 0;
                    game.textStyle = TextFont.getStyle(0, game.textColor);
                }
                if (highlightedIndex == i) {
                    drawWrappedText(menuLabels[i + firstItem], centerX, getWidth() - 10, 2,
                        firstY + i * (menuItemHeight + 2), 17, 0, 2);
                } else {
                    drawWrappedText(menuLabels[i + firstItem], centerX, getWidth() - 10, 2,
                        firstY + i * (menuItemHeight + 2), 17, 0, 0);
                }
            } catch (Exception e) { }
        }

        // Down arrow (type 3) while firstItem is below 4; up arrow (type 2) once it is above 0.
        if (firstItem < 4)
            drawArrow(3, 294, 325);
        if (firstItem > 0)
            drawArrow(2, 320, 325);
    }

    public void drawMenuItems(int firstId, int lastId, int align, int selected) {
        int centerX = 320;
        int top = menuTop + 20;

        // Screens 4 and 14 start their rows at menuTop, which is 90 by default; other screens
        // start 20 px lower.
        if (SCREEN == 14)
            top = menuTop;
        else if (SCREEN == 4) {
            if (demoMode) {
                if (!fullGameUnlocked)
                    top = menuTop;
                else
                    top = menuTop;
            } else {
                if (!fullGameUnlocked)
                    top = menuTop;
                else
                    top = menuTop;
            }
        }

        // Main-menu rows are plain labels; the highlighted row uses font 2 and the rest font 0, 35
        // px apart.
        if (SCREEN == 4) {
            for (int j = 0; j < visibleMenuIds.length; j++) {
                drawWrappedText(game.getText(visibleMenuIds[j]), centerX, getWidth() - 10, 2,
                    top + j * menuItemHeight, align, 0, (highlightedIndex == j) ? 2 : 0);
            }
        } else if (SCREEN == 7 || SCREEN == 17 || SCREEN == 14) {
            for (int j = 0; j < visibleMenuIds.length; j++) {
                String label = game.getText(visibleMenuIds[j]);

                // Audio rows (ids 50 or 13) get status words, each after a space: text 84 when
                // audio is off, and text 96 for music and text 95 for effects when audio is on.
                // With audio and music on and effects off, the label is the row text plus " " plus
                // text 96.
                if (visibleMenuIds[j] == 50 || visibleMenuIds[j] == 13) {
                    if (!game.audioEnabled)
                        label = new StringBuffer(label).append(" ")
                            .append(game.getText(84)).toString();
                    if (game.musicEnabled && game.audioEnabled)
                        label = new StringBuffer(label).append(" ")
                            .append(game.getText(96)).toString();
                    if (game.effectsEnabled && game.audioEnabled)
                        label = new StringBuffer(label).append(" ")
                            .append(game.getText(95)).toString();
                }

                // Sound rows (ids 51 or 14) get text 83 when soundOn is true and text 84 when it
                // is false.
                if (visibleMenuIds[j] == 51 || visibleMenuIds[j] == 14)
                    label = new StringBuffer(label).append(" ")
                        .append(game.getText(83 + (soundOn ? 0 : 1))).toString();

                drawWrappedText(label, centerX, getWidth() - 10, 2,
                    top + j * menuItemHeight, align, 0, (highlightedIndex == j) ? 2 : 0);
            }
        }
    }

    public void loadTitleSprites()
    {
        // The frames are attached before the items use the sprite; both items share that one
        // sprite, with animations 1 and 0.
        SpriteSet[] frames = ResourceLoader.loadSpriteSets(16385);
        titleSprite = ResourceLoader.loadSprite(16384);
        titleSprite.setSpriteSets(frames);
        menuItems = new MenuItem[2];
        menuItems[0] = new MenuItem();
        menuItems[0].setSprite(titleSprite);
        menuItems[0].setAnimation(1);
        menuItems[1] = new MenuItem();
        menuItems[1].setSprite(titleSprite);
        menuItems[1].setAnimation(0);
    }

    // Loads resources step by step over successive frames while the splash image is shown
    public void drawIntroAnimation() {
        // Frames 0 to 70 redraw the splash, 71 frames in all; the call after that releases the
        // splash and moves to screen 3.
        if (introFrame <= 70) {
            game.graphics.setColor(0);
            game.graphics.fillRect(0, 0, getWidth(), getHeight());

            // Loading is spread over frames: the background sprite at 10, the footer at 15, the
            // main menu and world at 20, with the splash redrawn between them.
            switch (introFrame) {
                case 10:
                    backSprites = ResourceLoader.loadSpriteSets(25601);
                    backgroundSprite = ResourceLoader.loadSprite(25600);
                    backgroundSprite.setSpriteSets(backSprites);
                    break;
                case 15:
                    footerImage = ResourceLoader.getImage(59392);
                    break;
                case 20:
                    game.mainMenu = new MainMenu(game);
                    game.mainMenu.loadResources();
                    game.world.loadAssets();
                    game.world.initState();
                    break;
            }

            // Loaded after the switch but before drawImage, so frame 0 already shows it.
            if (introFrame == 0)
                splashImage = ResourceLoader.getImage(63488);

            game.graphics.drawImage(splashImage, getWidth() >> 1, getHeight() >> 1, 3);
            introFrame++;
        } else {
            splashImage = null;
            introFrame = 0;
            SCREEN = 3;
            // game.mainMenu was created at frame 20, so it exists when setState runs here.
            game.mainMenu.setState(0);
            onScreenChanged();
        }
    }

    public void initLanguage() {
        // A saved choice, flagged by languageInitialized from the settings record, wins over the
        // LANGUAGES default.
        if (!languageInitialized)
            readDefaultLanguage();
        // applyLanguage must come before loadFontSets, which reads the currentLanguage that
        // applyLanguage sets.
        applyLanguage(selectedLanguage);
        loadFontSets(selectedLanguage);
        loadDemoInfo(selectedLanguage);
        loadTitleImage(selectedLanguage);
    }

    public int indexOfLanguage(String language) {
        for (int i = 0; i < languageCodes.length; i++) {
            if (language.equals(languageCodes[i]))
                return i;
        }
        // A code not in the table falls back to index 0, the "cz" entry.
        return 0;
    }

    public void loadTitleImage(String language) {
        int index = indexOfLanguage(language);
        log(new StringBuffer("Load title ::").append(index).toString());
        // The image id comes from languageImageIds at the same index; "en" is index 4.
        headerImage = ResourceLoader.getImage(languageImageIds[index]);
    }

    public void drawTitleScreen()
    {
        game.graphics.setColor(0);
        game.graphics.fillRect(0, 0, getWidth(), getHeight() );
        // Anchor 33 (HCENTER|BOTTOM) at height + 5 puts the footer's bottom edge 5 px below the
        // screen, and anchor 17 (HCENTER|TOP) hangs the header from the top center.
        game.graphics.drawImage(footerImage, getWidth() >> 1, getHeight() + 5, 33);
        game.graphics.drawImage(headerImage, getWidth() >> 1, 0, 17);
        drawWrappedText(game.getText(102), getWidth() >> 1, getWidth() - 20,2, getHeight() - 35, 17, 0, 2);
    }

    public void drawNewGamePrompt()
    {
        drawBackground();
        // Wraps text 18 within half the screen width, in font 0.
        drawWrappedText(game.getText(18), getWidth() >> 1, getWidth() >> 1, 3, (getHeight() >> 1) - 20, 17, 0, 0);
    }

    public void drawSoundPrompt()
    {
        game.graphics.setColor(0);
        game.graphics.fillRect(0, 0, getWidth(), getHeight());
        // logoImage is centered with anchor 3 (HCENTER|VCENTER); text 50 wraps to a quarter of the
        // width in font 2.
        game.graphics.drawImage(logoImage, getWidth() >> 1, getHeight() >> 1, 3);
        drawWrappedText(game.getText(50), getWidth() >> 1, getWidth() >> 2, 3, (getHeight() >> 2) + 30, 17, 0, 2);
    }

    public void countMenuItems(int screen) {
        switch (screen)
        {
            case 4:
                // The count must equal the number of ids buildMainMenuIds keeps: a base of 4, or 5
                // when unlocked, plus one for each optional URL that is set and one for a demo URL
                // in demo mode. Locked with no URLs gives 4 ids: 110, 111, 115 and 116.
                int baseCount = fullGameUnlocked ? 5 : 4;
                menuItemCount = 0;
                menuItemCount += (disneyUrl != null) ? 1 : 0;
                menuItemCount += (portalUrl != null) ? 1 : 0;
                menuItemCount += (demoMode && demoUrl != null) ? 1 : 0;
                menuItemCount += baseCount;
                buildMainMenuIds(109, 116);
            break;

            case 7:
                // The language row is counted only when there is more than one language, the same
                // test the settings builder applies.
                menuItemCount = (languageCount > 1) ? 3 : 2;
                buildSettingsMenuIds(50, 52);
            break;

            case 17:
                // menuItemCount is left unchanged here, since this builder sizes its array from
                // the range: three ids, 8 to 10.
                buildRangeMenuIds(8, 10);
            break;

            case 14:
                menuItemCount = (languageCount > 1) ? 6 : 5;
                buildPauseMenuIds(11, 16);
            break;
        }
    }

    public void setSelectedOption(int index, int screen)
    {
        switch (screen)
        {
            case 4:
                // Turns a row into an offset from the menu's first id: in the locked main menu
                // above, row 0 (id 110) gives option 1, which handleMenuSelection treats as case
                // 1.
                selectedOption = (byte)(visibleMenuIds[index] - 109);
            break;

            case 17:
                selectedOption = (byte)(visibleMenuIds[index] - 8);
            break;

            case 14:
                selectedOption = (byte)(visibleMenuIds[index] - 11);
            break;

            case 7:
                selectedOption = (byte)(visibleMenuIds[index] - 50);
                log(new StringBuffer("Menu selected will be ::").append(selectedOption).toString());
            break;
        }
    }

    public void buildMainMenuIds(int first, int last)
    {
        visibleMenuIds = new int[menuItemCount];
        int index = 0;
        for (int offset = 0; offset <= last - first; offset++)
        {
            // The offsets skipped here must match the increments in countMenuItems; a mismatch
            // either overflows the array or leaves trailing zero ids.
            if (!fullGameUnlocked && offset == 0)
                continue;
            if (disneyUrl == null && offset == 3)
                continue;
            if (portalUrl == null && offset == 4)
                continue;
            if (!(demoMode && demoUrl != null) && offset == 5)
                continue;
            visibleMenuIds[index++] = first + offset;
        }

    }

    public void buildPauseMenuIds(int first, int last)
    {
        visibleMenuIds = new int[menuItemCount];
        int index = 0;
        for (int offset = 0; offset <= last - first; offset++)
        {
            // With one language, offset 1 (id 12) is dropped, leaving ids 11 and 13 to 16, five in
            // all.
            if (languageCount <= 1 && offset == 1)
                continue;
            visibleMenuIds[index++] = first + offset;
        }

    }

    public void buildSettingsMenuIds(int first, int last)
    {
        visibleMenuIds = new int[menuItemCount];
        int index = 0;
        for (int offset = 0; offset <= last - first; offset++)
        {
            // With one language, offset 2 (id 52) is dropped, leaving ids 50 and 51.
            if (languageCount <= 1 && offset == 2)
                continue;
            visibleMenuIds[index++] = first + offset;
        }

    }

    public void buildRangeMenuIds(int first, int last)
    {
        visibleMenuIds = new int[last - first + 1];
        int index = 0;
        for (int offset = 0; offset <= last - first; offset++)
            visibleMenuIds[index++] = first + offset;

    }

    public void onScreenChanged()
    {
        // Screen 27 frees the title sprites before the switch; entering screen 11 through
        // handleMenuSelection or beginNewGame rebuilds them.
        if (SCREEN == 27) {
            titleSprite = null;
            menuItems = null;
            System.gc();
        }

        switch (SCREEN)
        {
            case 1:
                setCommandLayout(3);
            break;

            case 2:
            case 3:
                resetCommandLayout();
            break;

            case 14:
                // The pause menu also sets pendingTransition to 5 before building its rows.
                pendingTransition = 5;
                countMenuItems(SCREEN);
                resetCommandLayout();
            break;

            case 4:
                countMenuItems(SCREEN);
                resetCommandLayout();
            break;

            case 17:
            case 7:
                countMenuItems(SCREEN);
                setCommandLayout(6);
            break;

            case 11:
                resetCommandLayout();
            break;

            case 12:
            case 29:
                // Screens 12 and 29 record themselves as game.previousScreen.
                game.previousScreen = SCREEN;
                setCommandLayout(0);
            break;

            case 19:
                setCommandLayout(3);
            break;

            case 18:
                setCommandLayout(3);
            break;

            case 8:
            case 9:
            case 6:
                setCommandLayout(6);
            break;

            case 23:
                // Screen 23 uses layout 3 only when a demo URL exists, and layout 4 otherwise.
                if (demoUrl != null)
                    setCommandLayout(3);
                else
                    setCommandLayout(4);
            break;

            case 22:
                setCommandLayout(6);
            break;

            case 25:
                setCommandLayout(3);
            break;

            case 26:
                setCommandLayout(3);
            break;

            case 27:
                // Text pages 27 and 28 restart scrolling at their first line.
                firstVisibleLine = 0;
                setCommandLayout(4);
            break;

            case 28:
                firstVisibleLine = 0;
                setCommandLayout(4);
            break;

            case 33:
                setCommandLayout(6);
            break;

            case 13:
                setCommandLayout(4);
            break;

            case 34:
                resetCommandLayout();
            break;

            case 24:
                resetCommandLayout();
            break;
        }
        // Menu screens 4, 23, 14 and 17 keep selectedOption, so the cursor survives a refresh;
        // every other screen starts at option 0.
        if (SCREEN != 4 && SCREEN != 23 && SCREEN != 14 && SCREEN != 17)
            selectedOption = 0;
    }

    public void drawArrow(int type, int x, int y)
    {
        // Type 2 draws frame 0 and type 3 draws frame 1; any other type draws nothing.
        if (type == 2)
            arrowSprite.drawFrame(game.graphics, 0, x, y, 0);
        else if (type == 3)
            arrowSprite.drawFrame(game.graphics, 1, x, y, 0);
    }

    // Word-wraps text to maxWidth; '^' forces a line break, a leading '~' highlights a line
    public void drawWrappedText(String text, int x, int maxWidth, int visibleLines, int y, int align, int unused, int fontIndex)
    {
        // visibleLines is the scroll window, align 17 centers the text (anchor 65) and 20
        // left-aligns it, and fontIndex -1 draws with the system font through drawString.
        COLOR = 0;
        charWidth = 0;
        // The line height comes out as 28 in every case except screens 22 and 33, which use 23.
        lineHeight = 28;
        switch (fontIndex)
        {
            case 0:
                ((GameCanvas) game).setFont(spriteSets[0]);
            break;

            case 1:
                ((GameCanvas) game).setFont(spriteSets[1]);
            break;

            case 2:
                ((GameCanvas) game).setFont(spriteSets[2]);
            break;
        }
        baseline = ((GameCanvas) game).getFontHeight();
        if (fontIndex == 2)
            lineHeight = 28;
        if (fontIndex == 0)
            lineHeight = 28;
        if (SCREEN == 29 && fontIndex == 1)
            lineHeight = 28;
        if (SCREEN == 22 || SCREEN == 33)
            lineHeight = 23;
        textHeight = baseline;
        int lastLine = -1;
        char charBuffer[] = text.toCharArray();
        int textLength = text.length();
        int maxLines = textLength * 7 / maxWidth + 100;
        int lineEnds[] = new int[maxLines];
        int lineWidths[] = new int[lineEnds.length - 1];
        lineEnds[0] = -1;
        int wordWidth = 0;
        for (int index = 0; index < textLength; index++)
        {
            // At a space, a '^' or the last char, the pending word is placed; charWidth then holds
            // the width of that delimiter, which is counted as the gap when the word joins the
            // current line.
            charWidth = ((GameCanvas) game).measureChar(charBuffer[index]);
            if (charBuffer[index] != ' ' && charBuffer[index] != '^')
                wordWidth += charWidth;
            if (index == textLength - 1 || charBuffer[index] == ' ' || charBuffer[index] == '^')
            {
                if (lastLine == -1 || lineWidths[lastLine] + wordWidth + charWidth > maxWidth)
                    lastLine++;
                else
                    lineWidths[lastLine] += charWidth;
                lineWidths[lastLine] += wordWidth;
                // End indexes are exclusive, so the last char's index is advanced by one to
                // include that char.
                lineEnds[lastLine + 1] = index != textLength - 1 ? index : index + 1;
                wordWidth = 0;
                if (charBuffer[index] == '^')
                {
                    charBuffer[index] = ' ';
                    // After a '^' the next word starts a new line, and because the previous line
                    // ends at the '^' itself, the marker appears on neither line.
                    lastLine++;
                }
            }
        }
        lastLineIndex = lastLine;
        visibleLineCount = visibleLines;
        StringBuffer stringBuffer = new StringBuffer(0);
        if (firstVisibleLine < 0)
            firstVisibleLine = 0;
        // With more wrapped lines than visibleLines, firstVisibleLine is capped at lastLine -
        // visibleLines; otherwise it is reset to 0. The loop then draws lines firstVisibleLine
        // through firstVisibleLine + visibleLines inclusive.
        if (lastLine >= visibleLines)
        {
            if (firstVisibleLine >= lastLine - visibleLines)
                firstVisibleLine = lastLine - visibleLines;
        } else
        {
            firstVisibleLine = 0;
        }
        textAlign = 20;
        textX = x;
        for (int line = firstVisibleLine; line <= firstVisibleLine + visibleLines; line++)
        {
            if (align == -1)
            {
                textAlign = 20;
            }
            if (align == 17)
            {
                textAlign = 65;
            }
            if (align == 20)
                textAlign = 20;
            if (line < lastLine + 1 && line > -1)
            {
                stringBuffer.setLength(0);
                stringBuffer.insert(0, text.substring(lineEnds[line] + 1, lineEnds[line + 1]));
                if (stringBuffer.length() > 0)
                {
                    // A '~' line switches to font 2 with COLOR 200; the font is not switched back,
                    // so the lines after it also use font 2 unless SCREEN is 9.
                    if (stringBuffer.charAt(0) == '~')
                    {
                        stringBuffer = stringBuffer.deleteCharAt(0);
                        COLOR = 200;
                        textAlign = 17;
                        fontIndex = 2;
                        ((GameCanvas) game).setFont(spriteSets[2]);
                    } else
                    {
                        COLOR = 0;
                        if (SCREEN == 9)
                        {
                            fontIndex = 1;
                            ((GameCanvas) game).setFont(spriteSets[1]);
                        }
                    }
                    // The caller's align then overrides the anchor set for a '~' line.
                    if (align == 17)
                    {
                        textAlign = 65;
                    }
                    if (align == 20)
                    {
                        textAlign = 20;
                    }
                    // On screen 8 the first '#' in a line is removed and the MIDlet-Version
                    // property is appended to the end of the line, so "v#" becomes "v" followed by
                    // the version.
                    if (SCREEN == 8)
                    {
                        int hashIndex = stringBuffer.toString().indexOf('#');
                        if (hashIndex > -1)
                        {
                            stringBuffer = stringBuffer.deleteCharAt(hashIndex);
                            stringBuffer.append(game.getJadProperty("MIDlet-Version"));
                        }
                    }
                }
                // Each row sits at y + (line - firstVisibleLine) * lineHeight + 3, so the third
                // visible row at height 28 is drawn at y + 59.
                if (fontIndex != -1)
                    ((GameCanvas) game).drawText(game.graphics, stringBuffer.toString(), textX, y + (line - firstVisibleLine) * lineHeight + 3, textAlign);
                else
                {
                    game.graphics.setColor(65280);
                    game.graphics.drawString(stringBuffer.toString(), textX, y + (line - firstVisibleLine) * lineHeight + 3, textAlign);
                }
            }
        }

        // Arrows appear only when lastLine exceeds visibleLines; the clip is widened to 640 by 360
        // first so that they are not cut off.
        if (lastLine > visibleLines)
        {
            game.graphics.setClip(0, 0, 640, 360);
            game.graphics.setColor(0xffffff);
            if (firstVisibleLine < lastLine - visibleLines)
            {
                int arrowX = 294;
                int arrowY = 310;
                // Screen 23 draws its arrows at y 145 instead of 310.
                if (SCREEN == 23)
                    arrowY = 145;
                drawArrow(3, arrowX, arrowY);
            }
            if (firstVisibleLine > 0)
            {
                int arrowX = 320;
                int arrowY = 310;
                if (SCREEN == 23)
                    arrowY = 145;
                drawArrow(2, arrowX, arrowY);
            }
        }
    }

    public int charToGlyph(char ch, int fontIndex)
    {
        // Maps the listed Latin-1 letters plus '¡' and '¿' to glyph codes 97 to 121 of the game
        // fonts; any other char returns 0.
        int glyph = 0;
        switch (ch)
        {
        case 191: // '¿'
            glyph = 112;
            break;

        case 161: // '¡'
            glyph = 111;
            break;

        case 192: // 'À'
            glyph = 97;
            break;

        case 193: // 'Á'
            glyph = 99;
            break;

        case 194: // 'Â'
            glyph = 98;
            break;

        case 195: // 'Ã'
            glyph = 119;
            break;

        case 196: // 'Ä'
            glyph = 100;
            break;

        case 199: // 'Ç'
            glyph = 117;
            break;

        case 200: // 'È'
            glyph = 101;
            break;

        case 201: // 'É'
            glyph = 102;
            break;

        case 202: // 'Ê'
            glyph = 103;
            break;

        case 204: // 'Ì'
            glyph = 107;
            break;

        case 205: // 'Í'
            glyph = 106;
            break;

        case 207: // 'Ï'
            glyph = 121;
            break;

        case 209: // 'Ñ'
            glyph = 116;
            break;

        case 211: // 'Ó'
            glyph = 104;
            break;

        case 212: // 'Ô'
            glyph = 115;
            break;

        case 213: // 'Õ'
            glyph = 120;
            break;

        case 214: // 'Ö'
            glyph = 105;
            break;

        case 217: // 'Ù'
            glyph = 110;
            break;

        case 218: // 'Ú'
            glyph = 108;
            break;

        case 219: // 'Û'
            glyph = 114;
            break;

        case 220: // 'Ü'
            glyph = 109;
            break;

        case 223: // 'ß'
            glyph = 113;
            break;

        case 230: // 'æ'
            glyph = 118;
            break;
        }
        return glyph;
    }

    public int getCharWidth(char ch, int fontIndex) {
        int glyph = 0;
        if (fontIndex == 0 || fontIndex == 1 || fontIndex == 2) {
            // For the listed ASCII ranges the table index is the char code minus 32, so '#' is
            // index 3.
            if (ch == ' ')
                glyph = 0;
            else if (ch == '!')
                glyph = 1;
            else if (ch == '"')
                glyph = 2;
            else if ((ch >= '#' && ch < 'a') || (ch >= '{' && ch <= '~'))
                glyph = ch - 32;

            // Above '~', charToGlyph supplies the code: 'É' gives 102 - 32 = 70. An unmapped char
            // gives -32, the table access throws and the catch returns 5.
            if (ch > '~') {
                glyph = charToGlyph(ch, fontIndex) - 32;
            }
        }

        // Fixed widths bypass the table in fonts 0 and 2: Polish '&' is 5, Polish '#' or '"' is 6,
        // and Czech '$' is 7.
        if ((fontIndex == 0 || fontIndex == 2) && currentLanguage.equals("pl") && ch == '&')
            return 5;
        if ((fontIndex == 0 || fontIndex == 2) && currentLanguage.equals("pl")
                && (ch == '#' || ch == '"'))
            return 6;
        if ((fontIndex == 0 || fontIndex == 2) && currentLanguage.equals("cz") && ch == '$')
            return 7;

        try {
            // The width is the table entry plus one pixel; a font outside 0 to 2 or an index
            // outside the table throws and yields 5.
            if (fontIndex == 0)
                return FontTable.glyphWidths[fontIndex][glyph] + 1;
            else if (fontIndex == 1)
                return FontTable.glyphWidths[fontIndex][glyph] + 1;
            else
                return FontTable.glyphWidths[fontIndex][glyph] + 1;
        } catch (Exception e) {
            return 5;
        }
    }

    public int measureStringWidth(String text, int fontIndex) {
        // Sums getCharWidth for each char, so it measures with the FontTable widths rather than
        // the canvas font.
        int width = 0;
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            char ch = chars[i];
            if (fontIndex == 1)
                width += getCharWidth(ch, fontIndex);
            else
                width += getCharWidth(ch, fontIndex);
        }
        return width;
    }

    public int measureTextWidth(String text) {
        // Sums GameCanvas.measureChar for each char, the same measure that drawWrappedText wraps
        // with.
        int width = 0;
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            char ch = chars[i];
            width += ((GameCanvas) game).measureChar(ch);
        }
        return width;
    }

    public boolean isOkPressed()
    {
        // Each input check returns true for a GameCore press flag, a matching lastKeyCode or a
        // held canvas key state; clearKeys resets all three sources.
        if (game.lastKeyCode == 1769472)
            return true;
        return ((GameCanvas) game).isKeyDown((byte)4);
    }

    public boolean isMenuKey()
    {
        return game.lastKeyCode == 268566528;
    }

    public boolean isUpPressed()
    {
        if (GameCore.pressedUp)
            return true;
        return ((GameCanvas) game).isKeyDown((byte)17);
    }

    public boolean isDownPressed()
    {
        if (GameCore.pressedDown)
            return true;
        return ((GameCanvas) game).isKeyDown((byte)18);
    }

    public boolean isLeftPressed()
    {
        if (GameCore.pressedLeft)
            return true;
        return ((GameCanvas) game).isKeyDown((byte)19);
    }

    public boolean isRightPressed()
    {
        if (GameCore.pressedRight)
            return true;
        return ((GameCanvas) game).isKeyDown((byte)20);
    }

    public boolean isFirePressed()
    {
        if (GameCore.pressedFire)
            return true;
        return ((GameCanvas) game).isKeyDown((byte)21);
    }

    public boolean isClearPressed()
    {
        if (GameCore.pressedClear)
            return true;
        return ((GameCanvas) game).isKeyDown((byte)22);
    }

    public boolean isSelectPressed()
    {
        if (GameCore.pressedSelect)
            return true;
        return ((GameCanvas) game).isKeyDown((byte)24);
    }

    public boolean isUpKey()
    {
        if (game.lastKeyCode == 1)
            return true;
        // Up counts canvas key state 1 or 34 as held.
        if (!((GameCanvas) game).isKeyDown((byte)1) && !((GameCanvas) game).isKeyDown((byte)34))
            return false;
        else
            return true;
    }

    public boolean isDownKey()
    {
        if (game.lastKeyCode == 6)
            return true;
        if (!((GameCanvas) game).isKeyDown((byte)6) && !((GameCanvas) game).isKeyDown((byte)31))
            return false;
        else
            return true;
    }

    public boolean isLeftKey()
    {
        if (game.lastKeyCode == 2)
            return true;
        if (!((GameCanvas) game).isKeyDown((byte)2) && !((GameCanvas) game).isKeyDown((byte)32))
            return false;
        else
            return true;
    }

    public boolean isRightKey()
    {
        if (game.lastKeyCode == 5)
            return true;
        if (!((GameCanvas) game).isKeyDown((byte)5) && !((GameCanvas) game).isKeyDown((byte)33))
            return false;
        else
            return true;
    }

    public boolean isConfirmPressed()
    {
        if (GameCore.pressedConfirm)
            return true;
        // Confirm also accepts lastKeyCode 113 or 35, and otherwise canvas key state 27.
        if (game.lastKeyCode != 113 && game.lastKeyCode != 35)
            return ((GameCanvas) game).isKeyDown((byte)27);
        else
            return true;
    }

    public boolean isBackPressed()
    {
        if (GameCore.pressedBack)
            return true;
        // Back also accepts lastKeyCode 112 or 64, and otherwise canvas key state 29.
        if (game.lastKeyCode != 112 && game.lastKeyCode != 64)
            return ((GameCanvas) game).isKeyDown((byte)29);
        else
            return true;
    }

    public boolean isFireKey()
    {
        if (GameCore.pressedOk)
            return true;
        if (game.lastKeyCode == -8)
            return true;
        // Fire counts canvas key state 8 or 34 as held, after the pressedOk flag and lastKeyCode
        // -8.
        if (!((GameCanvas) game).isKeyDown((byte)8) && !((GameCanvas) game).isKeyDown((byte)34))
            return false;
        else
            return true;
    }

    public final void drawFontText(String text, int x, int y, int align, int fontIndex)
    {
        // fontIndex -99 selects menuSprites and 0 to 2 select the spriteSets fonts; any other
        // value keeps whatever font the canvas last had.
        switch (fontIndex)
        {
        case -99:
            ((GameCanvas) game).setFont(menuSprites);
            break;

        case 0:
            ((GameCanvas) game).setFont(spriteSets[0]);
            break;

        case 1:
            ((GameCanvas) game).setFont(spriteSets[1]);
            break;

        case 2:
            ((GameCanvas) game).setFont(spriteSets[2]);
            break;
        }
        // textHeight is refreshed from the selected font before the text is drawn.
        textHeight = ((GameCanvas) game).getFontHeight();
        ((GameCanvas) game).drawText(game.graphics, text, x, y, align);
    }
    // endregion
}

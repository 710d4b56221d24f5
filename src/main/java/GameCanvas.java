/*
 * Runs the menus on a full-screen MIDP canvas. A thread loop calls tick, which handles a screen
 * that moves on by itself or turns the last key into a screen change through handleKey; paint then
 * draws the current menuScreen.SCREEN and its soft key labels. keyPressed, tick and paint are all
 * synchronized on the canvas, so a key cannot arrive halfway through a frame's handling or
 * drawing. Text is drawn glyph by glyph from a SpriteSet font. Saves go through one-record stores,
 * whose byte arrays are parsed and built by the static big-endian cursor helpers.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

// The screen: draws menuScreen.SCREEN, reads the keys, moves through the menus, saves to the record store
public class GameCanvas extends GameCore implements Runnable
{
    public MenuScreen menuScreen;
    public boolean running = true;
    /**
     * Indexed by the MIDP game action that getGameAction returns, with slots 27 and 29 used for
     * the two soft keys; clearKeyStates empties it by replacing the whole array.
     */
    public boolean[] keyStates = new boolean[35];
    /**
     * The screen that tick last saw. Starting at -1 makes the first tick reset the highlight and
     * scroll of whatever screen the constructor chose.
     */
    public int shownScreen = -1;
    /**
     * Where the language, help and text screens go back to; each caller sets it before entering
     * one of them.
     */
    public int returnScreen;
    public SpriteSet[] font;
    /**
     * Which of menuScreen.spriteSets[0..2] the current font is, as found by setFont; it is passed
     * on to glyph width and mapping lookups.
     */
    public int fontIndex;

    /**
     * Read cursor: readBuffer must be set and readPos reset before a record is parsed, because
     * every read advances readPos.
     */
    public static byte[] readBuffer;
    public static int readPos;
    /**
     * Write cursor: writeByte does not grow writeBuffer, so it must be large enough for everything
     * written from writePos on.
     */
    public static byte[] writeBuffer;
    public static int writePos;

    public GameCanvas(MIDlet midlet)
    {
        super(midlet);
        setFullScreenMode(true);
        MenuScreen m = menuScreen = new MenuScreen(this);
        m.logoImage = ResourceLoader.getImage(63489);
        m.arrowSprite = ResourceLoader.loadSprite(16386);
        m.arrowSprite.setSpriteSets(ResourceLoader.loadSpriteSets(16387));
        background = ResourceLoader.loadSprite(25602);
        background.setSpriteSets(ResourceLoader.loadSpriteSets(25603));
        m.loadLanguageList();
        // Mode 1 reads stored data back; the test's reload shows these two calls restoring game
        // data and progress.
        m.persistGameData((byte) 1, 2, 0);
        m.persistProgress((byte) 1, 3, 0);
        m.initLanguage();
        // On a first run the notice screen (28) comes next. The language menu (13) is shown first
        // only when there is more than one language to choose from.
        returnScreen = firstRun ? 28 : 1;
        setScreen(firstRun && m.languageCount > 1 ? 13 : returnScreen);
    }

    public void run()
    {
        // Runs at most about 20 frames a second. serviceRepaints waits for paint to finish before
        // the 50 ms sleep starts.
        while (running) {
            tick();
            repaint();
            serviceRepaints();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt ends the loop, just as destroyApp does by clearing running.
                running = false;
            }
        }
    }

    // one frame: a screen that moves on by itself, else the key pressed since the last frame
    public synchronized void tick()
    {
        MenuScreen m = menuScreen;
        // The loading screen (11) moves on to 27 on the next frame without any key.
        if (m.SCREEN == 11)
            setScreen(27);
        else if (lastKeyCode != -99)
            handleKey();
        // A lastKeyCode of -99 means no key was pressed. Any key is cleared after this frame,
        // including one that arrived while screen 11 took the first branch.
        if (lastKeyCode != -99)
            m.clearKeys(0);
        // On any screen change the highlight and both scroll positions restart at zero, so
        // handlers that only call setScreen need not reset them.
        if (m.SCREEN != shownScreen) {
            shownScreen = m.SCREEN;
            m.highlightedIndex = 0;
            m.firstVisibleItem = 0;
            m.firstVisibleLine = 0;
        }
    }

    public void setScreen(int screen)
    {
        menuScreen.SCREEN = screen;
        // onScreenChanged runs after SCREEN is set, so it sees the new screen. When this is called
        // from handleKey, tick's highlight reset follows later in the same frame.
        menuScreen.onScreenChanged();
    }

    public void handleKey()
    {
        MenuScreen m = menuScreen;
        // Each key test is read once, so every branch of the switch sees the same key.
        boolean confirm = m.isFireKey() || m.isConfirmPressed();
        boolean back = m.isBackPressed();
        boolean up = m.isUpKey();
        boolean down = m.isDownKey();
        switch (m.SCREEN) {
            case 13:
                // The language list shows at most 5 rows. highlightedIndex is the row and
                // firstVisibleItem the scroll, and the chosen language is their sum. With 8
                // languages, down moves the row to 4, then scrolls while firstVisibleItem+5 < 8,
                // up to 3; that reaches language 7.
                if (up && m.highlightedIndex > 0)
                    m.highlightedIndex--;
                else if (up && m.firstVisibleItem > 0)
                    m.firstVisibleItem--;
                else if (down && m.highlightedIndex < Math.min(5, m.languageCount) - 1)
                    m.highlightedIndex++;
                else if (down && m.firstVisibleItem + 5 < m.languageCount)
                    m.firstVisibleItem++;
                else if (confirm) {
                    m.selectLanguage(m.firstVisibleItem + m.highlightedIndex);
                    m.initLanguage();
                    // Mode 0 writes: the chosen language is saved at once, before going back.
                    m.persistSettings((byte) 0, 1, 0);
                    setScreen(returnScreen);
                }
                break;
            case 28:
                if (confirm) {
                    firstRun = false;
                    setScreen(1);
                }
                break;
            // Either soft key answers the sound prompt: confirm turns audio on and back turns it
            // off. Both go on to the intro (2).
            case 1:
                if (confirm || back) {
                    audioEnabled = confirm;
                    setScreen(2);
                }
                break;
            // Any key on the title screen opens the main menu.
            case 3:
                setScreen(4);
                break;
            case 4:
                // A move key only moves the highlight; confirm acts on the highlighted item
                // through handleMenuSelection.
                if (!moveHighlight(up, down) && confirm) {
                    m.setSelectedOption(m.highlightedIndex, 4);
                    m.handleMenuSelection();
                }
                break;
            // Settings (7) and pause (14) share their item handling. Back works only in settings,
            // which saves them before leaving.
            case 7:
            case 14:
                if (moveHighlight(up, down))
                    break;
                if (back && m.SCREEN == 7) {
                    m.persistSettings((byte) 0, 1, 0);
                    setScreen(4);
                } else if (confirm) {
                    m.setSelectedOption(m.highlightedIndex, m.SCREEN);
                    int item = m.visibleMenuIds[m.highlightedIndex];
                    // Ids 50/13 and 51/14 are the same two toggles in settings and in pause.
                    if (item == 50 || item == 13)
                        audioEnabled = !audioEnabled;
                    else if (item == 51 || item == 14)
                        m.soundOn = !m.soundOn;
                    else if (item == 11)
                        setScreen(previousScreen);
                    else if (item == 16)
                        setScreen(25);
                    else {
                        // Any other item makes this menu the return point: item 15 opens help (9),
                        // and every other item opens the language menu.
                        returnScreen = m.SCREEN;
                        setScreen(item == 15 ? 9 : 13);
                    }
                }
                break;
            case 17:
                if (moveHighlight(up, down))
                    break;
                if (back)
                    setScreen(4);
                else if (confirm) {
                    m.setSelectedOption(m.highlightedIndex, 17);
                    returnScreen = 17;
                    // Options 0, 1 and 2 map to the about, help and credits screens (8, 9 and 10).
                    setScreen(8 + m.selectedOption);
                }
                break;
            case 8:
            case 9:
            case 10:
                // Up and down only shift the text's first line. Back returns to whichever menu set
                // returnScreen.
                if (up)
                    m.firstVisibleLine--;
                else if (down)
                    m.firstVisibleLine++;
                else if (back)
                    setScreen(returnScreen);
                break;
            case 18:
                if (confirm)
                    m.beginNewGame();
                else if (back)
                    setScreen(4);
                break;
            case 19:
                if (confirm) {
                    // Settings are saved before the loop stops and the MIDlet ends.
                    m.persistSettings((byte) 0, 1, 0);
                    running = false;
                    midlet.notifyDestroyed();
                } else if (back)
                    setScreen(previousScreen);
                break;
            case 23:
                if (confirm && m.demoUrl != null) {
                    try {
                        openUrl(m.demoUrl);
                    } catch (Exception e) {
                        // A failure to open the link is logged, so the frame carries on.
                        m.log(e.toString());
                    }
                } else if (back)
                    setScreen(4);
                break;
            case 27:
                if (confirm)
                    setScreen(12);
                break;
            case 12:
                if (back)
                    setScreen(14);
                break;
            case 25:
                // Confirm writes game data and progress, puts the game back at its title state (0)
                // and shows the main menu.
                if (confirm) {
                    m.persistGameData((byte) 0, 2, 0);
                    m.persistProgress((byte) 0, 3, 0);
                    mainMenu.setState(0);
                    setScreen(4);
                } else if (back)
                    setScreen(14);
                break;
            case 6:
                if (back)
                    setScreen(4);
                break;
        }
    }

    public boolean moveHighlight(boolean up, boolean down)
    {
        // Keeps highlightedIndex within 0..visibleMenuIds.length-1; with 7 items, down at 6 stays
        // at 6. It returns true for any move key, even a clamped one, so callers skip their
        // confirm and back checks.
        if (up)
            menuScreen.highlightedIndex = Math.max(0, menuScreen.highlightedIndex - 1);
        else if (down)
            menuScreen.highlightedIndex = Math.min(menuScreen.visibleMenuIds.length - 1, menuScreen.highlightedIndex + 1);
        return up || down;
    }

    protected synchronized void paint(Graphics g)
    {
        // Stored for the draw helpers, which take no Graphics of their own.
        graphics = g;
        MenuScreen m = menuScreen;
        switch (m.SCREEN) {
            case 13: m.drawLanguageMenu(); break;
            case 28: m.drawNoticeScreen(); break;
            case 1: m.drawSoundPrompt(); break;
            case 2: m.drawIntroAnimation(); break;
            case 3: m.drawTitleScreen(); break;
            case 4: m.drawMainMenu(); break;
            case 7: m.drawSettingsMenu(); break;
            case 17: m.drawOptionsMenu(); break;
            case 8: m.drawAboutScreen(); break;
            case 9: m.drawHelpScreen(); break;
            case 10: m.drawCreditsScreen(); break;
            case 18: m.drawNewGamePrompt(); break;
            case 19: m.drawExitPrompt(); break;
            case 23: m.drawDemoScreen(); break;
            case 11: m.drawLoadingScreen(); break;
            case 27: m.drawPlanName(); break;
            case 14: m.drawPauseMenu(); break;
            case 25: m.drawConfirmDialog(); break;
            case 6: m.drawQuitMenu(); break;
            case 12:
                m.drawBackground();
                m.drawInfoMessage();
                // -1 means no message is pending.
                if (m.pendingMessageId != -1)
                    m.drawPendingMessage();
                break;
        }
        // the soft key labels of the screen's command layout
        if (m.leftCommand > -1)
            m.drawFontText(getText(m.leftCommand), 10, getHeight() - 4, Graphics.LEFT | Graphics.BOTTOM, 1);
        if (m.rightCommand > -1)
            m.drawFontText(getText(m.rightCommand), getWidth() - 10, getHeight() - 4, Graphics.RIGHT | Graphics.BOTTOM, 1);
    }

    protected synchronized void keyPressed(int keyCode)
    {
        // The left (-6) and right (-7) soft keys get fixed slots; any other key is stored under
        // its game action.
        lastKeyCode = keyCode;
        if (keyCode == -6)
            keyStates[27] = true;
        else if (keyCode == -7)
            keyStates[29] = true;
        else
            keyStates[getGameAction(keyCode)] = true;
    }

    public boolean isKeyDown(byte key)
    {
        return keyStates[key];
    }

    public void clearKeyStates()
    {
        keyStates = new boolean[35];
    }

    public int getScreenWidth()
    {
        return getWidth();
    }

    public int getScreenHeight()
    {
        return getHeight();
    }

    public void loadTextResource(int id)
    {
        textTable = ResourceLoader.loadTextTable(id);
    }

    public void setFont(SpriteSet[] font)
    {
        this.font = font;
        // Only the first three sprite sets are checked. When font matches none of them, fontIndex
        // keeps its old value.
        for (int i = 0; i < 3; i++) {
            if (menuScreen.spriteSets[i] == font)
                fontIndex = i;
        }
    }

    public int getFontHeight()
    {
        // The first glyph's image height stands for the line height.
        return font[0].image.getHeight();
    }

    public int measureChar(char ch)
    {
        return menuScreen.getCharWidth(ch, fontIndex);
    }

    public void drawText(Graphics g, String text, int x, int y, int anchor)
    {
        // Turns the horizontal anchor into a left x: text 120 pixels wide centred at 320 starts at
        // 260.
        if ((anchor & Graphics.HCENTER) != 0)
            x -= menuScreen.measureTextWidth(text) / 2;
        else if ((anchor & Graphics.RIGHT) != 0)
            x -= menuScreen.measureTextWidth(text);
        // BASELINE and BOTTOM both move y up by one whole font height, because glyphs are then
        // drawn from their top-left corner.
        if ((anchor & (Graphics.BASELINE | Graphics.BOTTOM)) != 0)
            y -= getFontHeight();
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            // Chars up to '~' are their own code; higher chars map through charToGlyph. The table
            // starts at space, so 'A' (65) is glyph 33. Glyph 0 and out-of-range glyphs draw
            // nothing, but x still advances.
            int glyph = (ch > '~' ? menuScreen.charToGlyph(ch, fontIndex) : ch) - 32;
            if (glyph > 0 && glyph < font.length)
                g.drawImage(font[glyph].image, x, y, Graphics.LEFT | Graphics.TOP);
            x += measureChar(ch);
        }
    }

    // slot n is record store n's only record; null when the slot was never saved
    public byte[] loadRecord(int slot)
    {
        try {
            // Each slot is a store named by its number and is created if missing. Record id 1 is
            // the first record RMS assigns.
            RecordStore store = RecordStore.openRecordStore(String.valueOf(slot), true);
            byte[] data = store.getNumRecords() > 0 ? store.getRecord(1) : null;
            store.closeRecordStore();
            return data;
        } catch (Exception e) {
            // Any RMS failure is rethrown unchecked, carrying only its message.
            throw new RuntimeException(e.toString());
        }
    }

    public void saveRecord(int slot, byte[] data)
    {
        try {
            RecordStore store = RecordStore.openRecordStore(String.valueOf(slot), true);
            // Record 1 is overwritten when present, so a slot never holds more than one record.
            if (store.getNumRecords() > 0)
                store.setRecord(1, data, 0, data.length);
            else
                store.addRecord(data, 0, data.length);
            store.closeRecordStore();
        } catch (Exception e) {
            throw new RuntimeException(e.toString());
        }
    }

    public static int readInt()
    {
        // Big-endian, high short first. The low short is masked so its sign cannot spread: 0x0001
        // then 0xFFFF gives 0x0001FFFF, which is 131071.
        return (readShort() << 16) | (readShort() & 0xFFFF);
    }

    public static short readShort()
    {
        // The low byte is masked to 0..255 and the cast keeps the sign, so bytes 0xFF, 0xFE read
        // as -2.
        return (short) ((readByte() << 8) | (readByte() & 0xFF));
    }

    public static byte readByte()
    {
        return readBuffer[readPos++];
    }

    public static boolean readBoolean()
    {
        return readByte() != 0;
    }

    public static String readString()
    {
        StringBuffer text = new StringBuffer();
        // Length-prefixed, with one 16-bit short per char. A length of zero or less gives an empty
        // string.
        for (int length = readShort(); length > 0; length--)
            text.append((char) readShort());
        return text.toString();
    }

    public static void writeInt(int value)
    {
        // Mirrors readInt. Each writeByte keeps only the low 8 bits of its int, so the high bits
        // need no masking here.
        writeShort(value >> 16);
        writeShort(value);
    }

    public static void writeShort(int value)
    {
        writeByte(value >> 8);
        writeByte(value);
    }

    public static void writeByte(int value)
    {
        writeBuffer[writePos++] = (byte) value;
    }

    public static void writeBoolean(boolean value)
    {
        writeByte(value ? 1 : 0);
    }

    public static void writeString(String text)
    {
        // The length is written as a short, so readString gets it back unchanged only below 32768.
        writeShort(text.length());
        for (int i = 0; i < text.length(); i++)
            writeShort(text.charAt(i));
    }
}

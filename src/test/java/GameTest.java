/*
 * Boots the game headless in MicroEmulator with a 640x360 device and records kept in memory. The
 * game's own thread is then stopped, and frames are driven by calling keyPressed, tick and paint
 * directly. Startup walks the first-run path once and records each screen in startPath; later
 * tests jump to screens with show and pick items with choose. All tests share one game, so several
 * of them put back the language, URLs and settings they change. Opened links are caught through
 * the emulator's message listener.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

// The game started in MicroEmulator as the emulator starts it, with the shipped Program.jad; its loop is
// stopped so that each key is handled, then the screen drawn, one frame at a time
public class GameTest
{
    /**
     * LEFT_SOFT and RIGHT_SOFT match the two soft key codes that keyPressed treats specially.
     */
    static final int UP = -1, DOWN = -2, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    static GameCanvas game;
    static MenuScreen menu;
    static Graphics graphics;
    static StringBuffer startPath = new StringBuffer();
    static String requestedUrl;

    @BeforeClass
    public static void start() throws Exception
    {
        // Headless keeps its emulator in a private field, read by reflection so the MIDlet can be
        // started with custom parameters.
        Field field = Headless.class.getDeclaredField("emulator");
        field.setAccessible(true);
        Common emulator = (Common) field.get(new Headless());
        // With "--rms memory", the stores start empty, which is why startup takes the first-run
        // path.
        emulator.initParams(new ArrayList(Arrays.asList(new String[] { "--rms", "memory", "--resizableDevice", "640", "360",
            "--appclassloader", "system", "GameMIDlet", "--propertiesjad", "Program.jad" })),
            new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable throwable) {
                // Opening a URL shows a message; everything from "http" on is kept as the
                // requested URL.
                requestedUrl = text.substring(text.indexOf("http"));
            }
        });
        emulator.initMIDlet(true);
        // Waits up to about 5 seconds for the canvas to become current.
        for (int i = 0; i < 100 && game == null; i++) {
            Thread.sleep(50);
            game = (GameCanvas) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
        }
        // The sleep outlasts the loop's 50 ms wait, so after it only the test drives frames.
        game.running = false;
        Thread.sleep(200);
        menu = game.menuScreen;
        graphics = Image.createImage(640, 360).getGraphics();
        // the first run, as a user goes through it: English, the notice, sound on, the intro, the title
        int[] keys = { FIRE, LEFT_SOFT, FIRE, -99, UP };
        for (int i = 0; i < keys.length; i++) {
            startPath.append(menu.SCREEN).append(' ');
            for (int frame = 0; menu.SCREEN == 2 && frame < 100; frame++)
                press(-99);
            press(keys[i]);
        }
        startPath.append(menu.SCREEN);
    }

    static void press(int keyCode)
    {
        // One pass of run without the sleep: the key, then tick, then paint.
        if (keyCode != -99)
            game.keyPressed(keyCode);
        game.tick();
        game.paint(graphics);
    }

    static void show(int screen)
    {
        game.setScreen(screen);
        // The extra frame lets tick reset the highlight and scroll for the new screen.
        press(-99);
    }

    static void choose(int screen, int id)
    {
        show(screen);
        // Steps down from the top row until the wanted id is highlighted, then confirms it.
        while (menu.visibleMenuIds[menu.highlightedIndex] != id)
            press(DOWN);
        press(FIRE);
    }

    @Test
    public void firstRunGoesFromTheLanguageMenuToTheMainMenu()
    {
        assertEquals(640, game.getWidth());
        assertEquals(360, game.getHeight());
        // One screen per startup key: language, notice, sound prompt, intro, title, then the main
        // menu.
        assertEquals("13 28 1 2 3 4", startPath.toString());
    }

    @Test
    public void languageLoadsItsTableFontsAndTitleAndWrapsText()
    {
        menu.selectedLanguage = "fr";
        menu.initLanguage();
        assertEquals("NOUVELLE PARTIE", game.getText(110));
        assertEquals(95, menu.spriteSets[1].length);
        assertEquals(640, menu.headerImage.getWidth());
        menu.selectedLanguage = "en";
        menu.initLanguage();

        // 10 pixels a glyph of font 1: two lines of words within 200 pixels, then the '^' break and a '~' line
        menu.drawWrappedText("ONE TWO THREE FOUR FIVE SIX^~END", 320, 200, 10, 50, 17, 0, 1);
        assertEquals(2, menu.lastLineIndex);
        assertEquals(200, menu.COLOR);
        assertEquals(2, game.fontIndex);
        menu.drawWrappedText("ONE TWO THREE FOUR FIVE", 320, 200, 10, 50, 17, 0, 1);
        assertEquals(1, menu.lastLineIndex);
        assertEquals(0, menu.COLOR);
    }

    @Test
    public void mainMenuItemsFollowTheStateAndLeadToTheirScreens()
    {
        menu.fullGameUnlocked = false;
        show(4);
        assertArrayEquals(new int[] { 110, 111, 112, 113, 114, 115, 116 }, menu.visibleMenuIds);
        // Pairs of item id and the screen that item opens.
        int[][] itemScreens = { { 111, 17 }, { 114, 23 }, { 115, 7 }, { 116, 19 }, { 110, 11 } };
        for (int i = 0; i < itemScreens.length; i++) {
            choose(4, itemScreens[i][0]);
            assertEquals(itemScreens[i][1], menu.SCREEN);
        }
        // The loading screen gives way to 27 on the next frame with no key.
        press(-99);
        assertEquals(27, menu.SCREEN);
        menu.fullGameUnlocked = true;
        choose(4, 110);
        assertEquals(18, menu.SCREEN);
        choose(4, 109);
        assertEquals(11, menu.SCREEN);

        String disneyUrl = menu.disneyUrl;
        menu.disneyUrl = null;
        show(4);
        assertArrayEquals(new int[] { 109, 110, 111, 113, 114, 115, 116 }, menu.visibleMenuIds);
        menu.disneyUrl = disneyUrl;
    }

    @Test
    public void subMenusActAndGoBack() throws Exception
    {
        show(1);
        // tick without paint: the right soft key answers the sound prompt as back, which turns
        // audio off.
        game.keyPressed(RIGHT_SOFT);
        game.tick();
        assertFalse(game.audioEnabled);
        assertEquals(2, menu.SCREEN);

        // Option 8 opens the about screen. Back goes to the options menu, then back again to the
        // main menu.
        choose(17, 8);
        assertEquals(8, menu.SCREEN);
        press(RIGHT_SOFT);
        assertEquals(17, menu.SCREEN);
        press(RIGHT_SOFT);
        assertEquals(4, menu.SCREEN);

        boolean audio = game.audioEnabled;
        boolean sound = menu.soundOn;
        choose(7, 50);
        choose(7, 51);
        assertEquals(!audio, game.audioEnabled);
        assertEquals(!sound, menu.soundOn);
        press(RIGHT_SOFT);
        assertEquals(4, menu.SCREEN);

        choose(4, 116);
        press(RIGHT_SOFT);
        assertEquals(4, menu.SCREEN);

        menu.fullGameUnlocked = false;
        // Starts a game: the loading screen, the plan name on the next frame, then fire into play
        // (12).
        choose(4, 110);
        press(-99);
        press(FIRE);
        assertEquals(12, menu.SCREEN);
        press(RIGHT_SOFT);
        // From pause, item 15 opens help and back returns to pause; item 11 goes back to play
        // through previousScreen.
        choose(14, 15);
        assertEquals(9, menu.SCREEN);
        press(RIGHT_SOFT);
        assertEquals(14, menu.SCREEN);
        choose(14, 11);
        assertEquals(12, menu.SCREEN);
    }

    @Test
    public void leavingAGameSavesItAndContinueComesBack()
    {
        menu.fullGameUnlocked = false;
        choose(4, 110);
        press(-99);
        press(FIRE);
        game.playerScore = 1234;
        game.progress.level = 3;
        GameData.levelStats[2][5] = 77;
        GameCore.trophies[1][2] = 1;
        GameCore.trophies[1][7] = 1;
        GameCore.bestScore = 999;
        // Back opens pause, item 16 opens the confirm dialog, and fire there saves and shows the
        // main menu.
        press(RIGHT_SOFT);
        choose(14, 16);
        press(FIRE);
        assertEquals(4, menu.SCREEN);
        assertEquals(109, menu.visibleMenuIds[0]);

        // The values are cleared, then reloaded with mode 1 to check that each comes back from the
        // stores.
        game.playerScore = 0;
        game.progress.level = 0;
        GameData.levelStats[2][5] = 0;
        GameCore.bestScore = 0;
        menu.fullGameUnlocked = false;
        menu.persistGameData((byte) 1, 2, 0);
        menu.persistProgress((byte) 1, 3, 0);
        assertEquals(1234, game.playerScore);
        assertEquals(3, game.progress.level);
        assertEquals(77, GameData.levelStats[2][5]);
        assertEquals(2, GameCore.spriteGroups[9][1].animation);
        assertEquals(999, GameCore.bestScore);
        assertTrue(menu.fullGameUnlocked);

        game.playCount = 5;
        menu.persistProgress((byte) 1, 9, 0);
        assertEquals(0, game.playCount);
        menu.persistSettings((byte) 1, 8, 0);
        assertEquals(1, game.planIndex);
        assertFalse(menu.fullGameUnlocked);
        assertTrue(game.firstRun);
        menu.persistSettings((byte) 1, 1, 0);
    }

    @Test
    public void anotherLanguageIsChosenAppliedAndKept()
    {
        // Item 52 opens the language menu with settings as the return screen; two downs and fire
        // pick the third language.
        choose(7, 52);
        assertEquals(13, menu.SCREEN);
        press(DOWN);
        press(DOWN);
        press(FIRE);
        assertEquals(7, menu.SCREEN);
        assertEquals("de", menu.selectedLanguage);
        assertEquals("EINSTELLUNGEN", game.getText(115));
        menu.selectedLanguage = "en";
        // Loading settings brings back the saved "de", which shows the choice was written; English
        // is then applied and saved again.
        menu.persistSettings((byte) 1, 1, 0);
        assertEquals("de", menu.selectedLanguage);
        menu.selectedLanguage = "en";
        menu.initLanguage();
        menu.persistSettings((byte) 0, 1, 0);
    }

    @Test
    public void jadUrlsResolveAndLinksAndTheDemoItemFollowTheJad() throws Exception
    {
        assertEquals("http://localhost/games", menu.portalUrl);
        assertEquals("http://localhost/program", menu.communityUrl);
        assertEquals("http://localhost/more?game=program&url=http%3a%2f%2flocalhost%2fprogram", menu.disneyUrl);
        assertEquals("http://localhost/program", menu.rimUrl);
        assertTrue(menu.demoMode);

        choose(4, 113);
        // The link opens asynchronously, so the test waits up to 2 seconds for the listener to see
        // it.
        for (int i = 0; i < 40 && !menu.portalUrl.equals(requestedUrl); i++)
            Thread.sleep(50);
        assertEquals(menu.portalUrl, requestedUrl);
        choose(4, 114);
        // Fire on the demo screen opens demoUrl.
        press(FIRE);
        for (int i = 0; i < 40 && !menu.demoUrl.equals(requestedUrl); i++)
            Thread.sleep(50);
        assertEquals("http://localhost/program/buy?lang=en", requestedUrl);

        // Item 114 is listed only while demoMode is on and demoUrl is set.
        menu.demoMode = false;
        show(4);
        assertTrue(Arrays.binarySearch(menu.visibleMenuIds, 114) < 0);
        menu.demoMode = true;
        String demoUrl = menu.demoUrl;
        menu.demoUrl = null;
        show(4);
        assertTrue(Arrays.binarySearch(menu.visibleMenuIds, 114) < 0);
        menu.demoUrl = demoUrl;
    }
}

/*
 * Drives the shared game with Phone key presses and reads its fields by name through Phone.get. In
 * these tests 34 is level select, 10 a level, 21 the in-game menu and 45 its hint, and main menu
 * items 1, 2 and 3 lead to states 7, 6 and 5. Changes are awaited with Phone.waitFor or waitFlag
 * rather than read once, and num and flag cast whatever Phone.get returns.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Issue 5: drives the menus and screens through MicroEmulator key codes. All tests share the one
 * running game, so each starts and ends on the main menu (state 4) with the cursor on item 0.
 */
public class MenuTest {

    /**
     * Runs at most eight rounds, 300 ms apart, while the state is not 4 or the game is hidden or
     * frozen. A frozen game is only waited out, a hidden one gets the right soft key, state 10 the
     * left soft key, state 21 moves to item 3 and confirms, and any other state gets the right
     * soft key. Afterwards state 4 and an unfrozen game are still awaited.
     */
    @Before
    public void toMainMenu() throws Exception {
        Phone.start();
        for (int i = 0; i < 8 && (Phone.state() != 4 || flag("hidden") || flag("frozen")); i++) {
            Thread.sleep(300);
            if (flag("frozen")) {
                continue;
            }
            if (flag("hidden")) {
                Phone.press(Phone.SOFT_RIGHT);
                continue;
            }
            switch (Phone.state()) {
                case 10:
                    Phone.press(Phone.SOFT_LEFT);
                    break;
                case 21: // in-game menu: item 3 saves and goes to the main menu
                    // The in-game menu cursor is read from hintTimer here, as in the in-game menu
                    // tests below.
                    while (num("hintTimer") != 3) {
                        Phone.press(Phone.DOWN);
                    }
                    Phone.press(Phone.OK);
                    break;
                default:
                    Phone.press(Phone.SOFT_RIGHT);
            }
        }
        Phone.waitFor("currentState", 4);
        waitFlag("frozen", false);
        // DOWN wraps from item 4 back to 0, so pressing it alone always reaches item 0.
        while (num("menuIndex") != 0) {
            Phone.press(Phone.DOWN);
        }
    }

    /** Leaves the shared game on the main menu for whichever test class runs next. */
    @After
    public void backToMainMenu() throws Exception {
        // As an @After step this runs even when the test fails, so later tests still start on the
        // main menu.
        toMainMenu();
    }

    @Test
    public void mainMenuMovesAndWrapsOverFiveItems() throws Exception {
        assertEquals(5, Messages.menuItems.length);
        assertWholeScreenDrawn();
        Phone.press(Phone.UP);
        assertEquals(4, num("menuIndex"));
        Phone.press(Phone.DOWN);
        assertEquals(0, num("menuIndex"));
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        assertEquals(2, num("menuIndex"));
        Phone.press(Phone.OK); // item 2: help
        Phone.waitFor("currentState", 6);
    }

    @Test
    public void levelSelectStartsUnlockedIgnoresLockedAndSavesBack() throws Exception {
        Phone.press(Phone.OK); // item 0: enter game
        Phone.waitFor("currentState", 34);
        waitFlag("frozen", false);
        // The test pairs row 0, column 1 with cellFlags[0][1], so the row must be settled before
        // moving right.
        Phone.waitFor("cursorRow2", 0);
        while (num("cursorCol") != 1) {
            Phone.press(Phone.RIGHT);
        }
        assertFalse(((boolean[][]) Phone.get("cellFlags"))[0][1]);
        Phone.press(Phone.OK); // locked cell: nothing happens
        // A locked cell gives no state change to wait for, so a fixed pause comes before checking
        // that nothing moved.
        Thread.sleep(500);
        assertEquals(34, Phone.state());
        assertFalse(flag("frozen"));
        Phone.press(Phone.SOFT_RIGHT); // saves and returns
        Phone.waitFor("currentState", 4);
        RecordStore rs = RecordStore.openRecordStore("100floors", false);
        assertTrue(rs.getNumRecords() > 0);
        rs.closeRecordStore();

        Phone.press(Phone.OK);
        Phone.waitFor("currentState", 34);
        waitFlag("frozen", false);
        while (num("cursorCol") != 0) {
            Phone.press(Phone.LEFT);
        }
        assertTrue(((boolean[][]) Phone.get("cellFlags"))[0][0]);
        Phone.press(Phone.OK); // unlocked cell 0 starts level 0
        Phone.waitFor("currentState", 10);
        assertEquals(0, num("stage"));
    }

    @Test
    public void inLevelLeftSoftOpensMenuRightSoftRestarts() throws Exception {
        enterLevel();
        Phone.press(Phone.SOFT_RIGHT); // replay: the level screen is entered again
        // The state stays 10 across a replay, so seeing frozen turn true and then false is what
        // shows the level was entered again.
        waitFlag("frozen", true);
        waitFlag("frozen", false);
        assertEquals(10, Phone.state());
        assertEquals(10, num("previousState"));
        Phone.press(Phone.SOFT_LEFT); // home icon: in-game menu
        Phone.waitFor("currentState", 21);
        assertEquals(0, num("hintTimer"));
        Phone.press(Phone.SOFT_RIGHT); // back to the level
        Phone.waitFor("currentState", 10);
    }

    @Test
    public void inGameMenuHintIsPagedAndRightSoftGoesBackToMenu() throws Exception {
        enterLevel();
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitFor("currentState", 21);
        waitFlag("frozen", false);
        Phone.press(Phone.OK); // item 0: hint
        Phone.waitFor("currentState", 45);
        // The hint screen must return to the in-game menu, state 21, not to the main menu.
        paged(21);
    }

    @Test
    public void helpIsPagedAndRightSoftGoesBack() throws Exception {
        select(2);
        Phone.waitFor("currentState", 6);
        paged(4);
    }

    @Test
    public void aboutIsPagedAndRightSoftGoesBack() throws Exception {
        select(3);
        Phone.waitFor("currentState", 5);
        paged(4);
    }

    @Test
    public void soundTogglesAndReturnsToMainMenu() throws Exception {
        select(1);
        Phone.waitFor("currentState", 7);
        waitFlag("frozen", false);
        assertWholeScreenDrawn();
        // Each OK flips soundOn, so two presses restore the starting value, whether it was on or
        // off.
        boolean on = flag("soundOn");
        Phone.press(Phone.OK);
        assertEquals(!on, flag("soundOn"));
        Phone.press(Phone.OK);
        assertEquals(on, flag("soundOn"));
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor("currentState", 4);
    }

    @Test
    public void soundFromInGameMenuReturnsToInGameMenu() throws Exception {
        enterLevel();
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitFor("currentState", 21);
        waitFlag("frozen", false);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        // Item 2 of the in-game menu is sound, and leaving it goes back to 21, where it came from.
        assertEquals(2, num("hintTimer"));
        Phone.press(Phone.OK);
        Phone.waitFor("currentState", 7);
        waitFlag("frozen", false);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor("currentState", 21);
    }

    @Test
    public void hideNotifyPausesAndRightSoftResumes() throws Exception {
        ((Game) Phone.instance()).hideNotify();
        assertTrue(flag("hidden"));
        Phone.press(Phone.OK); // ignored while paused
        assertTrue(flag("hidden"));
        assertEquals(4, Phone.state());
        ((Game) Phone.instance()).showNotify();
        // After showNotify the right soft key is pressed, and hidden must clear within the
        // ten-second wait.
        Phone.press(Phone.SOFT_RIGHT);
        waitFlag("hidden", false);
        assertEquals(4, Phone.state());
    }

    /**
     * The item must be 0 to 4, the values menuIndex takes, or the loop does not end.
     */
    private static void select(int item) throws Exception {
        while (num("menuIndex") != item) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.OK);
    }

    /**
     * Starts the row 0, column 0 cell, which the level-select test shows unlocked, and returns
     * once the level screen is unfrozen.
     */
    private static void enterLevel() throws Exception {
        select(0);
        Phone.waitFor("currentState", 34);
        waitFlag("frozen", false);
        while (num("cursorCol") != 0) {
            Phone.press(Phone.LEFT);
        }
        while (num("cursorRow2") != 0) {
            Phone.press(Phone.UP);
        }
        Phone.press(Phone.OK);
        Phone.waitFor("currentState", 10);
        waitFlag("frozen", false);
    }

    /** Pages right and left (wrapping over pageCount), then goes back with the right soft key. */
    private static void paged(int back) throws Exception {
        waitFlag("frozen", false);
        assertWholeScreenDrawn();
        Thread.sleep(200); // one paint, which counts the pages
        // RIGHT from page 0 gives 1 % pages, and two LEFTs then wrap to pages - 1. With 3 pages
        // that is 0, 1, 0, 2, and with 1 page every step stays at 0.
        assertEquals(0, num("pageNumber"));
        int pages = num("pageCount");
        assertTrue("pageCount " + pages, pages >= 1);
        Phone.press(Phone.RIGHT);
        assertEquals(1 % pages, num("pageNumber"));
        Phone.press(Phone.LEFT);
        Phone.press(Phone.LEFT);
        assertEquals(pages - 1, num("pageNumber"));
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor("currentState", back);
    }

    /** Paints the screen over a red one: a text screen must leave none of the one before. */
    private static void assertWholeScreenDrawn() throws Exception {
        // Calls paint directly on a pure red 320 by 240 image, so any pixel still red fails, even
        // one the screen drew red itself. The mask drops the alpha byte that getRGB returns.
        Image screen = Image.createImage(320, 240);
        Graphics g = screen.getGraphics();
        g.setColor(0xff0000);
        g.fillRect(0, 0, 320, 240);
        Game.getInstance().paint(g);
        int[] rgb = new int[320 * 240];
        screen.getRGB(rgb, 0, 320, 0, 0, 320, 240);
        for (int i = 0; i < rgb.length; i++) {
            assertTrue("pixel " + i % 320 + "," + i / 320 + " left as it was", (rgb[i] & 0xffffff) != 0xff0000);
        }
    }

    /**
     * Any boxed number works, so byte, short and int fields all read as int.
     */
    private static int num(String name) throws Exception {
        return ((Number) Phone.get(name)).intValue();
    }

    private static boolean flag(String name) throws Exception {
        return ((Boolean) Phone.get(name)).booleanValue();
    }

    /**
     * Polls every 20 ms and throws AssertionError naming the field after ten seconds, so a stuck
     * flag fails the test instead of blocking it.
     */
    private static void waitFlag(String name, boolean value) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (flag(name) != value) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(name + " is not " + value);
            }
            Thread.sleep(20);
        }
    }
}

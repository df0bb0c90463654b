package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The wrong moves of levels 2 to 7 that make the level's code reset. Level 5 (hold) and level 7
 * (knock code) reset; the wrong moves of levels 2, 3, 4 and 6 do nothing. Each test enters its
 * level from wherever the shared game is, so the tests do not depend on their order.
 */
public class WrongMoves02to07Test {

    @Test
    public void level5LettingGoEarlyResetsTheHold() throws Exception {
        enter(5);
        Play.moveTo(257, 107);
        Play.keyDown(Phone.OK);
        Play.until("deathCount", 20);
        Play.keyUp(Phone.OK);
        Thread.sleep(150);
        assertEquals(0, Game.deathCount);
        Thread.sleep(1000);
        assertEquals(0, Game.deathCount);
        assertEquals(4, Phone.stage());
    }

    @Test
    public void level7AWrongKnockCountStartsTheCodeAgain() throws Exception {
        enter(7);
        Play.moveTo(186, 110);
        Play.knock(2);
        assertEquals(1, Game.lv6Step);
        Play.knock(1);
        assertEquals(0, Game.lv6Step);
        assertEquals(0, Game.lv6Taps);
        assertEquals(6, Phone.stage());
    }

    /**
     * Opens level n: from the main menu as Play.open does, or, when a level is running, through
     * the in-game menu's level select entry.
     */
    private static void enter(int n) throws Exception {
        Phone.start();
        if (Phone.state() != 10) {
            Play.open(n);
            return;
        }
        for (int i = 0; i < n; i++) {
            Game.cellFlags[i / 5][i % 5] = true;
        }
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitFor("currentState", 21);
        while (((Number) Phone.get("hintTimer")).intValue() != 4) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.OK);
        Phone.waitFor("currentState", 34);
        Thread.sleep(500);
        while (Game.cursorRow2 != (n - 1) / 5) {
            Phone.press(Phone.DOWN);
        }
        while (Game.cursorCol != (n - 1) % 5) {
            Phone.press(Phone.RIGHT);
        }
        Phone.press(Phone.OK);
        Play.waitLevel(n);
    }
}

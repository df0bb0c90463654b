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
        Play.until("lv4HoldTime", 20);
        Play.keyUp(Phone.OK);
        Thread.sleep(150);
        assertEquals(0, Game.lv4HoldTime);
        Thread.sleep(1000);
        assertEquals(0, Game.lv4HoldTime);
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

    /** Opens level n: from the main menu, or, when a level is running, through the in-game menu. */
    private static void enter(int n) throws Exception {
        Phone.start();
        if (Phone.state() != 10) {
            Play.open(n);
        } else {
            Play.switchTo(n);
        }
    }
}

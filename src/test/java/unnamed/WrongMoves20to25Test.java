/*
 * Checks resets of levels 20, 23 and 25 against the shared emulator. level() enters each level,
 * the first time from the main menu and afterwards through the in-game menu. The tests then tap
 * fixed screen points through Play and read Game's fields: level 20 plays a note out of turn,
 * level 23 presses a colour button on a mismatched picture after one right press, and level 25
 * presses one button a fifth time.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Wrong moves that reset levels 20, 23 and 25. Each test opens its level afresh. */
public class WrongMoves20to25Test {
    /**
     * Screen points of level 20's keys; right, middle, left sets notes 0, 1 and 2 in turn.
     */
    private static final int[] KEY_LEFT = {149, 190};
    private static final int[] KEY_MIDDLE = {186, 188};
    private static final int[] KEY_RIGHT = {222, 190};
    /**
     * Level 25's buttons, indexed 0 to 2 in the same order as lv24IndexA, B and C.
     */
    private static final int[][] LAMP_BUTTONS = {{131, 181}, {184, 181}, {240, 181}};

    /**
     * Static, so only the first test run in this class starts from the main menu.
     */
    private static boolean started;

    /** Opens level n: the first time from the main menu, later through the in-game menu. */
    private static void level(int n) throws Exception {
        if (!started) {
            started = true;
            Play.open(n);
            return;
        }
        Play.switchTo(n);
    }

    private static void tap(int[] at) throws Exception {
        Play.tap(at[0], at[1]);
    }

    /**
     * All note flags false means the tune is back at its start.
     */
    private static void assertTuneReset() {
        for (int i = 0; i < Game.lv19Sequence.length; i++) {
            assertFalse("note " + i, Game.lv19Sequence[i]);
        }
    }

    @Test
    public void level20LeftKeyOutOfTurnResetsTheTune() throws Exception {
        level(20);
        tap(KEY_RIGHT);
        assertTrue(Game.lv19Sequence[0]);
        // The correct second note is middle, so left here is out of turn.
        tap(KEY_LEFT);
        assertTuneReset();
    }

    @Test
    public void level20MiddleKeyOutOfTurnResetsTheTune() throws Exception {
        level(20);
        tap(KEY_RIGHT);
        tap(KEY_MIDDLE);
        assertTrue(Game.lv19Sequence[1]);
        // Middle again instead of the third note, left.
        tap(KEY_MIDDLE);
        assertTuneReset();
    }

    @Test
    public void level20RightKeyOutOfTurnResetsTheTune() throws Exception {
        level(20);
        tap(KEY_RIGHT);
        tap(KEY_MIDDLE);
        tap(KEY_LEFT);
        assertTrue(Game.lv19Sequence[2]);
        tap(KEY_RIGHT);
        assertTuneReset();
    }

    /** Level 23: after one right colour, presses button b while the picture is another colour. */
    private static void wrongColourAt(int b) throws Exception {
        level(23);
        // Sets the streak to 1 first, so a drop to 0 can only come from the wrong press.
        Play.pressRightColour();
        assertEquals(1, Game.lv22Streak);
        int[] at = Play.COLOUR_BUTTONS[b];
        // Tries for up to a minute. It presses only while the door's picture maps to another
        // button and lv22Time is below 30; for example picture 2 maps to button 0, so at b = 0 the
        // loop waits for a different picture.
        long end = System.currentTimeMillis() + 60000;
        while (Game.lv22Streak == 1 && System.currentTimeMillis() < end) {
            Play.moveTo(at[0], at[1]);
            if (Play.colourButton(Game.lv22Signal) != b && Game.lv22Time < 30) {
                Phone.press(Phone.OK);
            } else {
                Thread.sleep(20);
            }
        }
        assertEquals(0, Game.lv22Streak);
    }

    @Test
    public void level23LeftButtonOnAnotherColourResetsTheStreak() throws Exception {
        wrongColourAt(0);
    }

    @Test
    public void level23MiddleButtonOnAnotherColourResetsTheStreak() throws Exception {
        wrongColourAt(1);
    }

    @Test
    public void level23RightButtonOnAnotherColourResetsTheStreak() throws Exception {
        wrongColourAt(2);
    }

    /** Level 25: one press of another button, then five of button b; the fifth resets all. */
    private static void fifthPressAt(int b) throws Exception {
        level(25);
        // (b + 1) % 3 picks another button first, e.g. b = 2 gives button 0.
        tap(LAMP_BUTTONS[(b + 1) % 3]);
        for (int i = 0; i < 4; i++) {
            tap(LAMP_BUTTONS[b]);
        }
        Game game = Game.getInstance();
        // After four presses the index of button b reads 4; the array selects A, B or C by b.
        assertEquals(4, new int[] {game.lv24IndexA, game.lv24IndexB, game.lv24IndexC}[b]);
        assertTrue(lampsLit() > 0);
        tap(LAMP_BUTTONS[b]);
        assertEquals(0, game.lv24IndexA);
        assertEquals(0, game.lv24IndexB);
        assertEquals(0, game.lv24IndexC);
        assertEquals(0, lampsLit());
    }

    /**
     * Counts lamp slots set in any of the three input arrays; 0 after the fifth press shows every
     * lamp went out.
     */
    private static int lampsLit() {
        int lit = 0;
        for (int i = 0; i < Game.inputLeft.length; i++) {
            if (Game.inputLeft[i] || Game.inputMid[i] || Game.inputRight[i]) {
                lit++;
            }
        }
        return lit;
    }

    @Test
    public void level25FifthPressOfTheFirstButtonResetsAllLamps() throws Exception {
        fifthPressAt(0);
    }

    @Test
    public void level25FifthPressOfTheSecondButtonResetsAllLamps() throws Exception {
        fifthPressAt(1);
    }

    @Test
    public void level25FifthPressOfTheThirdButtonResetsAllLamps() throws Exception {
        fifthPressAt(2);
    }
}

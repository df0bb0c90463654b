/*
 * Checks that wrong or early taps in levels 8 to 13 clear every step flag of the level. Each test
 * enters its level through start(), which reuses the shared emulator, taps known screen points to
 * set one or two steps, then makes one wrong move and asserts the level's anyLv helper is false.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Wrong moves that reset levels 8 to 13. Each test starts its level afresh. */
public class WrongMoves08to13Test {
    /**
     * Static, so it stays set for the later tests of this class; only the first call assumes the
     * game is at the main menu.
     */
    private static boolean running;

    /**
     * Starts level n: from the main menu the first time, then by
     * the replay key or through the in-game menu and the level select.
     */
    private static void start(int n) throws Exception {
        if (!running) {
            running = true;
            Play.open(n);
            return;
        }
        // Stage counts from 0, so level 8 is stage 7; when that level is already running, the
        // right soft key replays it in place, otherwise the level select is reached through the
        // in-game menu.
        if (Game.currentState == 10 && Phone.stage() == n - 1) {
            Phone.press(Phone.SOFT_RIGHT);
            // Before the key, every condition waitLevel checks already holds, so without this
            // pause it could return before the replay has begun.
            Thread.sleep(500);
            Play.waitLevel(n);
        } else {
            Play.switchTo(n);
        }
    }

    /**
     * Level 8's four step flags; false after a wrong tap shows that all of them were cleared.
     */
    private static boolean anyLv7() {
        return Game.lv7Step1 || Game.lv7Step2 || Game.lv7Step3 || Game.lv7Step4;
    }

    private static boolean anyLv9() {
        return Game.lv9Step1 || Game.lv9Step2 || Game.lv9Step3 || Game.lv9Step4 || Game.lv9Step5;
    }

    private static boolean anyLv10() {
        return Game.lv10Step1 || Game.lv10Step2 || Game.lv10Step3 || Game.lv10Step4;
    }

    private static boolean anyLv11() {
        return Game.lv11Step1 || Game.lv11Step2 || Game.lv11Step3 || Game.lv11Step4;
    }

    private static boolean anyLv12() {
        return Game.lv12Step1 || Game.lv12Step2 || Game.lv12Step3 || Game.lv12Step4
                || Game.lv12Step5 || Game.lv12Step6 || Game.lv12Step7 || Game.lv12Step8;
    }

    @Test
    public void level08SecondMarkAgainResets() throws Exception {
        start(8);
        Play.tap(148, 78);
        Play.tap(221, 111);
        assertTrue(Game.lv7Step2);
        // The cursor has not moved, so OK repeats the second mark, which must reset instead of
        // counting as a further step.
        Phone.press(Phone.OK);
        assertFalse(anyLv7());
    }

    @Test
    public void level08ThirdMarkTooEarlyResets() throws Exception {
        start(8);
        Play.tap(148, 78);
        assertTrue(Game.lv7Step1);
        // Jumps from the first mark to the third one's position, skipping the second.
        Play.tap(147, 113);
        assertFalse(anyLv7());
    }

    @Test
    public void level08FourthMarkTooEarlyResets() throws Exception {
        start(8);
        Play.tap(148, 78);
        assertTrue(Game.lv7Step1);
        Play.tap(222, 80);
        assertFalse(anyLv7());
    }

    @Test
    public void level10DogAgainResets() throws Exception {
        start(10);
        Play.tap(185, 47);
        Play.tap(257, 74);
        assertTrue(Game.lv9Step2);
        Phone.press(Phone.OK);
        assertFalse(anyLv9());
    }

    @Test
    public void level10AppleTooEarlyResets() throws Exception {
        start(10);
        Play.tap(185, 47);
        assertTrue(Game.lv9Step1);
        // Skipping from the first step to the apple must reset.
        Play.tap(105, 131);
        assertFalse(anyLv9());
    }

    @Test
    public void level10PlaneTooEarlyResets() throws Exception {
        start(10);
        Play.tap(185, 47);
        assertTrue(Game.lv9Step1);
        Play.tap(255, 131);
        assertFalse(anyLv9());
    }

    @Test
    public void level10MoonTooEarlyResets() throws Exception {
        start(10);
        Play.tap(185, 47);
        assertTrue(Game.lv9Step1);
        Play.tap(107, 71);
        assertFalse(anyLv9());
    }

    @Test
    public void level11SecondIconAgainResets() throws Exception {
        start(11);
        Play.tap(222, 138);
        Play.tap(196, 110);
        assertTrue(Game.lv10Step2);
        // Repeating the second icon in place instead of moving on.
        Phone.press(Phone.OK);
        assertFalse(anyLv10());
    }

    @Test
    public void level11ThirdIconTooEarlyResets() throws Exception {
        start(11);
        Play.tap(222, 138);
        assertTrue(Game.lv10Step1);
        Play.tap(171, 83);
        assertFalse(anyLv10());
    }

    @Test
    public void level11FourthIconTooEarlyResets() throws Exception {
        start(11);
        Play.tap(222, 138);
        assertTrue(Game.lv10Step1);
        Play.tap(143, 138);
        assertFalse(anyLv10());
    }

    @Test
    public void level12SecondArrowAgainResets() throws Exception {
        start(12);
        Play.tap(184, 166);
        Play.tap(197, 179);
        assertTrue(Game.lv11Step2);
        Phone.press(Phone.OK);
        assertFalse(anyLv11());
    }

    @Test
    public void level12ThirdArrowTooEarlyResets() throws Exception {
        start(12);
        Play.tap(184, 166);
        assertTrue(Game.lv11Step1);
        Play.tap(171, 179);
        assertFalse(anyLv11());
    }

    @Test
    public void level12LastArrowTooEarlyResets() throws Exception {
        start(12);
        Play.tap(184, 166);
        assertTrue(Game.lv11Step1);
        Play.tap(184, 191);
        assertFalse(anyLv11());
    }

    @Test
    public void level13LeftTwiceResets() throws Exception {
        start(13);
        Play.tap(66, 226);
        assertTrue(Game.lv12Step1);
        // OK in place repeats the left press, which the level takes as wrong.
        Phone.press(Phone.OK);
        assertFalse(anyLv12());
    }

    @Test
    public void level13FourthPressRightResets() throws Exception {
        start(13);
        Play.tap(66, 226);
        Play.tap(294, 226);
        // A second press at the right position sets step 3; the next OK, a third right press in a
        // row, must clear all steps.
        Phone.press(Phone.OK);
        assertTrue(Game.lv12Step3);
        Phone.press(Phone.OK);
        assertFalse(anyLv12());
    }
}

/*
 * Level 15 presses and releases OK on one spot every 160 ms, at most 200 times, and stops early
 * once Game.puzzleSolved is set.
 */
package unnamed;

import org.junit.Test;

public class Level15Test {
    @Test
    public void mashOkOnTheDoorUntilTheBarIsFull() throws Exception {
        Play.open(15);
        Play.moveTo(184, 110);
        for (int i = 0; i < 200 && !Game.puzzleSolved; i++) {
            Play.keyDown(Phone.OK);
            Thread.sleep(80);
            Play.keyUp(Phone.OK);
            Thread.sleep(80);
        }
        Play.solved(15);
    }
}

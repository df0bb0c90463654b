/*
 * Level 3 is solved by one tap, key 1, a move to one spot and six OK presses there.
 */
package unnamed;

import org.junit.Test;

public class Level03Test {
    @Test
    public void takeTheAxeAndBreakTheWall() throws Exception {
        Play.open(3);
        Play.tap(133, 45);
        Phone.press('1');
        Play.moveTo(185, 110);
        for (int i = 0; i < 6; i++) {
            Phone.press(Phone.OK);
        }
        Play.solved(3);
    }
}

/*
 * Level 16 taps three points, with one OK after the first tap and seven after the third, then
 * checks solved.
 */
package unnamed;

import org.junit.Test;

public class Level16Test {
    @Test
    public void turnTheThreeArrowsToOneZeroSeven() throws Exception {
        Play.open(16);
        Play.tap(116, 54);
        Phone.press(Phone.OK);
        Play.tap(185, 38);
        Play.tap(255, 55);
        for (int i = 1; i < 8; i++) {
            Phone.press(Phone.OK);
        }
        Play.solved(16);
    }
}

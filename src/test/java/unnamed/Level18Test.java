/*
 * Level 18 taps three points at y 151 and follows them with four, four and three OK presses, then
 * checks solved.
 */
package unnamed;

import org.junit.Test;

public class Level18Test {
    @Test
    public void stackFiveFiveFourFlowers() throws Exception {
        Play.open(18);
        Play.tap(151, 151);
        for (int i = 1; i < 5; i++) {
            Phone.press(Phone.OK);
        }
        Play.tap(186, 151);
        for (int i = 1; i < 5; i++) {
            Phone.press(Phone.OK);
        }
        Play.tap(220, 151);
        // Because the loop starts at 1, this one gives three presses, not four.
        for (int i = 1; i < 4; i++) {
            Phone.press(Phone.OK);
        }
        Play.solved(18);
    }
}

/*
 * Opens level 2, taps a point, presses OK once, then expects the level solved.
 */
package unnamed;

import org.junit.Test;

public class Level02Test {
    @Test
    public void moveTheBoxThenTapTheArrow() throws Exception {
        Play.open(2);
        Play.tap(212, 208);
        Phone.press(Phone.OK);
        Play.solved(2);
    }
}

/*
 * Level 10 taps five screen points in a fixed order and then expects the level solved.
 */
package unnamed;

import org.junit.Test;

public class Level10Test {
    @Test
    public void fivePicturesInOrderOpenTheDoor() throws Exception {
        Play.open(10);
        Play.tap(185, 47);
        Play.tap(257, 74);
        Play.tap(105, 131);
        Play.tap(255, 131);
        Play.tap(107, 71);
        Play.solved(10);
    }
}

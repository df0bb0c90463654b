/*
 * Level 11 taps one point low on the screen, then four more, before checking the level is solved.
 */
package unnamed;

import org.junit.Test;

public class Level11Test {
    @Test
    public void boardThenIconsRightToLeftOpenTheDoor() throws Exception {
        Play.open(11);
        Play.tap(107, 190);
        Play.tap(222, 138);
        Play.tap(196, 110);
        Play.tap(171, 83);
        Play.tap(143, 138);
        Play.solved(11);
    }
}

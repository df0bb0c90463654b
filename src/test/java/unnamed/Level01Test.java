/*
 * Opens level 1, taps one screen point and expects the level solved.
 */
package unnamed;

import org.junit.Test;

public class Level01Test {
    @Test
    public void greenArrowOpensTheDoor() throws Exception {
        Play.open(1);
        Play.tap(260, 87);
        Play.solved(1);
    }
}

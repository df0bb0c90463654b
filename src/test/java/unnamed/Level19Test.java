/*
 * Level 19 taps four points, three along y 75 and one at 255,96, then checks solved.
 */
package unnamed;

import org.junit.Test;

public class Level19Test {
    @Test
    public void lightAllFourSawButtons() throws Exception {
        Play.open(19);
        Play.tap(140, 75);
        Play.tap(174, 75);
        Play.tap(214, 75);
        Play.tap(255, 96);
        Play.solved(19);
    }
}

/*
 * Level 12 presses key 1 first, then taps one point and four more around 184,179 before checking
 * solved.
 */
package unnamed;

import org.junit.Test;

public class Level12Test {
    @Test
    public void axeOnTheLionThenFourArrowsOpenTheDoor() throws Exception {
        Play.open(12);
        Phone.press('1');
        Play.tap(120, 136);
        Play.tap(184, 166);
        Play.tap(197, 179);
        Play.tap(171, 179);
        Play.tap(184, 191);
        Play.solved(12);
    }
}

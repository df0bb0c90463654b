/*
 * Level 6 takes three taps, key 3 and one more tap before the solved check.
 */
package unnamed;

import org.junit.Test;

public class Level06Test {
    @Test
    public void fitTheScrewAndTightenIt() throws Exception {
        Play.open(6);
        Play.tap(97, 201);
        Play.tap(233, 157);
        Play.tap(80, 225);
        Phone.press('3');
        Play.tap(232, 152);
        Play.solved(6);
    }
}

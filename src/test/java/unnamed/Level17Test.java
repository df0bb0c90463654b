/*
 * Level 17 taps four points, with one OK press after the second tap, before the solved check.
 */
package unnamed;

import org.junit.Test;

public class Level17Test {
    @Test
    public void shadeThePanelsGreyWhiteBlackWhite() throws Exception {
        Play.open(17);
        Play.tap(138, 120);
        Play.tap(170, 100);
        Phone.press(Phone.OK);
        Play.tap(198, 100);
        Play.tap(228, 120);
        Play.solved(17);
    }
}

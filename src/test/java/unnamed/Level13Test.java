/*
 * Level 13 alternates taps on two points at y 226 with OK presses, one, then two, then one, before
 * the solved check.
 */
package unnamed;

import org.junit.Test;

public class Level13Test {
    @Test
    public void barCountsOnTheTwoButtonsOpenTheDoor() throws Exception {
        Play.open(13);
        Play.tap(66, 226);
        Play.tap(294, 226);
        Phone.press(Phone.OK);
        Play.tap(66, 226);
        Phone.press(Phone.OK);
        Phone.press(Phone.OK);
        Play.tap(294, 226);
        Phone.press(Phone.OK);
        Play.solved(13);
    }
}

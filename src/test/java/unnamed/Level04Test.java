/*
 * Level 4 gives three spots 4, 2 and 3 OK presses and then taps a fourth spot before the solved
 * check.
 */
package unnamed;

import org.junit.Test;

public class Level04Test {
    @Test
    public void setTheFourButtonsToTheSmallButtonsColours() throws Exception {
        Play.open(4);
        Play.moveTo(157, 85);
        pressOk(4);
        Play.moveTo(212, 85);
        pressOk(2);
        Play.moveTo(157, 135);
        pressOk(3);
        Play.tap(212, 135);
        Play.solved(4);
    }

    /**
     * Presses OK the given number of times, so a zero or negative count presses nothing.
     */
    private static void pressOk(int times) throws Exception {
        for (int i = 0; i < times; i++) {
            Phone.press(Phone.OK);
        }
    }
}

/*
 * Level 7 moves to one spot and calls Play.knock with 2, 3, 1 and 2 in that order.
 */
package unnamed;

import org.junit.Test;

public class Level07Test {
    @Test
    public void knockTwoThreeOneTwo() throws Exception {
        Play.open(7);
        Play.moveTo(186, 110);
        int[] knocks = {2, 3, 1, 2};
        for (int k = 0; k < knocks.length; k++) {
            Play.knock(knocks[k]);
        }
        Play.solved(7);
    }
}

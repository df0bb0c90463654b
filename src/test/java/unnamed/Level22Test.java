/*
 * Level 22 taps each of six points the number of times given in its third entry, then checks the
 * level is solved.
 */
package unnamed;

import org.junit.Test;

public class Level22Test {
    @Test
    public void flagCountsOpenTheDoor() throws Exception {
        Play.open(22);
        // Tiles start at 1..6 and show 4-3-5-5-2-4 after 3, 1, 2, 1, 3 and 4 taps.
        int[][] tiles = {{173, 74, 3}, {149, 99, 1}, {221, 101, 2}, {172, 123, 1}, {149, 147, 3},
            {198, 148, 4}};
        // Each t is {x, y, taps}, so a count of 0 would skip that point.
        for (int[] t : tiles) {
            for (int i = 0; i < t[2]; i++) {
                Play.tap(t[0], t[1]);
            }
        }
        Play.solved(22);
    }
}

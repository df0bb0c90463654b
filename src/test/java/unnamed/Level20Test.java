/*
 * Level 20 plays a 13-note tune on three points named LEFT, MIDDLE and RIGHT, then checks that the
 * level is solved.
 */
package unnamed;

import org.junit.Test;

public class Level20Test {
    /**
     * Each key is an x, y pair that is passed to Play.tap.
     */
    private static final int[] LEFT = {149, 190};
    private static final int[] MIDDLE = {186, 188};
    private static final int[] RIGHT = {222, 190};

    @Test
    public void pianoTuneOpensTheDoor() throws Exception {
        Play.open(20);
        int[][] tune = {RIGHT, MIDDLE, LEFT, MIDDLE, RIGHT, RIGHT, RIGHT, LEFT, MIDDLE, MIDDLE,
            RIGHT, MIDDLE, LEFT};
        for (int[] key : tune) {
            Play.tap(key[0], key[1]);
        }
        Play.solved(20);
    }
}

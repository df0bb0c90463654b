/*
 * Level 9 taps six cells: four along y 111 and two at x 173, one above and one below.
 */
package unnamed;

import org.junit.Test;

public class Level09Test {
    @Test
    public void swordShapeOfBlackSquaresOpensTheDoor() throws Exception {
        Play.open(9);
        Play.tap(173, 87);
        Play.tap(149, 111);
        Play.tap(173, 111);
        Play.tap(197, 111);
        Play.tap(221, 111);
        Play.tap(173, 135);
        Play.solved(9);
    }
}

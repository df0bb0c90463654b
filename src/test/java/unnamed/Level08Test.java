/*
 * Level 8 expects these four taps, in this exact order, to solve it.
 */
package unnamed;

import org.junit.Test;

public class Level08Test {
    @Test
    public void fourMarksInOrderOpenTheDoor() throws Exception {
        Play.open(8);
        Play.tap(148, 78);
        Play.tap(221, 111);
        Play.tap(147, 113);
        Play.tap(222, 80);
        Play.solved(8);
    }
}

/*
 * Level 23 calls Play.pressRightColour five times and then expects the level solved.
 */
package unnamed;

import org.junit.Test;

public class Level23Test {
    @Test
    public void fiveRightColoursInARowOpenTheDoor() throws Exception {
        Play.open(23);
        for (int i = 0; i < 5; i++) {
            Play.pressRightColour();
        }
        Play.solved(23);
    }
}

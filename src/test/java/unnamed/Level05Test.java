/*
 * Level 5 holds OK on one spot until lv4HoldTime reaches 51, releases it, and pauses before
 * checking solved.
 */
package unnamed;

import org.junit.Test;

public class Level05Test {
    @Test
    public void holdTheGreenButtonUntilAllLightsAreOn() throws Exception {
        Play.open(5);
        Play.moveTo(257, 107);
        Play.keyDown(Phone.OK);
        Play.until("lv4HoldTime", 51);
        Play.keyUp(Phone.OK);
        Thread.sleep(150);
        Play.solved(5);
    }
}

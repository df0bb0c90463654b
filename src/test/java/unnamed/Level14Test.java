/*
 * Level 14 holds OK for 300 ms on one spot, then holds it on another until Game.lv13Position reads
 * 7.
 */
package unnamed;

import org.junit.Test;

public class Level14Test {
    @Test
    public void releaseTheGreenButtonWhenTheLampPointsToSeven() throws Exception {
        Play.open(14);
        Play.moveTo(181, 204);
        Play.keyDown(Phone.OK);
        Thread.sleep(300);
        Play.keyUp(Phone.OK);
        Thread.sleep(150);
        Play.moveTo(256, 108);
        Play.keyDown(Phone.OK);
        // The poll gives up after ten seconds and releases the key anyway, letting the solved
        // check decide.
        long end = System.currentTimeMillis() + 10000;
        while (Game.lv13Position != 7 && System.currentTimeMillis() < end) {
            Thread.sleep(1);
        }
        Play.keyUp(Phone.OK);
        Play.solved(14);
    }
}

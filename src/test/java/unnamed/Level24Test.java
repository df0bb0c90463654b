package unnamed;

import org.junit.Test;

public class Level24Test {
    private static final int[] LEFT = {131, 183};
    private static final int[] RIGHT = {241, 183};

    @Test
    public void alienWalksTheRouteOut() throws Exception {
        Play.open(24);
        // 1 R 2 R 7 L 3 L 9 R 4 L 8 R 6 R
        int[][] route = {RIGHT, RIGHT, LEFT, LEFT, RIGHT, LEFT, RIGHT, RIGHT};
        for (int[] arrow : route) {
            Play.tap(arrow[0], arrow[1]);
            waitWalked();
        }
        Play.solved(24);
    }

    /** Waits until the alien has walked to the next door. */
    private static void waitWalked() throws Exception {
        long end = System.currentTimeMillis() + 15000;
        Thread.sleep(200);
        while ((Game.lv23LeftUsed || Game.lv23RightUsed) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }
}

/*
 * Starts the game and checks that it reaches state 4 with exactly one live thread running
 * Game.run.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GameStartTest {
    @Test
    public void startsOnTheMainMenuWithOneCanvas() throws Exception {
        Phone.start();
        assertEquals(4, Phone.state());
        int games = 0;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement e : t.getStackTrace()) {
                // A thread counts once if any frame on its stack is Game.run, and the break stops
                // it from being counted twice.
                if (e.getClassName().equals("unnamed.Game") && e.getMethodName().equals("run")) {
                    games++;
                    break;
                }
            }
        }
        assertEquals(1, games);
    }
}

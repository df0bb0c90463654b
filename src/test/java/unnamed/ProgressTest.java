package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ProgressTest {
    /**
     * A solved level is saved; entering the game reads the unlock grid back from the record
     * store, as a new start of the program does.
     */
    @Test
    public void enteringTheGameReadsSavedProgressBack() throws Exception {
        Play.open(1);
        Play.tap(260, 87);
        Play.solved(1);
        Phone.press(Phone.SOFT_LEFT); // in-game menu
        Phone.waitFor("currentState", 21);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.OK); // item 3: save and back to the main menu
        Phone.waitFor("currentState", 4);
        for (boolean[] row : Game.cellFlags) {
            java.util.Arrays.fill(row, false);
        }
        Phone.press(Phone.OK); // enter game
        Phone.waitFor("currentState", 34);
        assertTrue(Game.cellFlags[0][0]);
        assertTrue(Game.cellFlags[0][1]);
    }
}

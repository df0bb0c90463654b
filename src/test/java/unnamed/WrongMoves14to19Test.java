package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The wrong moves of levels 14 to 19 that make the level's code reset. Levels 15 to 19 have none:
 * their taps only cycle or toggle, and level 15's bar drains on its own.
 */
public class WrongMoves14to19Test {

    /** The level 14 door, the only object of type 18. */
    private static Sprite door() {
        for (int i = 0; i < Game.objects.size; i++) {
            Sprite s = (Sprite) Game.objects.get(i);
            if (s != null && s.type == 18) {
                return s;
            }
        }
        throw new AssertionError("no level 14 door");
    }

    @Test
    public void level14ReleasingTheGreenButtonAwayFromSevenResetsTheLamp() throws Exception {
        Play.open(14);
        Play.moveTo(256, 108);
        Play.keyDown(Phone.OK);
        long end = System.currentTimeMillis() + 10000;
        while (Game.lv13Position != 3 && System.currentTimeMillis() < end) {
            Thread.sleep(1);
        }
        Play.keyUp(Phone.OK);
        assertTrue(door().getFrame() > 1);
        Thread.sleep(300);
        assertEquals(0, Game.lv13Position);
        assertEquals(0, Game.lv13HoldTime);
        assertEquals(0, door().getFrame());
        assertFalse(Game.puzzleSolved);
        assertEquals(13, Phone.stage());
    }
}

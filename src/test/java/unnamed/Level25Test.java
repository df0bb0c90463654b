/*
 * Level 25 taps three points 4, 3 and 2 times, taps one more point, and waits for currentState 34.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class Level25Test {
    @Test
    public void allLampsThenBlueDotEndsTheGame() throws Exception {
        Play.open(25);
        int[][] presses = {{131, 181, 4}, {184, 181, 3}, {240, 181, 2}};
        for (int[] b : presses) {
            for (int i = 0; i < b[2]; i++) {
                Play.tap(b[0], b[1]);
            }
        }
        Play.tap(259, 43);
        Phone.waitFor("currentState", 34);
        // Solving must mark cell 4,4 and save 1 at byte 24 of record getNextRecordID() - 1, the
        // newest ID in 100floors.
        assertTrue(Game.cellFlags[4][4]);
        RecordStore rs = RecordStore.openRecordStore("100floors", false);
        byte[] saved = rs.getRecord(rs.getNextRecordID() - 1);
        rs.closeRecordStore();
        assertEquals(1, saved[24]);
    }
}

/*
 * Checks that the main menu's quit item ends the MIDlet and leaves a saved record behind, using
 * the shared headless game.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import game.Main;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class QuitTest {
    @Test
    public void quitSavesAndEndsTheMidlet() throws Exception {
        Phone.start();
        Phone.press(Phone.UP); // wraps to item 4, quit
        assertEquals(4, ((Number) Phone.get("menuIndex")).intValue());
        Phone.press(Phone.OK);
        assertNull(Main.canvas);
        // Opening with false needs the store to exist already; it throws if quitting wrote
        // nothing.
        RecordStore rs = RecordStore.openRecordStore("100floors", false);
        assertTrue(rs.getNumRecords() > 0);
        rs.closeRecordStore();
    }
}

package unnamed;

import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;

/**
 * Plays levels as a player does: opens a level from the level select, moves the cursor with the
 * direction keys and taps with OK.
 */
final class Play {
    /** Opens level n (1 to 25) from the main menu, with the cells up to n unlocked. */
    static void open(int n) throws Exception {
        Phone.start();
        Phone.press(Phone.OK);
        pick(n);
    }

    /**
     * From a running level, opens level n through the in-game menu's last item (save and back to
     * the level select), with the cells up to n unlocked.
     */
    static void switchTo(int n) throws Exception {
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitFor("currentState", 21);
        Phone.press(Phone.UP);
        Phone.press(Phone.OK);
        pick(n);
    }

    /** On the way to the level select: unlocks the cells up to n, moves to cell n and opens it. */
    private static void pick(int n) throws Exception {
        Phone.waitFor("currentState", 34);
        while (Game.frozen) {
            Thread.sleep(20);
        }
        for (int i = 0; i < n; i++) {
            Game.cellFlags[i / 5][i % 5] = true;
        }
        int row = (n - 1) / 5;
        int col = (n - 1) % 5;
        while (Game.cursorRow2 != row) {
            Phone.press(Game.cursorRow2 < row ? Phone.DOWN : Phone.UP);
        }
        while (Game.cursorCol != col) {
            Phone.press(Game.cursorCol < col ? Phone.RIGHT : Phone.LEFT);
        }
        Phone.press(Phone.OK);
        waitLevel(n);
    }

    /** Waits until level n has started and the game takes input. */
    static void waitLevel(int n) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            if (Game.currentState == 10 && Phone.stage() == n - 1 && Game.fadeState == -1
                    && Game.pointer != null && !Game.levelComplete && !Game.frozen) {
                Thread.sleep(300);
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("level " + n + " did not start: state " + Game.currentState
                + ", stage " + Phone.stage());
    }

    /** Holds a direction key until the cursor's coordinate reaches the target. */
    static void moveTo(int x, int y) throws Exception {
        hold(x, true);
        hold(y, false);
    }

    private static void hold(int target, boolean horizontal) throws Exception {
        for (int tries = 0; tries < 4; tries++) {
            int at = horizontal ? Game.pointer.x : Game.pointer.y;
            if (Math.abs(at - target) <= 3) {
                return;
            }
            int key = horizontal ? (at < target ? Phone.RIGHT : Phone.LEFT)
                    : (at < target ? Phone.DOWN : Phone.UP);
            MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
            long end = System.currentTimeMillis() + 20000;
            while (System.currentTimeMillis() < end) {
                int now = horizontal ? Game.pointer.x : Game.pointer.y;
                if (at < target ? now >= target - 2 : now <= target + 2) {
                    break;
                }
                Thread.sleep(2);
            }
            MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
            Thread.sleep(150);
        }
    }

    /** Moves the cursor to (x, y) and presses OK there. */
    static void tap(int x, int y) throws Exception {
        moveTo(x, y);
        Phone.press(Phone.OK);
    }

    /**
     * Waits until the level after n has started, that is, level n was solved, and checks that its
     * cell is unlocked and saved in the record store.
     */
    static void solved(int n) throws Exception {
        waitLevel(n + 1);
        if (!Game.cellFlags[n / 5][n % 5]) {
            throw new AssertionError("level " + (n + 1) + " is not unlocked");
        }
        RecordStore rs = RecordStore.openRecordStore("100floors", false);
        byte[] saved = rs.getRecord(rs.getNextRecordID() - 1);
        rs.closeRecordStore();
        if (saved[n] != 1) {
            throw new AssertionError("level " + (n + 1) + " is not saved as unlocked");
        }
    }

    /** Presses a key and keeps it held until {@link #keyUp(int)}. */
    static void keyDown(int code) throws Exception {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
    }

    /** Lets go of a key held with {@link #keyDown(int)}. */
    static void keyUp(int code) throws Exception {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
    }

    /** Level 23's colour buttons (left white, middle yellow, right red). */
    static final int[][] COLOUR_BUTTONS = {{133, 181}, {185, 180}, {236, 180}};

    /** Level 23: the button, 0 to 2, whose colour the door's picture has. */
    static int colourButton(int picture) {
        return picture == 2 || picture == 5 ? 0 : picture == 0 || picture == 4 ? 1 : 2;
    }

    /**
     * Level 23: waits at the middle button for a new picture on the door and presses the button
     * of its colour; returns once the streak has gone up.
     */
    static void pressRightColour() throws Exception {
        int streak = Game.lv22Streak;
        long end = System.currentTimeMillis() + 120000;
        while (Game.lv22Streak == streak) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no right colour pressed");
            }
            moveTo(COLOUR_BUTTONS[1][0], COLOUR_BUTTONS[1][1]);
            while (Game.lv22Time > 5) {
                Thread.sleep(5);
            }
            int picture = Game.lv22Signal;
            int[] b = COLOUR_BUTTONS[colourButton(picture)];
            moveTo(b[0], b[1]);
            if (Game.lv22Signal == picture && Game.lv22Time < 38) {
                Phone.press(Phone.OK);
            }
        }
    }

    /** Waits until the named int field of Game has reached at least the value; fails after 20 s. */
    static void until(String name, int value) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (((Number) Phone.get(name)).intValue() < value) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(name + " is " + Phone.get(name) + ", not " + value);
            }
            Thread.sleep(5);
        }
    }

    /** Knocks n times with OK where the cursor is, then waits for level 7's tap window to close. */
    static void knock(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            Phone.press(Phone.OK);
        }
        long end = System.currentTimeMillis() + 10000;
        while (Game.lv6Counting && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        Thread.sleep(200);
    }
}

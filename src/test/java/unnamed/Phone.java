package unnamed;

import java.lang.reflect.Field;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts unnamed.gm2010 in MicroEmulator without a screen, as a phone would run it, and presses
 * its keys.
 */
final class Phone {
    static final int SOFT_LEFT = -6;
    static final int SOFT_RIGHT = -7;
    static final int OK = -5;
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;

    private static Class<?> game;

    static synchronized void start() throws Exception {
        if (game != null) {
            return;
        }
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                "--resizableDevice", "320", "240", "unnamed.gm2010"});
        long end = System.currentTimeMillis() + 20000;
        while (Game.getInstance() == null && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        game = Game.class;
        waitFor("currentState", 4);
    }

    static Object get(String name) throws Exception {
        Field f = game.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(java.lang.reflect.Modifier.isStatic(f.getModifiers()) ? null : instance());
    }

    static Object instance() throws Exception {
        return game.getMethod("getInstance").invoke(null);
    }

    static int stage() throws Exception {
        return Game.getInstance().stage;
    }

    static int state() throws Exception {
        return ((Number) get("currentState")).intValue();
    }

    /** Waits until the named field holds the value; fails after ten seconds. */
    static void waitFor(String name, int value) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            Object v = get(name);
            if (v instanceof Number && ((Number) v).intValue() == value) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError(name + " is " + get(name) + ", not " + value);
    }

    /** Presses and releases a key, holding it until the game loop has seen it. */
    static void press(int keyCode) throws Exception {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
        Thread.sleep(150);
        seen();
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
        Thread.sleep(150);
        seen();
    }

    /** Waits until the game loop has taken in the keys as they are now (it may be busy). */
    private static void seen() throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (Game.keysHeld != Game.keyState && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
    }
}

/*
 * Supplies the static support layer of a MIDP game canvas. It covers lazily cached images read
 * from packed files, a fixed pool of Actor sprites with a visible-list pass and an area sort, MIDI
 * players built from entries of one packed resource, per-frame key masks, anchored region drawing,
 * text wrapping and five saved best scores. Key events only change the rawKeys bitmask, and
 * updateKeyState turns it into held, pressed, released and double-tap masks once per frame. Packed
 * files begin with an offset table that openEntryStream leaves in cachedData and cachedCount for
 * getEntryLength to read. Nearly all state is in static fields shared by every method.
 */
package unnamed;
import game.Main;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public class GameCanvas extends Canvas implements Runnable, GameListener
{
    public static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static Font font;
    public static Main midlet;
    public static boolean loaded;
    public static int frameCounter;
    public static ActorList entityList;
    public static int sceneTimer;
    public static int subTimer;
    public int frameCounter2 = 0;
    public static int[] colorTable;
    public static int[] fadeSteps;
    public static Image backgroundImage;
    public static Graphics offscreenGraphics;
    public static ActorList actors;
    public static boolean[] active;
    public static String[] levelNames;
    public String[] messageTexts;
    public String currentText;
    public static byte levelCount;
    public byte lastAction;
    public static byte pageIndex;
    public static int menuSelection;
    public int menuCount;
    public static String inputSequence;
    public static long frameStartTime;
    public static boolean hidden2;
    public static boolean hasBackground;
    public static Random random;
    /**
     * Slots are indexed like ResourcePaths.PATHS. getImage fills a slot on first use, and
     * releaseImage or clearImage empties it so that the next getImage reads the file again.
     */
    public static final Object[] cache;
    /**
     * Pool of maxSprites reusable actors. A slot value of -1 marks an actor as unused.
     */
    public static Actor[] sprites;
    /**
     * Refilled by collectVisibleSprites, with overlayCount giving how many leading entries are
     * valid.
     */
    public static Actor[] overlaySprites;
    public static int overlayCount;
    public static int deadCount;
    public static int maxSprites;
    /**
     * Offset table of the packed file last opened by openEntryStream, six bytes per entry. The
     * music loaders drop it after each read to free memory.
     */
    public static byte[] cachedData;
    public static int cachedCount;
    /**
     * One player per entry of the music resource. A null slot means the track is not loaded yet or
     * was released.
     */
    public static Player[] players;
    public static boolean soundOn;
    /**
     * Last requested track and loop count. They are recorded even while sound is off, and set to
     * -1 when that track's player is released.
     */
    public static int currentMusic;
    public static int currentLoops;
    /**
     * Time of the last load, stop or release. playMusic waits when a new start would follow it
     * within 100 ms.
     */
    public static long lastMusicTime;
    /**
     * Per-frame masks from updateKeyState: keys down now, keys that went down this frame, and keys
     * that came up this frame.
     */
    public static int keysHeld;
    public static int keysPressed;
    public static int keysReleased;
    /**
     * tapKeys holds a mask pressed twice in quick succession. pendingKeys holds the first press
     * still waiting for its repeat.
     */
    public static int tapKeys;
    public static int pendingKeys;
    /**
     * Frames counted since pendingKeys was set. It bounds the double-tap window.
     */
    public static int frameGap;
    /**
     * Live bitmask that keyPressed and keyReleased change as events arrive. updateKeyState reads
     * it once per frame.
     */
    public static int rawKeys;
    public static int[] keyHoldFrames;
    /**
     * Five score values, written and read as five ints by saveScores and loadScores.
     */
    public static int[] bestScores;
    
    // The image file holds its length and the image bytes without the shared header, which is put back in front.
    private static Image loadImage(final String path) {
        byte[] data = null;
        try {
            DataInputStream dataInputStream = new DataInputStream("".getClass().getResourceAsStream(path));
            final int length = dataInputStream.readInt();
            // The header goes first and the payload follows it. For example, a 1000-byte payload
            // and an n-byte HEADER give a buffer of 1000 + n bytes.
            data = new byte[length + GameListener.HEADER.length];
            for (int i = 0; i < GameListener.HEADER.length; ++i) {
                data[i] = GameListener.HEADER[i];
            }
            for (int j = 0; j < length; ++j) {
                data[j + GameListener.HEADER.length] = dataInputStream.readByte();
            }
            dataInputStream.close();
        }
        catch (Exception ex) {
            logError(String.valueOf(ex.toString()) + "图片加载错误" + path);
        }
        // If reading failed before data was allocated, createImage throws out of this method, so
        // callers get an exception rather than a null image.
        return Image.createImage(data, 0, data.length);
    }
    
    /**
     * Loads on first use and returns the cached image after that. If loading throws, the slot
     * stays null, null is returned, and the next call tries again.
     */
    private static Image getImage(final int index) {
        if (GameCanvas.cache[index] == null) {
            try {
                GameCanvas.cache[index] = loadImage(joinSplit(ResourcePaths.PATHS[index], ".png", ".dat"));
            }
            catch (Exception ex) {
                logError("!!! " + ResourcePaths.PATHS[index]);
            }
        }
        return (Image)GameCanvas.cache[index];
    }
    
    /**
     * Clears only the first cache slot whose image equals the given one. A null image is ignored.
     */
    private static void releaseImage(final Image image) {
        if (image != null) {
            for (int i = 0; i < GameCanvas.cache.length; ++i) {
                if (image.equals(GameCanvas.cache[i])) {
                    GameCanvas.cache[i] = null;
                    break;
                }
            }
        }
    }
    
    private static void clearImage(final int index) {
        GameCanvas.cache[index] = null;
    }
    
    /**
     * Keeps the pool arrays but releases every actor and marks each slot -1, ready for reuse. Both
     * counters restart at zero.
     */
    private static void resetSprites() {
        GameCanvas.overlayCount = 0;
        GameCanvas.deadCount = 0;
        for (int i = 0; i < GameCanvas.maxSprites; ++i) {
            GameCanvas.sprites[i].release();
            GameCanvas.sprites[i].owner = null;
            GameCanvas.sprites[i].slot = -1;
        }
    }
    
    /**
     * Drops both arrays, so allocSprites must run before findSpriteById, resetSprites or
     * collectVisibleSprites touch the pool again.
     */
    private static void releaseSprites() {
        GameCanvas.overlayCount = 0;
        GameCanvas.deadCount = 0;
        GameCanvas.overlaySprites = null;
        GameCanvas.sprites = null;
    }
    
    /**
     * Builds maxSprites fresh actors, all marked free with slot -1. The overlay array gets the
     * same length.
     */
    private static void allocSprites() {
        GameCanvas.overlayCount = 0;
        GameCanvas.deadCount = 0;
        GameCanvas.sprites = new Actor[GameCanvas.maxSprites];
        GameCanvas.overlaySprites = new Actor[GameCanvas.maxSprites];
        for (int i = 0; i < GameCanvas.maxSprites; ++i) {
            GameCanvas.sprites[i] = new Actor();
            GameCanvas.sprites[i].slot = -1;
        }
    }
    
    /**
     * Calls getAnim and loadAnimImages for animId before the actor is set up with it. addToList
     * also puts the new actor into the actors list.
     */
    private static Actor createSprite(final int animId, final int animState, final boolean addToList) {
        getAnim(animId);
        loadAnimImages(animId, false);
        final Actor sprite = new Actor();
        sprite.setup(0, animId, animState);
        if (addToList) {
            GameCanvas.actors.add(sprite);
        }
        return sprite;
    }
    
    /**
     * Linear search over the whole pool, free slots included. Returns the first match or null.
     */
    public static Actor findSpriteById(final int id) {
        for (int i = 0; i < GameCanvas.sprites.length; ++i) {
            if (id == GameCanvas.sprites[i].id) {
                return GameCanvas.sprites[i];
            }
        }
        return null;
    }
    
    private static void addVisibleSprite(final int index) {
        final Actor actor;
        // An actor is listed only if its slot is in use, flag 80 is clear, it has an anim, and bit
        // 0 of anim.flags is clear.
        if ((actor = GameCanvas.sprites[index]).slot > -1 && !actor.isFlagSet(80) && actor.anim != null && (actor.anim.flags & 0x1) == 0x0) {
            GameCanvas.overlaySprites[GameCanvas.overlayCount++] = actor;
        }
    }
    
    /**
     * Only the first deadCount pool entries are scanned. Their order in the pool is kept in
     * overlaySprites.
     */
    public static void collectVisibleSprites() {
        GameCanvas.overlayCount = 0;
        for (int i = 0; i < GameCanvas.deadCount; ++i) {
            addVisibleSprite(i);
        }
    }
    
    private static void logError(final String message) {
        System.out.println(message);
    }
    
    private static void logMessage(final String message) {
        System.out.println(message);
    }
    
    private static DataInputStream openResource(final String path) {
        return new DataInputStream(path.getClass().getResourceAsStream(path));
    }
    
    // Each 6-byte header entry holds a 4-byte end offset and a 2-byte link to another entry (-1 if none).
    private static DataInputStream openEntryStream(final String path, final int index) throws Exception {
        final DataInputStream dataInputStream = new DataInputStream(path.getClass().getResourceAsStream(path));
        // The file starts with a 2-byte entry count followed by the table. The count stays in
        // cachedCount even after cachedData is cleared.
        GameCanvas.cachedCount = dataInputStream.readUnsignedShort();
        GameCanvas.cachedData = new byte[GameCanvas.cachedCount * 6];
        dataInputStream.readFully(GameCanvas.cachedData, 0, GameCanvas.cachedCount * 6);
        final short link;
        int offset;
        // A 2-byte link of 0xFFFF becomes -1 after the short cast and means the entry has its own
        // data. Any other value makes the data start where entry link begins.
        if ((link = (short)readUnsigned(GameCanvas.cachedData, index * 6 + 4, 2)) == -1) {
            // An entry starts where the previous entry ends. Entries whose 4-byte end is
            // 0xFFFFFFFF read as -1 and are walked past. For example, index 2 with entry 1 ending
            // at -1 and entry 0 ending at 500 starts at 500.
            offset = (index > 0) ? readUnsigned(GameCanvas.cachedData, (index - 1) * 6, 4) : 0;
            int previous = index - 1;
            while (offset == -1) {
                offset = readUnsigned(GameCanvas.cachedData, previous * 6, 4);
                --previous;
            }
        }
        else {
            offset = (link > 0) ? readUnsigned(GameCanvas.cachedData, (link - 1) * 6, 4) : 0;
            int previous = link - 1;
            while (offset == -1) {
                offset = readUnsigned(GameCanvas.cachedData, previous * 6, 4);
                --previous;
            }
        }
        // The offset counts from the end of the table, because the stream is already positioned
        // just after it.
        dataInputStream.skipBytes(offset);
        return dataInputStream;
    }
    
    /**
     * Takes the entry's end minus the end of the entry just before it, read from cachedData. It
     * must therefore run after openEntryStream and before cachedData is cleared.
     */
    private static int getEntryLength(final int index) {
        return readUnsigned(GameCanvas.cachedData, index * 6, 4) - ((index > 0) ? readUnsigned(GameCanvas.cachedData, (index - 1) * 6, 4) : 0);
    }
    
    /**
     * Big-endian unsigned read of count bytes. For example, bytes 0x01 0x2C give 300. With count
     * 4, 0xFFFFFFFF comes out as -1, the sentinel that openEntryStream checks for.
     */
    public static final int readUnsigned(final byte[] data, final int offset, final int count) {
        int value = 0;
        for (int i = 0; i < count; ++i) {
            value = (value << 8 | (data[offset + i] & 0xFF));
        }
        return value;
    }
    
    /**
     * Big-endian signed 16-bit value. The high byte keeps its sign, so 0xFF 0xFE gives -2.
     */
    public static short readShort2(final byte[] data, final int offset) {
        return (short)((data[offset] << 8) + (data[offset + 1] & 0xFF));
    }
    
    public static byte readByte(final byte[] data, final int offset) {
        return data[offset];
    }
    
    /**
     * Copies exactly target.length bytes from source starting at offset, and returns the same
     * target array.
     */
    private static byte[] copyBytes(final byte[] source, final int offset, final byte[] target) {
        System.arraycopy(source, offset, target, 0, target.length);
        return target;
    }
    
    /**
     * Opening entry 0 only serves to learn the track count. The stream is then closed and the
     * table dropped before every track is loaded in turn.
     */
    private static void initMusic() {
        if (GameCanvas.players == null) {
            DataInputStream dataInputStream = null;
            try {
                dataInputStream = openEntryStream(ResourcePaths.PATHS[126], 0);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            if (dataInputStream != null) {
                try {
                    dataInputStream.close();
                    GameCanvas.cachedData = null;
                    System.gc();
                }
                catch (IOException ex) {}
            }
            // cachedCount survives the cleared table and sizes one player slot per track.
            GameCanvas.players = new Player[GameCanvas.cachedCount];
        }
        for (int i = 0; i < GameCanvas.cachedCount; ++i) {
            loadMusicTrack(i);
        }
    }
    
    /**
     * Does nothing for a track that already has a player. Otherwise it reads the entry bytes and
     * realizes a MIDI player from them, leaving the slot null if anything throws.
     */
    private static void loadMusicTrack(final int index) {
        if (GameCanvas.players[index] == null) {
            DataInputStream dataInputStream = null;
            try {
                dataInputStream = openEntryStream(ResourcePaths.PATHS[126], index);
                // The length has to be read here, before the finally block clears cachedData.
                final byte[] data = new byte[getEntryLength(index)];
                dataInputStream.readFully(data);
                final InputStream byteArrayInputStream = new ByteArrayInputStream(data);
                GameCanvas.players[index] = Manager.createPlayer(byteArrayInputStream, "audio/midi");
                GameCanvas.players[index].realize();
                byteArrayInputStream.close();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            finally {
                if (dataInputStream != null) {
                    try {
                        dataInputStream.close();
                        GameCanvas.cachedData = null;
                        System.gc();
                    }
                    catch (IOException ex2) {}
                }
            }
            // Set even when loading failed, so a following playMusic still waits out the 100 ms
            // gap.
            GameCanvas.lastMusicTime = System.currentTimeMillis();
        }
    }
    
    /**
     * Negative tracks are ignored.
     */
    private static void playMusic(final int track, final int loops) {
        if (track < 0) {
            return;
        }
        // Stored before the sound check so that the requested track and loops are known even when
        // nothing plays; the track requested before is kept in previous, to be stopped.
        final int previous = GameCanvas.currentMusic;
        GameCanvas.currentLoops = loops;
        GameCanvas.currentMusic = track;
        if (!GameCanvas.soundOn || GameCanvas.hidden2) {
            return;
        }
        if (GameCanvas.players == null) {
            try {
                final DataInputStream entryStream = openEntryStream(ResourcePaths.PATHS[126], 0);
                entryStream.close();
                GameCanvas.players = new Player[GameCanvas.cachedCount];
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        loadMusicTrack(track);
        // The track requested before this one is stopped, so that two never play at once. If the
        // requested slot is null, the start below ends in the catch block.
        stopMusic(previous, false);
        try {
            // Keeps at least a short pause between back-to-back player operations. For example, a
            // start 40 ms after a stop sleeps a full 100 ms.
            if (System.currentTimeMillis() - GameCanvas.lastMusicTime < 100L) {
                Thread.sleep(100L);
            }
            GameCanvas.currentLoops = loops;
            GameCanvas.currentMusic = track;
            GameCanvas.players[track].setLoopCount(loops);
            GameCanvas.players[track].start();
        }
        catch (Exception ex2) {
            logError("pSd");
        }
    }
    
    /**
     * stop alone keeps the player for reuse. With release set, it is closed, its slot nulled and
     * the current track reset to -1. Bad or unloaded tracks are ignored.
     */
    private static void stopMusic(final int track, final boolean release) {
        if (track < 0 || GameCanvas.players == null || GameCanvas.players[track] == null) {
            return;
        }
        try {
            GameCanvas.players[track].stop();
            if (release) {
                GameCanvas.players[track].close();
                GameCanvas.players[track] = null;
                GameCanvas.currentMusic = -1;
                GameCanvas.currentLoops = -1;
                System.gc();
            }
            GameCanvas.lastMusicTime = System.currentTimeMillis();
        }
        catch (Exception ex) {
            logError("sSd");
        }
    }
    
    private static void stopCurrentMusic() {
        stopMusic(GameCanvas.currentMusic, false);
    }
    
    /**
     * Closes and frees every player but keeps the array, so loadMusicTrack can rebuild any track
     * later.
     */
    private static void releaseAllMusic() {
        if (GameCanvas.players == null) {
            return;
        }
        for (int i = 0; i < GameCanvas.players.length; ++i) {
            stopMusic(i, true);
        }
    }
    
    /**
     * Clears all key state, including rawKeys. A key still physically down counts only after a new
     * press event. keysReleased keeps this frame's presses merged in.
     */
    public static void endFrameInput() {
        GameCanvas.keysReleased |= GameCanvas.keysPressed;
        GameCanvas.pendingKeys = (GameCanvas.tapKeys = (GameCanvas.keysPressed = (GameCanvas.keysHeld = 0)));
        GameCanvas.frameGap = (GameCanvas.rawKeys = 0);
        for (int i = 0; i < 32; ++i) {
            GameCanvas.keyHoldFrames[i] = 0;
        }
    }
    
    private static int getRawKeys() {
        return GameCanvas.rawKeys;
    }
    
    // A second press of the same keys within four frames is reported in tapKeys.
    private static void updateKeyState() {
        final int rawKeys = getRawKeys();
        // Edges come from comparing with last frame's held mask. For example, held 0b0101 and raw
        // 0b0110 give pressed 0b0010 and released 0b0001.
        GameCanvas.keysPressed = (rawKeys & ~GameCanvas.keysHeld);
        GameCanvas.keysReleased = (GameCanvas.keysHeld & ~rawKeys);
        GameCanvas.keysHeld = rawKeys;
        // Counts every frame, so a repeat after a long pause no longer counts as a tap.
        ++GameCanvas.frameGap;
        if (GameCanvas.keysPressed != 0) {
            // A tap needs the same exact mask pressed again with frameGap below 4. For example, a
            // press at frame 0 and another at frame 3 reach the check with gap 3 and qualify.
            // pendingKeys is then cleared so a third press starts a new pair.
            if (GameCanvas.pendingKeys != 0 && GameCanvas.frameGap < 4 && GameCanvas.pendingKeys == GameCanvas.keysPressed) {
                GameCanvas.tapKeys = GameCanvas.keysPressed;
                GameCanvas.pendingKeys = 0;
                return;
            }
            // Any other new press becomes the first half of a possible tap and restarts the
            // window.
            GameCanvas.frameGap = 0;
            GameCanvas.pendingKeys = GameCanvas.keysPressed;
            GameCanvas.tapKeys = 0;
        }
        else if (GameCanvas.tapKeys != 0) {
            GameCanvas.tapKeys = 0;
        }
    }
    
    public static boolean isKeyHeld(final int keys) {
        return (GameCanvas.keysHeld & keys) != 0x0;
    }
    
    private static boolean anyKeyPressed() {
        return GameCanvas.keysPressed != 0;
    }
    
    public static boolean isKeyPressed(final int keys) {
        return (GameCanvas.keysPressed & keys) != 0x0;
    }
    
    /**
     * Runs on the event thread and only sets bits. The frame logic sees the change at its next
     * updateKeyState.
     */
    public final void keyPressed(final int keyCode) {
        pressKey(mapKeyCode(keyCode));
    }
    
    public final void keyReleased(final int keyCode) {
        releaseKey(mapKeyCode(keyCode));
    }
    
    private static void pressKey(final int keys) {
        GameCanvas.rawKeys |= keys;
    }
    
    private static void releaseKey(final int keys) {
        GameCanvas.rawKeys &= ~keys;
    }
    
    /**
     * Turns a key code into one bit of the game's key mask, 0 for unknown keys. Number keys, star
     * and pound use the MIDP KEY_NUM and ASCII codes 48 to 57, 42 and 35.
     */
    private int mapKeyCode(final int keyCode) {
        switch (keyCode) {
            case 53: {
                return 128;
            }
            case 50: {
                return 256;
            }
            case 52: {
                return 512;
            }
            case 54: {
                return 1024;
            }
            case 56: {
                return 2048;
            }
            case 49: {
                return 4096;
            }
            case 51: {
                return 8192;
            }
            case 55: {
                return 16384;
            }
            case 57: {
                return 32768;
            }
            case 48: {
                return 65536;
            }
            case 35: {
                return 1048576;
            }
            case 42: {
                return 524288;
            }
            default: {
                try {
                    // getGameAction may throw for codes with no action, and those fall through to
                    // the soft-key checks. LEFT, RIGHT, UP and DOWN map to bits 1, 2, 4 and 8.
                    switch (this.getGameAction(keyCode)) {
                        case 2: {
                            return 1;
                        }
                        case 5: {
                            return 2;
                        }
                        case 1: {
                            return 4;
                        }
                        case 6: {
                            return 8;
                        }
                    }
                }
                catch (Exception ex) {}
                // Soft keys and select key codes differ between handsets
                switch (Math.abs(keyCode)) {
                    default: {
                        return 0;
                    }
                    case 7:
                    case 22: {
                        return 64;
                    }
                    case 6:
                    case 21: {
                        return 32;
                    }
                    case 5:
                    case 20: {
                        return 16;
                    }
                }
            }
        }
    }
    
    /**
     * anchorOffset gives how far the anchor point lies from the top-left corner, and that is
     * subtracted to draw at TOP|LEFT (20). The transform is passed on so rotated regions use
     * swapped sizes.
     */
    public static void drawSpriteRegion(final Graphics graphics, final Image image, final int srcX, final int srcY, final int width, final int height, final int transform, final int x, final int y, final int anchor, final boolean offscreen, final int originX, final int originY) {
        final int offset = anchorOffset(anchor, transform, width, height);
        final int left = x - (offset >> 16 & 0xFFFF);
        // The short cast recovers the low 16-bit y offset as a signed value.
        final int top = y - (short)(offset & 0xFFFF);
        if (offscreen) {
            // The offscreen target is shifted by the origin and then by half the background width
            // across and its full height down. So a point at the origin lands on the bottom centre
            // of backgroundImage.
            GameCanvas.offscreenGraphics.drawRegion(image, srcX, srcY, width, height, transform, left - originX + GameCanvas.backgroundImage.getWidth() / 2, top - originY + GameCanvas.backgroundImage.getHeight(), 20);
        }
        else {
            graphics.drawRegion(image, srcX, srcY, width, height, transform, left, top, 20);
        }
    }
    
    /**
     * Tiles are numbered row by row across the image. For example, a 110-wide image with 22-wide
     * tiles has 5 columns, so tile 7 comes from column 2, row 1. Tile -1 draws nothing.
     */
    private static void drawTile(final Graphics graphics, final int tile, final Image image, final int x, final int y, final int transform, final int anchor, final int tileWidth, final int tileHeight) {
        if (tile == -1) {
            return;
        }
        final int columns = image.getWidth() / tileWidth;
        drawSpriteRegion(graphics, image, tile % columns * tileWidth, tile / columns * tileHeight, tileWidth, tileHeight, transform, x, y, anchor, false, x, y);
    }
    
    /**
     * Left-pads text with '0' up to minLength, so "7" with minLength 3 becomes "007". Each
     * character is drawn as the glyph at its position in digits along one strip of the image.
     */
    private static void drawNumber(final Graphics graphics, final Image image, final String text, final String digits, final int x, final int y, final int digitWidth, final int digitHeight, final int anchor, final int spacing, final int minLength) {
        final StringBuffer sb = new StringBuffer();
        sb.append(text);
        for (int i = sb.length(); i < minLength; ++i) {
            sb.insert(0, "0");
        }
        final String string = sb.toString();
        final int length = string.length();
        // The anchored width counts every digit but only one spacing. An anchor other than
        // TOP|LEFT therefore shifts by slightly less than the drawn width.
        final int offset = anchorOffset(anchor, 0, length * digitWidth + spacing, digitHeight);
        int drawX = x - ((offset & 0xFFFF0000) >> 16);
        final int drawY = y - (offset & 0xFFFF);
        for (int j = 0; j < length; ++j) {
            final int index;
            if ((index = digits.indexOf(string.charAt(j))) != -1) {
                // Characters not found in digits draw nothing but still advance the pen, leaving a
                // gap.
                drawSpriteRegion(graphics, image, index * digitWidth, 0, digitWidth, digitHeight, 0, drawX, drawY, 0, false, 0, 0);
            }
            drawX += digitWidth + spacing;
        }
    }
    
    /**
     * Covers a fixed 240 by 320 area whatever the canvas size.
     */
    private static void fillScreen(final Graphics graphics, final int color) {
        graphics.setColor(color);
        graphics.fillRect(0, 0, 240, 320);
    }
    
    // Returns the anchor's x offset in the high 16 bits and its y offset in the low 16 bits.
    private static int anchorOffset(final int anchor, final int transform, int width, int height) {
        int offsetX = 0;
        int offsetY = 0;
        // Transform bit 4 is set for the MIDP sprite transforms that rotate by 90 or 270 degrees,
        // so the drawn box has width and height swapped.
        if ((transform & 0x4) != 0x0) {
            final int swap = width;
            width = height;
            height = swap;
        }
        // BASELINE (0x40) has no meaning for images and is rejected.
        if ((anchor & 0x40) != 0x0) {
            throw new IllegalArgumentException();
        }
        // HCENTER uses half the width and RIGHT the full width, and VCENTER and BOTTOM do the same
        // for height. For example, a 30 by 20 box anchored HCENTER|BOTTOM returns 15 << 16 | 20.
        if ((anchor & 0x1) != 0x0) {
            offsetX = (width >> 1);
        }
        else if ((anchor & 0x8) != 0x0) {
            offsetX = width;
        }
        if ((anchor & 0x2) != 0x0) {
            offsetY = (height >> 1);
        }
        else if ((anchor & 0x20) != 0x0) {
            offsetY = height;
        }
        return offsetX << 16 | offsetY;
    }
    
    /**
     * Splits text at each separator and wherever a line would exceed maxWidth in the given font.
     * If anything throws, the lines gathered so far are returned.
     */
    private static String[] wrapText(final String text, final Font font, final int maxWidth, char separator) {
        final Vector<String> vector = new Vector();
        try {
            // The extra separator at the end flushes the last line through the same path as every
            // other line.
            final String string = String.valueOf(text) + separator;
            int breakPos = 0;
            int lineStart = 0;
            for (int i = 0; i < string.length(); ++i) {
                final char ch = string.charAt(i);
                final boolean isSeparator = ch == separator;
                // Records a possible break at the separator, at spaces and commas, and at any
                // character for which isNarrow is false.
                if ((ch == ' ' || ch == ',') && isNarrow(ch) || isSeparator || !isNarrow(ch)) {
                    breakPos = i;
                }
                // Each line is measured from lineStart through the current character, so the width
                // test costs one stringWidth call per character.
                final boolean tooWide = font.stringWidth(string.substring(lineStart, i + 1)) > maxWidth;
                if (tooWide || isSeparator) {
                    // On overflow the line ends just before character i, which becomes the first
                    // character of the next line. At a separator the separator itself is skipped.
                    if (tooWide) {
                        breakPos = i;
                    }
                    vector.addElement(string.substring(lineStart, breakPos));
                    if (isSeparator) {
                        lineStart = breakPos + 1;
                    }
                    else {
                        lineStart = breakPos;
                    }
                }
            }
        }
        catch (Exception ex) {
            logError("subS");
        }
        final String[] lines = new String[vector.size()];
        vector.copyInto(lines);
        return lines;
    }
    
    /**
     * True for UTF-16 code units whose signed short value is below 255.
     */
    private static boolean isNarrow(final char c) {
        return (short)c < 255;
    }
    
    /**
     * Tile 0 of image 139, cut as 22 by 20 tiles, drawn with its bottom edge at y.
     */
    private static void drawLeftArrow(final Graphics graphics, final int x, final int y) {
        drawTile(graphics, 0, getImage(139), x, y - 20, 0, 20, 22, 20);
    }
    
    /**
     * Tile 1 of the same strip, shifted left 22 so that its right edge sits at x.
     */
    private static void drawRightArrow(final Graphics graphics, final int x, final int y) {
        drawTile(graphics, 1, getImage(139), x - 22, y - 20, 0, 20, 22, 20);
    }
    
    /**
     * Recursive merge sort of the first count actors by width times height, smallest first. With
     * hasBackground set, the list is instead reordered in place by pairwise overlap tests.
     */
    private void sortSprites(final Actor[] list, final int count) {
        if (count > 1) {
            final Actor[] left = new Actor[count >> 1];
            final Actor[] right = new Actor[count - (count >> 1)];
            for (int i = 0; i < count >> 1; ++i) {
                left[i] = list[i];
            }
            for (int j = count >> 1; j < count; ++j) {
                right[j - (count >> 1)] = list[j];
            }
            sortSprites(left, count >> 1);
            sortSprites(right, count - (count >> 1));
            if (GameCanvas.hasBackground) {
                for (int i = 0; i < count; ++i) {
                    for (int j = i + 1; j < count; ++j) {
                        final int position1;
                        final short y1 = (short)((position1 = readByte(list[i].cell, list[i].frames * list[i].height)) & 0xFFFF);
                        final short x1;
                        final int right1 = (x1 = (short)(position1 >> 16 & 0xFFFF)) + list[i].bounds[2];
                        final int bottom1 = y1 + list[i].bounds[3];
                        final int position2;
                        final short y2 = (short)((position2 = readByte(list[j].cell, list[j].frames * list[j].height)) & 0xFFFF);
                        final short x2;
                        final int right2 = (x2 = (short)(position2 >> 16 & 0xFFFF)) + list[j].bounds[2];
                        final int bottom2 = y2 + list[j].bounds[3];
                        // Swaps a pair when the first rectangle reaches past the second's top and
                        // left edges while lying wholly below it or wholly to its right.
                        if (bottom1 > y2 && right1 > x2 && (y1 >= bottom2 || x1 >= right2)) {
                            final Actor actor = list[j];
                            list[j] = list[i];
                            list[i] = actor;
                        }
                    }
                }
            }
            else {
                mergeSprites(list, left, right, count >> 1, count - (count >> 1));
            }
        }
    }
    
    private void mergeSprites(final Actor[] target, final Actor[] left, final Actor[] right, final int leftCount, final int rightCount) {
        int leftIndex = 0;
        int rightIndex = 0;
        for (int i = 0; i < leftCount + rightCount; ++i) {
            // Ties go to the left half, because isSmallerArea uses <=, so actors of equal area
            // keep their input order.
            if (leftIndex < leftCount && rightIndex < rightCount && isSmallerArea(left[leftIndex], right[rightIndex])) {
                target[i] = left[leftIndex];
                ++leftIndex;
            }
            else if (leftIndex < leftCount && rightIndex < rightCount && !isSmallerArea(left[leftIndex], right[rightIndex])) {
                target[i] = right[rightIndex];
                ++rightIndex;
            }
            else if (leftIndex >= leftCount) {
                target[i] = right[rightIndex];
                ++rightIndex;
            }
            else if (rightIndex >= rightCount) {
                target[i] = left[leftIndex];
                ++leftIndex;
            }
        }
    }
    
    /**
     * Reads every ARGB pixel row by row into one array of width times height entries.
     */
    private static int[] getPixels(final Image image) {
        final int width = image.getWidth();
        final int height = image.getHeight();
        final int[] pixels = new int[width * height];
        image.getRGB(pixels, 0, width, 0, 0, width, height);
        return pixels;
    }
    
    /**
     * processAlpha is true, so the alpha byte of each pixel is kept.
     */
    private static Image createImageFromPixels(final int[] pixels, final int width, final int height) {
        return Image.createRGBImage(pixels, width, height, true);
    }
    
    // Inverts the colour channels and keeps alpha; opaque white becomes transparent first.
    private static Image invertImage(final Image image) {
        final int width = image.getWidth();
        final int height = image.getHeight();
        final int[] pixels = getPixels(image);
        for (int i = 0; i < height; ++i) {
            for (int j = 0; j < width; ++j) {
                // Opaque white, -1, becomes white with zero alpha before inversion, so it ends
                // fully transparent.
                if (pixels[i * width + j] == -1) {
                    pixels[i * width + j] = 16777215;
                }
                final int pixel = pixels[i * width + j];
                // The alpha byte is kept and each colour byte becomes 255 minus itself. For
                // example, 0xFF102030 becomes 0xFFEFDFCF.
                pixels[i * width + j] = (pixel & 0xFF000000) >> 24 << 24 | 255 - ((pixel & 0xFF0000) >> 16) << 16 | 255 - ((pixel & 0xFF00) >> 8) << 8 | 255 - (pixel & 0xFF);
            }
        }
        return createImageFromPixels(pixels, width, height);
    }
    
    private static boolean isSmallerArea(final Actor first, final Actor second) {
        boolean result = false;
        if (first.width * first.height <= second.width * second.height) {
            result = true;
        }
        return result;
    }
    
    /**
     * The unsigned shift makes the value non-negative before the modulo. For example, min 3 and
     * max 5 take value % 3 + 3, giving 3 to 5 inclusive.
     */
    private static int randomInRange(final int min, final int max) {
        final int value = GameCanvas.random.nextInt() >>> 1;
        return value % (max + 1 - min) + min;
    }
    
    /**
     * Writes the five scores as big-endian ints into one record, creating the store when needed.
     * Any failure is silently ignored.
     */
    private static void saveScores() {
        try {
            final RecordStore store = RecordStore.openRecordStore("100floors_SMS", true);
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            for (int i = 0; i < 5; ++i) {
                dataOutputStream.writeInt(GameCanvas.bestScores[i]);
            }
            final byte[] byteArray = byteArrayOutputStream.toByteArray();
            // Record 1 is overwritten when a record exists. Otherwise the first record is added.
            if (store.getNumRecords() > 0) {
                store.setRecord(1, byteArray, 0, byteArray.length);
            }
            else {
                store.addRecord(byteArray, 0, byteArray.length);
            }
            store.closeRecordStore();
            dataOutputStream.close();
        }
        catch (Exception ex) {}
    }
    
    /**
     * Opens without creating, so a missing store throws. The error is logged and bestScores keeps
     * its current values.
     */
    private static void loadScores() {
        DataInputStream dataInputStream = null;
        try {
            final RecordStore store = RecordStore.openRecordStore("100floors_SMS", false);
            if (store.getNumRecords() > 0) {
                dataInputStream = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                for (int i = 0; i < 5; ++i) {
                    // Reads the five ints in the order saveScores wrote them.
                    GameCanvas.bestScores[i] = dataInputStream.readInt();
                }
                store.closeRecordStore();
            }
        }
        catch (Exception ex) {
            logError("无短信存档");
        }
        finally {
            if (dataInputStream != null) {
                try {
                    dataInputStream.close();
                }
                catch (IOException ex2) {
                    logError("无短信存档");
                }
            }
        }
    }
}

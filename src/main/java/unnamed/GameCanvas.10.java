/*
 * Holds the game's shared state in static fields. It loads map, scene and animation data from
 * packed resources and keeps a camera over the map. loadLayers fills frameTiles and the per-layer
 * size arrays, and initLayout derives the pixel sizes, the view buffer and the tile images from
 * layer 0. updateCamera then moves viewStartX/viewStartY toward a followed sprite within those
 * pixel limits. Scene bytes from loadScene are parsed in two passes: parseSceneData returns the
 * offset where parseAnimData begins. Animations are cached in anims by getAnim or
 * loadAnimsOrdered, and loadAnimImages then attaches their images to matching sprites. Most
 * loaders catch exceptions and log a short tag, leaving the targeted fields null or partly filled.
 */
package unnamed;
import game.Main;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable, GameConstants {

    /**
     * Face 0, style 0 and size 8 are the MIDP constants for the system face, plain style and small
     * size.
     */
    public static Font smallFont = Font.getFont(0, 0, 8);
    public static Font altFont;
    public static boolean running;
    /**
     * Cleared by releaseSceneData only while cursorRow is 10.
     */
    public static Sprite currentScreen;
    public static Main midlet;
    public boolean visible;
    public boolean painted;
    /**
     * Used as the row index into ResourceTables.tileIds, and also picks which tile sets
     * loadTileImages inverts.
     */
    public static int frameCounter;
    public static int sceneTimer;
    public static AudioPlayer audio;
    public static int currentCursor;
    public static int[] counters;
    public static int tickCount;
    public static ActorList actors;
    public static long lastTime;
    public static boolean hidden;
    public static boolean inventoryOpen;
    public static boolean showDialog;
    public static boolean fullscreen;
    public static int timer;
    public static boolean needsRepaint;
    public static byte cursorRow;
    public static boolean menuOpen;
    public int optionCount;
    public String[] options;
    public int selection;
    public static boolean hasCameraBounds;
    /**
     * When hasCameraBounds is set, entries 0 and 1 are the lowest view start x and y, and entries
     * 2 and 3 the upper limits, which are exclusive. Without bounds, updateCamera uses 0 and the
     * map size minus the 240x320 view instead.
     */
    public static short[] cameraBounds;
    /**
     * Top-left corner of the visible area in map pixels, as updated by updateCamera.
     */
    public static int viewStartX;
    public static int viewStartY;
    /**
     * Point the camera aims at: x is the view centre (viewStartX + 120), and y lies panOffsetY
     * pixels below the view top.
     */
    public static int panTargetX;
    public static int panTargetY;
    /**
     * Remaining frames of vertical shake; each updateCamera call uses up one.
     */
    public static int shakeTicks;
    public static Sprite panTarget;
    /**
     * Set to true by updateCamera once the view start x is within one 4-pixel bucket of its
     * target; updateCamera never clears it.
     */
    public static boolean settled;
    public static int panOffsetY;
    public static int spriteStepX;
    public static int spriteStepY;
    public static boolean useOffscreen;
    /**
     * Per layer, the outer index runs to layerWidths[i] and the inner to layerHeights[i];
     * initLayout treats the inner count as the horizontal one by multiplying it by the tile width.
     */
    public static short[][][] frameTiles;
    public static Image[] tileImages;
    /**
     * Per tile image, its pixel width divided by a layer tile width, filled by loadTileImages.
     */
    public static byte[] tileScales;
    public static boolean hasBackground;
    public static boolean locked;
    public static int layerCount;
    public static short[] layerWidths;
    public static short[] layerHeights;
    public static byte[] layerTileW;
    public static byte[] layerTileH;
    public static byte[] layerTypes;
    /**
     * Created only when useOffscreen is set, and one tile larger than the 240x320 area in each
     * direction.
     */
    public static Image backBuffer;
    public static Graphics backGraphics;
    public static int viewWidth;
    public static int viewHeight;
    public static int firstLayerW;
    public static int firstLayerH;
    public static int tileW;
    public static int tileH;
    /**
     * Derived from layer 0 only, so the other layers do not affect the camera limits.
     */
    public static int mapPixelWidth;
    public static int mapPixelHeight;
    public static int altLayerW;
    public static int altLayerH;
    public static int altTileW;
    public static int altTileH;
    public static int altPixelWidth;
    public static Random random;
    /**
     * Whole string table once loadStrings has run; while it is null, getString streams the
     * resource for each call.
     */
    public static String[] strings;
    /**
     * Raw bytes of one scene entry, which parseSceneData and parseAnimData index into by offset.
     */
    public static byte[] sceneData;
    public static int pointCount;
    public static byte[] pointTypes;
    public static int blockCount;
    public static int lineCount;
    public static short[] blockTypes;
    /**
     * Start offset of each block record inside sceneData.
     */
    public static int[] spriteOffsets;
    /**
     * Four shorts per block, starting at index block * 4; spriteBoxes uses the same layout.
     */
    public static short[] spriteRects;
    public static short[] spriteBoxes;
    public static int animCount;
    public static short[] animIds;
    public static short[] animFrameCounts;
    public static short[][] animFrameIds;
    /**
     * Per animation and per frame, a raw byte run made of 10-byte entries.
     */
    public static byte[][][] animFrameData;
    public static Image[] animImages;
    /**
     * Indexed by animation id and filled lazily; a null slot means that entry has not been read
     * yet.
     */
    public static Anim[] anims;
    public static int animTableSize;
    public static int[] animFlags;
    public static Sprite[] sprites;
    public static Sprite[] overlaySprites;
    public static int overlayCount;
    /**
     * Set to blockCount by parseSceneData; loadAnimImages scans this many slots of sprites.
     */
    public static int deadCount;
    /**
     * Filled only by loadAnimsOrdered with 6 header bytes per animation; the finally block of
     * every loader sets it back to null.
     */
    public static byte[] cachedData;
    public static int cachedCount;

    /**
     * Stores the option labels by position and resets the selection to the first entry. Only slots
     * 0 to 3 are ever filled, so an optionCount above four leaves the rest null, and so does a null
     * or empty label.
     */
    public final void showMenu(final int optionCount, final String s, final String s2, final String s3, final String s4, final String s5) {
        this.optionCount = optionCount;
        this.options = new String[optionCount];
        if ((s2 != null && !s2.equals("")) && optionCount >= 1) {
            this.options[0] = s2;
        }
        if ((s3 != null && !s3.equals("")) && optionCount >= 2) {
            this.options[1] = s3;
        }
        if ((s4 != null && !s4.equals("")) && optionCount >= 3) {
            this.options[2] = s4;
        }
        if ((s5 != null && !s5.equals("")) && optionCount >= 4) {
            this.options[3] = s5;
        }
        this.selection = 0;
        // menuOpen is set before setScreen runs, so code reached from the screen change already
        // sees the menu as open.
        GameCanvas.menuOpen = true;
        setScreen((byte)22, 4, null);
    }

    /**
     * Drops the labels and clears menuOpen before handing screen id 10 to setScreen, the reverse
     * of showMenu's order.
     */
    private void closeMenu() {
        this.options = null;
        GameCanvas.menuOpen = false;
        setScreen((byte)10, 2, null);
    }

    /**
     * Key mask 176 closes the menu and ends handling for this call. Otherwise 260 moves the
     * selection back and 2056 forward, wrapping at both ends. With 3 options, 260 at selection 0
     * gives -1 and wraps to 2, and 2056 at 2 gives 3 and wraps to 0. Only one direction is applied
     * per call.
     */
    private void handleMenuInput() {
        if (this.isKeyPressed(176)) {
            this.closeMenu();
            return;
        }
        if (this.isKeyPressed(260)) {
            --this.selection;
            if (this.selection < 0) {
                this.selection = this.optionCount - 1;
            }
        }
        else if (this.isKeyPressed(2056)) {
            ++this.selection;
            if (this.selection > this.optionCount - 1) {
                this.selection = 0;
            }
        }
    }

    /**
     * Puts the view at the map origin and stops following. panTargetX/Y keep their last values, so
     * a later updateCamera with no target aims back at that point.
     */
    private static void resetCamera() {
        GameCanvas.viewStartX = 0;
        GameCanvas.viewStartY = 0;
        GameCanvas.panTarget = null;
    }

    /**
     * While locked, the followed sprite is not replaced, but settled is still stored and the
     * camera still updates. Passing true snaps the view; passing false moves it in limited steps.
     */
    public static void setCameraTarget(final Sprite sprite, final boolean settled) {
        if (!GameCanvas.locked) {
            GameCanvas.panTarget = sprite;
        }
        GameCanvas.settled = settled;
        updateCamera(settled);
    }

    /**
     * Works out the desired view start from the aim point and clamps it to the bounds. It then
     * either jumps there (b true) or moves part of the way, and finally checks whether the view
     * has settled.
     */
    private static void updateCamera(final boolean b) {
        if (GameCanvas.panTarget != null) {
            GameCanvas.panTargetX = GameCanvas.panTarget.x;
            GameCanvas.panTargetY = GameCanvas.panTarget.y;
        }
        // 120 is half the 240-pixel view width, which centres the aim point horizontally; an aim x
        // of 500 gives a desired start of 380.
        int viewStartX = GameCanvas.panTargetX - 120;
        final short n = GameCanvas.hasCameraBounds ? GameCanvas.cameraBounds[0] : 0;
        // Without bounds, a map 1000 pixels wide gives a limit of 760, so the start is clamped to
        // at most 759.
        final int n2 = GameCanvas.hasCameraBounds ? GameCanvas.cameraBounds[2] : (GameCanvas.mapPixelWidth - 240);
        if (viewStartX < n) {
            viewStartX = n;
        }
        else if (viewStartX >= n2 && (viewStartX = n2 - 1) < 0) {
            viewStartX = 0;
        }
        int viewStartY = GameCanvas.panTargetY - GameCanvas.panOffsetY;
        final short n3 = GameCanvas.hasCameraBounds ? GameCanvas.cameraBounds[1] : 0;
        final int n4 = GameCanvas.hasCameraBounds ? GameCanvas.cameraBounds[3] : (GameCanvas.mapPixelHeight - 320);
        if (viewStartY < n3) {
            viewStartY = n3;
        }
        else if (viewStartY >= n4 && (viewStartY = n4 - 1) < 0) {
            viewStartY = 0;
        }
        // The shake is added to the current view start, not the desired one: odd tick counts push
        // it down 4 pixels and even counts pull it up 4.
        if (GameCanvas.shakeTicks > 0) {
            GameCanvas.viewStartY += ((GameCanvas.shakeTicks % 2 == 1) ? 4 : -4);
            --GameCanvas.shakeTicks;
        }
        // When snapping, the aim point is rewritten from the clamped start, so an aim near the map
        // edge is stored where the view can actually reach.
        if (b) {
            GameCanvas.viewStartX = viewStartX;
            GameCanvas.viewStartY = viewStartY;
            GameCanvas.panTargetX = viewStartX + 120;
            GameCanvas.panTargetY = viewStartY + GameCanvas.panOffsetY;
        }
        else {
            // Remaining distance from the current start to the desired start on each axis.
            int n5 = viewStartX - GameCanvas.viewStartX;
            int n6 = viewStartY - GameCanvas.viewStartY;
            final int abs = Math.abs(n5);
            final int abs2 = Math.abs(n6);
            // limit the camera step to 30 pixels along the longer axis
            if (abs > abs2) {
                if (abs > 30) {
                    // Scales the shorter axis by the ratio times 256 so the step keeps its
                    // direction. For dx 90 and dy 45, the ratio is (45 << 8) / 90 = 128; dx
                    // becomes 30 and dy becomes 128 * 30 >> 8 = 15.
                    n6 = (n6 << 8) / n5;
                    n5 = ((n5 > 0) ? 30 : (-30));
                    n6 = n6 * n5 >> 8;
                }
            }
            else if (abs <= abs2 && abs2 > 30) {
                n5 = (n5 << 8) / n6;
                n6 = ((n6 > 0) ? 30 : (-30));
                n5 = n5 * n6 >> 8;
            }
            GameCanvas.viewStartX += n5;
            GameCanvas.viewStartY += n6;
            // The back-buffer clip is reset only when the view actually moved.
            if (n5 != 0 || n6 != 0) {
                clipToView(GameCanvas.backGraphics);
            }
        }
        // Compares only x, in 4-pixel buckets: a desired start of 100 (bucket 25) settles against
        // a current start of 97 (bucket 24) but not against 92 (bucket 23).
        if (viewStartX >> 2 == GameCanvas.viewStartX >> 2 || viewStartX >> 2 == (GameCanvas.viewStartX >> 2) - 1 || viewStartX >> 2 == (GameCanvas.viewStartX >> 2) + 1) {
            GameCanvas.settled = true;
        }
    }

    /**
     * Drops the layer size and tile arrays but keeps layerTypes, layerCount and tileImages.
     */
    private static void releaseMapData() {
        GameCanvas.tileScales = null;
        GameCanvas.layerWidths = null;
        GameCanvas.layerHeights = null;
        GameCanvas.layerTileW = null;
        GameCanvas.layerTileH = null;
        GameCanvas.frameTiles = null;
    }

    /**
     * Reads entry n of the layer resource. The entry holds a layer count byte, then for each layer
     * a type byte, two shorts (the height count first, then the width count), the tile width and
     * height bytes, and then every cell, row by row.
     */
    private static void loadLayers(final int n) {
        DataInputStream dataInputStream = null;
        try {
            dataInputStream = openEntryStream(Resources.paths[119], n);
            GameCanvas.layerCount = dataInputStream.readUnsignedByte();
            GameCanvas.layerTypes = new byte[GameCanvas.layerCount];
            GameCanvas.layerWidths = new short[GameCanvas.layerCount];
            GameCanvas.layerHeights = new short[GameCanvas.layerCount];
            GameCanvas.layerTileW = new byte[GameCanvas.layerCount];
            GameCanvas.layerTileH = new byte[GameCanvas.layerCount];
            GameCanvas.frameTiles = new short[GameCanvas.layerCount][][];
            for (int i = 0; i < GameCanvas.layerCount; ++i) {
                GameCanvas.layerTypes[i] = dataInputStream.readByte();
                GameCanvas.layerHeights[i] = dataInputStream.readShort();
                GameCanvas.layerWidths[i] = dataInputStream.readShort();
                GameCanvas.layerTileW[i] = dataInputStream.readByte();
                GameCanvas.layerTileH[i] = dataInputStream.readByte();
                GameCanvas.frameTiles[i] = new short[GameCanvas.layerWidths[i]][GameCanvas.layerHeights[i]];
                // the last layer is stored with one byte per cell
                if (i + 1 == GameCanvas.layerCount) {
                    for (int j = 0; j < GameCanvas.layerWidths[i]; ++j) {
                        for (int k = 0; k < GameCanvas.layerHeights[i]; ++k) {
                            GameCanvas.frameTiles[i][j][k] = dataInputStream.readByte();
                        }
                    }
                }
                else {
                    for (int l = 0; l < GameCanvas.layerWidths[i]; ++l) {
                        for (int n2 = 0; n2 < GameCanvas.layerHeights[i]; ++n2) {
                            GameCanvas.frameTiles[i][l][n2] = dataInputStream.readShort();
                        }
                    }
                }
            }
        }
        catch (Exception ex) {
            // On failure, the layers already read stay filled and the current layer keeps whatever
            // cells were read before the error.
            logError("plfd");
        }
        finally {
            if (dataInputStream != null) {
                try {
                    dataInputStream.close();
                }
                catch (IOException ex2) {}
            }
        }
    }

    /**
     * Runs only while tileImages is null, so the images stay cached until unloadScene. The row of
     * ResourceTables.tileIds chosen by frameCounter lists the image ids. With b true, each image
     * is decoded from a length-prefixed entry of the packed resource; otherwise it is loaded by
     * file path and inverted for the listed frameCounter values.
     */
    private static void loadTileImages(final boolean b) {
        if (GameCanvas.tileImages == null) {
            GameCanvas.tileImages = new Image[ResourceTables.tileIds[GameCanvas.frameCounter].length];
            GameCanvas.tileScales = new byte[GameCanvas.tileImages.length];
            for (int i = 0; i < GameCanvas.tileImages.length; ++i) {
                try {
                    final int n = ResourceTables.tileIds[GameCanvas.frameCounter][i];
                    // Only adjacent equal ids share one Image object; the same id appearing again
                    // further on is loaded a second time.
                    if (i > 0 && ResourceTables.tileIds[GameCanvas.frameCounter][i - 1] == n) {
                        GameCanvas.tileImages[i] = GameCanvas.tileImages[i - 1];
                    }
                    else if (b) {
                        DataInputStream entryStream = null;
                        try {
                            entryStream = openEntryStream(Resources.paths[1], n);
                            final byte[] array = new byte[entryStream.readUnsignedShort()];
                            entryStream.readFully(array);
                            GameCanvas.tileImages[i] = Image.createImage(array, 0, array.length);
                        }
                        catch (Exception ex) {}
                        finally {
                            if (entryStream != null) {
                                try {
                                    entryStream.close();
                                }
                                catch (IOException ex2) {}
                            }
                        }
                    }
                    else if ((GameCanvas.frameCounter >= 43 && GameCanvas.frameCounter <= 47) || GameCanvas.frameCounter == 50 || GameCanvas.frameCounter == 51 || GameCanvas.frameCounter == 53 || GameCanvas.frameCounter == 59 || GameCanvas.frameCounter == 62 || GameCanvas.frameCounter == 68) {
                        GameCanvas.tileImages[i] = invertImage(Image.createImage(new StringBuffer().append("/").append(ResourceTables.imagePaths[n]).toString()));
                    }
                    else {
                        GameCanvas.tileImages[i] = Image.createImage(new StringBuffer().append("/").append(ResourceTables.imagePaths[n]).toString());
                    }
                }
                catch (IOException ex3) {
                    logError(new StringBuffer().append("!!! /").append(ResourceTables.imagePaths[ResourceTables.tileIds[GameCanvas.frameCounter][i]]).toString());
                }
                // Integer ratio: a 64-pixel-wide image against a 16-pixel tile width stores 4.
                GameCanvas.tileScales[i] = (byte)(GameCanvas.tileImages[i].getWidth() / GameCanvas.layerTileW[i]);
            }
        }
    }

    /**
     * Needs loadLayers to have run first. Every size, including the alt fields, is copied from
     * layer 0.
     */
    private static void initLayout() {
        // A last layer of type 1 marks a background map, which changes the sprite step further
        // down.
        GameCanvas.hasBackground = (GameCanvas.layerTypes[GameCanvas.layerCount - 1] == 1);
        GameCanvas.firstLayerW = GameCanvas.layerWidths[0];
        GameCanvas.firstLayerH = GameCanvas.layerHeights[0];
        GameCanvas.tileW = GameCanvas.layerTileW[0];
        GameCanvas.tileH = GameCanvas.layerTileH[0];
        // With layerHeights[0] = 30 and a tile width of 16, the map is 480 pixels wide.
        GameCanvas.mapPixelWidth = GameCanvas.firstLayerH * GameCanvas.tileW;
        GameCanvas.mapPixelHeight = GameCanvas.firstLayerW * GameCanvas.tileH;
        GameCanvas.altLayerW = GameCanvas.layerWidths[0];
        GameCanvas.altLayerH = GameCanvas.layerHeights[0];
        GameCanvas.altTileW = GameCanvas.layerTileW[0];
        GameCanvas.altTileH = GameCanvas.layerTileH[0];
        GameCanvas.altPixelWidth = GameCanvas.altLayerW * GameCanvas.altTileW;
        // One extra tile on each axis beyond the 240x320 area gives room for tiles that are only
        // partly scrolled into view.
        GameCanvas.viewWidth = 240 + GameCanvas.tileW;
        GameCanvas.viewHeight = 320 + GameCanvas.tileH;
        if (GameCanvas.useOffscreen) {
            GameCanvas.backBuffer = Image.createImage(GameCanvas.viewWidth, GameCanvas.viewHeight);
            GameCanvas.backGraphics = GameCanvas.backBuffer.getGraphics();
        }
        // Always decodes from the packed resource here, never by file path.
        loadTileImages(true);
        if (GameCanvas.hasBackground) {
            GameCanvas.spriteStepX = 8;
            GameCanvas.spriteStepY = 7;
        }
        else {
            GameCanvas.spriteStepX = 8;
            GameCanvas.spriteStepY = 8;
        }
    }

    /**
     * Drops the map arrays, the tile images and the back buffer, then asks for garbage collection;
     * layerTypes and layerCount are left in place.
     */
    private static void unloadScene() {
        GameCanvas.frameTiles = null;
        GameCanvas.tileImages = null;
        GameCanvas.layerWidths = null;
        GameCanvas.layerHeights = null;
        GameCanvas.layerTileW = null;
        GameCanvas.layerTileH = null;
        GameCanvas.backBuffer = null;
        GameCanvas.backGraphics = null;
        System.gc();
    }

    /**
     * The clip stays at 240x320 even though the back buffer is one tile larger.
     */
    private static void clipToView(final Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
    }

    // Converts a map position into its two diagonal cell indices, packed into the high and low 16 bits.
    private static int packCell(final int n, final int n2) {
        // Both coordinates are offset by the map size, plus half an alt tile on y. For a 480x320
        // map with 32x16 alt tiles, position (0,0) gives n3 480, n4 328 and divisor 16, so the
        // result is (568/16 = 35) << 16 plus 88/16 = 5.
        final int n3 = n + GameCanvas.mapPixelWidth;
        final int n4 = n2 + (GameCanvas.mapPixelHeight + (GameCanvas.altTileH >> 1));
        final int n5 = GameCanvas.altTileW >> 1;
        final int n6 = n3 >> 1;
        return ((n4 + n6) / n5 << 16) + (n4 - n6) / n5;
    }

    /**
     * Draws a value whose magnitude lies between n2 and n3 and whose sign depends on mode n. Mode
     * 0 gives [n2, n3), mode 1 the negated range, and modes 2 and 3 take the sign from a random
     * draw. It returns 0 when both bounds are not positive or the mode is unknown. Equal bounds
     * make the modulus zero, which throws ArithmeticException.
     */
    private static int randomInRange(final int n, final int n2, final int n3) {
        if (n2 <= 0 & n3 <= 0) {
            return 0;
        }
        int n4 = 0;
        final int nextInt = GameCanvas.random.nextInt();
        final int n5 = n3;
        final int n6 = nextInt >>> 1;
        int n7 = 0;
        switch (n) {
            case 0: {
                // The shifted draw is never negative; with n2 5, n3 10 and a draw of 23, this
                // gives 23 % 5 + 5 = 8, and mode 1 gives -8.
                n7 = n6 % (n5 - n2) + n2;
                break;
            }
            case 1: {
                n7 = -n6 % (n5 - n2) - n2;
                break;
            }
            case 2: {
                final int nextInt2 = GameCanvas.random.nextInt();
                // The remainder keeps the sign of nextInt2, so negative draws give values in (-n3,
                // -n2] and the rest give [n2, n3).
                n7 = ((nextInt2 < 0) ? (nextInt2 % (n5 - n2) - n2) : (nextInt2 % (n5 - n2) + n2));
                break;
            }
            case 3: {
                int n8;
                if (GameCanvas.random.nextInt() < 0) {
                    n8 = GameCanvas.random.nextInt() % (n5 - n2) - n2;
                }
                else {
                    n8 = GameCanvas.random.nextInt() % (n5 - n2) + n2;
                }
                n7 = n8;
                break;
            }
            default: {
                return n4;
            }
        }
        n4 = n7;
        return n4;
    }

    /**
     * Returns the cached entry when the table is loaded. Otherwise it opens the string resource,
     * skips the count and the first n strings, and reads one. Any read failure, including an index
     * past the end, is logged and yields an empty string.
     */
    public static String getString(final int n) {
        if (GameCanvas.strings != null) {
            return GameCanvas.strings[n];
        }
        String utf = "";
        // Calling getResourceAsStream on String's class makes the absolute resource path resolve
        // from the root of the archive.
        final DataInputStream dataInputStream = new DataInputStream("".getClass().getResourceAsStream(Resources.paths[125]));
        try {
            dataInputStream.readUnsignedShort();
            for (int i = 0; i < n; ++i) {
                dataInputStream.readUTF();
            }
            utf = dataInputStream.readUTF();
        }
        catch (Exception ex) {
            logError("s");
        }
        finally {
            try {
                dataInputStream.close();
                // Every loader clears cachedData and requests garbage collection after closing its
                // stream, freeing memory between loads.
                GameCanvas.cachedData = null;
                System.gc();
            }
            catch (IOException ex2) {}
        }
        return utf;
    }

    /**
     * Reads an unsigned short count followed by that many UTF strings; if reading fails part way,
     * the slots after the failure stay null.
     */
    private static void loadStrings() {
        final DataInputStream dataInputStream = new DataInputStream("".getClass().getResourceAsStream(Resources.paths[125]));
        try {
            final int unsignedShort = dataInputStream.readUnsignedShort();
            GameCanvas.strings = new String[unsignedShort];
            for (int i = 0; i < unsignedShort; ++i) {
                GameCanvas.strings[i] = dataInputStream.readUTF();
            }
        }
        catch (Exception ex) {
            logError("s");
        }
        finally {
            try {
                dataInputStream.close();
                GameCanvas.cachedData = null;
                System.gc();
            }
            catch (IOException ex2) {}
        }
    }

    private static void loadScene(final int n) {
        DataInputStream dataInputStream = null;
        try {
            dataInputStream = openEntryStream(Resources.paths[2], n);
            // The byte count comes from getEntryLength for the same index, not from the stream,
            // and readFully requires that many bytes to be present.
            final int entryLength = getEntryLength(n);
            GameCanvas.sceneData = new byte[entryLength];
            dataInputStream.readFully(GameCanvas.sceneData, 0, entryLength);
        }
        catch (Exception ex) {
            logError("scene");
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
    }

    /**
     * Reads the scene layout from offset 0: a point count byte and one type byte per point, a
     * 2-byte line count with 2-byte block types, and a 2-byte block count followed by
     * variable-length block records. It returns the offset just past the last record, which is
     * where parseAnimData starts.
     */
    private static int parseSceneData() {
        int n = 0;
        GameCanvas.pointCount = readByte(GameCanvas.sceneData, n);
        ++n;
        GameCanvas.pointTypes = new byte[GameCanvas.pointCount];
        for (int n2 = 0; n2 < GameCanvas.pointCount; ++n2) {
            GameCanvas.pointTypes[n2] = readByte(GameCanvas.sceneData, n);
            ++n;
        }
        GameCanvas.lineCount = readUnsigned(GameCanvas.sceneData, n, 2);
        n += 2;
        GameCanvas.blockTypes = new short[GameCanvas.lineCount];
        for (int n3 = 0; n3 < GameCanvas.lineCount; ++n3) {
            GameCanvas.blockTypes[n3] = (short)readUnsigned(GameCanvas.sceneData, n, 2);
            n += 2;
        }
        GameCanvas.blockCount = readUnsigned(GameCanvas.sceneData, n, 2);
        n += 2;
        GameCanvas.spriteOffsets = new int[GameCanvas.blockCount];
        GameCanvas.spriteRects = new short[GameCanvas.blockCount << 2];
        GameCanvas.spriteBoxes = new short[GameCanvas.blockCount << 2];
        for (int n4 = 0; n4 < GameCanvas.blockCount; ++n4) {
            GameCanvas.spriteOffsets[n4] = n;
            // 12 + 3 + 1 is 16, so the four rect shorts sit at record offsets 16 to 22 and the
            // four box shorts at 24 to 30.
            GameCanvas.spriteRects[n4 << 2] = (short)readUnsigned(GameCanvas.sceneData, n + 12 + 3 + 1, 2);
            GameCanvas.spriteRects[(n4 << 2) + 1] = (short)readUnsigned(GameCanvas.sceneData, n + 14 + 3 + 1, 2);
            GameCanvas.spriteRects[(n4 << 2) + 2] = (short)readUnsigned(GameCanvas.sceneData, n + 16 + 3 + 1, 2);
            GameCanvas.spriteRects[(n4 << 2) + 3] = (short)readUnsigned(GameCanvas.sceneData, n + 18 + 3 + 1, 2);
            GameCanvas.spriteBoxes[n4 << 2] = (short)readUnsigned(GameCanvas.sceneData, n + 20 + 3 + 1, 2);
            GameCanvas.spriteBoxes[(n4 << 2) + 1] = (short)readUnsigned(GameCanvas.sceneData, n + 22 + 3 + 1, 2);
            GameCanvas.spriteBoxes[(n4 << 2) + 2] = (short)readUnsigned(GameCanvas.sceneData, n + 24 + 3 + 1, 2);
            GameCanvas.spriteBoxes[(n4 << 2) + 3] = (short)readUnsigned(GameCanvas.sceneData, n + 26 + 3 + 1, 2);
            // A record's first two bytes give its length minus 16; a length field of 20 makes the
            // record 36 bytes long, so the next one starts at n + 36.
            n += 16 + readUnsigned(GameCanvas.sceneData, n, 2);
        }
        // Keeps loadAnimImages scanning one sprite slot per block.
        GameCanvas.deadCount = GameCanvas.blockCount;
        return n;
    }

    /**
     * Resets the point, line and block tables; sceneData and the animation tables are left in
     * place.
     */
    private static void releaseSceneData() {
        if (GameCanvas.cursorRow == 10) {
            GameCanvas.currentScreen = null;
        }
        GameCanvas.pointCount = 0;
        GameCanvas.pointTypes = null;
        GameCanvas.blockCount = 0;
        GameCanvas.lineCount = 0;
        GameCanvas.blockTypes = null;
        GameCanvas.spriteOffsets = null;
        GameCanvas.spriteRects = null;
    }

    private static void releaseAnimData() {
        GameCanvas.animCount = 0;
        GameCanvas.animIds = null;
        GameCanvas.animFrameCounts = null;
        GameCanvas.animFrameIds = null;
        GameCanvas.animFrameData = null;
    }

    /**
     * Reads from offset n: a count byte, then for each animation a 2-byte id and a frame count
     * byte, and for each frame a 2-byte id, an entry count byte and entry count times 10 bytes.
     * One animation with one frame of 2 entries takes 1 + 3 + 3 + 20 = 27 bytes. A count of 0
     * returns n + 1 and leaves the earlier arrays untouched.
     */
    private static int parseAnimData(final int n) {
        final int n2;
        int n3 = n2 = n;
        GameCanvas.animCount = readByte(GameCanvas.sceneData, n3);
        if (GameCanvas.animCount == 0) {
            return n2 + 1;
        }
        int n4;
        int n5 = n4 = n2 + 1;
        GameCanvas.animIds = new short[GameCanvas.animCount];
        GameCanvas.animFrameCounts = new short[GameCanvas.animCount];
        GameCanvas.animFrameIds = new short[GameCanvas.animCount][];
        GameCanvas.animFrameData = new byte[GameCanvas.animCount][][];
        for (int n6 = 0; n6 < GameCanvas.animCount; ++n6) {
            GameCanvas.animIds[n6] = readShort2(GameCanvas.sceneData, n4);
            n5 = (n4 += 2);
            final int byte1 = readByte(GameCanvas.sceneData, n5);
            ++n5;
            n4 = n5;
            GameCanvas.animFrameCounts[n6] = (short)byte1;
            GameCanvas.animFrameIds[n6] = new short[byte1];
            GameCanvas.animFrameData[n6] = new byte[byte1][];
            for (int n7 = 0; n7 < byte1; ++n7) {
                GameCanvas.animFrameIds[n6][n7] = readShort2(GameCanvas.sceneData, n5);
                n5 = (n4 += 2);
                final int byte2 = readByte(GameCanvas.sceneData, n5);
                ++n5;
                n4 = n5;
                // each frame entry is 10 bytes long
                GameCanvas.animFrameData[n6][n7] = new byte[byte2 * 10];
                // The read offset then advances by the array's length, so the next frame header
                // follows the copied bytes directly.
                copyBytes(GameCanvas.sceneData, n4, GameCanvas.animFrameData[n6][n7]);
                n5 = (n4 += GameCanvas.animFrameData[n6][n7].length);
                n4 = n5;
            }
        }
        return n4;
    }

    /**
     * After this, the next getAnim or loadAnimsOrdered call rebuilds the table from the resource
     * header.
     */
    private static void releaseAnimTables() {
        GameCanvas.animImages = null;
        GameCanvas.anims = null;
        GameCanvas.animTableSize = 0;
        GameCanvas.animFlags = null;
    }

    /**
     * Creates the table on first use from the leading short count of the animation resource. It
     * then reads entry n through openEntryStream only if that slot is empty, discarding the
     * entry's length short before Anim.load. The same cached object is returned on later calls.
     */
    private static Anim getAnim(final int n) {
        DataInputStream dataInputStream = null;
        if (GameCanvas.anims == null) {
            try {
                dataInputStream = openResource(Resources.paths[0]);
                GameCanvas.animTableSize = dataInputStream.readShort();
                GameCanvas.anims = new Anim[GameCanvas.animTableSize];
                GameCanvas.animFlags = new int[GameCanvas.animTableSize];
            }
            catch (Exception ex2) {}
            finally {
                if (dataInputStream != null) {
                    try {
                        dataInputStream.close();
                        // Setting the stream to null stops the second finally block from closing
                        // it again.
                        dataInputStream = null;
                        GameCanvas.cachedData = null;
                        System.gc();
                    }
                    catch (IOException ex4) {}
                }
            }
        }
        try {
            if (GameCanvas.anims[n] == null) {
                dataInputStream = openEntryStream(Resources.paths[0], n);
                dataInputStream.readUnsignedShort();
                final Anim anim = new Anim();
                anim.load(dataInputStream);
                GameCanvas.anims[n] = anim;
                GameCanvas.animFlags[n] = anim.flags;
            }
        }
        catch (Exception ex) {
            logError("anim");
        }
        finally {
            if (dataInputStream != null) {
                try {
                    dataInputStream.close();
                    GameCanvas.cachedData = null;
                    System.gc();
                }
                catch (IOException ex3) {}
            }
        }
        return GameCanvas.anims[n];
    }

    // Sorts the requested ids, then reads them in file order, skipping the entries in between.
    private static Anim[] loadAnimsOrdered(final short[] array) {
        DataInputStream dataInputStream = null;
        // The caller's array is sorted in place, so its order changes.
        final int n = array.length - 1;
        for (int i = 0; i < array.length - 1; ++i) {
            for (int j = 0; j < n - i; ++j) {
                if (array[j] > array[j + 1]) {
                    final short n2 = array[j];
                    array[j] = array[j + 1];
                    array[j + 1] = n2;
                }
            }
        }
        // Each gap is the number of entries to skip before the next wanted one: ids {7, 3, 4} sort
        // to {3, 4, 7} and give gaps {3, 0, 2}. An empty array fails at array2[0] before anything
        // is read. A repeated id yields -1, which matches neither branch below, so it is ignored.
        final int[] array2 = new int[array.length];
        array2[0] = array[0];
        for (int k = 0; k < array2.length - 1; ++k) {
            array2[k + 1] = array[k + 1] - array[k] - 1;
        }
        try {
            // The whole resource is read sequentially. Its header, a short count followed by count
            // * 6 bytes kept in cachedData, is consumed on every call; the table is created only
            // when it does not exist yet.
            dataInputStream = openResource(Resources.paths[0]);
            GameCanvas.animTableSize = dataInputStream.readShort();
            if (GameCanvas.anims == null) {
                GameCanvas.anims = new Anim[GameCanvas.animTableSize];
                GameCanvas.animFlags = new int[GameCanvas.animTableSize];
            }
            GameCanvas.cachedCount = GameCanvas.animTableSize;
            GameCanvas.cachedData = new byte[GameCanvas.cachedCount * 6];
            dataInputStream.readFully(GameCanvas.cachedData, 0, GameCanvas.cachedCount * 6);
            for (int l = 0; l < array2.length; ++l) {
                // A zero gap means the wanted entry comes next; it is read only if its slot is
                // still empty, and otherwise skipped.
                if (array2[l] == 0) {
                    if (GameCanvas.anims[array[l]] == null) {
                        dataInputStream.readUnsignedShort();
                        final Anim anim = new Anim();
                        anim.load(dataInputStream);
                        GameCanvas.anims[array[l]] = anim;
                        GameCanvas.animFlags[array[l]] = anim.flags;
                    }
                    else {
                        dataInputStream.skipBytes(dataInputStream.readUnsignedShort());
                    }
                }
                else if (array2[l] > 0) {
                    // Each skipped entry is passed over by reading its length short and skipping
                    // that many bytes. The wanted entry's own length short is then discarded, and
                    // the entry is loaded even if already cached, replacing the old object.
                    for (int n3 = 0; n3 < array2[l]; ++n3) {
                        dataInputStream.skipBytes(dataInputStream.readUnsignedShort());
                    }
                    dataInputStream.readUnsignedShort();
                    final Anim anim2 = new Anim();
                    anim2.load(dataInputStream);
                    GameCanvas.anims[array[l]] = anim2;
                    GameCanvas.animFlags[array[l]] = anim2.flags;
                }
            }
        }
        catch (Exception ex) {
            logError(new StringBuffer().append(ex.toString()).append("anim").toString());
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
        // Returns the whole table, not only the requested ids.
        return GameCanvas.anims;
    }

    /**
     * Needs anims[n] to be loaded already. When flag bit 0 is clear, it loads each frame image
     * once into animImages, keyed by frame id, and gives every sprite and overlay using animation
     * n its own array of those images. Images come from the packed entry when b is true, or
     * otherwise from the file path with ".png" replaced by ".dat".
     */
    private static void loadAnimImages(final int n, final boolean b) {
        if (GameCanvas.animImages == null) {
            GameCanvas.animImages = new Image[ResourceTables.animImagePaths.length];
        }
        final Anim anim = GameCanvas.anims[n];
        if ((anim.flags & 0x1) == 0x0) {
            for (int i = 0; i < anim.frameIds.length; ++i) {
                final int n2 = anim.frameIds[i];
                if (GameCanvas.animImages[n2] == null) {
                    if (b) {
                        DataInputStream entryStream = null;
                        try {
                            entryStream = openEntryStream("/ai.bin", n2);
                            final byte[] array = new byte[entryStream.readUnsignedShort()];
                            entryStream.readFully(array);
                            GameCanvas.animImages[n2] = Image.createImage(array, 0, array.length);
                        }
                        catch (Exception ex) {}
                        finally {
                            if (entryStream != null) {
                                try {
                                    entryStream.close();
                                    GameCanvas.cachedData = null;
                                    System.gc();
                                }
                                catch (IOException ex2) {}
                            }
                        }
                    }
                    else {
                        try {
                            // Each failure is logged but leaves the slot null, so a later call
                            // tries that image again.
                            GameCanvas.animImages[n2] = loadImage(splitWord(new StringBuffer().append("/").append(ResourceTables.animImagePaths[n2]).toString(), ".png", ".dat"));
                        }
                        catch (Exception ex3) {
                            logError("   error animation image");
                        }
                    }
                }
            }
            // Only the first deadCount sprite slots and the first overlayCount overlay slots are
            // checked.
            for (int j = 0; j < GameCanvas.deadCount; ++j) {
                if (GameCanvas.sprites[j] != null && GameCanvas.sprites[j].anim != null && GameCanvas.sprites[j].animId == n) {
                    // Each sprite gets a new array, but the Image objects in it are shared through
                    // animImages.
                    GameCanvas.sprites[j].frameImages = new Image[anim.frameIds.length];
                    for (int k = 0; k < anim.frameIds.length; ++k) {
                        GameCanvas.sprites[j].frameImages[k] = GameCanvas.animImages[anim.frameIds[k]];
                    }
                }
            }
            for (int l = 0; l < GameCanvas.overlayCount; ++l) {
                if (GameCanvas.overlaySprites[l] != null && GameCanvas.overlaySprites[l].anim != null && GameCanvas.overlaySprites[l].animId == n) {
                    GameCanvas.overlaySprites[l].frameImages = new Image[anim.frameIds.length];
                    for (int n3 = 0; n3 < anim.frameIds.length; ++n3) {
                        GameCanvas.overlaySprites[l].frameImages[n3] = GameCanvas.animImages[anim.frameIds[n3]];
                    }
                }
            }
        }
    }

    // Replaces every occurrence of s2 in s with s3.
    private static String splitWord(final String s, final String s2, final String s3) {
        // "/a.png" splits into "/a" and "", which are joined back as "/a.dat".
        final ActorList splitString = splitString(s, s2);
        final StringBuffer sb = new StringBuffer();
        for (int i = 0; i < splitString.size; ++i) {
            sb.append(splitString.get(i));
            if (i != splitString.size - 1) {
                sb.append(s3);
            }
        }
        return sb.toString();
    }

    /**
     * Returns the pieces in order and always at least one. A separator at the end leaves an empty
     * last piece: "x.png.png" split on ".png" gives "x", "" and "".
     */
    private static ActorList splitString(final String s, final String s2) {
        final ActorList actorList = new ActorList();
        String s3 = s;
        String substring = null;
        while (s3.indexOf(s2) != -1) {
            substring = s3.substring(0, s3.indexOf(s2));
            s3 = s3.substring(s3.indexOf(s2) + s2.length());
            actorList.add(substring);
        }
        actorList.add(s3);
        return actorList;
    }
}

/*
 * Loads level resources and tracks play state for a canvas game, mostly in static fields that
 * every method shares. Floor loading must run in order: loadFloorData fills the per-layer arrays,
 * then setupFloor derives map and view sizes from layer 0 and calls loadFloorImages. Scene loading
 * goes loadSceneData, then parseSceneData, then parseAnimData starting at the offset
 * parseSceneData returns. loadAnim or loadAnimations must fill the floorObjects cache before
 * loadAnimImages attaches images to sprites. updateCamera eases the view toward a focus sprite and
 * clamps it to the map or to cameraBounds.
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

/**
 * Almost all state is static, so the loaders and the camera act on one shared level at a time, and
 * a new load overwrites the previous level's arrays.
 */
public class Game extends Canvas implements Runnable, Constants {

    public static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static Font font;
    public static boolean busy2;
    /**
     * clearSceneData drops this reference only when exitState is 10.
     */
    public static Sprite activeScene;
    public static Main midlet;
    public boolean hidden;
    public boolean confirmed;
    public static int currentFloor;
    public static int loadImages;
    public static SoundManager overlay;
    public static int cursorRow2;
    public static int[] itemTable;
    public static int optionIndex;
    public static ObjectList actors;
    public static long skippedFrames;
    public static boolean isFirstRun;
    public static boolean hasFocus;
    public static boolean isHidden;
    public static boolean isPaused;
    public static int levelCount;
    public static boolean isLoaded;
    public static byte exitState;
    public static boolean choicesActive;
    public int choiceCount;
    public String[] choiceTexts;
    public int choiceIndex;
    public static boolean hasBounds;
    public static short[] cameraBounds;
    public static int cameraX;
    public static int cameraY;
    public static int targetX;
    public static int targetY;
    /**
     * While positive, each updateCamera call moves cameraY by +4 on odd counts and -4 on even
     * counts, then decrements the count.
     */
    public static int shakeFrames;
    public static Sprite focusSprite;
    /**
     * Set from the snap argument of setCameraTarget, and forced true by updateCamera once the
     * camera is within one 4-pixel cell of its clamped goal.
     */
    public static boolean canCancel;
    /**
     * Vertical distance from the top of the view to the target point, used where the horizontal
     * case uses a fixed 160.
     */
    public static int targetOffsetY;
    public static int stepX;
    public static int stepY;
    /**
     * When true, setupFloor allocates bufferImage and bufferGraphics at the view size;
     * updateCamera's easing path needs bufferGraphics once the camera moves.
     */
    public static boolean useBuffer;
    /**
     * Indexed [layer][row][col]; every layer but the last is read as shorts, and the last as
     * sign-extended bytes.
     */
    public static short[][][] floorFrames;
    public static Image[] floorImages;
    /**
     * Each entry is an image width divided by a tileWidths entry, computed in loadFloorImages.
     */
    public static byte[] floorScaleFactors;
    public static boolean hasWrap;
    /**
     * When true, setCameraTarget leaves focusSprite as it was but still updates canCancel and
     * moves the camera.
     */
    public static boolean lockCamera;
    public static int floorCount;
    public static short[] floorRows;
    public static short[] floorCols;
    public static byte[] tileWidths;
    public static byte[] tileHeights;
    public static byte[] floorFlags;
    public static Image bufferImage;
    public static Graphics bufferGraphics;
    public static int viewWidth;
    public static int viewHeight;
    public static int tilesWide;
    public static int tilesHigh;
    public static int tileW;
    public static int tileH;
    public static int mapWidth;
    public static int mapHeight;
    public static int altRows;
    public static int altCols;
    public static int altTileW;
    public static int altTileH;
    public static int altWidth;
    /**
     * Must be set before randomValue is called with a positive bound.
     */
    public static Random random;
    /**
     * Once loadStringTable has filled this, getString answers from it and no longer reads the
     * resource.
     */
    public static String[] strings;
    /**
     * Raw scene bytes; parseSceneData and parseAnimData read them by absolute offset.
     */
    public static byte[] compressedData;
    public static int dataCount;
    public static byte[] dataList;
    public static int floorTotal;
    public static int shortCount;
    public static short[] floorList;
    /**
     * Byte offset in compressedData where each scene entry starts, used with the four-short bounds
     * below.
     */
    public static int[] entryOffsets;
    /**
     * Four shorts per entry, so entry i uses indices 4*i to 4*i+3; entryBounds2 follows the same
     * layout.
     */
    public static short[] entryBounds1;
    public static short[] entryBounds2;
    public static int animCount;
    public static short[] groupIds;
    public static short[] groupSizes;
    public static short[][] groupFrameIds;
    public static byte[][][] groupData;
    public static Image[] animImages;
    /**
     * Cache indexed by animation id; null until loadAnim or loadAnimations sizes it from the
     * resource header.
     */
    public static LevelMap[] floorObjects;
    public static int animTotal;
    public static int[] animVersions;
    public static Sprite[] floorSprites;
    public static Sprite[] bonusSprites;
    public static int bonusCount;
    /**
     * parseSceneData stores its entry count here, and loadAnimImages uses it as the number of
     * floorSprites slots to scan.
     */
    public static int bonusTimer;
    /**
     * Cleared after each resource stream closes so the garbage collector can reclaim it.
     */
    public static byte[] tempBuffer;
    public static int animBufferCount;

    /**
     * Clears the texts and the flag before changeScreen so the choices are not still shown on the
     * next screen.
     */
    private void cancelChoices() {
        choiceTexts = null;
        choicesActive = false;
        changeScreen((byte) 10, 2, null);
    }

    /**
     * The index wraps at both ends: with choiceCount 3, moving back from 0 gives 2 and moving
     * forward from 2 gives 0.
     */
    private void navigateChoices() {
        // The key checked here cancels the choices before either direction is checked.
        if (isKeyPressed(176)) {
            cancelChoices();
            return;
        }
        if (isKeyPressed(260)) {
            choiceIndex--;
            if (choiceIndex < 0) {
                choiceIndex = choiceCount - 1;
                return;
            }
        } else if (isKeyPressed(2056)) {
            choiceIndex++;
            if (choiceIndex > choiceCount - 1) {
                choiceIndex = 0;
            }
        }
    }

    private static void resetScroll() {
        cameraX = 0;
        cameraY = 0;
        focusSprite = null;
    }

    /**
     * Updates the camera at once with the same snap flag, so a snapping caller sees the final view
     * on return.
     */
    public static void setCameraTarget(Sprite sprite, boolean snap) {
        if (!lockCamera) {
            focusSprite = sprite;
        }

        canCancel = snap;
        updateCamera(snap);
    }

    /**
     * The goal is a top-left corner that puts the target 160 pixels from the left edge (half the
     * 320-pixel view) and targetOffsetY from the top, clamped to cameraBounds when hasBounds is
     * set or to the map otherwise.
     */
    private static void updateCamera(boolean snap) {
        if (focusSprite != null) {
            targetX = focusSprite.x;
            targetY = focusSprite.y;
        }

        int left;
        // Example with mapWidth 1000 and no bounds: targetX 950 gives left 790, which is at least
        // 680, so left becomes 679; targetX 100 gives -60, which is clamped to 0.
        if ((left = targetX - 160) < (hasBounds ? cameraBounds[0] : 0)) {
            left = hasBounds ? cameraBounds[0] : 0;
        } else if (left >= (hasBounds ? cameraBounds[2] : mapWidth - 320)) {
            left = (hasBounds ? cameraBounds[2] : mapWidth - 320) - 1;
        }

        int top;
        if ((top = targetY - targetOffsetY) < (hasBounds ? cameraBounds[1] : 0)) {
            top = hasBounds ? cameraBounds[1] : 0;
        } else if (top >= (hasBounds ? cameraBounds[3] : mapHeight - 240)) {
            top = (hasBounds ? cameraBounds[3] : mapHeight - 240) - 1;
            if (top < 0) {
                top = 0;
            }
        }

        // The shake offset changes cameraY before the move is applied, so a snap overwrites it,
        // while easing corrects it over the following frames.
        if (shakeFrames > 0) {
            cameraY += shakeFrames % 2 == 1 ? 4 : -4;
            --shakeFrames;
        }

        // Snapping also rewrites the target to the clamped view, so the next call does not pull
        // the camera back past the map edge.
        if (snap) {
            cameraX = left;
            cameraY = top;
            targetX = left + 160;
            targetY = top + targetOffsetY;
        } else {
            int dx = left - cameraX;
            int dy = top - cameraY;
            int absX = Math.abs(dx);
            int absY = Math.abs(dy);
            // limit the scroll step to 30 pixels along the major axis
            if (absX > absY) {
                if (absX > 30) {
                    // The slope is kept in 8.8 fixed point so the minor axis shrinks in proportion
                    // to the major one: dx 120 and dy 60 give slope 128, then dx 30 and dy
                    // 30*128>>8 = 15.
                    int slope = (dy << 8) / dx;
                    dx = dx > 0 ? 30 : -30;
                    dy = dx * slope >> 8;
                }
            } else if (absX < absY && absY > 30) {
                int slope = (dx << 8) / dy;
                dy = dy > 0 ? 30 : -30;
                dx = dy * slope >> 8;
            }

            cameraX += dx;
            cameraY += dy;
            // The buffer's clip is reset to the full view whenever the camera actually moved.
            if (dx != 0 || dy != 0) {
                resetClip(bufferGraphics);
            }
        }

        // Positions are compared in 4-pixel cells and count as arrived when they share a cell or
        // sit in neighbouring cells; for example, left 100 (cell 25) and cameraX 97 (cell 24) set
        // canCancel.
        if (left >> 2 == cameraX >> 2 || (left >> 2) - 1 == cameraX >> 2 || left >> 2 == (cameraX >> 2) - 1) {
            canCancel = true;
        }

    }

    /**
     * Leaves floorFlags and floorImages in place; releaseFloor is the method that drops the
     * images.
     */
    private static void clearFloorData() {
        floorScaleFactors = null;
        floorRows = null;
        floorCols = null;
        tileWidths = null;
        tileHeights = null;
        floorFrames = null;
    }

    /**
     * The record starts with a layer count byte; each layer has a flag byte, a column short, a row
     * short, tile width and height bytes, then rows*cols cells. A read failure is logged and the
     * arrays stay partly filled.
     */
    private static void loadFloorData(int index) {
        DataInputStream stream = null;

        try {
            try {
                stream = openStream(Resources.paths[119], index);
                floorCount = stream.readUnsignedByte();
                floorFlags = new byte[floorCount];
                floorRows = new short[floorCount];
                floorCols = new short[floorCount];
                tileWidths = new byte[floorCount];
                tileHeights = new byte[floorCount];
                floorFrames = new short[floorCount][][];

                for (int layer = 0; layer < floorCount; ++layer) {
                    floorFlags[layer] = stream.readByte();
                    floorCols[layer] = stream.readShort();
                    floorRows[layer] = stream.readShort();
                    tileWidths[layer] = stream.readByte();
                    tileHeights[layer] = stream.readByte();
                    floorFrames[layer] = new short[floorRows[layer]][floorCols[layer]];
                    int row;
                    int col;
                    // the last layer is stored with one byte per cell
                    if (layer + 1 == floorCount) {
                        for (row = 0; row < floorRows[layer]; ++row) {
                            for (col = 0; col < floorCols[layer]; ++col) {
                                // readByte sign-extends, so cells of this layer range from -128 to
                                // 127.
                                floorFrames[layer][row][col] = (short) stream.readByte();
                            }
                        }
                    } else {
                        for (row = 0; row < floorRows[layer]; ++row) {
                            for (col = 0; col < floorCols[layer]; ++col) {
                                floorFrames[layer][row][col] = stream.readShort();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                logError("plfd");
                return;
            }
        } finally {
            // The finally block still closes the stream after the early return in the catch.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                }
            }

        }

    }

    /**
     * Runs only while floorImages is null, so each floor loads once until releaseFloor clears it;
     * packed selects the length-prefixed entries of the Resources.paths[1] archive instead of
     * loose files.
     */
    private static void loadFloorImages(boolean packed) {
        if (floorImages == null) {
            floorImages = new Image[ImageData.levelImageIds[currentFloor].length];
            floorScaleFactors = new byte[floorImages.length];

            for (int i = 0; i < floorImages.length; ++i) {
                try {
                    int imageId = ImageData.levelImageIds[currentFloor][i];
                    // Only an id equal to the previous slot's id reuses that Image; a repeated id
                    // that is not adjacent is loaded again.
                    if (i > 0 && ImageData.levelImageIds[currentFloor][i - 1] == imageId) {
                        floorImages[i] = floorImages[i - 1];
                    } else if (packed) {
                        DataInputStream stream = null;

                        try {
                            // Each packed entry is an unsigned short length followed by that many
                            // image bytes.
                            byte[] data = new byte[(stream = openStream(Resources.paths[1], imageId)).readUnsignedShort()];
                            stream.read(data);
                            floorImages[i] = Image.createImage(data, 0, data.length);
                        } catch (Exception e) {
                        } finally {
                            if (stream != null) {
                                try {
                                    stream.close();
                                } catch (IOException e) {
                                }
                            }

                        }
                    } else if (currentFloor >= 43 && currentFloor <= 47
                            || currentFloor == 50
                            || currentFloor == 51
                            || currentFloor == 53
                            || currentFloor == 59
                            || currentFloor == 62
                            || currentFloor == 68) {
                        // For the floor indices listed above, the loaded file is passed through
                        // resampleImage before it is stored.
                        floorImages[i] = resampleImage(Image.createImage(new StringBuffer()
                                .append("/")
                                .append(ImageData.tileNames[imageId])
                                .toString()));
                    } else {
                        floorImages[i] = Image.createImage(new StringBuffer()
                                .append("/")
                                .append(ImageData.tileNames[imageId])
                                .toString());
                    }
                } catch (IOException e) {
                    logError(new StringBuffer()
                            .append("!!! /")
                            .append(ImageData.tileNames[ImageData.levelImageIds[currentFloor][i]])
                            .toString());
                }

                // Integer division: an image 160 pixels wide with a tile width of 16 stores 10.
                floorScaleFactors[i] = (byte) (floorImages[i].getWidth() / tileWidths[i]);
            }

        }
    }

    /**
     * Needs loadFloorData to have run, since every size here comes from layer 0 and the hasWrap
     * flag comes from the last layer. Example: floorRows[0] 20, floorCols[0] 30 and 16-pixel tiles
     * give mapWidth 30*16 = 480 and mapHeight 20*16 = 320.
     */
    private static void setupFloor() {
        hasWrap = floorFlags[floorCount - 1] == 1;
        tilesWide = floorRows[0];
        tilesHigh = floorCols[0];
        tileW = tileWidths[0];
        tileH = tileHeights[0];
        mapWidth = tilesHigh * tileW;
        mapHeight = tilesWide * tileH;
        altRows = floorRows[0];
        altCols = floorCols[0];
        altTileW = tileWidths[0];
        altTileH = tileHeights[0];
        altWidth = altRows * altTileW;
        // The view is one tile larger than the 320x240 screen in each direction, which leaves room
        // for partly visible tiles at the edges.
        viewWidth = 320 + tileW;
        viewHeight = 240 + tileH;
        if (useBuffer) {
            bufferImage = Image.createImage(viewWidth, viewHeight);
            bufferGraphics = bufferImage.getGraphics();
        }

        loadFloorImages(true);
        // hasWrap only changes the vertical step, 7 instead of 8.
        if (hasWrap) {
            stepX = 8;
            stepY = 7;
        } else {
            stepX = 8;
            stepY = 8;
        }

    }

    /**
     * Nulling floorImages lets the next loadFloorImages call reload, and System.gc is called right
     * away so the old images can be reclaimed before new ones load.
     */
    private static void releaseFloor() {
        floorFrames = null;
        floorImages = null;
        floorRows = null;
        floorCols = null;
        tileWidths = null;
        tileHeights = null;
        bufferImage = null;
        bufferGraphics = null;
        System.gc();
    }

    private static void resetClip(Graphics graphics) {
        graphics.setClip(0, 0, 320, 240);
    }

    // packs the two diagonal tile indices of a map position into one int
    private static int packCoords(int x, int y) {
        // Both coordinates are shifted by the map size, so the sums stay non-negative before
        // division; the first index goes in the high 16 bits and the second in the low 16.
        // Example: mapWidth 100, mapHeight 100, altTileW 32, altTileH 16 and point (0,0) give
        // shiftedX 100, shiftedY 108 and halfX 50, so the result is (158/16 = 9) << 16 plus 58/16
        // = 3.
        int shiftedX = x + mapWidth;
        int shiftedY = y + (mapHeight + (altTileH >> 1));
        int halfTile = altTileW >> 1;
        int halfX = shiftedX >> 1;
        return ((shiftedY + halfX) / halfTile << 16) + (shiftedY - halfX) / halfTile;
    }

    /**
     * Returns 0 when both bounds are at most 0, and also for an unknown mode; equal bounds make
     * the modulus zero and throw ArithmeticException.
     */
    private static int randomValue(int mode, int min, int max) {
        if ((min <= 0) & (max <= 0)) {
            return 0;
        } else {
            int result = 0;
            int upper = max;
            // The unsigned shift makes value non-negative, so mode 0 gives min to max-1: min 2 and
            // max 5 take value%3 in 0..2 and return 2..4.
            int value = random.nextInt() >>> 1;
            switch (mode) {
                case 0:
                    result = value % (upper - min) + min;
                    break;
                case 1:
                    // Mode 1 mirrors mode 0 below zero: min 2 and max 5 return -4 to -2.
                    result = -value % (upper - min) - min;
                    break;
                case 2:
                    value = random.nextInt();
                    // Mode 2 uses a fresh signed value, so the sign of the draw picks the negative
                    // or the positive range.
                    result = value < 0 ? value % (upper - min) - min : value % (upper - min) + min;
                    break;
                case 3:
                    // Mode 3 draws once for the sign and again for the magnitude, so it consumes
                    // two values of the generator per call.
                    result = random.nextInt() < 0 ? random.nextInt() % (upper - min) - min : random.nextInt() % (upper - min) + min;
            }

            return result;
        }
    }

    /**
     * Without a cached table, the method reads the file from the start, skips the leading count
     * and index earlier UTF strings, and returns the next one; a read failure returns the empty
     * result.
     */
    public static String getString(int index) {
        if (strings != null) {
            return strings[index];
        } else {
            String text = "";
            // The path is resolved through the String class, so it is read as an absolute resource
            // path.
            DataInputStream stream = new DataInputStream("".getClass().getResourceAsStream(Resources.paths[125]));

            try {
                try {
                    stream.readUnsignedShort();
                    int i = 0;

                    while (true) {
                        if (i >= index) {
                            text = stream.readUTF();
                            break;
                        }

                        stream.readUTF();
                        ++i;
                    }
                } catch (Exception e) {
                    logError("s");
                }
            } finally {
                try {
                    stream.close();
                    tempBuffer = null;
                    System.gc();
                } catch (IOException e) {
                }

            }

            return text;
        }
    }

    private static void loadStringTable() {
        DataInputStream stream = new DataInputStream("".getClass().getResourceAsStream(Resources.paths[125]));

        try {
            try {
                // The file begins with the number of strings as an unsigned short; a failure
                // partway leaves the remaining slots null.
                strings = new String[stream.readUnsignedShort()];

                for (int i = 0; i < strings.length; ++i) {
                    strings[i] = stream.readUTF();
                }
            } catch (Exception e) {
                logError("s");
            }
        } finally {
            try {
                stream.close();
                tempBuffer = null;
                System.gc();
            } catch (IOException e) {
            }

        }

    }

    private static void loadSceneData(int index) {
        DataInputStream stream = null;

        try {
            try {
                stream = openStream(Resources.paths[2], index);
                // The buffer size comes from readSize(index), not from the stream, and readFully
                // fails if the entry holds fewer bytes.
                compressedData = new byte[readSize(index)];
                stream.readFully(compressedData, 0, compressedData.length);
            } catch (Exception e) {
                logError("scene");
            }
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                    tempBuffer = null;
                    System.gc();
                } catch (IOException e) {
                }
            }

        }

    }

    /**
     * Layout: a count byte and that many bytes, an unsigned-short count and that many shorts, then
     * an unsigned-short count of entries. Returns the offset just past the last entry, which is
     * where parseAnimData starts.
     */
    private static int parseSceneData() {
        int offset = 0;
        int count = readByteAt(compressedData, offset);
        dataCount = count;
        ++offset;
        dataList = new byte[count];

        int i;
        for (i = 0; i < count; ++i) {
            dataList[i] = readByteAt(compressedData, offset);
            ++offset;
        }

        count = readUnsignedAt(compressedData, offset, 2);
        shortCount = count;
        offset += 2;
        floorList = new short[count];

        for (i = 0; i < count; offset += 2) {
            floorList[i] = (short) readUnsignedAt(compressedData, offset, 2);
            ++i;
        }

        count = readUnsignedAt(compressedData, offset, 2);
        floorTotal = count;
        offset += 2;
        entryOffsets = new int[count];
        entryBounds1 = new short[count * 4];
        entryBounds2 = new short[count * 4];

        for (i = 0; i < count; ++i) {
            entryOffsets[i] = offset;
            // The constant 12+3+1 is 16, so entryBounds1 reads four shorts at entry offsets 16,
            // 18, 20 and 22, and entryBounds2 reads offsets 24 to 30.
            entryBounds1[i * 4] = (short) readUnsignedAt(compressedData, offset + 12 + 3 + 1, 2);
            entryBounds1[i * 4 + 1] = (short) readUnsignedAt(compressedData, offset + 14 + 3 + 1, 2);
            entryBounds1[i * 4 + 2] = (short) readUnsignedAt(compressedData, offset + 16 + 3 + 1, 2);
            entryBounds1[i * 4 + 3] = (short) readUnsignedAt(compressedData, offset + 18 + 3 + 1, 2);
            entryBounds2[i * 4] = (short) readUnsignedAt(compressedData, offset + 20 + 3 + 1, 2);
            entryBounds2[i * 4 + 1] = (short) readUnsignedAt(compressedData, offset + 22 + 3 + 1, 2);
            entryBounds2[i * 4 + 2] = (short) readUnsignedAt(compressedData, offset + 24 + 3 + 1, 2);
            entryBounds2[i * 4 + 3] = (short) readUnsignedAt(compressedData, offset + 26 + 3 + 1, 2);
            // An entry begins with its own length as two bytes, so an entry at offset 100 with
            // length 40 means the next one starts at 156.
            offset = offset + 16 + readUnsignedAt(compressedData, offset, 2);
        }

        // This hands the entry count to loadAnimImages, which scans that many floorSprites slots.
        bonusTimer = count;
        return offset;
    }

    private static void clearSceneData() {
        if (exitState == 10) {
            activeScene = null;
        }

        dataCount = 0;
        dataList = null;
        floorTotal = 0;
        shortCount = 0;
        floorList = null;
        entryOffsets = null;
        entryBounds1 = null;
    }

    private static void clearAnimData() {
        animCount = 0;
        groupIds = null;
        groupSizes = null;
        groupFrameIds = null;
        groupData = null;
    }

    /**
     * Layout: a group count byte; each group has a short id and a frame-count byte; each frame has
     * a short id, a size byte and size*10 bytes of data. A zero count returns just past that byte.
     */
    private static int parseAnimData(int offset) {
        animCount = readByteAt(compressedData, offset);
        if (animCount == 0) {
            return offset + 1;
        }

        offset++;
        groupIds = new short[animCount];
        groupSizes = new short[animCount];
        groupFrameIds = new short[animCount][];
        groupData = new byte[animCount][][];

        for (int group = 0; group < animCount; ++group) {
            groupIds[group] = readShortAt(compressedData, offset);
            offset += 2;
            // The count is a signed byte, so a stored value above 127 becomes negative and the
            // array allocation throws.
            byte frameCount = readByteAt(compressedData, offset);
            offset++;
            groupSizes[group] = frameCount;
            groupFrameIds[group] = new short[frameCount];
            groupData[group] = new byte[frameCount][];

            for (int frame = 0; frame < frameCount; ++frame) {
                groupFrameIds[group][frame] = readShortAt(compressedData, offset);
                offset += 2;
                byte size = readByteAt(compressedData, offset);
                offset++;
                // Example: a size byte of 3 copies 30 bytes and moves the offset 30 further.
                groupData[group][frame] = new byte[size * 10];
                copyBytes(compressedData, offset, groupData[group][frame]);
                offset += groupData[group][frame].length;
            }
        }

        return offset;
    }

    private static void clearAnimCache() {
        animImages = null;
        floorObjects = null;
        animTotal = 0;
        animVersions = null;
    }

    /**
     * The first call sizes the cache from the short at the start of Resources.paths[0]. Each entry
     * is then loaded once through openStream, and the cached map is returned, which is null if
     * loading failed.
     */
    private static LevelMap loadAnim(int index) {
        DataInputStream stream = null;
        if (floorObjects == null) {
            try {
                animTotal = (stream = openResource(Resources.paths[0])).readShort();
                floorObjects = new LevelMap[animTotal];
                animVersions = new int[animTotal];
            } catch (Exception e) {
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                        stream = null;
                        tempBuffer = null;
                        System.gc();
                    } catch (IOException e) {
                    }
                }

            }
        }

        try {
            if (floorObjects[index] == null) {
                (stream = openStream(Resources.paths[0], index)).readUnsignedShort();
                LevelMap map;
                (map = new LevelMap()).load(stream);
                floorObjects[index] = map;
                animVersions[index] = map.version;
            }
        } catch (Exception e) {
            logError("anim");
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                    tempBuffer = null;
                    System.gc();
                } catch (IOException e) {
                }
            }

        }

        return floorObjects[index];
    }

    /**
     * Sorts ids ascending in place with a bubble sort, so the caller's array is reordered. Entries
     * are then read in one forward pass over a single stream, skipping the length-prefixed records
     * between the wanted ids.
     */
    private static LevelMap[] loadAnimations(short[] ids) {
        DataInputStream stream = null;
        int last = ids.length - 1;

        int i;
        int j;
        for (i = 0; i < ids.length - 1; ++i) {
            for (j = 0; j < last - i; ++j) {
                if (ids[j] > ids[j + 1]) {
                    short swap = ids[j];
                    ids[j] = ids[j + 1];
                    ids[j + 1] = swap;
                }
            }
        }

        // number of entries to skip before each requested one
        int[] gaps = new int[ids.length];
        // Example: ids {7,3,4} sort to {3,4,7} and give gaps {3,0,2}: skip three records and read
        // 3, read 4 next, then skip 5 and 6 and read 7.
        gaps[0] = ids[0];

        for (i = 0; i < gaps.length - 1; ++i) {
            gaps[i + 1] = ids[i + 1] - ids[i] - 1;
        }

        try {
            stream = openResource(Resources.paths[0]);
            if (floorObjects == null) {
                animTotal = stream.readShort();
                floorObjects = new LevelMap[animTotal];
                animVersions = new int[animTotal];
                animBufferCount = animTotal;
                // When the cache is new, the header is followed by animTotal six-byte records,
                // read into tempBuffer so that the stream sits on the first entry.
                tempBuffer = new byte[animBufferCount * 6];
                stream.readFully(tempBuffer, 0, animBufferCount * 6);
            }

            for (i = 0; i < gaps.length; ++i) {
                LevelMap map;
                if (gaps[i] == 0) {
                    if (floorObjects[ids[i]] == null) {
                        stream.readUnsignedShort();
                        (map = new LevelMap()).load(stream);
                        floorObjects[ids[i]] = map;
                        animVersions[ids[i]] = map.version;
                    }
                } else if (gaps[i] > 0) {
                    for (j = 0; j < gaps[i]; ++j) {
                        stream.skip(stream.readUnsignedShort());
                    }

                    stream.readUnsignedShort();
                    (map = new LevelMap()).load(stream);
                    floorObjects[ids[i]] = map;
                    animVersions[ids[i]] = map.version;
                }
            }
        } catch (Exception e) {
            logError(new StringBuffer().append(e.toString()).append("anim").toString());
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                    tempBuffer = null;
                    System.gc();
                } catch (IOException e) {
                }
            }

        }

        return floorObjects;
    }

    /**
     * floorObjects[index] must be loaded first. Images are fetched only when the map's version has
     * its low bit clear, and they are cached by image id in animImages so maps that share an image
     * load it once.
     */
    private static void loadAnimImages(int index, boolean packed) {
        if (animImages == null) {
            animImages = new Image[ImageData.imageNames.length];
        }

        LevelMap map = floorObjects[index];
        if ((map.version & 1) == 0) {
            for (int i = 0; i < map.tileIds.length; ++i) {
                int imageId = map.tileIds[i];
                if (animImages[imageId] == null) {
                    if (packed) {
                        DataInputStream stream = null;

                        try {
                            // Packed images come from "/ai.bin", each as an unsigned-short length
                            // followed by the image bytes; a failure leaves the slot null.
                            byte[] data = new byte[(stream = openStream("/ai.bin", imageId)).readUnsignedShort()];
                            stream.read(data);
                            animImages[imageId] = Image.createImage(data, 0, data.length);
                        } catch (Exception e) {
                        } finally {
                            if (stream != null) {
                                try {
                                    stream.close();
                                    tempBuffer = null;
                                    System.gc();
                                } catch (IOException e) {
                                }
                            }

                        }
                    } else {
                        try {
                            // The loose-file path swaps each ".png" in the name for ".dat", and
                            // loadImageFile then rebuilds the image bytes.
                            animImages[imageId] = loadImageFile(joinStrings(new StringBuffer()
                                    .append("/")
                                    .append(ImageData.imageNames[imageId])
                                    .toString(), ".png", ".dat"));
                        } catch (Exception e) {
                            logError("   error animation image");
                        }
                    }
                }
            }

            // Each sprite of this animation type gets its own array of images, in the same order
            // as map.tileIds.
            for (int i = 0; i < bonusTimer; ++i) {
                if (floorSprites[i] != null && floorSprites[i].animation != null && floorSprites[i].type == index) {
                    floorSprites[i].images = new Image[map.tileIds.length];

                    for (int j = 0; j < map.tileIds.length; ++j) {
                        floorSprites[i].images[j] = animImages[map.tileIds[j]];
                    }
                }
            }

            for (int i = 0; i < bonusCount; ++i) {
                if (bonusSprites[i] != null && bonusSprites[i].animation != null && bonusSprites[i].type == index) {
                    bonusSprites[i].images = new Image[map.tileIds.length];

                    for (int j = 0; j < map.tileIds.length; ++j) {
                        bonusSprites[i].images[j] = animImages[map.tileIds[j]];
                    }
                }
            }

        }
    }

    /**
     * Replaces every occurrence of separator with replacement: "a.png" with ".png" and ".dat"
     * splits into "a" and "", then joins to "a.dat".
     */
    private static String joinStrings(String source, String separator, String replacement) {
        ObjectList parts = splitString(source, separator);
        StringBuffer buffer = new StringBuffer();

        for (int i = 0; i < parts.size; ++i) {
            buffer.append(parts.get(i));
            if (i != parts.size - 1) {
                buffer.append(replacement);
            }
        }

        return buffer.toString();
    }

    /**
     * Always returns at least one part, the text after the last separator, which is empty when the
     * source ends with it; the separator must be non-empty, since an empty one is always found and
     * the loop would never end.
     */
    private static ObjectList splitString(String source, String separator) {
        ObjectList parts = new ObjectList();
        String rest = source;

        while (rest.indexOf(separator) != -1) {
            String part = rest.substring(0, rest.indexOf(separator));
            rest = rest.substring(rest.indexOf(separator) + separator.length());
            parts.add(part);
        }

        parts.add(rest);
        return parts;
    }

    /**
     * The file holds an int length followed by that many bytes, which are copied one at a time
     * after the PNG_SIGNATURE bytes before the image is decoded.
     */
    private static Image loadImageFile(String path) {
        DataInputStream stream = null;
        byte[] data = null;

        try {
            stream = new DataInputStream("".getClass().getResourceAsStream(path));
            int length;
            // the stored bytes follow the shared header, which is prepended here
            data = new byte[(length = stream.readInt()) + PNG_SIGNATURE.length];

            int i;
            for (i = 0; i < PNG_SIGNATURE.length; ++i) {
                data[i] = PNG_SIGNATURE[i];
            }

            for (i = 0; i < length; ++i) {
                data[i + PNG_SIGNATURE.length] = stream.readByte();
            }

            stream.close();
        } catch (Exception e) {
            logError(new StringBuffer().append(e.toString()).append("图片加载错误").append(path).toString());
        }

        return Image.createImage(data, 0, data.length);
    }
}

/*
 * Drives the menus, level select, rankings screen and level lifecycle of a floor-based puzzle game
 * on a MIDP Canvas. Nearly all game state is held in static fields, so screens, level setup and
 * puzzle logic read and write the same variables. A screen change goes through changeScreen with a
 * byte id. handleEvent does the entry work for an id: 10 and 35 build a level, and 99 loads the
 * promotion assets. handleKey undoes it for the same id: 10 tears the level down and 99 drops the
 * promotion assets. Progress lives in the "100floors" record store as one boolean per grid cell
 * followed by five ints.
 */
package unnamed;
import game.Main;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Mostly static state plus screen methods. Code that runs between levels must leave the per-level
 * statics in the state that resetPuzzleState produces.
 */
public class Game extends Canvas implements Runnable, Constants {
    /**
     * Created once when the class loads. The other font field is assigned elsewhere, and
     * drawRankings measures text with it.
     */
    public static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static Font font;
    public static boolean busy2;
    /**
     * startLevel first applies the saved position to the object already held here, then replaces
     * it with a newly spawned object.
     */
    public static Sprite activeScene;
    public static Main midlet;
    public boolean hidden;
    public boolean confirmed;
    public static boolean isFinished;
    public static boolean paused;
    public static int currentFloor;
    public static ObjectList gameState;
    public static int savedX;
    public static int savedBaseY;
    /**
     * Level number 0 to 24. The level select sets it to row * 5 + col, and startLevel uses it to
     * choose flags and the per-level object it spawns.
     */
    public int stage = 0;
    /**
     * startLevel reads entry i as the restored x of floor sprite i whenever floorBonus[i] is not
     * -1.
     */
    public static int[] palette;
    /**
     * startLevel reads entry i as the restored baseY of floor sprite i, under the same condition
     * as palette.
     */
    public static int[] buffer;
    public static int fadeAlpha;
    public static boolean busy;
    public static int fadeDirection;
    public static boolean dialogOpen;
    /**
     * Reset to 0 by several entry handlers and advanced once per drawTopBar call, so it counts
     * frames since the screen was entered.
     */
    public int animationTick;
    /**
     * Right-aligned score column on the rankings screen. drawRankings draws the table only when
     * this is non-null, and it also walks choiceLabels at that point.
     */
    public String[] optionLabels;
    public String[] choiceLabels;
    /**
     * Shown centred when no message has arrived. While this is also null, a loading text is shown
     * instead.
     */
    public static String lastText;
    public static String message;
    /**
     * Main menu cursor, kept in 0 .. menuItems.length-1 by wrap-around in handleMainMenu.
     */
    public byte menuIndex;
    /**
     * While set, up and down are ignored in the main menu. Confirm then resumes the saved game if
     * hasSavedGame() is true, and back clears it.
     */
    public boolean dirty;
    private Image[] images;
    private String[] menuTexts;
    /**
     * Unlock grid indexed [row][col]. The level select indexes it as 5 by 5, and loadRecords reads
     * it from storage row by row.
     */
    public static boolean[][] cellFlags;
    /**
     * Level-select column, 0 to 4, wrapping at both ends.
     */
    public static int cursorCol;
    /**
     * Level-select row, 0 to 4, wrapping at both ends.
     */
    public static int cursorRow2;
    public static int optionIndex;
    public static ObjectList actors;
    public static long skippedFrames;
    public static boolean isFirstRun;
    public static boolean isHidden;
    public static boolean isPaused;
    public static int levelCount;
    public static boolean isLoaded;
    /**
     * Per-level object lists and the floor arrays below are filled by startLevel and emptied by
     * cleanupLevel.
     */
    public static boolean[] doorOpen;
    public static String[] itemNames;
    public String[] lines;
    public static byte linesPerPage;
    public static byte pageNumber;
    public static int hintTimer;
    public int menuSize;
    public static boolean flagA;
    public static boolean advanceRequested;
    public static boolean flagC;
    public static boolean flagD;
    public static boolean flagE;
    public static boolean flagF;
    public static int[] dialSettings;
    public static int dialOne;
    public static int dialTwo;
    public static int dialThree;
    public static int dialFour;
    public static boolean canMove;
    public static boolean stage4Done;
    public static boolean canJump;
    public static boolean canFall;
    public static boolean canSwap;
    public static boolean hasKey;
    public static int keyCount;
    public static int doorCount;
    public static int[] sequenceRecord;
    public static int sequenceIndex;
    public static boolean hideOverlay;
    public static int deathCount;
    public static boolean boxPushed;
    public static boolean boxLocked;
    public static boolean iceActive;
    public static boolean markerRight;
    public static boolean chainA;
    public static boolean chainB;
    public static boolean bridgeActive;
    public static boolean chainD;
    public static boolean chainE;
    public static boolean playerVisible;
    public static boolean ghostActive;
    public static boolean trapActive;
    public static boolean portalActive;
    public static boolean lockActive;
    public static boolean bombActive;
    public static int[] heldItems;
    public static boolean itemReady;
    public static boolean itemUsed;
    public static boolean itemLocked;
    public static boolean itemHidden;
    public static boolean itemFlag;
    public static int itemLevel;
    public static int itemCount;
    public static boolean eventA;
    public static boolean eventB;
    public static boolean eventC;
    public static int eventCount;
    public static int eventTimer;
    public static boolean eventFlag;
    public static boolean[] inputLeft;
    public static boolean[] inputMid;
    public static boolean[] inputRight;
    public static boolean[] activeFlags;
    public static int moveLimit;
    public static int moveUsed;
    public static boolean gemLeftTouched;
    public static boolean gemRightTouched;
    public static boolean hintFlag;
    public static boolean patternB;
    public static boolean patternC;
    public static boolean loseFlag;
    public static boolean patternE;
    public static boolean menuFlag;
    public static boolean patternG;
    public static boolean patternH;
    public static int slideSpeed;
    public static int maxSpeed;
    public static int barExtra;
    public static int[] arrowDirs;
    public static int arrowCount;
    public static int arrowTimer;
    public static int arrowIndex;
    public static int[] pathDirs;
    public static int[] keyCounts;
    public static boolean coinA;
    public static boolean coinB;
    public static boolean coinC;
    public static boolean coinD;
    public static boolean flashA;
    public static boolean flashB;
    public static boolean flashC;
    public static boolean flashD;
    public static boolean bridgeBuilt;
    public static boolean[] rowDone;
    public static boolean allDone;
    public static boolean[] colVisible;
    public static boolean[] colOpen;
    public static int[] countDials;
    public static boolean finishedFlag;
    public static int currentColor;
    public static int timeB;
    public static int frameCount;
    public static boolean[][] cellFilled;
    public static boolean gridDirty;
    public int pathIndexA;
    public int pathIndexB;
    public int pathIndexC;
    public static boolean cellFlag;
    public static int cellLevel;
    public static int cellCount;
    public static int cellTimer;
    public static int cellIndex;
    /**
     * The reference is final but its entries are not; initDirections writes the first three.
     */
    public static final short[] directionTable;
    /**
     * When this equals 24, startLevel keeps the existing floorBonus and floorCounts instead of
     * reallocating them. This lets a level be entered again without losing per-floor state.
     */
    public static byte enterState;
    /**
     * Set true at the end of startLevel. Entry events 13 and 14 clear it.
     */
    public static boolean darkenScreen;
    public static int frameCount2;
    public static boolean restartRequested;
    public static boolean menuRequested;
    public static int floorTotal;
    public static short[] floorList;
    /**
     * One entry per floor; -1 means the floor has no saved state to restore.
     */
    public static int[] floorBonus;
    public static int[] floorCounts;
    public static boolean aborted;
    public static LevelMap[] floorObjects;
    public static Sprite[] floorSprites;
    public static int bonusCount;
    public static int bonusTimer;
    public static int focusX;
    /**
     * Holds the five ints read after the unlock flags; loadRecords fills indices 0 to 4.
     */
    public static int[] records;

    // Reads the unlock flags and the five scores from the newest record.
    private static void loadRecords() {
        // The store is opened without creating it, so a missing store throws. The catch then
        // reports "load", and fields read before the failure keep their new values.
        RecordStore recordStore = null;
        DataInputStream inputStream = null;
        try {
            try {
                recordStore = RecordStore.openRecordStore("100floors", false);
                byte[] array = null;
                // Record ids start at 1 and getNextRecordID is one past the last added id, so the
                // else branch reads the newest save. For example, after three saves the next id is
                // 4 and record 3 is read.
                if (recordStore.getNextRecordID() == 1) {
                    array = recordStore.getRecord(1);
                } else {
                    array = recordStore.getRecord(recordStore.getNextRecordID() - 1);
                }
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(array);
                inputStream = new DataInputStream(byteArrayInputStream);
                // Reads one boolean per cell, row by row, so the writer must store the cells in
                // the same order and count. A 5 by 5 grid takes 25 bytes before the ints.
                for (int i = 0; i < cellFlags.length; i++) {
                    for (int j = 0; j < cellFlags[i].length; j++) {
                        cellFlags[i][j] = inputStream.readBoolean();
                    }
                }
                // The five ints follow directly after the last cell flag.
                for (int i = 0; i < 5; i++) {
                    records[i] = inputStream.readInt();
                }
                recordStore.closeRecordStore();
            } catch (Exception e) {
                e.printStackTrace();
                reportError("load");
            }
        } finally {
            // Only the data stream is closed here. A failure while closing it is ignored, because
            // the values have already been read.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ex) {
                }
            }
        }
    }


    /**
     * Writes 0, 1, 0 into the first three direction entries; any later entries keep their previous
     * values.
     */
    private static void initDirections() {
        directionTable[0] = 0;
        directionTable[1] = 1;
        directionTable[2] = 0;
    }

    /**
     * Entry work for a screen id. Ids with no case fall through and do nothing.
     */
    private void handleEvent(byte b) {
        switch (b) {
            case 1:
                return;
            case 3:
                resetTickAndFocus();
                return;
            case 4:
                resetTick();
                return;
            case 5:
                pageNumber = 0;
                return;
            case 6:
                pageNumber = 0;
                return;
            case 10:
                startLevel();
                return;
            case 13:
                // Re-applies the stored focus value before the dim overlay is switched off.
                updateFocus(focusX, false);
                darkenScreen = false;
                return;
            case 14:
                darkenScreen = false;
                return;
            case 21:
                hintTimer = 0;
                return;
            case 35:
                startLevel();
                return;
            case 43:
                return;
            case 99:
                // repaint followed by serviceRepaints finishes painting the current frame before
                // the promotion images and texts load. The screen is therefore updated before the
                // slower loading step.
                repaint();
                serviceRepaints();
                loadMoreGames();
                return;
            case 100:
                resetTickFocusAndFade();
                return;
            default:
                return;
        }
    }

    /**
     * Leave work for a screen id, pairing with handleEvent. Id 10 tears down the level, 99 drops
     * the promotion assets and 100 releases the extras.
     */
    private void handleKey(int b) {
        switch (b) {
            case 1:
                return;
            case 3:
                return;
            case 4:
                return;
            case 5:
            case 6:
                clearBackground();
                return;
            case 7:
                releaseScreenImage();
                return;
            case 10:
                cleanupLevel();
                return;
            case 14:
                return;
            case 15:
                return;
            case 21:
                return;
            case 24:
                return;
            case 26:
                return;
            case 28:
                return;
            case 34:
                return;
            case 37:
            case 38:
                return;
            case 39:
                return;
            case 43:
                return;
            case 44:
                return;
            case 99:
                releaseMoreGames();
                return;
            case 100:
                releaseOnExit();
                return;
            default:
                return;
        }
    }

    /**
     * Entry state for id 100: the tick, view and focus are reset, and the fade starts from alpha 0
     * with direction 0.
     */
    private void resetTickFocusAndFade() {
        animationTick = 0;
        resetView();
        setFocus(0, -1);
        fadeDirection = 0;
        fadeAlpha = 0;
    }

    private void releaseOnExit() {
        releaseExtras();
    }

    /**
     * Goes back to screen 4 only when canReturn allows it; otherwise nothing changes.
     */
    private void returnIfAllowed() {
        if (canReturn()) {
            changeScreen((byte) 4, 6, null);
        }
    }

    private void resetTickAndFocus() {
        animationTick = 0;
        setFocus(0, -1);
    }

    /**
     * Draws background 0, then covers a 320 by 40 strip at the top in black. Each call also
     * advances the animation tick.
     */
    private void drawTopBar(Graphics g) {
        drawBackground(g, 0);
        g.setColor(0);
        g.fillRect(0, 0, 320, 40);
        animationTick++;
    }

    /**
     * Anchor 0 is treated as top-left. Headers sit at y 40, with the score header right-aligned 10
     * pixels from the 320-pixel edge.
     */
    private void drawRankings(Graphics g) {
        g.setColor(0);
        g.drawString("排行", 10, 40, 0);
        g.drawString("得分", 320 - font.stringWidth("得分") - 10, 40, 0);
        g.drawString("QQ昵称", 50, 40, 0);
        g.setColor(8866340);
        // Three outcomes. With no message and no text, the loading line is shown. With no message
        // but some text, that text is shown. Once a message exists, either the table or the "no
        // rankings yet" line is shown.
        if (message == null) {
            if (lastText == null) {
                // Anchor 33 is HCENTER|BOTTOM, so the text is centred on x 160 with its baseline
                // area ending at y 118.
                g.drawString("正在获取积分...", 160, 118, 33);
                return;
            }
            g.drawString(lastText, 160, 118, 33);
        } else {
            if (optionLabels != null) {
                for (int i = 0; i < optionLabels.length; i++) {
                    // Rows are one font height apart from y 60. With a 16-pixel font, row i=2 is
                    // drawn at y 92, showing the rank "3" at x 15 and the score right-aligned.
                    g.drawString(String.valueOf(i + 1), 15, 60 + i * font.getHeight(), 0);
                    g.drawString(optionLabels[i], 320 - font.stringWidth(optionLabels[i]) - 10, 60 + i * font.getHeight(), 0);
                }
                // Name column at x 50, sharing row positions with the score loop so the indices
                // line up.
                for (int i = 0; i < choiceLabels.length; i++) {
                    g.drawString(choiceLabels[i], 50, 60 + i * font.getHeight(), 0);
                }
                return;
            }
            g.drawString("排行榜还未产生", 160, 118, 33);
        }
    }

    private void resetTick() {
        animationTick = 0;
    }

    private static void releaseScreenImage() {
        releaseImage(130);
    }

    /**
     * Draws the full-screen background and title, then one 32-pixel row per menu item starting at
     * y 75.
     */
    private void drawMenuItems(Graphics graphics) {
        graphics.drawImage(getImage(3), 0, 0, 0);
        graphics.drawImage(getImage(128), 89, 2, 0);
        for (int i = 0; i < Messages.menuItems.length; i++) {
            graphics.drawImage(getImage(132), 100, 75 + i * 32, 0);
            // The label slice height is 80 divided by the item count, using integer division. With
            // five items each slice is 16 pixels, and row i is selected by passing i.
            drawImageRegion(graphics, i, getImage(137), 124, 83 + i * 32, 0, 0, 72, 80 / Messages.menuItems.length);
        }
        // Cursor y matches the row spacing. menuIndex 2 gives y 155, which is 16 pixels below row
        // 2's label at y 139.
        graphics.drawImage(getImage(6), 200, 91 + menuIndex * 32, 0);
    }

    private void handleLevelSelect() {
        if (isKeyPressed(513)) {
            // Wraps left from column 0 to column 4. The pre-decrement result is what gets
            // assigned, so the value stays within 0 to 4.
            cursorCol = (cursorCol > 0) ? --cursorCol : 4;
        } else if (isKeyPressed(1026)) {
            cursorCol = (cursorCol < 4) ? ++cursorCol : 0;
        } else if (isKeyPressed(260)) {
            cursorRow2 = (cursorRow2 > 0) ? --cursorRow2 : 4;
        } else if (isKeyPressed(2056)) {
            cursorRow2 = (cursorRow2 < 4) ? ++cursorRow2 : 0;
        } else if (isKeyPressed(64)) {
            saveGame();
            changeScreen((byte) 4, 5, null);
        } else if (isKeyPressed(176) && cellFlags[cursorRow2][cursorCol]) {
            stage = cursorRow2 * 5 + cursorCol;
            changeScreen((byte) 10, 7, null);
        }
    }

    private void handleMainMenu() {
        if (isKeyPressed(260)) {
            if (dirty) {
                return;
            }
            // Wraps upward from the first item to the last; the byte cast is safe while the menu
            // has fewer than 128 items.
            menuIndex = (byte) ((menuIndex > 0) ? (menuIndex - 1) : (Messages.menuItems.length - 1));
        } else if (isKeyPressed(2056)) {
            if (dirty) {
                return;
            }
            menuIndex = (byte) ((menuIndex < Messages.menuItems.length - 1) ? (menuIndex + 1) : 0);
        } else if (isKeyPressed(176)) {
            // Resume path: with a saved game and dirty set, confirm clears dirty, marks isFinished
            // and enters the level screen directly, bypassing the item switch.
            if (hasSavedGame() && dirty) {
                dirty = false;
                isFinished = true;
                changeScreen((byte) 10, 7, null);
                return;
            }
            switch (menuIndex) {
                case 0:
                // Records are loaded before the level select opens, so the unlock grid reflects
                // the stored save.
                loadRecords();
                changeScreen((byte) 34, 7, null);
                return;
                case 1:
                changeScreen((byte) 7, 6, null);
                return;
                case 2:
                changeScreen((byte) 6, 6, null);
                return;
                case 3:
                changeScreen((byte) 5, 4, null);
                return;
                case 4:
                // Progress is saved before the midlet is asked to exit.
                saveGame();
                midlet.exitGame();
                return;
                default:
                return;
            }
        } else if (isKeyPressed(64)) {
            dirty = false;
        }
    }

    private void startLevel() {
        // Stages 0 to 2 set flagD and clear flagE; later stages only clear flagD and leave flagE
        // as it was.
        if (stage < 3) {
            flagD = true;
            flagE = false;
        } else {
            flagD = false;
        }
        // Stages 0 to 5 set canSwap and clear flagF; later stages clear canSwap and leave flagF
        // unchanged.
        if (stage < 6) {
            canSwap = true;
            flagF = false;
        } else {
            canSwap = false;
        }
        // Setup order matters. The view and focus are reset first. Then the current floor is
        // initialised and the floor list is set up from the level index. Maps are built and every
        // floor's resources loaded before loadFloor and initObjects run.
        resetView();
        setFocus(1, -1);
        initView();
        initFloor(currentFloor);
        setupFloor(toFloorIndex(getLevelIndex()));
        // Cleared before buildLevelMaps, so the maps for the new floor list replace any left from
        // an earlier level.
        floorObjects = null;
        buildLevelMaps(floorList);
        for (int i = 0; i < floorList.length; i++) {
            loadResource(floorList[i], false);
        }
        loadFloor(currentFloor);
        initObjects();
        bonusCount = 0;
        bonusTimer = 0;
        // Re-entry with enterState 24 keeps the old per-floor arrays. Otherwise both are sized to
        // floorTotal, with bonus -1 meaning "nothing saved" and count 0.
        if (enterState != 24) {
            floorBonus = new int[floorTotal];
            floorCounts = new int[floorTotal];
            for (int i = 0; i < floorTotal; i++) {
                floorBonus[i] = -1;
                floorCounts[i] = 0;
            }
        }
        // Each floor sprite loads its defaults first. If a saved bonus exists and the sprite's
        // type is not 2, its flags and position are then overwritten, with y snapped to baseY.
        // bonusTimer ends equal to floorTotal.
        for (int i = 0; i < floorTotal; i++) {
            floorSprites[i].load(i);
            if (floorBonus[i] != -1 && floorSprites[i].type != 2) {
                floorSprites[i].flags = floorBonus[i];
                floorSprites[i].x = palette[i];
                floorSprites[i].baseY = buffer[i];
                floorSprites[i].y = floorSprites[i].baseY;
            }
            bonusTimer++;
        }
        // -1 in either coordinate means no saved position, so the current scene object keeps the
        // position it already had.
        if (savedX != -1 && savedBaseY != -1) {
            activeScene.x = savedX;
            activeScene.baseY = savedBaseY;
            activeScene.y = activeScene.baseY;
        }
        Sprite sprite;
        (sprite = spawnObject(4, 0, true)).x = 60;
        sprite.y = 10;
        activeScene = sprite;
        actors.add(sprite);
        Sprite2 bonus = null;
        // Each stage spawns its own object, of type stage + 5, near x 183 to 188. Stage 13, for
        // example, gets type 18 at (183, 60). Stage 6 alone passes 3 as the second argument.
        if (stage == 0) {
            (bonus = spawnObject(5, 0, true)).y = 45;
            bonus.x = 185;
        } else if (stage == 1) {
            (bonus = spawnObject(6, 0, true)).y = 45;
            bonus.x = 185;
        } else if (stage == 2) {
            (bonus = spawnObject(7, 0, true)).y = 45;
            bonus.x = 185;
        } else if (stage == 3) {
            (bonus = spawnObject(8, 0, true)).y = 45;
            bonus.x = 185;
        } else if (stage == 4) {
            (bonus = spawnObject(9, 0, true)).y = 45;
            bonus.x = 185;
        } else if (stage == 5) {
            (bonus = spawnObject(10, 0, true)).y = 61;
            bonus.x = 184;
        } else if (stage == 6) {
            (bonus = spawnObject(11, 3, true)).y = 45;
            bonus.x = 183;
        } else if (stage == 7) {
            (bonus = spawnObject(12, 0, true)).y = 60;
            bonus.x = 184;
        } else if (stage == 8) {
            (bonus = spawnObject(13, 0, true)).y = 60;
            bonus.x = 184;
        } else if (stage == 9) {
            (bonus = spawnObject(14, 0, true)).y = 45;
            bonus.x = 183;
        } else if (stage == 10) {
            (bonus = spawnObject(15, 0, true)).y = 45;
            bonus.x = 183;
        } else if (stage == 11) {
            (bonus = spawnObject(16, 0, true)).y = 45;
            bonus.x = 183;
        } else if (stage == 12) {
            (bonus = spawnObject(17, 0, true)).y = 45;
            bonus.x = 183;
        } else if (stage == 13) {
            (bonus = spawnObject(18, 0, true)).y = 60;
            bonus.x = 183;
        } else if (stage == 14) {
            (bonus = spawnObject(19, 0, true)).y = 45;
            bonus.x = 183;
        } else if (stage == 15) {
            (bonus = spawnObject(20, 0, true)).y = 60;
            bonus.x = 183;
        } else if (stage == 16) {
            (bonus = spawnObject(21, 0, true)).y = 45;
            bonus.x = 183;
        } else if (stage == 17) {
            (bonus = spawnObject(22, 0, true)).y = 45;
            bonus.x = 183;
        } else if (stage == 18) {
            (bonus = spawnObject(23, 0, true)).y = 60;
            bonus.x = 188;
        } else if (stage == 19) {
            (bonus = spawnObject(24, 0, true)).y = 60;
            bonus.x = 183;
        } else if (stage == 20) {
            (bonus = spawnObject(25, 0, true)).y = 45;
            bonus.x = 183;
        } else if (stage == 21) {
            (bonus = spawnObject(26, 0, true)).y = 60;
            bonus.x = 183;
        } else if (stage == 22) {
            (bonus = spawnObject(27, 0, true)).y = 45;
            bonus.x = 183;
        } else if (stage == 23) {
            (bonus = spawnObject(28, 0, true)).y = 60;
            bonus.x = 183;
        } else if (stage == 24) {
            (bonus = spawnObject(29, 0, true)).y = 60;
            bonus.x = 183;
        }
        actors.add(sprite);
        // The level starts dimmed and unfinished, and wipe 0 begins the transition into it.
        darkenScreen = true;
        isFinished = false;
        startWipe(0);
    }

    /**
     * Loads one image per PROMO_IMAGE_IDS entry and builds four download texts. The images array
     * must be no longer than the id table, and the menuTexts array needs at least four slots.
     */
    private void loadMoreGames() {
        for (int i = 0; i < images.length; i++) {
            images[i] = getImage(Constants.PROMO_IMAGE_IDS[i]);
        }
        menuTexts[0] = buildDownloadUrl(0);
        menuTexts[1] = buildDownloadUrl(1);
        menuTexts[2] = buildDownloadUrl(2);
        menuTexts[3] = buildDownloadUrl(3);
    }

    /**
     * Drops the local references, then releases every promotion image id so the cached images can
     * be freed.
     */
    private void releaseMoreGames() {
        for (int i = 0; i < images.length; i++) {
            images[i] = null;
        }
        for (int i = 0; i < menuTexts.length; i++) {
            menuTexts[i] = null;
        }
        for (int i = 0; i < Constants.PROMO_IMAGE_IDS.length; i++) {
            releaseImage(Constants.PROMO_IMAGE_IDS[i]);
        }
    }

    /**
     * Builds a download query. The index picks one of four resource ids, and any other index
     * appends none.
     */
    private static String buildDownloadUrl(int index) {
        StringBuffer sb = new StringBuffer();
        String brand = "Nokia";
        sb.append("http://downloads.example/g/s?cid=gamejx&aid=g_downApp&downType=bySeries&resId=");
        switch (index) {
            case 0:
            sb.append("RESOURCE_ID_0");
            break;
            case 1:
            sb.append("RESOURCE_ID_1");
            break;
            case 2:
            sb.append("RESOURCE_ID_2");
            break;
            case 3:
            sb.append("RESOURCE_ID_3");
            break;
        }
        sb.append("&chargeMethod=S&feeType=F&brand=");
        sb.append(brand);
        // The series value comes from the midlet's "Term" application property. If the property is
        // absent, string concatenation appends "null".
        sb.append("&series=" + midlet.getAppProperty("Term"));
        return sb.toString();
    }

    /**
     * Puts every per-level puzzle variable back to its start value. Most start at false or 0, with
     * some exceptions. The levels, slideSpeed, itemReady and playerVisible start at 1 or true, and
     * maxSpeed at 5. arrowDirs starts at -1, pathDirs at 1, 2, 2, 0, dialSettings at 3, 2, 1, 0,
     * and countDials as an identity sequence.
     */
    private void resetPuzzleState() {
        canMove = true;
        flagA = false;
        advanceRequested = false;
        flagC = true;
        stage4Done = false;
        deathCount = 0;
        itemUsed = false;
        itemLocked = false;
        itemHidden = false;
        itemFlag = false;
        itemLevel = 1;

        // Entry i gets value i. For example, a four-dial array becomes 0, 1, 2, 3.
        for (int i = 0; i < countDials.length; i++) {
            countDials[i] = i;
        }
        for (int i = 0; i < inputLeft.length; i++) {
            inputLeft[i] = false;
            inputMid[i] = false;
            inputRight[i] = false;
        }

        for (int i = 0; i < activeFlags.length; i++) {
            activeFlags[i] = false;
        }

        for (int i = 0; i < cellFilled.length; i++) {
            for (int j = 0; j < cellFilled[i].length; j++) {
                cellFilled[i][j] = false;
            }
        }
        pathIndexA = 0;
        pathIndexB = 0;
        pathIndexC = 0;
        cellFlag = false;
        cellLevel = 1;
        cellCount = 0;
        cellTimer = 0;
        cellIndex = 0;
        dialSettings[0] = 3;
        dialSettings[1] = 2;
        dialSettings[2] = 1;
        dialSettings[3] = 0;
        dialOne = 0;
        dialTwo = 0;
        dialThree = 0;
        dialFour = 0;
        dialSettings[0] = 3;
        dialSettings[1] = 2;
        dialSettings[2] = 1;
        dialSettings[3] = 0;
        dialOne = 0;
        dialTwo = 0;
        dialThree = 0;
        dialFour = 0;

        canMove = true;
        stage4Done = false;
        canJump = true;
        canFall = true;
        canSwap = true;
        hasKey = false;
        keyCount = 0;
        doorCount = 0;
        sequenceRecord[0] = 0;
        sequenceRecord[1] = 0;
        sequenceRecord[2] = 0;
        sequenceRecord[3] = 0;
        sequenceIndex = 0;
        hideOverlay = false;
        deathCount = 0;
        boxPushed = false;
        boxLocked = false;
        iceActive = false;
        markerRight = false;
        chainA = false;
        chainB = false;
        bridgeActive = false;
        chainD = false;
        chainE = false;
        playerVisible = true;
        ghostActive = false;
        trapActive = false;
        portalActive = false;
        lockActive = false;
        bombActive = false;

        heldItems[0] = 0;
        heldItems[1] = 0;
        heldItems[2] = 0;
        heldItems[3] = 0;
        itemReady = true;
        itemUsed = false;
        itemLocked = false;
        itemHidden = false;
        itemFlag = false;
        itemLevel = 1;
        itemCount = 0;
        eventA = false;
        eventB = false;
        eventC = false;
        eventCount = 0;
        eventTimer = 0;
        eventFlag = false;

        // The loop is bounded by inputLeft's length, so inputMid, inputRight and activeFlags must
        // be at least that long or indexing throws.
        for (int i = 0; i < inputLeft.length; i++) {
            inputLeft[i] = false;
            inputMid[i] = false;
            inputRight[i] = false;
            activeFlags[i] = false;
        }
        moveLimit = 0;
        moveUsed = 0;
        gemLeftTouched = false;
        gemRightTouched = false;
        hintFlag = false;
        patternB = false;
        patternC = false;
        loseFlag = false;
        patternE = false;
        menuFlag = false;
        patternG = false;
        patternH = false;
        slideSpeed = 1;
        maxSpeed = 5;
        barExtra = 0;
        // -1 marks an empty arrow slot; arrowCount and arrowIndex restart at 0 to match.
        arrowDirs[0] = -1;
        arrowDirs[1] = -1;
        arrowDirs[2] = -1;
        arrowCount = 0;
        arrowTimer = 0;
        arrowIndex = 0;
        pathDirs[0] = 1;
        pathDirs[1] = 2;
        pathDirs[2] = 2;
        pathDirs[3] = 0;
        keyCounts[0] = 0;
        keyCounts[1] = 0;
        keyCounts[2] = 0;
        coinA = false;
        coinB = false;
        coinC = false;
        coinD = false;
        flashA = false;
        flashB = false;
        flashC = false;
        flashD = false;
        bridgeBuilt = false;
        for (int i = 0; i < rowDone.length; i++) {
            rowDone[i] = false;
        }
        allDone = false;

        // Columns start open and visible. colVisible must be at least as long as colOpen, because
        // the loop is bounded by colOpen.
        for (int i = 0; i < colOpen.length; i++) {
            colOpen[i] = true;
            colVisible[i] = true;
        }
        finishedFlag = false;
        currentColor = 0;
        timeB = 0;
        frameCount = 0;

        for (int i = 0; i < cellFilled.length; i++) {
            for (int j = 0; j < cellFilled[i].length; j++) {
                cellFilled[i][j] = false;
            }
        }

        gridDirty = false;
        cellFlag = false;
        cellLevel = 1;
        cellCount = 0;
        cellTimer = 0;
        cellIndex = 0;
    }

    /**
     * Leave handler for the level screen. Puzzle state is reset first, then actors and every
     * subsystem are cleared and per-level references are dropped. The level's images are released
     * last.
     */
    private void cleanupLevel() {
        resetPuzzleState();
        aborted = false;
        busy = false;
        actors.clear();
        clearEffects();
        clearDialogs();
        clearItems();
        releaseExtras();
        clearTimers();
        clearPuzzles();
        // startLevel indexes floorSprites for every floor, so it must be filled again before the
        // next level is built.
        floorSprites = null;
        restartRequested = false;
        menuRequested = false;
        frameCount2 = 0;
        clearMaps();
        clearSounds();
        endScript();
        // Requests collection once the level's object references have been dropped, before the
        // image releases that follow.
        System.gc();
        // Releases a fixed list of image ids. An id used only during levels is kept until it is
        // added here.
        releaseImage(9);
        releaseImage(10);
        releaseImage(11);
        releaseImage(12);
        releaseImage(14);
        releaseImage(15);
        releaseImage(20);
        releaseImage(21);
        releaseImage(26);
        releaseImage(28);
        releaseImage(29);
        releaseImage(32);
        releaseImage(41);
        releaseImage(42);
        releaseImage(44);
        releaseImage(45);
        releaseImage(47);
        releaseImage(48);
        releaseImage(52);
        releaseImage(55);
        releaseImage(63);
        releaseImage(66);
        releaseImage(73);
        releaseImage(80);
        releaseImage(84);
        releaseImage(104);
        releaseImage(16);
        releaseImage(17);
        releaseImage(18);
        releaseImage(19);
        releaseImage(23);
        releaseImage(67);
        releaseImage(68);
        releaseImage(69);
        releaseImage(70);
        releaseImage(71);
        releaseImage(72);
        releaseImage(78);
        releaseImage(79);
        releaseImage(92);
        releaseImage(95);
        releaseImage(96);
        releaseImage(97);
        releaseImage(98);
        releaseImage(99);
        releaseImage(100);
        releaseImage(101);
        releaseImage(102);
        releaseImage(93);
        releaseImage(94);
    }
}

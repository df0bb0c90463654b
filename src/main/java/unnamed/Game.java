/*
 * The game's main MIDP canvas, which also drives its own loop thread, holds nearly all shared game
 * state as static fields that other classes read as Game.x. The static initializer measures the
 * small system font and derives every text-box position and size from that measurement, so those
 * constants must be computed in the order written. The constructor stores the midlet, sets up the
 * first screen, switches to full-screen mode, runs the init routines and only then starts the
 * thread. Helper methods pick a level data block by key and persist a 5 by 5 flag grid plus five
 * record values in the record store.
 */
package unnamed;

import game.FontDate;
import game.Main;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * Acts both as the painter and as the Runnable for its own thread. Most state is static, so there
 * is effectively one game at a time; instance fields carry only per-screen text, menu and
 * animation values.
 */
public class Game extends Canvas implements Runnable, Constants {
  /**
   * By the MIDP constants this is the system face, plain style, small size; it becomes the font
   * used for all text measurement below.
   */
  public static Font smallFont = Font.getFont(0, 0, 8);
  public static Font font;
  /**
   * Set once, in the static block, from the width of a single CJK glyph. Every dialog, title and
   * notice dimension is derived from it and from LINE_HEIGHT.
   */
  public static final int CHAR_WIDTH;
  /**
   * Equals the font height, or CHAR_WIDTH plus 2 when the glyph is exactly as tall as it is wide,
   * so lines of square glyphs never touch.
   */
  public static final int LINE_HEIGHT;
  public static boolean busy2;
  public static Sprite activeScene;
  public static Main midlet;
  public boolean hidden;
  public boolean confirmed;
  public static boolean isFinished;
  public static boolean paused;
  public static int currentFloor;
  public static ObjectList gameState;
  public static int selectedItem;
  public static int nextScreenY;
  public int stage = 0;
  public static int[] palette;
  public static int[] buffer;
  public static Image backBuffer;
  public static Graphics graphicsContext;
  public static BitmapRenderer overlay;
  /**
   * Each block is reached only through lookupBytes, which chooses the outer index by a key's
   * position in a fixed character table.
   */
  public static byte[][] levelData;
  public static int fadeAlpha;
  public static boolean busy;
  public static int fadeDirection;
  public static Sprite cachedScene;
  public static boolean dialogOpen;
  public static int overlayDuration;
  public static int overlayFrames;
  public int animationTick;
  public String[] optionLabels;
  public String[] choiceLabels;
  public static String lastText;
  public static String message;
  public byte screenKind;
  public boolean dirty;
  private Image[] images;
  private String[] menuTexts;
  public static byte alignMode;
  public static boolean dialogShown;
  public static boolean inputLocked;
  public static boolean hintVisible;
  public static byte cursorY;
  /**
   * A 5 by 5 grid that saveGame writes row by row as the first 25 booleans of the saved record.
   */
  public static boolean[][] cellFlags;
  public static int cursorRow;
  public static int cursorCol;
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
  public static boolean[] doorOpen;
  public static String[] itemNames;
  public String[] lines;
  public String currentText;
  public static byte pageCount;
  public byte linesPerPage;
  public static byte pageNumber;
  public static int hintTimer;
  public int menuSize;
  public static String cheatBuffer;
  public static long frameStart;
  public static long targetFps;
  public static boolean flagA;
  public static boolean advanceRequested;
  public static boolean flagC;
  public static boolean flagD;
  public static int stage2Count;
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
  public static int sequenceStep;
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
  public static int[][] rangesA;
  public static int[][] rangesB;
  public static int[][] rangesC;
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
  public static int[] symbolIds;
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
  public static int[] spinIds;
  public static int[] colStopped;
  public static int[] spinX;
  public static boolean finishedFlag;
  public static int currentColor;
  public static int timeB;
  public static int frameCount;
  public static boolean[][] cellFilled;
  public static boolean gridDirty;
  public int pathA;
  public int pathB;
  public int pathC;
  public static boolean cellFlag;
  public static int cellLevel;
  public static int cellCount;
  public static int cellTimer;
  public static int cellIndex;
  /**
   * Allocated with 400 entries in the static block; nothing here fills it, so all entries start at
   * zero.
   */
  public static final short[] directions;
  public static int scriptCount;
  public static int scriptIndex;
  public static int commandIndex;
  public static short[][][] scripts;
  public static short[] scriptIds;
  public static boolean hasNextPage;
  public static boolean commandPending;
  public static Sprite cachedUnit;
  public static int targetUnitIndex;
  public static boolean inBackground;
  public static byte currentState;
  public static byte enterState;
  public static byte exitState;
  public static int transitionTick;
  public int pendingFlags;
  public boolean transitionStarted;
  public boolean frozen;
  public boolean animated;
  public int animProgress;
  public int animStep;
  public static Image backImage;
  public static boolean animated2;
  public static String dialogText;
  public static int dialogIconIndex;
  public static boolean dialogClosing;
  public static String[] dialogLines2;
  public static char[][] dialogChars;
  public static String dialogCodes;
  public static int dialogMode;
  /**
   * The number of CHAR_WIDTH glyphs that fit across the 320-pixel width after a 15-pixel margin.
   */
  public static final int CHARS_PER_LINE;
  public static int chunkStart;
  public static int chunkEnd;
  public static int lineIndex;
  public static int charDelay;
  public static int tickCounter;
  public static boolean allLoaded;
  public static int slideOffset;
  public static int slideDirection;
  public static boolean slideDone;
  public static int[] colorTable;
  public static final int DIALOG_HEIGHT;
  public static final int dialogY;
  public static int dialogBoxWidth;
  public static final int dialogBoxHeight;
  public static int dialogBoxX;
  public static final int DIALOG_BOX_Y;
  public static final int textY;
  public static final int linesStartY;
  public static int textX;
  public static Image portraitImage;
  public static int portraitAlign;
  public static int[] portraitIds;
  public static int fadeState;
  public static int frameColumn;
  public static int fadeSteps;
  public static int frameX;
  public static int fadeHeight;
  public static int fadeProgress;
  public static int transitionSpeedX;
  public static int frameStep;
  public static int stripCountY;
  public static int stripCountX;
  public static boolean showSummary;
  public static String dialogTitle;
  public static int titleX;
  public static final int TITLE_BOX_HEIGHT;
  public static final int TITLE_BOX_Y;
  public static final int titleY;
  public static boolean blockInput;
  public static String[] dialogLines;
  public static final int NOTICE_BOX_HEIGHT;
  public static final int NOTICE_BOX_Y;
  public static boolean noticeVisible;
  public static String noticeText;
  public static int noticeTimer;
  public static boolean canLoadAction;
  public static int noticeX;
  public static final int NOTICE_HEIGHT;
  public static final int NOTICE_Y;
  public static final int noticeTextY;
  public static boolean popupVisible;
  public static String popupText;
  public static int popupTimer;
  public static int popupX;
  public static boolean menuVisible;
  public static boolean canOpenMenu;
  public static int menuRevealed;
  public static String[] menuLines;
  public static int menuLineCount;
  public static int menuFullHeight;
  public static int menuTopY;
  public static boolean showInfo;
  public static String[] slideLines;
  public static int slideTimer;
  public static boolean slideTextVisible;
  public static Image slideImage;
  public static int slideTextY;
  public static int slideImageX;
  public static int slideImageY;
  public static boolean showTips;
  public static boolean canContinue;
  public static int wipeType;
  public static int unlockLevel;
  public static boolean darkenScreen;
  public static boolean fadeActive;
  public static boolean canRunAction0;
  public static int fadeFrame;
  public static int fadeDuration;
  public static int flashFrame;
  public static int flashDuration;
  public static boolean flashActive;
  public static boolean canRunAction2;
  public static boolean needsRepaint;
  public static boolean canRunAction1;
  public static int shakeFrame;
  public static int shakeDuration;
  /**
   * Paired with shakeYTable; each table holds two offsets, 3 and 0.
   */
  public static final int[] shakeXTable;
  public static final int[] shakeYTable;
  public static boolean choicesActive;
  public int choiceCount;
  public String[] choiceTexts;
  public int choiceIndex;
  public static boolean canSave;
  public static short[] keyTable;
  public static int touchX;
  public static int touchY;
  public static int lastKeyCode;
  public static int lastKeyAction;
  public static int spriteCount;
  public static Sprite focusedObject;
  public static boolean menuBoxVisible;
  public static int menuBoxWidth;
  public static int cursorStep;
  public static int wrapLimit;
  public static boolean useSound;
  public static short[][][] scriptTable;
  public static Image[] frameImages;
  public static byte[] flagBytes;
  public static boolean debugMode;
  public static boolean stateLocked;
  public static int levelId;
  public static short[] levelShortsA;
  public static short[] levelShortsB;
  public static byte[] bytesA;
  public static byte[] bytesB;
  public static byte[] bytesC;
  public static Image offscreenImage;
  public static Graphics offscreenGraphics;
  public static int tileX;
  public static int tileY;
  public static int tileW;
  public static int tileH;
  public static int mapX;
  public static int mapY;
  public static int mapOffset;
  public static int mapRows;
  public static int mapCols;
  public static int pageIndex;
  public static int pageStart;
  public static int pageEnd;
  public static int pageOffset;
  public static int frameCount2;
  public static boolean restartRequested;
  public static boolean menuRequested;
  public static Random random;
  public static String[] messageLines;
  public static byte[] compressedData;
  public static int dataLength;
  public static byte[] packedBytes;
  public static int floorTotal;
  public static int floorIndex;
  public static short[] floorList;
  public static int[] floorBonuses;
  public static int[] floorCounts;
  public static int[] rowOffsets;
  public static short[] shortsA;
  public static short[] shortsB;
  public static int totalBytes;
  public static short[] shortsC;
  public static short[] shortsD;
  public static short[][] shortGrid;
  public static byte[][][] byteGrid;
  public static int mapWidth;
  public static int mapHeight;
  public static int letterboxHeight;
  public static int letterboxSpeed;
  public static boolean hasCustomScript;
  public static Sprite cursorSprite;
  public static boolean letterboxOpening;
  public static boolean aborted;
  public static boolean stateFlagA;
  public static boolean stateFlagB;
  public static Image[] iconImages;
  public static LevelMap[] floorObjects;
  public static int spriteIndex;
  public static int[] intTable;
  /**
   * Sized to ResourceTable.entries, so there is one slot per resource entry; the slots start null.
   */
  public static final Object[] lockObjects;
  public static Sprite[] spriteListA;
  public static Sprite[] spriteListB;
  public static int bonusCount;
  public static int bonusTimer;
  public static int timeoutMs;
  public static byte[] byteBuffer;
  public static int sampleIndex;
  public static Player[] players;
  public static boolean soundOn;
  public static int focusX;
  public static int focusY;
  public static long startTime;
  public static int frameIndex2;
  public static int counterA;
  public static int modeIndex;
  public static int counterB;
  public static int counterC;
  public static int counterD;
  public static int counterE;
  public static int[] scoreTable;
  /**
   * Six slots are allocated, but saveGame writes only indices 0 to 4.
   */
  public static int[] records;
  public static boolean inputBlocked;

  static {
    Font.getDefaultFont();
    // Every measurement below goes through font, so the small font drives the whole layout.
    font = smallFont;
    CHAR_WIDTH = font.charWidth('\u4e2d');
    font.charWidth('A');
    // Example: if the glyph is 12 wide and the font is 12 high, LINE_HEIGHT becomes 14; if the
    // font were 13 high, it would stay 13.
    LINE_HEIGHT = CHAR_WIDTH == font.getHeight() ? CHAR_WIDTH + 2 : font.getHeight();
    busy2 = false;
    new ObjectList();
    new ObjectList();
    new ObjectList();
    new ObjectList();
    new ObjectList();
    new ObjectList();
    new ObjectList();
    gameState = new ObjectList();
    selectedItem = -1;
    nextScreenY = -1;
    overlay = new BitmapRenderer();
    lastText = null;
    message = null;
    boolean[] unusedFlags = {true, true, true, true, true, true, true};
    alignMode = 0;
    cursorY = 0;
    // Only cell [0][0] starts true; a freshly installed game saves this pattern until the grid
    // changes.
    cellFlags = new boolean[][]{{true, false, false, false, false}, {false, false, false, false, false}, {false, false, false, false, false}, {false, false, false, false, false}, {false, false, false, false, false}};
    cursorRow = 0;
    cursorCol = 0;
    cursorRow2 = 0;
    itemTable = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    optionIndex = 0;
    actors = new ObjectList();
    skippedFrames = 0L;
    isFirstRun = false;
    hasFocus = false;
    isHidden = false;
    levelCount = 110;
    isLoaded = false;
    doorOpen = new boolean[]{false, false, false};
    cheatBuffer = "";
    targetFps = 15L;
    flagA = false;
    advanceRequested = false;
    flagC = true;
    flagD = true;
    stage2Count = 0;
    flagE = false;
    flagF = false;
    dialSettings = new int[]{3, 2, 1, 0};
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
    sequenceRecord = new int[]{0, 0, 0, 0};
    sequenceIndex = 0;
    hideOverlay = false;
    sequenceStep = 0;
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
    heldItems = new int[]{0, 0, 0, 0};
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
    inputLeft = new boolean[]{false, false, false, false, false, false, false};
    inputMid = new boolean[]{false, false, false, false, false, false, false};
    inputRight = new boolean[]{false, false, false, false, false, false, false};
    activeFlags = new boolean[]{false, false, false, false, false, false, false};
    // rangesA, rangesB and rangesC share one shape: four two-value pairs followed by a {-1, -1}
    // row.
    rangesA = new int[][]{{2, 3}, {4, 6}, {1, 3}, {2, 6}, {-1, -1}};
    rangesB = new int[][]{{1, 5}, {3, 6}, {1, 4}, {2, 5}, {-1, -1}};
    rangesC = new int[][]{{2, 4}, {3, 5}, {1, 2}, {4, 5}, {-1, -1}};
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
    arrowDirs = new int[]{-1, -1, -1};
    arrowCount = 0;
    arrowTimer = 0;
    arrowIndex = 0;
    pathDirs = new int[]{1, 2, 2, 0};
    symbolIds = new int[]{51, 54, 53};
    keyCounts = new int[]{0, 0, 0};
    coinA = false;
    coinB = false;
    coinC = false;
    coinD = false;
    flashA = false;
    flashB = false;
    flashC = false;
    flashD = false;
    bridgeBuilt = false;
    rowDone = new boolean[]{false, false, false, false, false, false, false, false, false, false, false, false, false};
    allDone = false;
    colVisible = new boolean[]{true, true, true, true, true, true, true};
    colOpen = new boolean[]{true, true, true, true, true, true, true};
    spinIds = new int[]{0, 1, 2, 3, 4, 5};
    colStopped = new int[]{83, 85, 86, 87, 90, 91};
    spinX = new int[]{90, 87, 102, 75, 66, 81};
    finishedFlag = false;
    currentColor = 0;
    timeB = 0;
    frameCount = 0;
    cellFilled = new boolean[][]{{false, false, false, false}, {false, false, false, false}, {false, false, false, false}};
    gridDirty = false;
    cellFlag = false;
    cellLevel = 1;
    cellCount = 0;
    cellTimer = 0;
    cellIndex = 0;
    new ObjectList();
    // Fixed length; any code that fills or walks it must stay within 400 entries.
    directions = new short[400];
    scriptIndex = -1;
    commandIndex = -1;
    hasNextPage = false;
    // Starts true, so dialogs begin in the closing state before any text has been shown.
    dialogClosing = true;
    dialogLines2 = new String[4];
    dialogChars = new char[2][];
    dialogMode = 2;
    // Example: with CHAR_WIDTH 12, (320 - 15) / 12 = 305 / 12 = 25 characters per line, since
    // integer division drops the remainder.
    CHARS_PER_LINE = (320 - 15) / CHAR_WIDTH;
    charDelay = 0;
    // Two text lines plus 12 pixels of padding. With LINE_HEIGHT 14 this gives 40, so dialogY =
    // 240 - 40 = 200, the dialog sitting flush with the bottom of a 240-pixel screen.
    DIALOG_HEIGHT = LINE_HEIGHT * 2 + 12;
    dialogY = 240 - DIALOG_HEIGHT;
    // Wide enough for four glyphs plus 20 pixels; with CHAR_WIDTH 12 this gives 68. It is not
    // final and may be changed later.
    dialogBoxWidth = CHAR_WIDTH * 4 + 20;
    dialogBoxHeight = LINE_HEIGHT + 10;
    dialogBoxX = 5;
    // Places the small box 3 pixels above the dialog. With dialog height 40 and box height 24,
    // this gives 240 - 40 - 3 - 24 = 173.
    DIALOG_BOX_Y = 240 - DIALOG_HEIGHT - 3 - dialogBoxHeight;
    // Centres one text line vertically in the small box. With the numbers above, 173 + (24 - 14) /
    // 2 = 178. linesStartY then puts the dialog's text 5 pixels below its top edge, at 205.
    textY = DIALOG_BOX_Y + (dialogBoxHeight - LINE_HEIGHT) / 2;
    linesStartY = dialogY + 5;
    portraitIds = new int[0];
    new Random();
    TITLE_BOX_HEIGHT = LINE_HEIGHT + 10;
    // Centres the title box on y = 120, half the 240-pixel height. With height 24 the box starts
    // at 108, and titleY puts the text at 113.
    TITLE_BOX_Y = 120 - TITLE_BOX_HEIGHT / 2;
    titleY = TITLE_BOX_Y + 5;
    NOTICE_BOX_HEIGHT = LINE_HEIGHT + 10;
    // Same centring rule as the title box, so the notice and title boxes occupy the same vertical
    // band when LINE_HEIGHT is unchanged.
    NOTICE_BOX_Y = 120 - NOTICE_BOX_HEIGHT / 2;
    NOTICE_HEIGHT = LINE_HEIGHT + 10;
    NOTICE_Y = 120 - NOTICE_HEIGHT / 2;
    noticeTextY = NOTICE_Y + 5;
    canContinue = true;
    wipeType = -1;
    // Both shake tables alternate between an offset of 3 and no offset.
    shakeXTable = new int[]{3, 0};
    shakeYTable = new int[]{3, 0};
    int[] unusedPairA = {1, 0};
    int[] unusedPairB = {3, 0};
    System.currentTimeMillis();
    choicesActive = false;
    canSave = false;
    keyTable = new short[4];
    menuBoxWidth = 165;
    useSound = true;
    stateLocked = false;
    byte[] keyMap1 = {1, 2, 3, 4, 96, 97, 98, 99};
    byte[] keyMap2 = {5, 6, 7, 8};
    byte[] keyMap3 = {96, 97, 98, 99};
    byte[] keyMap4 = {1, 2, 3, 4};
    byte[] keyMap5 = {9, 12, 13, 14, 96, 98, 20, 0};
    byte[] keyMap6 = {9, 12, 13, 14, 97, 99, 20, 0};
    byte[] keyMap7 = {9, 12, 13, 14, 96, 97, 99, 20, 0};
    byte[] keyMap8 = {9, 12, 13, 14, 97, 98, 99, 20, 0};
    byte[] keyMap9 = {9, 12, 13, 14, 98, 99, 20, 0};
    byte[] keyMap10 = {11, 12, 13, 14, 96, 98, 20, 0};
    byte[] keyMap11 = {11, 12, 13, 14, 97, 99, 20, 0};
    byte[] keyMap12 = {11, 12, 13, 14, 96, 97, 99, 20, 0};
    byte[] keyMap13 = {11, 12, 13, 14, 97, 98, 99, 20, 0};
    byte[] keyMap14 = {11, 12, 13, 14, 98, 99, 20, 0};
    byte[][] offsetsStraight = {{0, 0}, {-1, 0}, {1, 0}, {0, -1}, {0, 1}};
    byte[][] offsetsDiagonal = {{-1, -1}, {-1, 1}, {1, -1}, {1, 1}};
    frameCount2 = 0;
    restartRequested = false;
    menuRequested = false;
    // Seeded from the clock, so random sequences differ between runs.
    random = new Random(System.currentTimeMillis());
    letterboxSpeed = 0;
    // Reading ResourceTable.entries here forces that class to initialize during Game's own
    // initialization.
    lockObjects = new Object[ResourceTable.entries.length];
    timeoutMs = 1000;
    focusX = 0;
    focusY = -1;
    // A fixed table of 32 ints, all zero at start.
    scoreTable = new int[32];
    new ObjectList();
    // Only the first five slots take part in saving, as noted on the field.
    records = new int[6];
    inputBlocked = false;
  }

  /**
   * Returns the canvas held by Main's static field rather than anything stored in Game, so its
   * value depends entirely on when Main assigns that field.
   */
  public static Game getInstance() {
    return Main.canvas;
  }

  /**
   * The order of steps matters: midlet is stored first so later calls can reach the midlet; the
   * init routines all run before the thread starts, so the loop never sees partly built tables.
   */
  public Game(Main main) {
    new ObjectList();
    this.images = new Image[4];
    this.menuTexts = new String[4];
    this.currentText = "";
    font.stringWidth(FontDate.SYSTEM_MENU_S[0]);
    this.menuSize = 5;
    this.pathA = 0;
    this.pathB = 0;
    this.pathC = 0;
    this.animProgress = 0;
    this.animStep = 1;
    new ObjectList();
    new ObjectList();

    // Stored in a static field, so every part of the program shares this one midlet reference.
    midlet = main;
    this.changeScreen((byte)4, 6, null);
    // Requested after the first screen is chosen but before any painting thread exists.
    this.setFullScreenMode(true);
    // Built with this canvas and the same 320 by 240 size that the static layout constants assume.
    new PurchaseCanvas(main, this, "sms100floors", 320, 240);
    // The four init calls run in a fixed sequence on the constructing thread, before the loop
    // thread starts.
    initDirections();
    initResources();
    initMenus();
    initInput();

    // Started last, so run() begins only after every field and table above has been set. Because
    // it starts inside the constructor, run() can begin before the caller has received this
    // object.
    new Thread(this).start();
  }

  // Each key character selects the level data block at its position in this table.
  private static byte[] lookupBytes(String key) {
    // The whole key string is searched as a substring, and its first match position selects the
    // block. A key not found gives -1, and the array access then throws
    // ArrayIndexOutOfBoundsException.
    return levelData["()012345BQos\u72fc\u7259\u7b49\u7ea7\u7ecf\u9a8c\u751f\u547d\u9b54\u529b\u653b\u51fb\u9632\u5fa1\u66f4\u6362\u53d6\u6d88\u5c5e\u76f8\u514b\u5236\u51fa\u6218\u4f11\u606f\u6280\u80fd\u5bc4\u5b58\u653e\u5347\u9053\u5177\u88c5\u5907\u6750\u6599\u4f7f\u7528\u5408\u6210\u4e70\u5165\u5356\u672a\u6355\u6349\u6027\u683c\u7ffb\u9875\u73b0\u6709\u6570\u91cf\u9057\u5fd8\u5de6\u53f3\u91d1\u9a7e\u9a6d\u98de\u9f99\u9524\u706b\u679c\u53cc\u500d\u94b1\u4eba\u7269\u5ba0\u5750\u9a91\u80cc\u5305\u56fe\u9274\u5f3a\u58ee\u6d3b\u52c7\u731b\u56de\u518d\u6655\u6bd2\u7a7f\u523a\u865a\u5f31\u795e\u65e0\u5730\u6c34\u98ce\u6697\u4fdd\u6e38\u620f\u5e2e\u52a9\u4e3b\u83dc\u5355\u8bbe\u7f6e\u8d85\u5546\u5e97\u8054\u7f51\u6311\u79ef\u5206\u5956\u52b1\u67e5\u8be2\u89c4\u5219\u793e\u533a\u6740\u5f00\u542f\u86cb\u666e\u901a\u6676\uff1f\u952e\u91cc\u810a\u8089\u5e26\u9aa8\u4e94\u82b1\u5c0f\u4e2d\u5927\u51b7\u9759\u5b9e\u70ed\u8840\u65ad\u6562\u5929\u8d50\u79cd\u5b50\u667a\u6167\u7834\u574f\u81f4\u5e78\u8fd0\u8d22\u5bcc\u7532\u836f\u7cbe\u7075\u5495\u565c\u725b\u7c73\u9e21\u89d2\u957f\u6bdb\u8c61\u9a6f\u9e7f\u9f9f\u80d6\u5934\u9c7c\u5438\u5b9d\u8c79\u70c8\u9e1f\u521a\u9762\u5377\u8759\u8760\u547c\u52b2\u7206\u6597\u72b8\u6885\u516b\u4ed9\u6bd4\u76ee\u6ce1\u5251\u9f7f\u864e\u6c14\u9f13\u841d\u535c\u5154\u6076\u901f\u594b\u4e00\u65a7\u5410\u73e0\u4e09\u8fde\u65a9\u7edd\u5bf9\u96f6\u5ea6\u6781\u66b4\u788e\u51b2\u708e\u63d0\u6cd5\u7387\u6389\u843d\u6dec\u94c1\u51c0\u5316\u6062\u590d\u58c1\u5168\u5723\u5149\u88c2\u96f7\u77f3\u51b0\u67f1\u96ea\u7403\u70b8\u5899\u65cb\u95ea\u7535\u573a\u9635\u7fa4\u96e8\u6ce2\u5217\u72f1\u9668\u9525\u7a81\u54ac\u805a\u55b7\u6c99\u57df\u706d\u5317\u72ee\u9e6b\u7ffc\u5973\u5e73\u5eb8\u80c6\u4efb\u987d\u56fa\u5192\u8fdb\u8001\u72e1\u733e\u81ea\u8d1f\u820d\u5b64\u50b2\u786c\u8d1d\u68d2\u6392\u5203\u6d77\u87ba\u9489\u7280\u6708\u5de8\u7425\u73c0\u722a\u53e4\u730e\u5e03\u515c\u76ae\u4e9a\u9ebb\u8863\u91ce\u732a\u85e4\u8c82\u9cde\u82ad\u8549\u5357\u74dc\u866b\u670d\u94e0\u54c8\u9c81\u517d\u5c16\u5229\u7fce\u7360\u7eff\u77ff\u84dd\u7ea2\u9ec4\u8db3\u8fdc"
        .indexOf(key)];
  }

  /**
   * Reports true only if the store already exists and holds at least one record; any failure to
   * open it counts as no save.
   */
  private static boolean hasSavedGame() {
    try {
      // The false argument means the store is not created, so a first run makes openRecordStore
      // throw and lands in the catch.
      RecordStore rs = RecordStore.openRecordStore("100floors", false);
      return rs.getNumRecords() > 0;
    } catch (Exception ex) {
      return false;
    }
  }

  /**
   * Serializes the flag grid followed by five record ints into one byte array, then writes it as a
   * single record. Errors are printed and passed to reportError instead of being thrown.
   */
  private static void saveGame() {
    try {
      // The true argument creates the store on first save, so saving works even when hasSavedGame
      // returned false.
      RecordStore rs = RecordStore.openRecordStore("100floors", true);
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(baos);

      // Writes row by row, one byte per boolean, giving 25 bytes for the 5 by 5 grid.
      for(int i = 0; i < cellFlags.length; ++i) {
        for(int j = 0; j < cellFlags[i].length; ++j) {
          dos.writeBoolean(cellFlags[i][j]);
        }
      }

      // Fixed count of five, so records[5] is never written; each int takes 4 bytes, for 20 bytes.
      for(int i = 0; i < 5; ++i) {
        dos.writeInt(records[i]);
      }

      // With the current grid size the array is 25 + 20 = 45 bytes.
      byte[] data = baos.toByteArray();
      // An empty store gets a new record; otherwise the method overwrites an existing ID so that
      // repeated saves do not pile up records.
      if (rs.getNumRecords() <= 0) {
        rs.addRecord(data, 0, data.length);
      } else if (rs.getNextRecordID() == 1) {
        rs.setRecord(1, data, 0, data.length);
      } else {
        // Overwrites the most recently assigned ID. Example: a store whose only record is ID 1
        // reports next ID 2, so 2 - 1 = 1 is replaced.
        rs.setRecord(rs.getNextRecordID() - 1, data, 0, data.length);
      }

      // The store is closed before the stream; the byte array was already copied out, so the
      // stream's state no longer matters.
      rs.closeRecordStore();
      dos.close();
    } catch (Exception e) {
      e.printStackTrace();
      reportError("save");
    }

  }
}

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
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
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
  public static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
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
  public static final int lineHeight;
  public static boolean busy2;
  public static Sprite pointer;
  public static Main midlet;
  public boolean hidden;
  public boolean exitRequested;
  public static boolean isFinished;
  public static boolean paused;
  public static int currentFloor;
  public static ObjectList textQueue;
  public static int pointerStartX;
  public static int pointerStartY;
  public int stage = 0;
  public static int[] savedX;
  public static int[] savedY;
  public static Image backBuffer;
  public static Graphics graphicsContext;
  public static BitmapRenderer overlay;
  /**
   * Each block is reached only through lookupBytes, which chooses the outer index by a key's
   * position in a fixed character table.
   */
  public static byte[][] glyphData;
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
  public byte menuIndex;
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
  public static int progress;
  public static int cursorCol;
  public static int cursorRow2;
  public static int[] itemTable;
  public static int optionIndex;
  public static ObjectList objects;
  public static long skippedFrames;
  public static boolean isFirstRun;
  public static boolean levelComplete;
  public static boolean lv1Blocked;
  public static boolean savePending;
  public static int levelCount;
  public static boolean axeInHand;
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
  public static boolean screwdriverInHand;
  public static boolean advanceRequested;
  public static boolean lv1BoxShown;
  public static boolean axeLocked;
  public static int stage2Count;
  public static boolean flagE;
  public static boolean flagF;
  public static int[] dialSettings;
  public static int lv3Dial0;
  public static int lv3Dial1;
  public static int lv3Dial2;
  public static int lv3Dial3;
  public static boolean lv3Active;
  public static boolean stage4Done;
  public static boolean lv5LockA;
  public static boolean lv5LockB;
  public static boolean screwdriverLocked;
  public static boolean lv6Counting;
  public static int lv6Taps;
  public static int lv6Timer;
  public static int[] sequenceRecord;
  public static int lv6Step;
  public static boolean puzzleSolved;
  public static int lv4HoldTime;
  public static boolean lv7Step1;
  public static boolean lv7Step4;
  public static boolean lv7Step3;
  public static boolean lv7Step2;
  public static boolean lv9Step2;
  public static boolean lv9Step1;
  public static boolean lv9Step3;
  public static boolean lv9Step4;
  public static boolean lv9Step5;
  public static boolean lv10Blocked;
  public static boolean lv10Initialized;
  public static boolean lv10Step1;
  public static boolean lv10Step2;
  public static boolean lv10Step3;
  public static boolean lv10Step4;
  public static int[] heldItems;
  public static boolean lv11Blocked;
  public static boolean lv11Step1;
  public static boolean lv11Step4;
  public static boolean lv11Step3;
  public static boolean lv11Step2;
  public static int itemLevel;
  public static int lv23Facing;
  public static boolean lv23Pausing;
  public static boolean lv23LeftUsed;
  public static boolean lv23RightUsed;
  public static int lv23SlideX;
  public static int lv23PauseTime;
  public static boolean lv23ExitOpen;
  public static boolean[] inputLeft;
  public static boolean[] inputMid;
  public static boolean[] inputRight;
  public static boolean[] activeFlags;
  public static int[][] lv24PathA;
  public static int[][] lv24PathB;
  public static int[][] lv24PathC;
  public static int lv13Position;
  public static int lv13HoldTime;
  public static boolean lv12LeftPressed;
  public static boolean lv12RightPressed;
  public static boolean lv12Step1;
  public static boolean lv12Step4;
  public static boolean lv12Step5;
  public static boolean lv12Step6;
  public static boolean lv12Step2;
  public static boolean lv12Step3;
  public static boolean lv12Step7;
  public static boolean lv12Step8;
  public static int lv14Drain;
  public static int lv14Pump;
  public static int lv14Level;
  public static int[] arrowDirs;
  public static int lv15Counter0;
  public static int lv15Counter1;
  public static int lv15Counter2;
  public static int[] lv16Segments;
  public static int[] symbolIds;
  public static int[] lv17Digits;
  public static boolean lv18Switch1;
  public static boolean lv18Switch2;
  public static boolean lv18Switch3;
  public static boolean lv18Switch4;
  public static boolean lv19ItemA;
  public static boolean lv19ItemB;
  public static boolean lv19Button1;
  public static boolean lv19Button2;
  public static boolean lv19Button3;
  public static boolean[] lv19Sequence;
  public static boolean lv20Enabled;
  public static boolean[] lv20LeftDigit;
  public static boolean[] lv20RightDigit;
  public static int[] lv21Tiles;
  public static int[] frameIds;
  public static int[] frameWidths;
  public static boolean lv22NewPicture;
  public static int lv22Signal;
  public static int lv22Time;
  public static int lv22Streak;
  public static boolean[][] cellFilled;
  public static boolean lv8Solved;
  public int lv24IndexA;
  public int lv24IndexB;
  public int lv24IndexC;
  public static boolean lv24Repeated;
  public static int lv24LastButton;
  public static int lv24CurrentButton;
  public static int cellTimer;
  public static int cellIndex;
  /**
   * Allocated with 400 entries in the static block; nothing here fills it, so all entries start at
   * zero.
   */
  public static final short[] scriptVars;
  public static int scriptCount;
  public static int scriptIndex;
  public static int commandIndex;
  public static short[][][] scripts;
  public static short[] scriptIds;
  public static boolean scriptRunning;
  public static boolean commandPending;
  public static Sprite cachedUnit;
  public static int targetUnitIndex;
  public static boolean inBackground;
  public static byte currentState;
  public static byte previousState;
  public static byte nextState;
  public static int transitionTick;
  public int pendingFlags;
  public boolean transitionStarted;
  public static boolean frozen;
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
  public static final int charsPerLine;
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
  public static final int dialogHeight;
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
  public static boolean fadeDone;
  public static int fadeFrame;
  public static int fadeDuration;
  public static int flashFrame;
  public static int flashDuration;
  public static boolean flashActive;
  public static boolean flashDone;
  public static boolean needsRepaint;
  public static boolean shakeDone;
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
  public static boolean hasBounds;
  public static short[] cameraBounds;
  public static int cameraX;
  public static int cameraY;
  public static int targetX;
  public static int targetY;
  public static int shakeFrames;
  public static Sprite focusSprite;
  public static boolean cameraSettled;
  public static int targetOffsetY;
  public static int stepX;
  public static int stepY;
  public static boolean useBuffer;
  public static short[][][] floorFrames;
  public static Image[] floorImages;
  public static byte[] floorScaleFactors;
  public static boolean hasWrap;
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
  public static int mapTileRows;
  public static int mapTileCols;
  public static int tileW;
  public static int tileH;
  public static int mapPixelWidth;
  public static int mapPixelHeight;
  public static int altRows;
  public static int pageIndex;
  public static int altTileW;
  public static int altTileH;
  public static int pageOffset;
  public static int levelFrames;
  public static boolean restartRequested;
  public static boolean menuRequested;
  public static Random random;
  public static String[] strings;
  public static byte[] compressedData;
  public static int dataCount;
  public static byte[] dataList;
  public static int floorTotal;
  public static int shortCount;
  public static short[] floorList;
  public static int[] savedFlags;
  public static int[] floorCounts;
  public static int[] entryOffsets;
  public static short[] entryBounds1;
  public static short[] entryBounds2;
  public static int animCount;
  public static short[] groupIds;
  public static short[] groupSizes;
  public static short[][] groupFrameIds;
  public static byte[][][] groupData;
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
  public static Image[] animImages;
  public static Anim[] floorObjects;
  public static int animTotal;
  public static int[] animVersions;
  /**
   * Sized to ResourceTable.entries, so there is one slot per resource entry; the slots start null.
   */
  public static final Object[] imageCache;
  public static Sprite[] floorSprites;
  public static Sprite[] bonusSprites;
  public static int bonusCount;
  public static int bonusTimer;
  public static int maxSprites;
  public static byte[] tableData;
  public static int tableCount;
  public static Player[] players;
  public static boolean soundOn;
  public static int musicTrack;
  public static int musicLoops;
  public static long lastPlayTime;
  public static int keysHeld;
  public static int keysPressed;
  public static int keysReleased;
  public static int doubleTapKeys;
  public static int lastPressKeys;
  public static int pressFrames;
  public static int keyState;
  public static int[] scoreTable;
  /**
   * Six slots are allocated, but saveGame writes only indices 0 to 4.
   */
  public static int[] records;
  public static boolean inputBlocked;
  // Read by the level 13 logic; nothing sets it.
  public static boolean lv13Holding;
  // Scene playback and event state that Sprite reads and writes.
  public static boolean groupPlaying;
  public static boolean groupPaused;
  public static boolean groupSkipping;
  public static int groupFrame;
  public static int currentGroup;
  public static boolean eventRunning;
  public static boolean eventPending;
  public static boolean effectActive;
  public static int effectTimer;
  public static boolean effectVisible;
  public static boolean altMode;
  public static boolean soundDisabled;
  public static boolean dialogOnly;
  public static boolean inputDisabled;
  public static boolean debugBounds;

  static {
    // Every measurement below goes through font, so the small font drives the whole layout.
    font = smallFont;
    CHAR_WIDTH = font.charWidth('\u4e2d');
    // Example: if the glyph is 12 wide and the font is 12 high, LINE_HEIGHT becomes 14; if the
    // font were 13 high, it would stay 13.
    lineHeight = CHAR_WIDTH == font.getHeight() ? CHAR_WIDTH + 2 : font.getHeight();
    busy2 = false;
    textQueue = new ObjectList();
    pointerStartX = -1;
    pointerStartY = -1;
    overlay = new BitmapRenderer();
    lastText = null;
    message = null;
    alignMode = 0;
    cursorY = 0;
    // Only cell [0][0] starts true; a freshly installed game saves this pattern until the grid
    // changes.
    cellFlags = new boolean[][]{{true, false, false, false, false}, {false, false, false, false, false}, {false, false, false, false, false}, {false, false, false, false, false}, {false, false, false, false, false}};
    progress = 0;
    cursorCol = 0;
    cursorRow2 = 0;
    itemTable = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    optionIndex = 0;
    objects = new ObjectList();
    skippedFrames = 0L;
    isFirstRun = false;
    levelComplete = false;
    lv1Blocked = false;
    levelCount = 110;
    axeInHand = false;
    doorOpen = new boolean[]{false, false, false};
    cheatBuffer = "";
    targetFps = 15L;
    screwdriverInHand = false;
    advanceRequested = false;
    lv1BoxShown = true;
    axeLocked = true;
    stage2Count = 0;
    flagE = false;
    flagF = false;
    dialSettings = new int[]{3, 2, 1, 0};
    lv3Dial0 = 0;
    lv3Dial1 = 0;
    lv3Dial2 = 0;
    lv3Dial3 = 0;
    lv3Active = true;
    stage4Done = false;
    lv5LockA = true;
    lv5LockB = true;
    screwdriverLocked = true;
    lv6Counting = false;
    lv6Taps = 0;
    lv6Timer = 0;
    sequenceRecord = new int[]{0, 0, 0, 0};
    lv6Step = 0;
    puzzleSolved = false;
    lv4HoldTime = 0;
    lv7Step1 = false;
    lv7Step4 = false;
    lv7Step3 = false;
    lv7Step2 = false;
    lv9Step2 = false;
    lv9Step1 = false;
    lv9Step3 = false;
    lv9Step4 = false;
    lv9Step5 = false;
    lv10Blocked = true;
    lv10Initialized = false;
    lv10Step1 = false;
    lv10Step2 = false;
    lv10Step3 = false;
    lv10Step4 = false;
    heldItems = new int[]{0, 0, 0, 0};
    lv11Blocked = true;
    lv11Step1 = false;
    lv11Step4 = false;
    lv11Step3 = false;
    lv11Step2 = false;
    itemLevel = 1;
    lv23Facing = 0;
    lv23Pausing = false;
    lv23LeftUsed = false;
    lv23RightUsed = false;
    lv23SlideX = 0;
    lv23PauseTime = 0;
    lv23ExitOpen = false;
    inputLeft = new boolean[]{false, false, false, false, false, false, false};
    inputMid = new boolean[]{false, false, false, false, false, false, false};
    inputRight = new boolean[]{false, false, false, false, false, false, false};
    activeFlags = new boolean[]{false, false, false, false, false, false, false};
    // lv24PathA, lv24PathB and lv24PathC share one shape: four two-value pairs followed by a {-1, -1}
    // row.
    lv24PathA = new int[][]{{2, 3}, {4, 6}, {1, 3}, {2, 6}, {-1, -1}};
    lv24PathB = new int[][]{{1, 5}, {3, 6}, {1, 4}, {2, 5}, {-1, -1}};
    lv24PathC = new int[][]{{2, 4}, {3, 5}, {1, 2}, {4, 5}, {-1, -1}};
    lv13Position = 0;
    lv13HoldTime = 0;
    lv12LeftPressed = false;
    lv12RightPressed = false;
    lv12Step1 = false;
    lv12Step4 = false;
    lv12Step5 = false;
    lv12Step6 = false;
    lv12Step2 = false;
    lv12Step3 = false;
    lv12Step7 = false;
    lv12Step8 = false;
    lv14Drain = 1;
    lv14Pump = 5;
    lv14Level = 0;
    arrowDirs = new int[]{-1, -1, -1};
    lv15Counter0 = 0;
    lv15Counter1 = 0;
    lv15Counter2 = 0;
    lv16Segments = new int[]{1, 2, 2, 0};
    symbolIds = new int[]{51, 54, 53};
    lv17Digits = new int[]{0, 0, 0};
    lv18Switch1 = false;
    lv18Switch2 = false;
    lv18Switch3 = false;
    lv18Switch4 = false;
    lv19ItemA = false;
    lv19ItemB = false;
    lv19Button1 = false;
    lv19Button2 = false;
    lv19Button3 = false;
    lv19Sequence = new boolean[]{false, false, false, false, false, false, false, false, false, false, false, false, false};
    lv20Enabled = false;
    lv20LeftDigit = new boolean[]{true, true, true, true, true, true, true};
    lv20RightDigit = new boolean[]{true, true, true, true, true, true, true};
    lv21Tiles = new int[]{0, 1, 2, 3, 4, 5};
    frameIds = new int[]{83, 85, 86, 87, 90, 91};
    frameWidths = new int[]{90, 87, 102, 75, 66, 81};
    lv22NewPicture = false;
    lv22Signal = 0;
    lv22Time = 0;
    lv22Streak = 0;
    cellFilled = new boolean[][]{{false, false, false, false}, {false, false, false, false}, {false, false, false, false}};
    lv8Solved = false;
    lv24Repeated = false;
    lv24LastButton = 1;
    lv24CurrentButton = 0;
    cellTimer = 0;
    cellIndex = 0;
    // Fixed length; any code that fills or walks it must stay within 400 entries.
    scriptVars = new short[400];
    scriptIndex = -1;
    commandIndex = -1;
    scriptRunning = false;
    // Starts true, so dialogs begin in the closing state before any text has been shown.
    dialogClosing = true;
    dialogLines2 = new String[4];
    dialogChars = new char[2][];
    dialogMode = 2;
    // Example: with CHAR_WIDTH 12, (320 - 15) / 12 = 305 / 12 = 25 characters per line, since
    // integer division drops the remainder.
    charsPerLine = (320 - 15) / CHAR_WIDTH;
    charDelay = 0;
    // Two text lines plus 12 pixels of padding. With LINE_HEIGHT 14 this gives 40, so dialogY =
    // 240 - 40 = 200, the dialog sitting flush with the bottom of a 240-pixel screen.
    dialogHeight = lineHeight * 2 + 12;
    dialogY = 240 - dialogHeight;
    // Wide enough for four glyphs plus 20 pixels; with CHAR_WIDTH 12 this gives 68. It is not
    // final and may be changed later.
    dialogBoxWidth = CHAR_WIDTH * 4 + 20;
    dialogBoxHeight = lineHeight + 10;
    dialogBoxX = 5;
    // Places the small box 3 pixels above the dialog. With dialog height 40 and box height 24,
    // this gives 240 - 40 - 3 - 24 = 173.
    DIALOG_BOX_Y = 240 - dialogHeight - 3 - dialogBoxHeight;
    // Centres one text line vertically in the small box. With the numbers above, 173 + (24 - 14) /
    // 2 = 178. linesStartY then puts the dialog's text 5 pixels below its top edge, at 205.
    textY = DIALOG_BOX_Y + (dialogBoxHeight - lineHeight) / 2;
    linesStartY = dialogY + 5;
    portraitIds = new int[0];
    TITLE_BOX_HEIGHT = lineHeight + 10;
    // Centres the title box on y = 120, half the 240-pixel height. With height 24 the box starts
    // at 108, and titleY puts the text at 113.
    TITLE_BOX_Y = 120 - TITLE_BOX_HEIGHT / 2;
    titleY = TITLE_BOX_Y + 5;
    NOTICE_BOX_HEIGHT = lineHeight + 10;
    // Same centring rule as the title box, so the notice and title boxes occupy the same vertical
    // band when LINE_HEIGHT is unchanged.
    NOTICE_BOX_Y = 120 - NOTICE_BOX_HEIGHT / 2;
    NOTICE_HEIGHT = lineHeight + 10;
    NOTICE_Y = 120 - NOTICE_HEIGHT / 2;
    noticeTextY = NOTICE_Y + 5;
    canContinue = true;
    wipeType = -1;
    // Both shake tables alternate between an offset of 3 and no offset.
    shakeXTable = new int[]{3, 0};
    shakeYTable = new int[]{3, 0};
    choicesActive = false;
    hasBounds = false;
    cameraBounds = new short[4];
    targetOffsetY = 165;
    useBuffer = true;
    lockCamera = false;
    levelFrames = 0;
    restartRequested = false;
    menuRequested = false;
    // Seeded from the clock, so random sequences differ between runs.
    random = new Random(System.currentTimeMillis());
    letterboxSpeed = 0;
    // Reading Resources.resourcePaths here forces that class to initialize during Game's own
    // initialization.
    imageCache = new Object[Resources.resourcePaths.length];
    // One blank 12 by 12 glyph (two bytes a row) for each character of lookupBytes' table; the
    // glyph art is not in the project.
    glyphData = new byte[355][24];
    maxSprites = 1000;
    musicTrack = 0;
    musicLoops = -1;
    // A fixed table of 32 ints, all zero at start.
    scoreTable = new int[32];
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
    this.images = new Image[4];
    this.menuTexts = new String[4];
    this.currentText = "";
    this.menuSize = 5;
    this.lv24IndexA = 0;
    this.lv24IndexB = 0;
    this.lv24IndexC = 0;
    this.animProgress = 0;
    this.animStep = 1;

    // Stored in a static field, so every part of the program shares this one midlet reference.
    midlet = main;
    this.changeScreen((byte)4, 6, null);
    // Requested after the first screen is chosen but before any painting thread exists.
    this.setFullScreenMode(true);
    // The buffer that drawSpriteFrame draws mirrored frames into.
    backBuffer = Image.createImage(320, 240);
    graphicsContext = backBuffer.getGraphics();
    // Built with this canvas and the same 320 by 240 size that the static layout constants assume.
    new PurchaseCanvas(main, this, "sms100floors", 320, 240);
    // The four init calls run in a fixed sequence on the constructing thread, before the loop
    // thread starts.
    initDirections();
    loadStringTable();
    initPlayers();
    readRecords();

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
    return glyphData["()012345BQos\u72fc\u7259\u7b49\u7ea7\u7ecf\u9a8c\u751f\u547d\u9b54\u529b\u653b\u51fb\u9632\u5fa1\u66f4\u6362\u53d6\u6d88\u5c5e\u76f8\u514b\u5236\u51fa\u6218\u4f11\u606f\u6280\u80fd\u5bc4\u5b58\u653e\u5347\u9053\u5177\u88c5\u5907\u6750\u6599\u4f7f\u7528\u5408\u6210\u4e70\u5165\u5356\u672a\u6355\u6349\u6027\u683c\u7ffb\u9875\u73b0\u6709\u6570\u91cf\u9057\u5fd8\u5de6\u53f3\u91d1\u9a7e\u9a6d\u98de\u9f99\u9524\u706b\u679c\u53cc\u500d\u94b1\u4eba\u7269\u5ba0\u5750\u9a91\u80cc\u5305\u56fe\u9274\u5f3a\u58ee\u6d3b\u52c7\u731b\u56de\u518d\u6655\u6bd2\u7a7f\u523a\u865a\u5f31\u795e\u65e0\u5730\u6c34\u98ce\u6697\u4fdd\u6e38\u620f\u5e2e\u52a9\u4e3b\u83dc\u5355\u8bbe\u7f6e\u8d85\u5546\u5e97\u8054\u7f51\u6311\u79ef\u5206\u5956\u52b1\u67e5\u8be2\u89c4\u5219\u793e\u533a\u6740\u5f00\u542f\u86cb\u666e\u901a\u6676\uff1f\u952e\u91cc\u810a\u8089\u5e26\u9aa8\u4e94\u82b1\u5c0f\u4e2d\u5927\u51b7\u9759\u5b9e\u70ed\u8840\u65ad\u6562\u5929\u8d50\u79cd\u5b50\u667a\u6167\u7834\u574f\u81f4\u5e78\u8fd0\u8d22\u5bcc\u7532\u836f\u7cbe\u7075\u5495\u565c\u725b\u7c73\u9e21\u89d2\u957f\u6bdb\u8c61\u9a6f\u9e7f\u9f9f\u80d6\u5934\u9c7c\u5438\u5b9d\u8c79\u70c8\u9e1f\u521a\u9762\u5377\u8759\u8760\u547c\u52b2\u7206\u6597\u72b8\u6885\u516b\u4ed9\u6bd4\u76ee\u6ce1\u5251\u9f7f\u864e\u6c14\u9f13\u841d\u535c\u5154\u6076\u901f\u594b\u4e00\u65a7\u5410\u73e0\u4e09\u8fde\u65a9\u7edd\u5bf9\u96f6\u5ea6\u6781\u66b4\u788e\u51b2\u708e\u63d0\u6cd5\u7387\u6389\u843d\u6dec\u94c1\u51c0\u5316\u6062\u590d\u58c1\u5168\u5723\u5149\u88c2\u96f7\u77f3\u51b0\u67f1\u96ea\u7403\u70b8\u5899\u65cb\u95ea\u7535\u573a\u9635\u7fa4\u96e8\u6ce2\u5217\u72f1\u9668\u9525\u7a81\u54ac\u805a\u55b7\u6c99\u57df\u706d\u5317\u72ee\u9e6b\u7ffc\u5973\u5e73\u5eb8\u80c6\u4efb\u987d\u56fa\u5192\u8fdb\u8001\u72e1\u733e\u81ea\u8d1f\u820d\u5b64\u50b2\u786c\u8d1d\u68d2\u6392\u5203\u6d77\u87ba\u9489\u7280\u6708\u5de8\u7425\u73c0\u722a\u53e4\u730e\u5e03\u515c\u76ae\u4e9a\u9ebb\u8863\u91ce\u732a\u85e4\u8c82\u9cde\u82ad\u8549\u5357\u74dc\u866b\u670d\u94e0\u54c8\u9c81\u517d\u5c16\u5229\u7fce\u7360\u7eff\u77ff\u84dd\u7ea2\u9ec4\u8db3\u8fdc"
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
      boolean saved = rs.getNumRecords() > 0;
      rs.closeRecordStore();
      return saved;
    } catch (Exception ex) {
      return false;
    }
  }

  /**
   * Serializes the flag grid followed by five record ints into one byte array, then writes it as a
   * single record. Errors are printed and passed to reportError instead of being thrown.
   */
  private static void saveGame() {
    RecordStore rs = null;
    try {
      // The true argument creates the store on first save, so saving works even when hasSavedGame
      // returned false.
      rs = RecordStore.openRecordStore("100floors", true);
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

      // The byte array was already copied out, so the stream's state no longer matters.
      dos.close();
    } catch (Exception e) {
      e.printStackTrace();
      logError("save");
    } finally {
      // The store is closed whether or not the write went through.
      if (rs != null) {
        try {
          rs.closeRecordStore();
        } catch (Exception e) {
        }
      }
    }

  }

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
            } catch (Exception e) {
                e.printStackTrace();
                logError("load");
            }
        } finally {
            // The data stream and the store are closed here. A failure while closing is ignored,
            // because the values have already been read.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ex) {
                }
            }
            if (recordStore != null) {
                try {
                    recordStore.closeRecordStore();
                } catch (Exception ex) {
                }
            }
        }
    }


    /**
     * Writes 0, 1, 0 into the first three direction entries; any later entries keep their previous
     * values.
     */
    private static void initDirections() {
        scriptVars[0] = 0;
        scriptVars[1] = 1;
        scriptVars[2] = 0;
    }

    /**
     * Entry work for a screen id. Ids with no case fall through and do nothing.
     */
    private void enterScreen(byte b) {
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
                stopSound(musicTrack, false);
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
     * Leave work for a screen id, pairing with enterScreen. Id 10 tears down the level, 99 drops
     * the promotion assets and 100 releases the extras.
     */
    private void leaveScreen(int b) {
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
        closeAllPlayers();
        playSound(0, -1);
        fadeDirection = 0;
        fadeAlpha = 0;
    }

    private void releaseOnExit() {
        clearAnimCache();
    }

    /**
     * Goes back to screen 4 only when canReturn allows it; otherwise nothing changes.
     */
    private void returnIfAllowed() {
        if (hasSavedGame()) {
            changeScreen((byte) 4, 6, null);
        }
    }

    private void resetTickAndFocus() {
        animationTick = 0;
        playSound(0, -1);
    }

    /**
     * Draws background 0, then covers a 320 by 40 strip at the top in black. Each call also
     * advances the animation tick.
     */
    private void drawTopBar(Graphics g) {
        fillScreen(g, 0);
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
        clearCacheSlot(130);
    }

    /**
     * Draws the full-screen background and title, then one 32-pixel row per menu item starting at
     * y 75.
     */
    private void drawMenuItems(Graphics graphics) {
        graphics.drawImage(loadImage(3), 0, 0, 0);
        graphics.drawImage(loadImage(128), 89, 2, 0);
        for (int i = 0; i < Messages.menuItems.length; i++) {
            graphics.drawImage(loadImage(132), 100, 75 + i * 32, 0);
            // The label slice height is 80 divided by the item count, using integer division. With
            // five items each slice is 16 pixels, and row i is selected by passing i.
            drawImageFrame(graphics, i, loadImage(137), 124, 83 + i * 32, 0, 0, 72, 80 / Messages.menuItems.length);
        }
        // Cursor y matches the row spacing. menuIndex 2 gives y 155, which is 16 pixels below row
        // 2's label at y 139.
        graphics.drawImage(loadImage(6), 200, 91 + menuIndex * 32, 0);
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
        // Stages 0 to 2 set axeLocked and clear axeInHand; later stages only clear axeLocked and
        // leave axeInHand as it was.
        if (stage < 3) {
            axeLocked = true;
            axeInHand = false;
        } else {
            axeLocked = false;
        }
        // Stages 0 to 5 set screwdriverLocked and clear screwdriverInHand; later stages clear
        // screwdriverLocked and leave screwdriverInHand unchanged.
        if (stage < 6) {
            screwdriverLocked = true;
            screwdriverInHand = false;
        } else {
            screwdriverLocked = false;
        }
        // Setup order matters. The view and focus are reset first. Then the current floor is
        // initialised and the floor list is set up from the level index. Maps are built and every
        // floor's resources loaded before loadFloor and initObjects run.
        closeAllPlayers();
        playSound(1, -1);
        allocSprites();
        loadSceneData(currentFloor);
        loadScripts(parseAnimData(parseSceneData()));
        // Cleared before loadAnimations, so the animations for the new floor list replace any left
        // from an earlier level.
        floorObjects = null;
        loadAnimations(floorList);
        for (int i = 0; i < floorList.length; i++) {
            loadAnimImages(floorList[i], false);
        }
        loadFloorData(currentFloor);
        setupFloor();
        bonusCount = 0;
        bonusTimer = 0;
        // Re-entry with previousState 24 keeps the old per-floor arrays. Otherwise both are sized to
        // floorTotal, with savedFlags -1 meaning "nothing saved" and count 0.
        if (previousState != 24) {
            savedFlags = new int[floorTotal];
            floorCounts = new int[floorTotal];
            for (int i = 0; i < floorTotal; i++) {
                savedFlags[i] = -1;
                floorCounts[i] = 0;
            }
        }
        // Each floor sprite loads its defaults first. If saved flags exist and the sprite's
        // type is not 2, its flags and position are then overwritten, with y snapped to baseY.
        // bonusTimer ends equal to floorTotal.
        for (int i = 0; i < floorTotal; i++) {
            floorSprites[i].load(i);
            if (savedFlags[i] != -1 && floorSprites[i].type != 2) {
                floorSprites[i].flags = savedFlags[i];
                floorSprites[i].x = savedX[i];
                floorSprites[i].baseY = savedY[i];
                floorSprites[i].y = floorSprites[i].baseY;
            }
            bonusTimer++;
        }
        Sprite sprite;
        (sprite = createSprite(4, 0, true)).x = 60;
        sprite.y = 10;
        pointer = sprite;
        // -1 in either coordinate means no saved position, so the new scene object keeps its
        // start at (60, 10).
        if (pointerStartX != -1 && pointerStartY != -1) {
            pointer.x = pointerStartX;
            pointer.baseY = pointerStartY;
            pointer.y = pointer.baseY;
        }
        objects.add(sprite);
        AnimatedSprite bonus = null;
        // Each stage spawns its own object, of type stage + 5, near x 183 to 188. Stage 13, for
        // example, gets type 18 at (183, 60). Stage 6 alone passes 3 as the second argument.
        if (stage == 0) {
            (bonus = createSprite(5, 0, true)).y = 45;
            bonus.x = 185;
        } else if (stage == 1) {
            (bonus = createSprite(6, 0, true)).y = 45;
            bonus.x = 185;
        } else if (stage == 2) {
            (bonus = createSprite(7, 0, true)).y = 45;
            bonus.x = 185;
        } else if (stage == 3) {
            (bonus = createSprite(8, 0, true)).y = 45;
            bonus.x = 185;
        } else if (stage == 4) {
            (bonus = createSprite(9, 0, true)).y = 45;
            bonus.x = 185;
        } else if (stage == 5) {
            (bonus = createSprite(10, 0, true)).y = 61;
            bonus.x = 184;
        } else if (stage == 6) {
            (bonus = createSprite(11, 3, true)).y = 45;
            bonus.x = 183;
        } else if (stage == 7) {
            (bonus = createSprite(12, 0, true)).y = 60;
            bonus.x = 184;
        } else if (stage == 8) {
            (bonus = createSprite(13, 0, true)).y = 60;
            bonus.x = 184;
        } else if (stage == 9) {
            (bonus = createSprite(14, 0, true)).y = 45;
            bonus.x = 183;
        } else if (stage == 10) {
            (bonus = createSprite(15, 0, true)).y = 45;
            bonus.x = 183;
        } else if (stage == 11) {
            (bonus = createSprite(16, 0, true)).y = 45;
            bonus.x = 183;
        } else if (stage == 12) {
            (bonus = createSprite(17, 0, true)).y = 45;
            bonus.x = 183;
        } else if (stage == 13) {
            (bonus = createSprite(18, 0, true)).y = 60;
            bonus.x = 183;
        } else if (stage == 14) {
            (bonus = createSprite(19, 0, true)).y = 45;
            bonus.x = 183;
        } else if (stage == 15) {
            (bonus = createSprite(20, 0, true)).y = 60;
            bonus.x = 183;
        } else if (stage == 16) {
            (bonus = createSprite(21, 0, true)).y = 45;
            bonus.x = 183;
        } else if (stage == 17) {
            (bonus = createSprite(22, 0, true)).y = 45;
            bonus.x = 183;
        } else if (stage == 18) {
            (bonus = createSprite(23, 0, true)).y = 60;
            bonus.x = 188;
        } else if (stage == 19) {
            (bonus = createSprite(24, 0, true)).y = 60;
            bonus.x = 183;
        } else if (stage == 20) {
            (bonus = createSprite(25, 0, true)).y = 45;
            bonus.x = 183;
        } else if (stage == 21) {
            (bonus = createSprite(26, 0, true)).y = 60;
            bonus.x = 183;
        } else if (stage == 22) {
            (bonus = createSprite(27, 0, true)).y = 45;
            bonus.x = 183;
        } else if (stage == 23) {
            (bonus = createSprite(28, 0, true)).y = 60;
            bonus.x = 183;
        } else if (stage == 24) {
            (bonus = createSprite(29, 0, true)).y = 60;
            bonus.x = 183;
        }
        objects.add(sprite);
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
            images[i] = loadImage(Constants.PROMO_IMAGE_IDS[i]);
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
            clearCacheSlot(Constants.PROMO_IMAGE_IDS[i]);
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
     * some exceptions. The levels, lv14Drain, lv11Blocked and lv10Blocked start at 1 or true, and
     * lv14Pump at 5. arrowDirs starts at -1, lv16Segments at 1, 2, 2, 0, dialSettings at 3, 2, 1, 0,
     * and lv21Tiles as an identity sequence.
     */
    private void resetPuzzleState() {
        lv3Active = true;
        screwdriverInHand = false;
        advanceRequested = false;
        lv1BoxShown = true;
        stage4Done = false;
        lv4HoldTime = 0;
        lv11Step1 = false;
        lv11Step4 = false;
        lv11Step3 = false;
        lv11Step2 = false;
        itemLevel = 1;

        // Entry i gets value i. For example, a four-dial array becomes 0, 1, 2, 3.
        for (int i = 0; i < lv21Tiles.length; i++) {
            lv21Tiles[i] = i;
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
        lv24IndexA = 0;
        lv24IndexB = 0;
        lv24IndexC = 0;
        lv24Repeated = false;
        lv24LastButton = 1;
        lv24CurrentButton = 0;
        cellTimer = 0;
        cellIndex = 0;
        dialSettings[0] = 3;
        dialSettings[1] = 2;
        dialSettings[2] = 1;
        dialSettings[3] = 0;
        lv3Dial0 = 0;
        lv3Dial1 = 0;
        lv3Dial2 = 0;
        lv3Dial3 = 0;
        dialSettings[0] = 3;
        dialSettings[1] = 2;
        dialSettings[2] = 1;
        dialSettings[3] = 0;
        lv3Dial0 = 0;
        lv3Dial1 = 0;
        lv3Dial2 = 0;
        lv3Dial3 = 0;

        lv3Active = true;
        stage4Done = false;
        lv5LockA = true;
        lv5LockB = true;
        screwdriverLocked = true;
        lv6Counting = false;
        lv6Taps = 0;
        lv6Timer = 0;
        sequenceRecord[0] = 0;
        sequenceRecord[1] = 0;
        sequenceRecord[2] = 0;
        sequenceRecord[3] = 0;
        lv6Step = 0;
        puzzleSolved = false;
        lv4HoldTime = 0;
        lv7Step1 = false;
        lv7Step4 = false;
        lv7Step3 = false;
        lv7Step2 = false;
        lv9Step2 = false;
        lv9Step1 = false;
        lv9Step3 = false;
        lv9Step4 = false;
        lv9Step5 = false;
        lv10Blocked = true;
        lv10Initialized = false;
        lv10Step1 = false;
        lv10Step2 = false;
        lv10Step3 = false;
        lv10Step4 = false;

        heldItems[0] = 0;
        heldItems[1] = 0;
        heldItems[2] = 0;
        heldItems[3] = 0;
        lv11Blocked = true;
        lv11Step1 = false;
        lv11Step4 = false;
        lv11Step3 = false;
        lv11Step2 = false;
        itemLevel = 1;
        lv23Facing = 0;
        lv23Pausing = false;
        lv23LeftUsed = false;
        lv23RightUsed = false;
        lv23SlideX = 0;
        lv23PauseTime = 0;
        lv23ExitOpen = false;

        // The loop is bounded by inputLeft's length, so inputMid, inputRight and activeFlags must
        // be at least that long or indexing throws.
        for (int i = 0; i < inputLeft.length; i++) {
            inputLeft[i] = false;
            inputMid[i] = false;
            inputRight[i] = false;
            activeFlags[i] = false;
        }
        lv13Position = 0;
        lv13HoldTime = 0;
        lv12LeftPressed = false;
        lv12RightPressed = false;
        lv12Step1 = false;
        lv12Step4 = false;
        lv12Step5 = false;
        lv12Step6 = false;
        lv12Step2 = false;
        lv12Step3 = false;
        lv12Step7 = false;
        lv12Step8 = false;
        lv14Drain = 1;
        lv14Pump = 5;
        lv14Level = 0;
        // -1 marks an empty arrow slot; lv15Counter0 and lv15Counter2 restart at 0 to match.
        arrowDirs[0] = -1;
        arrowDirs[1] = -1;
        arrowDirs[2] = -1;
        lv15Counter0 = 0;
        lv15Counter1 = 0;
        lv15Counter2 = 0;
        lv16Segments[0] = 1;
        lv16Segments[1] = 2;
        lv16Segments[2] = 2;
        lv16Segments[3] = 0;
        lv17Digits[0] = 0;
        lv17Digits[1] = 0;
        lv17Digits[2] = 0;
        lv18Switch1 = false;
        lv18Switch2 = false;
        lv18Switch3 = false;
        lv18Switch4 = false;
        lv19ItemA = false;
        lv19ItemB = false;
        lv19Button1 = false;
        lv19Button2 = false;
        lv19Button3 = false;
        for (int i = 0; i < lv19Sequence.length; i++) {
            lv19Sequence[i] = false;
        }
        lv20Enabled = false;

        // Segments start lit. lv20LeftDigit must be at least as long as lv20RightDigit, because the
        // loop is bounded by lv20RightDigit.
        for (int i = 0; i < lv20RightDigit.length; i++) {
            lv20RightDigit[i] = true;
            lv20LeftDigit[i] = true;
        }
        lv22NewPicture = false;
        lv22Signal = 0;
        lv22Time = 0;
        lv22Streak = 0;

        for (int i = 0; i < cellFilled.length; i++) {
            for (int j = 0; j < cellFilled[i].length; j++) {
                cellFilled[i][j] = false;
            }
        }

        lv8Solved = false;
        lv24Repeated = false;
        lv24LastButton = 1;
        lv24CurrentButton = 0;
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
        objects.clear();
        resetScroll();
        clearSceneData();
        clearAnimData();
        clearAnimCache();
        clearSprites();
        freeSprites();
        // startLevel indexes floorSprites for every floor, so it must be filled again before the
        // next level is built.
        floorSprites = null;
        restartRequested = false;
        menuRequested = false;
        levelFrames = 0;
        clearFloorData();
        releaseFloor();
        stopScript();
        // Requests collection once the level's object references have been dropped, before the
        // image releases that follow.
        System.gc();
        // Releases a fixed list of image ids. An id used only during levels is kept until it is
        // added here.
        clearCacheSlot(9);
        clearCacheSlot(10);
        clearCacheSlot(11);
        clearCacheSlot(12);
        clearCacheSlot(14);
        clearCacheSlot(15);
        clearCacheSlot(20);
        clearCacheSlot(21);
        clearCacheSlot(26);
        clearCacheSlot(28);
        clearCacheSlot(29);
        clearCacheSlot(32);
        clearCacheSlot(41);
        clearCacheSlot(42);
        clearCacheSlot(44);
        clearCacheSlot(45);
        clearCacheSlot(47);
        clearCacheSlot(48);
        clearCacheSlot(52);
        clearCacheSlot(55);
        clearCacheSlot(63);
        clearCacheSlot(66);
        clearCacheSlot(73);
        clearCacheSlot(80);
        clearCacheSlot(84);
        clearCacheSlot(104);
        clearCacheSlot(16);
        clearCacheSlot(17);
        clearCacheSlot(18);
        clearCacheSlot(19);
        clearCacheSlot(23);
        clearCacheSlot(67);
        clearCacheSlot(68);
        clearCacheSlot(69);
        clearCacheSlot(70);
        clearCacheSlot(71);
        clearCacheSlot(72);
        clearCacheSlot(78);
        clearCacheSlot(79);
        clearCacheSlot(92);
        clearCacheSlot(95);
        clearCacheSlot(96);
        clearCacheSlot(97);
        clearCacheSlot(98);
        clearCacheSlot(99);
        clearCacheSlot(100);
        clearCacheSlot(101);
        clearCacheSlot(102);
        clearCacheSlot(93);
        clearCacheSlot(94);
    }

    /**
     * 处理当前状态的按键
     */
    private void handleKeys() {
        // The pause state is checked before any modal flag, so while hidden no other handler ever
        // sees a key.
        if (hidden) {
            // 暂停中按返回键恢复
            if (isKeyPressed(64)) {
                hidden = false;
                playSound(musicTrack, musicLoops);
                return;
            }
        } else {
            // Each modal flag takes the key and returns, so the earlier flags win when several are
            // set together.
            if (noticeVisible) {
                updateNotice();
                return;
            }
            if (blockInput) {
                dismissDialog();
                return;
            }
            if (savePending) {
                confirmSave();
                return;
            }
            if (showInfo) {
                skipSlide();
                return;
            }
            // Input is dropped here while an animation, flash, lock, item dialog or hint is
            // active, which keeps keys from reaching a screen that is still changing.
            if (frozen) {
                return;
            }
            if (flashActive) {
                return;
            }
            if (animated2) {
                return;
            }
            if (inputLocked) {
                return;
            }
            if (dialogShown) {
                return;
            }
            if (hintVisible) {
                return;
            }
            // States that only return ignore keys. States not listed fall to default and do
            // nothing.
            switch (currentState) {
                case 1:
                    return;
                case 2:
                    // Both answers on the sound prompt go to state 4, but only mask 32 turns sound
                    // on, refreshes it and restores the focus point.
                    if (isKeyPressed(32)) {
                        changeScreen((byte) 4, 7, null);
                        soundOn = true;
                        stopCurrent();
                        playSound(musicTrack, musicLoops);
                        return;
                    }
                    if (isKeyPressed(64)) {
                        changeScreen((byte) 4, 7, null);
                        soundOn = false;
                        return;
                    }
                    break;
                case 3:
                    return;
                case 4:
                    handleMainMenu();
                    return;
                case 5:
                case 6:
                case 45:
                    if (isKeyPressed(64)) {
                        changeScreen(previousState, 2, null);
                        return;
                    }
                    if (isKeyPressed(513)) {
                        // Going back from page 0 wraps: with pageCount 3, pageIndex goes from 0 to
                        // -1 and is then set to 2.
                        if (--pageNumber < 0) {
                            pageNumber = (byte) (pageCount - 1);
                        }
                        refreshPage();
                        return;
                    }
                    if (isKeyPressed(1026)) {
                        // Going forward wraps by modulo: with pageCount 3, page 2 becomes (2 + 1)
                        // % 3 = 0. A pageCount of 0 would throw ArithmeticException here.
                        pageNumber = (byte) ((pageNumber + 1) % pageCount);
                        refreshPage();
                        return;
                    }
                    break;
                case 7:
                    handleSoundKeys();
                    return;
                case 9:
                    // Mask 32 sets exitRequested on the quit screen whatever quitFlag holds. Mask
                    // 64 returns to previousState.
                    if (isKeyPressed(32)) {
                        if (busy2) {
                            exitRequested = true;
                            return;
                        }
                        exitRequested = true;
                        return;
                    }
                    if (isKeyPressed(64)) {
                        changeScreen(previousState, 2, null);
                        return;
                    }
                    break;
                case 10:
                    handleInput();
                    return;
                case 13:
                case 14:
                    if (isKeyPressed(176)) {
                        // continuePending is cleared before the move to state 4 so that leaving
                        // this prompt is only handled once.
                        isFinished = false;
                        changeScreen((byte) 4, 6, null);
                        return;
                    }
                    break;
                case 21:
                    handleMenuInput();
                    return;
                case 22:
                    // State 22 runs updateItems on every key poll and then leaves the switch
                    // without returning early.
                    navigateChoices();
                    break;
                case 26:
                    return;
                case 33:
                    if (isKeyPressed(64)) {
                        changeScreen(previousState, 2, null);
                        return;
                    }
                    break;
                case 34:
                    handleLevelSelect();
                    return;
                case 37:
                    handleUnlock();
                    return;
                case 38:
                    return;
                case 39:
                    return;
                case 41:
                    return;
                case 43:
                    return;
                case 100:
                    returnIfAllowed();
                    return;
                default:
                    break;
            }
        }
    }

    /**
     * 描绘游戏屏幕
     */
    private void drawFrame(Graphics g) {
        // The font is set first so that every stringWidth call in this frame measures the same
        // font that drawString uses.
        g.setFont(font);
        // frozen takes priority over the pause and overlay screens. Exceptions from drawProgress
        // are caught so the overlay pass below still runs this frame.
        if (frozen) {
            try {
                drawProgress(g);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (hidden) {
            // 暂停屏幕
            fillScreen(g, 0);
            drawPanel(g, 0, 0, 320, 240);
            g.setColor(0x000000);
            // Centering uses (320 - width) >> 1: a 40-pixel string starts at x 140.
            g.drawString("暂停", (320 - g.getFont().stringWidth("暂停")) >> 1, 120, Graphics.TOP | Graphics.LEFT);
            drawRightArrow(g, 317, 235);
        } else if (savePending) {
            drawScene(g);
            drawOverwritePrompt(g);
        } else {
            // The queued text is shown only after the fade has reached state -1 and while no title
            // text is up. It is not removed from the queue here.
            if (!textQueue.isEmpty() && fadeState == -1 && !blockInput) {
                showDialog(((TextItem) textQueue.get(0)).text);
            }
            switch (currentState) {
                case 1:
                    drawFadeIn(g);
                    break;
                case 2:
                    fillScreen(g, 0);
                    g.setColor(0xffffff);
                    g.drawString("是否开启声音?", (320 - g.getFont().stringWidth("是否开启声音?")) >> 1, 120,
                            Graphics.TOP | Graphics.LEFT);
                    drawSoftKeys(g, true, true);
                    break;
                case 3:
                    drawTopBar(g);
                    break;
                case 4:
                    try {
                        drawMenuItems(g);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 5:
                case 6:
                case 45:
                    g.drawImage(loadImage(130), 0, 0, 0);
                    drawSoftKeys(g, false, true);
                    // The clip keeps paged text below y 40, under the header image. It is reset to
                    // full screen afterwards so later overlays are not cut off.
                    g.setClip(0, 40, 320, 240);
                    drawPagedText(g, 10, 40, 300, 180, "", true);
                    g.setClip(0, 0, 320, 240);
                    break;
                case 7:
                    drawSoundSetting(g);
                    break;
                case 9:
                    drawQuitConfirm(g);
                    break;
                case 10:
                    // State 10 advances game logic inside the draw call, so game speed follows the
                    // frame rate.
                    updateGame();
                    drawScene(g);
                    if (busy) {
                        // fadeAlpha goes into the top byte as alpha over black: after 10 frames of
                        // direction 0 starting from 0 it is 100, which gives 0x64000000.
                        fillPattern(g, 0, 0, 320, 240, 0 | fadeAlpha << 24);
                        if (fadeDirection == 0) {
                            // 亮度逐渐降低
                            fadeAlpha += 10;
                        } else if (fadeDirection == 1) {
                            // 亮度逐渐升高
                            fadeAlpha -= 10;
                        }
                    }
                    if (popupVisible) {
                        drawPopup(g);
                    }
                    break;
                case 13:
                    darkenScreen = false;
                    fillScreen(g, 0);
                    // The prompt sits two line heights above the bottom edge: with lineHeight 16
                    // it is at y 208.
                    drawOutlinedText(g, "按确认键继续", (320 - g.getFont().stringWidth("按确认键继续")) >> 1, 240 - (lineHeight << 1));
                    drawSoftKeys(g, true, false);
                    break;
                case 15:
                    drawScene(g);
                    drawSelectPanels(g);
                    drawSoftKeys(g, true, true);
                    break;
                case 16:
                    drawScene(g);
                    drawSoftKeys(g, true, true);
                    break;
                case 21:
                    drawScene(g);
                    drawScreen(g);
                    drawMainMenu(g);
                    break;
                case 26:
                    // doorOpen is tested in index order, so the first open entry picks the
                    // description and the others are ignored.
                    if (doorOpen[0]) {
                        drawWrappedText(g, "每关开始有护盾护身，保护忍者三次伤害。", 0, 185);
                    } else if (doorOpen[1]) {
                        drawWrappedText(g, "切水果获得的积分翻倍。", 0, 185);
                    } else if (doorOpen[2]) {
                        drawWrappedText(g, "立即获得１０００金币。", 0, 185);
                    }
                    break;
                case 33:
                    fillScreen(g, 0);
                    g.setColor(0);
                    drawPanel(g, 0, 0, 320, 240);
                    drawRankings(g);
                    g.setClip(0, 0, 320, 240);
                    drawRightArrow(g, 317, 235);
                    break;
                case 34:
                    drawLevelSelect(g);
                    break;
                case 37:
                    drawScene(g);
                    break;
                case 41:
                    drawScene(g);
                    break;
                case 42:
                    drawScene(g);
                    break;
                default:
                    break;
            }
        }
        // The overlay pass is skipped while hidden. isLoaded turns off only the wipe, darkening,
        // letterbox, cursor, dialog, menu, slide and fade layers, while notices, item dialogs,
        // title text, summary and the cached scene are still drawn.
        if (!hidden) {
            if (!axeInHand) {
                if (showTips) {
                    updateWipe();
                    drawWipe(g);
                }
                if (darkenScreen && !frozen) {
                    g.setColor(0);
                    g.fillRect(0, 0, 320, 240);
                }
                // Opening grows the bars until they reach at least 60. For example, with speed 7
                // the height goes 56 to 63 and stops. Closing shrinks them while the height is
                // above 0.
                if (letterboxOpening) {
                    if (letterboxHeight < 60) {
                        letterboxHeight += letterboxSpeed;
                    }
                } else if (letterboxHeight > 0) {
                    letterboxHeight -= letterboxSpeed;
                }
                g.setColor(0x000000);
                // Both bars are filled every frame, and at height 0 nothing shows.
                g.fillRect(0, 0, 320, letterboxHeight);
                g.fillRect(0, 240 - letterboxHeight, 320, letterboxHeight);
                if (hasCustomScript) {
                    cursorSprite.draw(g, 160, 120, false, false, false);
                    cursorSprite.update();
                }
                if (animated2) {
                    updateTextReveal();
                    drawDialog(g, false);
                }
                if (menuVisible) {
                    updateMenu();
                    drawMenu(g);
                }
                if (showInfo) {
                    drawSlide(g);
                }
                if (fadeActive) {
                    drawFade(g);
                }
            }
            if (noticeVisible) {
                drawNotice(g);
            }
            if (dialogShown && itemNames != null) {
                // One spare row leaves room for the soft key. With 3 names and lineHeight 16 the
                // height is 16*4 + 10 = 74 and boxY is 120 - 37 = 83, so the names sit at y 88,
                // 104 and 120.
                int boxHeight = lineHeight * (itemNames.length + 1) + 10;
                int boxY = 120 - (boxHeight / 2);
                drawBorder(g, 0, boxY, 320, boxHeight);
                for (int i = 0; i < itemNames.length; i++) {
                    drawOutlinedText(g, itemNames[i], (320 - font.stringWidth(itemNames[i])) >> 1,
                            boxY + 5 + (i * lineHeight));
                }
                drawLeftArrow(g, 2, boxY + boxHeight - 3);
                drawRightArrow(g, 320, boxY + boxHeight - 2);
            }
            if (blockInput) {
                drawDialog(g);
            }
            if (showSummary) {
                drawTitleText(g);
            }
            if (dialogOpen) {
                fillScreen(g, 0);
                // The cached scene is drawn at its own origin and advanced every frame. It closes
                // only once it reports ready and overlayFrames has passed overlayDuration.
                // overlayFrames is never reset here, so whoever opens it must zero the counter.
                cachedScene.draw(g, cachedScene.x, cachedScene.y, false, false, false);
                cachedScene.update();
                overlayFrames++;
                if (cachedScene.ready && overlayFrames > overlayDuration) {
                    dialogOpen = false;
                }
            }
        }
    }

    private void drawSoftKeys(Graphics g, boolean drawLeft, boolean drawRight) {
        // Soft keys are hidden while queued text, a hint or an item dialog is on screen, so they
        // never overlap those boxes.
        if (textQueue.isEmpty() && !hintVisible && !dialogShown) {
            if (drawLeft) {
                drawLeftArrow(g, 0, 240);
            }
            if (drawRight) {
                drawRightArrow(g, 320, 240);
            }
        }
    }

    /**
     * 缓冲重绘画面
     */
    public final void paint(Graphics g) {
        // Shake and flash are updated before paintTransition so that this frame's changes show in
        // the same frame.
        if (needsRepaint) {
            drawShake(g);
        }
        if (flashActive) {
            updateFlash();
        }
        paintTransition(g);
    }

    private void drawSoundSetting(Graphics g) {
        g.drawImage(loadImage(130), 0, 0, 0);
        drawSoftKeys(g, true, true);
        g.setColor(0x000000);
        g.drawString("声音:", (320 - g.getFont().stringWidth("声音:")) >> 1, 120, Graphics.TOP | Graphics.LEFT);
        if (soundOn) {
            // The value is placed right after the centered label: its x is the label's start plus
            // the label's width.
            g.drawString("开", ((320 - g.getFont().stringWidth("声音:")) >> 1) + font.stringWidth("声音:"), 120,
                    Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawString("关", ((320 - g.getFont().stringWidth("声音:")) >> 1) + font.stringWidth("声音:"), 120,
                    Graphics.TOP | Graphics.LEFT);
        }
    }

    private void handleSoundKeys() {
        // Only masks 64 and 176 act on this screen. Because of the else-if chain, any earlier mask
        // that matches ends the check without doing anything.
        if (isKeyPressed(260)) {
        } else if (isKeyPressed(2056)) {
        } else if (isKeyPressed(513)) {

        } else if (isKeyPressed(1026)) {

        } else if (isKeyPressed(64)) {
            changeScreen(previousState, 2, null);
        } else if (isKeyPressed(176)) {
            // Mask 176 toggles sound. Turning it on restores the focus point, and turning it off
            // calls refreshSound.
            if (!soundOn) {
                soundOn = true;
                playSound(musicTrack, musicLoops);
            } else {
                soundOn = false;
                stopCurrent();
            }
        }
    }

    private void drawQuitConfirm(Graphics g) {
        fillScreen(g, 0);
        drawPanel(g, 0, 0, 320, 240);
        g.setColor(0x000000);
        g.drawString("确认退出？", (320 - g.getFont().stringWidth("确认退出？")) >> 1, 120, Graphics.TOP
                | Graphics.LEFT);
        drawSoftKeys(g, true, true);
    }

    private void handleUnlock() {
        if (isKeyPressed(64)) {
            // The cap at 24 keeps stage / 5 within 0..4. For example, stage 7 becomes 8 and
            // unlocks row 1, column 3, before the move to state 10, the cell refresh and the save.
            if (stage < 24) {
                stage++;
                cellFlags[stage / 5][stage % 5] = true;
            }
            changeScreen((byte) 10, 7, null);
            refreshCells();
            saveGame();
        } else if (isKeyPressed(32)) {
            // Mask 32 unlocks the next cell without advancing stage, at row (stage + 1) / 5 and
            // column (stage + 1) % 5. Stage 4 gives row 1, column 0; at 24 there is none.
            if (stage < 24) {
                cellFlags[(stage + 1) / 5][(stage + 1) % 5] = true;
            }
            refreshCells();
            saveGame();
            changeScreen((byte) 34, 7, null);
        }
    }

    private void drawLevelSelect(Graphics g) {
        fillScreen(g, 0);
        g.drawImage(loadImage(130), 0, 0, 0);
        // Cells start at 55,63 and step 42 across and 31 down. Every cell draws the same tile, and
        // unlocked cells also get a level number.
        for (int i = 0; i < 5; i++) {
            for (int j = 0; j < 5; j++) {
                if (cellFlags[i][j]) {
                    drawImageFrame(g, 0, loadImage(122), 55 + j * 42, 63 + i * 31, 0, 0, 28, 28);
                    // One-digit level numbers start 5 pixels further right than two-digit ones,
                    // which keeps both roughly centred on the cell.
                    if ((i * 5 + (j + 1)) < 10) {
                        drawNumber(g, loadImage(123), "" + (i * 5 + (j + 1)), "0123456789/",
                                65 + j * 42, 68 + i * 32, 80 / 10, 13, 0, 2, 1);
                    } else {
                        drawNumber(g, loadImage(123), "" + (i * 5 + (j + 1)), "0123456789/",
                                60 + j * 42, 68 + i * 32, 80 / 10, 13, 0, 2, 1);
                    }
                } else {
                    drawImageFrame(g, 0, loadImage(122), 55 + j * 42, 63 + i * 31, 0, 0, 28, 28);
                }
            }
        }
        // The cursor uses its own spacing of 40 across and 32 down from 68,85, driven by cursorCol
        // and cursorRow2.
        g.drawImage(loadImage(6), 68 + cursorCol * 40, 85 + cursorRow2 * 32, 0);
        drawSoftKeys(g, true, true);
    }

    /**
     * A purchase event is read through its screenState and recordIndex. Index 1 means cancel in
     * state 4 and success in states 3 and 5.
     */
    public final void onPurchaseClosed(PurchaseCanvas event) {
        if (event.screenState == 4) {
            switch (event.recordIndex) {
                case 1: // 取消
                    records[1] = 0;
                    changeScreen((byte) 4, 6, null);
                    break;
                default:
                    break;
            }
        } else if (event.screenState == 3
                || event.screenState == 5) {
            switch (event.recordIndex) {
                case 1:
                    records[1] = 1;
                    break;
                default:
                    break;
            }
            // In screen states 3 and 5 the save and clearCheatBuffer run for every recordIndex,
            // not only for index 1.
            saveGame();
            clearCheatBuffer();
        }
    }

    /**
     * Draws one frame for the current stage, then the shared frame image and the menu cursor. It
     * is not a pure renderer: several branches change static state, so every call advances those
     * animations, and an extra call per frame would speed them up or use up a one-frame flag
     * early.
     */
    private void drawScreen(Graphics g) {
        int i2;
        int i4;
        if (stage == 0) {
            g.drawImage(loadImage(9), 50, 0, 0);
            g.drawImage(loadImage(11), 253, 81, 0);
            g.drawImage(loadImage(12), 253, 97, 0);
        } else if (stage == 1) {
            g.drawImage(loadImage(10), 50, 0, 0);
            g.drawImage(loadImage(11), 205, 202, 0);
            if (lv1BoxShown) {
                g.drawImage(loadImage(13), 203, 192, 0);
            }
        } else if (stage == 2) {
            g.drawImage(loadImage(14), 50, 0, 0);
        } else if (stage == 3) {
            g.drawImage(loadImage(15), 50, 0, 0);
            // Dials are drawn only while lv3Active is true. Each of the four positions shows image
            // 16, 17, 18 or 19 for dial value 0, 1, 2 or 3; for example, dialSettings[2] == 1
            // draws image 17 at 137, 115.
            if (lv3Active) {
                if (dialSettings[0] == 0) {
                    g.drawImage(loadImage(16), 136, 65, 0);
                }
                if (dialSettings[0] == 1) {
                    g.drawImage(loadImage(17), 136, 65, 0);
                }
                if (dialSettings[0] == 2) {
                    g.drawImage(loadImage(18), 136, 65, 0);
                }
                if (dialSettings[0] == 3) {
                    g.drawImage(loadImage(19), 136, 65, 0);
                }
                if (dialSettings[1] == 0) {
                    g.drawImage(loadImage(16), 192, 65, 0);
                }
                if (dialSettings[1] == 1) {
                    g.drawImage(loadImage(17), 192, 65, 0);
                }
                if (dialSettings[1] == 2) {
                    g.drawImage(loadImage(18), 192, 65, 0);
                }
                if (dialSettings[1] == 3) {
                    g.drawImage(loadImage(19), 192, 65, 0);
                }
                if (dialSettings[2] == 0) {
                    g.drawImage(loadImage(16), 137, 115, 0);
                }
                if (dialSettings[2] == 1) {
                    g.drawImage(loadImage(17), 137, 115, 0);
                }
                if (dialSettings[2] == 2) {
                    g.drawImage(loadImage(18), 137, 115, 0);
                }
                if (dialSettings[2] == 3) {
                    g.drawImage(loadImage(19), 137, 115, 0);
                }
                if (dialSettings[3] == 0) {
                    g.drawImage(loadImage(16), 192, 115, 0);
                }
                if (dialSettings[3] == 1) {
                    g.drawImage(loadImage(17), 192, 115, 0);
                }
                if (dialSettings[3] == 2) {
                    g.drawImage(loadImage(18), 192, 115, 0);
                }
                if (dialSettings[3] == 3) {
                    g.drawImage(loadImage(19), 192, 115, 0);
                }
            }
        } else if (stage == 4) {
            g.drawImage(loadImage(20), 50, 0, 0);
            // Marks sit 16 to 18 pixels apart from x 147. Trace: lv4HoldTime 25 takes the second
            // branch and draws two marks. 35 fails the first two tests and also the third, whose
            // condition is false only for 31 to 40, so the final else draws three. 45 draws four,
            // and 55 draws five and latches stage4Done. A value of 10 or less draws none.
            if (lv4HoldTime > 10) {
                if (lv4HoldTime > 10 && lv4HoldTime <= 20) {
                    g.drawImage(loadImage(27), 147, 42, 0);
                } else if (lv4HoldTime > 20 && lv4HoldTime <= 30) {
                    g.drawImage(loadImage(27), 147, 42, 0);
                    g.drawImage(loadImage(27), 164, 42, 0);
                } else if (lv4HoldTime <= 30 || lv4HoldTime > 40) {
                    if (lv4HoldTime > 40 && lv4HoldTime <= 50) {
                        g.drawImage(loadImage(27), 147, 42, 0);
                        g.drawImage(loadImage(27), 164, 42, 0);
                        g.drawImage(loadImage(27), 180, 42, 0);
                        g.drawImage(loadImage(27), 198, 42, 0);
                    } else if (lv4HoldTime > 50) {
                        g.drawImage(loadImage(27), 147, 42, 0);
                        g.drawImage(loadImage(27), 164, 42, 0);
                        g.drawImage(loadImage(27), 180, 42, 0);
                        g.drawImage(loadImage(27), 198, 42, 0);
                        g.drawImage(loadImage(27), 216, 42, 0);
                        stage4Done = true;
                    }
                } else {
                    g.drawImage(loadImage(27), 147, 42, 0);
                    g.drawImage(loadImage(27), 164, 42, 0);
                    g.drawImage(loadImage(27), 180, 42, 0);
                }
            }
            // Once latched, all five marks are drawn on every paint even if lv4HoldTime later
            // drops, since nothing in this method clears stage4Done.
            if (stage4Done) {
                g.drawImage(loadImage(27), 147, 42, 0);
                g.drawImage(loadImage(27), 164, 42, 0);
                g.drawImage(loadImage(27), 180, 42, 0);
                g.drawImage(loadImage(27), 198, 42, 0);
                g.drawImage(loadImage(27), 216, 42, 0);
            }
        } else if (stage == 5) {
            g.drawImage(loadImage(21), 50, 0, 0);
            if (lv5LockA) {
                g.drawImage(loadImage(23), 214, 124, 0);
            }
            if (lv5LockB) {
                g.drawImage(loadImage(24), 63, 210, 0);
            }
        } else if (stage == 6) {
            g.drawImage(loadImage(26), 50, 0, 0);
        } else if (stage == 7) {
            g.drawImage(loadImage(28), 50, 0, 0);
            // Each of the four markers needs its own flag plus hideOverlay false; with hideOverlay
            // true, only the background shows.
            if (lv7Step1 && !puzzleSolved) {
                g.drawImage(loadImage(27), 145, 65, 0);
            }
            if (lv7Step2 && !puzzleSolved) {
                g.drawImage(loadImage(27), 216, 98, 0);
            }
            if (lv7Step3 && !puzzleSolved) {
                g.drawImage(loadImage(27), 146, 100, 0);
            }
            if (lv7Step4 && !puzzleSolved) {
                g.drawImage(loadImage(27), 216, 66, 0);
            }
        } else if (stage == 8) {
            g.drawImage(loadImage(29), 50, 0, 0);
            // Cells are 24 pixels apart: cellFilled[r][c] is drawn at x 139 + 24c, y 77 + 24r, so
            // [2][3] lands at 211, 125.
            if (!lv8Solved) {
                if (cellFilled[0][0]) {
                    g.drawImage(loadImage(30), 139, 77, 0);
                }
                if (cellFilled[0][1]) {
                    g.drawImage(loadImage(30), 163, 77, 0);
                }
                if (cellFilled[0][2]) {
                    g.drawImage(loadImage(30), 187, 77, 0);
                }
                if (cellFilled[0][3]) {
                    g.drawImage(loadImage(30), 211, 77, 0);
                }
                if (cellFilled[1][0]) {
                    g.drawImage(loadImage(30), 139, 101, 0);
                }
                if (cellFilled[1][1]) {
                    g.drawImage(loadImage(30), 163, 101, 0);
                }
                if (cellFilled[1][2]) {
                    g.drawImage(loadImage(30), 187, 101, 0);
                }
                if (cellFilled[1][3]) {
                    g.drawImage(loadImage(30), 211, 101, 0);
                }
                if (cellFilled[2][0]) {
                    g.drawImage(loadImage(30), 139, 125, 0);
                }
                if (cellFilled[2][1]) {
                    g.drawImage(loadImage(30), 163, 125, 0);
                }
                if (cellFilled[2][2]) {
                    g.drawImage(loadImage(30), 187, 125, 0);
                }
                if (cellFilled[2][3]) {
                    g.drawImage(loadImage(30), 211, 125, 0);
                }
            }
        } else if (stage == 9) {
            g.drawImage(loadImage(32), 50, 0, 0);
            // The five chain flags are independent, each adding one image, so any combination can
            // show.
            if (lv9Step3) {
                g.drawImage(loadImage(31), 103, 122, 0);
            }
            if (lv9Step4) {
                g.drawImage(loadImage(36), 244, 119, 0);
            }
            if (lv9Step1) {
                g.drawImage(loadImage(34), 171, 41, 0);
            }
            if (lv9Step2) {
                g.drawImage(loadImage(33), 242, 63, 0);
            }
            if (lv9Step5) {
                g.drawImage(loadImage(35), 103, 60, 0);
            }
        } else if (stage == 10) {
            g.drawImage(loadImage(41), 50, 0, 0);
            if (lv10Blocked) {
                g.drawImage(loadImage(117), 90, 175, 0);
            }
        } else if (stage == 11) {
            g.drawImage(loadImage(42), 50, 0, 0);
            if (lv11Blocked) {
                g.drawImage(loadImage(43), 105, 100, 0);
            }
        } else if (stage == 12) {
            g.drawImage(loadImage(44), 50, 0, 0);
            // Left and right use the two images the opposite way round. A touched left draws image
            // 8 through drawRegion and an untouched left draws image 7 whole. The right draws
            // image 8 whole when touched and image 7 through drawRegion otherwise.
            if (lv12LeftPressed) {
                // Cleared before drawing, so the touched image lasts one paint.
                lv12LeftPressed = false;
                drawImageFrame(g, 0, loadImage(8), 50, 213, 2, 0, 30, 22);
            } else {
                g.drawImage(loadImage(7), 50, 213, 0);
            }
            if (lv12RightPressed) {
                lv12RightPressed = false;
                g.drawImage(loadImage(8), 290, 213, 0);
            } else {
                drawImageFrame(g, 0, loadImage(7), 290, 213, 2, 0, 30, 22);
            }
        } else if (stage == 13) {
            g.drawImage(loadImage(45), 50, 0, 0);
        } else if (stage == 14) {
            g.drawImage(loadImage(47), 50, 0, 0);
            // The fixed 6 and the 1 + lv14Level argument come straight from state: lv14Level 0
            // passes 1, and lv14Level 30 passes 31.
            drawImageFrame(g, 0, loadImage(46), 136, 50, 0, 0, 1 + lv14Level, 6);
        } else if (stage == 15) {
            g.drawImage(loadImage(48), 50, 0, 0);
            // The outer arrows share image 50 and differ only in the fifth drawRegion argument, 0
            // versus 2; the middle arrow uses image 49.
            if (arrowDirs[0] != -1) {
                drawImageFrame(g, arrowDirs[0], loadImage(50), 102, 44, 0, 0, 26, 21);
            }
            if (arrowDirs[1] != -1) {
                drawImageFrame(g, arrowDirs[1], loadImage(49), 172, 29, 0, 0, 26, 21);
            }
            if (arrowDirs[2] != -1) {
                drawImageFrame(g, arrowDirs[2], loadImage(50), 241, 44, 2, 0, 26, 21);
            }
        } else if (stage == 16) {
            g.drawImage(loadImage(52), 50, 0, 0);
            if (!puzzleSolved) {
                // Double lookup: lv16Segments picks a slot in symbolIds, which holds the image id, so
                // lv16Segments[0] == 2 draws image symbolIds[2]. The first symbol is drawn whole, the
                // other three through drawRegion with fifth arguments 3, 1 and 2.
                g.drawImage(loadImage(symbolIds[lv16Segments[0]]), 130, 61, 0);
                drawImageFrame(g, 0, loadImage(symbolIds[lv16Segments[1]]), 147, 61, 3, 0, 41, 102);
                drawImageFrame(g, 0, loadImage(symbolIds[lv16Segments[2]]), 184, 61, 1, 0, 41, 102);
                drawImageFrame(g, 0, loadImage(symbolIds[lv16Segments[3]]), 201, 61, 2, 0, 41, 102);
            }
        } else if (stage == 17) {
            g.drawImage(loadImage(55), 50, 0, 0);
            if (!puzzleSolved) {
                g.drawImage(loadImage(56), 144, 145, 0);
                g.drawImage(loadImage(57), 179, 145, 0);
                g.drawImage(loadImage(58), 214, 145, 0);
                g.drawImage(loadImage(127), 145, 89, 0);
                g.drawImage(loadImage(127), 180, 89, 0);
                g.drawImage(loadImage(127), 215, 89, 0);
                // Each stack grows upward 7 pixels per item from y 139; lv17Digits[0] == 3 draws
                // image 60 at y 139, 132 and 125.
                for (i2 = 0; i2 < lv17Digits[0]; i2++) {
                    g.drawImage(loadImage(60), 145, 139 - (i2 * 7), 0);
                }
                for (i2 = 0; i2 < lv17Digits[1]; i2++) {
                    g.drawImage(loadImage(61), 180, 139 - (i2 * 7), 0);
                }
                for (i2 = 0; i2 < lv17Digits[2]; i2++) {
                    g.drawImage(loadImage(62), 215, 139 - (i2 * 7), 0);
                }
            }
        } else if (stage == 18) {
            g.drawImage(loadImage(63), 50, 0, 0);
            if (!puzzleSolved) {
                if (lv18Switch1) {
                    g.drawImage(loadImage(65), 134, 67, 0);
                }
                if (lv18Switch2) {
                    g.drawImage(loadImage(65), 168, 67, 0);
                }
                if (lv18Switch3) {
                    g.drawImage(loadImage(65), 208, 67, 0);
                }
                if (lv18Switch4) {
                    g.drawImage(loadImage(65), 248, 120, 0);
                }
            }
        } else if (stage == 19) {
            g.drawImage(loadImage(66), 50, 0, 0);
            if (!puzzleSolved) {
                // All five share position 132, 151. When several are set in one paint they are
                // drawn in this order, so a later image lies over an earlier one; each flag is
                // cleared so its image shows only once.
                if (lv19ItemA) {
                    lv19ItemA = false;
                    g.drawImage(loadImage(71), 132, 151, 0);
                }
                if (lv19ItemB) {
                    lv19ItemB = false;
                    g.drawImage(loadImage(72), 132, 151, 0);
                }
                if (lv19Button1) {
                    lv19Button1 = false;
                    g.drawImage(loadImage(68), 132, 151, 0);
                }
                if (lv19Button2) {
                    lv19Button2 = false;
                    g.drawImage(loadImage(69), 132, 151, 0);
                }
                if (lv19Button3) {
                    lv19Button3 = false;
                    g.drawImage(loadImage(70), 132, 151, 0);
                }
            }
        } else if (stage == 20) {
            g.drawImage(loadImage(73), 50, 0, 0);
            if (!puzzleSolved) {
                // The left group spans x 131 to 167 and the right group x 188 to 224. Both use
                // image 77 at three heights and image 75 in four side slots, with the right
                // group's lower slots a couple of pixels lower. Until lv20Enabled is set, only image
                // 78 is shown.
                if (lv20Enabled) {
                    g.drawImage(loadImage(79), 245, 129, 0);
                    if (lv20LeftDigit[0]) {
                        g.drawImage(loadImage(77), 136, 73, 0);
                    }
                    if (lv20LeftDigit[1]) {
                        g.drawImage(loadImage(75), 131, 78, 0);
                    }
                    if (lv20LeftDigit[2]) {
                        g.drawImage(loadImage(75), 167, 78, 0);
                    }
                    if (lv20LeftDigit[3]) {
                        g.drawImage(loadImage(77), 136, 109, 0);
                    }
                    if (lv20LeftDigit[4]) {
                        g.drawImage(loadImage(75), 131, 113, 0);
                    }
                    if (lv20LeftDigit[5]) {
                        g.drawImage(loadImage(75), 167, 113, 0);
                    }
                    if (lv20LeftDigit[6]) {
                        g.drawImage(loadImage(77), 136, 145, 0);
                    }
                    if (lv20RightDigit[0]) {
                        g.drawImage(loadImage(77), 193, 73, 0);
                    }
                    if (lv20RightDigit[1]) {
                        g.drawImage(loadImage(75), 188, 78, 0);
                    }
                    if (lv20RightDigit[2]) {
                        g.drawImage(loadImage(75), 224, 78, 0);
                    }
                    if (lv20RightDigit[3]) {
                        g.drawImage(loadImage(77), 193, 109, 0);
                    }
                    if (lv20RightDigit[4]) {
                        g.drawImage(loadImage(75), 188, 115, 0);
                    }
                    if (lv20RightDigit[5]) {
                        g.drawImage(loadImage(75), 224, 115, 0);
                    }
                    if (lv20RightDigit[6]) {
                        g.drawImage(loadImage(77), 193, 147, 0);
                    }
                } else {
                    g.drawImage(loadImage(78), 286, 160, 0);
                }
            }
        } else if (stage == 21) {
            g.drawImage(loadImage(80), 50, 0, 0);
            if (!puzzleSolved) {
                // Each of the six cells draws image 82 at a fixed spot, with its lv21Tiles value
                // as the second drawRegion argument.
                drawImageFrame(g, lv21Tiles[0], loadImage(82), 162, 65, 0, 0, 20, 20);
                drawImageFrame(g, lv21Tiles[1], loadImage(82), 138, 89, 0, 0, 20, 20);
                drawImageFrame(g, lv21Tiles[2], loadImage(82), 212, 89, 0, 0, 20, 20);
                drawImageFrame(g, lv21Tiles[3], loadImage(82), 162, 114, 0, 0, 20, 20);
                drawImageFrame(g, lv21Tiles[4], loadImage(82), 138, 137, 0, 0, 20, 20);
                drawImageFrame(g, lv21Tiles[5], loadImage(82), 187, 137, 0, 0, 20, 20);
            }
        } else if (stage == 22) {
            g.drawImage(loadImage(84), 50, 0, 0);
            if (!puzzleSolved) {
                // Colour cycle trace: on a paint with lv22NewPicture set, a new lv22Signal is
                // picked and lv22Time is reset to 0. The next 45 paints raise lv22Time to 45, and the
                // last of them sets the flag, so a new colour is chosen every 46 paints.
                if (lv22NewPicture) {
                    lv22NewPicture = false;
                    lv22Signal = randomRange(0, 5);
                    lv22Time = 0;
                } else {
                    lv22Time++;
                    if (lv22Time % 45 == 0) {
                        lv22NewPicture = true;
                    }
                }
                // Draws lv22Streak tiles of image 89 in a row, 16 pixels apart from x 144.
                for (i2 = 0; i2 < lv22Streak; i2++) {
                    g.drawImage(loadImage(89), 144 + (i2 * 16), 45, 0);
                }
                // Centres the chosen image on x 183 using integer division: a width of 40 gives
                // 160 - 20 + 23 = 163, and an odd width of 41 also gives 163. lv22Signal must
                // index both frameIds and frameWidths, so each needs an entry for every value
                // randomInRange(0, 5) can return.
                g.drawImage(loadImage(frameIds[lv22Signal]), 160 - (frameWidths[lv22Signal] / 2) + 23, 70, 0);
            }
        } else if (stage == 23) {
            if (!puzzleSolved) {
                // itemLevel 1 to 10 maps to one item image at 131, 67. Level 6 is hidden once
                // lv23ExitOpen is set, and any other level draws no item.
                if (itemLevel == 1) {
                    g.drawImage(loadImage(92), 131, 67, 0);
                }
                if (itemLevel == 2) {
                    g.drawImage(loadImage(95), 131, 67, 0);
                }
                if (itemLevel == 3) {
                    g.drawImage(loadImage(96), 131, 67, 0);
                }
                if (itemLevel == 4) {
                    g.drawImage(loadImage(97), 131, 67, 0);
                }
                if (itemLevel == 5) {
                    g.drawImage(loadImage(98), 131, 67, 0);
                }
                if (itemLevel == 6 && !lv23ExitOpen) {
                    g.drawImage(loadImage(99), 131, 67, 0);
                }
                if (itemLevel == 7) {
                    g.drawImage(loadImage(100), 131, 67, 0);
                }
                if (itemLevel == 8) {
                    g.drawImage(loadImage(101), 131, 67, 0);
                }
                if (itemLevel == 9) {
                    g.drawImage(loadImage(102), 131, 67, 0);
                }
                if (itemLevel == 10) {
                    g.drawImage(loadImage(93), 131, 67, 0);
                }
                // The resting slider (image 103, drawn whole for lv23Facing 0 or through drawRegion
                // for 1) appears only while no slide is running.
                if (lv23Facing == 0 && !lv23LeftUsed && !lv23RightUsed) {
                    g.drawImage(loadImage(103), 180, 115, 0);
                }
                if (lv23Facing == 1 && !lv23LeftUsed && !lv23RightUsed) {
                    drawImageFrame(g, 0, loadImage(103), 180, 115, 2, 0, 20, 43);
                }
                // A slide moves the slider 5 pixels per paint. Trace for lv23RightUsed from lv23SlideX 0:
                // 5, 10 and so on until 85 exceeds 80 and sets lv23Pausing. The lv23Pausing block below then
                // jumps lv23SlideX to -80, so the slider re-enters from the other side and stops
                // when the count returns exactly to 0. lv23SlideX must stay a multiple of 5 for
                // the == 0 test to end the slide.
                if (lv23LeftUsed) {
                    lv23SlideX -= 5;
                    drawImageFrame(g, 0, loadImage(103), 180 + lv23SlideX, 115, 2, 0, 20, 43);
                    if (lv23SlideX < -80) {
                        lv23Pausing = true;
                    }
                    if (lv23SlideX == 0) {
                        lv23LeftUsed = false;
                    }
                }
                if (lv23RightUsed) {
                    lv23SlideX += 5;
                    g.drawImage(loadImage(103), 180 + lv23SlideX, 115, 0);
                    if (lv23SlideX > 80) {
                        lv23Pausing = true;
                    }
                    if (lv23SlideX == 0) {
                        lv23RightUsed = false;
                    }
                }
                if (lv23Pausing) {
                    // While lv23Pausing holds, this resets lv23SlideX to 80 or -80 on every paint, so
                    // the slider waits at the far side, drawn 5 pixels in, until the pause ends.
                    // It also sets lv23Facing to the resting image for the direction: 1 after
                    // lv23LeftUsed and 0 after lv23RightUsed.
                    if (lv23LeftUsed) {
                        lv23Facing = 1;
                        lv23SlideX = 80;
                    }
                    if (lv23RightUsed) {
                        lv23Facing = 0;
                        lv23SlideX = -80;
                    }
                    // lv23PauseTime reaches 21 on the 21st paint with lv23Pausing true, which ends the
                    // pause. lv23LeftUsed and lv23RightUsed are still set at that point, which is how the
                    // direction tables below are chosen.
                    lv23PauseTime++;
                    // after a short pause the shown item changes depending on the slide direction
                    if (lv23PauseTime > 20) {
                        lv23Pausing = false;
                        lv23PauseTime = 0;
                        if (lv23RightUsed) {
                            // Table for lv23RightUsed; for example, level 1 goes to 2 and level 2 goes to
                            // 7. Level 6 is the exception: it keeps its level, sets lv23ExitOpen so
                            // the level 6 image is no longer drawn, and puts every actor of type
                            // 28 into state 1.
                            switch (itemLevel) {
                                case 1:
                                    itemLevel = 2;
                                    break;
                                case 2:
                                    itemLevel = 7;
                                    break;
                                case 3:
                                    itemLevel = 10;
                                    break;
                                case 4:
                                    itemLevel = 1;
                                    break;
                                case 5:
                                    itemLevel = 7;
                                    break;
                                case 6:
                                    lv23ExitOpen = true;
                                    // Scans the whole shared actors list; the cast requires every
                                    // entry to be a SpriteObject, or a ClassCastException is
                                    // thrown.
                                    for (i4 = 0; i4 < objects.size; i4++) {
                                        Sprite sprite;
                                        if ((sprite = (Sprite) objects.get(i4)).type == 28) {
                                            sprite.setState(1, false);
                                        }
                                    }
                                    break;
                                case 7:
                                    itemLevel = 5;
                                    break;
                                case 8:
                                    itemLevel = 6;
                                    break;
                                case 9:
                                    itemLevel = 4;
                                    break;
                                case 10:
                                    itemLevel = 5;
                                    break;
                            }
                        }
                        if (lv23LeftUsed) {
                            // Table for lv23LeftUsed; for example, level 1 goes to 5 and level 6 goes to
                            // 1. Levels outside 1..10 match no case in either table and stay
                            // unchanged.
                            switch (itemLevel) {
                                case 1:
                                    itemLevel = 5;
                                    break;
                                case 2:
                                    itemLevel = 10;
                                    break;
                                case 3:
                                    itemLevel = 9;
                                    break;
                                case 4:
                                    itemLevel = 8;
                                    break;
                                case 5:
                                    itemLevel = 2;
                                    break;
                                case 6:
                                    itemLevel = 1;
                                    break;
                                case 7:
                                    itemLevel = 3;
                                    break;
                                case 8:
                                    itemLevel = 2;
                                    break;
                                case 9:
                                    itemLevel = 1;
                                    break;
                                case 10:
                                    itemLevel = 2;
                                    break;
                            }
                        }
                    }
                    // Image 94 covers the item spot on every paint of the pause.
                    g.drawImage(loadImage(94), 131, 67, 0);
                }
            }
            // Unlike the other stages, stage 23 draws its background last, after the item and
            // slider. Image 104 therefore lies over them and is drawn even when hideOverlay is
            // true.
            g.drawImage(loadImage(104), 50, 0, 0);
        } else if (stage == 24) {
            g.drawImage(loadImage(106), 50, 0, 0);
            // Each of the seven spots lights image 109 at its own position when any of the three
            // inputs at that index is true. activeFlags records the same result, set true when lit
            // and false otherwise.
            if (inputLeft[0] || inputMid[0] || inputRight[0]) {
                if (!activeFlags[0]) {
                    activeFlags[0] = true;
                }
                g.drawImage(loadImage(109), 137, 68, 0);
            } else {
                activeFlags[0] = false;
            }
            if (inputLeft[1] || inputMid[1] || inputRight[1]) {
                if (!activeFlags[1]) {
                    activeFlags[1] = true;
                }
                g.drawImage(loadImage(109), 155, 79, 0);
            } else {
                activeFlags[1] = false;
            }
            if (inputLeft[2] || inputMid[2] || inputRight[2]) {
                if (!activeFlags[2]) {
                    activeFlags[2] = true;
                }
                g.drawImage(loadImage(109), 167, 98, 0);
            } else {
                activeFlags[2] = false;
            }
            if (inputLeft[3] || inputMid[3] || inputRight[3]) {
                if (!activeFlags[3]) {
                    activeFlags[3] = true;
                }
                g.drawImage(loadImage(109), 180, 114, 0);
            } else {
                activeFlags[3] = false;
            }
            if (inputLeft[4] || inputMid[4] || inputRight[4]) {
                if (!activeFlags[4]) {
                    activeFlags[4] = true;
                }
                g.drawImage(loadImage(109), 186, 136, 0);
            } else {
                activeFlags[4] = false;
            }
            if (inputLeft[5] || inputMid[5] || inputRight[5]) {
                if (!activeFlags[5]) {
                    activeFlags[5] = true;
                }
                g.drawImage(loadImage(109), 210, 140, 0);
            } else {
                activeFlags[5] = false;
            }
            if (inputLeft[6] || inputMid[6] || inputRight[6]) {
                if (!activeFlags[6]) {
                    activeFlags[6] = true;
                }
                g.drawImage(loadImage(109), 223, 119, 0);
            } else {
                activeFlags[6] = false;
            }
        }
        // Drawn at the origin after every stage, so it lies over whatever the scene drew beneath
        // it.
        g.drawImage(loadImage(120), 0, 0, 0);
        if (screwdriverInHand) {
            // Cursor x for options 0 to 3 is 6, 49, 94 or 138; any other optionIndex leaves it at
            // 0.
            int i6 = 0;
            if (optionIndex == 0) {
                i6 = 6;
            } else if (optionIndex == 1) {
                i6 = 49;
            } else if (optionIndex == 2) {
                i6 = 94;
            } else if (optionIndex == 3) {
                i6 = 138;
            }
            g.drawImage(loadImage(121), i6, 277, 0);
        }
    }

    /**
     * Draws nothing while levelComplete is true; otherwise it paints the whole frame from back to
     * front.
     */
    private void drawScene(final Graphics g) {
        if (Game.levelComplete) {
            return;
        }
        // The white fill is immediately overwritten by the black fill, so only the black one is
        // visible.
        this.fillScreen(g, 16777215);
        this.fillScreen(g, 0);
        // Actors with flag 64 leave the shared list before the array is sized, so the array length
        // matches the list after removal.
        for (int i = 0; i < Game.objects.size; ++i) {
            final Sprite c = (Sprite) Game.objects.get(i);
            if (c.hasFlag(64)) {
                Game.objects.remove(c);
                // The next actor has moved into slot i, so it is looked at next.
                --i;
            }
        }
        // The local array is what gets sorted and painted, so the order of the shared list itself
        // is not changed here.
        final Sprite[] sprites = new Sprite[Game.objects.size];
        for (int i = 0; i < Game.objects.size; ++i) {
            sprites[i] = (Sprite) Game.objects.get(i);
        }
        this.sortSprites(sprites, Game.objects.size);
        // In state 10, updateRound(false) runs after sorting and before any sprite is painted.
        if (Game.currentState == 10) {
            this.updateCamera(false);
        }
        for (int i = 0; i < Game.objects.size; ++i) {
            if (sprites[i].images == null) {
                logError(sprites[i].type + "精灵图片为空");
            }
        }
        for (int i = 0; i < Game.objects.size; ++i) {
            if (sprites[i].images == null) {
                logError(sprites[i].type + "精灵图片为空");
            }
        }
        // Sprites of types 5 to 29 are painted first; type 4 is painted last, on top of the overlays.
        for (int i = 0; i < Game.objects.size; ++i) {
            if (sprites[i].images != null) {
                if (sprites[i].type == 5 || sprites[i].type == 6 || sprites[i].type == 7 || sprites[i].type == 8 || sprites[i].type == 9 || sprites[i].type == 10 || sprites[i].type == 11 || sprites[i].type == 12 || sprites[i].type == 13 || sprites[i].type == 14 || sprites[i].type == 15 || sprites[i].type == 16 || sprites[i].type == 17 || sprites[i].type == 18 || sprites[i].type == 19 || sprites[i].type == 20 || sprites[i].type == 21 || sprites[i].type == 22 || sprites[i].type == 23 || sprites[i].type == 24 || sprites[i].type == 25 || sprites[i].type == 26 || sprites[i].type == 27 || sprites[i].type == 28 || sprites[i].type == 29) {
                    try {
                        sprites[i].paint(g);
                    } catch (Exception e) {
                        logError(sprites[i].type + "   " + e.toString());
                    }
                }
            } else {
                logError(sprites[i].type + "精灵图片为空");
            }
        }
        // drawScreen runs between the two sprite passes, so its output covers types 5 to 29 and
        // lies under type 4.
        this.drawScreen(g);
        // Images 134 and 136 sit at y 208, at x 0 and x 284. In MIDP, anchor 0 is treated as
        // top-left.
        g.drawImage(loadImage(134), 0, 208, 0);
        g.drawImage(loadImage(136), 284, 208, 0);
        // If axeLocked is clear, image 4 is drawn at (8, 32); if it is set, image 22 appears only in
        // stage 2.
        if (Game.axeLocked) {
            if (this.stage == 2) {
                g.drawImage(loadImage(22), 105, 39, 0);
            }
        } else {
            g.drawImage(loadImage(4), 8, 32, 0);
        }
        // If screwdriverLocked is false, image 114 is drawn at (8, 77); if it is true, image 25
        // appears only in stage 5.
        if (!Game.screwdriverLocked) {
            g.drawImage(loadImage(114), 8, 77, 0);
        } else {
            if (this.stage == 5) {
                g.drawImage(loadImage(25), 77, 193, 0);
            }
        }
        for (int i = 0; i < Game.objects.size; ++i) {
            if (sprites[i].images != null) {
                if (sprites[i].type == 4) {
                    // For a type 4 sprite, axeInHand or screwdriverInHand replaces its own paint
                    // with image 4 or image 114. That image is placed 7 pixels left of and 6 pixels
                    // above pointer's position, not the sprite's. axeInHand is checked
                    // first, so it wins when both are set.
                    if (Game.axeInHand) {
                        g.drawImage(loadImage(4), Game.pointer.x - 7, Game.pointer.y - 6, 0);
                    } else if (Game.screwdriverInHand) {
                        g.drawImage(loadImage(114), Game.pointer.x - 7, Game.pointer.y - 6, 0);
                    } else {
                        sprites[i].paint(g);
                    }
                }
            } else {
                logError(sprites[i].type + "精灵图片为空");
            }
        }
    }

    /**
     * Per-frame update: handles level completion, the tool toggles, the scene objects
     * and the touch puzzle of the current level.
     */
    private void updateGame() {
        // Counted before anything else, so it advances on every call, including frames that
        // inputSuspended cuts short.
        levelFrames++;
        // Because this runs before the level branches, the level branch below already sees the new
        // level value in this same frame.
        if (levelComplete) {
            changeScreen((byte) 10, 7, null);
            levelComplete = false;
            // The level advances only while it is below 24. At 24, level and progress stay
            // unchanged and a second changeScreen call follows the first, so two screen changes
            // are requested in the same frame.
            if (stage < 24) {
                stage++;
                progress++;
            } else {
                changeScreen((byte) 34, 7, null);
            }
            // Runs after the increment, so it unlocks the level just reached. Finishing level 11
            // sets level to 12 and marks [2][2]; at level 24 it marks [4][4] again.
            cellFlags[stage / 5][stage % 5] = true;
            // Cleared before saving, so the next level starts with its solved latch open.
            puzzleSolved = false;
            saveGame();
        }
        // Each tool key toggles its own tool in hand and puts the other one away, so at most one
        // tool is in hand after these two steps. A locked tool ignores its key, but is still put
        // away when the other tool's key is pressed.
        if (isKeyPressed(4096) && !axeLocked) {
            axeInHand = !axeInHand;
            screwdriverInHand = false;
        }
        if (isKeyPressed(8192) && !screwdriverLocked) {
            screwdriverInHand = !screwdriverInHand;
            axeInHand = false;
        }
        // Updates every object before the level logic runs, skipping null slots and objects whose
        // status is -1. An exception thrown by one object's update is caught and dropped, so the
        // loop goes on to the rest.
        for (int i = 0; i < objects.size; i++) {
            Sprite sO;
            if ((sO = (Sprite) objects.get(i)) != null) {
                try {
                    if (sO.index != -1) {
                        sO.tick();
                    }
                } catch (Exception ex) {
                }
            }
        }
        // Returning here also skips quitRequested and menuRequested at the end of the method, so
        // those requests wait until inputSuspended is false again.
        if (frozen) {
            return;
        }
        // Level 0: a press inside the small rectangle sends every kind 5 object to state 1. The
        // press test sits inside the loop, so it is evaluated once per object but gives the same
        // answer each time.
        if (stage == 0) {
            for (int i = 0; i < objects.size; i++) {
                Sprite sO;
                if ((sO = (Sprite) objects.get(i)).type == 5 && isKeyPressed(144) && pointer.x > 250 && pointer.y > 75 && pointer.x < 270 && pointer.y < 100) {
                    sO.setState(1, false);
                }
            }
        } else if (stage == 1) {
            if (isKeyPressed(144)) {
                // The first accepted press only clears lv1BoxShown. Because of the else, the kind 6
                // objects are not triggered until a later press in the slightly smaller area just
                // below.
                if (lv1BoxShown) {
                    if (pointer.x > 200 && pointer.y > 190 && pointer.x < 225 && pointer.y < 226) {
                        lv1BoxShown = false;
                    }
                } else {
                    for (int i = 0; i < objects.size; i++) {
                        Sprite sO;
                        if ((sO = (Sprite) objects.get(i)).type == 6 && isKeyPressed(144) && pointer.x > 200 && pointer.y > 195 && pointer.x < 221 && pointer.y < 225) {
                            sO.setState(1, false);
                        }
                    }
                }
            }
        } else if (stage == 2) {
            // Each press on the wall with the axe in hand raises stage2Count by one, up to 7, and
            // copies it to every kind 7 object; once at the cap, each press sends state 7 again. The axe
            // must be in hand, so this area responds only after the axe has been taken below.
            if (axeInHand && isKeyPressed(144) && !isFirstRun && pointer.x > 125 && pointer.y > 60 && pointer.x < 245 && pointer.y < 165) {
                if (stage2Count < 7) {
                    stage2Count++;
                }
                for (int i = 0; i < objects.size; i++) {
                    Sprite sO;
                    if ((sO = (Sprite) objects.get(i)).type == 7) {
                        sO.setState(stage2Count, false);
                    }
                }
            }
            // A press in this strip while the axe is not in hand clears axeLocked, which
            // lets the axe key take the axe in hand at all.
            if (isKeyPressed(144) && !axeInHand && pointer.x > 101 && pointer.y > 36 && pointer.x < 165 && pointer.y < 55) {
                axeLocked = false;
            }
        } else if (stage == 3) {
            // Each quadrant advances its own dial through 0, 1, 2, 3 and back to 0, writing the
            // counter into lv3Dials every time. From 3, a press makes the counter 4, which fails
            // the test below and stores 0.
            if (isKeyPressed(144) && !axeInHand) {
                if (pointer.x > 131 && pointer.y > 62 && pointer.x < 183 && pointer.y < 109) {
                    lv3Dial0++;
                    if (lv3Dial0 < 4) {
                        dialSettings[0] = lv3Dial0;
                    } else {
                        lv3Dial0 = 0;
                        dialSettings[0] = lv3Dial0;
                    }
                }
                if (pointer.x > 185 && pointer.y > 62 && pointer.x < 240 && pointer.y < 111) {
                    lv3Dial1++;
                    if (lv3Dial1 < 4) {
                        dialSettings[1] = lv3Dial1;
                    } else {
                        lv3Dial1 = 0;
                        dialSettings[1] = lv3Dial1;
                    }
                }
                if (pointer.x > 131 && pointer.y > 111 && pointer.x < 184 && pointer.y < 160) {
                    lv3Dial2++;
                    if (lv3Dial2 < 4) {
                        dialSettings[2] = lv3Dial2;
                    } else {
                        lv3Dial2 = 0;
                        dialSettings[2] = lv3Dial2;
                    }
                }
                if (pointer.x > 187 && pointer.y > 111 && pointer.x < 241 && pointer.y < 161) {
                    lv3Dial3++;
                    if (lv3Dial3 < 4) {
                        dialSettings[3] = lv3Dial3;
                    } else {
                        lv3Dial3 = 0;
                        dialSettings[3] = lv3Dial3;
                    }
                }
            }
            // The target is 0, 2, 3, 1 in the order top-left, top-right, bottom-left,
            // bottom-right. lv3Active is cleared the first time the target is met, so the kind 8
            // objects change only once.
            if (dialSettings[0] == 0 && dialSettings[1] == 2 && dialSettings[2] == 3 && dialSettings[3] == 1 && lv3Active) {
                lv3Active = false;
                for (int i = 0; i < objects.size; i++) {
                    Sprite sO;
                    if ((sO = (Sprite) objects.get(i)).type == 8) {
                        sO.setState(1, false);
                        stage4Done = false;
                    }
                }
            }
        } else if (stage == 4) {
            // lv4HoldTime counts frames while input 144 stays down inside the rectangle and
            // stage4Done is false. A frame where the input is up, or the axe is in hand,
            // resets the count to 0, so only an unbroken hold builds it up. Holding outside the
            // rectangle neither counts nor resets.
            if (isKeyDown(144) && !axeInHand) {
                if (pointer.x > 247 && pointer.y > 90 && pointer.x < 268 && pointer.y < 125 && !stage4Done) {
                    lv4HoldTime++;
                }
            } else {
                lv4HoldTime = 0;
            }
            // updateGame never sets stage4Done. Whenever it is true, the kind 9 objects go to
            // state 1 and the flag is cleared in the same pass, so the change fires once per
            // trigger.
            if (stage4Done) {
                for (int i = 0; i < objects.size; i++) {
                    Sprite sO;
                    if ((sO = (Sprite) objects.get(i)).type == 9) {
                        sO.setState(1, false);
                        stage4Done = false;
                    }
                }
            }
        } else if (stage == 5) {
            if (isKeyPressed(144)) {
                // lv5LockB can only be cleared once lv5LockA is clear. The lv5LockA area is tested
                // after this one, so clearing both takes at least two presses.
                if (pointer.x > 67 && pointer.y > 215 && pointer.x < 92 && pointer.y < 235 && !lv5LockA) {
                    lv5LockB = false;
                }
                if (pointer.x > 75 && pointer.y > 194 && pointer.x < 120 && pointer.y < 209) {
                    screwdriverLocked = false;
                }
                if (pointer.x > 214 && pointer.y > 123 && pointer.x < 252 && pointer.y < 191 && !screwdriverInHand) {
                    lv5LockA = false;
                }
                // While lv5LockB is clear and the puzzle is unsolved, every press anywhere sends
                // the kind 10 objects to state 1, including the press that cleared the lock.
                if (!lv5LockB && !puzzleSolved) {
                    for (int i = 0; i < objects.size; i++) {
                        Sprite sO;
                        if ((sO = (Sprite) objects.get(i)).type == 10) {
                            sO.setState(1, false);
                        }
                    }
                }
            }
            // The final step needs the screwdriver taken and in hand and lv5LockB clear. It sends
            // the kind 10 objects to state 2, puts the screwdriver away and sets no solved flag.
            if (isKeyPressed(144) && screwdriverInHand && !screwdriverLocked && !lv5LockB && !isFirstRun && pointer.x > 225 && pointer.y > 145 && pointer.x < 240 && pointer.y < 160) {
                for (int i = 0; i < objects.size; i++) {
                    Sprite sO;
                    if ((sO = (Sprite) objects.get(i)).type == 10) {
                        sO.setState(2, false);
                        screwdriverInHand = false;
                    }
                }
            }
        } else if (stage == 6) {
            // A tap window stays open while lv6Timer is at most 35. On the frame the timer reaches
            // 36, the window closes and the taps for the current step are judged against 2, 3, 1,
            // 2. A match moves on to the next step, the fourth match returns to step 0, and a miss
            // also returns to step 0; either way the tap count is cleared.
            if (lv6Counting) {
                lv6Timer++;
                if (lv6Timer > 35) {
                    lv6Counting = false;
                    lv6Timer = 0;
                    // For example, at step 1, three taps within the window leave lv6Taps at 3, so
                    // the step becomes 2 and counting restarts from 0.
                    if (lv6Step == 0 && lv6Taps == 2) {
                        lv6Step++;
                        lv6Taps = 0;
                    } else if (lv6Step == 1 && lv6Taps == 3) {
                        lv6Step++;
                        lv6Taps = 0;
                    } else if (lv6Step == 2 && lv6Taps == 1) {
                        lv6Step++;
                        lv6Taps = 0;
                    } else if (lv6Step == 3 && lv6Taps == 2) {
                        lv6Taps = 0;
                        lv6Step = 0;
                    } else {
                        lv6Step = 0;
                        lv6Taps = 0;
                    }
                    // The kind 11 objects show state 3 on the frame a window closes and state 0 on
                    // every frame while it is open.
                    for (int i = 0; i < objects.size; i++) {
                        Sprite sO;
                        if ((sO = (Sprite) objects.get(i)).type == 11) {
                            sO.setState(3, false);
                        }
                    }
                } else {
                    for (int i = 0; i < objects.size; i++) {
                        Sprite sO;
                        if ((sO = (Sprite) objects.get(i)).type == 11) {
                            sO.setState(0, false);
                        }
                    }
                }
            }
            // Checked only between windows, so a count still being entered cannot solve the level.
            // A miss does not clear lv6Sequence, so entries from earlier attempts remain until the
            // same step overwrites them.
            if (sequenceRecord[0] == 2 && sequenceRecord[1] == 3 && sequenceRecord[2] == 1 && sequenceRecord[3] == 2 && !lv6Counting && !puzzleSolved) {
                puzzleSolved = true;
                logInfo("clear");
                for (int i = 0; i < objects.size; i++) {
                    Sprite sO;
                    if ((sO = (Sprite) objects.get(i)).type == 11) {
                        sO.setState(1, false);
                    }
                }
            }
            if (isKeyPressed(144)) {
                // Every press of input 144 adds to the count, wherever it lands; the rectangle
                // only decides whether a new window opens. The count is written to lv6Sequence at
                // once, so the array always holds the running tally for the current step.
                lv6Taps++;
                if (!lv6Counting) {
                    if (pointer.x > 130 && pointer.y > 60 && pointer.x < 243 && pointer.y < 162) {
                        lv6Counting = true;
                        sequenceRecord[lv6Step] = lv6Taps;
                    }
                } else {
                    sequenceRecord[lv6Step] = lv6Taps;
                }
            }
        } else if (stage == 7) {
            // Four areas must be hit in a fixed order. The first area always sets lv7Step1;
            // hitting a later area out of order, or hitting the second or third area again, clears
            // all four steps.
            if (isKeyPressed(144)) {
                if (pointer.x > 132 && pointer.y > 65 && pointer.x < 165 && pointer.y < 92) {
                    lv7Step1 = true;
                }
                if (pointer.x > 206 && pointer.y > 97 && pointer.x < 236 && pointer.y < 125) {
                    if (lv7Step1 && !lv7Step2) {
                        lv7Step2 = true;
                    } else {
                        lv7Step2 = false;
                        lv7Step1 = false;
                        lv7Step3 = false;
                        lv7Step4 = false;
                    }
                }
                if (pointer.x > 131 && pointer.y > 98 && pointer.x < 163 && pointer.y < 128) {
                    if (lv7Step1 && lv7Step2 && !lv7Step3) {
                        lv7Step3 = true;
                    } else {
                        lv7Step2 = false;
                        lv7Step1 = false;
                        lv7Step3 = false;
                        lv7Step4 = false;
                    }
                }
                if (pointer.x > 205 && pointer.y > 67 && pointer.x < 239 && pointer.y < 94) {
                    if (lv7Step1 && lv7Step2 && lv7Step3) {
                        lv7Step4 = true;
                    } else {
                        lv7Step2 = false;
                        lv7Step1 = false;
                        lv7Step3 = false;
                        lv7Step4 = false;
                    }
                }
            }
            // All four flags together mean the sequence was completed, and the latch makes the
            // kind 12 objects go to state 1 once.
            if (lv7Step1 && lv7Step4 && lv7Step3 && lv7Step2 && !puzzleSolved) {
                puzzleSolved = true;
                for (int i = 0; i < objects.size; i++) {
                    Sprite sO;
                    if ((sO = (Sprite) objects.get(i)).type == 12) {
                        sO.setState(1, false);
                    }
                }
            }
        } else if (stage == 8) {
            // Each of the twelve rectangles toggles one cell, so a second press on the same cell
            // undoes the first.
            if (isKeyPressed(144)) {
                if (pointer.x > 139 && pointer.y > 77 && pointer.x < 160 && pointer.y < 97) {
                    cellFilled[0][0] = !cellFilled[0][0];
                }
                if (pointer.x > 163 && pointer.y > 77 && pointer.x < 184 && pointer.y < 97) {
                    cellFilled[0][1] = !cellFilled[0][1];
                }
                if (pointer.x > 187 && pointer.y > 77 && pointer.x < 207 && pointer.y < 97) {
                    cellFilled[0][2] = !cellFilled[0][2];
                }
                if (pointer.x > 211 && pointer.y > 77 && pointer.x < 231 && pointer.y < 97) {
                    cellFilled[0][3] = !cellFilled[0][3];
                }
                if (pointer.x > 139 && pointer.y > 101 && pointer.x < 160 && pointer.y < 121) {
                    cellFilled[1][0] = !cellFilled[1][0];
                }
                if (pointer.x > 163 && pointer.y > 101 && pointer.x < 184 && pointer.y < 121) {
                    cellFilled[1][1] = !cellFilled[1][1];
                }
                if (pointer.x > 187 && pointer.y > 101 && pointer.x < 207 && pointer.y < 121) {
                    cellFilled[1][2] = !cellFilled[1][2];
                }
                if (pointer.x > 211 && pointer.y > 101 && pointer.x < 231 && pointer.y < 121) {
                    cellFilled[1][3] = !cellFilled[1][3];
                }
                if (pointer.x > 139 && pointer.y > 125 && pointer.x < 160 && pointer.y < 145) {
                    cellFilled[2][0] = !cellFilled[2][0];
                }
                if (pointer.x > 163 && pointer.y > 125 && pointer.x < 184 && pointer.y < 145) {
                    cellFilled[2][1] = !cellFilled[2][1];
                }
                if (pointer.x > 187 && pointer.y > 125 && pointer.x < 207 && pointer.y < 145) {
                    cellFilled[2][2] = !cellFilled[2][2];
                }
                if (pointer.x > 211 && pointer.y > 125 && pointer.x < 231 && pointer.y < 145) {
                    cellFilled[2][3] = !cellFilled[2][3];
                }
            }
            // The target has row 1 fully on, column 1 on in rows 0 and 2, and every other cell
            // off. There is no puzzleSolved latch, so lv8Solved is set and the kind 13 objects are
            // sent state 1 on every frame the pattern holds.
            if (cellFilled[0][1] && cellFilled[1][0] && cellFilled[1][1] && cellFilled[1][2] && cellFilled[1][3] && cellFilled[2][1] && !cellFilled[0][0] && !cellFilled[0][2] && !cellFilled[0][3] && !cellFilled[2][0] && !cellFilled[2][2] && !cellFilled[2][3]) {
                lv8Solved = true;
                for (int i = 0; i < objects.size; i++) {
                    Sprite sO;
                    if ((sO = (Sprite) objects.get(i)).type == 13) {
                        sO.setState(1, false);
                    }
                }
            }
        } else if (stage == 9) {
            // Five areas must be hit in order. The first sets lv9Step1 unconditionally; each of
            // the others needs all earlier steps, and otherwise clears all five flags.
            if (isKeyPressed(144)) {
                if (pointer.x > 157 && pointer.y > 36 && pointer.x < 213 && pointer.y < 59) {
                    lv9Step1 = true;
                }
                if (pointer.x > 244 && pointer.y > 39 && pointer.x < 271 && pointer.y < 109) {
                    if (lv9Step1 && !lv9Step2) {
                        lv9Step2 = true;
                    } else {
                        lv9Step1 = false;
                        lv9Step3 = false;
                        lv9Step4 = false;
                        lv9Step5 = false;
                        lv9Step2 = false;
                    }
                }
                if (pointer.x > 87 && pointer.y > 110 && pointer.x < 123 && pointer.y < 152) {
                    if (lv9Step1 && lv9Step2 && !lv9Step3) {
                        lv9Step3 = true;
                    } else {
                        lv9Step1 = false;
                        lv9Step3 = false;
                        lv9Step4 = false;
                        lv9Step5 = false;
                        lv9Step2 = false;
                    }
                }
                if (pointer.x > 241 && pointer.y > 111 && pointer.x < 270 && pointer.y < 152) {
                    if (lv9Step1 && lv9Step2 && lv9Step3 && !lv9Step4) {
                        lv9Step4 = true;
                    } else {
                        lv9Step1 = false;
                        lv9Step3 = false;
                        lv9Step4 = false;
                        lv9Step5 = false;
                        lv9Step2 = false;
                    }
                }
                if (pointer.x > 89 && pointer.y > 35 && pointer.x < 126 && pointer.y < 107) {
                    if (lv9Step1 && lv9Step2 && lv9Step3 && lv9Step4) {
                        lv9Step5 = true;
                    } else {
                        lv9Step1 = false;
                        lv9Step3 = false;
                        lv9Step4 = false;
                        lv9Step5 = false;
                        lv9Step2 = false;
                    }
                }
            }
            // All five flags together complete the level 9 order; the latch makes the kind 14
            // objects go to state 1 only once.
            if (lv9Step1 && lv9Step2 && lv9Step3 && lv9Step4 && lv9Step5 && !puzzleSolved) {
                puzzleSolved = true;
                for (int i = 0; i < objects.size; i++) {
                    Sprite sO;
                    if ((sO = (Sprite) objects.get(i)).type == 14) {
                        sO.setState(1, false);
                    }
                }
            }
        } else if (stage == 10) {
            // lv10Initialized latches, so the kind 15 objects are sent state 3 only on the first
            // frame in which lv10Blocked is false.
            if (!lv10Blocked && !lv10Initialized) {
                lv10Initialized = true;
                for (int i = 0; i < objects.size; i++) {
                    Sprite sO;
                    if ((sO = (Sprite) objects.get(i)).type == 15) {
                        sO.setState(3, false);
                    }
                }
            }
            if (isKeyPressed(144)) {
                // Every level 10 area requires no tool in hand. This one clears lv10Blocked,
                // and the one-time setup above then runs on the next frame, because it is checked
                // earlier in the method.
                if (pointer.x > 90 && pointer.y > 175 && pointer.x < 124 && pointer.y < 206 && !axeInHand && !screwdriverInHand) {
                    lv10Blocked = false;
                }
                // The first area sets lv10Step1 directly. The other three need every earlier step,
                // and otherwise clear all four.
                if (pointer.x > 213 && pointer.y > 129 && pointer.x < 232 && pointer.y < 148 && !axeInHand && !screwdriverInHand) {
                    lv10Step1 = true;
                }
                if (pointer.x > 187 && pointer.y > 102 && pointer.x < 205 && pointer.y < 119 && !axeInHand && !screwdriverInHand) {
                    if (lv10Step1 && !lv10Step2) {
                        lv10Step2 = true;
                    } else {
                        lv10Step1 = false;
                        lv10Step2 = false;
                        lv10Step3 = false;
                        lv10Step4 = false;
                    }
                }
                if (pointer.x > 160 && pointer.y > 72 && pointer.x < 182 && pointer.y < 94 && !axeInHand && !screwdriverInHand) {
                    if (lv10Step1 && lv10Step2 && !lv10Step3) {
                        lv10Step3 = true;
                    } else {
                        lv10Step1 = false;
                        lv10Step2 = false;
                        lv10Step3 = false;
                        lv10Step4 = false;
                    }
                }
                if (pointer.x > 134 && pointer.y > 129 && pointer.x < 153 && pointer.y < 147 && !axeInHand && !screwdriverInHand) {
                    if (lv10Step1 && lv10Step2 && lv10Step3) {
                        lv10Step4 = true;
                    } else {
                        lv10Step1 = false;
                        lv10Step2 = false;
                        lv10Step3 = false;
                        lv10Step4 = false;
                    }
                }
                // The four step flags are written after every press of input 144, whether or not
                // the press hit an area.
                logInfo(new StringBuffer().append("W1=").append(lv10Step1).toString());
                logInfo(new StringBuffer().append("W2=").append(lv10Step2).toString());
                logInfo(new StringBuffer().append("W3=").append(lv10Step3).toString());
                logInfo(new StringBuffer().append("W4=").append(lv10Step4).toString());
            }
            // The puzzleSolved check sits inside the loop and is set before setState, so only the
            // first kind 15 object in the list is sent state 1.
            if (lv10Step1 && lv10Step2 && lv10Step3 && lv10Step4) {
                for (int i = 0; i < objects.size; i++) {
                    Sprite sO;
                    if ((sO = (Sprite) objects.get(i)).type == 15 && !puzzleSolved) {
                        puzzleSolved = true;
                        sO.setState(1, false);
                    }
                }
            }
        } else if (stage == 11) {
            if (isKeyPressed(144)) {
                // With the axe in hand, this area clears lv11Blocked and puts the axe away. The
                // areas below require no tool in hand, which this press has just ensured.
                if (pointer.x > 107 && pointer.y > 107 && pointer.x < 133 && pointer.y < 166 && axeInHand) {
                    lv11Blocked = false;
                    axeInHand = false;
                }
                // This area sends the kind 16 objects to state 1 and sets lv11Step1
                // unconditionally, without clearing the later flags.
                if (pointer.x > 178 && pointer.y > 159 && pointer.x < 191 && pointer.y < 174 && !axeInHand && !screwdriverInHand) {
                    for (int i = 0; i < objects.size; i++) {
                        Sprite sO;
                        if ((sO = (Sprite) objects.get(i)).type == 16) {
                            sO.setState(1, false);
                        }
                    }
                    lv11Step1 = true;
                }
            }
            // Each later area sends its own state to the kind 16 objects (4 here, 3 in the next
            // block) whether or not the order is right. It then either records its step or clears
            // all four flags.
            if (isKeyPressed(144) && !axeInHand && pointer.x > 191 && pointer.y > 173 && pointer.x < 204 && pointer.y < 185 && !screwdriverInHand) {
                for (int i = 0; i < objects.size; i++) {
                    Sprite sO;
                    if ((sO = (Sprite) objects.get(i)).type == 16) {
                        sO.setState(4, false);
                    }
                }
                if (lv11Step1 && !lv11Step2) {
                    lv11Step2 = true;
                } else {
                    lv11Step1 = false;
                    lv11Step2 = false;
                    lv11Step3 = false;
                    lv11Step4 = false;
                }
            }
            if (isKeyPressed(144) && !axeInHand && pointer.x > 164 && pointer.y > 173 && pointer.x < 179 && pointer.y < 185 && !screwdriverInHand) {
                for (int i = 0; i < objects.size; i++) {
                    Sprite sO;
                    if ((sO = (Sprite) objects.get(i)).type == 16) {
                        sO.setState(3, false);
                    }
                }
                if (lv11Step1 && lv11Step2 && !lv11Step3) {
                    lv11Step3 = true;
                } else {
                    lv11Step1 = false;
                    lv11Step2 = false;
                    lv11Step3 = false;
                    lv11Step4 = false;
                }
            }
            // The last area shows state 5 and sets lv11Step4 when steps 1 to 3 are already set.
            // Otherwise it shows state 2 and clears all four flags.
            if (isKeyPressed(144) && !axeInHand && pointer.x > 181 && pointer.y > 186 && pointer.x < 188 && pointer.y < 197 && !screwdriverInHand) {
                if (lv11Step1 && lv11Step2 && lv11Step3) {
                    lv11Step4 = true;
                    for (int i = 0; i < objects.size; i++) {
                        Sprite sO;
                        if ((sO = (Sprite) objects.get(i)).type == 16) {
                            sO.setState(5, false);
                        }
                    }
                } else {
                    for (int i = 0; i < objects.size; i++) {
                        Sprite sO;
                        if ((sO = (Sprite) objects.get(i)).type == 16) {
                            sO.setState(2, false);
                        }
                    }
                    lv11Step1 = false;
                    lv11Step2 = false;
                    lv11Step3 = false;
                    lv11Step4 = false;
                }
            }
            // The state 5 sent here repeats what the last area has just sent, and the latch limits
            // it to one frame.
            if (lv11Step1 && lv11Step4 && lv11Step3 && lv11Step2 && !puzzleSolved) {
                puzzleSolved = true;
                for (int i = 0; i < objects.size; i++) {
                    Sprite sO;
                    if ((sO = (Sprite) objects.get(i)).type == 16) {
                        sO.setState(5, false);
                    }
                }
            }
        } else if (stage == 12) {
            // The two buttons must be pressed in the order left, right, right, left, left, left,
            // right, right. Each press sets the next flag only if every earlier flag is set, and
            // any other press clears all eight.
            if (isKeyPressed(144)) {
                if (pointer.x > 50 && pointer.y > 213 && pointer.x < 81 && pointer.y < 238 && !axeInHand && !screwdriverInHand) {
                    lv12LeftPressed = true;
                    if (!lv12Step1 && !lv12Step2 && !lv12Step3) {
                        lv12Step1 = true;
                    } else if (lv12Step1 && lv12Step2 && lv12Step3 && !lv12Step4) {
                        lv12Step4 = true;
                    } else if (lv12Step1 && lv12Step2 && lv12Step3 && lv12Step4 && !lv12Step5) {
                        lv12Step5 = true;
                    } else if (lv12Step1 && lv12Step2 && lv12Step3 && lv12Step4 && lv12Step5 && !lv12Step6) {
                        lv12Step6 = true;
                    } else {
                        lv12Step1 = false;
                        lv12Step4 = false;
                        lv12Step5 = false;
                        lv12Step6 = false;
                        lv12Step2 = false;
                        lv12Step3 = false;
                        lv12Step7 = false;
                        lv12Step8 = false;
                    }
                }
                // For example, after left, right, right (steps 1 to 3), another right press
                // matches none of the four branches, because step 7 also needs steps 4 to 6, so
                // every flag is cleared.
                if (pointer.x > 270 && pointer.y > 213 && pointer.x < 320 && pointer.y < 238 && !axeInHand && !screwdriverInHand) {
                    lv12RightPressed = true;
                    if (lv12Step1 && !lv12Step2) {
                        lv12Step2 = true;
                    } else if (lv12Step1 && lv12Step2 && !lv12Step3) {
                        lv12Step3 = true;
                    } else if (lv12Step1 && lv12Step2 && lv12Step3 && !lv12Step7 && lv12Step4 && lv12Step5 && lv12Step6) {
                        lv12Step7 = true;
                    } else if (lv12Step1 && lv12Step2 && lv12Step3 && lv12Step7 && !lv12Step8 && lv12Step4 && lv12Step5 && lv12Step6) {
                        lv12Step8 = true;
                    } else {
                        lv12Step1 = false;
                        lv12Step4 = false;
                        lv12Step5 = false;
                        lv12Step6 = false;
                        lv12Step2 = false;
                        lv12Step3 = false;
                        lv12Step7 = false;
                        lv12Step8 = false;
                    }
                }
            }
            // The latch is checked inside the loop, so only the first kind 17 object in the list
            // is sent state 1.
            if (lv12Step1 && lv12Step4 && lv12Step5 && lv12Step6 && lv12Step2 && lv12Step3 && lv12Step7 && lv12Step8) {
                for (int i = 0; i < objects.size; i++) {
                    Sprite sO;
                    if ((sO = (Sprite) objects.get(i)).type == 17 && !puzzleSolved) {
                        puzzleSolved = true;
                        sO.setState(1, false);
                    }
                }
            }
        } else if (stage == 13) {
            // Uses isKeyDown, so this branch runs on every frame the input is held, not only on
            // the frame it is pressed. Holding the lower area keeps sending state 1 to the kind 18
            // objects.
            if (isKeyDown(144)) {
                if (pointer.x > 167 && pointer.y > 194 && pointer.x < 195 && pointer.y < 214 && !axeInHand && !screwdriverInHand) {
                    for (int i = 0; i < objects.size; i++) {
                        Sprite sO;
                        if ((sO = (Sprite) objects.get(i)).type == 18) {
                            sO.setState(1, false);
                        }
                    }
                }
                // Holding the right area advances lv13Position every third frame. The state sent
                // is 2 plus the position before the step, so it runs from 2 to 13, and the
                // position wraps from 11 back to 0.
                if (pointer.x > 246 && pointer.y > 98 && pointer.x < 266 && pointer.y < 118 && !axeInHand && !screwdriverInHand) {
                    lv13HoldTime++;
                    // For example, starting from 0, holding for 24 frames steps on frames 3, 6 and
                    // so on up to 24. That is eight steps, leaving lv13Position at 8, and the last
                    // state sent is 9.
                    if (lv13HoldTime % 3 == 0) {
                        for (int i = 0; i < objects.size; i++) {
                            Sprite sO;
                            if ((sO = (Sprite) objects.get(i)).type == 18) {
                                sO.setState(2 + lv13Position, false);
                            }
                        }
                        if (lv13Position < 11) {
                            lv13Position++;
                        } else {
                            lv13Position = 0;
                        }
                    }
                }
            } else if (!lv13Holding) {
                lv13HoldTime = 0;
                if (lv13Position == 7 || lv13Position == 8) {
                    for (int i = 0; i < objects.size; i++) {
                        Sprite sO;
                        if ((sO = (Sprite) objects.get(i)).type == 18 && !puzzleSolved) {
                            puzzleSolved = true;
                            sO.setState(14, false);
                        }
                    }
                } else {
                    lv13Position = 0;
                    for (int i = 0; i < objects.size; i++) {
                        Sprite sO;
                        if ((sO = (Sprite) objects.get(i)).type == 18) {
                            sO.setState(0, false);
                        }
                    }
                }
            }
        } else if (stage == 14) {
            // lv14Level drains by lv14Drain each frame while it is above 0, and a value of exactly
            // 123 is never drained. The test comes before the subtraction, so the last drain can
            // take the level below 0, where it stays until pumped.
            if (lv14Level > 0 && lv14Level != 123) {
                lv14Level -= lv14Drain;
            }
            // Each press in the area adds lv14Pump, and the result is clamped to 92.
            if (isKeyPressed(144) && !axeInHand && pointer.x > 129 && pointer.y > 59 && pointer.x < 239 && pointer.y < 161 && !screwdriverInHand) {
                if (lv14Level + lv14Pump < 92) {
                    lv14Level += lv14Pump;
                } else {
                    lv14Level = 92;
                }
            }
            // Only the exact value 91, checked after draining and pumping, solves the level. With
            // a drain of 1, for example, a press that clamps the level to 92 is followed on the
            // next frame by a drain to 91, which solves it.
            if (lv14Level == 91) {
                for (int i = 0; i < objects.size; i++) {
                    Sprite sO;
                    if ((sO = (Sprite) objects.get(i)).type == 19 && !puzzleSolved) {
                        puzzleSolved = true;
                        sO.setState(1, false);
                    }
                }
            }
        } else if (stage == 15) {
            // Each dial is set to its counter and the counter is then incremented, so the dial
            // lags one press behind. Once the dial reads 7, the next press resets both to 0.
            if (isKeyPressed(144) && !axeInHand) {
                if (pointer.x > 102 && pointer.y > 43 && pointer.x < 130 && pointer.y < 66 && !axeInHand && !screwdriverInHand) {
                    // For example, with dial and counter both at 0, eight presses show 0, 1, 2 and
                    // so on up to 7. The ninth press resets both to 0, and the tenth still shows 0
                    // before the dial moves on to 1.
                    if (arrowDirs[0] < 7) {
                        arrowDirs[0] = lv15Counter0;
                        lv15Counter0++;
                    } else {
                        arrowDirs[0] = 0;
                        lv15Counter0 = 0;
                    }
                }
                if (pointer.x > 171 && pointer.y > 26 && pointer.x < 200 && pointer.y < 50 && !axeInHand && !screwdriverInHand) {
                    if (arrowDirs[1] < 7) {
                        arrowDirs[1] = lv15Counter1;
                        lv15Counter1++;
                    } else {
                        arrowDirs[1] = 0;
                        lv15Counter1 = 0;
                    }
                }
                if (pointer.x > 242 && pointer.y > 44 && pointer.x < 268 && pointer.y < 67 && !axeInHand && !screwdriverInHand) {
                    if (arrowDirs[2] < 7) {
                        arrowDirs[2] = lv15Counter2;
                        lv15Counter2++;
                    } else {
                        arrowDirs[2] = 0;
                        lv15Counter2 = 0;
                    }
                }
            }
            // The target is 1, 0, 7, and only the first kind 20 object in the list is sent state
            // 1.
            if (arrowDirs[0] == 1 && arrowDirs[1] == 0 && arrowDirs[2] == 7) {
                for (int i = 0; i < objects.size; i++) {
                    Sprite sO;
                    if ((sO = (Sprite) objects.get(i)).type == 20 && !puzzleSolved) {
                        puzzleSolved = true;
                        sO.setState(1, false);
                    }
                }
            }
        } else if (stage == 16) {
            if (isKeyPressed(144) && !axeInHand && !screwdriverInHand) {
                // each hit advances the value by one, wrapping back to 0
                if (hitTestWedge(pointer.x, pointer.y, 130, 61, 11, 41, 102, 2, 1)) {
                    // The post-increment raises the value before the test finishes, and assigning
                    // x++ back to itself keeps that raised value. The net effect is old value plus
                    // 1 when the old value is below 2, and 0 otherwise, giving 0, 1, 2, 0.
                    if (lv16Segments[0]++ < 2) {
                        lv16Segments[0] = lv16Segments[0]++;
                    } else {
                        lv16Segments[0] = 0;
                    }
                }
                if (hitTestWedge(pointer.x, pointer.y, 147, 61, 37, 11, 102, 2, 2)) {
                    if (lv16Segments[1]++ < 2) {
                        lv16Segments[1] = lv16Segments[1]++;
                    } else {
                        lv16Segments[1] = 0;
                    }
                }
                if (hitTestWedge(pointer.x, pointer.y, 186, 61, 35, 8, 102, 2, 1)) {
                    if (lv16Segments[2]++ < 2) {
                        lv16Segments[2] = lv16Segments[2]++;
                    } else {
                        lv16Segments[2] = 0;
                    }
                }
                if (hitTestWedge(pointer.x, pointer.y, 225, 61, 11, 37, 102, 2, 2)) {
                    if (lv16Segments[3]++ < 2) {
                        lv16Segments[3] = lv16Segments[3]++;
                    } else {
                        lv16Segments[3] = 0;
                    }
                }
            }
            // The target, read from index 0 to 3, is 2, 1, 0, 1.
            if (lv16Segments[3] == 1 && lv16Segments[2] == 0 && lv16Segments[1] == 1 && lv16Segments[0] == 2) {
                for (int i = 0; i < objects.size; i++) {
                    Sprite sO;
                    if ((sO = (Sprite) objects.get(i)).type == 21 && !puzzleSolved) {
                        puzzleSolved = true;
                        sO.setState(1, false);
                    }
                }
            }
        } else if (stage == 17) {
            if (isKeyPressed(144) && !axeInHand && !screwdriverInHand) {
                if (pointer.x > 142 && pointer.y > 142 && pointer.x < 160 && pointer.y < 160 && !axeInHand && !screwdriverInHand) {
                    // Uses the same post-increment pattern as level 16 with a bound of 8, so each
                    // digit runs from 0 to 8 and a press at 8 returns it to 0; that is nine values
                    // in all.
                    if (lv17Digits[0]++ < 8) {
                        lv17Digits[0] = lv17Digits[0]++;
                    } else {
                        lv17Digits[0] = 0;
                    }
                }
                if (pointer.x > 178 && pointer.y > 145 && pointer.x < 194 && pointer.y < 158 && !axeInHand && !screwdriverInHand) {
                    if (lv17Digits[1]++ < 8) {
                        lv17Digits[1] = lv17Digits[1]++;
                    } else {
                        lv17Digits[1] = 0;
                    }
                }
                if (pointer.x > 213 && pointer.y > 146 && pointer.x < 228 && pointer.y < 157 && !axeInHand && !screwdriverInHand) {
                    if (lv17Digits[2]++ < 8) {
                        lv17Digits[2] = lv17Digits[2]++;
                    } else {
                        lv17Digits[2] = 0;
                    }
                }
            }
            // The target is 5, 5, 4, and only the first kind 22 object in the list is sent state
            // 1.
            if (lv17Digits[0] == 5 && lv17Digits[1] == 5 && lv17Digits[2] == 4) {
                for (int i = 0; i < objects.size; i++) {
                    Sprite sO;
                    if ((sO = (Sprite) objects.get(i)).type == 22 && !puzzleSolved) {
                        puzzleSolved = true;
                        sO.setState(1, false);
                    }
                }
            }
        } else if (stage == 18) {
            // Four independent toggles. Having all four on solves the level; turning them off
            // afterwards changes nothing, because puzzleSolved stays set.
            if (isKeyPressed(144) && !axeInHand && !screwdriverInHand) {
                if (pointer.x > 131 && pointer.y > 67 && pointer.x < 149 && pointer.y < 84 && !axeInHand && !screwdriverInHand) {
                    lv18Switch1 = !lv18Switch1;
                }
                if (pointer.x > 166 && pointer.y > 67 && pointer.x < 183 && pointer.y < 84 && !axeInHand && !screwdriverInHand) {
                    lv18Switch2 = !lv18Switch2;
                }
                if (pointer.x > 206 && pointer.y > 67 && pointer.x < 223 && pointer.y < 84 && !axeInHand && !screwdriverInHand) {
                    lv18Switch3 = !lv18Switch3;
                }
                if (pointer.x > 246 && pointer.y > 88 && pointer.x < 264 && pointer.y < 105 && !axeInHand && !screwdriverInHand) {
                    lv18Switch4 = !lv18Switch4;
                }
            }
            if (lv18Switch1 && lv18Switch2 && lv18Switch3 && lv18Switch4) {
                for (int i = 0; i < objects.size; i++) {
                    Sprite sO;
                    if ((sO = (Sprite) objects.get(i)).type == 23 && !puzzleSolved) {
                        puzzleSolved = true;
                        sO.setState(1, false);
                    }
                }
            }
        } else if (stage == 19) {
            // A 13-press sequence over three buttons. Each index of lv19Sequence is set by one
            // button once all earlier indices are set, in the order 3, 2, 1, 2, 3, 3, 3, 1, 2, 2,
            // 3, 2, 1, and a wrong press clears the whole array.
            if (isKeyPressed(144) && !axeInHand && !screwdriverInHand) {
                if (pointer.x > 132 && pointer.y > 176 && pointer.x < 166 && pointer.y < 203 && !axeInHand && !screwdriverInHand) {
                    lv19Button1 = true;
                    if (lv19Sequence[0] && lv19Sequence[1] && !lv19Sequence[2]) {
                        lv19Sequence[2] = true;
                    } else if (lv19Sequence[0] && lv19Sequence[1] && lv19Sequence[2] && lv19Sequence[3] && lv19Sequence[4] && lv19Sequence[5] && lv19Sequence[6] && !lv19Sequence[7]) {
                        lv19Sequence[7] = true;
                    } else if (lv19Sequence[0] && lv19Sequence[1] && lv19Sequence[2] && lv19Sequence[3] && lv19Sequence[4] && lv19Sequence[5] && lv19Sequence[6] && lv19Sequence[7] && lv19Sequence[8] && lv19Sequence[9] && lv19Sequence[10] && lv19Sequence[11] && !lv19Sequence[12]) {
                        lv19Sequence[12] = true;
                    } else {
                        for (int i = 0; i < lv19Sequence.length; i++) {
                            lv19Sequence[i] = false;
                        }
                    }
                }
                if (pointer.x > 169 && pointer.y > 179 && pointer.x < 204 && pointer.y < 198 && !axeInHand && !screwdriverInHand) {
                    lv19Button2 = true;
                    if (lv19Sequence[0] && !lv19Sequence[1]) {
                        lv19Sequence[1] = true;
                    } else if (lv19Sequence[0] && lv19Sequence[1] && lv19Sequence[2] && !lv19Sequence[3]) {
                        lv19Sequence[3] = true;
                    } else if (lv19Sequence[0] && lv19Sequence[1] && lv19Sequence[2] && lv19Sequence[3] && lv19Sequence[4] && lv19Sequence[5] && lv19Sequence[6] && lv19Sequence[7] && !lv19Sequence[8]) {
                        lv19Sequence[8] = true;
                    } else if (lv19Sequence[0] && lv19Sequence[1] && lv19Sequence[2] && lv19Sequence[3] && lv19Sequence[4] && lv19Sequence[5] && lv19Sequence[6] && lv19Sequence[7] && lv19Sequence[8] && !lv19Sequence[9]) {
                        lv19Sequence[9] = true;
                    } else if (lv19Sequence[0] && lv19Sequence[1] && lv19Sequence[2] && lv19Sequence[3] && lv19Sequence[4] && lv19Sequence[5] && lv19Sequence[6] && lv19Sequence[7] && lv19Sequence[8] && lv19Sequence[9] && lv19Sequence[10] && !lv19Sequence[11]) {
                        lv19Sequence[11] = true;
                    } else {
                        for (int i = 0; i < lv19Sequence.length; i++) {
                            lv19Sequence[i] = false;
                        }
                    }
                }
                if (pointer.x > 205 && pointer.y > 178 && pointer.x < 239 && pointer.y < 203 && !axeInHand && !screwdriverInHand) {
                    lv19Button3 = true;
                    // Button 3 starts a sequence only while index 0 is clear. A wrong press of
                    // button 3 clears index 0 along with the rest, so starting again takes a
                    // further press of button 3.
                    if (!lv19Sequence[0]) {
                        lv19Sequence[0] = true;
                    } else if (lv19Sequence[0] && lv19Sequence[1] && lv19Sequence[2] && lv19Sequence[3] && !lv19Sequence[4]) {
                        lv19Sequence[4] = true;
                    } else if (lv19Sequence[0] && lv19Sequence[1] && lv19Sequence[2] && lv19Sequence[3] && lv19Sequence[4] && !lv19Sequence[5]) {
                        lv19Sequence[5] = true;
                    } else if (lv19Sequence[0] && lv19Sequence[1] && lv19Sequence[2] && lv19Sequence[3] && lv19Sequence[4] && lv19Sequence[5] && !lv19Sequence[6]) {
                        lv19Sequence[6] = true;
                    } else if (lv19Sequence[0] && lv19Sequence[1] && lv19Sequence[2] && lv19Sequence[3] && lv19Sequence[4] && lv19Sequence[5] && lv19Sequence[6] && lv19Sequence[7] && lv19Sequence[8] && lv19Sequence[9] && !lv19Sequence[10]) {
                        lv19Sequence[10] = true;
                    } else {
                        for (int i = 0; i < lv19Sequence.length; i++) {
                            lv19Sequence[i] = false;
                        }
                    }
                }
                // lv19ItemA, lv19ItemB and the three button flags are only ever set to true here
                // and play no part in the sequence check.
                if (pointer.x > 83 && pointer.y > 203 && pointer.x < 109 && pointer.y < 234 && !axeInHand && !screwdriverInHand) {
                    lv19ItemA = true;
                }
                if (pointer.x > 129 && pointer.y > 203 && pointer.x < 156 && pointer.y < 234 && !axeInHand && !screwdriverInHand) {
                    lv19ItemB = true;
                }
            }
            if (lv19Sequence[0] && lv19Sequence[1] && lv19Sequence[2] && lv19Sequence[3] && lv19Sequence[4] && lv19Sequence[5] && lv19Sequence[6] && lv19Sequence[7] && lv19Sequence[8] && lv19Sequence[9] && lv19Sequence[10] && lv19Sequence[11] && lv19Sequence[12]) {
                for (int i = 0; i < objects.size; i++) {
                    Sprite sO;
                    if ((sO = (Sprite) objects.get(i)).type == 24 && !puzzleSolved) {
                        puzzleSolved = true;
                        sO.setState(1, false);
                    }
                }
            }
        } else if (stage == 20) {
            // The segment areas respond only once lv20Enabled is set. The enabling area is tested
            // after them, so the press that enables does not also toggle a segment.
            if (isKeyPressed(144) && !axeInHand && !screwdriverInHand) {
                if (lv20Enabled) {
                    if (pointer.x > 135 && pointer.y > 71 && pointer.x < 172 && pointer.y < 81 && !axeInHand && !screwdriverInHand) {
                        lv20LeftDigit[0] = !lv20LeftDigit[0];
                    }
                    if (pointer.x > 133 && pointer.y > 78 && pointer.x < 143 && pointer.y < 112 && !axeInHand && !screwdriverInHand) {
                        lv20LeftDigit[1] = !lv20LeftDigit[1];
                    }
                    if (pointer.x > 166 && pointer.y > 80 && pointer.x < 177 && pointer.y < 112 && !axeInHand && !screwdriverInHand) {
                        lv20LeftDigit[2] = !lv20LeftDigit[2];
                    }
                    if (pointer.x > 141 && pointer.y > 108 && pointer.x < 168 && pointer.y < 117 && !axeInHand && !screwdriverInHand) {
                        lv20LeftDigit[3] = !lv20LeftDigit[3];
                    }
                    if (pointer.x > 134 && pointer.y > 115 && pointer.x < 144 && pointer.y < 146 && !axeInHand && !screwdriverInHand) {
                        lv20LeftDigit[4] = !lv20LeftDigit[4];
                    }
                    if (pointer.x > 167 && pointer.y > 118 && pointer.x < 175 && pointer.y < 148 && !axeInHand && !screwdriverInHand) {
                        lv20LeftDigit[5] = !lv20LeftDigit[5];
                    }
                    if (pointer.x > 140 && pointer.y > 145 && pointer.x < 172 && pointer.y < 153 && !axeInHand && !screwdriverInHand) {
                        lv20LeftDigit[6] = !lv20LeftDigit[6];
                    }
                    if (pointer.x > 192 && pointer.y > 71 && pointer.x < 226 && pointer.y < 82 && !axeInHand && !screwdriverInHand) {
                        lv20RightDigit[0] = !lv20RightDigit[0];
                    }
                    if (pointer.x > 186 && pointer.y > 79 && pointer.x < 198 && pointer.y < 111 && !axeInHand && !screwdriverInHand) {
                        lv20RightDigit[1] = !lv20RightDigit[1];
                    }
                    if (pointer.x > 222 && pointer.y > 80 && pointer.x < 231 && pointer.y < 109 && !axeInHand && !screwdriverInHand) {
                        lv20RightDigit[2] = !lv20RightDigit[2];
                    }
                    if (pointer.x > 193 && pointer.y > 106 && pointer.x < 226 && pointer.y < 119 && !axeInHand && !screwdriverInHand) {
                        lv20RightDigit[3] = !lv20RightDigit[3];
                    }
                    if (pointer.x > 188 && pointer.y > 116 && pointer.x < 196 && pointer.y < 145 && !axeInHand && !screwdriverInHand) {
                        lv20RightDigit[4] = !lv20RightDigit[4];
                    }
                    if (pointer.x > 222 && pointer.y > 116 && pointer.x < 231 && pointer.y < 145 && !axeInHand && !screwdriverInHand) {
                        lv20RightDigit[5] = !lv20RightDigit[5];
                    }
                    if (pointer.x > 190 && pointer.y > 144 && pointer.x < 228 && pointer.y < 155 && !axeInHand && !screwdriverInHand) {
                        lv20RightDigit[6] = !lv20RightDigit[6];
                    }
                }
                if (pointer.x > 290 && pointer.y > 160 && pointer.x < 320 && pointer.y < 190 && !axeInHand && !screwdriverInHand) {
                    lv20Enabled = true;
                }
            }
            // The target has left indices 0, 2, 3, 4 and 6 on and 1 and 5 off, and right indices 2
            // and 5 on with the rest off.
            if (lv20LeftDigit[0] && lv20LeftDigit[2] && lv20LeftDigit[3] && lv20LeftDigit[4] && lv20LeftDigit[6] && lv20RightDigit[2] && lv20RightDigit[5] && lv20Enabled && !lv20LeftDigit[1] && !lv20LeftDigit[5] && !lv20RightDigit[0] && !lv20RightDigit[1] && !lv20RightDigit[3] && !lv20RightDigit[4] && !lv20RightDigit[6]) {
                for (int i = 0; i < objects.size; i++) {
                    Sprite sO;
                    if ((sO = (Sprite) objects.get(i)).type == 25 && !puzzleSolved) {
                        puzzleSolved = true;
                        sO.setState(1, false);
                    }
                }
            }
        } else if (stage == 21) {
            if (isKeyPressed(144) && !axeInHand && !screwdriverInHand) {
                if (pointer.x > 161 && pointer.y > 63 && pointer.x < 185 && pointer.y < 85 && !axeInHand && !screwdriverInHand) {
                    // Uses the same post-increment pattern with a bound of 5, so each tile cycles
                    // from 0 to 5 and back to 0.
                    if (lv21Tiles[0]++ < 5) {
                        lv21Tiles[0] = lv21Tiles[0]++;
                    } else {
                        lv21Tiles[0] = 0;
                    }
                }
                if (pointer.x > 136 && pointer.y > 89 && pointer.x < 162 && pointer.y < 110 && !axeInHand && !screwdriverInHand) {
                    if (lv21Tiles[1]++ < 5) {
                        lv21Tiles[1] = lv21Tiles[1]++;
                    } else {
                        lv21Tiles[1] = 0;
                    }
                }
                if (pointer.x > 210 && pointer.y > 87 && pointer.x < 233 && pointer.y < 115 && !axeInHand && !screwdriverInHand) {
                    if (lv21Tiles[2]++ < 5) {
                        lv21Tiles[2] = lv21Tiles[2]++;
                    } else {
                        lv21Tiles[2] = 0;
                    }
                }
                if (pointer.x > 161 && pointer.y > 111 && pointer.x < 184 && pointer.y < 136 && !axeInHand && !screwdriverInHand) {
                    if (lv21Tiles[3]++ < 5) {
                        lv21Tiles[3] = lv21Tiles[3]++;
                    } else {
                        lv21Tiles[3] = 0;
                    }
                }
                if (pointer.x > 137 && pointer.y > 135 && pointer.x < 162 && pointer.y < 160 && !axeInHand && !screwdriverInHand) {
                    if (lv21Tiles[4]++ < 5) {
                        lv21Tiles[4] = lv21Tiles[4]++;
                    } else {
                        lv21Tiles[4] = 0;
                    }
                }
                if (pointer.x > 188 && pointer.y > 136 && pointer.x < 209 && pointer.y < 160 && !axeInHand && !screwdriverInHand) {
                    if (lv21Tiles[5]++ < 5) {
                        lv21Tiles[5] = lv21Tiles[5]++;
                    } else {
                        lv21Tiles[5] = 0;
                    }
                }
            }
            // The target, read from index 0 to 5, is 3, 2, 4, 4, 1, 3, and only the first kind 26
            // object in the list is sent state 1.
            if (lv21Tiles[0] == 3 && lv21Tiles[1] == 2 && lv21Tiles[2] == 4 && lv21Tiles[3] == 4 && lv21Tiles[4] == 1 && lv21Tiles[5] == 3) {
                for (int i = 0; i < objects.size; i++) {
                    Sprite sO;
                    if ((sO = (Sprite) objects.get(i)).type == 26 && !puzzleSolved) {
                        puzzleSolved = true;
                        sO.setState(1, false);
                    }
                }
            }
        } else if (stage == 22) {
            // Each button accepts two values of lv22Signal: left takes 2 or 5, middle takes 0 or
            // 4, and right takes 1 or 3. A correct press adds one to lv22Streak, up to 5, and a
            // wrong one resets it to 0; updateGame never changes lv22Signal.
            if (isKeyPressed(144) && !axeInHand && !screwdriverInHand) {
                if (pointer.x > 118 && pointer.y > 170 && pointer.x < 149 && pointer.y < 193 && !axeInHand && !screwdriverInHand) {
                    if (lv22Signal == 2 || lv22Signal == 5) {
                        lv22NewPicture = true;
                        if (lv22Streak < 5) {
                            lv22Streak++;
                        }
                    } else {
                        lv22Streak = 0;
                    }
                }
                if (pointer.x > 170 && pointer.y > 170 && pointer.x < 200 && pointer.y < 190 && !axeInHand && !screwdriverInHand) {
                    if (lv22Signal == 0 || lv22Signal == 4) {
                        lv22NewPicture = true;
                        if (lv22Streak < 5) {
                            lv22Streak++;
                        }
                    } else {
                        lv22Streak = 0;
                    }
                }
                if (pointer.x > 223 && pointer.y > 170 && pointer.x < 250 && pointer.y < 191 && !axeInHand && !screwdriverInHand) {
                    if (lv22Signal == 1 || lv22Signal == 3) {
                        lv22NewPicture = true;
                        if (lv22Streak < 5) {
                            lv22Streak++;
                        }
                    } else {
                        lv22Streak = 0;
                    }
                }
            }
            // Five correct presses in a row solve the level. The streak is capped at 5, so further
            // correct presses keep it there.
            if (lv22Streak == 5) {
                for (int i = 0; i < objects.size; i++) {
                    Sprite sO;
                    if ((sO = (Sprite) objects.get(i)).type == 27 && !puzzleSolved) {
                        puzzleSolved = true;
                        sO.setState(1, false);
                    }
                }
            }
        } else if (stage == 23) {
            // Each area requires that neither area has been used yet and then sets its own flag.
            // Whichever area is pressed first therefore blocks the other for as long as the flags
            // stay set.
            if (isKeyPressed(144) && !axeInHand && !screwdriverInHand) {
                if (pointer.x > 109 && pointer.y > 168 && pointer.x < 154 && pointer.y < 199 && !axeInHand && !screwdriverInHand && !lv23RightUsed && !lv23LeftUsed) {
                    pressKey(524288);
                    lv23LeftUsed = true;
                }
                if (pointer.x > 221 && pointer.y > 168 && pointer.x < 262 && pointer.y < 199 && !axeInHand && !screwdriverInHand && !lv23RightUsed && !lv23LeftUsed) {
                    pressKey(1048576);
                    lv23RightUsed = true;
                }
            }
        } else if (stage == 24) {
            // Each of the three buttons walks its own four-row path. It calls setSelection with
            // the button number and the path row converted to 0-based values; a fifth press of a
            // button resets all three counters and clears the selections instead.
            if (isKeyPressed(144)) {
                if (pointer.x > 117 && pointer.y > 172 && pointer.x < 145 && pointer.y < 191) {
                    lv24CurrentButton = 1;
                    if (this.lv24IndexA < 4) {
                        // lv24Repeated latches true when the same button selects twice in a row,
                        // and nothing here clears it. lv24LastButton changes only on a press that
                        // selects, not on a press that resets.
                        if (lv24CurrentButton == lv24LastButton) {
                            lv24Repeated = true;
                        }
                        // For example, if lv24PathA[0] holds 2 and 3, the first press of button 1
                        // calls setSelection(1, 1, 2) and moves lv24IndexA to 1.
                        selectCells(1, lv24PathA[this.lv24IndexA][0] - 1, lv24PathA[this.lv24IndexA][1] - 1);
                        this.lv24IndexA++;
                        lv24LastButton = 1;
                    } else {
                        this.lv24IndexC = 0;
                        this.lv24IndexB = 0;
                        this.lv24IndexA = 0;
                        clearSelections();
                    }
                }
                if (pointer.x > 171 && pointer.y > 172 && pointer.x < 198 && pointer.y < 191) {
                    lv24CurrentButton = 2;
                    if (this.lv24IndexB < 4) {
                        if (lv24CurrentButton == lv24LastButton) {
                            lv24Repeated = true;
                        }
                        selectCells(2, lv24PathB[this.lv24IndexB][0] - 1, lv24PathB[this.lv24IndexB][1] - 1);
                        this.lv24IndexB++;
                        lv24LastButton = 2;
                    } else {
                        this.lv24IndexC = 0;
                        this.lv24IndexB = 0;
                        this.lv24IndexA = 0;
                        clearSelections();
                    }
                }
                if (pointer.x > 225 && pointer.y > 172 && pointer.x < 255 && pointer.y < 191) {
                    lv24CurrentButton = 3;
                    if (this.lv24IndexC < 4) {
                        if (lv24CurrentButton == lv24LastButton) {
                            lv24Repeated = true;
                        }
                        selectCells(3, lv24PathC[this.lv24IndexC][0] - 1, lv24PathC[this.lv24IndexC][1] - 1);
                        this.lv24IndexC++;
                        lv24LastButton = 3;
                    } else {
                        this.lv24IndexC = 0;
                        this.lv24IndexB = 0;
                        this.lv24IndexA = 0;
                        clearSelections();
                    }
                }
            }
            // A press in the top-right area sets inputLeft[6] and activeFlags[0].
            if (isKeyPressed(144)) {
                if (pointer.x > 250 && pointer.y > 34 && pointer.x < 268 && pointer.y < 52) {
                    inputLeft[6] = true;
                    if (!activeFlags[0]) {
                        activeFlags[0] = true;
                    }
                }
            } else if (activeFlags[0] && activeFlags[1] && activeFlags[2] && activeFlags[3] && activeFlags[4] && activeFlags[5] && activeFlags[6]) {
                // On any frame without a press, if all seven lamps are lit (drawScreen sets
                // activeFlags), the kind 29 objects go to state 1 and the three input arrays are
                // cleared.
                for (int i = 0; i < objects.size; i++) {
                    Sprite sO;
                    if ((sO = (Sprite) objects.get(i)).type == 29) {
                        sO.setState(1, false);
                    }
                }
                for (int i = 0; i < activeFlags.length; i++) {
                    inputLeft[i] = false;
                    inputMid[i] = false;
                    inputRight[i] = false;
                }
            }
        }
        // Saving comes before the screen change. Neither this flag nor menuRequested is cleared
        // here, so each acts on every frame it remains set.
        if (restartRequested) {
            saveGame();
            changeScreen((byte) 37, 4, null);
        }
        // Requests the same screen change that level completion requests at the top of the method.
        if (menuRequested) {
            changeScreen((byte) 10, 7, null);
        }
    }

	public final void run() {
		while (!exitRequested) {
			try {
				// Logic and key-sequence input run only while fadeState is -1, which
				// drawStripReveal sets once its reveal finishes.
				if (fadeState == -1) {
					updateKeyEdges();
					// cheat code key sequence
					if (isKeyPressed(256)) {
						if (cheatBuffer.equals("")) {
							cheatBuffer = cheatBuffer + "2";
						} else {
							cheatBuffer = "";
						}
					} else if (isKeyPressed(4096)) {
						if (cheatBuffer.equals("2") || cheatBuffer.equals("") || cheatBuffer.equals("13")) {
							cheatBuffer = cheatBuffer + "1";
						} else {
							cheatBuffer = "";
						}
					} else if (isKeyPressed(512)) {
						if (cheatBuffer.equals("21") || cheatBuffer.equals("131")) {
							cheatBuffer = cheatBuffer + "4";
						} else {
							cheatBuffer = "";
						}
					} else if (isKeyPressed(4096)) {
						if (cheatBuffer.equals("")) {
							cheatBuffer = cheatBuffer + "1";
						} else if (cheatBuffer.equals("13")) {
							cheatBuffer = cheatBuffer + "1";
						} else {
							cheatBuffer = "";
						}
					} else if (isKeyPressed(8192)) {
						if (cheatBuffer.equals("1")) {
							cheatBuffer = cheatBuffer + "3";
						} else {
							cheatBuffer = "";
						}
					} else if (isKeyPressed(512)) {
						if (cheatBuffer.equals("131")) {
							cheatBuffer = cheatBuffer + "4";
						} else {
							cheatBuffer = "";
						}
					}
					handleKeys();
				}
				// The timestamp is taken after logic, so the sleep below budgets only painting
				// time; at targetFps 20 the budget is 50 ms, and a 12 ms paint leads to a 38 ms
				// sleep.
				frameStart = System.currentTimeMillis();
				if (frozen) {
					endTransition();
				}
				// While isFirstRun is set, nothing is painted and the loop does not sleep; it only
				// counts skipped frames.
				if (isFirstRun) {
					skippedFrames++;
				} else {
					repaint();
					serviceRepaints();
					long frameEnd = System.currentTimeMillis();
					long elapsed = frameEnd - frameStart;
					if (elapsed < 1000L / targetFps) {
						try {
							Thread.sleep(1000L / targetFps - elapsed);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		// Runs once exitRequested ends the loop, before the midlet is told to exit.
		stopSound(musicTrack, true);
		midlet.exitGame();
	}

	public final void hideNotify() {
		// State 33 ignores being hidden entirely, so sound keeps playing and focus is unchanged.
		if (currentState == 33) {
			return;
		}
		inBackground = true;
		// The hidden guard makes stopSound run only on the first hide; showNotify clears
		// inBackground but not hidden.
		if (!hidden) {
			hidden = true;
			resetKeys();
		}
		stopSound(musicTrack, false);
	}

	public final void showNotify() {
		inBackground = false;
	}

	private void changeScreen(byte target, int flags, Object[] param) {
		resetKeys();
		pendingFlags = flags;
		// Bit 8 resets cells and bit 1 marks the change as animated; flags 7 gives animated with
		// no reset, and flags 6 gives neither.
		if ((flags & 8) != 0) {
			stopCurrent();
		}
		transitionTick = 0;
		// nextState holds the screen being entered and previousState the one being left; the
		// animation thread started below reads these.
		nextState = target;
		previousState = currentState;
		animated = (flags & 1) != 0;
		startAnimThread();
	}

	private void handleInput() {
		// Keys are ignored while input is blocked, after an abort, or while a script runs.
		if (!blockInput) {
			if (aborted || scriptRunning) {
				return;
			}
			if (isKeyPressed(64)) {
				changeScreen((byte) 10, 7, null);
			} else if (isKeyPressed(32)) {
				changeScreen((byte) 21, 4, null);
			}
			if (screwdriverInHand) {
				// optionIndex wraps within 0..3: up from 0 goes to 3, and down from 3 goes to 0.
				if (isKeyPressed(513)) {
					if (optionIndex > 0) {
						optionIndex--;
					} else {
						optionIndex = 3;
					}
				} else if (isKeyPressed(1026)) {
					if (optionIndex < 3) {
						optionIndex++;
					} else {
						optionIndex = 0;
					}
				}
			}
		}
	}

	private static void clearPendingSave() {
		savePending = false;
	}

	private void drawOverwritePrompt(Graphics g) {
		drawPanel(g, 0, NOTICE_Y, 320, NOTICE_HEIGHT);
		drawOutlinedText(g, "是否保存并替换原有存档？", (320 - font.stringWidth("是否保存并替换原有存档？")) >> 1, noticeTextY);
		drawSoftKeys(g, true, true);
	}

	private static void confirmSave() {
		// The confirm key saves, clears the pending flag and shows a success notice; the key
		// checked second only clears the flag, so nothing is saved.
		if (isKeyPressed(176)) {
			saveGame();
			clearPendingSave();
			showNotice("保存成功");
		} else {
			if (isKeyPressed(64)) {
				clearPendingSave();
			}
		}
	}

	private static void drawSelectPanels(Graphics g) {
		// Three nested bevels, each inset 5 px horizontally and 4 px vertically from the one
		// before (107→112→117, 36→40→44).
		drawBevel(1, g, 107, 36, 106, 168, Constants.PALETTE[0], Constants.PALETTE[0], Constants.PALETTE[1], -1, -1);
		drawBevel(0, g, 112, 40, 96, 160, Constants.PALETTE[2], Constants.PALETTE[2], Constants.PALETTE[2], -1, -1);
		drawBevel(0, g, 117, 44, 86, 152, Constants.PALETTE[5], Constants.PALETTE[3], Constants.PALETTE[4], -1, -1);
	}

	// Draws bitmap glyphs one below the other.
	private static void drawSpacedText(Graphics g, String text, int x, int y, int colorIndex, int style) {
		// An unknown style leaves spacing at 0, which stacks every glyph at the same point.
		int lineSpacing = 0;
		switch (style) {
			case 0:
				lineSpacing = 15;
				break;
			case 1:
				lineSpacing = 25;
				break;
			case 2:
				lineSpacing = 13;
				break;
			default:
				break;
		}
		for (int i = 0; i < text.length(); i++) {
			try {
				// Each glyph is drawn one pixel lower, then at its own row, giving an offset copy
				// beneath it; the digit "0" is shifted 3 px right.
				if (text.substring(i, i + 1).equals("0")) {
					BitmapRenderer.drawBitmap(lookupBytes(text.substring(i, i + 1)), g, 12, (x + 3),
						(y + i * lineSpacing + 1), colorIndex);
					BitmapRenderer.drawBitmap(lookupBytes(text.substring(i, i + 1)), g, 12, (x + 3),
						(y + i * lineSpacing), colorIndex);
				} else {
					BitmapRenderer.drawBitmap(lookupBytes(text.substring(i, i + 1)), g, 12, x,
						(y + i * lineSpacing + 1), colorIndex);
					BitmapRenderer.drawBitmap(lookupBytes(text.substring(i, i + 1)), g, 12, x, (y + i * lineSpacing),
						colorIndex);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				logError("字库中找不到：" + text.substring(i, i + 1));
			}
		}
	}

	private void drawPagedText(Graphics g, int x, int y, int width, int height, String text, boolean centered) {
		int lineY;
		// States 6, 5 and 45 use fixed line arrays. Other text is re-wrapped only when it changes,
		// and pageNumber is then reset to the first page.
		if (currentState == 6) {
			lines = Messages.warningText;
		} else {
			if (currentState == 5) {
				lines = Messages.credits;
			} else {
				if (currentState == 45) {
					lines = Messages.levelHints[stage];
				} else {
					if (!currentText.equals(text)) {
						currentText = text;
						lines = wrapLines(text, font, width, '^');
						pageNumber = 0;
					}
				}
			}
		}
		g.setColor(8866340);
		// pageCount rounds up: 11 lines at 4 per page gives 11/4 = 2, and the remainder raises it
		// to 3.
		linesPerPage = (byte) (height / font.getHeight());
		pageCount = (byte) (lines.length / linesPerPage);
		if (lines.length % linesPerPage != 0) {
			pageCount++;
		}
		// Only the current page's slice is drawn; i % linesPerPage restarts each page at the top
		// of the box.
		for (int i = pageNumber * linesPerPage; i < (pageNumber + 1) * linesPerPage; i++) {
			if (i < lines.length) {
				if (centered) {
					g.drawString(lines[i], x + ((width - font.stringWidth(lines[i])) / 2),
						(y + (i % linesPerPage) * font.getHeight()), 0);
				} else {
					g.drawString(lines[i], x, (y + (i % linesPerPage) * font.getHeight()), 0);
				}
			}
		}
		g.setClip(0, 0, 320, 240);
		if (pageCount > 1) {
			if (currentState == 6 || currentState == 5 || currentState == 31 || currentState == 29
				|| currentState == 32) {
				String pageStr = pageNumber + 1 + "/" + pageCount;
				String numbers = "0123456789:/";
				// Each digit cell is (88+8)/12 = 8 px wide, so "2/3" takes 24 px and starts at
				// (320-24)/2 = 148.
				int startX = (320 - (88 + 8) / numbers.length() * pageStr.length()) / 2;
				drawNumber(g, loadImage(135), pageStr, numbers, startX, y + height, (88 + 8) / numbers.length(), 9, 0, 0,
					pageStr.length());
				// cursorY counts 0..100 and drives the arrows, which swap between 8 px and 4 px
				// offsets every three frames.
				cursorY++;
				if (cursorY > 100) {
					cursorY = 0;
				}
				// blinking page arrows
				if (cursorY % 6 < 3) {
					drawImageFrame(g, 0, loadImage(129), startX - 8 - 7, y + height, 6, 0, 7, 5);
					drawImageFrame(g, 0, loadImage(129), startX + 8 + (88 + 8) / numbers.length() * pageStr.length(),
						y + height, 5, 0, 7, 5);
				} else {
					drawImageFrame(g, 0, loadImage(129), startX - 4 - 7, y + height, 6, 0, 7, 5);
					drawImageFrame(g, 0, loadImage(129), startX + 4 + (88 + 8) / numbers.length() * pageStr.length(),
						y + height, 5, 0, 7, 5);
				}
			} else {
				// In other states a vertical page hint is drawn beside the box; for heights above
				// 62 the 48 px hint is centred, so height 100 gives an offset of 26.
				if (height > 62) {
					lineY = (height - 48) / 2;
					g.drawImage(loadImage(129), (x + width + 10), (y - 2), 0);
					drawSpacedText(g, "0键翻页", (x + width + 8), (y + lineY), 11, 2);
					drawImageFrame(g, 0, loadImage(129), (x + width + 10), (y + height + 2), 3, 0, 7, 5);
				} else {
					g.drawImage(loadImage(129), (x + width + 10), (y - 2), 0);
					drawSpacedText(g, "0键翻页", (x + width + 8), (y + 5 - 2), 11, 2);
					drawImageFrame(g, 0, loadImage(129), (x + width + 10), (y + 5 + 48 + 2), 3, 0, 7, 5);
				}
			}
		}
	}

	private static void drawMainMenu(Graphics g) {
		// Five buttons 45 px apart; the first uses image 133 and the rest 132.
		for (int i = 0; i < 5; i++) {
			if (i == 0) {
				g.drawImage(loadImage(133), 100, (10 + i * 45), 0);
			} else {
				g.drawImage(loadImage(132), 100, (10 + i * 45), 0);
			}
		}
		drawImageFrame(g, 0, loadImage(138), 124, 17, 0, 0, 72, 16);
		drawImageFrame(g, 1, loadImage(138), 124, 64, 0, 0, 72, 16);
		drawImageFrame(g, 2, loadImage(138), 124, 109, 0, 0, 72, 16);
		drawImageFrame(g, 3, loadImage(138), 124, 155, 0, 0, 72, 16);
		drawImageFrame(g, 4, loadImage(138), 124, 198, 0, 0, 72, 16);
		// The cursor moves 44 px per hintTimer step, slightly less than the 45 px button pitch.
		g.drawImage(loadImage(6), 145, 26 + hintTimer * 44, 0);
	}

	private static void drawImageClipped(Graphics g, Image src, int destX, int destY, int srcX, int srcY, int w, int h) {
		g.setClip(destX, destY, w, h);
		// Offsetting the image by the source corner puts (srcX, srcY) at the destination; the clip
		// limits drawing to w×h, and then the full 320×240 clip is restored.
		g.drawImage(src, destX - srcX, destY - srcY, 0);
		g.setClip(0, 0, 320, 240);
	}

	private void handleMenuInput() {
		// hintTimer wraps over menuSize: with menuSize 5, down from 4 gives 0, and up from 0 gives
		// 4.
		if (isKeyPressed(260)) {
			hintTimer--;
			if (hintTimer < 0) {
				hintTimer = menuSize - 1;
			}
		} else {
			if (isKeyPressed(2056)) {
				hintTimer = (hintTimer + 1) % menuSize;
			} else {
				if (isKeyPressed(176)) {
					switch (hintTimer) {
						case 0:
							changeScreen((byte) 45, 4, null);
							break;
						case 1:
							changeScreen((byte) 10, 2, null);
							break;
						case 2:
							changeScreen((byte) 7, 4, null);
							break;
						case 3:
							// The last two entries save and commit the level before leaving, so
							// progress is stored before the screen changes.
							saveGame();
							cleanupLevel();
							changeScreen((byte) 4, 7, null);
							break;
						case 4:
							saveGame();
							cleanupLevel();
							changeScreen((byte) 34, 7, null);
							break;
						default:
							break;
					}
				} else {
					if (isKeyPressed(64)) {
						changeScreen((byte) 10, 2, null);
					}
				}
			}
		}
	}

	private void drawFadeIn(Graphics g) {
		// Counts frames and moves to state 2 after 60 frames; until then each frame is filled
		// white.
		transitionTick++;
		if (transitionTick > 60) {
			changeScreen((byte) 2, 6, null);
		} else {
			fillScreen(g, 16748544);
			g.setColor(16777215);
			g.fillRect(0, 0, 320, 240);
		}
	}

	private void selectCells(int group, int first, int second) {
		// Both indices are checked only against inputLeft's length, and that bound is used for all
		// three groups.
		if (first < inputLeft.length && second < inputLeft.length) {
			// A pending reset clears the whole chosen group once before the new pair is marked.
			if (lv24Repeated) {
				logInfo("same");
				if (group == 1) {
					for (int i = 0; i < inputLeft.length; i++) {
						inputLeft[i] = false;
					}
				}
				if (group == 2) {
					for (int i = 0; i < inputMid.length; i++) {
						inputMid[i] = false;
					}
				}
				if (group == 3) {
					for (int i = 0; i < inputRight.length; i++) {
						inputRight[i] = false;
					}
				}
				lv24Repeated = false;
			} else {
				logInfo("not same");
			}
			// The previous pair is cleared before the new one is set, so at most the new pair
			// stays marked; lv24LastButton and lv24CurrentButton are shared by all groups.
			if (group == 1) {
				inputLeft[lv24LastButton] = false;
				inputLeft[lv24CurrentButton] = false;
				inputLeft[first] = true;
				inputLeft[second] = true;
				lv24LastButton = first;
				lv24CurrentButton = second;
			}
			if (group == 2) {
				inputMid[lv24LastButton] = false;
				inputMid[lv24CurrentButton] = false;
				inputMid[first] = true;
				inputMid[second] = true;
				lv24LastButton = first;
				lv24CurrentButton = second;
			}
			if (group == 3) {
				inputRight[lv24LastButton] = false;
				inputRight[lv24CurrentButton] = false;
				inputRight[first] = true;
				inputRight[second] = true;
				lv24LastButton = first;
				lv24CurrentButton = second;
			}
			// In selection mode 1, entry 2 of the left group can never stay selected.
			if (lv24IndexA == 1 && group == 1 && inputLeft[2]) {
				inputLeft[2] = false;
			}
		}
	}

	private static void clearSelections() {
		// The loop uses inputLeft's length for all three arrays, so inputMid and inputRight must
		// be at least as long.
		for (int i = 0; i < inputLeft.length; i++) {
			inputLeft[i] = false;
			inputMid[i] = false;
			inputRight[i] = false;
		}
	}

	// Reveals the image strip by strip, one row more per frame.
	private static void drawStripReveal(Graphics g, Image image, int x, int y) {
		// revealHeight grows by one row per frame, so a stripHeight of 10 takes 10 frames. After
		// that the whole image is drawn and fadeState -1 lets run() resume logic.
		if (frameX < fadeSteps) {
			frameX++;
			int strip = frameColumn;
			while (--strip >= 0) {
				drawImageClipped(g, image, x, y + strip * fadeSteps, 0, strip * fadeSteps, image.getWidth(),
					frameX);
			}
		} else {
			fadeState = -1;
			g.drawImage(image, x, y, 0);
		}
	}

	// Script commands with opcode 5 and above: dialogs, screen effects, camera and sprites.
	private static void runExtendedCommand(short[] ss) {
		// If the canvas is not current, the script is paused, or the game state is not ready, the
		// command does nothing and is retried on a later frame.
		if (Display.getDisplay(midlet).getCurrent() == Main.canvas && !noticeVisible && textQueue.isEmpty()) {
			switch (ss[0]) {
				case 5: {
					short kind = ss[4];
					// Kind 0 shows a dialog, 1 a notice and 2 a menu; later calls advance only
					// once the matching closed flag is set.
					if (commandPending) {
						switch (kind) {
							case 0:
								showDialog(getString(ss[1]), getString(ss[2]), ss[3], 1);
								break;
							case 1:
								showNotice(getString(ss[2]));
								break;
							case 2:
								showMenu(getString(ss[2]));
								break;
							default:
								break;
						}
						commandPending = false;
						return;
					}
					switch (kind) {
						case 0:
							if (dialogClosing) {
								hideDialog();
								nextCommand();
								return;
							}
							break;
						case 1:
							if (canLoadAction) {
								hideNotice();
								nextCommand();
								return;
							}
							break;
						case 2:
							if (canOpenMenu) {
								hideMenu();
								nextCommand();
							}
							break;
						default:
							break;
					}
					return;
				}
				case 6:
					// Starts a fade with the given argument, then waits for fadeDone before
					// advancing.
					if (commandPending) {
						startWipe(ss[1]);
						commandPending = false;
						return;
					}
					if (canContinue) {
						nextCommand();
						return;
					}
					break;
				case 7: {
					short effect = ss[1];
					if (commandPending) {
						switch (effect) {
							case 0:
								startFade(ss[2]);
								break;
							case 1:
								startShake(ss[2]);
								break;
							case 2:
								startFlash(ss[2]);
								break;
							case 3:
								letterboxHeight = 0;
								letterboxOpening = true;
								// Letterbox speed is 60 divided by the argument, so 3 gives steps
								// of 20; opening is complete once the height reaches 60.
								letterboxSpeed = 60 / ss[2];
								break;
							case 4:
								letterboxOpening = false;
								break;
							case 5:
								hasCustomScript = true;
								cursorSprite = createSprite(ss[2], 0, false);
								break;
							case 6:
								hasCustomScript = false;
								break;
							default:
								break;
						}
						commandPending = false;
						return;
					}
					switch (effect) {
						case 0:
							if (fadeDone) {
								resetFade();
								break;
							}
							return;
						case 1:
							if (shakeDone) {
								stopShake();
								break;
							}
							return;
						case 2:
							if (flashDone) {
								resetFlash();
								break;
							}
							return;
						case 3:
							if (letterboxOpening && letterboxHeight >= 60) {
								break;
							}
							return;
						case 4:
							if (!letterboxOpening && letterboxHeight <= 0) {
								break;
							}
							return;
						// Showing an overlay advances on the next call, while effect 6 advances at
						// once; unknown effects never advance.
						case 5:
							nextCommand();
							return;
						case 6:
							break;
						default:
							return;
					}
					nextCommand();
					return;
				}
				case 8:
					if (commandPending) {
						startWipe(1);
						commandPending = false;
						return;
					}
					// Fades out, and once fadeProgress reaches 8 it opens the given screen; this
					// opcode does not advance the script.
					if (unlockLevel >= 8) {
						openScreen(ss[1], ss[2], ss[3], ss[4]);
						return;
					}
					break;
				case 9: {
					// A second argument of 0 resets the cells and focuses the given cell; any
					// other value only resets.
					short cell = ss[1];
					if (ss[2] == 0) {
						stopCurrent();
						playSound(cell, -1);
					} else {
						stopCurrent();
					}
					nextCommand();
					return;
				}
				case 10:
					// Sets two sprite flags from the arguments: flag 8 when argument 2 is non-zero
					// and flag 16 when argument 3 is zero.
					cachedUnit = findSpriteByGroupId(ss[1]);
					cachedUnit.setFlag(8, ss[2] != 0);
					cachedUnit.setFlag(16, ss[3] == 0);
					nextCommand();
					break;
				case 11:
					if (commandPending) {
						setCameraTarget(findSpriteByGroupId(ss[1]), ss[2] == 1);
						commandPending = false;
						return;
					}
					if (cameraSettled) {
						nextCommand();
						return;
					}
					break;
				default:
					break;
			}
		}
	}

	// Parses the script table: count, then per script an id and its commands (opcode, argument count, arguments).
	private static int loadScripts(int offset) {
		// An offset of 0 parses nothing and returns 1, leaving scripts unchanged.
		if (offset == 0) {
			return offset + 1;
		}
		scriptCount = readByte(compressedData, offset);
		offset++;
		scripts = new short[scriptCount][][];
		scriptIds = new short[scriptCount];
		for (int s = 0; s < scripts.length; s++) {
			scriptIds[s] = readShort(compressedData, offset);
			offset += 2;
			short commandCount = readShort(compressedData, offset);
			offset += 2;
			scripts[s] = new short[commandCount][];
			for (int cmd = 0; cmd < commandCount; cmd++) {
				byte opcode = readByte(compressedData, offset);
				offset++;
				// The stored count excludes the opcode slot, so a count of 2 reads two shorts into
				// an array of length 3.
				int length = readByte(compressedData, offset) + 1;
				offset++;
				scripts[s][cmd] = new short[length];
				scripts[s][cmd][0] = opcode;
				for (int arg = 1; arg < length; arg++) {
					scripts[s][cmd][arg] = readShort(compressedData, offset);
					offset += 2;
				}
			}
		}
		// Returns the offset just past the table so the caller can keep reading.
		return offset;
	}

	public static void startScript(int index, int unitIndex) {
		scriptRunning = true;
		scriptIndex = index;
		commandIndex = 0;
		// Setting commandPending makes the first command start its effect on the next update.
		commandPending = true;
		targetUnitIndex = unitIndex;
	}

	private static void stopScript() {
		scriptRunning = false;
		// Indices of -1 mark that no script is running; scriptRunning false keeps updateScript from
		// using them.
		commandIndex = -1;
		scriptIndex = -1;
		commandPending = false;
		targetUnitIndex = -1;
	}

	public static void updateScript() {
		if (!scriptRunning) {
			return;
		}
		// Runs the current command; commands that finish at once chain through nextCommand within
		// this same call.
		runCommand(scripts[scriptIndex][commandIndex]);
	}

	// Opcodes: -1 no-op, 0 variable arithmetic, 1 conditional jump, 2 jump, 3 no-op, 4 sprite action.
	private static void runCommand(short[] ss) {
		switch (ss[0]) {
			case -1:
				nextCommand();
				return;
			case 0: {
				short var = ss[1];
				short op = ss[2];
				// ss[3] selects the operand: 0 uses the literal ss[4], and 1 uses the variable
				// indexed by ss[5].
				switch (ss[3]) {
					case 0:
						scriptVars[var] = applyOperator(scriptVars[var], op, ss[4]);
						break;
					case 1:
						scriptVars[var] = applyOperator(scriptVars[var], op, scriptVars[ss[5]]);
						break;
					default:
						break;
				}
				nextCommand();
				return;
			}
			case 1: {
				boolean passed = false;
				short var = ss[1];
				short op = ss[2];
				switch (ss[3]) {
					case 0:
						passed = compare(scriptVars[var], op, ss[4]);
						break;
					case 1:
						passed = compare(scriptVars[var], op, scriptVars[ss[5]]);
						break;
					default:
						break;
				}
				if (passed) {
					nextCommand();
					return;
				}
				// On failure the jump target is the last argument, and nextCommand then adds one.
				// For {1,3,4,0,5,9}, if variable 3 is not 5, execution continues at command 10.
				commandIndex = ss[ss.length - 1];
				nextCommand();
				return;
			}
			case 2:
				// A jump to n resumes at command n+1, because nextCommand increments first.
				commandIndex = ss[1];
				nextCommand();
				return;
			case 3:
				nextCommand();
				return;
			case 4:
				// Sets the target sprite's action without advancing, so the same command runs
				// again on each update.
				findSpriteByGroupId(targetUnitIndex).setAction(ss[1]);
				return;
			default:
				runExtendedCommand(ss);
				return;
		}
	}

	private static void nextCommand() {
		// Marks the next command as not yet started, so waiting opcodes begin their effect on
		// first entry.
		commandPending = true;
		commandIndex++;
		// The script stops once the index reaches the last entry, so that entry is never run by
		// this path.
		if (commandIndex < scripts[scriptIndex].length - 1) {
			runCommand(scripts[scriptIndex][commandIndex]);
			return;
		}
		stopScript();
	}

	private static boolean compare(int left, int op, int right) {
		switch (op) {
			case 0:
				return left < right;
			case 1:
				return left <= right;
			case 2:
				return left > right;
			case 3:
				return left >= right;
			case 4:
				return left == right;
			case 5:
				return left != right;
			// An unknown operator returns false, so a conditional command with it always takes its
			// jump.
			default:
				return false;
		}
	}

	private static short applyOperator(int value, int op, int operand) {
		int result = value;
		switch (op) {
			case 0:
				result = operand;
				break;
			case 1:
				result = value + operand;
				break;
			case 2:
				result = value - operand;
				break;
			case 3:
				result = value * operand;
				break;
			case 4:
				// An operand of 0 with operators 4 or 5 throws ArithmeticException from integer
				// division.
				result = value / operand;
				break;
			case 5:
				result = value % operand;
				break;
			// Operator 6 adds like operator 1; 7 and 11 ignore the current value and use only the
			// operand.
			case 6:
				result = value + operand;
				break;
			case 7:
				result = Math.abs(operand);
				break;
			case 8:
				result = value & operand;
				break;
			case 9:
				result = value | operand;
				break;
			case 10:
				result = value ^ operand;
				break;
			case 11:
				result = ~operand;
				break;
			case 12:
				result = value << operand;
				break;
			case 13:
				result = value >> operand;
				break;
			default:
				break;
		}
		// Only the upper bound is checked: 30000 + 5000 = 35000 throws, but results below -32768
		// are cast and wrap.
		if (result > Short.MAX_VALUE) {
			throw new NumberFormatException("数据溢出");
		}
		return (short) result;
	}

    /**
     * Resets the bar and, only when animated, starts a thread that advances animProgress every 30
     * ms and repaints until it equals exactly 336. Before the transition starts the step is 1, so
     * a full bar takes 336 ticks, about ten seconds plus paint time. After that the step becomes
     * 10, or the bar jumps straight to 336 if animated has been cleared.
     */
    private void startAnimThread() {
        this.transitionStarted = false;
        this.frozen = true;
        this.animProgress = 0;
        this.animStep = 1;
        if (this.animated) {
            new Thread() {
                public final void run() {
                    // The loop tests for equality, so the clamp below is what lets it end when a
                    // step overshoots; for example 330 + 10 = 340 becomes 336.
                    while (Game.this.animProgress != 336) {
                        Game.this.animProgress += Game.this.animStep;
                        if (Game.this.transitionStarted) {
                            if (Game.this.animated) {
                                // Adding 10 and then clamping to 10 means the step is 10 from the
                                // first tick after the transition starts.
                                Game.this.animStep += 10;
                                if (Game.this.animStep > 10) {
                                    Game.this.animStep = 10;
                                }
                            } else {
                                Game.this.animProgress = 336;
                            }
                        }
                        if (Game.this.animProgress > 336) {
                            Game.this.animProgress = 336;
                        }
                        try {
                            // serviceRepaints blocks until the paint has run, so each tick's bar
                            // width is drawn before the sleep.
                            Game.this.repaint();
                            Game.this.serviceRepaints();
                            sleep(30L);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }.start();
        }
    }

    /**
     * Called repeatedly: the first call fires the pending key and event handlers once and marks
     * the transition started. The finishing block waits until the bar reaches 336.
     */
    private void endTransition() {
        if (!this.transitionStarted) {
            if ((pendingFlags & 2) != 0) {
                this.leaveScreen(previousState);
            }

            if ((pendingFlags & 4) != 0) {
                this.enterScreen(nextState);
            }

            // Without animation no thread advances the bar, so it is placed near the end here and
            // finished by the block below on this same call.
            if (!this.animated) {
                this.animProgress = 334;
            }

            this.transitionStarted = true;
        }

        // && binds tighter than ||, so this runs when the bar is full after the transition has
        // started, or at once whenever animated is false.
        if (this.transitionStarted && this.animProgress >= 336 || !this.animated) {
            this.frozen = false;
            resetKeys();
            levelComplete = false;
            currentState = nextState;
            // Pinning the bar at 336 also ends the animation thread's loop if it is still running.
            this.animProgress = 336;
            this.resetWipe();
            if ((pendingFlags & 16) != 0) {
                playSound(musicTrack, musicLoops);
            }

        }
    }

    /**
     * Clears the full 320 by 240 screen to black, then draws the bar 10 pixels high at y 190, with
     * animProgress as its width.
     */
    private void drawProgress(Graphics graphics) {
        if (this.animated) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 320, 240);
            graphics.setColor(16777215);
            graphics.fillRect(0, 190, this.animProgress, 10);
            graphics.setColor(16777215);
            graphics.fillRect(0, 190, this.animProgress, 10);
        }
    }

    /**
     * Releases the background image and resource 130, then drops the reference.
     */
    private static void clearBackground() {
        releaseImage(backImage);
        clearCacheSlot(130);
        backImage = null;
    }

    /**
     * Sets up all shared dialog state for drawDialog. title must be non-null, since its length
     * sizes the box. iconIndex 0 means no portrait; otherwise it is a one-based index into
     * portraitIds. The slide, fade counters and chunk pointers are reset before the text is
     * parsed, and input is cleared last.
     */
    private static void showDialog(String title, String text, int iconIndex, int align) {
        if (iconIndex != 0) {
            portraitImage = loadImage(portraitIds[iconIndex - 1]);
        }

        portraitAlign = align;
        if (pointer != null && pointer.getFrame() >= 4) {
            pointer.setState(pointer.getFrame() - 4, true);
        }

        dialogMode = 2;
        slideOffset = 0;
        slideDirection = randomValue(0, 1, 2);
        slideDone = false;
        if (portraitImage != null) {
            fadeState = 1;
            fadeHeight = 6;
            // The portrait fades in 6-pixel bands, so a 60-pixel-high image takes 10 steps.
            fadeSteps = portraitImage.getHeight() / 6;
            fadeProgress = 0;
            frameX = 0;
            frameColumn = 0;
            frameStep = 1;
        }

        animated2 = true;
        dialogClosing = false;
        dialogText = title;
        dialogIconIndex = iconIndex;
        // The box is 20 pixels wider than the title measured in fixed charWidth cells; for example
        // a 3-character title with charWidth 12 gives 56.
        dialogBoxWidth = CHAR_WIDTH * title.length() + 20;
        if (portraitAlign == 1) {
            dialogBoxX = 5;
            // The title is centred in the box by its real font width, so a title narrower than its
            // cells gets extra margin on both sides.
            textX = dialogBoxX + (dialogBoxWidth - font.stringWidth(title)) / 2;
        } else if (portraitAlign == 0) {
            // Right-aligned with a 5-pixel gap: with width 56 the box starts at 259 and the title
            // at 261 plus its centring offset.
            dialogBoxX = 320 - dialogBoxWidth - 5;
            textX = 320 - dialogBoxWidth - 3 + (dialogBoxWidth - font.stringWidth(title)) / 2;
        }

        // These fresh arrays and zeroed chunk pointers are in place before parseMarkedText and
        // loadTextChunk run; dialogLines2[2] is read right after them.
        dialogLines2 = new String[4];
        dialogChars = new char[2][];
        chunkStart = 0;
        chunkEnd = 0;
        allLoaded = false;
        parseMarkedText(text);
        loadTextChunk();
        // the third part holds the colours as hex values, 8 characters each
        if (!dialogLines2[2].equals("")) {
            // Each entry parses the last six of its eight characters as hex RGB. Integer division
            // drops a shorter leftover, so 20 characters give 2 colours.
            colorTable = new int[dialogLines2[2].length() / 8];

            for (int index = 0; index < colorTable.length; ++index) {
                colorTable[index] = Integer.parseInt(dialogLines2[2].substring(2 + index * 8, (index + 1) * 8), 16);
            }
        }

        resetKeys();
    }

    /**
     * The portrait is unloaded by the same id showDialog loaded, which relies on dialogIconIndex
     * still holding the value from that call.
     */
    private static void hideDialog() {
        animated2 = false;
        dialogClosing = true;
        dialogText = null;
        portraitImage = null;
        if (dialogIconIndex != 0) {
            clearCacheSlot(portraitIds[dialogIconIndex - 1]);
        }

        dialogLines2 = null;
        dialogChars = (char[][]) null;
        dialogCodes = null;
    }

    /**
     * Fills a rectangle with one ARGB colour. An alpha byte of 0xFF uses a plain fillRect, an
     * alpha of 0 draws nothing, and anything between builds a width*height pixel buffer drawn with
     * alpha blending. Non-positive sizes draw nothing.
     */
    private static void fillPattern(Graphics graphics, int x, int y, int width, int height, int argb) {
        if (width > 0 && height > 0) {
            if ((argb & -16777216) == -16777216) {
                graphics.setColor(argb);
                graphics.fillRect(x, y, width, height);
            } else if ((argb & -16777216) != 0) {
                int[] pixels;
                (pixels = new int[width * height])[0] = argb;

                // fill the buffer by doubling the already copied run each pass
                int run;
                // Each pass copies the filled prefix after itself, so the number of copies grows
                // as log2 of the size; for 10 pixels the runs are 1, 2, 4 and then 2, clipped to
                // the space left.
                for (int pos = 1; pos < pixels.length; pos += run) {
                    run = pos;
                    if (pos + run > pixels.length) {
                        run = pixels.length - pos;
                    }

                    System.arraycopy(pixels, 0, pixels, pos, run);
                }

                // scanlength equals width, and true makes drawRGB blend each pixel using its
                // alpha.
                graphics.drawRGB(pixels, 0, width, x, y, width, height, true);
            }
        }
    }

    private static void drawPanel(Graphics graphics, int x, int y, int width, int height) {
        drawBorder(graphics, x, y, width, height);
    }

    /**
     * Draws a filled box whose coordinates include x + width and y + height, hence the +1 on each
     * fillRect. Styles 0, 1, 3, 4 and 5 put light edges on the top and left and dark edges one
     * pixel outside on the bottom and right, differing in corner pixels and inner lines; style 2
     * draws its edges inside the fill. A lineColor or shadowColor of -1 skips that line, and style
     * 2 also accepts -1 for the light and dark colours. Unknown styles draw nothing.
     */
    private static void drawBevel(int style, Graphics graphics, int x, int y, int width, int height, int lightColor, int darkColor, int fillColor, int lineColor, int shadowColor) {
        switch (style) {
            case 0:
                graphics.setColor(lightColor);
                graphics.drawLine(x, y - 1, x + width, y - 1);
                graphics.drawLine(x - 1, y, x - 1, y + height);
                graphics.setColor(fillColor);
                graphics.fillRect(x, y, width + 1, height + 1);
                graphics.setColor(darkColor);
                graphics.drawLine(x + width + 1, y, x + width + 1, y + height);
                graphics.drawLine(x, y + height + 1, x + width, y + height + 1);
                if (lineColor != -1) {
                    graphics.setColor(lineColor);
                    graphics.drawLine(x, y + height, x + width, y + height);
                }

                if (shadowColor != -1) {
                    graphics.setColor(shadowColor);
                    graphics.drawLine(x, y + height - 1, x + width, y + height - 1);
                }
                break;
            case 1:
                graphics.setColor(fillColor);
                graphics.fillRect(x, y, width + 1, height + 1);
                graphics.setColor(lightColor);
                graphics.drawLine(x, y, x, y);
                graphics.drawLine(x + width, y, x + width, y);
                graphics.drawLine(x - 1, y + 1, x - 1, y + height - 1);
                graphics.drawLine(x + 1, y - 1, x + width - 1, y - 1);
                graphics.setColor(darkColor);
                graphics.drawLine(x, y + height, x, y + height);
                graphics.drawLine(x + width, y + height, x + width, y + height);
                graphics.drawLine(x + 1, y + height + 1, x + width - 1, y + height + 1);
                graphics.drawLine(x + width + 1, y + 1, x + width + 1, y + height - 1);
                if (lineColor != -1) {
                    graphics.setColor(lineColor);
                    graphics.drawLine(x + 1, y + height, x + width - 1, y + height);
                }

                if (shadowColor != -1) {
                    graphics.setColor(shadowColor);
                    graphics.drawLine(x, y + height - 1, x + width, y + height - 1);
                }
                break;
            case 2:
                // Only style 2 returns early on a zero size.
                if (width == 0 || height == 0) {
                    return;
                }

                graphics.setColor(fillColor);
                graphics.fillRect(x, y, width + 1, height + 1);
                if (lightColor != -1) {
                    graphics.setColor(lightColor);
                    graphics.drawLine(x, y, x, y + height);
                    graphics.drawLine(x, y, x + width, y);
                }

                if (darkColor != -1) {
                    graphics.setColor(darkColor);
                    graphics.drawLine(x, y + height, x + width, y + height);
                    graphics.drawLine(x + width, y, x + width, y + height);
                }

                if (lineColor != -1) {
                    graphics.setColor(lineColor);
                    graphics.drawLine(x, y + height, x + width, y + height);
                }

                if (shadowColor != -1) {
                    graphics.setColor(shadowColor);
                    graphics.drawLine(x, y + height - 1, x + width, y + height - 1);
                }
                break;
            case 3:
                graphics.setColor(fillColor);
                graphics.fillRect(x, y, width + 1, height + 1);
                graphics.setColor(lightColor);
                graphics.drawLine(x, y, x, y);
                graphics.drawLine(x + width, y, x + width, y);
                graphics.drawLine(x - 1, y + 1, x - 1, y + height - 1);
                graphics.drawLine(x + 1, y - 1, x + width - 1, y - 1);
                graphics.setColor(darkColor);
                graphics.drawLine(x, y + height, x, y + height);
                graphics.drawLine(x + width, y + height, x + width, y + height);
                graphics.drawLine(x + 1, y + height + 1, x + width - 1, y + height + 1);
                graphics.drawLine(x + width + 1, y + 1, x + width + 1, y + height - 1);
                // Unlike the other styles, style 3 puts lineColor on the inner right edge and
                // shadowColor on the inner bottom edge.
                if (lineColor != -1) {
                    graphics.setColor(lineColor);
                    graphics.drawLine(x + width, y + 1, x + width, y + height - 1);
                }

                if (shadowColor != -1) {
                    graphics.setColor(shadowColor);
                    graphics.drawLine(x + 1, y + height, x + width - 1, y + height);
                }
                break;
            case 4:
                graphics.setColor(fillColor);
                graphics.fillRect(x, y, width + 1, height + 1);
                graphics.setColor(lightColor);
                graphics.drawLine(x, y, x, y);
                graphics.drawLine(x + width, y, x + width, y);
                graphics.drawLine(x - 1, y, x - 1, y + height);
                graphics.drawLine(x, y - 1, x + width, y - 1);
                graphics.setColor(darkColor);
                graphics.drawLine(x, y + height, x, y + height);
                graphics.drawLine(x + width, y + height, x + width, y + height);
                graphics.drawLine(x, y + height + 1, x + width, y + height + 1);
                graphics.drawLine(x + width + 1, y, x + width + 1, y + height);
                if (lineColor != -1) {
                    graphics.setColor(lineColor);
                    graphics.drawLine(x + 1, y + height, x + width - 1, y + height);
                }

                if (shadowColor != -1) {
                    graphics.setColor(shadowColor);
                    graphics.drawLine(x, y + height - 1, x + width, y + height - 1);
                }

                // Style 4 adds an outline in PALETTE[1] one pixel inside the fill; style 5 is
                // otherwise identical.
                graphics.setColor(PALETTE[1]);
                graphics.drawRect(x + 1, y + 1, width - 2, height - 2);
                break;
            case 5:
                graphics.setColor(fillColor);
                graphics.fillRect(x, y, width + 1, height + 1);
                graphics.setColor(lightColor);
                graphics.drawLine(x, y, x, y);
                graphics.drawLine(x + width, y, x + width, y);
                graphics.drawLine(x - 1, y, x - 1, y + height);
                graphics.drawLine(x, y - 1, x + width, y - 1);
                graphics.setColor(darkColor);
                graphics.drawLine(x, y + height, x, y + height);
                graphics.drawLine(x + width, y + height, x + width, y + height);
                graphics.drawLine(x, y + height + 1, x + width, y + height + 1);
                graphics.drawLine(x + width + 1, y, x + width + 1, y + height);
                if (lineColor != -1) {
                    graphics.setColor(lineColor);
                    graphics.drawLine(x + 1, y + height, x + width - 1, y + height);
                }

                if (shadowColor != -1) {
                    graphics.setColor(shadowColor);
                    graphics.drawLine(x, y + height - 1, x + width, y + height - 1);
                }
        }

    }

    /**
     * Draws one nested one-pixel ring for each PALETTE_SMALL colour except the last, each inset
     * one more pixel, then fills the interior with the last colour. With 3 colours the rings sit
     * at insets 0 and 1, and the fill starts at inset 2 with width - 4 + 1 pixels; the +1 matches
     * drawRect covering width + 1 pixels.
     */
    private static void drawBorder(Graphics graphics, int x, int y, int width, int height) {
        for (int ring = 0; ring < PALETTE_SMALL.length - 1; ++ring) {
            graphics.setColor(PALETTE_SMALL[ring]);
            graphics.drawRect(x + ring, y + ring, width - ring * 2, height - ring * 2);
        }

        graphics.setColor(PALETTE_SMALL[PALETTE_SMALL.length - 1]);
        graphics.fillRect(x + (PALETTE_SMALL.length - 1), y + (PALETTE_SMALL.length - 1), width - (PALETTE_SMALL.length - 1) * 2 + 1, height - (PALETTE_SMALL.length - 1) * 2 + 1);
    }

    /**
     * Called on each paint, and it advances shared state as it draws: every call moves the slide
     * and counts a tick toward the next character, so text speed follows the paint rate. sliding
     * true draws the translucent wiped band and, once the wipe is done, text in 0xFFFFFF; false
     * draws opaque bordered panels and black text.
     */
    private static void drawDialog(Graphics graphics, boolean sliding) {
        if (animated2) {
            if (sliding) {
                if (slideDirection == 0) {
                    // The band grows 40 pixels per paint across the full 320 width, so it takes 8
                    // paints; slideDone is set on the paint after it reaches 320.
                    fillPattern(graphics, 0, dialogY, slideOffset, dialogHeight, 1342987002);
                    if (slideOffset < 320) {
                        slideOffset += 40;
                    } else if (slideOffset >= 320) {
                        slideDone = true;
                    }
                } else if (slideDirection == 1) {
                    // Rises 10 pixels per paint from the bottom edge until it is dialogHeight
                    // tall.
                    fillPattern(graphics, 0, 240 - slideOffset, 320, slideOffset, 1342987002);
                    if (slideOffset < dialogHeight) {
                        slideOffset += 10;
                    } else if (slideOffset >= dialogHeight) {
                        slideDone = true;
                    }
                }

                if (slideDone) {
                    if (dialogIconIndex != 0) {
                        switch (portraitAlign) {
                            case 0:
                                // Align 0 puts the portrait at the left edge, opposite the title
                                // box, with its bottom overlapping the band by 5 pixels.
                                drawStripReveal(graphics, portraitImage, 0, dialogY - portraitImage.getHeight() + 5);
                                break;
                            case 1:
                                drawStripReveal(graphics, portraitImage, 320 - portraitImage.getWidth(), dialogY - portraitImage.getHeight() + 5);
                        }
                    }

                    drawOutlinedText(graphics, dialogText, textX, textY);

                    // '&' marks a coloured character; its colour index is taken from dialogCodes
                    for (int pos = 0; pos < lineIndex; ++pos) {
                        if (dialogChars[0][pos] == '&') {
                            // Position pos maps to column pos % charsPerLine and row pos /
                            // charsPerLine; with 18 per line, pos 20 is drawn at x = 10 + 2 *
                            // charWidth on the second row. Only one digit of dialogCodes is read,
                            // so at most ten colours can be reached.
                            drawColoredChar(graphics, dialogChars[1][pos], 10 + pos % charsPerLine * CHAR_WIDTH, linesStartY + pos / charsPerLine * lineHeight + 2, colorTable[Integer.parseInt(dialogCodes.substring(pos, pos + 1))]);
                        } else {
                            drawColoredChar(graphics, dialogChars[0][pos], 10 + pos % charsPerLine * CHAR_WIDTH, linesStartY + pos / charsPerLine * lineHeight + 2, 16777215);
                        }
                    }

                    // Because of the post-increment, a reveal comes every charDelay + 2 paints;
                    // charDelay 2 reveals on every fourth paint. lineIndex stops at the length of
                    // row 0, so the loops above never index past it.
                    if (tickCounter++ > charDelay && lineIndex < dialogChars[0].length) {
                        ++lineIndex;
                        tickCounter = 0;
                    }
                }
            } else {
                if (dialogIconIndex != 0) {
                    switch (portraitAlign) {
                        case 0:
                            drawStripReveal(graphics, portraitImage, 0, dialogY - portraitImage.getHeight() + 5);
                            break;
                        case 1:
                            drawStripReveal(graphics, portraitImage, 320 - portraitImage.getWidth(), dialogY - portraitImage.getHeight() + 5);
                            break;
                    }
                }

                drawBorder(graphics, 0, dialogY, 320, dialogHeight);
                // The name box is skipped when the title equals the one string literal compared
                // here; the full-width panel is always drawn.
                if (!dialogText.equals("\u63d0\u793a")) {
                    drawBorder(graphics, dialogBoxX, DIALOG_BOX_Y, dialogBoxWidth, dialogBoxHeight);
                    drawOutlinedText(graphics, dialogText, textX, textY + 2);
                }

                for (int pos = 0; pos < lineIndex; ++pos) {
                    if (dialogChars[0][pos] == '&') {
                        drawColoredChar(graphics, dialogChars[1][pos], 10 + pos % charsPerLine * CHAR_WIDTH, linesStartY + pos / charsPerLine * lineHeight + 2, colorTable[Integer.parseInt(dialogCodes.substring(pos, pos + 1))]);
                    } else {
                        // Plain characters are black here, on the opaque panel, rather than
                        // 0xFFFFFF as over the translucent band.
                        drawColoredChar(graphics, dialogChars[0][pos], 10 + pos % charsPerLine * CHAR_WIDTH, linesStartY + pos / charsPerLine * lineHeight + 2, 0);
                    }
                }

                if (tickCounter++ > charDelay && lineIndex < dialogChars[0].length) {
                    ++lineIndex;
                    tickCounter = 0;
                }
            }
        }

    }

    /**
     * Draws text in a 320 by 35 panel starting 15 pixels above y, wrapping by accumulated font
     * width rather than at word boundaries. The running column includes the current character
     * before it is drawn. Once it reaches 305 the text drops 20 pixels and the column restarts at
     * 5. Anchor 20 is TOP | LEFT.
     */
    private static void drawWrappedText(Graphics graphics, String text, int x, int y) {
        drawPanel(graphics, x, y - 15, 320, 35);
        int lineOffset = 0;
        int column = 0;
        char[] chars = text.toCharArray();

        for (int index = 0; index < chars.length; ++index) {
            if ((column += font.charWidth(chars[index])) >= 305) {
                lineOffset += 20;
                column = 5;
            }

            graphics.setColor(0);
            graphics.drawChar(chars[index], x + 2 + column, y + lineOffset - 5, 20);
        }

    }

    private void paintPanel(Graphics graphics) {
        drawFrame(graphics);
    }

	/**
	 * Each case widens frameX and/or fadeProgress by a step that itself grows by one per frame,
	 * repaints the panel inside the revealed clip and returns to -1 at the limit. Example: with
	 * frameX 0 and transitionSpeedX 1, frameX goes 1, 3, 6, 10. frameColumn, fadeHeight, fadeSteps
	 * and the strip counts are only read here, so they must be set before fadeState is.
	 */
	private void paintTransition(Graphics graphics) {
		graphics.setClip(0, 0, 320, 240);    // 每帧需要重置一次裁剪区域
		switch (fadeState) {
			case -1:        // 无过渡动画
				// The idle state paints the normal frame instead of the panel.
				drawFrame(graphics);
				break;
			case 0:        // 竖条向右展开
				if (frameX < frameColumn) {
					frameX += transitionSpeedX++;
					// The same growing strip is repeated at fadeSteps columns spaced frameColumn
					// apart, so all strips widen together and stop at full column width.
					for (int j = fadeSteps; --j >= 0; ) {
						graphics.setClip(j * frameColumn, 0, frameX, 240);
						paintPanel(graphics);
						graphics.setClip(0, 0, 320, 240);
					}
				} else {
					fadeState = -1;
				}
				break;
			case 1:            // 横条向下展开
			{
				// With animated2 set this case skips the animation and paints the whole panel
				// every frame without ever leaving state 1.
				if (!animated2) {
					if (fadeProgress < fadeHeight) {
						fadeProgress += frameStep++;
						for (int j = fadeSteps; --j >= 0; ) {
							graphics.setClip(0, j * fadeHeight, 320, fadeProgress);
							paintPanel(graphics);
							graphics.setClip(0, 0, 320, 240);
						}
					} else {
						fadeState = -1;
					}
				} else {
					paintPanel(graphics);
				}
				break;
			}
			case 2:        // 向右下展开
				if (fadeProgress < fadeHeight) {
					fadeProgress += frameStep++;
					frameX += transitionSpeedX++;
					// A fadeSteps by fadeSteps grid of cells, each growing from its top-left
					// corner; only fadeProgress decides when the effect ends.
					for (int i = fadeSteps; --i >= 0; ) {
						for (int j = fadeSteps; --j >= 0; ) {
							graphics.setClip(j * frameColumn, i * fadeHeight, frameX, fadeProgress);
							paintPanel(graphics);
							graphics.setClip(0, 0, 320, 240);
						}
					}
				} else {
					fadeState = -1;
				}
				break;
			case 3:        // 中心拉伸展开
				if (fadeProgress < fadeHeight) {
					fadeProgress += frameStep++;
					frameX += transitionSpeedX++;
					// Centred on (160,120): the clip reaches frameX to each side and fadeProgress
					// above and below, so its size is twice each counter.
					graphics.setClip(160 - frameX, 120 - fadeProgress, frameX << 1, fadeProgress << 1);
					paintPanel(graphics);
					graphics.setClip(0, 0, 320, 240);
				} else {
					fadeState = -1;
				}
				break;
			case 4:        // 上下合并展开
				if (fadeProgress < fadeHeight) {
					fadeProgress += frameStep++;
					frameX += transitionSpeedX++;

					graphics.setClip(0, 0, 320, fadeProgress);
					paintPanel(graphics);
					graphics.setClip(0, 0, 320, 240);

					graphics.setClip(0, 240 - fadeProgress, 320, fadeProgress);
					paintPanel(graphics);
					graphics.setClip(0, 0, 320, 240);

					// The side bars fill the band between the top and bottom bars, e.g.
					// fadeProgress 30 gives y from 30 to 210, which meets the bottom bar at
					// 240-30.
					graphics.setClip(0, fadeProgress, frameX, (120 - fadeProgress) << 1);
					paintPanel(graphics);
					graphics.setClip(0, 0, 320, 240);

					graphics.setClip(320 - frameX, fadeProgress, frameX,
							(120 - fadeProgress) << 1);
					paintPanel(graphics);
					graphics.setClip(0, 0, 320, 240);
				} else {
					fadeState = -1;
				}
				break;
			case 5:        // 左右伸缩展开
				if (frameX < frameColumn) {
					frameX += transitionSpeedX++;
					graphics.setClip(0, 0, frameX, 240);
					paintPanel(graphics);
					graphics.setClip(0, 0, 320, 240);
				} else {
					fadeState = -1;
				}
				break;
			case 6:        // 右左伸缩展开
				if (frameX < frameColumn) {
					frameX += transitionSpeedX++;
					graphics.setClip(320 - frameX, 0, frameX, 240);
					paintPanel(graphics);
					graphics.setClip(0, 0, 320, 240);
				} else {
					fadeState = -1;
				}
				break;
			case 7:            // 向下展开
			{
				if (fadeProgress < fadeHeight) {
					fadeProgress += frameStep++;
					graphics.setClip(0, 0, 320, fadeProgress);
					paintPanel(graphics);
					graphics.setClip(0, 0, 320, 240);
				} else {
					fadeState = -1;
				}
				break;
			}
			case 8:            // 向上展开
			{
				if (fadeProgress < fadeHeight) {
					fadeProgress += frameStep++;
					graphics.setClip(0, 240 - fadeProgress, 320, fadeProgress);
					paintPanel(graphics);
					graphics.setClip(0, 0, 320, 240);
				} else {
					fadeState = -1;
				}
				break;
			}
			case 9:            // 上下展开
			{
				if (fadeProgress < fadeHeight) {
					fadeProgress += frameStep++;

					graphics.setClip(0, 0, 320, fadeProgress);
					paintPanel(graphics);
					graphics.setClip(0, 0, 320, 240);

					graphics.setClip(0, 240 - fadeProgress, 320, fadeProgress);
					paintPanel(graphics);
					graphics.setClip(0, 0, 320, 240);
				} else {
					fadeState = -1;
				}
				break;
			}
			case 10:        // 中间带状展开
				if (fadeProgress < fadeHeight) {
					fadeProgress += frameStep++;
					// A band centred on fadeHeight, e.g. fadeHeight 120 and fadeProgress 40 clips
					// y from 80 to 160.
					graphics.setClip(0, fadeHeight - fadeProgress, 320, fadeProgress << 1);
					paintPanel(graphics);
					graphics.setClip(0, 0, 320, 240);
				} else {
					fadeState = -1;
				}
				break;
			case 11:        // 左右窗帘展开
				if (frameX < frameColumn) {
					frameX += transitionSpeedX++;
					graphics.setClip(0, 0, frameX, 240);
					paintPanel(graphics);
					graphics.setClip(0, 0, 320, 240);
					graphics.setClip(320 - frameX, 0, frameX, 240);
					paintPanel(graphics);
					graphics.setClip(0, 0, 320, 240);
				} else {
					fadeState = -1;
				}
				break;
			case 12:        // 中间向左右展开
				if (frameX < frameColumn) {
					frameX += transitionSpeedX++;
					// Grows outward from x = frameColumn by frameX on each side.
					graphics.setClip(frameColumn - frameX, 0, frameX << 1, 240);
					paintPanel(graphics);
					graphics.setClip(0, 0, 320, 240);
				} else {
					fadeState = -1;
				}
				break;
			case 13:        // 中间带状窗帘展开
				if (fadeProgress < fadeHeight) {
					fadeProgress += frameStep++;
					frameX += transitionSpeedX++;
					graphics.setClip(0, fadeHeight - fadeProgress, 320, fadeProgress << 1);
					paintPanel(graphics);
					graphics.setClip(0, 0, 320, 240);
					// The two vertical pieces above and below the middle band are centred on
					// frameColumn, so the revealed area grows as a cross.
					graphics.setClip(frameColumn - frameX, 0, frameX << 1, fadeHeight - fadeProgress);
					paintPanel(graphics);
					graphics.setClip(0, 0, 320, 240);
					graphics.setClip(frameColumn - frameX, fadeHeight + fadeProgress, frameX << 1,
							fadeHeight - fadeProgress);
					paintPanel(graphics);
					graphics.setClip(0, 0, 320, 240);
				} else {
					fadeState = -1;
				}
				break;
			case 14:        // 四角展开
				// Ends on frameX alone although fadeProgress grows too; each of the four
				// rectangles is frameX wide and fadeProgress high, anchored at one screen corner.
				if (frameX < frameColumn) {
					fadeProgress += frameStep++;
					frameX += transitionSpeedX++;
					int width = frameX;
					int height = fadeProgress;
					graphics.setClip(0, 0, width, height);
					paintPanel(graphics);
					graphics.setClip(0, 0, 320, 240);

					graphics.setClip(0, 240 - fadeProgress, width, height);
					paintPanel(graphics);
					graphics.setClip(0, 0, 320, 240);

					graphics.setClip(320 - frameX, 0, width, height);
					paintPanel(graphics);
					graphics.setClip(0, 0, 320, 320);

					graphics.setClip(320 - frameX, 240 - fadeProgress, width, height);
					paintPanel(graphics);
					graphics.setClip(0, 0, 320, 240);
				} else {
					fadeState = -1;
				}
				break;
			case 15:        // 左下展开
				if (fadeProgress < fadeHeight) {
					fadeProgress += frameStep++;
					frameX += transitionSpeedX++;
					graphics.setClip(0, 240 - fadeProgress, frameX, fadeProgress);
					paintPanel(graphics);
					graphics.setClip(0, 0, 320, 240);
				} else {
					fadeState = -1;
				}
				break;
			case 16:        // 中心向左上展开
				if (fadeProgress < fadeHeight) {
					fadeProgress += frameStep++;
					frameX += transitionSpeedX++;
					// The bottom-right corner stays fixed at (frameColumn, fadeHeight) while the
					// rectangle grows up and to the left.
					graphics.setClip(frameColumn - frameX, fadeHeight - fadeProgress, frameX, fadeProgress);
					paintPanel(graphics);
					graphics.setClip(0, 0, 320, 240);
				} else {
					fadeState = -1;
				}
				break;
			case 17:        // 左上展开
				if (fadeProgress < fadeHeight) {
					fadeProgress += frameStep++;
					frameX += transitionSpeedX++;
					graphics.setClip(0, 0, frameX, fadeProgress);
					paintPanel(graphics);
					graphics.setClip(0, 0, 320, 240);
				} else {
					fadeState = -1;
				}
				break;
			case 18:        // 右上展开
				if (fadeProgress < fadeHeight) {
					fadeProgress += frameStep++;
					frameX += transitionSpeedX++;
					graphics.setClip(320 - frameX, 0, frameX, fadeProgress);
					paintPanel(graphics);
					graphics.setClip(0, 0, 320, 240);
				} else {
					fadeState = -1;
				}
				break;
			case 19:        // 左右交互收缩
				if (frameX < frameColumn) {
					frameX += transitionSpeedX++;
					for (int i = stripCountY; --i >= 0; ) {
						// Even strips grow from the left edge and odd strips from the right; each
						// strip is fadeHeight tall.
						if ((i & 0x1) == 0) {
							graphics.setClip(0, i * fadeHeight, frameX, fadeHeight);
						} else {
							graphics.setClip(320 - frameX, i * fadeHeight, frameX, fadeHeight);
						}
						paintPanel(graphics);
						graphics.setClip(0, 0, 320, 240);
					}
				} else {
					fadeState = -1;
				}
				break;
			case 20:        // 上下交互伸缩
				if (fadeProgress < fadeHeight) {
					fadeProgress += frameStep++;
					for (int i = stripCountX; --i >= 0; ) {
						// Even columns grow down from the top and odd columns grow up from
						// fadeHeight.
						if ((i & 0x1) == 0) {
							graphics.setClip(i * frameColumn, 0, frameColumn, fadeProgress);
						} else {
							graphics.setClip(i * frameColumn, fadeHeight - fadeProgress, frameColumn,
									fadeProgress);
						}
						paintPanel(graphics);
						graphics.setClip(0, 0, 320, 240);
					}
				} else {
					fadeState = -1;
				}
				break;
		}
	}

	/**
	 * On key code 144 any running transition is cancelled first. Then a press either completes the
	 * current chunk at once by moving lineIndex to its end, or closes the dialog when the last
	 * chunk is already shown, or loads the next chunk. A press in the middle of a reveal therefore
	 * never skips unseen text.
	 */
	private static void updateTextReveal() {
		if (isKeyPressed(144)) {
			if (fadeState != -1) {
				fadeState = -1;
			}
			if (lineIndex < dialogChars[0].length) {
				lineIndex = dialogChars[0].length;
			} else if (allLoaded) {
				dialogClosing = true;
				if (currentState == 24) {
					hideDialog();
				}
				if (!scriptRunning) {
					hideDialog();
				}
			} else {
				loadTextChunk();
			}
			resetKeys();
		}
	}

	// Splits text with '@'-marked segments into plain text, per-char markers,
	// colour codes and segment indices.
	private static void parseMarkedText(String text) {
		// Output buffers: 1 is display text, 2 the per-character markers, 3 the colour codes
		// packed eight characters per segment, and 4 the per-character segment indices. flag means
		// inside an @ pair; flag1 means the current segment's colour is settled.
		StringBuffer stringbuffer = new StringBuffer(text);
		StringBuffer stringbuffer1 = new StringBuffer();
		StringBuffer stringbuffer2 = new StringBuffer();
		StringBuffer stringbuffer3 = new StringBuffer();
		StringBuffer stringbuffer4 = new StringBuffer();
		int i = 0;
		boolean flag = false;
		boolean flag1 = false;
		for (int j = 0; j < stringbuffer.length(); j++) {
			char c = stringbuffer.charAt(j);
			// A closing @ ends the segment and moves i to the next segment index.
			if (flag) {
				if (c == '@') {
					flag = false;
					flag1 = false;
					i++;
					continue;
				}
			} else if (c == '@') {
				flag = true;
				continue;
			}
			// Plain characters pass through unchanged to both the display and index strings, with
			// the fixed plain marker in buffer 2.
			if (!flag) {
				stringbuffer1.append(c);
				stringbuffer4.append(c);
				stringbuffer2.append('我');
				continue;
			}
			// A segment whose text starts with '0' is read as carrying its own colour code.
			if (c == '0') {
				flag1 = true;
			}
			if (flag1) {
				// Code characters go to buffer 3 until it holds eight per segment so far. Example:
				// "Hi @0x00ff00Bob@!" yields "Hi &&&!", markers "我我我Bob我", code "0x00ff00" and
				// indices "Hi 000!".
				if (stringbuffer3.length() / 8 == i) {
					stringbuffer3.append(c);
					continue;
				}
				// append(int) writes the segment number in decimal, and the display text gets '&'
				// as a placeholder for the marked character.
				stringbuffer4.append(i);
				stringbuffer1.append('&');
				stringbuffer2.append(c);
				continue;
			}
			// A segment with no code gets the default "0xff0000" so the eight-per-segment spacing
			// of buffer 3 holds.
			stringbuffer3.append("0xff0000");
			stringbuffer4.append(i);
			stringbuffer1.append('&');
			stringbuffer2.append(c);
			flag1 = true;
		}

		dialogLines2[0] = stringbuffer1.toString();
		dialogLines2[1] = stringbuffer2.toString();
		dialogLines2[2] = stringbuffer3.toString();
		dialogLines2[3] = stringbuffer4.toString();
	}

	/**
	 * Takes the next window of charsPerLine * dialogMode characters starting at the previous
	 * chunkEnd and clamps it to the text length. Example: 20 per line, mode 2 and 50 characters
	 * give 0-40, then 40-50 with allLoaded set. The array allocated first only supplies the window
	 * size through its length. The other strings are cut with the same bounds, so they must be at
	 * least as long as the display text.
	 */
	private static void loadTextChunk() {
		lineIndex = 0;
		dialogChars[0] = new char[charsPerLine * dialogMode];
		chunkStart = chunkEnd;
		chunkEnd += dialogChars[0].length;
		if (chunkEnd >= dialogLines2[0].length()) {
			chunkEnd = dialogLines2[0].length();
			allLoaded = true;
		}
		dialogChars[0] = dialogLines2[0].substring(chunkStart, chunkEnd).toCharArray();
		dialogChars[1] = dialogLines2[1].substring(chunkStart, chunkEnd).toCharArray();
		dialogCodes = dialogLines2[3].substring(chunkStart, chunkEnd);
	}

	private static void drawColoredChar(Graphics graphics, char text, int x, int y, int color) {
		graphics.setColor(color);
		graphics.drawChar(text, x, y, Graphics.LEFT | Graphics.TOP);
	}

	/**
	 * Four copies in white offset by one pixel, then one in black on top, give a white outline;
	 * the colour is left black afterwards.
	 */
	private static void drawOutlinedText(Graphics graphics, String string, int x, int y) {
		graphics.setColor(0xFFFFFF);
		graphics.drawString(string, x - 1, y, Graphics.LEFT | Graphics.TOP);
		graphics.drawString(string, x + 1, y, Graphics.LEFT | Graphics.TOP);
		graphics.drawString(string, x, y - 1, Graphics.LEFT | Graphics.TOP);
		graphics.drawString(string, x, y + 1, Graphics.LEFT | Graphics.TOP);
		graphics.setColor(0);
		graphics.drawString(string, x, y, Graphics.LEFT | Graphics.TOP);
	}

	private static void drawTitleText(Graphics graphics) {
		drawOutlinedText(graphics, dialogTitle, titleX, titleY);
	}

	/**
	 * blockInput stays set until hideTextDialog; lines are wrapped to 310 pixels, leaving 5 on each
	 * side.
	 */
	private static void showDialog(String text) {
		blockInput = true;
		dialogLines = wrapLines(text, font, 310, '~');
		resetKeys();
	}

	/**
	 * Also removes the first entry of textQueue, guarded so an empty list is left alone.
	 */
	private static void hideTextDialog() {
		blockInput = false;
		dialogLines = null;
		if (!textQueue.isEmpty()) {
			textQueue.removeAt(0);
		}
	}

	/**
	 * Box height is lineHeight * (lines + 1) + 10, centred on y 120. Example: lineHeight 16 and 3
	 * lines give 74, with the top at 83. alignMode 1 drops the border, and each line is centred
	 * because subtraction binds before the shift.
	 */
	private static void drawDialog(Graphics graphics) {
		int i = lineHeight * (dialogLines.length + 1) + 10;
		int j = 120 - i / 2;
		if (alignMode != 1) {
			drawBorder(graphics, 0, j, 320, i);
		}
		for (int k = 0; k < dialogLines.length; k++) {
			int l = 320 - font.stringWidth(dialogLines[k]) >> 1;
			drawOutlinedText(graphics, dialogLines[k], l, j + 5 + k * lineHeight);
		}
	}

	private static void dismissDialog() {
		if (isKeyPressed(144)) {
			hideTextDialog();
			resetKeys();
		}
	}

	private static void showNotice(String text) {
		noticeVisible = true;
		noticeText = text;
		canLoadAction = false;
		noticeTimer = 0;
		noticeX = (320 - font.stringWidth(text)) / 2;
		resetKeys();
	}

	private static void hideNotice() {
		noticeVisible = false;
		noticeText = null;
		canLoadAction = true;
		noticeTimer = 0;
	}

	private static void drawNotice(Graphics graphics) {
		drawBorder(graphics, 0, NOTICE_Y, 320, NOTICE_HEIGHT);
		drawOutlinedText(graphics, noticeText, noticeX, noticeTextY);
	}

	/**
	 * Key code 208 closes the notice at once; otherwise the post-increment hides it on the 32nd
	 * call, when the old timer value 31 exceeds 30.
	 */
	private static void updateNotice() {
		if (isKeyPressed(208)) {
			resetKeys();
			hideNotice();
		} else {
			if (noticeTimer++ > 30) {
				hideNotice();
			}
		}
	}

	private static void hidePopup() {
		popupVisible = false;
		popupText = null;
		popupTimer = 0;
	}

	/**
	 * Drawing also advances the timer, so the popup hides itself on its 47th draw; the border pads
	 * the text by 10 pixels on each side. popupText must be non-null here.
	 */
	private static void drawPopup(Graphics graphics) {
		drawBorder(graphics, popupX - 10, 0, font.stringWidth(popupText) + 20, dialogBoxHeight);
		drawOutlinedText(graphics, popupText, popupX, 5);
		if (popupTimer++ > 45) {
			hidePopup();
		}
	}

	/**
	 * menuTopY is (240 - n * (lineHeight + 2)) / 2 because the shift binds last. Example: 5 lines
	 * at lineHeight 16 give 90, so the top is 75. The reveal starts at zero height.
	 */
	private static void showMenu(String text) {
		menuLines = wrapLines(text, font, 294, '^');
		menuTopY = 240 - menuLines.length * (lineHeight + 2) >> 1;
		menuFullHeight = menuLines.length * (lineHeight + 2);
		menuLineCount = menuLines.length;
		menuRevealed = 0;
		menuVisible = true;
		canOpenMenu = false;
		resetKeys();
	}

	private static void hideMenu() {
		menuVisible = false;
		canOpenMenu = true;
		menuRevealed = 0;
		menuLines = null;
		menuTopY = 0;
	}

	private static void drawMenu(Graphics graphics) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, 320, 240);
		graphics.setColor(0xFFFFFF);
		// The clip height menuRevealed hides every line below the part revealed so far.
		graphics.setClip(0, menuTopY, 320, menuRevealed);
		for (int i = 0; i < menuLineCount; i++) {
			graphics.drawString(menuLines[i], 12, menuTopY + (lineHeight + 2) * i, 0);
		}
		graphics.setClip(0, 0, 320, 240);
	}

	/**
	 * The first press reveals the whole menu; a press after that only sets canOpenMenu and leaves
	 * hiding to hideMenu. Without input, the reveal grows by one pixel per call.
	 */
	private static void updateMenu() {
		if (isKeyPressed(144)) {
			if (menuRevealed < menuFullHeight) {
				menuRevealed = menuFullHeight;
			} else {
				canOpenMenu = true;
			}
			resetKeys();
		} else if (menuRevealed < menuFullHeight) {
			menuRevealed++;
		}
	}

	/**
	 * Resets a wipe level of 10 or more to 0; in state 14 it also unpauses and switches to screen
	 * 4.
	 */
	private static void resetSlide() {
		if (unlockLevel >= 10) {
			unlockLevel = 0;
		}
		slideImage = null;
		slideTextY = 0;
		slideImageX = 0;
		slideImageY = 0;
		slideLines = null;
		showInfo = false;
		if (currentState == 14) {
			paused = false;
			getInstance().changeScreen((byte) 4, 6, null);
		}
	}

	private static void drawSlide(Graphics graphics) {
		fillScreen(graphics, 0);
		if (slideImage != null) {
			graphics.drawImage(slideImage, slideImageX, slideImageY, Graphics.LEFT | Graphics.TOP);
		}
		if (slideTextVisible) {
			graphics.setColor(0xFFFFFF);
			for (int i = 0; i < slideLines.length; i++) {
				graphics.drawString(slideLines[i], 10, slideTextY + (lineHeight + 2) * i,
						Graphics.LEFT | Graphics.TOP);
			}
		}
		// The slide ends by itself once slideTimer passes 60, counted in draws.
		slideTimer++;
		if (slideTimer > 60) {
			resetSlide();
		}
	}

	private static void skipSlide() {
		// Presses are ignored until slideTimer passes 20.
		if (slideTimer > 20 && isKeyPressed(144)) {
			resetSlide();
		}
	}

	private static void resetWipe() {
		wipeType = -1;
		unlockLevel = 0;
		showTips = true;
		canContinue = false;
	}

	/**
	 * Odd types count unlockLevel up from 0 to 10 and end fully black; even types count down from
	 * 10 to 0. Type 0 also clears darkenScreen.
	 */
	private static void startWipe(int i) {
		if (i == 0) {
			darkenScreen = false;
		}
		wipeType = i;
		unlockLevel = 10;
		if (i % 2 == 1) {
			unlockLevel = 0;
		}
		showTips = true;
		canContinue = false;
	}

	/**
	 * showTips means the wipe is running and canContinue means it has finished; an odd wipe also
	 * sets darkenScreen when it completes.
	 */
	private static void updateWipe() {
		if (showTips) {
			if (wipeType % 2 == 1) {
				unlockLevel++;
				if (unlockLevel >= 10) {
					canContinue = true;
					showTips = false;
					unlockLevel = 10;
					darkenScreen = true;
					return;
				}
			} else {
				unlockLevel--;
				if (unlockLevel < 0) {
					canContinue = true;
					showTips = false;
					unlockLevel = 0;
				}
			}
		}
	}

	private static void drawWipe(Graphics graphics) {
		if (wipeType == -1) {
			return;
		}
		graphics.setColor(0);
		// Coverage in 16.16 fixed point, e.g. level 5 gives 32768, which is half.
		int i = Math.min((unlockLevel << 16) / 10, 65536);
		if (!canContinue) {
			// A 15 by 20 grid of cells 21 or 22 pixels wide and 12 tall. Each black rectangle
			// grows from its cell's top-left corner, scaled up by j * k, so cells toward the
			// bottom right fill sooner. Example: at level 5, cell (4,4) gets 32768 + 16384, which
			// is three quarters. The largest product, 2 * 65536 * 266, still fits in an int.
			for (int j = 0; j < 20; j++) {
				for (int k = 0; k < 15; k++) {
					int l = k * 320 / 15;
					int i1 = j * 240 / 20;
					int j1 = (k + 1) * 320 / 15 - l;
					int k1 = (j + 1) * 240 / 20 - i1;
					int l1 = Math.min(i + (2 * i * (j * k) / 64), 65536);
					graphics.fillRect(l + 0, i1 + 0, j1 * l1 / 65536, k1 * l1 / 65536);
				}
			}

		} else if (wipeType % 2 == 1) {
			graphics.fillRect(0, 0, 320, 240);
		}
	}

	private static void startFade(int i) {
		fadeActive = true;
		fadeDone = false;
		fadeFrame = 0;
		fadeDuration = i;
	}

	private static void resetFade() {
		fadeActive = false;
		fadeDone = true;
		fadeFrame = -1;
		fadeDuration = -1;
	}

	/**
	 * Fills the screen white on odd frames only, so the screen alternates each frame. fadeDone is
	 * set after more than fadeDuration + 1 draws; fadeActive is cleared only by resetFade.
	 */
	private static void drawFade(Graphics graphics) {
		if (fadeFrame % 2 != 0) {
			graphics.setColor(0xFFFFFF);
			graphics.fillRect(0, 0, 320, 240);
		}
		if (fadeFrame++ > fadeDuration) {
			fadeDone = true;
		}
	}

	private static void startFlash(int i) {
		flashActive = true;
		flashDone = false;
		flashFrame = 0;
		flashDuration = i;
	}

	private static void resetFlash() {
		flashActive = false;
		flashDone = true;
		flashFrame = -1;
		flashDuration = -1;
	}

	/**
	 * flashDone, cleared by startFlash, becomes true on the call where the old frame count
	 * exceeds flashDuration, i.e. call d + 2 for duration d.
	 */
	private static void updateFlash() {
		if (flashFrame++ > flashDuration) {
			flashDone = true;
		}
	}

	/**
	 * Only shape 2 is tested; shape 0 and every unmatched case return false, and other shapes or
	 * equal widths go to reportError. The slant is (py - cy) / (height / |startValue - endValue|),
	 * scaled by 100/150 with truncation, and height must be at least that difference or the inner
	 * division is by zero. Example: 20 to 40, height 60, py - cy = 30 gives 30 / 3 = 10, then 6,
	 * so with side 1 the right edge is cx + 26.
	 */
	private static boolean hitTestWedge(int px, int py, int cx, int cy, int startValue, int endValue, int height,
										int shape, int side) {
		int j1 = cx;
		int k1 = 0;
		int l1 = 0;
		int i2 = 0;
		if (shape != 0) {
			if (shape == 2) {
				if (startValue > endValue) {
					if (side == 1) {
						i2 = (cx - ((py - cy) / (height / (startValue - endValue)) * 100) / 150);
						if (px < startValue + i2) {
							if (py < cy + height && py >= cy) {
								if (px >= cx) {
									return true;
								}
							}
						}

					} else {
						if (side == 2) {
							i2 = (((py - cy) / (height / (startValue - endValue)) * 100) / 150);
							if (px < cx + startValue) {
								if (py < cy + height && py >= cy) {
									if (px >= cx + i2) {
										return true;
									}
								}
							}
						} else {
							logInfo("参数有错");
						}
					}
				} else if (startValue < endValue) // 倾斜梯形
				{
					if (side == 1) // 向左
					{
						k1 = startValue;
						l1 = endValue;
						int k2 = (py - cy) / (height / (l1 - k1));
						k2 = (k2 * 100) / 150;
						// The widening is clamped to the difference of the two widths.
						if (k2 > l1 - k1) {
							k2 = l1 - k1;
						}
						if (px < startValue + j1 + k2) {
							if (py < cy + height && py >= cy) {
								if (px >= cx) {
									return true;
								}
							}
						}

					} else {
						if (side == 2) // 向右
						{
							k1 = startValue;
							l1 = endValue;
							int k2 = (py - cy) / (height / (l1 - k1));
							k2 = (k2 * 100) / 150;
							if (k2 > l1 - k1) {
								k2 = l1 - k1;
							}
							if (px < cx + startValue) {
								if (py < cy + height && py >= cy) {
									// Side 2 widens to the left of cx instead, keeping the right
									// edge at cx + startValue.
									if (px >= cx - k2) {
										return true;
									}
								}
							}
						}// 向右
						else {
							logInfo("参数有错");
						}
					}// 向左
				} else {
					logInfo("不能为正方形");
				}
			} else {
				logInfo("参数类型错误");
			}
		}
		return false;
	}

	public static void startShake(int duration) {
		needsRepaint = true;
		shakeDone = false;
		shakeFrame = 0;
		shakeDuration = duration;
	}

	public static void stopShake() {
		needsRepaint = false;
		shakeDone = true;
		shakeFrame = -1;
		shakeDuration = -1;
	}

	/**
	 * Offsets alternate between the two table entries on even and odd frames; shakeDone is set
	 * after more than shakeDuration + 1 draws. Call only after startShake, since stopShake leaves
	 * shakeFrame at -1.
	 */
	private static void drawShake(Graphics graphics) {
		graphics.translate(shakeXTable[shakeFrame % 2], shakeYTable[shakeFrame % 2]);
		if (shakeFrame++ > shakeDuration) {
			shakeDone = true;
			graphics.translate(0, 0);
		}
	}

	/**
	 * Stores the floor, image set and y position for the next screen, then switches the shared
	 * canvas to screen 10.
	 */
	private static void openScreen(int floor, int startX, int startY, int code) {
		currentFloor = floor;
		pointerStartX = startX;
		pointerStartY = startY;
		Main.canvas.changeScreen((byte) 10, 7, null);
	}

	/**
	 * choiceTexts has exactly count slots, and labels two to five fill them in order only while
	 * the index stays below count. The selection restarts at 0 before the switch to screen 22.
	 */
	public final void setChoices(int count, String label1, String label2, String label3, String label4,
								 String label5) {
		choiceCount = count;
		choiceTexts = new String[count];

		if ((label2 != null && !label2.equals("")) && count >= 1) {
			choiceTexts[0] = label2;
		}
		if ((label3 != null && !label3.equals("")) && count >= 2) {
			choiceTexts[1] = label3;
		}
		if ((label4 != null && !label4.equals("")) && count >= 3) {
			choiceTexts[2] = label4;
		}
		if ((label5 != null && !label5.equals("")) && count >= 4) {
			choiceTexts[3] = label5;
		}
		choiceIndex = 0;
		choicesActive = true;
		changeScreen((byte) 22, 4, null);
	}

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

        cameraSettled = snap;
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
        } else if (left >= (hasBounds ? cameraBounds[2] : mapPixelWidth - 320)) {
            left = (hasBounds ? cameraBounds[2] : mapPixelWidth - 320) - 1;
            if (left < 0) {
                left = 0;
            }
        }

        int top;
        if ((top = targetY - targetOffsetY) < (hasBounds ? cameraBounds[1] : 0)) {
            top = hasBounds ? cameraBounds[1] : 0;
        } else if (top >= (hasBounds ? cameraBounds[3] : mapPixelHeight - 240)) {
            top = (hasBounds ? cameraBounds[3] : mapPixelHeight - 240) - 1;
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
            } else if (absX <= absY && absY > 30) {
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
        // cameraSettled.
        if (left >> 2 == cameraX >> 2 || (left >> 2) - 1 == cameraX >> 2 || left >> 2 == (cameraX >> 2) - 1) {
            cameraSettled = true;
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
                stream = openEntry(Resources.resourcePaths[119], index);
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
                                floorFrames[layer][row][col] = stream.readByte();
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
            floorImages = new Image[ResourceNames.floorImageIds[currentFloor].length];
            floorScaleFactors = new byte[floorImages.length];

            for (int i = 0; i < floorImages.length; ++i) {
                try {
                    int imageId = ResourceNames.floorImageIds[currentFloor][i];
                    // Only an id equal to the previous slot's id reuses that Image; a repeated id
                    // that is not adjacent is loaded again.
                    if (i > 0 && ResourceNames.floorImageIds[currentFloor][i - 1] == imageId) {
                        floorImages[i] = floorImages[i - 1];
                    } else if (packed) {
                        DataInputStream stream = null;

                        try {
                            // Each packed entry is an unsigned short length followed by that many
                            // image bytes.
                            byte[] data = new byte[(stream = openEntry(Resources.resourcePaths[1], imageId)).readUnsignedShort()];
                            stream.readFully(data);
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
                        floorImages[i] = invertImage(Image.createImage(new StringBuffer()
                                .append("/")
                                .append(ResourceNames.tileNames[imageId])
                                .toString()));
                    } else {
                        floorImages[i] = Image.createImage(new StringBuffer()
                                .append("/")
                                .append(ResourceNames.tileNames[imageId])
                                .toString());
                    }
                } catch (IOException e) {
                    logError(new StringBuffer()
                            .append("!!! /")
                            .append(ResourceNames.tileNames[ResourceNames.floorImageIds[currentFloor][i]])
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
        mapTileRows = floorRows[0];
        mapTileCols = floorCols[0];
        tileW = tileWidths[0];
        tileH = tileHeights[0];
        mapPixelWidth = mapTileCols * tileW;
        mapPixelHeight = mapTileRows * tileH;
        altRows = floorRows[0];
        pageIndex = floorCols[0];
        altTileW = tileWidths[0];
        altTileH = tileHeights[0];
        pageOffset = altRows * altTileW;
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
        int shiftedX = x + mapPixelWidth;
        int shiftedY = y + (mapPixelHeight + (altTileH >> 1));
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
            DataInputStream stream = new DataInputStream("".getClass().getResourceAsStream(Resources.resourcePaths[125]));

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
                    tableData = null;
                    System.gc();
                } catch (IOException e) {
                }

            }

            return text;
        }
    }

    private static void loadStringTable() {
        DataInputStream stream = new DataInputStream("".getClass().getResourceAsStream(Resources.resourcePaths[125]));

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
                tableData = null;
                System.gc();
            } catch (IOException e) {
            }

        }

    }

    private static void loadSceneData(int index) {
        DataInputStream stream = null;

        try {
            try {
                stream = openEntry(Resources.resourcePaths[2], index);
                // The buffer size comes from readSize(index), not from the stream, and readFully
                // fails if the entry holds fewer bytes.
                compressedData = new byte[getEntrySize(index)];
                stream.readFully(compressedData, 0, compressedData.length);
            } catch (Exception e) {
                logError("scene");
            }
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                    tableData = null;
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
        int count = readByte(compressedData, offset);
        dataCount = count;
        ++offset;
        dataList = new byte[count];

        int i;
        for (i = 0; i < count; ++i) {
            dataList[i] = readByte(compressedData, offset);
            ++offset;
        }

        count = readBigEndian(compressedData, offset, 2);
        shortCount = count;
        offset += 2;
        floorList = new short[count];

        for (i = 0; i < count; offset += 2) {
            floorList[i] = (short) readBigEndian(compressedData, offset, 2);
            ++i;
        }

        count = readBigEndian(compressedData, offset, 2);
        floorTotal = count;
        offset += 2;
        entryOffsets = new int[count];
        entryBounds1 = new short[count * 4];
        entryBounds2 = new short[count * 4];

        for (i = 0; i < count; ++i) {
            entryOffsets[i] = offset;
            // The constant 12+3+1 is 16, so entryBounds1 reads four shorts at entry offsets 16,
            // 18, 20 and 22, and entryBounds2 reads offsets 24 to 30.
            entryBounds1[i * 4] = (short) readBigEndian(compressedData, offset + 12 + 3 + 1, 2);
            entryBounds1[i * 4 + 1] = (short) readBigEndian(compressedData, offset + 14 + 3 + 1, 2);
            entryBounds1[i * 4 + 2] = (short) readBigEndian(compressedData, offset + 16 + 3 + 1, 2);
            entryBounds1[i * 4 + 3] = (short) readBigEndian(compressedData, offset + 18 + 3 + 1, 2);
            entryBounds2[i * 4] = (short) readBigEndian(compressedData, offset + 20 + 3 + 1, 2);
            entryBounds2[i * 4 + 1] = (short) readBigEndian(compressedData, offset + 22 + 3 + 1, 2);
            entryBounds2[i * 4 + 2] = (short) readBigEndian(compressedData, offset + 24 + 3 + 1, 2);
            entryBounds2[i * 4 + 3] = (short) readBigEndian(compressedData, offset + 26 + 3 + 1, 2);
            // An entry begins with its own length as two bytes, so an entry at offset 100 with
            // length 40 means the next one starts at 156.
            offset = offset + 16 + readBigEndian(compressedData, offset, 2);
        }

        // This hands the entry count to loadAnimImages, which scans that many floorSprites slots.
        bonusTimer = count;
        return offset;
    }

    private static void clearSceneData() {
        if (nextState == 10) {
            pointer = null;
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
        animCount = readByte(compressedData, offset);
        if (animCount == 0) {
            return offset + 1;
        }

        offset++;
        groupIds = new short[animCount];
        groupSizes = new short[animCount];
        groupFrameIds = new short[animCount][];
        groupData = new byte[animCount][][];

        for (int group = 0; group < animCount; ++group) {
            groupIds[group] = readShort(compressedData, offset);
            offset += 2;
            // The count is a signed byte, so a stored value above 127 becomes negative and the
            // array allocation throws.
            byte frameCount = readByte(compressedData, offset);
            offset++;
            groupSizes[group] = frameCount;
            groupFrameIds[group] = new short[frameCount];
            groupData[group] = new byte[frameCount][];

            for (int frame = 0; frame < frameCount; ++frame) {
                groupFrameIds[group][frame] = readShort(compressedData, offset);
                offset += 2;
                byte size = readByte(compressedData, offset);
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
    private static Anim loadAnim(int index) {
        DataInputStream stream = null;
        if (floorObjects == null) {
            try {
                animTotal = (stream = openResource(Resources.resourcePaths[0])).readShort();
                floorObjects = new Anim[animTotal];
                animVersions = new int[animTotal];
            } catch (Exception e) {
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                        stream = null;
                        tableData = null;
                        System.gc();
                    } catch (IOException e) {
                    }
                }

            }
        }

        try {
            if (floorObjects[index] == null) {
                (stream = openEntry(Resources.resourcePaths[0], index)).readUnsignedShort();
                Anim map;
                (map = new Anim()).load(stream);
                floorObjects[index] = map;
                animVersions[index] = map.version;
            }
        } catch (Exception e) {
            logError("anim");
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                    tableData = null;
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
    private static Anim[] loadAnimations(short[] ids) {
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
            stream = openResource(Resources.resourcePaths[0]);
            animTotal = stream.readShort();
            if (floorObjects == null) {
                floorObjects = new Anim[animTotal];
                animVersions = new int[animTotal];
            }
            tableCount = animTotal;
            // The header is followed by animTotal six-byte records, read into tableData so that
            // the stream sits on the first entry, whether or not the cache is new.
            tableData = new byte[tableCount * 6];
            stream.readFully(tableData, 0, tableCount * 6);

            for (i = 0; i < gaps.length; ++i) {
                Anim map;
                if (gaps[i] == 0) {
                    if (floorObjects[ids[i]] == null) {
                        stream.readUnsignedShort();
                        (map = new Anim()).load(stream);
                        floorObjects[ids[i]] = map;
                        animVersions[ids[i]] = map.version;
                    } else {
                        // A cached entry is still passed over, so the next gap counts from after it.
                        stream.skipBytes(stream.readUnsignedShort());
                    }
                } else if (gaps[i] > 0) {
                    for (j = 0; j < gaps[i]; ++j) {
                        stream.skipBytes(stream.readUnsignedShort());
                    }

                    stream.readUnsignedShort();
                    (map = new Anim()).load(stream);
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
                    tableData = null;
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
            animImages = new Image[ResourceNames.imageNames.length];
        }

        Anim map = floorObjects[index];
        if ((map.version & 1) == 0) {
            for (int i = 0; i < map.tileIds.length; ++i) {
                int imageId = map.tileIds[i];
                if (animImages[imageId] == null) {
                    if (packed) {
                        DataInputStream stream = null;

                        try {
                            // Packed images come from "/ai.bin", each as an unsigned-short length
                            // followed by the image bytes; a failure leaves the slot null.
                            byte[] data = new byte[(stream = openEntry("/ai.bin", imageId)).readUnsignedShort()];
                            stream.readFully(data);
                            animImages[imageId] = Image.createImage(data, 0, data.length);
                        } catch (Exception e) {
                        } finally {
                            if (stream != null) {
                                try {
                                    stream.close();
                                    tableData = null;
                                    System.gc();
                                } catch (IOException e) {
                                }
                            }

                        }
                    } else {
                        try {
                            // The loose-file path swaps each ".png" in the name for ".dat", and
                            // loadImageFile then rebuilds the image bytes.
                            animImages[imageId] = loadImage(joinStrings(new StringBuffer()
                                    .append("/")
                                    .append(ResourceNames.imageNames[imageId])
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
                if (floorSprites[i] != null && floorSprites[i].renderer != null && floorSprites[i].type == index) {
                    floorSprites[i].images = new Image[map.tileIds.length];

                    for (int j = 0; j < map.tileIds.length; ++j) {
                        floorSprites[i].images[j] = animImages[map.tileIds[j]];
                    }
                }
            }

            for (int i = 0; i < bonusCount; ++i) {
                if (bonusSprites[i] != null && bonusSprites[i].renderer != null && bonusSprites[i].type == index) {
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
    private static Image loadImage(String path) {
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

   private static Image loadImage(int index) {
      // The image is loaded on first use. After a failure the slot stays null, so the next call
      // tries the load again and callers receive null meanwhile.
      if (imageCache[index] == null) {
         try {
            imageCache[index] = loadImage(joinStrings(Resources.resourcePaths[index],
                    ".png", ".dat"));
         } catch (Exception e) {
            logError(new StringBuffer().append("!!! ")
                    .append(Resources.resourcePaths[index]).toString());
         }
      }
      return (Image) imageCache[index];
   }

   private static void releaseImage(Image image) {
      if (image != null) {
         // Matching is done by equals, and only the first slot holding the image is cleared.
         for (int i = 0; i < imageCache.length; i++) {
            if (image.equals(imageCache[i])) {
               imageCache[i] = null;
               return;
            }
         }
      }
   }

   private static void clearCacheSlot(int index) {
      imageCache[index] = null;
   }

   private static void clearSprites() {
      bonusCount = 0;
      bonusTimer = 0;
      int i = 0;

      // The pool arrays are kept. Each slot is cleared and marked unused with index -1, so it can
      // be filled again without reallocating.
      while (i < maxSprites) {
         floorSprites[i].clear();
         floorSprites[i].images = null;
         floorSprites[i].index = -1;
         i++;
      }
   }

   private static void freeSprites() {
      bonusCount = 0;
      bonusTimer = 0;
      // Both arrays become null, so allocSprites must run before findSpriteByGroupId or
      // collectVisibleSprites is used again.
      bonusSprites = null;
      floorSprites = null;
   }

   private static void allocSprites() {
      bonusCount = 0;
      bonusTimer = 0;
      // Both arrays take the current spriteCount, so spriteCount must be set before this call.
      floorSprites = new Sprite[maxSprites];
      bonusSprites = new Sprite[maxSprites];

      for (int i = 0; i < maxSprites; i++) {
         floorSprites[i] = new Sprite();
         floorSprites[i].index = -1;
      }
   }

   private static Sprite createSprite(int mapIndex, int groupId, boolean track) {
      // The map is loaded and its flag applied before setup runs, so setup sees the loaded map.
      loadAnim(mapIndex);
      loadAnimImages(mapIndex, false);
      Sprite sprite;
      (sprite = new Sprite()).setup(0, mapIndex, groupId);
      if (track) {
         objects.add(sprite);
      }
      return sprite;
   }

   public static Sprite findSpriteByGroupId(int groupId) {
      // A linear scan that returns the first slot whose groupId matches, or null when none does.
      for (int i = 0; i < floorSprites.length; i++) {
         if (groupId == floorSprites[i].groupId) {
            return floorSprites[i];
         }
      }
      return null;
   }

   private static void collectIfVisible(int index) {
      Sprite sprite;
      // The sprite is kept only if its slot is in use, flag 80 is clear, and it has an animation
      // whose version has bit 0 clear.
      if ((sprite = floorSprites[index]).index > -1 && !sprite.hasFlag(80)) {
         if (sprite.renderer != null && (sprite.renderer.version & 1) == 0) {
            bonusSprites[bonusCount] = sprite;
            bonusCount++;
         }
      }
   }

   public static void collectVisibleSprites() {
      // The list is rebuilt from scratch each time. Only the first bonusTimer slots are scanned,
      // so bonusTimer must not exceed the pool size.
      bonusCount = 0;

      for (int i = 0; i < bonusTimer; i++) {
         collectIfVisible(i);
      }
   }

   private static void logError(String message) {
      System.out.println(message);
   }

   private static void logInfo(String message) {
      System.out.println(message);
   }

   private static DataInputStream openResource(String name) {
      return new DataInputStream(name.getClass().getResourceAsStream(name));
   }

   // Reads the packed file's offset table (6 bytes per entry) and skips the stream to the given entry.
   private static DataInputStream openEntry(String name, int index) throws Exception {
      DataInputStream stream;
      // The stream starts with an unsigned 16-bit entry count. Each entry has a 4-byte end offset
      // at byte 0 and a 2-byte link at byte 4.
      tableCount = (stream = new DataInputStream(name.getClass().getResourceAsStream(name)))
              .readUnsignedShort();
      tableData = new byte[tableCount * 6];
      stream.readFully(tableData, 0, tableCount * 6);
      short link;
      int skip;
      // A link of -1 means the entry uses its own data; any other link makes the start come from
      // the linked entry instead.
      if ((link = (short) readBigEndian(tableData, index * 6 + 4, 2)) == -1) {
         // An entry's data starts where the entry before it ends, so entry 0 starts at 0. For
         // example, if entry 1 ends at 500, then opening entry 2 skips 500 bytes.
         skip = index > 0 ? readBigEndian(tableData, (index - 1) * 6, 4) : 0;
         int k = index - 1;

         byte[] table;
         int row;
         // An end offset of -1 means that entry has no offset of its own, so the walk moves back
         // one entry at a time until it finds a real end offset.
         for (; skip == -1; skip = readBigEndian(table, row * 6, 4)) {
            table = tableData;
            row = k;
            k = row - 1;
         }
      } else {
         skip = link > 0 ? readBigEndian(tableData, (link - 1) * 6, 4) : 0;
         int k = link - 1;

         byte[] table;
         int row;
         for (; skip == -1; skip = readBigEndian(table, row * 6, 4)) {
            table = tableData;
            row = k;
            k = row - 1;
         }
      }

      // The skip counts from just after the table, and the caller receives the stream at the start
      // of the entry and must close it.
      stream.skipBytes(skip);
      return stream;
   }

   private static int getEntrySize(int index) {
      int prev = 0;
      if (index > 0) {
         prev = readBigEndian(tableData, (index - 1) * 6, 4);
      }

      // The size is this entry's end minus the previous entry's end. For example, ends of 500 and
      // 820 give a size of 320 bytes.
      return readBigEndian(tableData, index * 6, 4) - prev;
   }

   public static final int readBigEndian(byte[] data, int offset, int length) {
      int result = 0;

      for (int i = 0; i < length; i++) {
         // Masking with 255 treats each byte as unsigned. Bytes 0x01 0x02 give 258, and four 0xFF
         // bytes give -1, the marker that openEntry looks for.
         result = result << 8 | data[offset + i] & 255;
      }

      return result;
   }

   public static short readShort(byte[] data, int offset) {
      // The result is signed, so bytes 0xFF 0xFE give -2.
      return (short) ((data[offset] << 8) + (data[offset + 1] & 255));
   }

   public static byte readByte(byte[] data, int offset) {
      return data[offset];
   }

   private static byte[] copyBytes(byte[] source, int offset, byte[] dest) {
      // Copies exactly dest.length bytes, so the source must hold that many bytes from offset
      // onward.
      System.arraycopy(source, offset, dest, 0, dest.length);
      return dest;
   }

   private static void initPlayers() {
      if (players == null) {
         loadBlock:
         {
            DataInputStream stream;
            try {
               try {
                  // Entry 0 is opened only to load the table and tableCount, and its stream is
                  // closed straight away.
                  stream = openEntry(Resources.resourcePaths[126], 0);
               } catch (Exception e) {
                  e.printStackTrace();
                  // After a failure the array is still sized from whatever tableCount held before.
                  break loadBlock;
               }
            } catch (Throwable e) {
               throw e;
            }

            if (stream != null) {
               try {
                  stream.close();
                  tableData = null;
                  System.gc();
               } catch (IOException e) {
               }
            }
         }

         players = new Player[tableCount];
      }

      // Creates a player for every entry that does not have one yet.
      for (int i = 0; i < tableCount; i++) {
         initPlayer(i);
      }
   }

   private static void initPlayer(int index) {
      if (players[index] == null) {
         DataInputStream stream = null;

         try {
            stream = openEntry(Resources.resourcePaths[126], index);
            // The size comes from tableData, which the finally block sets to null, so it has to be
            // read before the stream is closed.
            byte[] data = new byte[getEntrySize(index)];
            stream.readFully(data);
            InputStream input = new ByteArrayInputStream(data);
            // The whole entry is buffered in memory and handed to the platform as a MIDI stream,
            // then realized so a later start has less to do.
            players[index] = Manager.createPlayer(input, "audio/midi");
            players[index].realize();
            input.close();
         } catch (Exception e) {
            e.printStackTrace();
         } finally {
            if (stream != null) {
               try {
                  stream.close();
                  tableData = null;
                  System.gc();
               } catch (IOException e) {
               }
            }
         }

         // This is stamped even when creation failed, which starts the 100 ms gap again.
         lastPlayTime = System.currentTimeMillis();
      }
   }

   static void playSound(int index, int loopCount) {
      // Negative indices are ignored, so -1 can be passed to mean no sound.
      if (index < 0) {
         return;
      }

      // The request is recorded even when sound is off or the game is in the background; the one
      // before it is kept in playing, to be stopped.
      int playing = musicTrack;
      musicLoops = loopCount;
      musicTrack = index;
      if (soundOn && !inBackground) {
         // The table is read here only to size the player array the first time.
         if (players == null) {
            try {
               openEntry(Resources.resourcePaths[126], 0).close();
               players = new Player[tableCount];
            } catch (Exception e) {
               e.printStackTrace();
            }
         }

         initPlayer(index);
         // The sound asked for before this one is stopped, so that two never play at once.
         stopSound(playing, false);

         try {
            // Keeps at least 100 ms between the last creation or stop and this start.
            if (System.currentTimeMillis() - lastPlayTime < 100L) {
               Thread.sleep(100L);
            }

            musicLoops = loopCount;
            musicTrack = index;
            players[index].setLoopCount(loopCount);
            players[index].start();
         } catch (Exception e) {
            // A missing player or a failed start ends up here and is only logged.
            logError("pSd");
         }

      }
   }

   private static void stopSound(int index, boolean close) {
      if (index >= 0 && players != null && players[index] != null) {
         try {
            players[index].stop();
            // With close false the player is only stopped and stays realized for reuse. With close
            // true it is released, its slot set to null and the focus reset to -1.
            if (close) {
               players[index].close();
               players[index] = null;
               musicTrack = -1;
               musicLoops = -1;
               System.gc();
            }

            lastPlayTime = System.currentTimeMillis();
         } catch (Exception e) {
            logError("sSd");
         }

      }
   }

   static void stopCurrent() {
      stopSound(musicTrack, false);
   }

   private static void closeAllPlayers() {
      if (players == null) {
         return;
      }

      for (int i = 0; i < players.length; i++) {
         // Every slot is closed, so each sound has to be created again before it can play.
         stopSound(i, true);
      }

   }

   public static void resetKeys() {
      // Fresh presses are passed on as releases. keyState is also cleared, so a key still held
      // down goes unnoticed until it is pressed again.
      keysReleased |= keysPressed;
      lastPressKeys = 0;
      doubleTapKeys = 0;
      keysPressed = 0;
      keysHeld = 0;
      pressFrames = 0;
      keyState = 0;

      for (int i = 0; i < 32; i++) {
         scoreTable[i] = 0;
      }

   }

   private static int getKeyState() {
      return keyState;
   }

   private static void updateKeyEdges() {
      int current = getKeyState();
      // Edges come from comparing with the last snapshot. If keysHeld is 4 and the current state
      // is 4|16, then keysPressed is 16 and keysReleased is 0.
      keysPressed = ~keysHeld & current;
      keysReleased = keysHeld & ~current;
      keysHeld = current;
      // Counts the frames since the last first press. It is set to 0 when a new first press is
      // recorded.
      ++pressFrames;
      if (keysPressed != 0) {
         // A second press of the same mask within fewer than 4 frames counts as a double tap.
         // lastPressKeys is cleared, so a third tap starts a new pair.
         if (lastPressKeys != 0 && pressFrames < 4 && lastPressKeys == keysPressed) {
            doubleTapKeys = keysPressed;
            lastPressKeys = 0;
         } else {
            pressFrames = 0;
            doubleTapKeys = 0;
            lastPressKeys = keysPressed;
         }
      } else if (doubleTapKeys != 0) {
         // A double tap lasts only one frame.
         doubleTapKeys = 0;
      }

   }

   public static boolean isKeyDown(int key) {
      // True if any bit of the given mask is held, so a mask of several keys tests whether any one
      // of them is held.
      if ((keysHeld & key) != 0) {
         return true;
      } else {
         return false;
      }
   }

   private static boolean anyPressed() {
      if (keysPressed != 0) {
         return true;
      } else {
         return false;
      }
   }

   public static boolean isKeyPressed(int key) {
      if ((keysPressed & key) != 0) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Runs on the event thread and only changes keyState, which is read at the next updateKeyEdges.
    */
   public final void keyPressed(int keyCode) {
      pressKey(mapKey(keyCode));
   }

   public final void keyReleased(int keyCode) {
      releaseKey(mapKey(keyCode));
   }

   private static void pressKey(int mask) {
      keyState |= mask;
   }

   private static void releaseKey(int mask) {
      keyState &= ~mask;
   }

   // Translates a device key code into the game's key bit mask.
   private int mapKey(int keyCode) {
      // Absolute values are tested first, so negative device codes match as well.
      switch (Math.abs(keyCode)) {
         case 5:
         case 20:
            return 16;
         case 6:
         case 22:
            return 32;
         case 7:
         case 21:
            return 64;
      }

      switch (keyCode) {
         // Codes 35, 42 and 48 to 57 are the MIDP codes for the pound key, the star key and the
         // digits 0 to 9. The digits 2, 4, 6, 8 and 5 give the same bits as the up, left, right,
         // down and fire actions below.
         case KEY_POUND:
            return 1048576;
         case KEY_STAR:
            return 524288;
         case KEY_NUM0:
         case 109:
            return 65536;
         case KEY_NUM1:
         case 114:
            return 4096;
         case KEY_NUM2:
         case 116:
            return 4;
         case KEY_NUM3:
         case 121:
            return 8192;
         case KEY_NUM4:
         case 102:
            return 1;
         case KEY_NUM5:
         case 103:
            return 16;
         case KEY_NUM6:
         case 104:
            return 2;
         case KEY_NUM7:
         case 118:
            return 16384;
         case KEY_NUM8:
         case 98:
            return 8;
         case KEY_NUM9:
         case 110:
            return 32768;
         default:
            try {
               // Game actions 1, 2, 5, 6 and 8 are up, left, right, down and fire in MIDP.
               // getGameAction can throw for codes it does not know, and that exception is
               // ignored.
               switch (this.getGameAction(keyCode)) {
                  case UP:
                  case 50:
                     return 4;
                  case LEFT:
                  case 52:
                     return 1;
                  case RIGHT:
                  case 54:
                     return 2;
                  case DOWN:
                  case 56:
                     return 8;
                  case FIRE:
                  case 53:
                     return 16;
               }
            } catch (Exception e) {
            }

            switch (Math.abs(keyCode)) {
               case 5:
               case 20:
                  return 16;
               case 6:
               case 22:
                  return 32;
               case 7:
               case 21:
                  return 64;
               default:
                  // Keys that are not mapped give 0 and so have no effect on the key state.
                  return 0;
            }
      }
   }

   public static void drawSpriteFrame(Graphics graphics, Image image, int srcX, int srcY, int srcW, int srcH, int mirrorFlags, int posX, int posY, int flags, boolean mirrored, int offX, int offY) {
      // Example: flags 1|32 (horizontal centre and bottom) on a 22 by 20 frame give an offset of
      // 11 and 20, so the frame's top-left corner goes at posX-11 and posY-20.
      int offset = computeOffset(flags, mirrorFlags, srcW, srcH);
      int drawX = posX - (offset >> 16 & '\uffff');
      int drawY = posY - (short) (offset & '\uffff');
      if (mirrored) {
         // In this branch the frame goes to the shared back buffer, shifted by offX and offY and
         // moved to its horizontal centre and bottom edge. The graphics argument is not used.
         graphicsContext.drawRegion(image, srcX, srcY, srcW, srcH, mirrorFlags, drawX - offX + backBuffer.getWidth() / 2, drawY - offY + backBuffer.getHeight(), 20);
      } else {
         graphics.drawRegion(image, srcX, srcY, srcW, srcH, mirrorFlags, drawX, drawY, 20);
      }

   }

   private static void drawImageFrame(Graphics graphics, int frame, Image image, int drawX, int drawY, int anchor, int transform, int cellWidth, int cellHeight) {
      if (frame == -1) {
         return;
      }

      // Frames are numbered row by row across the sheet. In a sheet 44 wide with 22 by 20 cells,
      // frame 3 comes from x 22 and y 20.
      int columns = image.getWidth() / cellWidth;
      // The anchor parameter is passed on as the region transform, and transform is passed on as
      // the anchor flags.
      drawSpriteFrame(graphics, image, frame % columns * cellWidth, frame / columns * cellHeight, cellWidth, cellHeight, anchor, drawX, drawY, transform, false, drawX, drawY);
   }

   private static void drawNumber(Graphics graphics, Image image, String text, String charset, int posX, int posY, int charWidth, int charHeight, int flags, int spacing, int digits) {
      StringBuffer buffer;
      (buffer = new StringBuffer()).append(text);

      // Pads with leading zeros, so "7" with 3 digits becomes "007". Text that is already longer
      // is not cut.
      for (int length = buffer.length(); length < digits; ++length) {
         buffer.insert(0, "0");
      }

      String padded;
      int length = (padded = buffer.toString()).length();
      // The anchor offset is worked out over the whole padded string, so alignment applies to the
      // number as a block.
      int offset = computeOffset(flags, 0, length * charWidth + spacing, charHeight);
      int curX = posX - ((offset & -65536) >> 16);
      int curY = posY - (offset & '\uffff');

      for (int i = 0; i < length; curX += charWidth + spacing) {
         int indexOf;
         // A character not found in charset is not drawn, but its cell still takes up room.
         if ((indexOf = charset.indexOf(padded.charAt(i))) != -1) {
            drawSpriteFrame(graphics, image, indexOf * charWidth, 0, charWidth, charHeight, 0, curX, curY, 0, false, 0, 0);
         }

         ++i;
      }

   }

   private static void fillScreen(Graphics graphics, int color) {
      graphics.setColor(color);
      // Always fills a fixed 320 by 240 area, whatever the canvas size.
      graphics.fillRect(0, 0, 320, 240);
   }

   // Returns the anchor offset packed as (x << 16 | y); width and height swap for rotated transforms.
   private static int computeOffset(int flags, int mirror, int w, int h) {
      int offsetX = 0;
      int offsetY = 0;
      if ((mirror & 4) != 0) {
         int swap = w;
         w = h;
         h = swap;
      }

      if ((flags & 64) != 0) {
         // Bit 64 is the baseline anchor in MIDP, which this layout does not support.
         throw new IllegalArgumentException();
      } else {
         if ((flags & 1) != 0) {
            offsetX = w >> 1;
         } else if ((flags & 8) != 0) {
            offsetX = w;
         }

         if ((flags & 2) != 0) {
            offsetY = h >> 1;
         } else if ((flags & 32) != 0) {
            offsetY = h;
         }

         return offsetX << 16 | offsetY;
      }
   }

   private static String[] wrapLines(String text, Font font, int maxWidth, char separator) {
      Vector vector = new Vector();

      try {
         // A separator is added at the end so the last line is always flushed. Empty text
         // therefore gives a single empty line.
         String padded = new StringBuffer().append(text).append(separator).toString();
         int breakAt = 0;
         int lineStart = 0;

         for (int i = 0; i < padded.length(); i++) {
            char charAt;
            int isSeparator = (charAt = padded.charAt(i)) == separator ? 1 : 0;
            // Spaces, commas, the separator and any character that isNarrow rejects are marked as
            // break points.
            if ((charAt == ' ' || charAt == ',') && isNarrow(charAt) || isSeparator != 0 || !isNarrow(charAt)) {
               breakAt = i;
            }

            int over;
            if ((over = font.stringWidth(padded.substring(lineStart, i + 1)) > maxWidth ? 1 : 0) != 0 || isSeparator != 0) {
               if (over != 0) {
                  // Both flush paths leave breakAt at i, so each line ends just before the
                  // character that caused the flush.
                  breakAt = i;
               }

               vector.addElement(padded.substring(lineStart, breakAt));
               if (isSeparator != 0) {
                  // The separator itself is dropped. After an overflow, the overflowing character
                  // starts the next line. For example, if 5 characters fit, "abcdefg" gives
                  // "abcde" and then "fg".
                  lineStart = breakAt + 1;
               } else {
                  lineStart = breakAt;
               }
            }
         }
      } catch (Exception e) {
         // On an exception, the lines found so far are still returned.
         logError("subS");
      }

      String[] lines = new String[vector.size()];
      vector.copyInto(lines);
      return lines;
   }

   private static boolean isNarrow(char c) {
      // Characters 0 to 254 count as narrow. Characters from 0x8000 up become negative shorts, so
      // they count as narrow too.
      if ((short) c < 255) {
         return true;
      } else {
         return false;
      }
   }

   private static void drawLeftArrow(Graphics graphics, int posX, int posY) {
      // Frame 0 of a sheet of 22 by 20 cells, drawn with its bottom-left corner at the given
      // point.
      drawImageFrame(graphics, 0, loadImage(139), posX, posY - 20, 0, 20, 22, 20);
   }

   private static void drawRightArrow(Graphics graphics, int posX, int posY) {
      // Frame 1 is moved 22 pixels left, so its bottom-right corner is at the given point.
      drawImageFrame(graphics, 1, loadImage(139), posX - 22, posY - 20, 0, 20, 22, 20);
   }

   private void sortSprites(Sprite[] sprites, int count) {
      if (count > 1) {
         // A top-down merge sort on copied halves. The left half gets the smaller share when count
         // is odd.
         Sprite[] left = new Sprite[count >> 1];
         Sprite[] right = new Sprite[count - (count >> 1)];

         int i;
         for (i = 0; i < count >> 1; i++) {
            left[i] = sprites[i];
         }

         for (i = count >> 1; i < count; i++) {
            right[i - (count >> 1)] = sprites[i];
         }

         this.sortSprites(left, count >> 1);
         this.sortSprites(right, count - (count >> 1));
         // In this mode the halves are sorted but not merged. Instead, a pairwise pass over the
         // whole array swaps sprites by comparing their boxes.
         if (hasWrap) {
            for (i = 0; i < count; ++i) {
               for (int j = i + 1; j < count; ++j) {
                  int firstPacked;
                  // Each box comes from a value read from the sprite's data at frame*step. Its low
                  // and high 16-bit halves are extended by bounds[3] and bounds[2].
                  short firstLeft = (short) ((firstPacked = readByte(sprites[i].data, sprites[i].frame * sprites[i].step)) & '\uffff');
                  short firstTop;
                  int firstRight = (firstTop = (short) (firstPacked >> 16 & '\uffff')) + sprites[i].bounds[2];
                  int firstBottom = firstLeft + sprites[i].bounds[3];
                  int secondPacked;
                  short secondLeft = (short) ((secondPacked = readByte(sprites[j].data, sprites[j].frame * sprites[j].step)) & '\uffff');
                  short secondTop;
                  int secondRight = (secondTop = (short) (secondPacked >> 16 & '\uffff')) + sprites[j].bounds[2];
                  int secondBottom = secondLeft + sprites[j].bounds[3];
                  if (firstBottom > secondLeft && firstRight > secondTop && (firstLeft >= secondBottom || firstTop >= secondRight)) {
                     Sprite swap = sprites[j];
                     sprites[j] = sprites[i];
                     sprites[i] = swap;
                  }
               }
            }
         } else {
            this.mergeSprites(sprites, left, right, count >> 1, count - (count >> 1));
         }
      }

   }

   private void mergeSprites(Sprite[] target, Sprite[] left, Sprite[] right, int leftCount, int rightCount) {
      int li = 0;
      int ri = 0;

      for (int k = 0; k < leftCount + rightCount; k++) {
         // isSmaller returns true on ties, so equal keys are taken from the left first and keep
         // their order.
         if (li < leftCount && ri < rightCount && isSmaller(left[li], right[ri])) {
            target[k] = left[li];
            li++;
         } else if (li < leftCount && ri < rightCount && !isSmaller(left[li], right[ri])) {
            target[k] = right[ri];
            ri++;
         } else if (li >= leftCount) {
            target[k] = right[ri];
            ri++;
         } else if (ri >= rightCount) {
            target[k] = left[li];
            li++;
         }
      }

   }

   private static int[] getPixels(Image image) {
      int width = image.getWidth();
      int height = image.getHeight();
      int[] pixels = new int[width * height];
      // Pixels come back as ARGB ints in row-major order, with width as the scan length.
      image.getRGB(pixels, 0, width, 0, 0, width, height);
      return pixels;
   }

   private static Image createImage(int[] pixels, int width, int height) {
      return Image.createRGBImage(pixels, width, height, true);
   }

   private static Image invertImage(Image image) {
      int width = image.getWidth();
      int height = image.getHeight();
      int[] pixels = getPixels(image);

      for (int row = 0; row < height; ++row) {
         for (int col = 0; col < width; ++col) {
            // Opaque white (-1) is first made fully transparent, so after inversion it ends up as
            // transparent black.
            if (pixels[row * width + col] == -1) {
               pixels[row * width + col] = 16777215;
            }

            int pixel;
            // The alpha byte is kept and each colour channel becomes 255 minus its value. For
            // example, 0xFF102030 becomes 0xFFEFDFCF.
            pixels[row * width + col] = ((pixel = pixels[row * width + col]) & -16777216) >> 24 << 24 | 255 - ((pixel & 16711680) >> 16) << 16 | 255 - ((pixel & '\uff00') >> 8) << 8 | 255 - (pixel & 255);
         }
      }

      return createImage(pixels, width, height);
   }

   private static boolean isSmaller(Sprite first, Sprite second) {
      boolean result;
      // The sort key is width*step, and equal keys count as smaller.
      if (first.width * first.step <= second.width * second.step) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   private static int randomRange(int min, int max) {
      // Shifting right without sign gives a value that is never negative, so the result lies in
      // min to max inclusive. For example, 3 to 5 gives raw%3+3. If max is min-1, the modulus is
      // zero and the call throws.
      return (random.nextInt() >>> 1) % (max + 1 - min) + min;
   }

   private static void saveRecords() {
      try {
         RecordStore store = RecordStore.openRecordStore("100floors_SMS", true);
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream dataOut = new DataOutputStream(bytes);

         int i;
         for (i = 0; i < 5; ++i) {
            // Always writes exactly five ints, so records must hold at least five entries.
            dataOut.writeInt(records[i]);
         }

         byte[] payload = bytes.toByteArray();
         // Record 1 is overwritten once the store has any record. Otherwise the first record is
         // added, which gets id 1 in a new store.
         if (store.getNumRecords() > 0) {
            store.setRecord(1, payload, 0, payload.length);
         } else {
            store.addRecord(payload, 0, payload.length);
         }

         store.closeRecordStore();
         dataOut.close();
      } catch (Exception e) {
      }

   }

   private static void readRecords() {
      DataInputStream stream = null;

      loadBlock:
      {
         try {
            try {
               RecordStore store;
               // The store is opened without being created. When it does not exist the call
               // throws, and records keeps its current values.
               if ((store = RecordStore.openRecordStore("100floors_SMS", false)).getNumRecords() > 0) {
                  byte[] record = store.getRecord(1);
                  ByteArrayInputStream input = new ByteArrayInputStream(record);
                  stream = new DataInputStream(input);

                  for (int i = 0; i < 5; ++i) {
                     // Reads the five ints in the order saveRecords wrote them.
                     records[i] = stream.readInt();
                  }

                  store.closeRecordStore();
               }
            } catch (Exception e) {
               logError("无短信存档");
               break loadBlock;
            }
         } catch (Throwable e) {
            if (stream != null) {
               try {
                  stream.close();
               } catch (IOException ex) {
                  logError("无短信存档");
               }
            }

            throw e;
         }

         if (stream != null) {
            try {
               stream.close();
            } catch (IOException e) {
               logError("无短信存档");
            }
         }

         return;
      }

      if (stream != null) {
         try {
            stream.close();
         } catch (IOException e) {
            logError("无短信存档");
         }
      }

   }

    /**
     * Shows the page that pageNumber now selects.
     */
    private void refreshPage() {
        repaint();
    }

    /**
     * Shows the level cells as cellFlags now has them.
     */
    private void refreshCells() {
        repaint();
    }

    private void clearCheatBuffer() {
        cheatBuffer = "";
    }
}

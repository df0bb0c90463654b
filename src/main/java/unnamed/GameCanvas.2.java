/*
 * Runs the game's canvas screens: a main menu, a five-by-five level-select grid, a ranking page
 * and the level itself. Almost all screen and level state lives in static fields that every screen
 * reads and writes. enterState and dispatchAction each switch on the same byte state codes to run
 * setup or teardown work, and input handlers change state through dispatchEvent. Progress is read
 * from the "100floors" record store. Starting a level runs setupLevel, which loads scene,
 * animation and script data in a fixed order and rebuilds sprites; newGame clears all of that
 * again.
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

public class GameCanvas extends Canvas implements Runnable, GameListener {
	public static Font smallFont = Font.getFont(0, 0, 8);
	public static Font font;
	public static boolean debugMode;
	public static Actor currentScreen;
	public static Main midlet;
	public boolean active;
	public boolean visible;
	public static boolean hasWon;
	public static boolean loaded;
	public static int sceneIndex;
	public static ActorList entityList;
	public static int sceneTimer;
	public static int subTimer;
	/**
	 * Index of the chosen level, computed as row * 5 + column in handleGridInput, so it runs 0 to
	 * 24; setupLevel picks the hint flags and the level actor from it.
	 */
	public int frameCounter2 = 0;
	public static int[] colorTable;
	public static int[] fadeSteps;
	public static int fadeAlpha;
	public static boolean fading;
	public static int fadeDirection;
	public static boolean cutsceneActive;
	public int animFrame;
	public String[] menuLabels;
	public String[] menuHints;
	/**
	 * Shown in place of the default status text on the ranking page while rankError is null.
	 */
	public static String fetchingMessage;
	/**
	 * When non-null, drawRanking draws the ranking rows (or a fallback text if menuLabels is null)
	 * instead of the status message.
	 */
	public static String rankError;
	public byte menuIndex;
	/**
	 * While true, up and down are ignored in handleMenuInput; selecting with canContinue() true
	 * clears it and resumes a level.
	 */
	public boolean dirty;
	private Image[] menuImages;
	private String[] downloadUrls;
	/**
	 * Cleared-level grid, indexed [row][column] like the level-select cursor; only cells that are
	 * true can be entered, and it is persisted row-major by loadProgress's layout.
	 */
	public static boolean[][] cleared;
	/**
	 * Cursor column and row on the level grid, each kept in 0..4 with wrap-around by
	 * handleGridInput.
	 */
	public static int cursorCol;
	public static int cursorRow;
	public static int cursorIndex;
	public static ActorList actors;
	public static long lastTime;
	public static boolean isInputLocked;
	public static boolean fullscreen;
	public static boolean busy;
	public static int maxHealth;
	public static boolean hudHidden;
	public static boolean[] hintsShown;
	public static String[] levelNames;
	public String[] messageTexts;
	public byte lastAction;
	public static byte pageIndex;
	public static int menuSelection;
	public int menuCount;
	public static boolean advancePending;
	public static boolean canMove;
	public static boolean hintShown;
	public static boolean earlyHintEnabled;
	public static boolean earlyHintDone;
	public static boolean tutorialHintDone;
	public static int[] dialValues;
	public static int dial0;
	public static int dial1;
	public static int dial2;
	public static int dial3;
	public static boolean isPlaying;
	public static boolean fullRowShown;
	public static boolean buttonAShown;
	public static boolean buttonBShown;
	public static boolean tutorialHintEnabled;
	public static boolean isDropping;
	public static int inputCount;
	public static int sequenceTimer;
	public static int[] enemyPositions;
	public static int enemyCount;
	public static boolean hidden;
	public static int coinCount;
	public static boolean comboStage1;
	public static boolean comboStage4;
	public static boolean bottomLeftOn;
	public static boolean bottomRightOn;
	public static boolean comboB2;
	public static boolean centerShown;
	public static boolean comboB3;
	public static boolean comboB4;
	public static boolean comboB5;
	public static boolean initialized;
	public static boolean footerShown;
	public static boolean combo10A;
	public static boolean combo10B;
	public static boolean combo10C;
	public static boolean combo10D;
	/**
	 * Four counters, all zeroed by resetState.
	 */
	public static int[] ladderCounts;
	public static boolean infoShown;
	public static boolean isRestarting;
	public static boolean isBroken;
	public static boolean isGrounded;
	public static boolean isSwimming;
	public static int currentStage;
	public static int slideState;
	public static boolean isCharging;
	public static boolean isBurning;
	public static boolean isSpinning;
	public static int rowCount;
	public static int colCount;
	public static boolean gateOpened;
	public static boolean[] leftHeld;
	public static boolean[] rightHeld;
	public static boolean[] jumpHeld;
	public static boolean[] doneFlags;
	public static int cycleIndex;
	public static int cycleTicks;
	public static boolean isAnimating;
	public static boolean isSliding;
	public static boolean cornerSeq1;
	public static boolean cornerSeq2;
	public static boolean cornerSeq3;
	public static boolean cornerSeq4;
	public static boolean cornerSeq5;
	public static boolean cornerSeq6;
	public static boolean cornerSeq7;
	public static boolean cornerSeq8;
	public static int levelScale;
	public static int maxSteps;
	public static int bonusLevel;
	public static int[] doorCodes;
	public static int dialCountA;
	public static int dialCountB;
	public static int dialCountC;
	public static int[] stageDials;
	public static int[] counterDigits;
	public static boolean isLocked;
	public static boolean isRunning;
	public static boolean isJumping;
	public static boolean isFalling;
	public static boolean isPaused;
	public static boolean isHidden;
	public static boolean buttonA;
	public static boolean buttonB;
	public static boolean buttonC;
	public static boolean[] sequenceSteps;
	public static boolean detailView;
	public static boolean[] enemyVisible;
	public static boolean[] enemyAlive;
	public static int[] enemyOrder;
	public static boolean isScrolling;
	public static int scrollX;
	public static int scrollY;
	public static int scrollStep;
	public static boolean[][] gridFilled;
	public static boolean gridHidden;
	public int heroX;
	public int heroY;
	public int heroFloor;
	public static boolean pausing;
	public static int heroSpeed;
	public static int currentPath;
	public static int heroShots;
	public static int heroBombs;
	public static final short[] keyTable;
	/**
	 * When this equals 24 on entry to setupLevel, the stored block heights and timers are kept
	 * instead of reallocated.
	 */
	public static byte previousState;
	public static boolean inGame;
	public static int tickCount;
	public static boolean sceneReady;
	public static boolean sceneStarted;
	public static int blockCount;
	/**
	 * Block type ids for the current scene; setupLevel loads animations and images for each entry.
	 */
	public static short[] blockTypes;
	/**
	 * Per-block stored height, where -1 means nothing stored and the block keeps its fresh init
	 * values.
	 */
	public static int[] blockHeights;
	public static int[] blockTimers;
	public static boolean gameOver;
	public static Anim[] anims;
	public static Actor[] sprites;
	public static int overlayCount;
	public static int deadCount;
	public static int currentMusic;
	/**
	 * Five best scores, read after the cleared grid from the newest record.
	 */
	public static int[] bestScores;

	// Reads the cleared-level grid and best scores from the newest record.
	private static void loadProgress() {
		// The data stream and the store are closed in finally; closing the stream also closes the
		// byte stream it wraps.
		ByteArrayInputStream byteInputStream = null;
		DataInputStream dataInputStream = null;
		RecordStore store = null;
		try {
			// Opened with createIfNecessary false, so a missing store throws and lands in the
			// catch block, which logs "load" and leaves cleared and bestScores as they were.
			store = RecordStore.openRecordStore("100floors", false);
			byte[] data = null;
			// Record ids start at 1, so when the next id is 1 record 1 is read; otherwise next id
			// minus one is the last id handed out, e.g. after three adds the next id is 4 and
			// record 3 is read.
			if (store.getNextRecordID() == 1) {
				data = store.getRecord(1);
			} else {
				data = store.getRecord(store.getNextRecordID() - 1);
			}
			byteInputStream = new ByteArrayInputStream(data);
			dataInputStream = new DataInputStream(byteInputStream);
			// Layout read here is one boolean per grid cell, row by row, then five ints; any
			// writer of this record must use the same order, or every later value shifts.
			for (int i = 0; i < cleared.length; i++)
				for (int j = 0; j < (cleared[i]).length; j++)
					cleared[i][j] = dataInputStream.readBoolean();
			for (int i = 0; i < 5; i++)
				bestScores[i] = dataInputStream.readInt();
		} catch (Exception e) {
			e.printStackTrace();
			logError("load");
		} finally {
			if (dataInputStream != null)
				try {
					dataInputStream.close();
				} catch (IOException iOException) {
				}
			if (store != null)
				try {
					store.closeRecordStore();
				} catch (Exception exception) {
				}
		}
	}

	/**
	 * Fills the first three entries of keyTable with 0, 1, 0.
	 */
	private static void initKeyTable() {
		GameCanvas.keyTable[0] = 0;
		GameCanvas.keyTable[1] = 1;
		GameCanvas.keyTable[2] = 0;
	}

	/**
	 * Runs the setup for a state code: resetting frame counters, building a level (codes 10 and
	 * 35), leaving the game (13 also stops the current music), or loading menu images (99).
	 * Unlisted codes do nothing.
	 */
	private void enterState(final byte type) {
		switch (type) {
			case 1: {
				return;
			}
			case 3: {
				this.resetMenu();
				return;
			}
			case 4: {
				this.resetCounter();
				return;
			}
			case 5: {
				GameCanvas.pageIndex = 0;
				return;
			}
			case 6: {
				GameCanvas.pageIndex = 0;
				return;
			}
			case 10: {
				this.setupLevel();
				return;
			}
			case 13: {
				stopMusic(GameCanvas.currentMusic, false);
				GameCanvas.inGame = false;
				return;
			}
			case 14: {
				GameCanvas.inGame = false;
				return;
			}
			case 21: {
				GameCanvas.menuSelection = 0;
				break;
			}
			case 35: {
				this.setupLevel();
				return;
			}
			case 43: {
				return;
			}
			case 99: {
				// repaint plus serviceRepaints forces the pending frame to be drawn before
				// loadImages blocks, so the screen updates before loading starts.
				this.repaint();
				this.serviceRepaints();
				this.loadImages();
				return;
			}
			case 100: {
				this.resetGame();
				return;
			}
			default: {
				break;
			}
		}
	}

	/**
	 * Runs the work tied to a state code: 5 and 6 pause, 7 calls playIntroMusic, 10 resets
	 * everything through newGame, 99 unloads menu images and 100 releases animation tables; the
	 * many other listed codes do nothing.
	 */
	private void dispatchAction(final int stateCode) {
		switch (stateCode) {
			case 1:
				return;
			case 3:
				return;
			case 4:
				return;
			case 5:
			case 6: {
				onPause();
				break;
			}
			case 7: {
				playIntroMusic();
				return;
			}
			case 10: {
				this.newGame();
				return;
			}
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
			case 99: {
				this.unloadImages();
				return;
			}
			case 100: {
				this.startGame();
				return;
			}
			default:
				break;
		}
	}

	/**
	 * Resets the frame counter and fade, releases all music and starts track 0.
	 */
	private void resetGame() {
		this.animFrame = 0;
		releaseAllMusic();
		playMusic(0, -1);
		GameCanvas.fadeDirection = 0;
		GameCanvas.fadeAlpha = 0;
	}

	private void startGame() {
		releaseAnimTables();
	}

	/**
	 * Raises event 4 with argument 6 only when hasSaveData() reports existing data.
	 */
	private void checkSave() {
		if (hasSaveData()) {
			this.dispatchEvent((byte) 4, 6, null);
		}
	}

	private void resetMenu() {
		this.animFrame = 0;
		playMusic(0, -1);
	}

	/**
	 * animFrame is incremented once per call, so it counts drawn header frames until resetGame,
	 * resetMenu or resetCounter zero it.
	 */
	private void drawHeader(final Graphics g) {
		this.drawHeaderRow(g, 0);
		g.setColor(0);
		g.fillRect(0, 0, 240, 40);
		++this.animFrame;
	}

	/**
	 * Column headers sit at y 40, with the score header right-aligned 10 px from the 240 px edge;
	 * status text uses anchor 33 (HCENTER | BOTTOM) centred at x 120.
	 */
	private void drawRanking(final Graphics g) {
		g.setColor(0);
		g.drawString("\u6392\u884c", 10, 40, 0);
		g.drawString("\u5f97\u5206", 240 - GameCanvas.font.stringWidth("\u5f97\u5206") - 10, 40, 0);
		g.drawString("QQ\u6635\u79f0", 50, 40, 0);
		g.setColor(8866340);
		if (GameCanvas.rankError == null) {
			if (GameCanvas.fetchingMessage == null) {
				g.drawString("\u6b63\u5728\u83b7\u53d6\u79ef\u5206...", 120, 158, 33);
			} else {
				g.drawString(GameCanvas.fetchingMessage, 120, 158, 33);
			}
		} else if (this.menuLabels != null) {
			// Rows start at y 60 and step by the font height, e.g. with a 16 px font the third row
			// (i = 2) is at y 92; rank number at x 15, label right-aligned, hint at x 50.
			for (int i = 0; i < this.menuLabels.length; ++i) {
				g.drawString(String.valueOf(i + 1), 15, 60 + i * GameCanvas.font.getHeight(), 0);
				g.drawString(this.menuLabels[i], 240 - GameCanvas.font.stringWidth(this.menuLabels[i]) - 10, 60 + i * GameCanvas.font.getHeight(), 0);
			}
			// menuHints is walked on its own length, so it is drawn in the same rows as menuLabels
			// only when both arrays line up index by index.
			for (int i = 0; i < this.menuHints.length; ++i) {
				g.drawString(this.menuHints[i], 50, 60 + i * GameCanvas.font.getHeight(), 0);
			}
		} else {
			g.drawString("\u6392\u884c\u699c\u8fd8\u672a\u4ea7\u751f", 120, 158, 33);
		}
	}

	private void resetCounter() {
		this.animFrame = 0;
	}

	private static void playIntroMusic() {
		clearImage(130);
	}

	/**
	 * Menu entries are stacked 32 px apart from y 140; the clip width 80 / items.length shrinks
	 * with more entries, e.g. 5 entries give 16.
	 */
	private void drawMenu(final Graphics g) {
		g.drawImage(getImage(3), 0, 0, 0);
		g.drawImage(getImage(128), 13, 40, 0);
		for (int i = 0; i < TextCache.items.length; ++i) {
			g.drawImage(getImage(132), 60, 140 + i * 32, 0);
			drawClipRow(g, i, getImage(137), 84, 148 + i * 32, 0, 0, 72, 80 / TextCache.items.length);
		}
		// Selector image follows menuIndex using the same 32 px spacing as the entries.
		g.drawImage(getImage(6), 160, 155 + this.menuIndex * 32, 0);
	}

	/**
	 * Arrow keys move the cursor with wrap-around, e.g. moving left from column 0 gives column 4;
	 * only the first matching key per call is handled.
	 */
	private void handleGridInput() {
		if (isKeyPressed(513)) {
			GameCanvas.cursorCol = ((GameCanvas.cursorCol > 0) ? (--GameCanvas.cursorCol) : 4);
		} else if (isKeyPressed(1026)) {
			GameCanvas.cursorCol = ((GameCanvas.cursorCol < 4) ? (++GameCanvas.cursorCol) : 0);
		} else if (isKeyPressed(260)) {
			GameCanvas.cursorRow = ((GameCanvas.cursorRow > 0) ? (--GameCanvas.cursorRow) : 4);
		} else if (isKeyPressed(2056)) {
			GameCanvas.cursorRow = ((GameCanvas.cursorRow < 4) ? (++GameCanvas.cursorRow) : 0);
		} else if (isKeyPressed(64)) {
			// Progress is saved before leaving the grid.
			saveData();
			this.dispatchEvent((byte) 4, 5, null);
		} else if (isKeyPressed(176) && GameCanvas.cleared[GameCanvas.cursorRow][GameCanvas.cursorCol]) {
			this.frameCounter2 = GameCanvas.cursorRow * 5 + GameCanvas.cursorCol;
			this.dispatchEvent((byte) 10, 7, null);
		}
	}

	/**
	 * Up and down wrap over TextCache.items, e.g. with 5 entries moving up from 0 gives 4; both
	 * are blocked while dirty is set.
	 */
	private void handleMenuInput() {
		if (isKeyPressed(260)) {
			if (!this.dirty) {
				this.menuIndex = ((this.menuIndex > 0) ? (--this.menuIndex) : ((byte) (TextCache.items.length - 1)));
			}
		} else if (isKeyPressed(2056)) {
			if (!this.dirty) {
				this.menuIndex = ((this.menuIndex < (byte) (TextCache.items.length - 1)) ? (++this.menuIndex) : 0);
			}
		} else if (isKeyPressed(176)) {
			// Resuming takes priority over the highlighted entry when canContinue() is true and
			// dirty is set.
			if (canContinue() && this.dirty) {
				this.dirty = false;
				GameCanvas.hasWon = true;
				this.dispatchEvent((byte) 10, 7, null);
			} else {
				switch (this.menuIndex) {
					case 0: {
						// Progress is read before the level-grid event so the grid shows the
						// stored cleared cells.
						loadProgress();
						this.dispatchEvent((byte) 34, 7, null);
						break;
					}
					case 1: {
						this.dispatchEvent((byte) 7, 6, null);
						break;
					}
					case 2: {
						this.dispatchEvent((byte) 6, 6, null);
						break;
					}
					case 3: {
						this.dispatchEvent((byte) 5, 4, null);
						break;
					}
					case 4: {
						// Progress is saved before quitting the midlet.
						saveData();
						midlet.quit();
						break;
					}
				}
			}
		} else if (isKeyPressed(64)) {
			this.dirty = false;
		}
	}

	/**
	 * Builds the level for frameCounter2: levels below 3 enable the early hint, below 6 the
	 * tutorial hint, each marked not yet done.
	 */
	private void setupLevel() {
		if (this.frameCounter2 < 3) {
			GameCanvas.earlyHintEnabled = true;
			GameCanvas.earlyHintDone = false;
		} else {
			GameCanvas.earlyHintEnabled = false;
		}
		if (this.frameCounter2 < 6) {
			GameCanvas.tutorialHintEnabled = true;
			GameCanvas.tutorialHintDone = false;
		} else {
			GameCanvas.tutorialHintEnabled = false;
		}
		releaseAllMusic();
		playMusic(1, -1);
		allocSprites();
		// Order matters: each parse step consumes the previous one's result, scene data feeding
		// animation data feeding the scripts.
		loadScene(GameCanvas.sceneIndex);
		loadScripts(parseAnimData(parseSceneData()));
		GameCanvas.anims = null;
		loadAnimsOrdered(GameCanvas.blockTypes);
		for (int i = 0; i < GameCanvas.blockTypes.length; ++i) {
			loadAnimImages(GameCanvas.blockTypes[i], false);
		}
		loadLayers(GameCanvas.sceneIndex);
		initLayout();
		GameCanvas.overlayCount = 0;
		GameCanvas.deadCount = 0;
		// Except when coming from state 24, block arrays are reallocated with every height set to
		// -1, so no stored positions are restored.
		if (GameCanvas.previousState != 24) {
			GameCanvas.blockHeights = new int[GameCanvas.blockCount];
			GameCanvas.blockTimers = new int[GameCanvas.blockCount];
			for (int i = 0; i < GameCanvas.blockCount; ++i) {
				GameCanvas.blockHeights[i] = -1;
				GameCanvas.blockTimers[i] = 0;
			}
		}
		// Blocks with a stored height and a state other than 2 get that height back, with x from
		// colorTable and y and targetY from fadeSteps at the same index; deadCount ends equal to
		// blockCount.
		for (int i = 0; i < GameCanvas.blockCount; ++i) {
			GameCanvas.sprites[i].init(i);
			if (GameCanvas.blockHeights[i] != -1 && GameCanvas.sprites[i].state != 2) {
				GameCanvas.sprites[i].height = GameCanvas.blockHeights[i];
				GameCanvas.sprites[i].x = GameCanvas.colorTable[i];
				GameCanvas.sprites[i].targetY = GameCanvas.fadeSteps[i];
				GameCanvas.sprites[i].y = GameCanvas.sprites[i].targetY;
			}
			++GameCanvas.deadCount;
		}
		// The player starts at (10, 10) and becomes currentScreen.
		final Actor player = createSprite(4, 0, true);
		player.x = 10;
		player.y = 10;
		GameCanvas.currentScreen = player;
		// sceneTimer and subTimer hold a saved position, with -1 in either meaning none; a saved
		// position moves the new player.
		if (GameCanvas.sceneTimer != -1 && GameCanvas.subTimer != -1) {
			GameCanvas.currentScreen.x = GameCanvas.sceneTimer;
			GameCanvas.currentScreen.targetY = GameCanvas.subTimer;
			GameCanvas.currentScreen.y = GameCanvas.currentScreen.targetY;
		}
		GameCanvas.actors.add(player);
		Block actor = null;
		// The level actor type is the level index plus 5, e.g. level 1 gives type 6 at y 83; level
		// 6 passes 3 as the second argument, and levels 3 onward use y 82.
		if (this.frameCounter2 == 0) {
			actor = createSprite(5, 0, true);
			actor.y = 73;
		} else if (this.frameCounter2 == 1) {
			actor = createSprite(6, 0, true);
			actor.y = 83;
		} else if (this.frameCounter2 == 2) {
			actor = createSprite(7, 0, true);
			actor.y = 78;
		} else if (this.frameCounter2 == 3) {
			actor = createSprite(8, 0, true);
			actor.y = 82;
		} else if (this.frameCounter2 == 4) {
			actor = createSprite(9, 0, true);
			actor.y = 82;
		} else if (this.frameCounter2 == 5) {
			actor = createSprite(10, 0, true);
			actor.y = 82;
		} else if (this.frameCounter2 == 6) {
			actor = createSprite(11, 3, true);
			actor.y = 82;
		} else if (this.frameCounter2 == 7) {
			actor = createSprite(12, 0, true);
			actor.y = 82;
		} else if (this.frameCounter2 == 8) {
			actor = createSprite(13, 0, true);
			actor.y = 82;
		} else if (this.frameCounter2 == 9) {
			actor = createSprite(14, 0, true);
			actor.y = 82;
		} else if (this.frameCounter2 == 10) {
			actor = createSprite(15, 0, true);
			actor.y = 82;
		} else if (this.frameCounter2 == 11) {
			actor = createSprite(16, 0, true);
			actor.y = 82;
		} else if (this.frameCounter2 == 12) {
			actor = createSprite(17, 0, true);
			actor.y = 82;
		} else if (this.frameCounter2 == 13) {
			actor = createSprite(18, 0, true);
			actor.y = 82;
		} else if (this.frameCounter2 == 14) {
			actor = createSprite(19, 0, true);
			actor.y = 82;
		} else if (this.frameCounter2 == 15) {
			actor = createSprite(20, 0, true);
			actor.y = 82;
		} else if (this.frameCounter2 == 16) {
			actor = createSprite(21, 0, true);
			actor.y = 82;
		} else if (this.frameCounter2 == 17) {
			actor = createSprite(22, 0, true);
			actor.y = 82;
		} else if (this.frameCounter2 == 18) {
			actor = createSprite(23, 0, true);
			actor.y = 82;
		} else if (this.frameCounter2 == 19) {
			actor = createSprite(24, 0, true);
			actor.y = 82;
		} else if (this.frameCounter2 == 20) {
			actor = createSprite(25, 0, true);
			actor.y = 82;
		} else if (this.frameCounter2 == 21) {
			actor = createSprite(26, 0, true);
			actor.y = 82;
		} else if (this.frameCounter2 == 22) {
			actor = createSprite(27, 0, true);
			actor.y = 82;
		} else if (this.frameCounter2 == 23) {
			actor = createSprite(28, 0, true);
			actor.y = 82;
		} else if (this.frameCounter2 == 24) {
			actor = createSprite(29, 0, true);
			actor.y = 82;
		}
		// Every level actor is placed at x 120, the horizontal middle of the 240 px screen width
		// used elsewhere.
		actor.x = 120;
		GameCanvas.actors.add(player);
		GameCanvas.inGame = true;
		GameCanvas.hasWon = false;
		setTransition(0);
	}

	/**
	 * menuImages is filled in order from GameListener.imageIds, so it must not be longer than that
	 * array; four download strings are built beside them.
	 */
	private void loadImages() {
		for (int i = 0; i < this.menuImages.length; ++i) {
			this.menuImages[i] = getImage(GameListener.imageIds[i]);
		}
		this.downloadUrls[0] = buildDownloadUrl(0);
		this.downloadUrls[1] = buildDownloadUrl(1);
		this.downloadUrls[2] = buildDownloadUrl(2);
		this.downloadUrls[3] = buildDownloadUrl(3);
	}

	/**
	 * Drops the local references, then calls clearImage for every id in GameListener.imageIds, not
	 * just the ones copied into menuImages.
	 */
	private void unloadImages() {
		for (int i = 0; i < this.menuImages.length; ++i) {
			this.menuImages[i] = null;
		}
		for (int i = 0; i < this.downloadUrls.length; ++i) {
			this.downloadUrls[i] = null;
		}
		for (int i = 0; i < GameListener.imageIds.length; ++i) {
			clearImage(GameListener.imageIds[i]);
		}
	}

	/**
	 * Index 0 to 3 selects the resource part; any other index appends none. The "Term" application
	 * property is appended at the end, and a null value would be appended as the text "null".
	 */
	private static String buildDownloadUrl(final int i) {
		StringBuffer sb = new StringBuffer();
		String brand = "Nokia";

		sb.append("http://downloads.example/g/s?cid=gamejx&aid=g_downApp&downType=bySeries&resId=");
		switch (i) {
			case 2: {
				sb.append("RESOURCE_ID_2");
				break;
			}
			case 3: {
				sb.append("RESOURCE_ID_3");
				break;
			}
			case 0: {
				sb.append("RESOURCE_ID_0");
				break;
			}
			case 1: {
				sb.append("RESOURCE_ID_1");
				break;
			}
		}
		sb.append("&chargeMethod=S&feeType=F&brand=");
		sb.append(brand);
		sb.append("&series=").append(midlet.getAppProperty("Term"));
		return sb.toString();
	}

	/**
	 * Puts all level and puzzle flags back to their starting values; enemyOrder becomes the
	 * identity order 0, 1, 2, …, dialValues becomes 3, 2, 1, 0 and doorCodes is set to -1.
	 */
	private void resetState() {
		GameCanvas.isPlaying = true;
		GameCanvas.advancePending = false;
		GameCanvas.canMove = false;
		GameCanvas.hintShown = true;
		GameCanvas.fullRowShown = false;
		GameCanvas.coinCount = 0;
		GameCanvas.isRestarting = false;
		GameCanvas.isBroken = false;
		GameCanvas.isGrounded = false;
		GameCanvas.isSwimming = false;
		GameCanvas.currentStage = 1;
		for (int i = 0; i < GameCanvas.enemyOrder.length; ++i) {
			GameCanvas.enemyOrder[i] = i;
		}
		for (int i = 0; i < GameCanvas.leftHeld.length; ++i) {
			GameCanvas.leftHeld[i] = false;
			GameCanvas.rightHeld[i] = false;
			GameCanvas.jumpHeld[i] = false;
		}
		for (int i = 0; i < GameCanvas.doneFlags.length; ++i) {
			GameCanvas.doneFlags[i] = false;
		}
		for (int i = 0; i < GameCanvas.gridFilled.length; ++i) {
			for (int j = 0; j < GameCanvas.gridFilled[i].length; ++j) {
				GameCanvas.gridFilled[i][j] = false;
			}
		}
		this.heroX = 0;
		this.heroY = 0;
		this.heroFloor = 0;
		GameCanvas.pausing = false;
		GameCanvas.heroSpeed = 1;
		GameCanvas.currentPath = 0;
		GameCanvas.heroShots = 0;
		GameCanvas.heroBombs = 0;
		GameCanvas.dialValues[0] = 3;
		GameCanvas.dialValues[1] = 2;
		GameCanvas.dialValues[2] = 1;
		GameCanvas.dialValues[3] = 0;
		GameCanvas.dial0 = 0;
		GameCanvas.dial1 = 0;
		GameCanvas.dial2 = 0;
		GameCanvas.dial3 = 0;
		GameCanvas.dialValues[0] = 3;
		GameCanvas.dialValues[1] = 2;
		GameCanvas.dialValues[2] = 1;
		GameCanvas.dialValues[3] = 0;
		GameCanvas.dial0 = 0;
		GameCanvas.dial1 = 0;
		GameCanvas.dial2 = 0;
		GameCanvas.dial3 = 0;
		GameCanvas.isPlaying = true;
		GameCanvas.fullRowShown = false;
		GameCanvas.buttonAShown = true;
		GameCanvas.buttonBShown = true;
		GameCanvas.tutorialHintEnabled = true;
		GameCanvas.isDropping = false;
		GameCanvas.inputCount = 0;
		GameCanvas.sequenceTimer = 0;
		GameCanvas.enemyPositions[0] = 0;
		GameCanvas.enemyPositions[1] = 0;
		GameCanvas.enemyPositions[2] = 0;
		GameCanvas.enemyPositions[3] = 0;
		GameCanvas.enemyCount = 0;
		GameCanvas.hidden = false;
		GameCanvas.coinCount = 0;
		GameCanvas.comboStage1 = false;
		GameCanvas.comboStage4 = false;
		GameCanvas.bottomLeftOn = false;
		GameCanvas.bottomRightOn = false;
		GameCanvas.comboB2 = false;
		GameCanvas.centerShown = false;
		GameCanvas.comboB3 = false;
		GameCanvas.comboB4 = false;
		GameCanvas.comboB5 = false;
		GameCanvas.initialized = true;
		GameCanvas.footerShown = false;
		GameCanvas.combo10A = false;
		GameCanvas.combo10B = false;
		GameCanvas.combo10C = false;
		GameCanvas.combo10D = false;
		GameCanvas.ladderCounts[0] = 0;
		GameCanvas.ladderCounts[1] = 0;
		GameCanvas.ladderCounts[2] = 0;
		GameCanvas.ladderCounts[3] = 0;
		GameCanvas.infoShown = true;
		GameCanvas.isRestarting = false;
		GameCanvas.isBroken = false;
		GameCanvas.isGrounded = false;
		GameCanvas.isSwimming = false;
		GameCanvas.currentStage = 1;
		GameCanvas.slideState = 0;
		GameCanvas.isCharging = false;
		GameCanvas.isBurning = false;
		GameCanvas.isSpinning = false;
		GameCanvas.rowCount = 0;
		GameCanvas.colCount = 0;
		GameCanvas.gateOpened = false;
		// leftHeld's length bounds this loop for all four arrays, including doneFlags indexed by
		// the same i.
		for (int i = 0; i < GameCanvas.leftHeld.length; ++i) {
			GameCanvas.leftHeld[i] = false;
			GameCanvas.rightHeld[i] = false;
			GameCanvas.jumpHeld[i] = false;
			GameCanvas.doneFlags[i] = false;
		}
		GameCanvas.cycleIndex = 0;
		GameCanvas.cycleTicks = 0;
		GameCanvas.isAnimating = false;
		GameCanvas.isSliding = false;
		GameCanvas.cornerSeq1 = false;
		GameCanvas.cornerSeq2 = false;
		GameCanvas.cornerSeq3 = false;
		GameCanvas.cornerSeq4 = false;
		GameCanvas.cornerSeq5 = false;
		GameCanvas.cornerSeq6 = false;
		GameCanvas.cornerSeq7 = false;
		GameCanvas.cornerSeq8 = false;
		GameCanvas.levelScale = 1;
		GameCanvas.maxSteps = 5;
		GameCanvas.bonusLevel = 0;
		GameCanvas.doorCodes[0] = -1;
		GameCanvas.doorCodes[1] = -1;
		GameCanvas.doorCodes[2] = -1;
		GameCanvas.dialCountA = 0;
		GameCanvas.dialCountB = 0;
		GameCanvas.dialCountC = 0;
		GameCanvas.stageDials[0] = 1;
		GameCanvas.stageDials[1] = 2;
		GameCanvas.stageDials[2] = 2;
		GameCanvas.stageDials[3] = 0;
		GameCanvas.counterDigits[0] = 0;
		GameCanvas.counterDigits[1] = 0;
		GameCanvas.counterDigits[2] = 0;
		GameCanvas.isLocked = false;
		GameCanvas.isRunning = false;
		GameCanvas.isJumping = false;
		GameCanvas.isFalling = false;
		GameCanvas.isPaused = false;
		GameCanvas.isHidden = false;
		GameCanvas.buttonA = false;
		GameCanvas.buttonB = false;
		GameCanvas.buttonC = false;
		for (int i = 0; i < GameCanvas.sequenceSteps.length; ++i) {
			GameCanvas.sequenceSteps[i] = false;
		}
		GameCanvas.detailView = false;
		for (int i = 0; i < GameCanvas.enemyAlive.length; ++i) {
			GameCanvas.enemyAlive[i] = true;
			GameCanvas.enemyVisible[i] = true;
		}
		GameCanvas.isScrolling = false;
		GameCanvas.scrollX = 0;
		GameCanvas.scrollY = 0;
		GameCanvas.scrollStep = 0;
		for (int i = 0; i < GameCanvas.gridFilled.length; ++i) {
			for (int j = 0; j < GameCanvas.gridFilled[i].length; ++j) {
				GameCanvas.gridFilled[i][j] = false;
			}
		}
		GameCanvas.gridHidden = false;
		GameCanvas.pausing = false;
		GameCanvas.heroSpeed = 1;
		GameCanvas.currentPath = 0;
		GameCanvas.heroShots = 0;
		GameCanvas.heroBombs = 0;
	}

	/**
	 * Resets state, then tears the level down: clears the actor list and camera, releases scene,
	 * animation, sprite and map data, nulls sprites and stops the script.
	 */
	private void newGame() {
		this.resetState();
		GameCanvas.gameOver = false;
		GameCanvas.fading = false;
		GameCanvas.actors.clear();
		resetCamera();
		releaseSceneData();
		releaseAnimData();
		releaseAnimTables();
		resetSprites();
		releaseSprites();
		GameCanvas.sprites = null;
		GameCanvas.sceneReady = false;
		GameCanvas.sceneStarted = false;
		GameCanvas.tickCount = 0;
		releaseMapData();
		unloadScene();
		stopScript();
		// Collection is requested after the level references are released and before the cached
		// images with the ids below are cleared.
		System.gc();
		clearImage(10);
		clearImage(11);
		clearImage(12);
		clearImage(13);
		clearImage(15);
		clearImage(16);
		clearImage(21);
		clearImage(22);
		clearImage(27);
		clearImage(29);
		clearImage(30);
		clearImage(33);
		clearImage(42);
		clearImage(43);
		clearImage(45);
		clearImage(46);
		clearImage(48);
		clearImage(49);
		clearImage(53);
		clearImage(56);
		clearImage(64);
		clearImage(67);
		clearImage(74);
		clearImage(81);
		clearImage(85);
		clearImage(105);
		clearImage(17);
		clearImage(18);
		clearImage(19);
		clearImage(20);
		clearImage(24);
		clearImage(68);
		clearImage(69);
		clearImage(70);
		clearImage(71);
		clearImage(72);
		clearImage(73);
		clearImage(79);
		clearImage(80);
		clearImage(93);
		clearImage(96);
		clearImage(97);
		clearImage(98);
		clearImage(99);
		clearImage(100);
		clearImage(101);
		clearImage(102);
		clearImage(103);
		clearImage(94);
		clearImage(95);
	}
}

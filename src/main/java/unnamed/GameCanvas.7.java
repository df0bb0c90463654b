/*
 * Runs the game's frame loop and screen logic on one canvas, with almost all state held in static
 * fields that every screen and helper shares. The run loop polls keys, routes them to the current
 * screen's handler, advances any pending screen transition, repaints and then sleeps out the rest
 * of the frame. Screens are chosen by the byte in screenState; setScreen records the next and
 * previous screen and starts a transition rather than switching at once. Scene scripts are read by
 * loadScripts into short arrays and walked by startScript, runCurrentScript, executeStep and
 * advanceScript. Multi-frame commands use commandPending to start an effect on their first frame
 * and to poll a done flag on later frames.
 */
package unnamed;
import game.Main;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable, GameListener {
    public static Font font;
    public static boolean globalFlag;
    /**
     * Read by run and by drawPagedText to decide which input handling and page layout apply.
     */
    public static Sprite mainSprite;
    public static Main midlet;
    public boolean interrupted;
    public boolean stopped;
    public static boolean stateFlag;
    public static Stage stage;
    public int messageIndex = 0;
    public static int[] intTable;
    public static int[] valueTable;
    public static byte[][] byteTables;
    public static int frameValue;
    public static boolean optionFlag;
    public static int indexValue;
    public static Sprite auxSprite;
    public static int counterValue;
    public static String statusText;
    public boolean screenFlag;
    public static byte blinkCounter;
    public static boolean[][] flagGrid;
    public static int levelValue;
    public static int selectedSlot;
    public static long pausedFrames;
    public static boolean frozen;
    public static boolean saveConfirmShown;
    public String[] pageLines;
    public String pageSource;
    public static byte pageCount;
    public byte linesPerPage;
    public static byte currentPage;
    public static int menuCursor;
    public int menuItemCount;
    /**
     * Grows one digit per matching key press in run and is cleared by any key that breaks the
     * expected order.
     */
    public static String keySequence;
    /**
     * Taken at the start of each frame so run can sleep only the time the frame did not use.
     */
    public static long frameStartTime;
    /**
     * Target frames per second; run divides by it, so it must be non-zero before the loop starts.
     */
    public static long frameRate;
    public static boolean slotSelectable;
    public static boolean[] selectedSet1;
    public static boolean[] selectedSet2;
    public static boolean[] selectedSet3;
    public int choiceMode;
    /**
     * When set, the next setSelection call clears its whole group before marking the new pair,
     * then clears this flag.
     */
    public static boolean resetSelection;
    /**
     * The pair last marked by setSelection, shared by all three groups so the next call can unmark
     * it.
     */
    public static int selectedFirst;
    public static int selectedSecond;
    /**
     * Script variables indexed by command arguments; calculate keeps every stored value within
     * short range.
     */
    public static final short[] scriptVars;
    public static int scriptCount;
    public static int scriptIndex;
    public static int stepIndex;
    public static short[][][] scripts;
    public static short[] scriptIds;
    public static boolean scriptRunning;
    /**
     * True on the first frame of a command so it starts its effect; cleared once started, and set
     * again by advanceScript for the next command.
     */
    public static boolean commandPending;
    public static Sprite scriptSprite;
    public static int scriptOwnerId;
    public static boolean hidden;
    /**
     * Selects which screen draws and handles input; lastScreen and nextScreen bracket a transition
     * begun by setScreen.
     */
    public static byte screenState;
    public static byte lastScreen;
    public static byte nextScreen;
    public static int screenTimer;
    public int screenFlags;
    public boolean transitionPending;
    public boolean animated;
    public static boolean dialogDone;
    /**
     * Set to -1 when drawSlideImage finishes; run reads keys only while it holds -1.
     */
    public static int slideState;
    public static int slideRows;
    public static int slideRowHeight;
    public static int slideProgress;
    public static boolean inputLocked;
    public static boolean exitRequested;
    public static boolean toastDone;
    public static final int DIALOG_HEIGHT;
    public static final int DIALOG_Y;
    public static final int DIALOG_TEXT_Y;
    public static boolean listDone;
    public static boolean wipeDone;
    public static int wipeStep;
    public static boolean fadeDone;
    public static boolean flashDone;
    public static boolean shakeDone;
    public static boolean cameraSettled;
    public static byte[] sceneData;
    public static int barProgress;
    public static int barStep;
    public static boolean overlayShown;
    public static Sprite overlaySprite;
    public static boolean barsShowing;
    public static boolean cutsceneActive;
    public static int currentMusic;

    /**
     * Does nothing while input is locked, a cutscene plays or a script runs. Key 64 opens screen
     * 10 with flags 7 and key 32 opens screen 21 with flags 4. Both checks run before the slot
     * keys in the same frame.
     */
    private void handleShortcutKeys() {
        if (!inputLocked && !cutsceneActive && !scriptRunning) {
            if (isKeyPressed(64)) {
                setScreen((byte) 10, 7, null);
            } else if (isKeyPressed(32)) {
                setScreen((byte) 21, 4, null);
            }
            // Keys 513 and 1026 step selectedSlot through 0 to 3 with wrap-around: stepping back
            // from 0 gives 3, stepping forward from 3 gives 0.
            if (slotSelectable) {
                if (isKeyPressed(513)) {
                    selectedSlot = selectedSlot > 0 ? --selectedSlot : 3;
                    return;
                }
                if (isKeyPressed(1026)) {
                    selectedSlot = selectedSlot < 3 ? ++selectedSlot : 0;
                }
            }
            return;
        }
    }

    private static void hideSaveConfirm() {
        saveConfirmShown = false;
    }

    /**
     * The panel spans the full 240-pixel width. The prompt is centred by halving the free space
     * with a shift: text 180 pixels wide gives x = (240 - 180) >> 1 = 30.
     */
    private void drawSaveConfirm(Graphics graphics) {
        drawPanel(graphics, 0, DIALOG_Y, 240, DIALOG_HEIGHT);
        drawOutlinedString(graphics, "\u662f\u5426\u4fdd\u5b58\u5e76\u66ff\u6362\u539f\u6709\u5b58\u6863\uff1f",
                240 - font.stringWidth("\u662f\u5426\u4fdd\u5b58\u5e76\u66ff\u6362\u539f\u6709\u5b58\u6863\uff1f") >> 1,
                DIALOG_TEXT_Y);
        drawButtonBar(graphics, true, true);
    }

    /**
     * Key 176 writes the save, closes the prompt and then shows a toast. Key 64 closes the prompt
     * without saving. Any other key leaves the prompt open.
     */
    private static void handleSaveConfirm() {
        if (isKeyPressed(176)) {
            saveData();
            hideSaveConfirm();
            showToast("\u4fdd\u5b58\u6210\u529f");
            return;
        }
        if (isKeyPressed(64)) {
            hideSaveConfirm();
        }
    }

    /**
     * Draws three nested rectangles, each 5 pixels further in on the left and right and 4 further
     * in on the top and bottom: 67,76 at 106x168, then 72,80 at 96x160, then 77,84 at 86x152.
     */
    private static void drawFramePanel(Graphics graphics) {
        drawBorderStyle(1, graphics, 67, 76, 106, 168, GameListener.COLORS[0], GameListener.COLORS[0], GameListener.COLORS[1], -1, -1);
        drawBorderStyle(0, graphics, 72, 80, 96, 160, GameListener.COLORS[2], GameListener.COLORS[2], GameListener.COLORS[2], -1, -1);
        drawBorderStyle(0, graphics, 77, 84, 86, 152, GameListener.COLORS[5], GameListener.COLORS[3], GameListener.COLORS[4], -1, -1);
    }

    // Draws the text one glyph below the other; the style selects the spacing.
    private static void drawVerticalText(Graphics graphics, String text, int x, int y, int color, int style) {
        // Styles 0, 1 and 2 give 15, 25 and 13 pixels per glyph. Any other style leaves the
        // spacing at 0, so every glyph lands at the same y.
        int spacing = 0;
        switch (style) {
            case 0:
                spacing = 15;
                break;
            case 1:
                spacing = 25;
                break;
            case 2:
                spacing = 13;
                break;
            default:
                break;
        }
        // Each glyph is drawn twice in the same colour, one pixel lower and then at y. With style
        // 2 and y = 100, the glyph at index 2 is drawn at 127 and 126.
        for (int index = 0; index < text.length(); index++) {
            try {
                // The character '0' is shifted 3 pixels right of x; every other character starts
                // at x.
                if (text.substring(index, index + 1).equals("0")) {
                    BitmapFont.drawGlyph(loadBytes(text.substring(index, index + 1)), graphics, 12, x + 3, y + index * spacing + 1, color);
                    BitmapFont.drawGlyph(loadBytes(text.substring(index, index + 1)), graphics, 12, x + 3, y + index * spacing, color);
                } else {
                    BitmapFont.drawGlyph(loadBytes(text.substring(index, index + 1)), graphics, 12, x, y + index * spacing + 1, color);
                    BitmapFont.drawGlyph(loadBytes(text.substring(index, index + 1)), graphics, 12, x, y + index * spacing, color);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                logError(new StringBuffer().append("\u5b57\u5e93\u4e2d\u627e\u4e0d\u5230\uff1a")
                        .append(text.substring(index, index + 1)).toString());
            }
        }
    }

    /**
     * Screens 6, 5 and 45 take fixed line arrays from MenuData; screen 45 picks its array by
     * messageIndex. Other screens wrap the text to the width at '^' breaks, and only when it
     * differs from pageSource; a new text also resets currentPage to 0. pageSource must be
     * non-null before the first call because equals is called on it.
     */
    private void drawPagedText(Graphics graphics, int x, int y, int width, int height, String text, boolean centered) {
        if (screenState == 6) {
            pageLines = MenuData.messageLines;
        } else if (screenState == 5) {
            pageLines = MenuData.keyHelpLines;
        } else if (screenState == 45) {
            pageLines = MenuData.messagePages[messageIndex];
        } else if (!pageSource.equals(text)) {
            pageSource = text;
            pageLines = splitText(text, font, width, '^');
            currentPage = 0;
        }
        graphics.setColor(8866340);
        // Lines per page is height divided by font height, and the page count rounds up. With
        // height 80, font height 16 and 11 lines: 5 lines per page, 11 / 5 = 2, plus one page for
        // the remainder, so 3 pages. The height must hold at least one font line, or the division
        // by linesPerPage fails.
        linesPerPage = (byte) (height / font.getHeight());
        pageCount = (byte) (pageLines.length / linesPerPage);
        if (pageLines.length % linesPerPage != 0) {
            pageCount++;
        }
        // Only the lines of currentPage are drawn. Taking line modulo linesPerPage puts each
        // page's first line back at y.
        for (int line = currentPage * linesPerPage; line < (currentPage + 1) * linesPerPage; line++) {
            if (line < pageLines.length) {
                if (centered) {
                    graphics.drawString(pageLines[line], x + (width - font.stringWidth(pageLines[line])) / 2, y + line % linesPerPage * font.getHeight(), 0);
                } else {
                    graphics.drawString(pageLines[line], x, y + line % linesPerPage * font.getHeight(), 0);
                }
            }
        }
        // Restores the full 240x320 clip so the page indicator is not cut by any clip set earlier.
        graphics.setClip(0, 0, 240, 320);
        if (pageCount > 1) {
            // On these screens the page number is drawn as "n/m" from image 135. Each glyph is 96
            // / 12 = 8 pixels wide, since the character set has 12 characters. For "2/3" the width
            // is 24, so textX = (240 - 24) / 2 = 108.
            if (screenState == 6 || screenState == 5 || screenState == 31 || screenState == 29 || screenState == 32) {
                String pageText = new StringBuffer().append(String.valueOf(currentPage + 1)).append("/").append(String.valueOf(pageCount))
                        .toString();
                int textX = (240 - 96 / "0123456789:/".length() * pageText.length()) / 2;
                drawNumberString(graphics, getImage(135), pageText, "0123456789:/", textX, y + height, 96 / "0123456789:/".length(), 9, 0, 0, pageText.length());
                // blinkCounter wraps to 0 after passing 100, which keeps it within byte range. In
                // the first three of every six frames the arrows sit 8 pixels from the number; in
                // the other three they sit 4 pixels away.
                blinkCounter++;
                if (blinkCounter > 100) {
                    blinkCounter = 0;
                }
                // The page arrows move in and out every few frames
                if (blinkCounter % 6 < 3) {
                    drawImagePart(graphics, 0, getImage(129), textX - 8 - 7, y + height, 6, 0, 7, 5);
                    drawImagePart(graphics, 0, getImage(129), textX + 8 + 96 / "0123456789:/".length() * pageText.length(), y + height, 5, 0, 7, 5);
                    return;
                }
                drawImagePart(graphics, 0, getImage(129), textX - 4 - 7, y + height, 6, 0, 7, 5);
                drawImagePart(graphics, 0, getImage(129), textX + 4 + 96 / "0123456789:/".length() * pageText.length(), y + height, 5, 0, 7, 5);
                return;
            }
            // Other screens draw a vertical hint with arrows to the right of the text box. When
            // the box is taller than 62, the hint is centred by (height - 48) / 2; a height of 100
            // gives an offset of 26. Shorter boxes place it at y + 3 and the lower arrow at y +
            // 55.
            if (height > 62) {
                int offset = (height - 48) / 2;
                graphics.drawImage(getImage(129), x + width + 10, y - 2, 0);
                drawVerticalText(graphics, "0\u952e\u7ffb\u9875", x + width + 8, y + offset, 11, 2);
                drawImagePart(graphics, 0, getImage(129), x + width + 10, y + height + 2, 3, 0, 7, 5);
                return;
            }
            graphics.drawImage(getImage(129), x + width + 10, y - 2, 0);
            drawVerticalText(graphics, "0\u952e\u7ffb\u9875", x + width + 8, y + 5 - 2, 11, 2);
            drawImagePart(graphics, 0, getImage(129), x + width + 10, y + 5 + 48 + 2, 3, 0, 7, 5);
        }
    }

    /**
     * Five buttons are drawn 45 pixels apart from y = 40. The first uses image 133 and the rest
     * use image 132. Labels are frames 0 to 4 of image 138, each 72x16. The cursor moves 44 pixels
     * per menuCursor step from y = 52.
     */
    private static void drawGameMenu(Graphics graphics) {
        for (int item = 0; item < 5; item++) {
            if (item == 0) {
                graphics.drawImage(getImage(133), 60, 40 + item * 45, 0);
            } else {
                graphics.drawImage(getImage(132), 60, 40 + item * 45, 0);
            }
        }
        drawImagePart(graphics, 0, getImage(138), 84, 47, 0, 0, 72, 16);
        drawImagePart(graphics, 1, getImage(138), 84, 94, 0, 0, 72, 16);
        drawImagePart(graphics, 2, getImage(138), 84, 139, 0, 0, 72, 16);
        drawImagePart(graphics, 3, getImage(138), 84, 185, 0, 0, 72, 16);
        drawImagePart(graphics, 4, getImage(138), 84, 228, 0, 0, 72, 16);
        graphics.drawImage(getImage(6), 145, 52 + menuCursor * 44, 0);
    }

    /**
     * Shows the width x height region at srcX,srcY of the image at x,y by clipping to the target
     * rectangle and offsetting the whole image. The full-screen clip is restored so later drawing
     * is not cut.
     */
    private static void drawClippedImage(Graphics graphics, Image image, int x, int y, int srcX, int srcY, int width, int height) {
        graphics.setClip(x, y, width, height);
        graphics.drawImage(image, x - srcX, y - srcY, 0);
        graphics.setClip(0, 0, 240, 320);
    }

    /**
     * Key 260 moves up and wraps to the last item. Key 2056 moves down modulo menuItemCount; with
     * 5 items, 4 goes to 0. menuItemCount must be positive for both wraps and for the modulo. Key
     * 64 returns to screen 10 with flags 2.
     */
    private void handleGameMenuInput() {
        if (isKeyPressed(260)) {
            if (--menuCursor < 0) {
                menuCursor = menuItemCount - 1;
                return;
            }
        } else {
            if (isKeyPressed(2056)) {
                menuCursor = (byte) ((menuCursor + 1) % menuItemCount);
                return;
            }
            // Key 176 activates the item under the cursor. Items 0 to 2 open screens 45, 10 and 7.
            // Items 3 and 4 save, call newGame and then open screen 4 or 34 with flags 7.
            if (isKeyPressed(176)) {
                switch (menuCursor) {
                    case 0:
                        setScreen((byte) 45, 4, null);
                        return;
                    case 1:
                        setScreen((byte) 10, 2, null);
                        return;
                    case 2:
                        setScreen((byte) 7, 4, null);
                        return;
                    case 3:
                        // saveData runs before newGame, so the data written is the state from
                        // before newGame changes it.
                        saveData();
                        newGame();
                        setScreen((byte) 4, 7, null);
                        return;
                    case 4:
                        saveData();
                        newGame();
                        setScreen((byte) 34, 7, null);
                        break;
                    default:
                        break;
                }
                return;
            }
            if (isKeyPressed(64)) {
                setScreen((byte) 10, 2, null);
            }
        }
    }

    /**
     * Counts frames on screen; after 61 frames it switches to screen 2 with flags 6, which is
     * about 61 / frameRate seconds.
     */
    private void drawLogo(Graphics graphics) {
        screenTimer++;
        if (screenTimer > 60) {
            setScreen((byte) 2, 6, null);
            return;
        }
        drawBackground(graphics, 16748544);
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, 240, 320);
    }

    /**
     * Loops until stopped is set. Each pass is wrapped in a catch, so an exception in one frame is
     * printed and the next frame still runs. After the loop, music is stopped and the midlet is
     * asked to exit.
     */
    public final void run() {
        while (!stopped) {
            try {
                // Keys are read only when no slide reveal is running; drawSlideImage sets
                // slideState to -1 when its reveal ends.
                if (slideState == -1) {
                    updateKeyState();
                    // Collects a hidden key sequence
                    if (isKeyPressed(256)) {
                        // The sequence grows only in the expected order: key 256 on an empty
                        // string gives "2", then 4096 gives "21", then 512 gives "214". A listed
                        // key pressed out of order clears it, and unlisted keys leave it
                        // unchanged.
                        if (keySequence.equals("")) {
                            keySequence = new StringBuffer().append(keySequence).append("2").toString();
                        } else {
                            keySequence = "";
                        }
                    } else if (isKeyPressed(4096)) {
                        if (keySequence.equals("2") || keySequence.equals("") || keySequence.equals("13")) {
                            keySequence = new StringBuffer().append(keySequence).append("1").toString();
                        } else {
                            keySequence = "";
                        }
                    } else if (isKeyPressed(512)) {
                        if (keySequence.equals("21") || keySequence.equals("131")) {
                            keySequence = new StringBuffer().append(keySequence).append("4").toString();
                        } else {
                            keySequence = "";
                        }
                    } else if (isKeyPressed(4096)) {
                        if (keySequence.equals("")) {
                            keySequence = new StringBuffer().append(keySequence).append("1").toString();
                        } else if (keySequence.equals("13")) {
                            keySequence = new StringBuffer().append(keySequence).append("1").toString();
                        } else {
                            keySequence = "";
                        }
                    } else if (isKeyPressed(8192)) {
                        if (keySequence.equals("1")) {
                            keySequence = new StringBuffer().append(keySequence).append("3").toString();
                        } else {
                            keySequence = "";
                        }
                    } else if (isKeyPressed(512)) {
                        if (keySequence.equals("131")) {
                            keySequence = new StringBuffer().append(keySequence).append("4").toString();
                        } else {
                            keySequence = "";
                        }
                    }
                    handleInput();
                }
                frameStartTime = System.currentTimeMillis();
                // The transition advances before the frozen check, so it still moves on frozen
                // frames.
                if (transitionPending) {
                    advanceTransition();
                }
                // A frozen frame only counts itself in pausedFrames; it skips the repaint and the
                // sleep.
                if (frozen) {
                    pausedFrames += 1L;
                    continue;
                }
                repaint();
                serviceRepaints();
                long elapsed;
                // Sleeps for what remains of the 1000 / frameRate millisecond budget. At 20 frames
                // per second the budget is 50 ms, so a frame that took 30 ms sleeps 20 ms, and a
                // frame that took longer does not sleep.
                if ((elapsed = System.currentTimeMillis() - frameStartTime) < 1000L / frameRate) {
                    try {
                        Thread.sleep(1000L / frameRate - elapsed);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        stopMusic(currentMusic, true);
        midlet.exitGame();
    }

    /**
     * group 1, 2 or 3 chooses selectedSet1, 2 or 3. The previously marked pair is unmarked and
     * first and second are marked; first equal to second marks one entry. Because selectedFirst
     * and selectedSecond are shared, switching groups unmarks those indices in the new group.
     */
    private void setSelection(int group, int first, int second) {
        if (first <= selectedSet1.length && second <= selectedSet1.length) {
            if (resetSelection) {
                logMessage("same");
                if (group == 1) {
                    for (int index = 0; index < selectedSet1.length; index++) {
                        selectedSet1[index] = false;
                    }
                }
                if (group == 2) {
                    for (int index = 0; index < selectedSet2.length; index++) {
                        selectedSet2[index] = false;
                    }
                }
                if (group == 3) {
                    for (int index = 0; index < selectedSet3.length; index++) {
                        selectedSet3[index] = false;
                    }
                }
                resetSelection = false;
            } else {
                logMessage("not same");
            }
            if (group == 1) {
                selectedSet1[selectedFirst] = false;
                selectedSet1[selectedSecond] = false;
                selectedSet1[first] = true;
                selectedSet1[second] = true;
                selectedFirst = first;
                selectedSecond = second;
            }
            if (group == 2) {
                selectedSet2[selectedFirst] = false;
                selectedSet2[selectedSecond] = false;
                selectedSet2[first] = true;
                selectedSet2[second] = true;
                selectedFirst = first;
                selectedSecond = second;
            }
            if (group == 3) {
                selectedSet3[selectedFirst] = false;
                selectedSet3[selectedSecond] = false;
                selectedSet3[first] = true;
                selectedSet3[second] = true;
                selectedFirst = first;
                selectedSecond = second;
            }
            // In choiceMode 1, entry 2 of group 1 never stays marked. Example: the previous pair
            // 0,1 and a new pair 2,3 give [F,F,T,T], which becomes [F,F,F,T].
            if (choiceMode == 1 && group == 1 && selectedSet1[2]) {
                selectedSet1[2] = false;
            }
            return;
        }
    }

    /**
     * Uses selectedSet1's length for all three arrays, so the other two must be at least that
     * long.
     */
    private static void clearSelections() {
        for (int index = 0; index < selectedSet1.length; index++) {
            selectedSet1[index] = false;
            selectedSet2[index] = false;
            selectedSet3[index] = false;
        }
    }

    // Reveals the image row by row, one more line per frame
    private static void drawSlideImage(Graphics graphics, Image image, int x, int y) {
        // The image is split into horizontal bands of slideRowHeight lines. Each call shows one
        // more line at the top of each band. With a band height of 10, ten calls draw partial
        // bands; the eleventh sets slideState to -1 and draws the whole image.
        if (slideProgress < slideRowHeight) {
            slideProgress++;
            int row = slideRows;
            while (--row >= 0) {
                drawClippedImage(graphics, image, x, y + row * slideRowHeight, 0, row * slideRowHeight, image.getWidth(), slideProgress);
            }
        } else {
            slideState = -1;
            graphics.drawImage(image, x, y, 0);
        }
    }

    // Runs a script command that may wait over several frames for its effect to finish
    private static void executeCommand(short[] command) {
        // Runs only while the game screen is the current display, no exit is requested and the
        // stage is ready. Otherwise it returns without advancing, so the same command is retried
        // on a later frame.
        if (Display.getDisplay(midlet).getCurrent() == Main.gameScreen && !exitRequested && stage.isReady()) {
            switch (command[0]) {
                // On the first frame, type 0 opens a dialog from string ids command[1] and
                // command[2] with command[3]; type 1 shows a toast and type 2 a list, both from
                // command[2]. Later frames wait for the matching done flag, then hide the element
                // and advance.
                case 5:
                    {
                        short type = command[4];
                        if (commandPending) {
                            switch (type) {
                                case 0:
                                    showDialog(getString(command[1]), getString(command[2]), command[3], 1);
                                    break;
                                case 1:
                                    showToast(getString(command[2]));
                                    break;
                                case 2:
                                    showList(getString(command[2]));
                                    break;
                                default:
                                    break;
                            }
                            commandPending = false;
                            return;
                        }
                        switch (type) {
                            case 0:
                                if (dialogDone) {
                                    hideDialog();
                                    advanceScript();
                                    return;
                                }
                                break;
                            case 1:
                                if (toastDone) {
                                    hideToast();
                                    advanceScript();
                                    return;
                                }
                                break;
                            case 2:
                                if (listDone) {
                                    hideList();
                                    advanceScript();
                                }
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                // Starts a wipe of kind command[1] and then waits for wipeDone before advancing.
                case 6:
                    if (commandPending) {
                        startWipe(command[1]);
                        commandPending = false;
                        return;
                    }
                    if (wipeDone) {
                        advanceScript();
                        return;
                    }
                    break;
                case 7:
                    {
                        // Effects 0 to 2 start a fade, shake or flash and wait for their done flag
                        // before stopping it. Effect 3 shows bars with barStep = 100 / command[2];
                        // a value of 20 gives steps of 5, so twenty steps reach 100. command[2]
                        // must be non-zero here.
                        short effect = command[1];
                        if (commandPending) {
                            switch (effect) {
                                case 0:
                                    startFade(command[2]);
                                    break;
                                case 1:
                                    startShake(command[2]);
                                    break;
                                case 2:
                                    startFlash(command[2]);
                                    break;
                                case 3:
                                    barProgress = 0;
                                    barsShowing = true;
                                    barStep = 100 / command[2];
                                    break;
                                case 4:
                                    barsShowing = false;
                                    break;
                                case 5:
                                    overlayShown = true;
                                    overlaySprite = createSprite(command[2], 0, false);
                                    break;
                                case 6:
                                    overlayShown = false;
                                    break;
                                default:
                                    break;
                            }
                            commandPending = false;
                            return;
                        }
                        // Effect 3 waits until the bars are up and barProgress reaches 100, and
                        // effect 4 until they are down and barProgress reaches 0. Effects 5 and 6
                        // advance on the frame after they start.
                        switch (effect) {
                            case 0:
                                if (fadeDone) {
                                    stopFade();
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
                                    stopFlash();
                                    break;
                                }
                                return;
                            case 3:
                                if (barsShowing && barProgress >= 100) {
                                    break;
                                }
                                return;
                            case 4:
                                if (!barsShowing && barProgress <= 0) {
                                    break;
                                }
                                return;
                            case 5:
                                advanceScript();
                                return;
                            case 6:
                                break;
                            default:
                                return;
                        }
                        advanceScript();
                        return;
                    }
                // Starts a wipe of kind 1 and calls enterMap with the four arguments once wipeStep
                // reaches 8. This command does not advance the script itself.
                case 8:
                    if (commandPending) {
                        startWipe(1);
                        commandPending = false;
                        return;
                    }
                    if (wipeStep >= 8) {
                        enterMap(command[1], command[2], command[3], command[4]);
                        return;
                    }
                    break;
                // A zero in command[2] stops the current music and plays command[1] with argument
                // -1; any other value only stops it. Either way the script advances in the same
                // frame.
                case 9:
                    {
                        short music = command[1];
                        if (command[2] == 0) {
                            stopCurrentMusic();
                            playMusic(music, -1);
                        } else {
                            stopCurrentMusic();
                        }
                        advanceScript();
                        return;
                    }
                // Sprite flag 8 is set when command[2] is non-zero and flag 16 when command[3] is
                // zero. findSpriteById must find the sprite, because its result is used directly.
                case 10:
                    scriptSprite = findSpriteById(command[1]);
                    scriptSprite.setFlag(8, command[2] != 0);
                    scriptSprite.setFlag(16, command[3] == 0);
                    advanceScript();
                    break;
                // Points the camera at the sprite with id command[1], passing true when command[2]
                // is 1, and waits for cameraSettled before advancing.
                case 11:
                    if (commandPending) {
                        Sprite target = findSpriteById(command[1]);
                        setCameraTarget(target, command[2] == 1);
                        commandPending = false;
                        return;
                    }
                    if (cameraSettled) {
                        advanceScript();
                        return;
                    }
                    break;
                default:
                    break;
            }
            return;
        }
    }

    // Reads the script table from the scene data and returns the offset after it
    private static int loadScripts(int offset) {
        // An offset of 0 means the scene has no script table; 1 is returned and the script arrays
        // are left as they were.
        if (offset == 0) {
            return offset + 1;
        }
        // Layout: a count byte, then for each script a short id, a short command count, and for
        // each command an opcode byte, an argument-count byte and that many shorts. Slot 0 of each
        // array holds the opcode, so opcode 9 with two arguments reads 6 bytes and becomes {9, a,
        // b}.
        scriptCount = readByte(sceneData, offset);
        offset++;
        scripts = new short[scriptCount][][];
        scriptIds = new short[scriptCount];
        for (int script = 0; script < scripts.length; script++) {
            scriptIds[script] = readShort(sceneData, offset);
            offset += 2;
            short commandCount = readShort(sceneData, offset);
            offset += 2;
            scripts[script] = new short[commandCount][];
            for (int command = 0; command < commandCount; command++) {
                byte opcode = readByte(sceneData, offset);
                offset++;
                int length = readByte(sceneData, offset) + 1;
                offset++;
                scripts[script][command] = new short[length];
                scripts[script][command][0] = opcode;
                for (int arg = 1; arg < length; arg++) {
                    scripts[script][command][arg] = readShort(sceneData, offset);
                    offset += 2;
                }
            }
        }
        return offset;
    }

    /**
     * Sets commandPending so the first command runs its start phase. ownerId is the sprite that
     * opcode 4 acts on.
     */
    public static void startScript(int index, int ownerId) {
        scriptRunning = true;
        scriptIndex = index;
        stepIndex = 0;
        commandPending = true;
        scriptOwnerId = ownerId;
    }

    private static void stopScript() {
        scriptRunning = false;
        stepIndex = -1;
        scriptIndex = -1;
        commandPending = false;
        scriptOwnerId = -1;
    }

    /**
     * Runs the current step once per call. A waiting command returns without advancing, so the
     * next call checks it again.
     */
    public static void runCurrentScript() {
        if (!scriptRunning) {
            return;
        }
        executeStep(scripts[scriptIndex][stepIndex]);
    }

    /**
     * Opcodes -1 and 3 only advance. Opcode 0 applies calculate to scriptVars[step[1]] using the
     * constant step[4] when step[3] is 0, or the variable scriptVars[step[5]] when step[3] is 1.
     * Opcode 4 sets the owner sprite's action and does not advance. Unknown opcodes go to
     * executeCommand.
     */
    private static void executeStep(short[] step) {
        switch (step[0]) {
            case -1:
                advanceScript();
                return;
            case 0:
                {
                    short variable = step[1];
                    short operation = step[2];
                    switch (step[3]) {
                        case 0:
                            scriptVars[variable] = calculate(scriptVars[variable], operation, step[4]);
                            break;
                        case 1:
                            scriptVars[variable] = calculate(scriptVars[variable], operation, scriptVars[step[5]]);
                            break;
                        default:
                            break;
                    }
                    advanceScript();
                    return;
                }
            case 1:
                {
                    boolean matched = false;
                    short variable = step[1];
                    short comparison = step[2];
                    switch (step[3]) {
                        case 0:
                            matched = compareValues(scriptVars[variable], comparison, step[4]);
                            break;
                        case 1:
                            matched = compareValues(scriptVars[variable], comparison, scriptVars[step[5]]);
                            break;
                        default:
                            break;
                    }
                    if (matched) {
                        advanceScript();
                        return;
                    }
                    // The last argument holds the jump target when the condition fails
                    stepIndex = step[step.length - 1];
                    advanceScript();
                    return;
                }
            case 2:
                stepIndex = step[1];
                advanceScript();
                return;
            case 3:
                advanceScript();
                return;
            case 4:
                {
                    findSpriteById(scriptOwnerId).setAction(step[1]);
                    return;
                }
            default:
                executeCommand(step);
                return;
        }
    }

    /**
     * Runs the next step at once through recursion, so a chain of instant steps finishes in one
     * frame and stops at the first command that waits. The last array of a script is never
     * executed; reaching it ends the script.
     */
    private static void advanceScript() {
        commandPending = true;
        stepIndex++;
        if (stepIndex < scripts[scriptIndex].length - 1) {
            executeStep(scripts[scriptIndex][stepIndex]);
            return;
        }
        stopScript();
    }

    /**
     * Comparison codes 0 to 5 are <, <=, >, >=, == and !=; any other code is false.
     */
    private static boolean compareValues(int left, int comparison, int right) {
        switch (comparison) {
            case 0:
                if (left < right) {
                    return true;
                }
                return false;
            case 1:
                if (left <= right) {
                    return true;
                }
                return false;
            case 2:
                if (left > right) {
                    return true;
                }
                return false;
            case 3:
                if (left >= right) {
                    return true;
                }
                return false;
            case 4:
                if (left == right) {
                    return true;
                }
                return false;
            case 5:
                if (left != right) {
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    /**
     * Operation 0 assigns and 7 stores the absolute value of right. Results above 32767 throw
     * NumberFormatException; 200 * 200 = 40000 throws. Division and modulo by zero throw
     * ArithmeticException. Either exception reaches the per-frame catch in run.
     */
    private static short calculate(int left, int operation, int right) {
        int result = left;
        switch (operation) {
            case 0:
                result = right;
                break;
            case 1:
                result = left + right;
                break;
            case 2:
                result = left - right;
                break;
            case 3:
                result = left * right;
                break;
            case 4:
                result = left / right;
                break;
            case 5:
                result = left % right;
                break;
            case 6:
                result = left + right;
                break;
            case 7:
                result = Math.abs(right);
                break;
            case 8:
                result = left & right;
                break;
            case 9:
                result = left | right;
                break;
            case 10:
                result = left ^ right;
                break;
            case 11:
                result = ~right;
                break;
            case 12:
                result = left << right;
                break;
            case 13:
                result = left >> right;
                break;
            default:
                break;
        }
        if (result > 32767) {
            throw new NumberFormatException("\u6570\u636e\u6ea2\u51fa");
        }
        return (short) result;
    }

    /**
     * Ignored entirely on screen 33. Input state is ended only the first time interrupted is set,
     * and the current music is stopped with false.
     */
    public final void hideNotify() {
        if (screenState == 33) {
            return;
        }
        hidden = true;
        if (!interrupted) {
            interrupted = true;
            endFrameInput();
        }
        stopMusic(currentMusic, false);
    }

    /**
     * Only clears hidden; interrupted stays set and music is not restarted here.
     */
    public final void showNotify() {
        hidden = false;
    }

    /**
     * Input is cleared before the switch. Flag bit 8 stops the music and bit 1 makes the
     * transition animated, so flags 7 animate without stopping music. The old screen is stored in
     * lastScreen before beginScreenTransition runs.
     */
    private void setScreen(byte screen, int flags, Object[] params) {
        endFrameInput();
        this.screenFlags = flags;
        if ((flags & 8) != 0) {
            stopCurrentMusic();
        }
        screenTimer = 0;
        nextScreen = screen;
        lastScreen = screenState;
        animated = (flags & 1) != 0;
        beginScreenTransition();
    }
}

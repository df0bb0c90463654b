/*
 * Runs the game's single screen: input handling and drawing both switch on the byte `state`, and
 * many static overlay flags sit on top of that. `handleKeys` first honours pause, then lets
 * notice, hint, help and reward overlays take the input. It then swallows all input while loading,
 * transitioning, a popup, a lock, a dialog or a menu is active, and only after that dispatches on
 * `state`. `drawScreen` paints the base screen for `state` and then layers the overlays in a fixed
 * order, ending with a full-screen effect animation. Most state is static and shared with the
 * other handlers, and `onEvent` feeds `GameEvent` results back into `flags`, the saved records and
 * the state.
 */
package unnamed;
import game.Main;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable, GameListener {
    public static Font smallFont = Font.getFont(0, 0, 8);
    public static Font font;
    /**
     * Vertical step for text; the dialog box height and line positions, and the continue prompt
     * two lines above the bottom, are all derived from it.
     */
    public static final int lineHeight;
    public static boolean quitFlag;
    public static Animation currentAnimation;
    public static Main main;
    public boolean paused;
    public boolean exitRequested;
    public static boolean waitingConfirm;
    public static int frameCounter;
    public static MessageList messages;
    public static int offsetX;
    public static int offsetY;
    /**
     * Zero-based level index in the range 0 to 24. Level select shows it as row*5+column+1, so
     * level 7 is stored in unlocked[1][2] and displayed as "8".
     */
    public int level = 0;
    public static int[] values;
    public static int[] extraValues;
    public static Image offscreenImage;
    public static Graphics offscreenGraphics;
    public static Scene scene;
    public static byte[][] tables;
    /**
     * Placed in the top byte of an ARGB colour for the fade overlay. It changes by 10 each frame
     * while `fading` is set: up when `fadeDirection` is 0, down when it is 1.
     */
    public static int fadeAlpha;
    public static boolean fading;
    public static int fadeDirection;
    public static Animation effectAnimation;
    public static boolean effectPlaying;
    /**
     * The effect animation keeps playing until it reports finished and `effectFrame` has passed
     * this count, so a short animation is held on screen for at least this many frames.
     */
    public static int effectMinFrames;
    public static int effectFrame;
    public String[] textLines;
    public static String messageText;
    public static byte mode;
    public static boolean dialogVisible;
    public static boolean inputLocked;
    public static boolean menuOpen;
    public static byte subMode;
    /**
     * A 5 by 5 grid indexed [level / 5][level % 5], one entry per level, read by the level select
     * screen and extended on level clear.
     */
    public static boolean[][] unlocked;
    public static int cursorColumn;
    public static int cursorRow;
    public static int[] records;
    public static boolean helpVisible;
    public static boolean hideOverlays;
    public static boolean[] selectedItems;
    public static String[] dialogLines;
    /**
     * Number of pages in the paged text screens; the wrap arithmetic in `handleKeys` needs it to
     * be at least 1.
     */
    public static byte pageCount;
    public static byte pageIndex;
    public static String statusText;
    public static byte state;
    /**
     * The state that back actions return to from the paged text, exit confirm, about and sound
     * settings screens.
     */
    public static byte previousState;
    public boolean loading;
    public static boolean popupVisible;
    /**
     * A value of -1 means no message is showing; `drawScreen` then shows the head of `messages`
     * unless a hint is visible.
     */
    public static int messageIndex;
    public static boolean toastVisible;
    public static boolean hintVisible;
    public static boolean noticeVisible;
    public static boolean countdownVisible;
    public static boolean tipVisible;
    public static boolean rewardVisible;
    public static boolean bonusVisible;
    public static boolean blackout;
    public static boolean comboVisible;
    public static boolean transitioning;
    public static boolean preRenderPending;
    /**
     * Height in pixels of the black bars drawn at the top and bottom edges. It changes by
     * `barSpeed` per frame and only stops growing once it reaches 100, so with a speed of 30 it
     * runs 0, 30, 60, 90, 120.
     */
    public static int barHeight;
    public static int barSpeed;
    public static boolean centerAnimationVisible;
    public static Animation centerAnimation;
    public static boolean barsVisible;
    public static boolean soundOn;
    public static int musicId;
    public static int musicLoops;
    /**
     * Only index 1 is written here: `onEvent` sets it to 1 on a status 3 or 5 event with code 1,
     * and to 0 on a status 4 event with code 1.
     */
    public static int[] flags;

    private void handleKeys() {
        // Pause is checked before everything else, so while paused only the resume key matters;
        // resuming also restarts `musicId` with `musicLoops`.
        if (paused) {
            if (isKeyPressed(64)) {
                paused = false;
                playMusic(musicId, musicLoops);
                return;
            }
        } else {
            // These overlays are checked in this order and each one takes the whole key press, so
            // a visible notice wins over a hint, help or reward that is visible at the same time.
            if (noticeVisible) {
                handleNoticeKeys();
                return;
            }
            if (hintVisible) {
                handleHintKeys();
                return;
            }
            if (helpVisible) {
                handleHelpKeys();
                return;
            }
            if (rewardVisible) {
                handleRewardKeys();
                return;
            }
            // Each of these flags blocks all state-specific input for the frame without consuming
            // any key itself.
            if (loading) {
                return;
            }
            if (transitioning) {
                return;
            }
            if (popupVisible) {
                return;
            }
            if (inputLocked) {
                return;
            }
            if (dialogVisible) {
                return;
            }
            if (menuOpen) {
                return;
            }
            switch (state) {
                case 1:
                    return;
                case 2:
                    // sound prompt: accept turns music on, back leaves it off
                    if (isKeyPressed(32)) {
                        changeState((byte) 4, 7, null);
                        // The flag is set before `playMusic`, and `stopMusic` runs first, so any
                        // tune already playing is replaced rather than layered.
                        soundOn = true;
                        stopMusic();
                        playMusic(musicId, musicLoops);
                        return;
                    }
                    if (isKeyPressed(64)) {
                        changeState((byte) 4, 7, null);
                        soundOn = false;
                        return;
                    }
                    break;
                case 3:
                    return;
                case 4:
                    handleMainMenuKeys();
                    return;
                case 5:
                case 6:
                case 45:
                    // paged text screens
                    if (isKeyPressed(64)) {
                        changeState(previousState, 2, null);
                        return;
                    }
                    if (isKeyPressed(513)) {
                        // Stepping back from page 0 wraps to the last page: with 3 pages, index 0
                        // becomes -1 and then 2.
                        if (--pageIndex < 0) {
                            pageIndex = (byte) (pageCount - 1);
                        }
                        updatePage();
                        return;
                    }
                    if (isKeyPressed(1026)) {
                        // Stepping forward wraps with a modulo: with 3 pages, index 2 becomes (2 +
                        // 1) % 3 = 0.
                        pageIndex = (byte) ((pageIndex + 1) % pageCount);
                        updatePage();
                        return;
                    }
                    break;
                case 7:
                    handleSoundSettingsKeys();
                    return;
                case 9:
                    if (isKeyPressed(32)) {
                        if (quitFlag) {
                            exitRequested = true;
                            return;
                        }
                        exitRequested = true;
                        return;
                    }
                    if (isKeyPressed(64)) {
                        changeState(previousState, 2, null);
                        return;
                    }
                    break;
                case 10:
                    handleGameKeys();
                    return;
                case 13:
                case 14:
                    if (isKeyPressed(176)) {
                        // Leaving either of these screens clears `waitingConfirm` and returns to
                        // state 4.
                        waitingConfirm = false;
                        changeState((byte) 4, 6, null);
                        return;
                    }
                    break;
                case 21:
                    handleGameMenuKeys();
                    return;
                case 22:
                    handlePurchaseKeys();
                    // Unlike the other cases this one breaks instead of returning, but nothing
                    // follows the switch, so the effect is the same.
                    break;
                case 26:
                    return;
                case 33:
                    if (isKeyPressed(64)) {
                        changeState(previousState, 2, null);
                        return;
                    }
                    break;
                case 34:
                    handleLevelSelectKeys();
                    return;
                case 37:
                    handleLevelClearKeys();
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
                    handleSpecialKeys();
                    return;
                default:
                    break;
            }
        }
    }

    private void drawScreen(Graphics graphics) {
        graphics.setFont(font);
        if (loading) {
            // A failure while drawing the loading screen is printed and swallowed, so the frame
            // still goes on to the overlays.
            try {
                drawLoading(graphics);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (paused) {
            clearScreen(graphics, 0);
            drawPanel(graphics, 0, 0, 240, 320);
            graphics.setColor(0);
            // "Paused"
            graphics.drawString("\u6682\u505c", 240 - graphics.getFont().stringWidth("\u6682\u505c") >> 1, 160, 20);
            drawRightSoftKey(graphics, 237, 315);
        } else if (helpVisible) {
            drawScene(graphics);
            drawHelp(graphics);
        } else {
            // A queued message is shown only when none is already showing (`messageIndex` of -1)
            // and no hint is on screen, and then always the first one in the queue.
            if (!messages.isEmpty() && messageIndex == -1 && !hintVisible) {
                showMessage(((Message) messages.get(0)).text);
            }
            switch (state) {
                case 1:
                    drawSplash(graphics);
                    break;
                case 2:
                    clearScreen(graphics, 0);
                    graphics.setColor(16777215);
                    // "Enable sound?"
                    graphics.drawString("\u662f\u5426\u5f00\u542f\u58f0\u97f3?",
                            240 - graphics.getFont().stringWidth("\u662f\u5426\u5f00\u542f\u58f0\u97f3?") >> 1,
                            160, 20);
                    drawSoftKeys(graphics, true, true);
                    break;
                case 3:
                    drawLogo(graphics);
                    break;
                case 4:
                    // An exception from the main menu drawing is printed and the frame carries on,
                    // so one bad frame does not stop the loop.
                    try {
                        drawMainMenu(graphics);
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                case 5:
                case 6:
                case 45:
                    graphics.drawImage(getImage(130), 0, 0, 0);
                    drawSoftKeys(graphics, false, true);
                    // The clip limits the text box to the area below y = 40, and the full screen
                    // clip is restored straight afterwards so later drawing is not cut off.
                    graphics.setClip(0, 40, 240, 320);
                    drawTextBox(graphics, 10, 40, 220, 260, "", true);
                    graphics.setClip(0, 0, 240, 320);
                    break;
                case 7:
                    drawSoundSettings(graphics);
                    break;
                case 9:
                    drawExitConfirm(graphics);
                    break;
                case 10:
                    // Game logic advances here, inside the draw path, so it moves on exactly once
                    // for every frame drawn in state 10.
                    updateGame();
                    drawScene(graphics);
                    if (fading) {
                        // With `fadeAlpha` at 100 the colour is 0x64000000, a black that is partly
                        // transparent. The alpha then moves by 10 for the next frame.
                        fillTranslucentRect(graphics, 0, 0, 240, 320, fadeAlpha << 24);
                        if (fadeDirection == 0) {
                            fadeAlpha += 10;
                        } else if (fadeDirection == 1) {
                            fadeAlpha -= 10;
                        }
                    }
                    if (countdownVisible) {
                        drawCountdown(graphics);
                    }
                    break;
                case 13:
                    // Entering this screen clears any blackout, so the continue prompt is never
                    // covered by the black fill drawn later in this method.
                    blackout = false;
                    clearScreen(graphics, 0);
                    // "Press OK to continue"
                    drawText(graphics, "\u6309\u786e\u8ba4\u952e\u7ee7\u7eed",
                            240 - graphics.getFont().stringWidth("\u6309\u786e\u8ba4\u952e\u7ee7\u7eed") >> 1,
                            320 - 2 * lineHeight);
                    drawSoftKeys(graphics, true, false);
                    break;
                case 15:
                    drawScene(graphics);
                    drawLevelIntro(graphics);
                    drawSoftKeys(graphics, true, true);
                    break;
                case 16:
                    drawScene(graphics);
                    drawSoftKeys(graphics, true, true);
                    break;
                case 21:
                    drawScene(graphics);
                    drawGameMenu(graphics);
                    drawMenuHint(graphics);
                    break;
                case 26:
                    // description of the selected item
                    if (selectedItems[0]) {
                        drawDescription(graphics,
                                "\u6bcf\u5173\u5f00\u59cb\u6709\u62a4\u76fe\u62a4\u8eab\uff0c\u4fdd\u62a4\u5fcd\u8005\u4e09\u6b21\u4f24\u5bb3\u3002",
                                0, 265);
                        break;
                    }
                    if (selectedItems[1]) {
                        drawDescription(graphics, "\u5207\u6c34\u679c\u83b7\u5f97\u7684\u79ef\u5206\u7ffb\u500d\u3002", 0, 265);
                        break;
                    }
                    if (selectedItems[2]) {
                        drawDescription(graphics, "\u7acb\u5373\u83b7\u5f97\uff11\uff10\uff10\uff10\u91d1\u5e01\u3002", 0, 265);
                    }
                    break;
                case 33:
                    clearScreen(graphics, 0);
                    graphics.setColor(0);
                    drawPanel(graphics, 0, 0, 240, 320);
                    drawAbout(graphics);
                    graphics.setClip(0, 0, 240, 320);
                    drawRightSoftKey(graphics, 237, 315);
                    break;
                case 34:
                    drawLevelSelect(graphics);
                    break;
                case 37:
                    drawScene(graphics);
                    break;
                case 41:
                    drawScene(graphics);
                    break;
                case 42:
                    drawScene(graphics);
                    break;
                default:
                    break;
            }
        }
        // Paused frames skip every overlay. `hideOverlays` suppresses only the first group;
        // notice, dialog, hint, toast and the effect animation are still drawn.
        if (!paused) {
            if (!hideOverlays) {
                if (bonusVisible) {
                    updateBonus();
                    drawBonus(graphics);
                }
                // The black fill covers everything the base screen drew, but it comes before the
                // bars and the later overlays, so those stay visible on top of it.
                if (blackout && !loading) {
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 240, 320);
                }
                // black bars sliding in from the top and bottom edges
                if (barsVisible) {
                    if (barHeight < 100) {
                        barHeight += barSpeed;
                    }
                } else if (barHeight > 0) {
                    barHeight -= barSpeed;
                }
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, barHeight);
                graphics.fillRect(0, 320 - barHeight, 240, barHeight);
                if (centerAnimationVisible) {
                    centerAnimation.draw(graphics, 120, 160, false, false, false);
                    centerAnimation.update();
                }
                if (popupVisible) {
                    updatePopup();
                    drawPopup(graphics, false);
                }
                if (tipVisible) {
                    updateTip();
                    drawTip(graphics);
                }
                if (rewardVisible) {
                    drawReward(graphics);
                }
                if (comboVisible) {
                    drawCombo(graphics);
                }
            }
            if (noticeVisible) {
                drawNotice(graphics);
            }
            if (dialogVisible && dialogLines != null) {
                // The box is one line taller than the text plus 10 pixels of padding and is
                // centred on y = 160. With a line height of 16 and 2 lines, the height is 58 and
                // the top is 131.
                int height = lineHeight * (dialogLines.length + 1) + 10;
                int top = 160 - height / 2;
                drawDialogBox(graphics, 0, top, 240, height);
                for (int line = 0; line < dialogLines.length; line++) {
                    int x = 240 - font.stringWidth(dialogLines[line]) >> 1;
                    drawText(graphics, dialogLines[line], x, top + 5 + line * lineHeight);
                }
                drawLeftSoftKey(graphics, 2, top + height - 3);
                drawRightSoftKey(graphics, 240, top + height - 2);
            }
            if (hintVisible) {
                drawHint(graphics);
            }
            if (toastVisible) {
                drawToast(graphics);
            }
            // Drawn last, and it clears the screen first, so while it plays it hides everything
            // painted above in this frame.
            if (effectPlaying) {
                clearScreen(graphics, 0);
                effectAnimation.draw(graphics, effectAnimation.x, effectAnimation.y, false, false, false);
                effectAnimation.update();
                effectFrame++;
                // stop once the animation has finished and the minimum frame count is reached
                if (effectAnimation.finished && effectFrame > effectMinFrames) {
                    effectPlaying = false;
                }
            }
        }
    }

    private void drawSoftKeys(Graphics graphics, boolean left, boolean right) {
        // Soft key labels are hidden while any message is queued, a menu is open or a dialog is
        // visible.
        if (messages.isEmpty() && !menuOpen && !dialogVisible) {
            if (left) {
                drawLeftSoftKey(graphics, 0, 320);
            }
            if (right) {
                drawRightSoftKey(graphics, 240, 320);
            }
        }
    }

    public final void paint(Graphics graphics) {
        // Pre-rendering runs only when requested, and the transition advances once per paint,
        // before the screen is flushed.
        if (preRenderPending) {
            preRender(graphics);
        }
        if (transitioning) {
            updateTransition();
        }
        flushScreen(graphics);
    }

    private void drawSoundSettings(Graphics graphics) {
        graphics.drawImage(getImage(130), 0, 0, 0);
        drawSoftKeys(graphics, true, true);
        graphics.setColor(0);
        // "Sound:" followed by "On" or "Off"
        graphics.drawString("\u58f0\u97f3:", 240 - graphics.getFont().stringWidth("\u58f0\u97f3:") >> 1, 160, 20);
        if (soundOn) {
            graphics.drawString("\u5f00",
                    (240 - graphics.getFont().stringWidth("\u58f0\u97f3:") >> 1) + font.stringWidth("\u58f0\u97f3:"), 160,
                    20);
            return;
        }
        graphics.drawString("\u5173",
                (240 - graphics.getFont().stringWidth("\u58f0\u97f3:") >> 1) + font.stringWidth("\u58f0\u97f3:"), 160, 20);
    }

    private void handleSoundSettingsKeys() {
        // These four key masks are tested first and return without doing anything, so a press that
        // matches any of them never reaches the back or toggle checks below.
        if (isKeyPressed(260)) {
            return;
        }
        if (isKeyPressed(2056)) {
            return;
        }
        if (isKeyPressed(513)) {
            return;
        }
        if (isKeyPressed(1026)) {
            return;
        }
        if (isKeyPressed(64)) {
            changeState(previousState, 2, null);
            return;
        }
        if (isKeyPressed(176)) {
            // Pressing the toggle flips `soundOn` and either starts the current music or stops it,
            // so the sound follows the setting at once.
            if (!soundOn) {
                soundOn = true;
                playMusic(musicId, musicLoops);
                return;
            }
            soundOn = false;
            stopMusic();
        }
    }

    private void drawExitConfirm(Graphics graphics) {
        clearScreen(graphics, 0);
        drawPanel(graphics, 0, 0, 240, 320);
        graphics.setColor(0);
        // "Confirm exit?"
        graphics.drawString("\u786e\u8ba4\u9000\u51fa\uff1f",
                240 - graphics.getFont().stringWidth("\u786e\u8ba4\u9000\u51fa\uff1f") >> 1, 160, 20);
        drawSoftKeys(graphics, true, true);
    }

    private void handleLevelClearKeys() {
        // This path moves on to the next level: the index is incremented, that level is unlocked
        // and loaded, and progress is saved. Going from level 4 unlocks unlocked[1][0].
        if (isKeyPressed(64)) {
            // go on to the next level and unlock it
            if (level < 24) {
                level++;
                unlocked[level / 5][level % 5] = true;
            }
            changeState((byte) 10, 7, null);
            loadLevel();
            saveRecords();
            return;
        }
        if (isKeyPressed(32)) {
            // unlock the next level and return to level select
            if (level < 24) {
                // This path unlocks the next level without changing `level`, then reloads, saves
                // and returns to level select.
                unlocked[(level + 1) / 5][(level + 1) % 5] = true;
            }
            loadLevel();
            saveRecords();
            changeState((byte) 34, 7, null);
        }
    }

    private void drawLevelSelect(Graphics graphics) {
        clearScreen(graphics, 0);
        graphics.drawImage(getImage(130), 0, 0, 0);
        for (int row = 0; row < 5; row++) {
            for (int column = 0; column < 5; column++) {
                if (unlocked[row][column]) {
                    // Each cell is 42 pixels apart across and 33 pixels apart down; locked and
                    // unlocked cells use the same 28 by 28 region of image 122.
                    drawRegion(graphics, 0, getImage(122), 20 + column * 42, 62 + row * 33, 0, 0, 28, 28);
                    // single-digit level numbers are shifted right to stay centred
                    if (row * 5 + (column + 1) < 10) {
                        drawImageNumber(graphics, getImage(123), "" + (row * 5 + (column + 1)),
                                "0123456789/", 30 + column * 42, 67 + row * 34, 80 / "0123456789".length(), 13, 0, 2, 1);
                    } else {
                        drawImageNumber(graphics, getImage(123), "" + (row * 5 + (column + 1)),
                                "0123456789/", 25 + column * 42, 67 + row * 34, 80 / "0123456789".length(), 13, 0, 2, 1);
                    }
                } else {
                    drawRegion(graphics, 0, getImage(122), 20 + column * 42, 62 + row * 33, 0, 0, 28, 28);
                }
            }
        }
        // The cursor uses a 40 by 32 pixel step from its own origin, not the 42 by 33 step used by
        // the cells.
        graphics.drawImage(getImage(6), 35 + cursorColumn * 40, 85 + cursorRow * 32, 0);
        drawSoftKeys(graphics, true, true);
    }

    public final void onEvent(GameEvent event) {
        // A status 4 event with code 1 clears `flags[1]` and goes back to state 4. It returns here
        // without saving, so the save-and-resume path below runs only for status 3 or 5.
        if (event.status == 4) {
            switch (event.code) {
                case 1:
                    flags[1] = 0;
                    changeState((byte) 4, 6, null);
                    break;
                default:
                    break;
            }
            return;
        }
        if (event.status == 3 || event.status == 5) {
            switch (event.code) {
                case 1:
                    flags[1] = 1;
                    break;
                default:
                    break;
            }
            // Records are saved and play resumes for any status 3 or 5 event, whatever its code;
            // only code 1 also changes `flags[1]` first.
            saveRecords();
            resumeAfterEvent();
        }
    }
}

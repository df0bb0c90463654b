/*
 * Runs one frame of a pointer-driven puzzle game. Each call to updateGame first finishes a
 * completed level: it advances the level, unlocks the level's slot and saves. It then toggles the
 * two side panels, which are never both left open, updates every scene object, and runs the puzzle
 * logic for the current level. Nearly all state is held in static fields; each level's branch
 * compares the pointer with fixed rectangles, records progress in its own flags or arrays, and
 * passes results to scene objects of one kind through setState. Quit and menu requests are handled
 * last, after the level logic.
 */
package unnamed;
import game.Main;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

/**
 * Most state below is static, so every instance of the class shares it; only level, the three
 * level 24 path counters and inputSuspended belong to an instance.
 */
public class Game extends Canvas implements Runnable, Constants {
    public static Font font;
    /**
     * Every hit test reads pointer.x and pointer.y with strict inequalities, so a point exactly on
     * a rectangle's edge never counts as inside.
     */
    public static SO pointer;
    public static Main midlet;
    /**
     * Selects which puzzle branch updateGame runs. The completion step keeps it in 0..24, because
     * it only increments the value while it is below 24.
     */
    public int level = 0;
    public static GameData gameData;
    /**
     * Indexed as [level / 5][level % 5], five levels to a row; level 12, for example, uses slot
     * [2][2].
     */
    public static boolean[][] levelUnlocked;
    public static int progress;
    public static ObjectList objects;
    /**
     * Read as an extra guard by levels 2 and 5; updateGame never sets it.
     */
    public static boolean inputLocked;
    /**
     * Consumed at the top of updateGame and cleared in the same frame it is seen, so one
     * completion advances the level only once.
     */
    public static boolean levelComplete;
    public static boolean lv1Blocked;
    /**
     * While true, the left panel key is ignored; level 2 clears it from one hit area.
     */
    public static boolean leftPanelLocked;
    /**
     * Level 2 raises it up to a cap of 7, and each accepted press copies it into the state of the
     * kind 7 objects.
     */
    public static int lv2Stage;
    /**
     * The panel keys never leave leftPanelOpen and rightPanelOpen both true, and many level areas
     * accept presses only when both are false.
     */
    public static boolean leftPanelOpen;
    public static boolean rightPanelOpen;
    /**
     * Level 3's four dial positions, each kept in 0..3. The counters actually incremented are
     * lv3Dial0 to lv3Dial3, and their values are copied into this array.
     */
    public static int[] lv3Dials;
    public static int lv3Dial0;
    public static int lv3Dial1;
    public static int lv3Dial2;
    public static int lv3Dial3;
    public static boolean lv3Active;
    public static boolean lv4Triggered;
    public static boolean lv5LockA;
    public static boolean lv5LockB;
    /**
     * While true, the right panel key is ignored; one of level 5's areas clears it.
     */
    public static boolean rightPanelLocked;
    public static boolean lv6Counting;
    public static int lv6Taps;
    public static int lv6Timer;
    /**
     * Tap counts recorded for each of level 6's four steps, indexed by lv6Step; the level is
     * solved when the array reads 2, 3, 1, 2.
     */
    public static int[] lv6Sequence;
    public static int lv6Step;
    /**
     * Latches most levels' solved branch, so that branch fires once. It is cleared only when a
     * level completes.
     */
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
    public static boolean lv11Blocked;
    public static boolean lv11Step1;
    public static boolean lv11Step4;
    public static boolean lv11Step3;
    public static boolean lv11Step2;
    public static boolean lv23LeftUsed;
    public static boolean lv23RightUsed;
    /**
     * Level 24 clears activeFlags, inputLeft and inputMid with a loop bounded by
     * inputRight.length, so each of them must be at least as long as inputRight.
     */
    public static boolean[] activeFlags;
    public static boolean[] inputLeft;
    public static boolean[] inputMid;
    public static boolean[] inputRight;
    /**
     * Each row of a level 24 path holds a 1-based pair, and one is subtracted from each value
     * before it is passed to setSelection. Only rows 0 to 3 are ever read.
     */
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
    public static int[] lv15Dials;
    public static int lv15Counter0;
    public static int lv15Counter1;
    public static int lv15Counter2;
    public static int[] lv16Segments;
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
    public static boolean lv22Started;
    public static int lv22Signal;
    public static int lv22Streak;
    /**
     * Three rows by four columns, toggled by level 8's twelve hit areas; rows step 24 pixels down
     * and columns step about 24 pixels across.
     */
    public static boolean[][] lv8Grid;
    public static boolean lv8Solved;
    /**
     * Step counters into lv24PathA, lv24PathB and lv24PathC, each in 0..4. Once a counter reaches
     * 4, the next press of that button resets all three.
     */
    public int lv24IndexA;
    public int lv24IndexB;
    public int lv24IndexC;
    public static boolean lv24Repeated;
    public static int lv24LastButton;
    public static int lv24CurrentButton;
    /**
     * Checked once per frame in updateGame, after the object updates.
     */
    public boolean inputSuspended;
    public static int tickCount;
    public static boolean quitRequested;
    public static boolean menuRequested;
    public static boolean lv13Holding;

    /**
     * Per-frame update: handles level completion, the side panel toggles, the scene objects
     * and the touch puzzle of the current level.
     */
    private void updateGame() {
        // Counted before anything else, so it advances on every call, including frames that
        // inputSuspended cuts short.
        tickCount++;
        // Because this runs before the level branches, the level branch below already sees the new
        // level value in this same frame.
        if (levelComplete) {
            changeScreen((byte) 10, 7, null);
            levelComplete = false;
            // The level advances only while it is below 24. At 24, level and progress stay
            // unchanged and a second changeScreen call follows the first, so two screen changes
            // are requested in the same frame.
            if (level < 24) {
                level++;
                progress++;
            } else {
                changeScreen((byte) 34, 7, null);
            }
            // Runs after the increment, so it unlocks the level just reached. Finishing level 11
            // sets level to 12 and marks [2][2]; at level 24 it marks [4][4] again.
            levelUnlocked[level / 5][level % 5] = true;
            // Cleared before saving, so the next level starts with its solved latch open.
            puzzleSolved = false;
            saveGame();
        }
        // Each panel key toggles its own panel and forces the other one closed, so at most one
        // panel is open after these two steps. A locked panel ignores its key, but is still closed
        // when the other panel's key is pressed.
        if (isKeyPressed(4096) && !leftPanelLocked) {
            leftPanelOpen = !leftPanelOpen;
            rightPanelOpen = false;
        }
        if (isKeyPressed(8192) && !rightPanelLocked) {
            rightPanelOpen = !rightPanelOpen;
            leftPanelOpen = false;
        }
        // Updates every object before the level logic runs, skipping null slots and objects whose
        // status is -1. An exception thrown by one object's update is caught and dropped, so the
        // loop goes on to the rest.
        for (int i = 0; i < objects.size; i++) {
            SO sO;
            if ((sO = (SO) objects.elementAt(i)) != null) {
                try {
                    if (sO.status != -1) {
                        sO.update();
                    }
                } catch (Exception ex) {
                }
            }
        }
        // Returning here also skips quitRequested and menuRequested at the end of the method, so
        // those requests wait until inputSuspended is false again.
        if (inputSuspended) {
            return;
        }
        // Level 0: a press inside the small rectangle sends every kind 5 object to state 1. The
        // press test sits inside the loop, so it is evaluated once per object but gives the same
        // answer each time.
        if (level == 0) {
            for (int i = 0; i < objects.size; i++) {
                SO sO;
                if ((sO = (SO) objects.elementAt(i)).kind == 5 && isKeyPressed(144) && pointer.x > 250 && pointer.y > 75 && pointer.x < 270 && pointer.y < 100) {
                    sO.setState(1, false);
                }
            }
        } else if (level == 1) {
            if (isKeyPressed(144)) {
                // The first accepted press only clears lv1Blocked. Because of the else, the kind 6
                // objects are not triggered until a later press in the slightly smaller area just
                // below.
                if (lv1Blocked) {
                    if (pointer.x > 200 && pointer.y > 190 && pointer.x < 225 && pointer.y < 226) {
                        lv1Blocked = false;
                    }
                } else {
                    for (int i = 0; i < objects.size; i++) {
                        SO sO;
                        if ((sO = (SO) objects.elementAt(i)).kind == 6 && isKeyPressed(144) && pointer.x > 200 && pointer.y > 195 && pointer.x < 221 && pointer.y < 225) {
                            sO.setState(1, false);
                        }
                    }
                }
            }
        } else if (level == 2) {
            // Each press inside the open left panel raises lv2Stage by one, up to 7, and copies it
            // to every kind 7 object; once at the cap, each press sends state 7 again. The panel
            // must be open, so this area responds only after the panel has been unlocked below.
            if (leftPanelOpen && isKeyPressed(144) && leftPanelOpen && !inputLocked && pointer.x > 125 && pointer.y > 60 && pointer.x < 245 && pointer.y < 165) {
                if (lv2Stage < 7) {
                    lv2Stage++;
                }
                for (int i = 0; i < objects.size; i++) {
                    SO sO;
                    if ((sO = (SO) objects.elementAt(i)).kind == 7) {
                        sO.setState(lv2Stage, false);
                    }
                }
            }
            // A press in this strip while the left panel is closed clears leftPanelLocked, which
            // lets the left panel key toggle the panel at all.
            if (isKeyPressed(144) && !leftPanelOpen && pointer.x > 101 && pointer.y > 36 && pointer.x < 165 && pointer.y < 55) {
                leftPanelLocked = false;
            }
        } else if (level == 3) {
            // Each quadrant advances its own dial through 0, 1, 2, 3 and back to 0, writing the
            // counter into lv3Dials every time. From 3, a press makes the counter 4, which fails
            // the test below and stores 0.
            if (isKeyPressed(144) && !leftPanelOpen) {
                if (pointer.x > 131 && pointer.y > 62 && pointer.x < 183 && pointer.y < 109 && !leftPanelOpen) {
                    lv3Dial0++;
                    if (lv3Dial0 < 4) {
                        lv3Dials[0] = lv3Dial0;
                    } else {
                        lv3Dial0 = 0;
                        lv3Dials[0] = lv3Dial0;
                    }
                }
                if (pointer.x > 185 && pointer.y > 62 && pointer.x < 240 && pointer.y < 111 && !leftPanelOpen) {
                    lv3Dial1++;
                    if (lv3Dial1 < 4) {
                        lv3Dials[1] = lv3Dial1;
                    } else {
                        lv3Dial1 = 0;
                        lv3Dials[1] = lv3Dial1;
                    }
                }
                if (pointer.x > 131 && pointer.y > 111 && pointer.x < 184 && pointer.y < 160 && !leftPanelOpen) {
                    lv3Dial2++;
                    if (lv3Dial2 < 4) {
                        lv3Dials[2] = lv3Dial2;
                    } else {
                        lv3Dial2 = 0;
                        lv3Dials[2] = lv3Dial2;
                    }
                }
                if (pointer.x > 187 && pointer.y > 111 && pointer.x < 241 && pointer.y < 161 && !leftPanelOpen) {
                    lv3Dial3++;
                    if (lv3Dial3 < 4) {
                        lv3Dials[3] = lv3Dial3;
                    } else {
                        lv3Dial3 = 0;
                        lv3Dials[3] = lv3Dial3;
                    }
                }
            }
            // The target is 0, 2, 3, 1 in the order top-left, top-right, bottom-left,
            // bottom-right. lv3Active is cleared the first time the target is met, so the kind 8
            // objects change only once.
            if (lv3Dials[0] == 0 && lv3Dials[1] == 2 && lv3Dials[2] == 3 && lv3Dials[3] == 1 && lv3Active) {
                lv3Active = false;
                for (int i = 0; i < objects.size; i++) {
                    SO sO;
                    if ((sO = (SO) objects.elementAt(i)).kind == 8) {
                        sO.setState(1, false);
                        lv4Triggered = false;
                    }
                }
            }
        } else if (level == 4) {
            // lv4HoldTime counts frames while input 144 stays down inside the rectangle and
            // lv4Triggered is false. A frame where the input is up, or the left panel is open,
            // resets the count to 0, so only an unbroken hold builds it up. Holding outside the
            // rectangle neither counts nor resets.
            if (isKeyDown(144) && !leftPanelOpen) {
                if (pointer.x > 247 && pointer.y > 90 && pointer.x < 268 && pointer.y < 125 && !lv4Triggered) {
                    lv4HoldTime++;
                }
            } else {
                lv4HoldTime = 0;
            }
            // updateGame never sets lv4Triggered. Whenever it is true, the kind 9 objects go to
            // state 1 and the flag is cleared in the same pass, so the change fires once per
            // trigger.
            if (lv4Triggered) {
                for (int i = 0; i < objects.size; i++) {
                    SO sO;
                    if ((sO = (SO) objects.elementAt(i)).kind == 9) {
                        sO.setState(1, false);
                        lv4Triggered = false;
                    }
                }
            }
        } else if (level == 5) {
            if (isKeyPressed(144)) {
                // lv5LockB can only be cleared once lv5LockA is clear. The lv5LockA area is tested
                // after this one, so clearing both takes at least two presses.
                if (pointer.x > 67 && pointer.y > 215 && pointer.x < 92 && pointer.y < 235 && !lv5LockA) {
                    lv5LockB = false;
                }
                if (pointer.x > 75 && pointer.y > 194 && pointer.x < 120 && pointer.y < 209) {
                    rightPanelLocked = false;
                }
                if (pointer.x > 214 && pointer.y > 123 && pointer.x < 252 && pointer.y < 191 && !rightPanelOpen) {
                    lv5LockA = false;
                }
                // While lv5LockB is clear and the puzzle is unsolved, every press anywhere sends
                // the kind 10 objects to state 1, including the press that cleared the lock.
                if (!lv5LockB && !puzzleSolved) {
                    for (int i = 0; i < objects.size; i++) {
                        SO sO;
                        if ((sO = (SO) objects.elementAt(i)).kind == 10) {
                            sO.setState(1, false);
                        }
                    }
                }
            }
            // The final step needs the right panel unlocked and open and lv5LockB clear. It sends
            // the kind 10 objects to state 2, closes the panel and sets no solved flag.
            if (isKeyPressed(144) && rightPanelOpen && !rightPanelLocked && !lv5LockB && !inputLocked && pointer.x > 225 && pointer.y > 145 && pointer.x < 240 && pointer.y < 160) {
                for (int i = 0; i < objects.size; i++) {
                    SO sO;
                    if ((sO = (SO) objects.elementAt(i)).kind == 10) {
                        sO.setState(2, false);
                        rightPanelOpen = false;
                    }
                }
            }
        } else if (level == 6) {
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
                        SO sO;
                        if ((sO = (SO) objects.elementAt(i)).kind == 11) {
                            sO.setState(3, false);
                        }
                    }
                } else {
                    for (int i = 0; i < objects.size; i++) {
                        SO sO;
                        if ((sO = (SO) objects.elementAt(i)).kind == 11) {
                            sO.setState(0, false);
                        }
                    }
                }
            }
            // Checked only between windows, so a count still being entered cannot solve the level.
            // A miss does not clear lv6Sequence, so entries from earlier attempts remain until the
            // same step overwrites them.
            if (lv6Sequence[0] == 2 && lv6Sequence[1] == 3 && lv6Sequence[2] == 1 && lv6Sequence[3] == 2 && !lv6Counting && !puzzleSolved) {
                puzzleSolved = true;
                writeToDebug("clear");
                for (int i = 0; i < objects.size; i++) {
                    SO sO;
                    if ((sO = (SO) objects.elementAt(i)).kind == 11) {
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
                        lv6Sequence[lv6Step] = lv6Taps;
                    }
                } else {
                    lv6Sequence[lv6Step] = lv6Taps;
                }
            }
        } else if (level == 7) {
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
                    SO sO;
                    if ((sO = (SO) objects.elementAt(i)).kind == 12) {
                        sO.setState(1, false);
                    }
                }
            }
        } else if (level == 8) {
            // Each of the twelve rectangles toggles one cell, so a second press on the same cell
            // undoes the first.
            if (isKeyPressed(144)) {
                if (pointer.x > 139 && pointer.y > 77 && pointer.x < 160 && pointer.y < 97) {
                    lv8Grid[0][0] = !lv8Grid[0][0];
                }
                if (pointer.x > 163 && pointer.y > 77 && pointer.x < 184 && pointer.y < 97) {
                    lv8Grid[0][1] = !lv8Grid[0][1];
                }
                if (pointer.x > 187 && pointer.y > 77 && pointer.x < 207 && pointer.y < 97) {
                    lv8Grid[0][2] = !lv8Grid[0][2];
                }
                if (pointer.x > 211 && pointer.y > 77 && pointer.x < 231 && pointer.y < 97) {
                    lv8Grid[0][3] = !lv8Grid[0][3];
                }
                if (pointer.x > 139 && pointer.y > 101 && pointer.x < 160 && pointer.y < 121) {
                    lv8Grid[1][0] = !lv8Grid[1][0];
                }
                if (pointer.x > 163 && pointer.y > 101 && pointer.x < 184 && pointer.y < 121) {
                    lv8Grid[1][1] = !lv8Grid[1][1];
                }
                if (pointer.x > 187 && pointer.y > 101 && pointer.x < 207 && pointer.y < 121) {
                    lv8Grid[1][2] = !lv8Grid[1][2];
                }
                if (pointer.x > 211 && pointer.y > 101 && pointer.x < 231 && pointer.y < 121) {
                    lv8Grid[1][3] = !lv8Grid[1][3];
                }
                if (pointer.x > 139 && pointer.y > 125 && pointer.x < 160 && pointer.y < 145) {
                    lv8Grid[2][0] = !lv8Grid[2][0];
                }
                if (pointer.x > 163 && pointer.y > 125 && pointer.x < 184 && pointer.y < 145) {
                    lv8Grid[2][1] = !lv8Grid[2][1];
                }
                if (pointer.x > 187 && pointer.y > 125 && pointer.x < 207 && pointer.y < 145) {
                    lv8Grid[2][2] = !lv8Grid[2][2];
                }
                if (pointer.x > 211 && pointer.y > 125 && pointer.x < 231 && pointer.y < 145) {
                    lv8Grid[2][3] = !lv8Grid[2][3];
                }
            }
            // The target has row 1 fully on, column 1 on in rows 0 and 2, and every other cell
            // off. There is no puzzleSolved latch, so lv8Solved is set and the kind 13 objects are
            // sent state 1 on every frame the pattern holds.
            if (lv8Grid[0][1] && lv8Grid[1][0] && lv8Grid[1][1] && lv8Grid[1][2] && lv8Grid[1][3] && lv8Grid[2][1] && !lv8Grid[0][0] && !lv8Grid[0][2] && !lv8Grid[0][3] && !lv8Grid[2][0] && !lv8Grid[2][2] && !lv8Grid[2][3]) {
                lv8Solved = true;
                for (int i = 0; i < objects.size; i++) {
                    SO sO;
                    if ((sO = (SO) objects.elementAt(i)).kind == 13) {
                        sO.setState(1, false);
                    }
                }
            }
        } else if (level == 9) {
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
                    SO sO;
                    if ((sO = (SO) objects.elementAt(i)).kind == 14) {
                        sO.setState(1, false);
                    }
                }
            }
        } else if (level == 10) {
            // lv10Initialized latches, so the kind 15 objects are sent state 3 only on the first
            // frame in which lv10Blocked is false.
            if (!lv10Blocked && !lv10Initialized) {
                lv10Initialized = true;
                for (int i = 0; i < objects.size; i++) {
                    SO sO;
                    if ((sO = (SO) objects.elementAt(i)).kind == 15) {
                        sO.setState(3, false);
                    }
                }
            }
            if (isKeyPressed(144)) {
                // Every level 10 area requires both panels closed. This one clears lv10Blocked,
                // and the one-time setup above then runs on the next frame, because it is checked
                // earlier in the method.
                if (pointer.x > 90 && pointer.y > 175 && pointer.x < 124 && pointer.y < 206 && !leftPanelOpen && !rightPanelOpen) {
                    lv10Blocked = false;
                }
                // The first area sets lv10Step1 directly. The other three need every earlier step,
                // and otherwise clear all four.
                if (pointer.x > 213 && pointer.y > 129 && pointer.x < 232 && pointer.y < 148 && !leftPanelOpen && !rightPanelOpen) {
                    lv10Step1 = true;
                }
                if (pointer.x > 187 && pointer.y > 102 && pointer.x < 205 && pointer.y < 119 && !leftPanelOpen && !rightPanelOpen) {
                    if (lv10Step1 && !lv10Step2) {
                        lv10Step2 = true;
                    } else {
                        lv10Step1 = false;
                        lv10Step2 = false;
                        lv10Step3 = false;
                        lv10Step4 = false;
                    }
                }
                if (pointer.x > 160 && pointer.y > 72 && pointer.x < 182 && pointer.y < 94 && !leftPanelOpen && !rightPanelOpen) {
                    if (lv10Step1 && lv10Step2 && !lv10Step3) {
                        lv10Step3 = true;
                    } else {
                        lv10Step1 = false;
                        lv10Step2 = false;
                        lv10Step3 = false;
                        lv10Step4 = false;
                    }
                }
                if (pointer.x > 134 && pointer.y > 129 && pointer.x < 153 && pointer.y < 147 && !leftPanelOpen && !rightPanelOpen) {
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
                writeToDebug(new StringBuffer().append("W1=").append(lv10Step1).toString());
                writeToDebug(new StringBuffer().append("W2=").append(lv10Step2).toString());
                writeToDebug(new StringBuffer().append("W3=").append(lv10Step3).toString());
                writeToDebug(new StringBuffer().append("W4=").append(lv10Step4).toString());
            }
            // The puzzleSolved check sits inside the loop and is set before setState, so only the
            // first kind 15 object in the list is sent state 1.
            if (lv10Step1 && lv10Step2 && lv10Step3 && lv10Step4) {
                for (int i = 0; i < objects.size; i++) {
                    SO sO;
                    if ((sO = (SO) objects.elementAt(i)).kind == 15 && !puzzleSolved) {
                        puzzleSolved = true;
                        sO.setState(1, false);
                    }
                }
            }
        } else if (level == 11) {
            if (isKeyPressed(144)) {
                // With the left panel open, this area clears lv11Blocked and closes the panel. The
                // areas below require the panel closed, which this press has just ensured.
                if (pointer.x > 107 && pointer.y > 107 && pointer.x < 133 && pointer.y < 166 && leftPanelOpen) {
                    lv11Blocked = false;
                    leftPanelOpen = false;
                }
                // This area sends the kind 16 objects to state 1 and sets lv11Step1
                // unconditionally, without clearing the later flags.
                if (pointer.x > 178 && pointer.y > 159 && pointer.x < 191 && pointer.y < 174 && !leftPanelOpen && !rightPanelOpen) {
                    for (int i = 0; i < objects.size; i++) {
                        SO sO;
                        if ((sO = (SO) objects.elementAt(i)).kind == 16) {
                            sO.setState(1, false);
                        }
                    }
                    lv11Step1 = true;
                }
            }
            // Each later area sends its own state to the kind 16 objects (4 here, 3 in the next
            // block) whether or not the order is right. It then either records its step or clears
            // all four flags.
            if (isKeyPressed(144) && !leftPanelOpen && pointer.x > 191 && pointer.y > 173 && pointer.x < 204 && pointer.y < 185 && !leftPanelOpen && !rightPanelOpen) {
                for (int i = 0; i < objects.size; i++) {
                    SO sO;
                    if ((sO = (SO) objects.elementAt(i)).kind == 16) {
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
            if (isKeyPressed(144) && !leftPanelOpen && pointer.x > 164 && pointer.y > 173 && pointer.x < 179 && pointer.y < 185 && !leftPanelOpen && !rightPanelOpen) {
                for (int i = 0; i < objects.size; i++) {
                    SO sO;
                    if ((sO = (SO) objects.elementAt(i)).kind == 16) {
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
            if (isKeyPressed(144) && !leftPanelOpen && pointer.x > 181 && pointer.y > 186 && pointer.x < 188 && pointer.y < 197 && !leftPanelOpen && !rightPanelOpen) {
                if (lv11Step1 && lv11Step2 && lv11Step3) {
                    lv11Step4 = true;
                    for (int i = 0; i < objects.size; i++) {
                        SO sO;
                        if ((sO = (SO) objects.elementAt(i)).kind == 16) {
                            sO.setState(5, false);
                        }
                    }
                } else {
                    for (int i = 0; i < objects.size; i++) {
                        SO sO;
                        if ((sO = (SO) objects.elementAt(i)).kind == 16) {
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
                    SO sO;
                    if ((sO = (SO) objects.elementAt(i)).kind == 16) {
                        sO.setState(5, false);
                    }
                }
            }
        } else if (level == 12) {
            // The two buttons must be pressed in the order left, right, right, left, left, left,
            // right, right. Each press sets the next flag only if every earlier flag is set, and
            // any other press clears all eight.
            if (isKeyPressed(144)) {
                if (pointer.x > 50 && pointer.y > 213 && pointer.x < 81 && pointer.y < 238 && !leftPanelOpen && !rightPanelOpen) {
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
                if (pointer.x > 270 && pointer.y > 213 && pointer.x < 320 && pointer.y < 238 && !leftPanelOpen && !rightPanelOpen) {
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
                    SO sO;
                    if ((sO = (SO) objects.elementAt(i)).kind == 17 && !puzzleSolved) {
                        puzzleSolved = true;
                        sO.setState(1, false);
                    }
                }
            }
        } else if (level == 13) {
            // Uses isKeyDown, so this branch runs on every frame the input is held, not only on
            // the frame it is pressed. Holding the lower area keeps sending state 1 to the kind 18
            // objects.
            if (isKeyDown(144)) {
                if (pointer.x > 167 && pointer.y > 194 && pointer.x < 195 && pointer.y < 214 && !leftPanelOpen && !rightPanelOpen) {
                    for (int i = 0; i < objects.size; i++) {
                        SO sO;
                        if ((sO = (SO) objects.elementAt(i)).kind == 18) {
                            sO.setState(1, false);
                        }
                    }
                }
                // Holding the right area advances lv13Position every third frame. The state sent
                // is 2 plus the position before the step, so it runs from 2 to 13, and the
                // position wraps from 11 back to 0.
                if (pointer.x > 246 && pointer.y > 98 && pointer.x < 266 && pointer.y < 118 && !leftPanelOpen && !rightPanelOpen) {
                    lv13HoldTime++;
                    // For example, starting from 0, holding for 24 frames steps on frames 3, 6 and
                    // so on up to 24. That is eight steps, leaving lv13Position at 8, and the last
                    // state sent is 9.
                    if (lv13HoldTime % 3 == 0) {
                        for (int i = 0; i < objects.size; i++) {
                            SO sO;
                            if ((sO = (SO) objects.elementAt(i)).kind == 18) {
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
                        SO sO;
                        if ((sO = (SO) objects.elementAt(i)).kind == 18 && !puzzleSolved) {
                            puzzleSolved = true;
                            sO.setState(14, false);
                        }
                    }
                } else {
                    lv13Position = 0;
                    for (int i = 0; i < objects.size; i++) {
                        SO sO;
                        if ((sO = (SO) objects.elementAt(i)).kind == 18) {
                            sO.setState(0, false);
                        }
                    }
                }
            }
        } else if (level == 14) {
            // lv14Level drains by lv14Drain each frame while it is above 0, and a value of exactly
            // 123 is never drained. The test comes before the subtraction, so the last drain can
            // take the level below 0, where it stays until pumped.
            if (lv14Level > 0 && lv14Level != 123) {
                lv14Level -= lv14Drain;
            }
            // Each press in the area adds lv14Pump, and the result is clamped to 92.
            if (isKeyPressed(144) && !leftPanelOpen && pointer.x > 129 && pointer.y > 59 && pointer.x < 239 && pointer.y < 161 && !leftPanelOpen && !rightPanelOpen) {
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
                    SO sO;
                    if ((sO = (SO) objects.elementAt(i)).kind == 19 && !puzzleSolved) {
                        puzzleSolved = true;
                        sO.setState(1, false);
                    }
                }
            }
        } else if (level == 15) {
            // Each dial is set to its counter and the counter is then incremented, so the dial
            // lags one press behind. Once the dial reads 7, the next press resets both to 0.
            if (isKeyPressed(144) && !leftPanelOpen) {
                if (pointer.x > 102 && pointer.y > 43 && pointer.x < 130 && pointer.y < 66 && !leftPanelOpen && !rightPanelOpen) {
                    // For example, with dial and counter both at 0, eight presses show 0, 1, 2 and
                    // so on up to 7. The ninth press resets both to 0, and the tenth still shows 0
                    // before the dial moves on to 1.
                    if (lv15Dials[0] < 7) {
                        lv15Dials[0] = lv15Counter0;
                        lv15Counter0++;
                    } else {
                        lv15Dials[0] = 0;
                        lv15Counter0 = 0;
                    }
                }
                if (pointer.x > 171 && pointer.y > 26 && pointer.x < 200 && pointer.y < 50 && !leftPanelOpen && !rightPanelOpen) {
                    if (lv15Dials[1] < 7) {
                        lv15Dials[1] = lv15Counter1;
                        lv15Counter1++;
                    } else {
                        lv15Dials[1] = 0;
                        lv15Counter1 = 0;
                    }
                }
                if (pointer.x > 242 && pointer.y > 44 && pointer.x < 268 && pointer.y < 67 && !leftPanelOpen && !rightPanelOpen) {
                    if (lv15Dials[2] < 7) {
                        lv15Dials[2] = lv15Counter2;
                        lv15Counter2++;
                    } else {
                        lv15Dials[2] = 0;
                        lv15Counter2 = 0;
                    }
                }
            }
            // The target is 1, 0, 7, and only the first kind 20 object in the list is sent state
            // 1.
            if (lv15Dials[0] == 1 && lv15Dials[1] == 0 && lv15Dials[2] == 7) {
                for (int i = 0; i < objects.size; i++) {
                    SO sO;
                    if ((sO = (SO) objects.elementAt(i)).kind == 20 && !puzzleSolved) {
                        puzzleSolved = true;
                        sO.setState(1, false);
                    }
                }
            }
        } else if (level == 16) {
            if (isKeyPressed(144) && !leftPanelOpen && !rightPanelOpen) {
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
                    SO sO;
                    if ((sO = (SO) objects.elementAt(i)).kind == 21 && !puzzleSolved) {
                        puzzleSolved = true;
                        sO.setState(1, false);
                    }
                }
            }
        } else if (level == 17) {
            if (isKeyPressed(144) && !leftPanelOpen && !rightPanelOpen) {
                if (pointer.x > 142 && pointer.y > 142 && pointer.x < 160 && pointer.y < 160 && !leftPanelOpen && !rightPanelOpen) {
                    // Uses the same post-increment pattern as level 16 with a bound of 8, so each
                    // digit runs from 0 to 8 and a press at 8 returns it to 0; that is nine values
                    // in all.
                    if (lv17Digits[0]++ < 8) {
                        lv17Digits[0] = lv17Digits[0]++;
                    } else {
                        lv17Digits[0] = 0;
                    }
                }
                if (pointer.x > 178 && pointer.y > 145 && pointer.x < 194 && pointer.y < 158 && !leftPanelOpen && !rightPanelOpen) {
                    if (lv17Digits[1]++ < 8) {
                        lv17Digits[1] = lv17Digits[1]++;
                    } else {
                        lv17Digits[1] = 0;
                    }
                }
                if (pointer.x > 213 && pointer.y > 146 && pointer.x < 228 && pointer.y < 157 && !leftPanelOpen && !rightPanelOpen) {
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
                    SO sO;
                    if ((sO = (SO) objects.elementAt(i)).kind == 22 && !puzzleSolved) {
                        puzzleSolved = true;
                        sO.setState(1, false);
                    }
                }
            }
        } else if (level == 18) {
            // Four independent toggles. Having all four on solves the level; turning them off
            // afterwards changes nothing, because puzzleSolved stays set.
            if (isKeyPressed(144) && !leftPanelOpen && !rightPanelOpen) {
                if (pointer.x > 131 && pointer.y > 67 && pointer.x < 149 && pointer.y < 84 && !leftPanelOpen && !rightPanelOpen) {
                    lv18Switch1 = !lv18Switch1;
                }
                if (pointer.x > 166 && pointer.y > 67 && pointer.x < 183 && pointer.y < 84 && !leftPanelOpen && !rightPanelOpen) {
                    lv18Switch2 = !lv18Switch2;
                }
                if (pointer.x > 206 && pointer.y > 67 && pointer.x < 223 && pointer.y < 84 && !leftPanelOpen && !rightPanelOpen) {
                    lv18Switch3 = !lv18Switch3;
                }
                if (pointer.x > 246 && pointer.y > 88 && pointer.x < 264 && pointer.y < 105 && !leftPanelOpen && !rightPanelOpen) {
                    lv18Switch4 = !lv18Switch4;
                }
            }
            if (lv18Switch1 && lv18Switch2 && lv18Switch3 && lv18Switch4) {
                for (int i = 0; i < objects.size; i++) {
                    SO sO;
                    if ((sO = (SO) objects.elementAt(i)).kind == 23 && !puzzleSolved) {
                        puzzleSolved = true;
                        sO.setState(1, false);
                    }
                }
            }
        } else if (level == 19) {
            // A 13-press sequence over three buttons. Each index of lv19Sequence is set by one
            // button once all earlier indices are set, in the order 3, 2, 1, 2, 3, 3, 3, 1, 2, 2,
            // 3, 2, 1, and a wrong press clears the whole array.
            if (isKeyPressed(144) && !leftPanelOpen && !rightPanelOpen) {
                if (pointer.x > 132 && pointer.y > 176 && pointer.x < 166 && pointer.y < 203 && !leftPanelOpen && !rightPanelOpen) {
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
                if (pointer.x > 169 && pointer.y > 179 && pointer.x < 204 && pointer.y < 198 && !leftPanelOpen && !rightPanelOpen) {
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
                if (pointer.x > 205 && pointer.y > 178 && pointer.x < 239 && pointer.y < 203 && !leftPanelOpen && !rightPanelOpen) {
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
                if (pointer.x > 83 && pointer.y > 203 && pointer.x < 109 && pointer.y < 234 && !leftPanelOpen && !rightPanelOpen) {
                    lv19ItemA = true;
                }
                if (pointer.x > 129 && pointer.y > 203 && pointer.x < 156 && pointer.y < 234 && !leftPanelOpen && !rightPanelOpen) {
                    lv19ItemB = true;
                }
            }
            if (lv19Sequence[0] && lv19Sequence[1] && lv19Sequence[2] && lv19Sequence[3] && lv19Sequence[4] && lv19Sequence[5] && lv19Sequence[6] && lv19Sequence[7] && lv19Sequence[8] && lv19Sequence[9] && lv19Sequence[10] && lv19Sequence[11] && lv19Sequence[12]) {
                for (int i = 0; i < objects.size; i++) {
                    SO sO;
                    if ((sO = (SO) objects.elementAt(i)).kind == 24 && !puzzleSolved) {
                        puzzleSolved = true;
                        sO.setState(1, false);
                    }
                }
            }
        } else if (level == 20) {
            // The segment areas respond only once lv20Enabled is set. The enabling area is tested
            // after them, so the press that enables does not also toggle a segment.
            if (isKeyPressed(144) && !leftPanelOpen && !rightPanelOpen) {
                if (lv20Enabled) {
                    if (pointer.x > 135 && pointer.y > 71 && pointer.x < 172 && pointer.y < 81 && !leftPanelOpen && !rightPanelOpen) {
                        lv20LeftDigit[0] = !lv20LeftDigit[0];
                    }
                    if (pointer.x > 133 && pointer.y > 78 && pointer.x < 143 && pointer.y < 112 && !leftPanelOpen && !rightPanelOpen) {
                        lv20LeftDigit[1] = !lv20LeftDigit[1];
                    }
                    if (pointer.x > 166 && pointer.y > 80 && pointer.x < 177 && pointer.y < 112 && !leftPanelOpen && !rightPanelOpen) {
                        lv20LeftDigit[2] = !lv20LeftDigit[2];
                    }
                    if (pointer.x > 141 && pointer.y > 108 && pointer.x < 168 && pointer.y < 117 && !leftPanelOpen && !rightPanelOpen) {
                        lv20LeftDigit[3] = !lv20LeftDigit[3];
                    }
                    if (pointer.x > 134 && pointer.y > 115 && pointer.x < 144 && pointer.y < 146 && !leftPanelOpen && !rightPanelOpen) {
                        lv20LeftDigit[4] = !lv20LeftDigit[4];
                    }
                    if (pointer.x > 167 && pointer.y > 118 && pointer.x < 175 && pointer.y < 148 && !leftPanelOpen && !rightPanelOpen) {
                        lv20LeftDigit[5] = !lv20LeftDigit[5];
                    }
                    if (pointer.x > 140 && pointer.y > 145 && pointer.x < 172 && pointer.y < 153 && !leftPanelOpen && !rightPanelOpen) {
                        lv20LeftDigit[6] = !lv20LeftDigit[6];
                    }
                    if (pointer.x > 192 && pointer.y > 71 && pointer.x < 226 && pointer.y < 82 && !leftPanelOpen && !rightPanelOpen) {
                        lv20RightDigit[0] = !lv20RightDigit[0];
                    }
                    if (pointer.x > 186 && pointer.y > 79 && pointer.x < 198 && pointer.y < 111 && !leftPanelOpen && !rightPanelOpen) {
                        lv20RightDigit[1] = !lv20RightDigit[1];
                    }
                    if (pointer.x > 222 && pointer.y > 80 && pointer.x < 231 && pointer.y < 109 && !leftPanelOpen && !rightPanelOpen) {
                        lv20RightDigit[2] = !lv20RightDigit[2];
                    }
                    if (pointer.x > 193 && pointer.y > 106 && pointer.x < 226 && pointer.y < 119 && !leftPanelOpen && !rightPanelOpen) {
                        lv20RightDigit[3] = !lv20RightDigit[3];
                    }
                    if (pointer.x > 188 && pointer.y > 116 && pointer.x < 196 && pointer.y < 145 && !leftPanelOpen && !rightPanelOpen) {
                        lv20RightDigit[4] = !lv20RightDigit[4];
                    }
                    if (pointer.x > 222 && pointer.y > 116 && pointer.x < 231 && pointer.y < 145 && !leftPanelOpen && !rightPanelOpen) {
                        lv20RightDigit[5] = !lv20RightDigit[5];
                    }
                    if (pointer.x > 190 && pointer.y > 144 && pointer.x < 228 && pointer.y < 155 && !leftPanelOpen && !rightPanelOpen) {
                        lv20RightDigit[6] = !lv20RightDigit[6];
                    }
                }
                if (pointer.x > 290 && pointer.y > 160 && pointer.x < 320 && pointer.y < 190 && !leftPanelOpen && !rightPanelOpen) {
                    lv20Enabled = true;
                }
            }
            // The target has left indices 0, 2, 3, 4 and 6 on and 1 and 5 off, and right indices 2
            // and 5 on with the rest off.
            if (lv20LeftDigit[0] && lv20LeftDigit[2] && lv20LeftDigit[3] && lv20LeftDigit[4] && lv20LeftDigit[6] && lv20RightDigit[2] && lv20RightDigit[5] && lv20Enabled && !lv20LeftDigit[1] && !lv20LeftDigit[5] && !lv20RightDigit[0] && !lv20RightDigit[1] && !lv20RightDigit[3] && !lv20RightDigit[4] && !lv20RightDigit[6]) {
                for (int i = 0; i < objects.size; i++) {
                    SO sO;
                    if ((sO = (SO) objects.elementAt(i)).kind == 25 && !puzzleSolved) {
                        puzzleSolved = true;
                        sO.setState(1, false);
                    }
                }
            }
        } else if (level == 21) {
            if (isKeyPressed(144) && !leftPanelOpen && !rightPanelOpen) {
                if (pointer.x > 161 && pointer.y > 63 && pointer.x < 185 && pointer.y < 85 && !leftPanelOpen && !rightPanelOpen) {
                    // Uses the same post-increment pattern with a bound of 5, so each tile cycles
                    // from 0 to 5 and back to 0.
                    if (lv21Tiles[0]++ < 5) {
                        lv21Tiles[0] = lv21Tiles[0]++;
                    } else {
                        lv21Tiles[0] = 0;
                    }
                }
                if (pointer.x > 136 && pointer.y > 89 && pointer.x < 162 && pointer.y < 110 && !leftPanelOpen && !rightPanelOpen) {
                    if (lv21Tiles[1]++ < 5) {
                        lv21Tiles[1] = lv21Tiles[1]++;
                    } else {
                        lv21Tiles[1] = 0;
                    }
                }
                if (pointer.x > 210 && pointer.y > 87 && pointer.x < 233 && pointer.y < 115 && !leftPanelOpen && !rightPanelOpen) {
                    if (lv21Tiles[2]++ < 5) {
                        lv21Tiles[2] = lv21Tiles[2]++;
                    } else {
                        lv21Tiles[2] = 0;
                    }
                }
                if (pointer.x > 161 && pointer.y > 111 && pointer.x < 184 && pointer.y < 136 && !leftPanelOpen && !rightPanelOpen) {
                    if (lv21Tiles[3]++ < 5) {
                        lv21Tiles[3] = lv21Tiles[3]++;
                    } else {
                        lv21Tiles[3] = 0;
                    }
                }
                if (pointer.x > 137 && pointer.y > 135 && pointer.x < 162 && pointer.y < 160 && !leftPanelOpen && !rightPanelOpen) {
                    if (lv21Tiles[4]++ < 5) {
                        lv21Tiles[4] = lv21Tiles[4]++;
                    } else {
                        lv21Tiles[4] = 0;
                    }
                }
                if (pointer.x > 188 && pointer.y > 136 && pointer.x < 209 && pointer.y < 160 && !leftPanelOpen && !rightPanelOpen) {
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
                    SO sO;
                    if ((sO = (SO) objects.elementAt(i)).kind == 26 && !puzzleSolved) {
                        puzzleSolved = true;
                        sO.setState(1, false);
                    }
                }
            }
        } else if (level == 22) {
            // Each button accepts two values of lv22Signal: left takes 2 or 5, middle takes 0 or
            // 4, and right takes 1 or 3. A correct press adds one to lv22Streak, up to 5, and a
            // wrong one resets it to 0; updateGame never changes lv22Signal.
            if (isKeyPressed(144) && !leftPanelOpen && !rightPanelOpen) {
                if (pointer.x > 118 && pointer.y > 170 && pointer.x < 149 && pointer.y < 193 && !leftPanelOpen && !rightPanelOpen) {
                    if (lv22Signal == 2 || lv22Signal == 5) {
                        lv22Started = true;
                        if (lv22Streak < 5) {
                            lv22Streak++;
                        }
                    } else {
                        lv22Streak = 0;
                    }
                }
                if (pointer.x > 170 && pointer.y > 170 && pointer.x < 200 && pointer.y < 190 && !leftPanelOpen && !rightPanelOpen) {
                    if (lv22Signal == 0 || lv22Signal == 4) {
                        lv22Started = true;
                        if (lv22Streak < 5) {
                            lv22Streak++;
                        }
                    } else {
                        lv22Streak = 0;
                    }
                }
                if (pointer.x > 223 && pointer.y > 170 && pointer.x < 250 && pointer.y < 191 && !leftPanelOpen && !rightPanelOpen) {
                    if (lv22Signal == 1 || lv22Signal == 3) {
                        lv22Started = true;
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
                    SO sO;
                    if ((sO = (SO) objects.elementAt(i)).kind == 27 && !puzzleSolved) {
                        puzzleSolved = true;
                        sO.setState(1, false);
                    }
                }
            }
        } else if (level == 23) {
            // Each area requires that neither area has been used yet and then sets its own flag.
            // Whichever area is pressed first therefore blocks the other for as long as the flags
            // stay set.
            if (isKeyPressed(144) && !leftPanelOpen && !rightPanelOpen) {
                if (pointer.x > 109 && pointer.y > 168 && pointer.x < 154 && pointer.y < 199 && !leftPanelOpen && !rightPanelOpen && !lv23RightUsed && !lv23LeftUsed) {
                    listPlugins(524288);
                    lv23LeftUsed = true;
                }
                if (pointer.x > 221 && pointer.y > 168 && pointer.x < 262 && pointer.y < 199 && !leftPanelOpen && !rightPanelOpen && !lv23RightUsed && !lv23LeftUsed) {
                    listPlugins(1048576);
                    lv23RightUsed = true;
                }
            }
        } else if (level == 24) {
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
                        setSelection(1, lv24PathA[this.lv24IndexA][0] - 1, lv24PathA[this.lv24IndexA][1] - 1);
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
                        setSelection(2, lv24PathB[this.lv24IndexB][0] - 1, lv24PathB[this.lv24IndexB][1] - 1);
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
                        setSelection(3, lv24PathC[this.lv24IndexC][0] - 1, lv24PathC[this.lv24IndexC][1] - 1);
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
            // A press in the top-right area sets activeFlags[6] and inputRight[0].
            if (isKeyPressed(144)) {
                if (pointer.x > 250 && pointer.y > 34 && pointer.x < 268 && pointer.y < 52) {
                    activeFlags[6] = true;
                    if (!inputRight[0]) {
                        inputRight[0] = true;
                    }
                }
            } else if (inputRight[0] && inputRight[1] && inputRight[2] && inputRight[3] && inputRight[4] && inputRight[5] && inputRight[6]) {
                // On any frame without a press, if all seven inputRight entries are set, the kind
                // 29 objects go to state 1 and the other three arrays are cleared. inputRight
                // itself stays set, so this repeats on every such frame.
                for (int i = 0; i < objects.size; i++) {
                    SO sO;
                    if ((sO = (SO) objects.elementAt(i)).kind == 29) {
                        sO.setState(1, false);
                    }
                }
                for (int i = 0; i < inputRight.length; i++) {
                    activeFlags[i] = false;
                    inputLeft[i] = false;
                    inputMid[i] = false;
                }
            }
        }
        // Saving comes before the screen change. Neither this flag nor menuRequested is cleared
        // here, so each acts on every frame it remains set.
        if (quitRequested) {
            saveGame();
            changeScreen((byte) 37, 4, null);
        }
        // Requests the same screen change that level completion requests at the top of the method.
        if (menuRequested) {
            changeScreen((byte) 10, 7, null);
        }
    }

}

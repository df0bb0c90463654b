/*
 * Paints one frame of a stage-based puzzle game on a MIDP Canvas. The instance field stage picks
 * one of 25 scenes; each draws a full background at x 50 and then overlays chosen by static flags,
 * arrays and counters. Those statics are shared game state. Painting reads most of them but also
 * writes some: it clears one-frame flags, steps the stage 22 colour timer and runs the stage 23
 * slide animation. After the scene, a frame image is drawn at the origin for every stage, and when
 * the menu is shown a cursor marks the selected option.
 */
package unnamed;
import game.Main;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * All state except stage is static, so every instance sees the same values. drawScreen relies on
 * each array being allocated with enough entries before it paints the stage that reads it.
 */
public class Game extends Canvas implements Runnable, Palette {
    public static Main midlet;
    public static boolean paused;
    /**
     * Scene selector for drawScreen, from 0 to 24; any other value draws no scene, only the frame
     * image and the menu cursor.
     */
    public int stage = 0;
    public static int optionIndex;
    public static ObjectList actors;
    /**
     * menuVisible gates the option cursor; flagC adds the extra image in stage 1.
     */
    public static boolean menuVisible, flagC;
    /**
     * Four dial positions for stage 3, each expected in 0..3; a value outside that range draws no
     * image for its dial.
     */
    public static int[] dialSettings;
    public static boolean canMove;
    public static boolean stage4Done;
    public static boolean canJump, canFall;
    public static boolean hideOverlay;
    /**
     * Read by stage 4 as a threshold counter: above 10 shows one mark, and each further band of 10
     * adds one, up to five marks above 50.
     */
    public static int deathCount;
    public static boolean boxPushed, boxLocked, iceActive, markerRight;
    public static boolean chainA, chainB, bridgeActive, chainD, chainE;
    public static boolean playerVisible;
    public static boolean itemReady;
    public static int itemLevel, itemCount;
    public static boolean eventA, eventB, eventC;
    public static int eventCount, eventTimer;
    public static boolean eventFlag;
    /**
     * inputLeft, inputMid and inputRight are read in parallel by stage 24, and each needs at least
     * seven entries; a spot lights when any of the three is true at its index.
     */
    public static boolean inputLeft[];
    public static boolean inputMid[];
    public static boolean inputRight[];
    /**
     * Mirrors the stage 24 spot states and is rewritten on every stage 24 paint.
     */
    public static boolean activeFlags[];
    /**
     * One-frame flags: stage 12 clears each as soon as it draws the alternate image, so that image
     * shows for a single paint unless the flag is set again.
     */
    public static boolean gemLeftTouched, gemRightTouched;
    /**
     * Added to 1 to form a size argument for the stage 14 region draw.
     */
    public static int barExtra;
    /**
     * Three values for stage 15; -1 hides an arrow, and anything else is passed to drawRegion as
     * its second argument.
     */
    public static int arrowDirs[];
    /**
     * Four indexes into symbolIds for stage 16, so each must be a valid symbolIds index.
     */
    public static int pathDirs[];
    /**
     * Image ids, selected through the values in pathDirs.
     */
    public static int symbolIds[];
    /**
     * Three stack heights for stage 17; a count of 0 draws nothing for that column.
     */
    public static int keyCounts[];
    public static boolean coinA, coinB, coinC, coinD;
    /**
     * Stage 19 one-frame flags, cleared as they are drawn.
     */
    public static boolean flashA, flashB, flashC, flashD;
    public static boolean bridgeBuilt;
    public static boolean allDone;
    /**
     * Seven segment flags each for the left and right groups in stage 20, drawn only when allDone
     * is true.
     */
    public static boolean[] colVisible;
    public static boolean[] colOpen;
    /**
     * Six values for stage 21, one per drawn cell.
     */
    public static int[] countDials;
    /**
     * Parallel arrays indexed by currentColor in stage 22: an image id, and a width used to centre
     * that image.
     */
    public static int frameIds[];
    public static int frameWidths[];
    /**
     * Stage 22 timer flag; when true, the next paint picks a new colour.
     */
    public static boolean finishedFlag;
    /**
     * currentColor picks the stage 22 image, timeB counts paints since the last pick, and
     * frameCount is how many tiles of image 89 are drawn.
     */
    public static int currentColor, timeB, frameCount;
    /**
     * Stage 8 grid of 3 rows by 4 columns, indexed [row][column].
     */
    public static boolean cellFilled[][];
    /**
     * While true, stage 8 shows only its background and no filled cells.
     */
    public static boolean gridDirty;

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
            if (flagC) {
                g.drawImage(loadImage(13), 203, 192, 0);
            }
        } else if (stage == 2) {
            g.drawImage(loadImage(14), 50, 0, 0);
        } else if (stage == 3) {
            g.drawImage(loadImage(15), 50, 0, 0);
            // Dials are drawn only while canMove is true. Each of the four positions shows image
            // 16, 17, 18 or 19 for dial value 0, 1, 2 or 3; for example, dialSettings[2] == 1
            // draws image 17 at 137, 115.
            if (canMove) {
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
            // Marks sit 16 to 18 pixels apart from x 147. Trace: deathCount 25 takes the second
            // branch and draws two marks. 35 fails the first two tests and also the third, whose
            // condition is false only for 31 to 40, so the final else draws three. 45 draws four,
            // and 55 draws five and latches stage4Done. A value of 10 or less draws none.
            if (deathCount > 10) {
                if (deathCount > 10 && deathCount <= 20) {
                    g.drawImage(loadImage(27), 147, 42, 0);
                } else if (deathCount > 20 && deathCount <= 30) {
                    g.drawImage(loadImage(27), 147, 42, 0);
                    g.drawImage(loadImage(27), 164, 42, 0);
                } else if (deathCount <= 30 || deathCount > 40) {
                    if (deathCount > 40 && deathCount <= 50) {
                        g.drawImage(loadImage(27), 147, 42, 0);
                        g.drawImage(loadImage(27), 164, 42, 0);
                        g.drawImage(loadImage(27), 180, 42, 0);
                        g.drawImage(loadImage(27), 198, 42, 0);
                    } else if (deathCount > 50) {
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
            // Once latched, all five marks are drawn on every paint even if deathCount later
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
            if (canJump) {
                g.drawImage(loadImage(23), 214, 124, 0);
            }
            if (canFall) {
                g.drawImage(loadImage(24), 63, 210, 0);
            }
        } else if (stage == 6) {
            g.drawImage(loadImage(26), 50, 0, 0);
        } else if (stage == 7) {
            g.drawImage(loadImage(28), 50, 0, 0);
            // Each of the four markers needs its own flag plus hideOverlay false; with hideOverlay
            // true, only the background shows.
            if (boxPushed && !hideOverlay) {
                g.drawImage(loadImage(27), 145, 65, 0);
            }
            if (markerRight && !hideOverlay) {
                g.drawImage(loadImage(27), 216, 98, 0);
            }
            if (iceActive && !hideOverlay) {
                g.drawImage(loadImage(27), 146, 100, 0);
            }
            if (boxLocked && !hideOverlay) {
                g.drawImage(loadImage(27), 216, 66, 0);
            }
        } else if (stage == 8) {
            g.drawImage(loadImage(29), 50, 0, 0);
            // Cells are 24 pixels apart: cellFilled[r][c] is drawn at x 139 + 24c, y 77 + 24r, so
            // [2][3] lands at 211, 125.
            if (!gridDirty) {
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
            if (bridgeActive) {
                g.drawImage(loadImage(31), 103, 122, 0);
            }
            if (chainD) {
                g.drawImage(loadImage(36), 244, 119, 0);
            }
            if (chainB) {
                g.drawImage(loadImage(34), 171, 41, 0);
            }
            if (chainA) {
                g.drawImage(loadImage(33), 242, 63, 0);
            }
            if (chainE) {
                g.drawImage(loadImage(35), 103, 60, 0);
            }
        } else if (stage == 10) {
            g.drawImage(loadImage(41), 50, 0, 0);
            if (playerVisible) {
                g.drawImage(loadImage(117), 90, 175, 0);
            }
        } else if (stage == 11) {
            g.drawImage(loadImage(42), 50, 0, 0);
            if (itemReady) {
                g.drawImage(loadImage(43), 105, 100, 0);
            }
        } else if (stage == 12) {
            g.drawImage(loadImage(44), 50, 0, 0);
            // Left and right use the two images the opposite way round. A touched left draws image
            // 8 through drawRegion and an untouched left draws image 7 whole. The right draws
            // image 8 whole when touched and image 7 through drawRegion otherwise.
            if (gemLeftTouched) {
                // Cleared before drawing, so the touched image lasts one paint.
                gemLeftTouched = false;
                drawRegion(g, 0, loadImage(8), 50, 213, 2, 0, 30, 22);
            } else {
                g.drawImage(loadImage(7), 50, 213, 0);
            }
            if (gemRightTouched) {
                gemRightTouched = false;
                g.drawImage(loadImage(8), 290, 213, 0);
            } else {
                drawRegion(g, 0, loadImage(7), 290, 213, 2, 0, 30, 22);
            }
        } else if (stage == 13) {
            g.drawImage(loadImage(45), 50, 0, 0);
        } else if (stage == 14) {
            g.drawImage(loadImage(47), 50, 0, 0);
            // The fixed 6 and the 1 + barExtra argument come straight from state: barExtra 0
            // passes 1, and barExtra 30 passes 31.
            drawRegion(g, 0, loadImage(46), 136, 50, 0, 0, 1 + barExtra, 6);
        } else if (stage == 15) {
            g.drawImage(loadImage(48), 50, 0, 0);
            // The outer arrows share image 50 and differ only in the fifth drawRegion argument, 0
            // versus 2; the middle arrow uses image 49.
            if (arrowDirs[0] != -1) {
                drawRegion(g, arrowDirs[0], loadImage(50), 102, 44, 0, 0, 26, 21);
            }
            if (arrowDirs[1] != -1) {
                drawRegion(g, arrowDirs[1], loadImage(49), 172, 29, 0, 0, 26, 21);
            }
            if (arrowDirs[2] != -1) {
                drawRegion(g, arrowDirs[2], loadImage(50), 241, 44, 2, 0, 26, 21);
            }
        } else if (stage == 16) {
            g.drawImage(loadImage(52), 50, 0, 0);
            if (!hideOverlay) {
                // Double lookup: pathDirs picks a slot in symbolIds, which holds the image id, so
                // pathDirs[0] == 2 draws image symbolIds[2]. The first symbol is drawn whole, the
                // other three through drawRegion with fifth arguments 3, 1 and 2.
                g.drawImage(loadImage(symbolIds[pathDirs[0]]), 130, 61, 0);
                drawRegion(g, 0, loadImage(symbolIds[pathDirs[1]]), 147, 61, 3, 0, 41, 102);
                drawRegion(g, 0, loadImage(symbolIds[pathDirs[2]]), 184, 61, 1, 0, 41, 102);
                drawRegion(g, 0, loadImage(symbolIds[pathDirs[3]]), 201, 61, 2, 0, 41, 102);
            }
        } else if (stage == 17) {
            g.drawImage(loadImage(55), 50, 0, 0);
            if (!hideOverlay) {
                g.drawImage(loadImage(56), 144, 145, 0);
                g.drawImage(loadImage(57), 179, 145, 0);
                g.drawImage(loadImage(58), 214, 145, 0);
                g.drawImage(loadImage(127), 145, 89, 0);
                g.drawImage(loadImage(127), 180, 89, 0);
                g.drawImage(loadImage(127), 215, 89, 0);
                // Each stack grows upward 7 pixels per item from y 139; keyCounts[0] == 3 draws
                // image 60 at y 139, 132 and 125.
                for (i2 = 0; i2 < keyCounts[0]; i2++) {
                    g.drawImage(loadImage(60), 145, 139 - (i2 * 7), 0);
                }
                for (i2 = 0; i2 < keyCounts[1]; i2++) {
                    g.drawImage(loadImage(61), 180, 139 - (i2 * 7), 0);
                }
                for (i2 = 0; i2 < keyCounts[2]; i2++) {
                    g.drawImage(loadImage(62), 215, 139 - (i2 * 7), 0);
                }
            }
        } else if (stage == 18) {
            g.drawImage(loadImage(63), 50, 0, 0);
            if (!hideOverlay) {
                if (coinA) {
                    g.drawImage(loadImage(65), 134, 67, 0);
                }
                if (coinB) {
                    g.drawImage(loadImage(65), 168, 67, 0);
                }
                if (coinC) {
                    g.drawImage(loadImage(65), 208, 67, 0);
                }
                if (coinD) {
                    g.drawImage(loadImage(65), 248, 120, 0);
                }
            }
        } else if (stage == 19) {
            g.drawImage(loadImage(66), 50, 0, 0);
            if (!hideOverlay) {
                // All five share position 132, 151. When several are set in one paint they are
                // drawn in this order, so a later image lies over an earlier one; each flag is
                // cleared so its image shows only once.
                if (flashA) {
                    flashA = false;
                    g.drawImage(loadImage(71), 132, 151, 0);
                }
                if (flashB) {
                    flashB = false;
                    g.drawImage(loadImage(72), 132, 151, 0);
                }
                if (flashC) {
                    flashC = false;
                    g.drawImage(loadImage(68), 132, 151, 0);
                }
                if (flashD) {
                    flashD = false;
                    g.drawImage(loadImage(69), 132, 151, 0);
                }
                if (bridgeBuilt) {
                    bridgeBuilt = false;
                    g.drawImage(loadImage(70), 132, 151, 0);
                }
            }
        } else if (stage == 20) {
            g.drawImage(loadImage(73), 50, 0, 0);
            if (!hideOverlay) {
                // The left group spans x 131 to 167 and the right group x 188 to 224. Both use
                // image 77 at three heights and image 75 in four side slots, with the right
                // group's lower slots a couple of pixels lower. Until allDone is set, only image
                // 78 is shown.
                if (allDone) {
                    g.drawImage(loadImage(79), 245, 129, 0);
                    if (colVisible[0]) {
                        g.drawImage(loadImage(77), 136, 73, 0);
                    }
                    if (colVisible[1]) {
                        g.drawImage(loadImage(75), 131, 78, 0);
                    }
                    if (colVisible[2]) {
                        g.drawImage(loadImage(75), 167, 78, 0);
                    }
                    if (colVisible[3]) {
                        g.drawImage(loadImage(77), 136, 109, 0);
                    }
                    if (colVisible[4]) {
                        g.drawImage(loadImage(75), 131, 113, 0);
                    }
                    if (colVisible[5]) {
                        g.drawImage(loadImage(75), 167, 113, 0);
                    }
                    if (colVisible[6]) {
                        g.drawImage(loadImage(77), 136, 145, 0);
                    }
                    if (colOpen[0]) {
                        g.drawImage(loadImage(77), 193, 73, 0);
                    }
                    if (colOpen[1]) {
                        g.drawImage(loadImage(75), 188, 78, 0);
                    }
                    if (colOpen[2]) {
                        g.drawImage(loadImage(75), 224, 78, 0);
                    }
                    if (colOpen[3]) {
                        g.drawImage(loadImage(77), 193, 109, 0);
                    }
                    if (colOpen[4]) {
                        g.drawImage(loadImage(75), 188, 115, 0);
                    }
                    if (colOpen[5]) {
                        g.drawImage(loadImage(75), 224, 115, 0);
                    }
                    if (colOpen[6]) {
                        g.drawImage(loadImage(77), 193, 147, 0);
                    }
                } else {
                    g.drawImage(loadImage(78), 286, 160, 0);
                }
            }
        } else if (stage == 21) {
            g.drawImage(loadImage(80), 50, 0, 0);
            if (!hideOverlay) {
                // Each of the six cells draws image 82 at a fixed spot, with its countDials value
                // as the second drawRegion argument.
                drawRegion(g, countDials[0], loadImage(82), 162, 65, 0, 0, 20, 20);
                drawRegion(g, countDials[1], loadImage(82), 138, 89, 0, 0, 20, 20);
                drawRegion(g, countDials[2], loadImage(82), 212, 89, 0, 0, 20, 20);
                drawRegion(g, countDials[3], loadImage(82), 162, 114, 0, 0, 20, 20);
                drawRegion(g, countDials[4], loadImage(82), 138, 137, 0, 0, 20, 20);
                drawRegion(g, countDials[5], loadImage(82), 187, 137, 0, 0, 20, 20);
            }
        } else if (stage == 22) {
            g.drawImage(loadImage(84), 50, 0, 0);
            if (!hideOverlay) {
                // Colour cycle trace: on a paint with finishedFlag set, a new currentColor is
                // picked and timeB is reset to 0. The next 45 paints raise timeB to 45, and the
                // last of them sets the flag, so a new colour is chosen every 46 paints.
                if (finishedFlag) {
                    finishedFlag = false;
                    currentColor = randomInRange(0, 5);
                    timeB = 0;
                } else {
                    timeB++;
                    if (timeB % 45 == 0) {
                        finishedFlag = true;
                    }
                }
                // Draws frameCount tiles of image 89 in a row, 16 pixels apart from x 144.
                for (i2 = 0; i2 < frameCount; i2++) {
                    g.drawImage(loadImage(89), 144 + (i2 * 16), 45, 0);
                }
                // Centres the chosen image on x 183 using integer division: a width of 40 gives
                // 160 - 20 + 23 = 163, and an odd width of 41 also gives 163. currentColor must
                // index both frameIds and frameWidths, so each needs an entry for every value
                // randomInRange(0, 5) can return.
                g.drawImage(loadImage(frameIds[currentColor]), 160 - (frameWidths[currentColor] / 2) + 23, 70, 0);
            }
        } else if (stage == 23) {
            if (!hideOverlay) {
                // itemLevel 1 to 10 maps to one item image at 131, 67. Level 6 is hidden once
                // eventFlag is set, and any other level draws no item.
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
                if (itemLevel == 6 && !eventFlag) {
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
                // The resting slider (image 103, drawn whole for itemCount 0 or through drawRegion
                // for 1) appears only while no slide is running.
                if (itemCount == 0 && !eventB && !eventC) {
                    g.drawImage(loadImage(103), 180, 115, 0);
                }
                if (itemCount == 1 && !eventB && !eventC) {
                    drawRegion(g, 0, loadImage(103), 180, 115, 2, 0, 20, 43);
                }
                // A slide moves the slider 5 pixels per paint. Trace for eventC from eventCount 0:
                // 5, 10 and so on until 85 exceeds 80 and sets eventA. The eventA block below then
                // jumps eventCount to -80, so the slider re-enters from the other side and stops
                // when the count returns exactly to 0. eventCount must stay a multiple of 5 for
                // the == 0 test to end the slide.
                if (eventB) {
                    eventCount -= 5;
                    drawRegion(g, 0, loadImage(103), 180 + eventCount, 115, 2, 0, 20, 43);
                    if (eventCount < -80) {
                        eventA = true;
                    }
                    if (eventCount == 0) {
                        eventB = false;
                    }
                }
                if (eventC) {
                    eventCount += 5;
                    g.drawImage(loadImage(103), 180 + eventCount, 115, 0);
                    if (eventCount > 80) {
                        eventA = true;
                    }
                    if (eventCount == 0) {
                        eventC = false;
                    }
                }
                if (eventA) {
                    // While eventA holds, this resets eventCount to 80 or -80 on every paint, so
                    // the slider waits at the far side, drawn 5 pixels in, until the pause ends.
                    // It also sets itemCount to the resting image for the direction: 1 after
                    // eventB and 0 after eventC.
                    if (eventB) {
                        itemCount = 1;
                        eventCount = 80;
                    }
                    if (eventC) {
                        itemCount = 0;
                        eventCount = -80;
                    }
                    // eventTimer reaches 21 on the 21st paint with eventA true, which ends the
                    // pause. eventB and eventC are still set at that point, which is how the
                    // direction tables below are chosen.
                    eventTimer++;
                    // after a short pause the shown item changes depending on the slide direction
                    if (eventTimer > 20) {
                        eventA = false;
                        eventTimer = 0;
                        if (eventC) {
                            // Table for eventC; for example, level 1 goes to 2 and level 2 goes to
                            // 7. Level 6 is the exception: it keeps its level, sets eventFlag so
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
                                    eventFlag = true;
                                    // Scans the whole shared actors list; the cast requires every
                                    // entry to be a SpriteObject, or a ClassCastException is
                                    // thrown.
                                    for (i4 = 0; i4 < actors.size; i4++) {
                                        SpriteObject sprite;
                                        if ((sprite = (SpriteObject) actors.get(i4)).type == 28) {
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
                        if (eventB) {
                            // Table for eventB; for example, level 1 goes to 5 and level 6 goes to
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
        if (menuVisible) {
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

}

/*
 * Draws one complete game screen per call. frameCounter2 picks one of 25 layouts (0 to 24). Each
 * layout paints a background image, then overlays whose visibility comes from public static flags
 * and arrays that other game code sets. Some branches also change that shared state while drawing:
 * one-shot flags are cleared after one frame, scene 22 picks a new random image every 45 frames,
 * and scene 23 slides an image, then moves currentStage through fixed transition tables and can
 * change sprites in the shared scene. After any layout, a bottom strip and an optional four-slot
 * cursor are drawn, so the repaint rate sets the pace of every animation here.
 */
package unnamed;
import game.Main;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class GameCanvas
  extends Canvas
  implements Runnable, Resources {

  /**
   * Static so that other classes reach the MIDlet without holding a canvas reference; nothing in
   * this method reads it.
   */
  public static Main midlet;

  public static boolean loaded;
  /**
   * Selects the layout drawScreen paints. Values 0 to 24 have branches, and any other value paints
   * only the bottom strip and cursor. Unlike the flags below, this is per instance.
   */
  public int frameCounter2 = 0;
  /**
   * Read only when cursorVisible is set: 0 to 3 map to x positions 6, 49, 94 and 138, and any
   * other value leaves x at 0.
   */
  public static int cursorIndex;
  public static Scene scene;
  public static boolean cursorVisible;
  public static boolean canMove;
  /**
   * Four entries, each drawn in scene 3 as one of images 17 to 20 for values 0 to 3. Any other
   * value draws nothing in that slot.
   */
  public static int[] dialCNumbers;
  public static boolean isPlaying;
  public static boolean fullRowShown;
  public static boolean buttonAShown;
  public static boolean buttonBShown;
  public static boolean hidden;
  /**
   * Scene 4 turns this into up to five identical markers, one for every full ten above 10.
   */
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
  public static boolean footerShown;
  public static boolean infoShown;
  /**
   * Scene 23 draws a picture only for values 1 to 10, and its transition tables leave any other
   * value unchanged.
   */
  public static int currentStage;
  public static int slideState;
  public static boolean isCharging;
  public static boolean isBurning;
  public static boolean isSpinning;
  /**
   * Horizontal offset of the sliding image in scene 23. It moves in steps of 5 and must land
   * exactly on 0 to stop a slide, so it has to stay a multiple of 5.
   */
  public static int rowCount;
  /**
   * Counts the frames of the charge phase in scene 23. It is reset to 0 when the phase ends.
   */
  public static int colCount;
  public static boolean gateOpened;
  /**
   * leftHeld, rightHeld, jumpHeld and doneFlags need at least seven entries, because scene 24
   * reads indices 0 to 6 of each.
   */
  public static boolean leftHeld[];
  public static boolean rightHeld[];
  public static boolean jumpHeld[];
  public static boolean doneFlags[];
  public static boolean isAnimating;
  public static boolean isSliding;
  public static int bonusLevel;
  /**
   * Three entries, where -1 means the slot is not drawn in scene 15.
   */
  public static int[] dialsStage15;
  /**
   * Each entry indexes symbolImages, which in turn holds the image id to draw. Both indices must
   * be in range, or scene 16 throws ArrayIndexOutOfBoundsException.
   */
  public static int[] doorCodes;
  public static int[] symbolImages;
  /**
   * Three heights used by scene 17. Each unit stacks one more image 7 pixels higher.
   */
  public static int[] counterDigits;
  public static boolean isLocked;
  public static boolean isRunning;
  public static boolean isJumping;
  public static boolean isFalling2;
  public static boolean isPaused2;
  public static boolean isHidden;
  public static boolean buttonA;
  public static boolean buttonB;
  public static boolean buttonC;
  public static boolean detailView;
  /**
   * enemyAlive and enemyVisible each need seven entries, drawn as two mirrored columns in scene
   * 20.
   */
  public static boolean[] enemyAlive;
  public static boolean[] enemyVisible;
  public static int[] cardIds;
  /**
   * Parallel to spinSizes and indexed by scrollX. Each needs an entry for every value
   * randomInRange(0, 5) can return.
   */
  public static int[] spinImages;
  public static int[] spinSizes;
  public static boolean isScrolling;
  public static int scrollX;
  public static int scrollY;
  public static int scrollStep;
  /**
   * Three rows by four columns, read only in scene 8.
   */
  public static boolean[][] gridFilled;
  public static boolean gridHidden;

  /**
   * Every image uses anchor 0, which MIDP treats as top left, so each coordinate is the image's
   * upper-left corner. Backgrounds go to 0,0 first so later overlays land on top. Several branches
   * mutate static state, so calling this more often than once per frame speeds up their
   * animations.
   */
  private void drawScreen(Graphics g) {
    if (frameCounter2 == 0) {
      g.drawImage(getImage(10), 0, 0, 0);
      g.drawImage(getImage(12), 213, 112, 0);
      g.drawImage(getImage(13), 213, 128, 0);
    } else if (frameCounter2 == 1) {
      g.drawImage(getImage(11), 0, 0, 0);
      g.drawImage(getImage(12), 205, 202, 0);
      if (canMove) {
        g.drawImage(getImage(14), 203, 192, 0);
      }
    } else if (frameCounter2 == 2) {
      g.drawImage(getImage(15), 0, 0, 0);
    } else if (frameCounter2 == 3) {
      g.drawImage(getImage(16), 0, 0, 0);
      if (isPlaying) {
        // Slot 0 is top left (61,94), 1 top right (135,94), 2 bottom left (61,160) and 3 bottom
        // right (135,160).
        if (dialCNumbers[0] == 0) {
          g.drawImage(getImage(17), 61, 94, 0);
        }
        if (dialCNumbers[0] == 1) {
          g.drawImage(getImage(18), 61, 94, 0);
        }
        if (dialCNumbers[0] == 2) {
          g.drawImage(getImage(19), 61, 94, 0);
        }
        if (dialCNumbers[0] == 3) {
          g.drawImage(getImage(20), 61, 94, 0);
        }
        if (dialCNumbers[1] == 0) {
          g.drawImage(getImage(17), 135, 94, 0);
        }
        if (dialCNumbers[1] == 1) {
          g.drawImage(getImage(18), 135, 94, 0);
        }
        if (dialCNumbers[1] == 2) {
          g.drawImage(getImage(19), 135, 94, 0);
        }
        if (dialCNumbers[1] == 3) {
          g.drawImage(getImage(20), 135, 94, 0);
        }
        if (dialCNumbers[2] == 0) {
          g.drawImage(getImage(17), 61, 160, 0);
        }
        if (dialCNumbers[2] == 1) {
          g.drawImage(getImage(18), 61, 160, 0);
        }
        if (dialCNumbers[2] == 2) {
          g.drawImage(getImage(19), 61, 160, 0);
        }
        if (dialCNumbers[2] == 3) {
          g.drawImage(getImage(20), 61, 160, 0);
        }
        if (dialCNumbers[3] == 0) {
          g.drawImage(getImage(17), 135, 160, 0);
        }
        if (dialCNumbers[3] == 1) {
          g.drawImage(getImage(18), 135, 160, 0);
        }
        if (dialCNumbers[3] == 2) {
          g.drawImage(getImage(19), 135, 160, 0);
        }
        if (dialCNumbers[3] == 3) {
          g.drawImage(getImage(20), 135, 160, 0);
        }
      }
    } else if (frameCounter2 == 4) {
      g.drawImage(getImage(21), 0, 0, 0);
      // Counts of 10 or less show nothing. Each band of ten adds one marker 22 or 23 pixels
      // further right. For example, coinCount 35 falls in 31 to 40 and draws markers at x 71, 94
      // and 117.
      if (coinCount > 10) {
        if (coinCount > 10 && coinCount <= 20) {
          g.drawImage(getImage(28), 71, 56, 0);
        } else if (coinCount > 20 && coinCount <= 30) {
          g.drawImage(getImage(28), 71, 56, 0);
          g.drawImage(getImage(28), 94, 56, 0);
        } else if (coinCount > 30 && coinCount <= 40) {
          g.drawImage(getImage(28), 71, 56, 0);
          g.drawImage(getImage(28), 94, 56, 0);
          g.drawImage(getImage(28), 117, 56, 0);
        } else if (coinCount > 40 && coinCount <= 50) {
          g.drawImage(getImage(28), 71, 56, 0);
          g.drawImage(getImage(28), 94, 56, 0);
          g.drawImage(getImage(28), 117, 56, 0);
          g.drawImage(getImage(28), 139, 56, 0);
        } else if (coinCount > 50) {
          g.drawImage(getImage(28), 71, 56, 0);
          g.drawImage(getImage(28), 94, 56, 0);
          g.drawImage(getImage(28), 117, 56, 0);
          g.drawImage(getImage(28), 139, 56, 0);
          g.drawImage(getImage(28), 162, 56, 0);
          // Latches the full row, so the block below keeps drawing five markers on later frames
          // even if coinCount drops.
          fullRowShown = true;
        }
      }
      if (fullRowShown) {
        g.drawImage(getImage(28), 71, 56, 0);
        g.drawImage(getImage(28), 94, 56, 0);
        g.drawImage(getImage(28), 117, 56, 0);
        g.drawImage(getImage(28), 139, 56, 0);
        g.drawImage(getImage(28), 162, 56, 0);
      }
    } else if (frameCounter2 == 5) {
      g.drawImage(getImage(22), 0, 0, 0);
      if (buttonAShown) {
        g.drawImage(getImage(24), 168, 192, 0);
      }
      if (buttonBShown) {
        g.drawImage(getImage(25), 44, 223, 0);
      }
    } else if (frameCounter2 == 6) {
      g.drawImage(getImage(27), 0, 0, 0);
    } else if (frameCounter2 == 7) {
      g.drawImage(getImage(29), 0, 0, 0);
      // The hidden flag suppresses all four corner markers without changing their own flags.
      if (comboStage1 && !hidden)
        g.drawImage(getImage(28), 71, 91, 0);
      if (bottomRightOn && !hidden)
        g.drawImage(getImage(28), 163, 133, 0);
      if (bottomLeftOn && !hidden)
        g.drawImage(getImage(28), 71, 133, 0);
      if (comboStage4 && !hidden)
        g.drawImage(getImage(28), 161, 91, 0);
    } else if (frameCounter2 == 8) {
      g.drawImage(getImage(30), 0, 0, 0);
      // Columns sit at x 60, 91, 122 and 153, and rows at y 103, 134 and 164. So gridFilled[r][c]
      // lights the cell in row r and column c.
      if (!gridHidden) {
        if (gridFilled[0][0]) {
          g.drawImage(getImage(31), 60, 103, 0);
        }
        if (gridFilled[0][1]) {
          g.drawImage(getImage(31), 91, 103, 0);
        }
        if (gridFilled[0][2]) {
          g.drawImage(getImage(31), 122, 103, 0);
        }
        if (gridFilled[0][3]) {
          g.drawImage(getImage(31), 153, 103, 0);
        }
        if (gridFilled[1][0]) {
          g.drawImage(getImage(31), 60, 134, 0);
        }
        if (gridFilled[1][1]) {
          g.drawImage(getImage(31), 91, 134, 0);
        }
        if (gridFilled[1][2]) {
          g.drawImage(getImage(31), 122, 134, 0);
        }
        if (gridFilled[1][3]) {
          g.drawImage(getImage(31), 153, 134, 0);
        }
        if (gridFilled[2][0]) {
          g.drawImage(getImage(31), 60, 164, 0);
        }
        if (gridFilled[2][1]) {
          g.drawImage(getImage(31), 91, 164, 0);
        }
        if (gridFilled[2][2]) {
          g.drawImage(getImage(31), 122, 164, 0);
        }
        if (gridFilled[2][3]) {
          g.drawImage(getImage(31), 153, 164, 0);
        }
      }
    } else if (frameCounter2 == 9) {
      g.drawImage(getImage(33), 0, 0, 0);
      // The five overlays are independent, so any combination can show at once.
      if (comboB3) {
        g.drawImage(getImage(32), 14, 163, 0);
      }
      if (comboB4) {
        g.drawImage(getImage(37), 202, 160, 0);
      }
      if (centerShown) {
        g.drawImage(getImage(35), 104, 57, 0);
      }
      if (comboB2) {
        g.drawImage(getImage(34), 201, 86, 0);
      }
      if (comboB5) {
        g.drawImage(getImage(36), 14, 80, 0);
      }
    } else if (frameCounter2 == 10) {
      g.drawImage(getImage(42), 0, 0, 0);
      if (footerShown) {
        g.drawImage(getImage(117), 20, 220, 0);
      }
    } else if (frameCounter2 == 11) {
      g.drawImage(getImage(43), 0, 0, 0);
      if (infoShown) {
        g.drawImage(getImage(44), 20, 155, 0);
      }
      // This copy of image 44 is drawn whatever infoShown is. The flag only adds the second copy.
      g.drawImage(getImage(44), 205, 145, 0);
    } else if (frameCounter2 == 12) {
      g.drawImage(getImage(45), 0, 0, 0);
      // isAnimating is consumed: one frame goes through drawAnimFrame, then the plain image 8
      // returns until something sets the flag again.
      if (isAnimating) {
        isAnimating = false;
        drawAnimFrame(g, 0, getImage(9), 0, 213, 2, 0, 30, 22);
      } else {
        g.drawImage(getImage(8), 0, 213, 0);
      }
      // The sense is reversed on the right: while isSliding is clear, the animated call runs every
      // frame, and a set flag swaps in the plain image 9 for one frame only.
      if (isSliding) {
        isSliding = false;
        g.drawImage(getImage(9), 210, 213, 0);
      } else {
        drawAnimFrame(g, 0, getImage(8), 210, 213, 2, 0, 30, 22);
      }
    } else if (frameCounter2 == 13) {
      g.drawImage(getImage(46), 0, 0, 0);
    } else if (frameCounter2 == 14) {
      g.drawImage(getImage(48), 0, 0, 0);
      // bonusLevel is passed offset by one, so level 0 still passes 1 in that argument.
      drawAnimFrame(g, 0, getImage(47), 57, 69, 0, 0, 1 + bonusLevel, 6);
    } else if (frameCounter2 == 15) {
      g.drawImage(getImage(49), 0, 0, 0);
      // The outer two slots share image 51 and differ only in position and the fifth argument. The
      // middle slot uses image 50.
      if (dialsStage15[0] != -1) {
        drawAnimFrame(g, dialsStage15[0], getImage(51), 11, 60, 0, 0, 34, 27);
      }
      if (dialsStage15[1] != -1) {
        drawAnimFrame(g, dialsStage15[1], getImage(50), 103, 38, 0, 0, 34, 27);
      }
      if (dialsStage15[2] != -1) {
        drawAnimFrame(g, dialsStage15[2], getImage(51), 195, 60, 2, 0, 34, 27);
      }
    } else if (frameCounter2 == 16) {
      g.drawImage(getImage(53), 0, 0, 0);
      if (!hidden) {
        // Each image id is looked up in two steps, through doorCodes and then symbolImages. The
        // last three calls differ only in x and the fifth argument.
        g.drawImage(getImage(symbolImages[doorCodes[0]]), 47, 82, 0);
        drawAnimFrame(g, 0, getImage(symbolImages[doorCodes[1]]), 67, 82, 3, 0, 53, 132);
        drawAnimFrame(g, 0, getImage(symbolImages[doorCodes[2]]), 120, 82, 1, 0, 53, 132);
        drawAnimFrame(g, 0, getImage(symbolImages[doorCodes[3]]), 140, 82, 2, 0, 53, 132);
      }
    } else if (frameCounter2 == 17) {
      g.drawImage(getImage(56), 0, 0, 0);
      if (!hidden) {
        g.drawImage(getImage(57), 79, 185, 0);
        g.drawImage(getImage(58), 114, 185, 0);
        g.drawImage(getImage(59), 149, 185, 0);
        g.drawImage(getImage(127), 80, 129, 0);
        g.drawImage(getImage(127), 115, 129, 0);
        g.drawImage(getImage(127), 150, 129, 0);
        // Example: counterDigits[0] of 3 draws image 61 at y 179, 172 and 165. Zero or a negative
        // count draws none.
        for (int k = 0; k < counterDigits[0]; k++) {
          g.drawImage(getImage(61), 80, 179 - k * 7, 0);
        }

        for (int k = 0; k < counterDigits[1]; k++) {
          g.drawImage(getImage(62), 115, 179 - k * 7, 0);
        }

        for (int k = 0; k < counterDigits[2]; k++) {
          g.drawImage(getImage(63), 150, 179 - k * 7, 0);
        }
      }
    } else if (frameCounter2 == 18) {
      g.drawImage(getImage(64), 0, 0, 0);
      if (!hidden) {
        if (isLocked) {
          g.drawImage(getImage(66), 51, 92, 0);
        }
        if (isRunning) {
          g.drawImage(getImage(66), 95, 92, 0);
        }
        if (isJumping) {
          g.drawImage(getImage(66), 151, 92, 0);
        }
        if (isFalling2) {
          g.drawImage(getImage(66), 203, 120, 0);
        }
      }
    } else if (frameCounter2 == 19) {
      g.drawImage(getImage(67), 0, 0, 0);
      if (!hidden) {
        // All five share position 49,202 and each is cleared once drawn. If several are set on the
        // same frame, the later ones paint over the earlier ones and all are used up.
        if (isPaused2) {
          isPaused2 = false;
          g.drawImage(getImage(72), 49, 202, 0);
        }
        if (isHidden) {
          isHidden = false;
          g.drawImage(getImage(73), 49, 202, 0);
        }
        if (buttonA) {
          buttonA = false;
          g.drawImage(getImage(69), 49, 202, 0);
        }
        if (buttonB) {
          buttonB = false;
          g.drawImage(getImage(70), 49, 202, 0);
        }
        if (buttonC) {
          buttonC = false;
          g.drawImage(getImage(71), 49, 202, 0);
        }
      }
    } else if (frameCounter2 == 20) {
      g.drawImage(getImage(74), 0, 0, 0);
      if (!hidden) {
        // The detailed view draws image 80 plus two mirrored seven-slot columns 55 pixels apart.
        // Otherwise only image 79 is shown, and the enemy arrays are not read.
        if (detailView) {
          g.drawImage(getImage(80), 212, 179, 0);
          if (enemyAlive[0]) {
            g.drawImage(getImage(78), 74, 107, 0);
          }
          if (enemyAlive[1]) {
            g.drawImage(getImage(76), 70, 113, 0);
          }
          if (enemyAlive[2]) {
            g.drawImage(getImage(76), 104, 113, 0);
          }
          if (enemyAlive[3]) {
            g.drawImage(getImage(78), 74, 145, 0);
          }
          if (enemyAlive[4]) {
            g.drawImage(getImage(76), 70, 151, 0);
          }
          if (enemyAlive[5]) {
            g.drawImage(getImage(76), 104, 151, 0);
          }
          if (enemyAlive[6]) {
            g.drawImage(getImage(78), 74, 183, 0);
          }
          if (enemyVisible[0]) {
            g.drawImage(getImage(78), 129, 107, 0);
          }
          if (enemyVisible[1]) {
            g.drawImage(getImage(76), 125, 113, 0);
          }
          if (enemyVisible[2]) {
            g.drawImage(getImage(76), 159, 113, 0);
          }
          if (enemyVisible[3]) {
            g.drawImage(getImage(78), 129, 145, 0);
          }
          if (enemyVisible[4]) {
            g.drawImage(getImage(76), 125, 151, 0);
          }
          if (enemyVisible[5]) {
            g.drawImage(getImage(76), 159, 151, 0);
          }
          if (enemyVisible[6]) {
            g.drawImage(getImage(78), 129, 183, 0);
          }
        } else {
          g.drawImage(getImage(79), 210, 216, 0);
        }
      }
    } else if (frameCounter2 == 21) {
      g.drawImage(getImage(81), 0, 0, 0);
      if (!hidden) {
        // cardIds go in as the first drawAnimFrame argument. All six share image 83 and the 26 by
        // 26 values and differ only in position.
        drawAnimFrame(g, cardIds[0], getImage(83), 93, 89, 0, 0, 26, 26);
        drawAnimFrame(g, cardIds[1], getImage(83), 61, 120, 0, 0, 26, 26);
        drawAnimFrame(g, cardIds[2], getImage(83), 157, 120, 0, 0, 26, 26);
        drawAnimFrame(g, cardIds[3], getImage(83), 93, 151, 0, 0, 26, 26);
        drawAnimFrame(g, cardIds[4], getImage(83), 61, 183, 0, 0, 26, 26);
        drawAnimFrame(g, cardIds[5], getImage(83), 125, 183, 0, 0, 26, 26);
      }
    } else if (frameCounter2 == 22) {
      g.drawImage(getImage(85), 0, 0, 0);
      if (!hidden) {
        // A two-phase timer. While isScrolling is clear, scrollY counts frames, and when it
        // reaches a multiple of 45 the flag is set. On the next frame a new scrollX is picked and
        // scrollY goes back to 0. So the shown image changes about every 46 frames.
        if (isScrolling) {
          isScrolling = false;
          scrollX = randomInRange(0, 5);
          scrollY = 0;
        } else {
          scrollY++;
          if (scrollY % 45 == 0) {
            isScrolling = true;
          }
        }
        // scrollStep markers in a row starting at x 65, 23 pixels apart. A value of zero or less
        // draws none.
        for (int i = 0; i < scrollStep; i++) {
          g.drawImage(getImage(90), 65 + i * 23, 61, 0);
        }
        // Centers the image on x 120 using its width from spinSizes. A size of 40 puts it at x
        // 100.
        g.drawImage(getImage(spinImages[scrollX]), 120 - spinSizes[scrollX] / 2, 115, 0);
      }
    } else if (frameCounter2 == 23) {
      // No background is drawn first here. Image 105 is drawn last at the origin, so it lies above
      // the stage image and the slide.
      if (!hidden) {
        if (currentStage == 1) {
          g.drawImage(getImage(93), 47, 82, 0);
        }
        if (currentStage == 2) {
          g.drawImage(getImage(96), 47, 82, 0);
        }
        if (currentStage == 3) {
          g.drawImage(getImage(97), 47, 82, 0);
        }
        if (currentStage == 4) {
          g.drawImage(getImage(98), 47, 82, 0);
        }
        if (currentStage == 5) {
          g.drawImage(getImage(99), 47, 82, 0);
        }
        // After stage 6's transition sets gateOpened, its image is no longer drawn.
        if (currentStage == 6 && !gateOpened) {
          g.drawImage(getImage(100), 47, 82, 0);
        }
        if (currentStage == 7) {
          g.drawImage(getImage(101), 47, 82, 0);
        }
        if (currentStage == 8) {
          g.drawImage(getImage(102), 47, 82, 0);
        }
        if (currentStage == 9) {
          g.drawImage(getImage(103), 47, 82, 0);
        }
        if (currentStage == 10) {
          g.drawImage(getImage(94), 47, 82, 0);
        }
        // The slide image rests at x 110 when nothing is moving. slideState 1 draws it through
        // drawAnimFrame, and slideState 0 draws it plainly.
        if (slideState == 0 && !isBurning && !isSpinning) {
          g.drawImage(getImage(104), 110, 160, 0);
        }
        if (slideState == 1 && !isBurning && !isSpinning) {
          drawAnimFrame(g, 0, getImage(104), 110, 160, 2, 0, 20, 43);
        }
        // Moves 5 pixels left per frame. Below -80, the charge phase starts. The charge resets the
        // offset to 80, so the image comes back from the right and counts down, and this ends when
        // it reaches 0.
        if (isBurning) {
          rowCount -= 5;
          drawAnimFrame(g, 0, getImage(104), 110 + rowCount, 160, 2, 0, 20, 43);
          if (rowCount < -80) {
            isCharging = true;
          }
          if (rowCount == 0) {
            isBurning = false;
          }
        }
        // The mirror of the branch above: 5 pixels right per frame, a charge once past 80, then a
        // return from -80 up to 0.
        if (isSpinning) {
          rowCount += 5;
          g.drawImage(getImage(104), 110 + rowCount, 160, 0);
          if (rowCount > 80) {
            isCharging = true;
          }
          if (rowCount == 0) {
            isSpinning = false;
          }
        }
        // During the charge, rowCount is pinned every frame and image 95 covers the stage picture.
        // Example: burning reaches -85, charging starts that same frame with rowCount set to 80,
        // and each later frame draws at offset 75 before the reset.
        if (isCharging) {
          if (isBurning) {
            slideState = 1;
            rowCount = 80;
          }
          if (isSpinning) {
            slideState = 0;
            rowCount = -80;
          }
          // The pre-increment makes the 21st charging frame the last one. That frame applies the
          // stage transition and clears the counter for the next slide.
          if (++colCount > 20) {
            isCharging = false;
            colCount = 0;
            // The spinning table runs before the burning table. If both flags were set, the stage
            // already changed by the first table would then be mapped again by the second.
            if (isSpinning) {
              switch (currentStage) {
                case 1:
                  currentStage = 2;
                  break;

                case 2:
                  currentStage = 7;
                  break;

                case 3:
                  currentStage = 10;
                  break;

                case 4:
                  currentStage = 1;
                  break;

                case 5:
                  currentStage = 7;
                  break;

                case 6:
                  // Stage 6 keeps its number and opens the gate instead. Every object in the scene
                  // is cast to Sprite, so the scene must hold only Sprites, and each with type 28
                  // gets flag 1 cleared.
                  gateOpened = true;
                  for (int i = 0; i < scene.count; i++) {
                    Sprite sprite;
                    if ((sprite = (Sprite) scene.get(i)).type == 28) {
                      sprite.setFlag(1, false);
                    }
                  }

                  break;

                case 7:
                  currentStage = 5;
                  break;

                case 8:
                  currentStage = 6;
                  break;

                case 9:
                  currentStage = 4;
                  break;

                case 10:
                  currentStage = 5;
                  break;
              }
            }
            if (isBurning) {
              switch (currentStage) {
                case 1:
                  currentStage = 5;
                  break;

                case 2:
                  currentStage = 10;
                  break;

                case 3:
                  currentStage = 9;
                  break;

                case 4:
                  currentStage = 8;
                  break;

                case 5:
                  currentStage = 2;
                  break;

                case 6:
                  currentStage = 1;
                  break;

                case 7:
                  currentStage = 3;
                  break;

                case 8:
                  currentStage = 2;
                  break;

                case 9:
                  currentStage = 1;
                  break;

                case 10:
                  currentStage = 2;
                  break;
              }
            }
          }
          g.drawImage(getImage(95), 47, 82, 0);
        }
      }
      g.drawImage(getImage(105), 0, 0, 0);
    } else if (frameCounter2 == 24) {
      g.drawImage(getImage(107), 0, 0, 0);
      // For each of the seven slots, doneFlags ends up true exactly when any of its three held
      // flags is set at this paint, and the marker image 110 is drawn at that slot's position.
      if (!leftHeld[0] && !rightHeld[0] && !jumpHeld[0]) {
        doneFlags[0] = false;
      } else {
        if (!doneFlags[0]) {
          doneFlags[0] = true;
        }
        g.drawImage(getImage(110), 60, 92, 0);
      }
      if (!leftHeld[1] && !rightHeld[1] && !jumpHeld[1]) {
        doneFlags[1] = false;
      } else {
        if (!doneFlags[1]) {
          doneFlags[1] = true;
        }
        g.drawImage(getImage(110), 84, 108, 0);
      }
      if (!leftHeld[2] && !rightHeld[2] && !jumpHeld[2]) {
        doneFlags[2] = false;
      } else {
        if (!doneFlags[2]) {
          doneFlags[2] = true;
        }
        g.drawImage(getImage(110), 99, 130, 0);
      }
      if (!leftHeld[3] && !rightHeld[3] && !jumpHeld[3]) {
        doneFlags[3] = false;
      } else {
        if (!doneFlags[3]) {
          doneFlags[3] = true;
        }
        g.drawImage(getImage(110), 116, 151, 0);
      }
      if (!leftHeld[4] && !rightHeld[4] && !jumpHeld[4]) {
        doneFlags[4] = false;
      } else {
        if (!doneFlags[4]) {
          doneFlags[4] = true;
        }
        g.drawImage(getImage(110), 125, 182, 0);
      }
      if (!leftHeld[5] && !rightHeld[5] && !jumpHeld[5]) {
        doneFlags[5] = false;
      } else {
        if (!doneFlags[5]) {
          doneFlags[5] = true;
        }
        g.drawImage(getImage(110), 157, 186, 0);
      }
      if (!leftHeld[6] && !rightHeld[6] && !jumpHeld[6]) {
        doneFlags[6] = false;
      } else {
        if (!doneFlags[6]) {
          doneFlags[6] = true;
        }
        g.drawImage(getImage(110), 172, 161, 0);
      }
    }
    // Runs after every layout, including unknown frameCounter2 values, so the strip at y 270 and
    // the cursor are always painted over the scene.
    g.drawImage(getImage(120), 0, 270, 0);
    if (cursorVisible) {
      int x = 0;
      // The four slots are 43 to 45 pixels apart along y 277. An index outside 0 to 3 draws the
      // cursor at x 0.
      switch (cursorIndex) {
        case 0:
          x = 6;
          break;
        case 1:
          x = 49;
          break;
        case 2:
          x = 94;
          break;
        case 3:
          x = 138;
          break;
      }
      g.drawImage(getImage(121), x, 277, 0);
    }
  }
}

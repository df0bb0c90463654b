/*
 * Draws one game frame from the static actor list. Each frame it clears the screen, drops flagged
 * actors, copies the rest into an array and sorts it, then paints in layers: actors of types 5 to
 * 29, then drawScreen output and the hint images, then type 4 actors on top. The static flags and
 * currentScreen are shared state that decide which images appear, and frameCounter2 decides when
 * the conditional images are drawn.
 */
package unnamed;
import game.Main;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends Canvas implements Runnable, GameListener
{
    public static Font font;
    public static Actor currentScreen;
    public static Main midlet;
    public static boolean stateFlag;
    public int frameCounter2 = 0;
    public static ActorList actors;
    public static boolean showDialog;
    public static boolean hintShown;
    public static boolean hasRightSpace;
    public static boolean hasUpSpace;
    public static boolean canSlide;
    public static byte screenState;
    
    /**
     * Returns without drawing anything while showDialog is set.
     */
    private void paintWorld(Graphics graphics) {
        Actor[] arrayActor = null;
        if (showDialog) {
            return;
        }
        fillScreen(graphics, 16777215);
        fillScreen(graphics, 0);
        int i = 0;
        // drop actors flagged for removal
        while (i < actors.size) {
            Actor actor = (Actor)actors.elementAt(i);
            if (actor.hasFlag(64)) {
                actors.removeElement(actor);
                --i;
            }
            i++;
        }
        // The array is sized after pruning, so its length matches actors.size for every loop
        // below.
        arrayActor = new Actor[actors.size];
        i = 0;
        while (i < actors.size) {
            arrayActor[i] = (Actor)actors.elementAt(i);
            ++i;
        }
        // Sorting sets the order in which actors are drawn within each pass below.
        sortSprites(arrayActor, actors.size);
        // The camera is updated only in screen state 10, and before any actor is painted.
        if (screenState == 10) {
            this.updateCamera(false);
        }
        i = 0;
        while (i < actors.size) {
            if (arrayActor[i].sprite == null) {
                GameCanvas.logError(arrayActor[i].type + "\u7cbe\u7075\u56fe\u7247\u4e3a\u7a7a");
            }
            ++i;
        }
        i = 0;
        while (i < actors.size) {
            if (arrayActor[i].sprite == null) {
                GameCanvas.logError(arrayActor[i].type + "\u7cbe\u7075\u56fe\u7247\u4e3a\u7a7a");
            }
            ++i;
        }
        // actors of types 5 to 29 are drawn first; type 4 is drawn last, on top
        i = 0;
        while (i < actors.size) {
            if (arrayActor[i].sprite != null) {
                if (arrayActor[i].type == 5 || arrayActor[i].type == 6 || arrayActor[i].type == 7 || arrayActor[i].type == 8 || arrayActor[i].type == 9 || arrayActor[i].type == 10 || arrayActor[i].type == 11 || arrayActor[i].type == 12 || arrayActor[i].type == 13 || arrayActor[i].type == 14 || arrayActor[i].type == 15 || arrayActor[i].type == 16 || arrayActor[i].type == 17 || arrayActor[i].type == 18 || arrayActor[i].type == 19 || arrayActor[i].type == 20 || arrayActor[i].type == 21 || arrayActor[i].type == 22 || arrayActor[i].type == 23 || arrayActor[i].type == 24 || arrayActor[i].type == 25 || arrayActor[i].type == 26 || arrayActor[i].type == 27 || arrayActor[i].type == 28 || arrayActor[i].type == 29) {
                    arrayActor[i].paint(graphics);
                }
            } else {
                GameCanvas.logError(arrayActor[i].type + "\u7cbe\u7075\u56fe\u7247\u4e3a\u7a7a");
            }
            ++i;
        }
        // drawScreen runs between the two actor passes, so its output covers types 5 to 29 but
        // lies beneath type 4 actors.
        this.drawScreen(graphics);
        // With hintShown set, image 23 appears only when frameCounter2 equals 2. Otherwise image 4
        // is drawn at a fixed spot.
        if (hintShown) {
            if (this.frameCounter2 == 2) {
                graphics.drawImage(GameCanvas.getImage(23), 12, 51, 0);
            }
        } else {
            graphics.drawImage(getImage(4), 33, 279, 0);
        }
        // With canSlide set, image 26 appears only when frameCounter2 equals 5. Otherwise image
        // 115 is drawn at a fixed spot.
        if (canSlide) {
            if (this.frameCounter2 == 5) {
                graphics.drawImage(getImage(26), 96, 238, 0);
            }
        } else {
            graphics.drawImage(getImage(115), 78, 279, 0);
        }
        i = 0;
        while (i < actors.size) {
            if (arrayActor[i].sprite != null) {
                if (arrayActor[i].type == 4) {
                    // A type 4 actor is replaced by image 4 when hasRightSpace is set, or by image
                    // 115 when only hasUpSpace is set. Both are placed relative to currentScreen,
                    // not the actor: with currentScreen at (100, 50) the image lands at (93, 44).
                    if (hasRightSpace) {
                        graphics.drawImage(getImage(4), currentScreen.x - 7, currentScreen.y - 6, 0);
                    } else if (hasUpSpace) {
                        graphics.drawImage(getImage(115), currentScreen.x - 7, currentScreen.y - 6, 0);
                    } else {
                        arrayActor[i].paint(graphics);
                    }
                }
            } else {
                GameCanvas.logError(arrayActor[i].type + "\u7cbe\u7075\u56fe\u7247\u4e3a\u7a7a");
            }
            ++i;
        }
    }
}

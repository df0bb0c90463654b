/*
 * Draws one frame of the game on a MIDP canvas, driven by shared static state: the actor list,
 * focus, flags, current state and active scene. Actors carrying flag 64 are dropped, and the rest
 * are copied into an array ordered by sortSprites. That array is painted in two passes around
 * fixed overlay images, which flagD, canSwap and stage choose between. A sprite without an image
 * is never painted; its type is passed to logError instead.
 */
package unnamed;
import game.Main;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class Game extends Canvas implements Runnable, Constants {
    public static ObjectList actors;
    public static boolean hasFocus;
    public static Main midlet;
    public static boolean paused;
    public static Sprite activeScene;
    public int stage = 0;
    public static boolean flagD;
    public static boolean canSwap;
    public static boolean flagE;
    public static boolean flagF;
    public static byte currentState;
    public static Font font;

    /**
     * Draws nothing while hasFocus is true; otherwise it paints the whole frame from back to
     * front.
     */
    private void drawScene(final Graphics g) {
        if (Game.hasFocus) {
            return;
        }
        // The white fill is immediately overwritten by the black fill, so only the black one is
        // visible.
        this.fillBackground(g, 16777215);
        this.fillBackground(g, 0);
        // Actors with flag 64 leave the shared list before the array is sized, so the array length
        // matches the list after removal.
        for (int i = 0; i < Game.actors.size; ++i) {
            final Sprite c = (Sprite) Game.actors.get(i);
            if (c.hasFlag(64)) {
                Game.actors.remove(c);
            }
        }
        // The local array is what gets sorted and painted, so the order of the shared list itself
        // is not changed here.
        final Sprite[] sprites = new Sprite[Game.actors.size];
        for (int i = 0; i < Game.actors.size; ++i) {
            sprites[i] = (Sprite) Game.actors.get(i);
        }
        this.sortSprites(sprites, Game.actors.size);
        // In state 10, updateRound(false) runs after sorting and before any sprite is painted.
        if (Game.currentState == 10) {
            this.updateRound(false);
        }
        for (int i = 0; i < Game.actors.size; ++i) {
            if (sprites[i].image == null) {
                logError(sprites[i].type + "精灵图片为空");
            }
        }
        for (int i = 0; i < Game.actors.size; ++i) {
            if (sprites[i].image == null) {
                logError(sprites[i].type + "精灵图片为空");
            }
        }
        // Sprites of types 5 to 29 are painted first; type 4 is painted last, on top of the overlays.
        for (int i = 0; i < Game.actors.size; ++i) {
            if (sprites[i].image != null) {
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
        // If flagD is clear, image 4 is drawn at (8, 32); if it is set, image 22 appears only in
        // stage 2.
        if (Game.flagD) {
            if (this.stage == 2) {
                g.drawImage(loadImage(22), 105, 39, 0);
            }
        } else {
            g.drawImage(loadImage(4), 8, 32, 0);
        }
        // If canSwap is false, image 114 is drawn at (8, 77); if it is true, image 25 appears only
        // in stage 5.
        if (!Game.canSwap) {
            g.drawImage(loadImage(114), 8, 77, 0);
        } else {
            if (this.stage == 5) {
                g.drawImage(loadImage(25), 77, 193, 0);
            }
        }
        for (int i = 0; i < Game.actors.size; ++i) {
            if (sprites[i].image != null) {
                if (sprites[i].type == 4) {
                    // For a type 4 sprite, flagE or flagF replaces its own paint with image 4 or
                    // image 114. That image is placed 7 pixels left of and 6 pixels above
                    // activeScene's position, not the sprite's. flagE is checked first, so it wins
                    // when both are set.
                    if (Game.flagE) {
                        g.drawImage(loadImage(4), Game.activeScene.posX - 7, Game.activeScene.posY - 6, 0);
                    } else if (Game.flagF) {
                        g.drawImage(loadImage(114), Game.activeScene.posX - 7, Game.activeScene.posY - 6, 0);
                    } else {
                        sprites[i].paint(g);
                    }
                }
            } else {
                logError(sprites[i].type + "精灵图片为空");
            }
        }
    }
}

package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.Game;

/**
 * 主程序入口
 */

public class Main extends MIDlet  {
    /** 整个游戏画布 */
    public static Game canvas;
    /** 显示控制实例 */
    public static Display display;

    /** 是否暂停状态 */
    private boolean paused;

    /** 初始化 */
    public void old_init() {
        paused = false;
        display = Display.getDisplay(this);
    }

    /** 启动程序 */
    public void startApp() throws MIDletStateChangeException {
        // Only a first start builds the canvas. A resume after pauseApp keeps the existing Game
        // and its state, and so does a second startApp that follows the one gm2010 makes itself.
        if (!paused && canvas == null) {
            createCanvas();
        }
        paused = false;
        // This runs on every start, both first and resumed, so the canvas is told it is visible
        // again after each pauseApp.
        canvas.showNotify();
    }

    /** 建立画布 */
    public final void createCanvas() {
        // The canvas keeps a reference to this MIDlet. It is stored statically so other classes
        // can reach it through Main.canvas.
        canvas = new Game(this);
        display.setCurrent(canvas);
    }

    /** 暂停程序 */
    public void pauseApp() {
        // The flag must be set here so the next startApp takes the resume path instead of
        // replacing the canvas.
        paused = true;
        canvas.hideNotify();
    }

    /** 结束应用 */
    public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
    }

    /** 退出游戏。
     *  <P>首先将引用“canvas”的类的实例设置为null，然后使用“notifyDestroyed”通知系统。
     */
    public final void exitGame() {
        // The static field is cleared before notifyDestroyed, so any code that reads Main.canvas
        // afterwards sees null.
        canvas=null;
        notifyDestroyed();
    }
}

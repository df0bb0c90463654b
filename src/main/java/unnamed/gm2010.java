package unnamed;

import game.Main;

import javax.microedition.lcdui.Display;
import resources.LoadingTask;

/**
 * Application entry point. The constructor runs the loader to completion before the game starts.
 */
public class gm2010
        extends Main
{
    private LoadingTask loader;
    private static gm2010 instance;

    public gm2010()
    {
        try {
            instance = this;
            loader = new LoadingTask(false);
            // Loads everything in one call. loader is then nulled, which makes isLoading report
            // false.
            loader.process();
            loader = null;
            initGame();
        } catch (Exception e) {
            notifyDestroyed();
        }
    }
    
    /**
     * Starts up main program.
     */
    public final void initGame() 
    {
        Display.getDisplay(this).setCurrent(null);
        
        super.old_init();
        
        try { super.startApp(); } catch (Exception e) { }
    }
    
    public void startApp()
	{
	    // Lifecycle calls made while loading is still running are ignored.
	    if (!isLoading())
	    {
	        try { super.startApp(); } catch (Exception e) { }	
	    }
	}

	public void pauseApp()
	{
	    if (!isLoading())
	    {
	        try { super.pauseApp(); } catch (Exception e) { }
	    }
	}

	/**
	 * Requires the constructor to have set instance. Calling this earlier throws
	 * NullPointerException.
	 */
	public static boolean isLoading()
	{
		if (instance.loader != null  && !instance.loader.process())
		{
		    return true;
		}
		return false;
	}

	static gm2010 getInstance()
	{
		return instance;
	}
}

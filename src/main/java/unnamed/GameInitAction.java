package unnamed;

import resources.Action;

/**
 * Action that starts the game through the shared gm2010 instance. The argument is ignored.
 */
class GameInitAction
        implements Action
{
    GameInitAction(gm2010 midlet)
    {
        
    }

    public final void execute()
    {
        gm2010.getInstance().initGame();
    }
}

package resources;

/**
 * Start-up loading step that gm2010 runs before the game starts. The game reads its data files and
 * art itself, when a screen first needs them, so one call to process() finishes the task.
 */
public class LoadingTask {
	private boolean finished;

	public LoadingTask(boolean background) {
		finished = false;
	}

	/**
	 * Runs the task and reports whether loading is over.
	 */
	public boolean process() {
		finished = true;
		return finished;
	}
}

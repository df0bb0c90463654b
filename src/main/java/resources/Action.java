package resources;

// Action callback interface
public interface Action {
	/**
	 * Runs with no arguments and returns nothing.
	 */
	public abstract void execute();
}

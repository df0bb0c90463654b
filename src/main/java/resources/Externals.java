/*
 * Constructing an instance builds the static session around itself and assigns one new History to
 * both the static field and the session, so popLast and the session read the same entries.
 * handleExternal rejects every name by raising ExternalException unchecked.
 */
package resources;

import java.util.Vector;

// Handler for external calls; owns the shared session and its history
public class Externals {
	public static Session session;
	public static History history;

	public Externals() {
		session = new Session(this);
		// The chained assignment makes Externals.history and session.history the same object.
		session.history = (Externals.history = new History());
	}

	public static Object popLast() {
		try {
			Session r = Externals.session;

			if (r.cache != null)
				r.cache.clear();

			if (r.buffer != null)
				r.buffer.clear();

			// The range runs from index 0 to the last history index, which is -1 when the history
			// is empty.
			return r.evaluate(0, history.entries.size() - 1);
		} catch (NoResultException nre) {
			return Externals.session.result;
		}
	}

	protected static Object failExternal(String argument) throws ExternalException {
		throw new ExternalException("Unrecognized External: " + argument);
	}

	protected static void throwExternal(String name) throws ExternalException {
		throw new ExternalException("Unrecognized External: " + name);
	}

	public Object handleExternal(String name, Vector args) {
		try {
			throwExternal(name);
			return null;
		} catch (ExternalException ee) {
			throw sneakyThrow(ee);
		}
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}

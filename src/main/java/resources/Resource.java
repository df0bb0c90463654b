/*
 * Decodes the resource's byte data to text with TextDecoder, then returns it as a string, a parsed
 * Document or a table. A decode failure gives an empty string from readText and null from the
 * other two readers.
 */
package resources;

import java.io.IOException;
import java.util.Hashtable;

// Individual loaded resource with properties
public final class Resource {
	String name;
	int kind;
	String path;
	byte[] data;
	Hashtable properties = new Hashtable();

	protected final String readText() {
		String text;

		try {
			text = TextDecoder.decode(this.data, 0, this.data.length);
		} catch (IOException ioe) {
			text = "";
		}

		return text;
	}

	protected final Document readDocument() {
		String text = null;

		try {
			text = TextDecoder.decode(this.data, 0, this.data.length);
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}

		if (text == null)
			return null;

		// The resource name is passed to the parser along with the decoded text.
		return Document.parse(name, text);
	}

	protected final Hashtable readTable(String param) {
		String text = null;

		try {
			text = TextDecoder.decode(this.data, 0, this.data.length);
		} catch (IOException ioe) {
		}

		if (text == null)
			return null;

		return TextDecoder.parseTable(text, param);
	}
}

/*
 * Builds a colour table from option and text callbacks. handleOption stores the current red, green
 * and blue values, and writeText adds a Color made from them to the colors vector for each ';'.
 * finish emits a header string that includes the entry count, then copies the collected colours
 * into the reader's colorTable. Components are not reset after an entry, so an entry that sets
 * none repeats the previous colour.
 */
package obnotia.administration.renderers.html;

import java.awt.Color;
import java.util.Dictionary;
import java.util.Vector;

class ColorTableRenderer implements RenderSink {
	/**
	 * Components of the entry being built; all start at 0 and stay set until an option changes
	 * them.
	 */
	int red;
	int green;
	int blue;
	Vector colors;
	private final RtfReader context;

	public ColorTableRenderer(RtfReader context) {
		this.context = context;
		this.red = 0;
		this.green = 0;
		this.blue = 0;
		this.colors = new Vector();
	}

	public void writeText(String text) {
		// every ';' closes one colour table entry
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) == ';') {
				// Example: options 255, 0, 0 then ";;" add two red entries, since the second entry
				// reuses the stored values.
				Color c = new Color(this.red, this.green, this.blue);
				this.colors.addElement(c);
			}
			if (CallCounter.count != 0)
				break;
		}
	}

	public void writeBytes(byte[] data) {
	}

	public void flush() {
	}

	public void finish() {
		int size = this.colors.size();
		this.context.emitHeader(xorDecode("")
				+ size + xorDecode(""));
		// The array is sized to the entry count, so copyInto fills it exactly; with no ';' seen it
		// is empty.
		this.context.colorTable = new Color[size];
		this.colors.copyInto(this.context.colorTable);
	}

	public boolean handleOption(String key, int value) {
		int guard = CallCounter.count;
		boolean done = key.equals(xorDecode(""));
		if (guard != 0)
			return done;
		if (done) {
			this.red = value;
			return true;
		}

		if (key.equals(xorDecode(""))) {
			this.green = value;
			return true;
		}

		if (key.equals(xorDecode(""))) {
			this.blue = value;
			return true;
		}
		// Keys that are not colour components are reported as not handled.
		done = false;
		return done;
	}

	public boolean handleTag(String tag) {
		return false;
	}

	public void setProperties(Dictionary properties) {
	}

	// Decodes an obfuscated string constant (XOR with a five-value key).
	private static String xorDecode(String s) {
		char[] chars = s.toCharArray();
		int len = chars.length;
		int i = 0;
		while (i < len) {
			int k;
			switch (i % 5) {
			case 0:
				k = 81;
				break;
			case 1:
				k = 58;
				break;
			case 2:
				k = 117;
				break;
			case 3:
				k = 12;
				break;
			default:
				k = 114;
				break;
			}
			chars[i] = (char) (chars[i] ^ k);
			i++;
		}
		return new String(chars);
	}
}

/*
 * Holds the state a control renderer shares: an enabled flag, its text, the Swing component it
 * draws into and the text Element it stands for. hasEntry asks that element's document, read as
 * RenderFlags, whether an entry exists at the element's start offset. decode XORs each character
 * with a key that repeats every five positions.
 */
package obnotia.administration.renderers.controls;

import java.awt.Component;

import javax.swing.text.Element;

import obnotia.administration.renderers.Environment;
import obnotia.administration.renderers.RenderFlags;

public class BaseRenderer {
	boolean enabled = true;
	String text;
	protected Component component;
	Element element;
	/**
	 * Static, so one value is shared by every renderer; subclasses take different paths depending
	 * on whether it is zero.
	 */
	public static int flowState;

	public void setEnabled(boolean t) { this.enabled = t; }
	public void setText(String t) { this.text = t; }

	public String getText() { return text; }

	/**
	 * In the base class the value and the text are the same field.
	 */
	public String getValue() { return text; }

	public void setComponent(Component t) { this.component = t; }

	/**
	 * Here this only stores the component, the same as setComponent; ButtonRenderer gives the two
	 * methods different behaviour.
	 */
	public void attachComponent(Component comp) { this.component = comp; }
	public void setElement(Element t) { this.element = t; }
	public Element getElement() { return element; }

	public boolean hasEntry() {
		int state = flowState;
		// Precondition: element must be set and its document must implement RenderFlags, or this
		// throws.
		if (((RenderFlags)element.getDocument()).findEntry(element.getStartOffset(), BaseRenderer.decode("")) != null) {
			return true;
		}
		// The shared Environment.flowToggle is flipped only when no entry was found and flowState
		// is nonzero.
		if (state != 0) {
			Environment.flowToggle = !Environment.flowToggle;
		}
		return false;
	}

	// reverses the XOR masking applied to string constants
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		int length = chars.length;
		int index = 0;
		while (index < length) {
			int key;
			// Index 5 reuses the key of index 0, index 6 that of index 1, and so on.
			switch (index % 5) {
				case 0: key = 45; break;
				case 1: key = 9; break;
				case 2: key = 22; break;
				case 3: key = 90; break;
				default: key = 12; break;
			}
			chars[index] = (char)(chars[index] ^ key);
			index++;
		}
		return(new String(chars));
	}
}

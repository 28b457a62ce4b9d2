/*
 * Writes list markup into the reader's output and passes text and control words on to
 * StyledRenderer. The reader's flags (listOpen, paragraphOpen, itemOpen, listItemActive, pending)
 * are shared with the other sinks, and each method reads and sets them to decide when a list, an
 * item or a paragraph opens or closes. itemCount picks the itemNumbers and itemColors entries for
 * the next item, and savedStates counts finished lists. When CallCounter.count is not zero, the
 * constructor, handleTag, handleOption and emitText skip the list handling.
 */
package obnotia.administration.renderers.html;

import java.awt.Color;
import java.util.Dictionary;
import java.util.Vector;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;

import obnotia.administration.renderers.CssUtils;

class ListItemRenderer extends StyledRenderer implements RenderSink {
	boolean freshLine = true;
	boolean blockEnded = false;
	boolean inList = false;
	int lastLength = -1;
	boolean skipNext = false;
	/**
	 * Items opened in the current list; it indexes itemNumbers and itemColors and goes back to 0
	 * once it reaches the size of itemNumbers.
	 */
	int itemCount = 0;
	StringBuffer openTags;
	StringBuffer closeTags;
	private final RtfReader context;

	public ListItemRenderer(RtfReader context) {
		super(context);
		this.context = context;
		this.lastLength = context.output.length();
		// Opens a list only if none is open yet, clearing savedStates, then marks a paragraph as
		// open so startParagraph writes nothing more.
		if (CallCounter.count == 0) {
			if ((!context.listOpen)) {
				context.output.append(xorDecode(""));
				context.listOpen = true;
				context.savedStates.removeAllElements();
			}

			context.output.append(xorDecode(""));
			freshLine = false;
			context.paragraphOpen = true;
		}
		context.pending = false;
	}

	public void finish() {
		super.finish();
	}

	protected void startParagraph() {
		int guard = CallCounter.count;
		// With a paragraph open and no item open, nothing is written here; the item's paragraph
		// markup comes from appendParagraphMarkup once emitText opens the item.
		if ((guard == 0) && (context.paragraphOpen) && (!context.itemOpen)) {
			return;
		}
		context.pending = true;

		MutableAttributeSet attrs = currentParagraphAttributes();
		String align = xorDecode("");
		int alignment = StyleConstants.getAlignment(attrs);

		if (guard == 0) {
			if (alignment == StyleConstants.ALIGN_LEFT) {
				align = xorDecode("");
			} else if (alignment == StyleConstants.ALIGN_RIGHT) {
				align = xorDecode("");
			} else if (alignment == StyleConstants.ALIGN_CENTER) {
				align = xorDecode("");
			} else if (alignment == StyleConstants.ALIGN_JUSTIFIED) {
				align = xorDecode("");
			}
		} else if (alignment == StyleConstants.ALIGN_RIGHT) {
			align = xorDecode("");
		}

		// The left indent is scaled by 1.33, so an indent of 30 gives 39.9.
		float leftPt = (float) (1.33D * StyleConstants
				.getLeftIndent(attrs));
		String leftTwip = xorDecode("") + leftPt + xorDecode("");
		context.output.append(xorDecode("") + leftTwip
				+ xorDecode("") + align + xorDecode(""));
	}

	public boolean handleOption(String key, int value) {
		int guard = CallCounter.count;
		boolean done = key.equals(xorDecode(""));
		// A nonzero guard only reports whether the key matched, changing no state and skipping
		// StyledRenderer.
		if (guard != 0) {
			return done;
		}
		if (done) {
			if ((value >= 2) && (!skipNext)) {
			}
		}

		if ((key.equals(xorDecode(""))) && (value == 0) && (context.paragraphOpen)) {
			context.paragraphOpen = false;
			return super.handleOption(key, value);
		}

		if ((key.equals(xorDecode(""))) && (skipNext)) {
			skipNext = false;
		}
		return super.handleOption(key, value);
	}

	public boolean handleTag(String tag) {
		int guard = CallCounter.count;
		boolean done = tag.equals(xorDecode(""));
		if (guard != 0) {
			return done;
		}
		if (done) {
			skipNext = true;
		}

		if (tag.equals(xorDecode(""))) {
			context.output.append(xorDecode(""));
			return true;
		}

		if (tag.equals(xorDecode(""))) {
			inList = true;
			return true;
		}

		if (tag.equals(xorDecode(""))) {
			context.listItemActive = false;
			return true;
		}

		// When no item is open, a space goes through emitText first so that emitText can open one
		// before it is closed.
		if ((tag.equals(xorDecode(""))) && (context.paragraphOpen)) {
			// make sure an item is open before closing it
			if (!context.itemOpen)
				emitText(" ", attributes());
			context.output.append(xorDecode(""));
			context.itemOpen = false;
			// Once as many items have been opened as itemNumbers holds, the list ends: the counter
			// resets and a copy of the numbers goes onto savedStates, whose size then tags the
			// next list.
			if (context.itemNumbers.size() == itemCount) {
				context.output.append(xorDecode(""));
				freshLine = true;
				context.paragraphOpen = false;
				blockEnded = true;
				itemCount = 0;
				context.savedStates.addElement(context.itemNumbers
						.clone());
			}
			return true;
		}
		return super.handleTag(tag);
	}

	void appendParagraphMarkup() {
		int guard = CallCounter.count;
		MutableAttributeSet attrs = currentParagraphAttributes();
		String align = xorDecode("");
		int alignment = StyleConstants.getAlignment(attrs);

		if (guard == 0) {
			if (alignment == StyleConstants.ALIGN_LEFT) {
				align = xorDecode("");
			} else if (alignment == StyleConstants.ALIGN_RIGHT) {
				align = xorDecode("");
			} else if (alignment == StyleConstants.ALIGN_CENTER) {
				align = xorDecode("");
			} else if (alignment == StyleConstants.ALIGN_JUSTIFIED) {
				align = xorDecode("");
			}
		} else if (alignment == StyleConstants.ALIGN_RIGHT) {
			align = xorDecode("");
		}

		float leftPt = (float) (1.33D * StyleConstants
				.getLeftIndent(attrs));
		String leftTwip = xorDecode("") + leftPt + xorDecode("");
		context.output.append(xorDecode("") + leftTwip
				+ xorDecode("") + align + xorDecode(""));
	}

	public void emitText(String text, AttributeSet attrs) {
		int guard = CallCounter.count;
		if (guard != 0) {
			super.emitText(text, attributes());
			return;
		}

		// Text arriving after the list items, with the list still open, closes the list before the
		// text is written.
		if ((!context.listItemActive) && (context.listOpen)) {
			context.output.append(xorDecode(""));
			context.listOpen = false;
			alignColumns();
		}

		if ((!context.itemOpen) && (context.paragraphOpen) && (context.listItemActive)) {
			String colorStyle = "";
			String number = "";
			Vector colors = context.itemColors;
			// Colour and number are used only when itemCount is in range and the entry has the
			// right type; otherwise they stay empty.
			if ((colors != null)
					&& (context.itemColors.size() > itemCount)
					&& ((context.itemColors.elementAt(itemCount)) instanceof Color))
				colorStyle = xorDecode("")
						+ CssUtils.toColorCode((Color) context.itemColors
								.elementAt(itemCount));

			Vector items = context.itemNumbers;
			if ((items != null)
					&& (context.itemNumbers.size() > itemCount)
					&& ((context.itemNumbers.elementAt(itemCount)) instanceof Integer))
				number = xorDecode("") + ((Integer) context.itemNumbers
						.elementAt(itemCount)).intValue();

			// The item markup carries savedStates.size() and then itemCount, so with two lists
			// already closed, the first item of the third list gets 2 then 0.
			context.output
					.append(xorDecode("")
							+ context.savedStates.size() + "" + itemCount
							+ xorDecode("") + colorStyle + number + xorDecode(""));
			context.itemOpen = true;
			itemCount += 1;
			appendParagraphMarkup();
		}

		// Text goes to the superclass with the tracked character attributes, not with the attrs
		// passed in.
		super.emitText(text, attributes());
	}

	public void onBreak() {
		super.onBreak();
	}

	public void setProperties(Dictionary properties) {
		super.setProperties(properties);
	}

	// Decodes an obfuscated string constant (XOR with a five-value key).
	private static String xorDecode(String s) {
		// Each character is XORed with one of five values picked by its index modulo 5, so index 7
		// uses the value for 2.
		char[] chars = s.toCharArray();
		int len = chars.length;
		int i = 0;
		while (i < len) {
			int k;
			switch (i % 5) {
			case 0:
				k = 121;
				break;
			case 1:
				k = 61;
				break;
			case 2:
				k = 107;
				break;
			case 3:
				k = 16;
				break;
			default:
				k = 48;
				break;
			}
			chars[i] = (char) (chars[i] ^ k);
			i++;
		}
		return new String(chars);
	}
}

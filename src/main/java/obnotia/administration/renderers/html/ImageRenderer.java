/*
 * Gathers one embedded picture. Option keys set a size and a percentage scale for each axis, tags
 * mark that picture data is present, and emitText adds trimmed hex text to a buffer. When the
 * paragraph ends, emitParagraph turns the hex into bytes, encodes them with CssUtils and appends
 * an HTML fragment with optional width and height to the reader's output. Options and tags it does
 * not match are passed to ParagraphRenderer.
 */
package obnotia.administration.renderers.html;

import javax.swing.text.AttributeSet;

import obnotia.administration.renderers.CssUtils;

class ImageRenderer extends ParagraphRenderer implements RenderSink {
	int imageWidth;
	int imageHeight;
	boolean hasData;
	int widthScale;
	int heightScale;
	StringBuffer hexData;
	private final RtfReader context;

	ImageRenderer(RtfReader context) {
		super(context);
		this.context = context;

		// -1 means no size was given, so emitParagraph leaves out that attribute; both scales
		// default to 100 percent.
		this.imageWidth = -1;
		this.imageHeight = -1;
		this.hasData = false;
		this.widthScale = 100;
		this.heightScale = 100;
		this.hexData = new StringBuffer();
	}

	public boolean handleOption(String key, int value) {
		int guard = CallCounter.count;
		boolean done = key.equals(xorDecode(""));
		if (guard != 0)
			return done;
		if (done) {
			// Example: value 1440 gives 1440 / 20 = 72, times 1.33 = 95.76, which the cast
			// truncates to 95.
			this.imageWidth = (int) (value / 20D * 1.33D);
			return true;
		}

		if (key.equals(xorDecode(""))) {
			this.imageHeight = (int) (value / 20D * 1.33D);
			return true;
		}

		if (key.equals(xorDecode(""))) {
			this.widthScale = value;
			return true;
		}

		if (key.equals(xorDecode(""))) {
			this.heightScale = value;
			return true;
		}
		done = super.handleOption(key, value);
		return done;
	}

	public boolean handleTag(String tag) {
		int guard = CallCounter.count;
		boolean done = tag.equals(xorDecode(""));
		if (guard != 0)
			return done;
		if (done) {
			this.hasData = true;
			// Marking data does not consume the tag; the parent still gets to handle it.
			done = super.handleTag(tag);
			return done;
		}

		if (tag.equals(xorDecode(""))) {
			this.hasData = true;
			done = super.handleTag(tag);
			return done;
		}

		if (tag.equals(xorDecode("")))
			this.hasData = true;
		done = super.handleTag(tag);
		return done;
	}

	public void emitText(String text, AttributeSet attrs) {
		attributes();
		// Hex may arrive in several pieces, so each piece is trimmed and joined into one
		// continuous digit string.
		this.hexData.append(text.trim());
	}

	public byte[] hexToBytes(String hex) {
		int guard = CallCounter.count;
		int len = hex.length();
		// Two hex digits make one byte, high digit first; for example "4f" gives 4 * 16 + 15 = 79.
		byte[] data = new byte[len / 2];
		for (int i = 0; i < len; i += 2) {
			if (guard != 0)
				break;
			data[(i / 2)] = (byte) ((Character.digit(hex.charAt(i), 16) << 4) + Character
					.digit(hex.charAt(i + 1), 16));
		}
		return data;
	}

	public void emitParagraph(AttributeSet attrs, AttributeSet alt) {
		// Returns early when no data tag has been seen and CallCounter.count is 0.
		if ((CallCounter.count == 0) && (!this.hasData))
			return;
		String encoded = CssUtils.encodeBytes(hexToBytes(this.hexData
				.toString()));
		String width = "";
		if (imageWidth != -1) {
			// The scale is a percentage applied after the size conversion: width 95 at scale 50
			// gives 95 * 50 / 100 = 47, with integer truncation.
			width = xorDecode("") + imageWidth * this.widthScale / 100
					+ "";
		}
		String height = "";
		if (this.imageHeight != -1) {
			height = xorDecode("") + this.imageHeight * this.heightScale / 100
					+ "";
		}
		String html = xorDecode("") + encoded + xorDecode("")
				+ width + " " + height + "";
		context.output.append(html);
	}

	public void onBreak() {
	}

	protected void endParagraph() {
		// Writes the image at the paragraph end, after all of its hex text has been buffered.
		emitParagraph(currentParagraphAttributes(), attributes());
	}

	// Decodes an obfuscated string constant (XOR with a five-value key).
	private static String xorDecode(String s) {
		// Each character is XORed with one of five keys picked by its index modulo 5, so the
		// output has the same length as the input.
		char[] chars = s.toCharArray();
		int len = chars.length;
		int i = 0;
		while (i < len) {
			int k;
			switch (i % 5) {
			case 0:
				k = 4;
				break;
			case 1:
				k = 77;
				break;
			case 2:
				k = 31;
				break;
			case 3:
				k = 78;
				break;
			default:
				k = 123;
				break;
			}
			chars[i] = (char) (chars[i] ^ k);
			i++;
		}
		return new String(chars);
	}
}

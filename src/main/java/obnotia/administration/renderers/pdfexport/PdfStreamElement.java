package obnotia.administration.renderers.pdfexport;

import java.awt.Rectangle;

import javax.swing.text.View;

//PDF stream element
class PdfStreamElement extends PdfTextElement {

	/** Holds reference to the page to which stream element is attached */
	private final PdfPage page;
	PdfTrailer info;

	/**
	 * Constructor. Creates new PDF stream element on supplied view at supplied
	 * pos.
	 * 
	 * @param page
	 *            page on which text element should be placed
	 * @param view
	 *            view on which text element should be placed
	 * @param bounds
	 *            area bounds required to render current view state
	 */
	PdfStreamElement(PdfPage page, View view, Rectangle bounds) {
		super(page, view, bounds);
		this.page = page;
	}

	public String toPdfString() {
		String result = decodeStreamString("")
				+ page.getDocument(page).getCMapContent()
				+ decodeStreamString("") + decodeStreamString("") + decodeStreamString("")
				+ decodeStreamString("");
		int streamLength = result.getBytes().length;
		result = Integer.toString(serial) + decodeStreamString("")
				+ decodeStreamString("") + streamLength + decodeStreamString("") + decodeStreamString("")
				+ result + decodeStreamString("")
				+ decodeStreamString("");
		return result;
	}

	/**
	 * Decodes an encoded string literal
	 */
	private static String decodeStreamString(String s) {
		char[] chars = s.toCharArray();
		int index = 0;
		while (index < chars.length) {
			int key;
			switch (index % 5) {
			case 0:
				key = 103;
				break;
			case 1:
				key = 73;
				break;
			case 2:
				key = 121;
				break;
			case 3:
				key = 64;
				break;
			default:
				key = 65;
				break;
			}
			chars[index] = (char) (chars[index] ^ key);
			index++;
		}
		return new String(chars);
	}
}

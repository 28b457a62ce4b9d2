package obnotia.administration.renderers.pdfexport;

import java.awt.Rectangle;

import javax.swing.text.View;

//PDF information element
class PdfInfoElement extends PdfTextElement {

	/** Holds reference to the page to which info element is attached */
	private final PdfPage page;
	PdfTrailer info;

	/**
	 * Constructor. Creates new PDF info element on supplied view at supplied
	 * pos.
	 * 
	 * @param page
	 *            page on which text element should be placed
	 * @param view
	 *            view on which text element should be placed
	 * @param bounds
	 *            area bounds required to render current view state
	 */
	PdfInfoElement(PdfPage page, View view, Rectangle bounds) {
		super(page, view, bounds);
		this.page = page;
	}

	public String toPdfString() {
		
		String result = page.getDocument(page).infoCharset;
		
		/** Use the extended info entry when the option matches */
		if ((result != null) && (result.equalsIgnoreCase(decodeInfoString("")))){
		
			/** Update view info of the document */
			page.getDocument(page).viewFontName = page.getDocument(page).psFontName(view);

			/** Create start tag */
			result = Integer.toString(serial) + decodeInfoString("") + decodeInfoString("")
					+ decodeInfoString("") + page.getDocument(page).viewFontName + "\n" + decodeInfoString("") + info.serial
					+ decodeInfoString("") + decodeInfoString("") + decodeInfoString("")
					+ decodeInfoString("") + decodeInfoString("") + decodeInfoString("")
					+ PdfDocument.getWidthsText(page.getDocument(page)) + "\n" + decodeInfoString("")
					+ decodeInfoString("") + decodeInfoString("") + decodeInfoString("")
					+ decodeInfoString("");
			
		}
		else{
			result = 
			 Integer.toString(serial) + decodeInfoString("")
			 + decodeInfoString("") + decodeInfoString("")				
					+ info.serial  +  decodeInfoString("") + decodeInfoString("")
					+ decodeInfoString("") + decodeInfoString("")
					+ decodeInfoString("") + decodeInfoString("")
					+ decodeInfoString("") + decodeInfoString("")
					+ decodeInfoString("");
		}
		return result;
	}

	/**
	 * Decodes an encoded string literal
	 */
	private static String decodeInfoString(String s) {
		char[] chars = s.toCharArray();
		int index = 0;
		while (index < chars.length) {
			int key;
			switch (index % 5) {
			case 0:
				key = 21;
				break;
			case 1:
				key = 70;
				break;
			case 2:
				key = 124;
				break;
			case 3:
				key = 44;
				break;
			default:
				key = 39;
				break;
			}
			chars[index] = (char) (chars[index] ^ key);
			index++;
		}
		return new String(chars);
	}
	}

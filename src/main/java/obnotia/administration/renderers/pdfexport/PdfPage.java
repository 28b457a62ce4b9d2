package obnotia.administration.renderers.pdfexport;

import java.awt.Rectangle;
import java.util.ArrayList;

import javax.swing.text.View;

import obnotia.administration.renderers.ImageView;
import obnotia.administration.renderers.Environment;

// PDF page
class PdfPage {

	/** Reference to document */
	private final PdfDocument document;

	/** Object number assigned by the document */
	int pageNumber;

	/** Closed flag. */
	boolean closed;

	/** Number of the font last added or found */
	int fontNumber;

	/** Number of the image last added */
	int imageNumber;

	/** Page elements */
	ArrayList elements;
	
	/** Header */
	PdfHeader header;
	
	/** Numeral symbols per decimal place used for roman numbers */
	char[][] alphabet;

	/**
	 * Constructor. Creates new PDF page in the supplied document.
	 * 
	 * @param document
	 *            document to which page belongs to
	 */
	PdfPage(PdfDocument document) {
		int flowState = PdfDocument.flowState;
		this.document = document;
		closed = false;
		fontNumber = 0;
		imageNumber = 0;
		elements = new ArrayList();
		alphabet = new char[][] {};
		document.objectCounter++;
		pageNumber = document.objectCounter;
		document.pages.add(this);
		header = new PdfHeader(this);
		elements.add(header);
		/** Advances the shared flow state when the environment switch is set */
		if (Environment.flowSwitch == true){
			flowState++;
			PdfDocument.flowState = flowState;
		}
	}

	/**
	 * Adds element to the page.
	 */
	public void addElement(Object element) {
			elements.add(element);
	}

	/**
	 * Adds text element to the page at supplied text position.
	 */
	public void addTextElement(View view, Rectangle bounds) {
			addElement(new PdfCellRenderer(this, view, bounds));
	}
	
	/**
	 * Adds page label element
	 */
	public void addPageLabelElement(View view, Rectangle bounds) {
			PdfCellRenderer label = new PdfCellRenderer(this, view, bounds);
			label.className = decodePageString("");
			addElement(label);
	}	

	/**
	 * Adds counted element
	 */
	public void addCountedElement(View view, Rectangle bounds) {
			PdfCellRenderer label = new PdfCellRenderer(this, view, bounds);
			label.className = decodePageString("");
			addElement(label);
	}	
	
	/**
	 * Adds nested view elements
	 */
	public void addViewElements(View view, Rectangle bounds) {			
				if (view instanceof ImageView) {
					addElement(new PdfImage(this, view, bounds));
				} else {
					addElement(new PdfTextView(this, view, bounds));
				}
				addElement(new PdfTextElement(this, view, bounds));
	}		

	/**
	 * Adds footer element
	 */
	public void addFooterElement(View view, Rectangle bounds) {
				addElement(new ViewBoxRenderer(this, view, bounds));
	}	
	
	/**
	 * Converts number to letters string
	 */
	String toLetters(int n) {
		String result = "";
		if (n > 26) {
			result =
				toLetters((n - 1) / 26)
					+ toLetters((n - 1) % 26 + 1);
		} else {
			int c = 'a' + n;
			result = String.valueOf((char) (c - 1));
		}
		return result;
	}

	/**
	 * Converts number to roman string
	 */
	String toNumeral(int i, int n) {
		String result;

		if (n < 10) {
			result = digitNumeral(i, n);
		} else {
			result =
				toNumeral(i + 1, n / 10) + digitNumeral(i, n % 10);
		}

		return result;
	}

	/**
	 * Converts digit to roman numeric
	 */
	String digitNumeral(int i, int n) {
		String result = "";

		if (n == 9) {
			result = result + alphabet[i][0];
			result = result + alphabet[i + 1][0];
		} else if (n == 4) {
			result = result + alphabet[i][0];
			result = result + alphabet[i][1];
		} else {

			if (n >= 5) {
				result = result + alphabet[i][1];
				n -= 5;
			}

			for (int j = 0; j < n; j++) {
				result = result + alphabet[i][0];
			}

		}

		return result;
	}

	/**
	 * @return the document
	 */
	static PdfDocument getDocument(PdfPage p) {
		return p.document;
	}

	/**
	 * Decodes an encoded string literal
	 */
	private static String decodePageString(String s) {
		char[] chars = s.toCharArray();
		int index = 0;
		while (index < chars.length) {
			int key;
			switch (index % 5) {
			case 0:
				key = 31;
				break;
			case 1:
				key = 83;
				break;
			case 2:
				key = 78;
				break;
			case 3:
				key = 90;
				break;
			default:
				key = 17;
				break;
			}
			chars[index] = (char) (chars[index] ^ key);
			index++;
		}
		return new String(chars);
	}
}

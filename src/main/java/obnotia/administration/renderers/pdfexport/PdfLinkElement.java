package obnotia.administration.renderers.pdfexport;

import java.awt.Rectangle;
import java.net.URL;

import javax.swing.text.AttributeSet;
import javax.swing.text.View;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

//PDF link text element
class PdfLinkElement extends PdfTextElement {

	/** Holds reference to the page to which link element is attached */
	private final PdfPage page;
	
	/** Offset to be used for calculation and render purposes */
	int offsetX; 

	/**
	 * Constructor. Creates new PDF link element on supplied view at supplied
	 * pos.
	 * 
	 * @param page
	 *            page on which text element should be placed
	 * @param view
	 *            view on which text element should be placed
	 * @param bounds
	 *            area bounds required to render current view state
	 */
	PdfLinkElement(PdfPage page, View view, Rectangle bounds) {
		super(page, view, bounds);
		this.page = page;
		this.offsetX = 0;
	}

	/**
	 * Returns PDF string for this text element
	 */
	String toPdfString() {
		try {
			/** Check if there are child bounds */
			if (bounds == null) {
				bounds = new Rectangle(0, 0, 0, 0);
			}
			
			String result = Integer.toString(serial) + decodeLinkString("");
			
			/** Calculates base X position */
			int baseX = offsetX;
			
			/** Calculates Y position */
			double yPos = page.getDocument(page).pageFormat.getImageableHeight()
					+ (-(int) page.getDocument(page).pageFormat.getImageableY()
					+ page.getDocument(page).pageHeight
					- (page.getDocument(page).pageFormat.getImageableHeight() + (bounds.y * page.getDocument(page).scale)));

			String linkBorder = "";
			
			/** Check to ensure that not rendering link for sub-elements */
			if (view.getElement().getAttributes().getAttribute(HTML.Tag.A) != null) {
				
				/** Gets link target */
				if (((AttributeSet) view.getElement().getAttributes().getAttribute(HTML.Tag.A)).getAttribute(HTML.Attribute.HREF) != null){
					
					linkBorder = ((AttributeSet) view.getElement().getAttributes().getAttribute(HTML.Tag.A)).getAttribute(HTML.Attribute.HREF).toString();
				
					/** Transforms URL */
					if (((HTMLDocument) view.getElement().getDocument()).getBase() != null) {
						try{
							URL url = new URL(((HTMLDocument) view.getElement().getDocument()).getBase(), linkBorder);
							linkBorder = url.toString();
						}
						catch (Throwable e){
							/* Write link without modification */
						}
					}
				}
			}
			linkBorder = new String(PdfDocument.escapeBytes(page.getDocument(page), linkBorder.getBytes("ISO-8859-1")), "ISO-8859-1");
			
			/** Renders link */
			result += decodeLinkString("") +
					 	 linkBorder +
						decodeLinkString("") +
						 (baseX)
						+ " " + (yPos) + " " +  (baseX + (float) (page.getDocument(page).getMeasure(view))) + " " + (yPos - bounds.height) + decodeLinkString("");
			
			/** Add end marker */
			result = result + decodeLinkString("");

			return result;
		} catch (Throwable e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Decodes an encoded string literal
	 */
	private static String decodeLinkString(String s) {
		char[] chars = s.toCharArray();
		int index = 0;
		while (index < chars.length) {
			int key;
			switch (index % 5) {
			case 0:
				key = 46;
				break;
			case 1:
				key = 106;
				break;
			case 2:
				key = 108;
				break;
			case 3:
				key = 116;
				break;
			default:
				key = 64;
				break;
			}
			chars[index] = (char) (chars[index] ^ key);
			index++;
		}
		return new String(chars);
	}
}

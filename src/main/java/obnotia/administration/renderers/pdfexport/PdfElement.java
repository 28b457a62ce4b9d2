package obnotia.administration.renderers.pdfexport;

import java.awt.Rectangle;

import javax.swing.text.View;

class PdfElement {
	/** Holds reference to the page to which element is attached */
	private final PdfPage page;

	/** Object number assigned by the document */
	int serial;

	/** View from which object is rendered */
	View view;

	/** Area bounds required to render current view state */
	Rectangle bounds;
	
	/** Visibility status */
	boolean visible;

	/**
	 * Constructor. Creates new PDF element on supplied view at supplied
	 * pos.
	 * 
	 * @param page
	 *            page on which element should be placed
	 * @param view
	 *            view on which element should be placed
	 * @param bounds
	 *            area bounds required to render current view state
	 */
	PdfElement(PdfPage page, View view, Rectangle bounds) {
		this.page = page;
		this.visible = true;
		this.view = view;
		this.bounds = bounds;
		++PdfPage.getDocument(this.page).objectCounter;
		this.serial = PdfPage.getDocument(this.page).objectCounter;
	}
}

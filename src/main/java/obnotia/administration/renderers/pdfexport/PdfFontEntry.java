package obnotia.administration.renderers.pdfexport;

import java.awt.Rectangle;

import javax.swing.text.View;

// Fixed descriptor of a font that is not embedded
class PdfFontEntry extends PdfTrailer {

	PdfFontEntry(PdfPage pdfPage, View view, Rectangle rectangle) {
		super(pdfPage, view, rectangle);
	}
}

/*
 * Serves as the base for several output objects that share the serial-plus-fixed-text layout. By
 * default toPdfString writes this element's serial followed by thirteen fixed decoded pieces, and
 * subclasses such as PdfCatalog, PdfFontProgram and PdfXrefTable replace it with their own layout.
 */
package obnotia.administration.renderers.pdfexport;

import java.awt.Rectangle;

import javax.swing.text.View;

class PdfTrailer extends PdfTextElement {
	
	private final PdfPage context;

	PdfTrailer(PdfPage pdfPage, View view, Rectangle rectangle) {
		super(pdfPage, view, rectangle);
		// Keeps pdfPage in this class's own private field; each subclass stores its own copy as
		// well.
		this.context = pdfPage;
	}

	public String toPdfString() {
		String result = Integer.toString(serial);
		result += unscramble(""); 
		result += unscramble(""); 
		result += unscramble(""); 
		result += unscramble(""); 
		result += unscramble(""); 
		result += unscramble(""); 
		result += unscramble(""); 
		result += unscramble(""); 
		result += unscramble(""); 
		result += unscramble(""); 
		result += unscramble(""); 
		result += unscramble(""); 
		result += unscramble(""); 
		return result;
	}

	// XOR-decodes a string with a repeating five-value key
	private static String unscramble(final String s) {
		char st[] = s.toCharArray(); int l = st.length;
      
		int i = 0;
		while (i < l) {
			st[i] ^= (i%5 == 0) ? (char)(0x69) :
					 (i%5 == 1) ? (char)(0x20) :
					 (i%5 == 2) ? (char)(0x76) :
					 (i%5 == 3) ? (char)(0x26) : (char)(0x36);
			i++;
		}
        return new String(st);
	}

}

/*
 * Builds the text of one output object whose body embeds the serial number of a linked
 * PdfFontProgram. toPdfString joins this element's serial, a fixed run of decoded text pieces and
 * font.serial, so font has to be assigned before it is called.
 */
package obnotia.administration.renderers.pdfexport;

import java.awt.Rectangle;

import javax.swing.text.View;

class PdfCatalog extends PdfTrailer {

	/**
	 * Set by the caller after construction; toPdfString reads its serial.
	 */
	PdfFontProgram font;
	private final PdfPage context;

	PdfCatalog(PdfPage pdfPage, View view, Rectangle rectangle) {
		super(pdfPage, view, rectangle);
		this.context = pdfPage;
	}

	public String toPdfString() {
		String result = Integer.toString(serial);
		result += unscramble2(""); 
		result += unscramble2(""); 
		result += unscramble2(""); 
		result += unscramble2(""); 
		result += unscramble2(""); 
		result += unscramble2(""); 
		result += unscramble2(""); 
		result += unscramble2(""); 
		result += unscramble2(""); 
		result += unscramble2(""); 
		result += unscramble2(""); 
		// A font left unassigned makes this line throw NullPointerException.
		result += font.serial;
		result += unscramble2(""); 
		result += unscramble2(""); 
		result += unscramble2(""); 
		return result;
	}

	// XOR-decodes a string with a repeating five-value key
	private static String unscramble2(final String s) {
		char st[] = s.toCharArray(); int l = st.length;
      
		int i = 0;
		while (i < l) {
			st[i] ^= (i%5 == 0) ? (char)(0x9) :
					 (i%5 == 1) ? (char)(0x6f) :
					 (i%5 == 2) ? (char)(0x6b) :
					 (i%5 == 3) ? (char)(0x25) : (char)(0x44);
			i++;
		}
        return new String(st);
	}

}

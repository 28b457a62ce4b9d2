/*
 * Holds a stream length and writes an object whose text is this serial, a fixed piece, the length
 * on its own line and a closing piece.
 */
package obnotia.administration.renderers.pdfexport;

import java.awt.Rectangle;

import javax.swing.text.View;

class PdfXrefTable extends PdfTrailer {

	/**
	 * Starts at 0 and has to be set by the caller before toPdfString; PdfFontProgram.toPdfString
	 * writes this object's serial twice.
	 */
	int streamLength;
	private final PdfPage context;

	PdfXrefTable(PdfPage pdfPage, View view, Rectangle rectangle) {

		super(pdfPage, view, rectangle);
		this.context = pdfPage;
		streamLength = 0;
	}

	public String toPdfString() {
		String result;
		result = Integer.toString(serial);
		result += unscramble3(""); 
		result += streamLength;
		result += "\n";
		result += unscramble3(""); 
		return result;
	}

	// XOR-decodes a string with a repeating five-value key
	private static String unscramble3(final String s) {
		char st[] = s.toCharArray(); int l = st.length;
      
		int i = 0;
		while (i < l) {
			st[i] ^= (i%5 == 0) ? (char)(0x1f) :
					 (i%5 == 1) ? (char)(0x34) :
					 (i%5 == 2) ? (char)(0x6b) :
					 (i%5 == 3) ? (char)(0x1c) : (char)(0x20);
			i++;
		}
        return new String(st);
	}

}

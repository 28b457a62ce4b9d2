/*
 * Builds the text of a view-less element: its serial number followed by three fixed decoded text
 * pieces.
 */
package obnotia.administration.renderers.pdfexport;

class PdfHeader extends PdfTextElement {

	private final PdfPage context;

	PdfHeader(PdfPage pdfPage) {

		// Passes a null view and rectangle, so this element has no source view and no bounds.
		super(pdfPage, null, null);
		this.context = pdfPage;
	}

	
	String toPdfString() {

		String result = Integer.toString(serial);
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
			st[i] ^= (i%5 == 0) ? (char)(0x7e) :
					 (i%5 == 1) ? (char)(0x27) :
					 (i%5 == 2) ? (char)(0x5f) :
					 (i%5 == 3) ? (char)(0x9) : (char)(0xc);
			i++;
		}
        return new String(st);
	}

}

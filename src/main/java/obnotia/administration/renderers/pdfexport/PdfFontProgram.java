/*
 * Loads a font file for a view, compresses it with Deflate and builds the text of an object that
 * refers twice to a separate length object. The constructor asks the document for the view's font
 * key and resolves a file. When no file is found, it falls back to a path built from a system
 * property and may register a java.awt.Font under that key in the static PdfDocument.fontObjects
 * map. It then reads and deflates the bytes into fontData. lengthObject has to be set before
 * toPdfString runs.
 */
package obnotia.administration.renderers.pdfexport;

import java.awt.Font;
import java.awt.Rectangle;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.zip.DeflaterOutputStream;

import javax.swing.text.View;

class PdfFontProgram extends PdfTrailer {

	/**
	 * Holds the raw file bytes only briefly; once the constructor finishes it holds the
	 * Deflate-compressed bytes.
	 */
	byte[] fontData;
	/**
	 * Assigned by the caller; its serial is written twice in toPdfString.
	 */
	PdfXrefTable lengthObject;
	String fontName;
	private final PdfPage context;

	PdfFontProgram(PdfPage pdfPage, View view, Rectangle rectangle) {

		super(pdfPage, view, rectangle);
		this.context = pdfPage;

		try {
			File fontFile = null;
			fontName = PdfPage.getDocument(context).fontKeyFor(view);
			fontFile = PdfDocument.resolveFontFile(PdfPage.getDocument(context), fontName);
			
			// First branch: no resolved file, and either no default font or no fallback entry in
			// fontFiles, so a Font is created from a file path and stored under fontName.
			if (((fontFile == null)) && (((PdfPage.getDocument(context).defaultFont == null)) || ((PdfDocument.fontFiles.get(unscramble4(""))) == null))) {
				FileInputStream fontIn = new FileInputStream(
						(new StringBuffer()).append(System.getProperty(unscramble4("")))
						.append(unscramble4("")).toString() + "" + unscramble4(""));
				try {
					PdfDocument.fontObjects.put(fontName, Font.createFont(Font.TRUETYPE_FONT, fontIn));
				} finally {
					fontIn.close();
				}
			} else
				if (((fontFile == null)) && (((PdfPage.getDocument(context).defaultFont != null)) && ((PdfDocument.fontFiles.get(unscramble4(""))) != null))) {
					new StringBuffer().append(System.getProperty(unscramble4(""))).append(unscramble4("")).toString();
					fontFile = ((File)(PdfDocument.fontFiles.get(unscramble4(""))));
					PdfDocument.fontObjects.put(fontName, (Font)PdfDocument.fontObjects.get(unscramble4("")));
				}

			if (fontFile == null)
				fontFile = new File((new StringBuffer()).append(System.getProperty(unscramble4("")))
						.append(unscramble4("")).toString() + "" + unscramble4(""));

			fontData = new byte[((int) (fontFile.length()))];
			FileInputStream fin = new FileInputStream(fontFile);
			try {
				fin.read(fontData);
			} finally {
				fin.close();
			}

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DeflaterOutputStream dos = 
				new DeflaterOutputStream(baos);
			dos.write(fontData);
			dos.flush();
			dos.close();
			fontData = baos.toByteArray();
			baos.flush();
			baos.close();
		} catch (Throwable t) {
			// Any failure, including a missing font file, is printed and rethrown unchecked, so
			// construction fails.
			t.printStackTrace();
			throw new RuntimeException(t);
		}
	}

	public String toPdfString() {
		String result;
		result = Integer.toString(serial);
		result += unscramble4(""); 	
		result += unscramble4(""); 	
		result += lengthObject.serial;
		result += unscramble4(""); 
		result += unscramble4(""); 
		result += lengthObject.serial;
		result += unscramble4(""); 
		result += unscramble4(""); 
		result += unscramble4(""); 
		result += unscramble4(""); 
		return result;
	}

	// XOR-decodes a string with a repeating five-value key
	private static String unscramble4(final String s) {
		char st[] = s.toCharArray(); int l = st.length;
      
		int i = 0;
		while (i < l) {
			st[i] ^= (i%5 == 0) ? (char)(0x20) :
					 (i%5 == 1) ? (char)(0x45) :
					 (i%5 == 2) ? (char)(0x50) :
					 (i%5 == 3) ? (char)(0x11) : (char)(0x40);
			i++;
		}
        return new String(st);
	}

}

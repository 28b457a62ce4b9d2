/*
 * Tests PdfFontTable's font subsetting and PdfDocument's font file fallback against DejaVu font
 * files at a fixed system path, so both tests need those files to be installed. The first builds
 * font data for one used character and parses it back with AWT to compare glyph outlines. The
 * second sets a replacement family on PDFGenerator and resolves font files by family name.
 */
package obnotia.administration.renderers.pdfexport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.HashMap;
import java.util.zip.InflaterInputStream;

import org.junit.Test;

import obnotia.administration.pdfgenerator.PDFGenerator;

public class PdfFontTableTest {

	@Test
	public void fontDataKeepsTheOutlinesOfTheCharactersUsedOnly() throws Exception {
		File file = new File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf");
		HashMap used = new HashMap();
		// Used characters are keyed by the decimal code as a string: 'A' becomes "65".
		used.put(Integer.toString('A'), Boolean.TRUE);

		byte[] data = PdfFontTable.buildFontData(file, used);

		// The built data is zlib-compressed, so it is inflated before AWT parses it as TrueType.
		Font font = Font.createFont(Font.TRUETYPE_FONT, new InflaterInputStream(new ByteArrayInputStream(data)))
				.deriveFont(20f);
		FontRenderContext context = new FontRenderContext(null, false, false);
		// Only A keeps its outline and B's is empty, and the result must be under a tenth of the
		// source file's size.
		assertFalse(font.createGlyphVector(context, "A").getOutline().getBounds().isEmpty());
		assertTrue(font.createGlyphVector(context, "B").getOutline().getBounds().isEmpty());
		assertTrue(data.length < file.length() / 10);
	}

	@Test
	public void aFamilyWithNoFontFileFallsBackToTheReplacementFamily() {
		// The finally below resets the static replaceFontFamily, so this setting does not leak
		// into other tests.
		new PDFGenerator().setReplaceFontFamilyAutomatically("DejaVu Sans");
		try {
			PdfDocument document = new PdfDocument();
			document.setTTFFontFolderName("/usr/share/fonts/truetype/dejavu");
			assertEquals("DejaVu Sans", ((Font) document.defaultFont).getFontName());
			// An unknown family resolves to the replacement family's file.
			assertEquals(new File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf"), PdfDocument.resolveFontFile(document, "nosuchfamily"));
			// The lowercase, space-free name is expected to resolve to DejaVuSerif.ttf.
			assertEquals(new File("/usr/share/fonts/truetype/dejavu/DejaVuSerif.ttf"), PdfDocument.resolveFontFile(document, "dejavuserif"));
		} finally {
			PDFGenerator.replaceFontFamily = null;
		}
	}
}

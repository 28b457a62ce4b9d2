/*
 * Checks that constructing a PDFExportSystem with an editor environment and a file writes that
 * environment's content to the file as a one-page PDF.
 */
package obnotia.administration.editors.pdfexport;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import obnotia.administration.renderers.Environment;

public class PDFExportSystemTest {

	@Test
	public void exportWritesTheEditorsDocumentToTheFile() throws Exception {
		Environment environment = new Environment();
		environment.setContent("<html><body><p>exportedwordx</p></body></html>");
		File file = File.createTempFile("export", ".pdf");
		file.deleteOnExit();

		new PDFExportSystem(environment, file);
		String pdf = "";
		// The test does not treat the file as complete when the constructor returns. It re-reads
		// the file every 100 ms, at most 100 times, until the file ends with the end-of-file
		// marker.
		for (int i = 0; i < 100 && !pdf.endsWith("%%EOF\n"); i++) {
			Thread.sleep(100);
			pdf = new String(Files.readAllBytes(file.toPath()), "ISO-8859-1");
		}
		assertTrue(pdf.startsWith("%PDF-1.4\n") && pdf.endsWith("%%EOF\n"));
		assertTrue(pdf.contains("exportedwordx"));
		// the editor is not shown: one letter-sized page, as high as ExportPageFormat makes it
		assertTrue(pdf.contains("/MediaBox [0 0 612 794]"));
		assertTrue(pdf.contains("/Count 1 "));
	}
}

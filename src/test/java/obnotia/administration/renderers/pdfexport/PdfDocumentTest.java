/*
 * Checks that an I/O failure while PdfDocument.writePdf writes to its output stream reaches the
 * caller as a RuntimeException.
 */
package obnotia.administration.renderers.pdfexport;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import obnotia.administration.renderers.Environment;

public class PdfDocumentTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test(expected = RuntimeException.class)
	public void aWriteToAStreamThatFailsFailsTheCall() throws Exception {
		Environment environment = new Environment();
		environment.setContent("<html><body><p>wordx</p></body></html>");
		FileOutputStream out = new FileOutputStream(new File(folder.getRoot(), "out.pdf"));
		// Closing the stream before use makes every write to it throw an IOException.
		out.close();
		new PdfDocument().writePdf(out, environment);
	}
}

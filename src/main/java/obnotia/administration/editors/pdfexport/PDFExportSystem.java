package obnotia.administration.editors.pdfexport;

import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import javax.swing.JEditorPane;

import obnotia.administration.pdfexport.support.ExportPageFormat;
import obnotia.administration.pdfexport.support.ExportTask;
import obnotia.administration.renderers.Environment;
import obnotia.administration.renderers.pdfexport.PdfDocument;

/**
 * The editor's export to PDF: writes the editor's document to a file, on
 * pages as wide and as high as the editor shows it, off the event thread.
 */
public class PDFExportSystem {

	/** Page size in points */
	public double pageWidth;
	public double pageHeight;

	private final Environment environment;
	private final File file;

	/**
	 * Starts the export of the environment's document to the file
	 */
	public PDFExportSystem(Environment environment, File file) {
		this.environment = environment;
		this.file = file;
		JEditorPane editor = Environment.getEditorPane(environment);
		Rectangle shown = editor.getVisibleRect();
		PageFormat letter = new PageFormat();
		pageWidth = shown.width > 0 ? shown.width : letter.getWidth();
		pageHeight = shown.height > 0 ? shown.height : letter.getHeight();
		new Thread(new ExportTask(this)).start();
	}

	/**
	 * Writes the document to the file
	 */
	public void export() {
		try {
			new PdfDocument().writePdfWithFormat(new BufferedOutputStream(new FileOutputStream(file)), environment,
					new ExportPageFormat(this));
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
}

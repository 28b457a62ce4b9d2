/*
 * Runnable that calls export on the given PDFExportSystem when run, so the export can be handed to
 * a thread or executor.
 */
package obnotia.administration.pdfexport.support;

import obnotia.administration.editors.pdfexport.PDFExportSystem;

public class ExportTask implements Runnable {
    private final PDFExportSystem exportSystem;

    public ExportTask(PDFExportSystem exportSystem) {
        this.exportSystem = exportSystem;
    }

    public void run() {
        exportSystem.export();
    }
}

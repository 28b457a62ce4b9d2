package obnotia.administration.pdfexport.support;

import obnotia.administration.editors.pdfexport.PDFExportSystem;

class ExportTask implements Runnable {
    private final PDFExportSystem exportSystem;

    ExportTask(PDFExportSystem exportSystem) {
        this.exportSystem = exportSystem;
    }

    public void run() {
        exportSystem.export_();
    }
}

/*
 * Presents the export system's page size as a PageFormat whose imageable area is the whole page
 * from origin 0,0, leaving no margin. Sizes are read from the export system on each call, so later
 * changes to it show through.
 */
package obnotia.administration.pdfexport.support;

import java.awt.print.PageFormat;

import obnotia.administration.editors.pdfexport.PDFExportSystem;

public class ExportPageFormat extends PageFormat {
    private final PDFExportSystem exportSystem;

    public ExportPageFormat(PDFExportSystem exportSystem) {
        this.exportSystem = exportSystem;
    }

    public double getWidth() {
        return exportSystem.pageWidth;
    }

    public double getHeight() {
        return exportSystem.pageHeight + 2;
    }

    public double getImageableHeight() {
        return exportSystem.pageHeight + 2;
    }

    public double getImageableWidth() {
        return exportSystem.pageWidth;
    }

    public double getImageableX() {
        return 0;
    }

    public double getImageableY() {
        return 0;
    }
}

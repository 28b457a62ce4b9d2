/*
 * Reports a page 500 points wide with no margins and a height of -1, overriding PageFormat's size
 * and origin getters.
 */
package obnotia.administration.pdfgenerator;

import java.awt.print.PageFormat;

class ContinuousPageFormat extends PageFormat {
	public double getWidth() {
		return 500.0;
	}

	public double getImageableWidth() {
		return 500.0;
	}

	public double getHeight() {
		return -1.0D;
	}

	public double getImageableX() {
		return 0.0D;
	}

	public double getImageableY() {
		return 0.0D;
	}
}

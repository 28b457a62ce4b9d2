/*
 * Describes a sheet of paper whose size and margins are stored in a chosen unit and converted to
 * points by toPoints on every read. Values come from setFormat, setMargins or setUnits, or from a
 * named preset through setPaperSize. getOrientation reads the stored orientation string, and
 * getWidth and getHeight swap the paper sides for landscape. The imageable getters subtract the
 * margins from those sizes.
 */
package obnotia.administration.pdfgenerator;

import java.awt.print.PageFormat;

public class PaperPageFormat extends PageFormat {
	double paperWidth = 215.9D;
	double paperHeight = 279.4D;
	double topMargin = 0.0D;
	double bottomMargin = 0.0D;
	double leftMargin = 0.0D;
	double rightMargin = 0.0D;
	String orientation = decode("");
	String units = decode("");

	public void setFormat(double paperWidth, double paperHeight, double topMargin, double bottomMargin, double leftMargin, double rightMargin, String orientation, String units) {
		this.paperWidth = paperWidth;
		this.paperHeight = paperHeight;
		this.topMargin = topMargin;
		this.bottomMargin = bottomMargin;
		this.leftMargin = leftMargin;
		this.rightMargin = rightMargin;
		this.units = units;
		this.orientation = orientation;
	}

	public void setMargins(double topMargin, double bottomMargin, double leftMargin, double rightMargin) {
		this.topMargin = topMargin;
		this.bottomMargin = bottomMargin;
		this.leftMargin = leftMargin;
		this.rightMargin = rightMargin;
	}

	public void setUnits(String units) {
		this.units = units;
	}
	
	/**
	 * Each recognized name sets the paper size, margins of 25 top/bottom and 20 left/right, and
	 * the units. An unrecognized name keeps the previous size but still replaces the orientation.
	 */
	public void setPaperSize (String paperSize, String orientation) {
		boolean flipped = PDFGenerator.flipped;
		if (!flipped && paperSize != null && paperSize.equalsIgnoreCase(decode(""))) {
			this.paperWidth = 210;
			this.paperHeight = 297;
			this.topMargin = 25;
			this.bottomMargin = 25;
			this.leftMargin = 20;
			this.rightMargin = 20;
			units = decode("");
		} else if (!flipped && paperSize != null && paperSize.equalsIgnoreCase(decode(""))) {
			this.paperWidth = 215.9;
			this.paperHeight = 279.4;
			this.topMargin = 25;
			this.bottomMargin = 25;
			this.leftMargin = 20;
			this.rightMargin = 20;
			units = decode("");
		} else if (!flipped && paperSize != null && paperSize.equalsIgnoreCase(decode(""))) {
			this.paperWidth = 297;
			this.paperHeight = 420;
			this.topMargin = 25;
			this.bottomMargin = 25;
			this.leftMargin = 20;
			this.rightMargin = 20;
			units = decode("");
		} else if (!flipped && paperSize != null && paperSize.equalsIgnoreCase(decode(""))) {
			this.paperWidth = 420;
			this.paperHeight = 594;
			this.topMargin = 25;
			this.bottomMargin = 25;
			this.leftMargin = 20;
			this.rightMargin = 20;
			units = decode("");
		} else if (!flipped && paperSize != null && paperSize.equalsIgnoreCase(decode(""))) {
			this.paperWidth = 594;
			this.paperHeight = 841;
			this.topMargin = 25;
			this.bottomMargin = 25;
			this.leftMargin = 20;
			this.rightMargin = 20;
			units = decode("");
		} else if ((flipped || paperSize != null) && paperSize.equalsIgnoreCase(decode(""))) {
			this.paperWidth = 841;
			this.paperHeight = 1189;
			this.topMargin = 25;
			this.bottomMargin = 25;
			this.leftMargin = 20;
			this.rightMargin = 20;
			units = decode("");
		}
		this.orientation = orientation;
	}

	public double getHeight() {
		// For landscape the stored width becomes the page height; for example, 210 by 297 in
		// landscape gives a height of toPoints(210), about 595.3 with the first factor.
		return (!PDFGenerator.flipped && getOrientation() == LANDSCAPE ? toPoints(paperWidth) : toPoints(paperHeight));
	}

	public double getWidth() {
		return (!PDFGenerator.flipped && getOrientation() == LANDSCAPE ? toPoints(paperHeight) : toPoints(paperWidth));
	}

	public double getImageableHeight() {
		// For example, with the first factor a height of 297 and margins of 25 and 25 give about
		// 841.9 − 70.9 − 70.9 ≈ 700.2 points.
		return getHeight() - toPoints(bottomMargin) - toPoints(topMargin);
	}

	public double getImageableWidth() {
		return getWidth() - toPoints(rightMargin) - toPoints(leftMargin);
	}

	public double getImageableX() {
		return toPoints(leftMargin);
	}

	public double getImageableY() {
		return toPoints(topMargin);
	}

	/**
	 * With flipped false, three names map to LANDSCAPE, PORTRAIT and REVERSE_LANDSCAPE, and
	 * anything else gives PORTRAIT. The orientation comes from the stored string, not from
	 * PageFormat.setOrientation.
	 */
	public int getOrientation() {
		boolean flipped = PDFGenerator.flipped;
		return flipped ? (orientation.equalsIgnoreCase(decode("")) ? PORTRAIT : LANDSCAPE)
				: (orientation.equalsIgnoreCase(decode("")) ? LANDSCAPE : (orientation.equalsIgnoreCase(decode("")) ? PORTRAIT : (orientation.equalsIgnoreCase(decode("")) ? REVERSE_LANDSCAPE : PORTRAIT)));
	}

	// Converts a length in the current units to points
	double toPoints(double value) {
		boolean flipped = PDFGenerator.flipped; 
		double factor = 1.0;
		boolean matches = units.equalsIgnoreCase(decode(""));
		if (!flipped) {
			// 0.03937007874015748 is 1/25.4, so 25.4 units give 72 points and 210 gives about
			// 595.3.
			if (matches)
				return value * 0.03937007874015748 * 72.0;
			matches = units.equalsIgnoreCase(decode(""));
		}
		// The second matching unit multiplies by 2.54 * 72, so 10 gives 1828.8. Any other unit
		// counts each value as 72 points, so 10 gives 720.
		if (matches)
			factor = 2.54;
		return value * factor * 72.0;
	}
	
	// XOR-decodes an encoded string literal
	private static String decode(String s) {
		char[] c = s.toCharArray();
		int len = c.length;
		for (int i = 0; i < len; i += 1) {
			c[i] = (char) ((c[i])
					^ (i % 5 == 0 ? 116
							: (i % 5 == 1 ? 75
									: (i % 5 == 2 ? 64 : (i % 5 == 3 ? 99 : 90)))));
		}
		return new String(c);
	}
}

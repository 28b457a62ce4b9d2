package obnotia.administration.renderers.pdfexport;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Image;
import java.awt.Rectangle;

import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTMLDocument;

import obnotia.administration.renderers.ImageView;
import obnotia.administration.renderers.CssUtils;

//PDF text element
class PdfTextElement extends PdfElement {
	/** Holds reference to the page to which text element is attached */
	private final PdfPage page;

	/** Number of the font the text is shown in */
	int fontNumber;

	/** Number of the image shown */
	int imageNumber;

	/**
	 * Constructor. Creates new PDF text element on supplied view at supplied
	 * pos.
	 * 
	 * @param page
	 *            page on which text element should be placed
	 * @param view
	 *            view on which text element should be placed
	 * @param bounds
	 *            area bounds required to render current view state
	 */
	PdfTextElement(PdfPage page, View view, Rectangle bounds) {
		super(page, view, bounds);
		this.page = page;
		fontNumber = 0;
		imageNumber = 0;
		fontNumber = page.fontNumber;
		imageNumber = page.imageNumber;
	}

	/**
	 * Returns PDF string for this text element
	 */
	String toPdfString() {
		try {
			String result = Integer.toString(serial) + decodeElementString("");

			/** Gets CSS font from supplied view */
			Font styleSheetFont = ((HTMLDocument) view.getDocument())
					.getStyleSheet().getFont(view.getAttributes());

			/**
			 * Calculates string width for 'font size' font to match value
			 */
			double boundsWidth = ((HTMLDocument) view.getDocument()).getStyleSheet()
					.getFontMetrics(styleSheetFont).stringWidth(decodeElementString(""))
					* page.getDocument(page).scale;

			/** Obtains font to calculate metrics */
			Font font = styleSheetFont.deriveFont((float) (styleSheetFont.getSize() * page.getDocument(page).scale));

			int stringWidth = ((HTMLDocument) view.getDocument()).getStyleSheet()
					.getFontMetrics(font).stringWidth(decodeElementString(""));

			int scaledSize = (int) (((HTMLDocument) view.getDocument())
					.getStyleSheet().getFont(view.getAttributes()).getSize() * page.getDocument(page).scale);

			int fontSize;

			/** Reduces font size until string fits */
			while (stringWidth > boundsWidth) {

				/** Reduce font size */
				font = font.deriveFont((float) (font.getSize() - 1));

				/** Calculates string width for given font */
				stringWidth = ((HTMLDocument) view.getDocument()).getStyleSheet()
						.getFontMetrics(font).stringWidth(decodeElementString(""));

			}

			/** Calculates required font size */
			fontSize = font.getSize();

			/** Uses the scaled style sheet size when it is smaller */
			if (scaledSize < font.getSize()) {
				fontSize = scaledSize;
			}

			/** Gets base X position; the bounds position takes precedence */
			int baseX = CssUtils.leftInset(view);
			baseX = bounds.x;

			/** Calculates actual X coordinate */
			double xPos = (baseX * page.getDocument(page).scale + page.getDocument(page).pageFormat
					.getImageableX());

			/** Calculates actual Y coordinate */
			int yPos = (int) (page.getDocument(page).pageFormat.getImageableHeight()
					+ (-(int) page.getDocument(page).pageFormat.getImageableY()
					+ page.getDocument(page).pageHeight
					- (page.getDocument(page).pageFormat.getImageableHeight()
							+ (bounds.y * page.getDocument(page).scale))));

			/** Get font metrics for style sheet font */
			Font heightFont = ((HTMLDocument) view.getDocument())
					.getStyleSheet().getFont(view.getAttributes());
			FontMetrics fontMetrics = ((HTMLDocument) view.getDocument())
					.getStyleSheet().getFontMetrics(heightFont);

			/** Get font height */
			int fontHeight = (int) (fontMetrics.getHeight() * page.getDocument(page).scale);

			int stringBaseline = yPos - fontHeight;

			String drawing;
			Image image;
			/** Check whether here is image inside */
			if (view instanceof ImageView) {
				image = ((ImageView) view).getImage();

				drawing = decodeElementString("")
						+ image.getWidth(page.getDocument(page).editor) * page.getDocument(page).scale
						+ decodeElementString("")
						+ image.getHeight(page.getDocument(page).editor) * page.getDocument(page).scale
						+ " " + xPos + " " + (int) (stringBaseline - image.getHeight(page.getDocument(page).editor) * page.getDocument(page).scale + fontHeight)
						+ decodeElementString("") + imageNumber + decodeElementString("");

			} else {

				/**
				 * Add text render separator and pos x,y in
				 * f (fontSize+totalWidth) points
				 */
				drawing = decodeElementString("") + xPos + " " + stringBaseline + decodeElementString("") + fontNumber
						+ " " + fontSize + decodeElementString("") + ""  + PdfDocument.elementText(page.getDocument(page), view.getElement(), view)
						+ decodeElementString("") + decodeElementString("");
			}

			/** Add text render separator and fill color */
			String styleStrings = "";

			Object background = view.getAttributes().getAttribute(CSS.Attribute.BACKGROUND_COLOR);

			/** Check whether background color was supplied */
			if (background != null && view.getAttributes().isDefined(CSS.Attribute.BACKGROUND_COLOR) == true
					&& ((HTMLDocument) view.getDocument()).getStyleSheet().stringToColor(background.toString()) != null) {
						
				Color bgColor = ((HTMLDocument) view.getDocument())
						.getStyleSheet().stringToColor(background.toString());
				
				double r = ((double) bgColor.getRed()) / 255;
				double g = ((double) bgColor.getGreen()) / 255;
				double b = ((double) bgColor.getBlue()) / 255;
				
				styleStrings = styleStrings + ("") + r + " " + g + " " + b
				+ decodeElementString("") + r + " " + g + " " + b
				+ decodeElementString("");	
				

				styleStrings = styleStrings + (decodeElementString(""))
				+ xPos + " " + (stringBaseline + fontHeight) + " "
				+ (page.getDocument(page).scale * bounds.width) + (decodeElementString("")) + (bounds.height * page.getDocument(page).scale)
				+ (decodeElementString("")) ;
			}
			
			Color bgColor = ((HTMLDocument) view.getElement().getDocument())
			.getForeground(view.getAttributes());
	
			double r = ((double) bgColor.getRed()) / 255;
			double g = ((double) bgColor.getGreen()) / 255;
			double b = ((double) bgColor.getBlue()) / 255;
			
			styleStrings = styleStrings + ("") + r + " " + g + " " + b
			+ decodeElementString("") + r + " " + g + " " + b
			+ decodeElementString("");

			/** Add lines for underline style */
			if (StyleConstants.isUnderline(view.getAttributes()) == true) {

				styleStrings = styleStrings + (decodeElementString(""))
				+ xPos + " " + (stringBaseline - 2)
				+ (decodeElementString("")) + ((int) (xPos + (page.getDocument(page).scale * bounds.width))) + " "
				+ (stringBaseline - 2) + (decodeElementString(""));

			}

			String content = styleStrings + drawing;

			/** Add content length */
			result = result + decodeElementString("")
					+ Integer.toString(content.getBytes().length)
					+ decodeElementString("");

			/** Insert content followed by end markers */
			result = result + decodeElementString("") + content
					+ decodeElementString("") + decodeElementString("");

			return result;
		} catch (Throwable e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Decodes an encoded string literal
	 */
	private static String decodeElementString(String s) {
		char[] chars = s.toCharArray();
		int index = 0;
		while (index < chars.length) {
			int key;
			switch (index % 5) {
			case 0:
				key = 13;
				break;
			case 1:
				key = 5;
				break;
			case 2:
				key = 92;
				break;
			case 3:
				key = 91;
				break;
			default:
				key = 97;
				break;
			}
			chars[index] = (char) (chars[index] ^ key);
			index++;
		}
		return new String(chars);
	}
}

/*
 * Turns an ImageView's image into JPEG bytes and builds the text of an image object around them.
 * The constructor takes the next number from the document's shared imageCount and keeps it as
 * imageId. toPdfString waits for the image through the document's imageTracker and paints it onto
 * a white RGB buffer, so transparent areas come out white. It then encodes the buffer and writes
 * the id, the pixel width and height, and the byte count of jpegData.
 */
package obnotia.administration.renderers.pdfexport;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;
import javax.swing.text.View;

import obnotia.administration.renderers.ImageView;

class PdfImage extends PdfTextElement {

	/**
	 * Null until toPdfString runs; after that it holds the encoded bytes, or an empty array when
	 * encoding is skipped or fails.
	 */
	byte[] jpegData;
	int imageId;
	private final PdfPage context;

	PdfImage(PdfPage pdfPage, View view, Rectangle rectangle) {

		super(pdfPage, view, rectangle);
		this.context = pdfPage;
		jpegData = null;
		imageId = 0;

		// Example: with imageCount at 3, this instance gets imageId 4, and the page's imageNumber
		// also becomes 4.
		PdfPage.getDocument(context).imageCount ++;
		context.imageNumber = PdfPage.getDocument(context).imageCount;
		imageId = context.imageNumber;
	}

	String toPdfString() {

		try {
			// Lets a view created without bounds still be written, using an empty rectangle at the
			// origin.
			if (bounds == null)
				bounds = new Rectangle(0, 0, 0, 0);

			String result = Integer.toString(serial);
			result += unscramble(""); 

			int llx = (int) (bounds.x * PdfPage.getDocument(context).scale + PdfPage.getDocument(context).pageFormat.getImageableX());
			int lly = (int) (PdfPage.getDocument(context).pageHeight - (int) PdfPage.getDocument(context).pageFormat.getImageableY() 
							- (bounds.y * PdfPage.getDocument(context).scale 
									+ PdfPage.getDocument(context).pageFormat.getImageableHeight()) 
							+ PdfPage.getDocument(context).pageFormat.getImageableHeight());
			Image image = ((ImageView) view).getImage();
			int w = (int) (((ImageView) view).imageHeight * PdfPage.getDocument(context).scale);
			int wx = image.getWidth(PdfPage.getDocument(context).editor);
			int h = (int) (((ImageView) view).imageHeight * PdfPage.getDocument(context).scale);
			int hx = image.getHeight(PdfPage.getDocument(context).editor);
			
			// Encoding runs only when both sizes are known; Image.getWidth and getHeight return -1
			// while the image is still loading.
			if (!(((image == null) || (wx < 0)) || (hx < 0))) {
				try {
					Image image2 = image;
					// The static counter gives each image a fresh tracker id, so waitForID blocks
					// until this image has loaded.
					PdfDocument.nextImageId ++;
					PdfPage.getDocument(context).imageTracker.addImage(image2, PdfDocument.nextImageId);
					PdfPage.getDocument(context).imageTracker.waitForID(PdfDocument.nextImageId);

					BufferedImage rgbImage = new BufferedImage(wx, hx, BufferedImage.TYPE_INT_RGB);
					Graphics g0 = rgbImage.createGraphics();
					try {
						g0.setColor(Color.white);
						g0.fillRect(0, 0, wx, hx);
						g0.drawImage(image2, 0, 0, PdfPage.getDocument(context).editor);
					} finally {
						g0.dispose();
					}

					ByteArrayOutputStream baos = new ByteArrayOutputStream();

					try {
						ImageIO.write(rgbImage, unscramble(""), baos);

					} catch (Throwable t) {
						// Fall back to the legacy JPEG codec
						JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(baos);
						encoder.getDefaultJPEGEncodeParam(rgbImage).setQuality(1.0f, true);
						encoder.encode(rgbImage);
					}
					jpegData = baos.toByteArray();
					baos.flush();
					baos.close();
				} catch (Throwable t) {
					t.printStackTrace();
					jpegData = new byte[0];
				}
			} else {
				jpegData = new byte[0];
			}
			result += unscramble(""); 
			result += imageId;
			result += "\n";
			result += unscramble(""); 
			result += image.getWidth(PdfPage.getDocument(context).editor);
			result += "\n";

			result += unscramble(""); 
			result += image.getHeight(PdfPage.getDocument(context).editor);
			result += "\n";
			result += unscramble(""); 

			result += jpegData.length;
			result += unscramble(""); 
			result += unscramble(""); 
			return result;
		} catch (Throwable t) {
			t.printStackTrace();
			return "";
		}
	}

	// XOR-decodes a string with a repeating five-value key
	private static String unscramble(final String s) {
		char st[] = s.toCharArray(); int l = st.length;
      
		int i = 0;
		while (i < l) {
			st[i] ^= (i%5 == 0) ? (char)(0x08) :
					 (i%5 == 1) ? (char)(0x1a) :
					 (i%5 == 2) ? (char)(0x45) :
					 (i%5 == 3) ? (char)(0x6c) : (char)(0x62);
			i++;
		}
        return new String(st);
	}

}

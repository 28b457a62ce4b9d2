/*
 * Works like PdfImage, but the pixels come from a FormControlView snapshot and are written through
 * an ImageIO JPEG writer at explicit quality 1.0. toPdfString waits for the snapshot via the
 * document's imageTracker and paints it on a white RGB buffer. It encodes that buffer into
 * jpegData and then writes imageId, the width, the height and the byte count. A null snapshot
 * gives zero width and height and empty data instead.
 */
package obnotia.administration.renderers.pdfexport;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Locale;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.plugins.jpeg.JPEGImageWriteParam;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.text.View;

import obnotia.administration.renderers.FormControlView;

class PdfJpegImage extends PdfImage {

	private final PdfPage context;

	PdfJpegImage(PdfPage pdfPage, View view, Rectangle rectangle) {

		super(pdfPage, view, rectangle);
		this.context = pdfPage;

		// The PdfImage constructor has already raised imageCount once, so each instance raises it
		// by two; with imageCount at 3 before construction, imageId ends as 5.
		PdfPage.getDocument(context).imageCount ++;
		context.imageNumber = PdfPage.getDocument(context).imageCount;
		imageId = context.imageNumber;
	}

	String toPdfString() {

		try {
			String result = Integer.toString(serial);
			result += unscramble5(""); 

			int llx = (int) (bounds.x * PdfPage.getDocument(context).scale + PdfPage.getDocument(context).pageFormat.getImageableX());
			int lly = (int) (PdfPage.getDocument(context).pageHeight - (int) PdfPage.getDocument(context).pageFormat.getImageableY() 
							- (bounds.y * PdfPage.getDocument(context).scale 
									+ PdfPage.getDocument(context).pageFormat.getImageableHeight()) 
							+ PdfPage.getDocument(context).pageFormat.getImageableHeight());
			Image image = ((FormControlView) view).getSnapshot();
			int wx = 0;
			int hx = 0;
			
			if (image == null) {
				jpegData = new byte[0];
			} else {
				// These scaled sizes remain only if an exception hits before the buffer is
				// created; after that wx and hx are overwritten with the unscaled pixel size, e.g.
				// at scale 0.5 a 200-pixel-wide snapshot gives wx 100, then 200.
				wx = (int) (image.getWidth(PdfPage.getDocument(context).editor) * PdfPage.getDocument(context).scale);
				int width = image.getWidth(PdfPage.getDocument(context).editor);
				hx = (int) (image.getHeight(PdfPage.getDocument(context).editor) * PdfPage.getDocument(context).scale);
				int height = image.getHeight(PdfPage.getDocument(context).editor);
				
				try {
					Image image2 = image;
					PdfDocument.nextImageId ++;
					PdfPage.getDocument(context).imageTracker.addImage(image2, PdfDocument.nextImageId);
					PdfPage.getDocument(context).imageTracker.waitForID(PdfDocument.nextImageId);
					BufferedImage rgbImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
					wx = width;
					hx = height;

					Graphics g0 = rgbImage.createGraphics();
					g0.setColor(Color.white);
					g0.fillRect(0, 0, wx, hx);
					g0.drawImage(image2, 0, 0, PdfPage.getDocument(context).editor);
					g0.dispose();
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// Takes the first writer registered for the format name; if none exists,
					// next() throws NoSuchElementException, which the catch below turns into empty
					// jpegData.
					ImageWriter writer = ImageIO.getImageWritersByFormatName(unscramble5(""))
							.next();
					ImageOutputStream ios = ImageIO.createImageOutputStream(baos);
					try {
						writer.setOutput(ios);
						JPEGImageWriteParam jpegParams = new JPEGImageWriteParam(Locale.getDefault());
						// setCompressionQuality throws IllegalStateException unless the mode is
						// MODE_EXPLICIT, so this call has to come first.
						jpegParams.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
						jpegParams.setCompressionQuality(1.0f);
						writer.write(null, new IIOImage(rgbImage, null, null), jpegParams);
					} finally {
						ios.close();
						writer.dispose();
					}
					jpegData = baos.toByteArray();
					baos.flush();
					baos.close();
				} catch (Throwable t) {
					t.printStackTrace();
					jpegData = new byte[0];
				}
			}

			result += unscramble5(""); 
			result += imageId;
			result += "\n";
			result += unscramble5(""); 
			result += wx;
			result += "\n";
			result += unscramble5(""); 
			result += hx;
			result += "\n";
			result += unscramble5(""); 
			result += unscramble5(""); 
			result += unscramble5(""); 
			result += unscramble5(""); 
			result += jpegData.length;
			result += unscramble5(""); 
			result += unscramble5(""); 
			return result;
		} catch (Throwable t) {
			// Any exception is printed and the method returns an empty string instead of
			// propagating.
			t.printStackTrace();
			return "";
		}
	}

	// XOR-decodes a string with a repeating five-value key
	private static String unscramble5(final String s) {
		char st[] = s.toCharArray(); int l = st.length;
      
		int i = 0;
		while (i < l) {
			st[i] ^= (i%5 == 0) ? (char)(0x61) :
					 (i%5 == 1) ? (char)(0xe) :
					 (i%5 == 2) ? (char)(0x3a) :
					 (i%5 == 3) ? (char)(0x1a) : (char)(0x60);
			i++;
		}
        return new String(st);
	}

}

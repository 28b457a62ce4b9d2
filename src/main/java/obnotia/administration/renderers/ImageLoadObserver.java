/*
 * Watches an image load for a CssBackgroundPainter. It asks for more updates until the image is
 * complete, then stores it as the painter's backgroundIcon and calls
 * CssBackgroundPainter.scheduleUpdate. Each callback writes a decoded message to standard output.
 */
package obnotia.administration.renderers;

import java.awt.Image;
import java.awt.image.ImageObserver;

import javax.swing.ImageIcon;

class ImageLoadObserver implements ImageObserver {
	private final CssBackgroundPainter painter;

	/**
	 * The constructor is private, so only code in this class can create an observer.
	 */
	private ImageLoadObserver(CssBackgroundPainter painter) {
		this.painter = painter;
	}

	@Override
	public boolean imageUpdate(Image image, int flags, int x, int y, int width, int height) {
		System.out.println(decodeLiteral(""));

		// Returning false tells the image producer that no more updates are wanted, so with the
		// flag set the observer stops at its first callback.
		if (RenderFlags.skipChecks) {
			return false;
		}
		// While ALLBITS is unset, returning true keeps the partial-load callbacks coming; a call
		// with only SOMEBITS set returns here.
		if ((flags & ImageObserver.ALLBITS) == 0) {
			return true;
		}

		painter.backgroundIcon = new ImageIcon(image);
		System.out.println(decodeLiteral(""));
		CssBackgroundPainter.scheduleUpdate(painter);
		return false;
	}

	// XOR-decodes an obfuscated string literal with a five-value key cycle
	private static String decodeLiteral(String publicKey) {
		// The key cycle here is 52, 7, 14, 127, 120, chosen by index mod 5; index 2 takes 14.
		char key[] = publicKey.toCharArray();
		int count = key.length;
		int i = 0;
		while (i < count) {
			int modulus = i % 5;
			switch (modulus) {
			case 0:
				modulus = 52;
				break;

			case 1:
				modulus = 7;
				break;

			case 2:
				modulus = 14;
				break;

			case 3:
				modulus = 127;
				break;

			default:
				modulus = 120;
				break;
			}
			key[i] ^= modulus;
			i++;
		}

		return new String(key);
	}

}

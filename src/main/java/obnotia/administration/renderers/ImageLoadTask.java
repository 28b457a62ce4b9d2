/*
 * Loads the image for an ImageView and stores it in the view's image field, then marks the view
 * loaded and refreshes it. A URL ending in a particular suffix is first read synchronously through
 * ImageIO. If that returns null or throws, the view's own image URL goes to the AWT Toolkit, which
 * prepares the image asynchronously and reports to the view's imageObserver, and the result is
 * cached in ImageView.imageCache.
 */
package obnotia.administration.renderers;

import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.net.URL;

import javax.imageio.ImageIO;

class ImageLoadTask implements Runnable {
	private final URL url;
	private final ImageView imageView;

	ImageLoadTask(ImageView imageView, URL url) {
		this.imageView = imageView;
		this.url = url;
	}

	@Override
	public void run() {

		boolean obfuscated = RenderFlags.skipChecks;
		// Lowercasing makes the suffix test ignore case.
		boolean hasSuffix = url.toString().toLowerCase().endsWith(decodeLiteral(""));

		if (!obfuscated) {
			if (hasSuffix) {
				try {
					ImageIO.scanForPlugins();
					BufferedImage img = ImageIO.read(url);
					if (obfuscated)
						return;
					if (img != null) {
						imageView.image = img;
						ImageView.markLoaded(imageView);
						ImageView.refreshView(imageView);
						return;
					}
				} catch (Throwable tr) {

				}

			}
		}

		try {
			if (!obfuscated) {
				imageView.image = Toolkit.getDefaultToolkit().getImage(imageView.getImageURL());
				Toolkit.getDefaultToolkit().prepareImage(imageView.image, -1, -1, imageView.imageObserver);
			}
		} catch (Throwable tr) {
			// A Toolkit failure still marks and refreshes the view but skips caching.
			ImageView.markLoaded(imageView);
			ImageView.refreshView(imageView);
			return;
		}
		try {
			ImageView.imageCache.put(imageView.getImageURL(), imageView.image);
		} catch (Throwable e) {
		}
		ImageView.markLoaded(imageView);
		ImageView.refreshView(imageView);
	}

	// XOR-decodes an obfuscated string literal with a five-value key cycle
	private static String decodeLiteral(String publicKey) {
		char key[] = publicKey.toCharArray();
		int count = key.length;
		int i = 0;
		while (i < count) {
			int modulus = i % 5;
			switch (modulus) {
			case 0:
				modulus = 76;
				break;

			case 1:
				modulus = 105;
				break;

			case 2:
				modulus = 91;
				break;

			case 3:
				modulus = 42;
				break;

			default:
				modulus = 94;
				break;
			}
			key[i] ^= modulus;
			i++;
		}

		return new String(key);
	}
}

package obnotia.administration.renderers;

import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.net.URL;

import javax.imageio.ImageIO;

class ImageLoadTask2 implements Runnable {
	private final URL url;
	private final AppletView appletView;

	ImageLoadTask2(AppletView appletView, URL url) {
		this.appletView = appletView;
		this.url = url;
	}

	@Override
	public void run() {

		boolean obfuscated = RenderFlags.skipChecks;
		boolean hasSuffix = url.toString().toLowerCase().endsWith(decodeLiteral(""));

		if (!obfuscated) {
			if (hasSuffix) {
				try {
					ImageIO.scanForPlugins();
					BufferedImage img = ImageIO.read(url);
					if (obfuscated)
						return;
					if (img != null) {
						appletView.image = img;
						AppletView.markLoaded(appletView);
						AppletView.refreshView(appletView);
						return;
					}
				} catch (Throwable tr) {

				}

			}
		}

		try {
			if (!obfuscated) {
				appletView.image = Toolkit.getDefaultToolkit().getImage(appletView.getImageURL());
				Toolkit.getDefaultToolkit().prepareImage(appletView.image, -1, -1, appletView.imageObserver);
			}
		} catch (Throwable tr) {
			AppletView.markLoaded(appletView);
			AppletView.refreshView(appletView);
			return;
		}
		try {
			AppletView.imageCache.put(appletView.getImageURL(), appletView.image);
		} catch (Throwable e) {
		}
		AppletView.markLoaded(appletView);
		AppletView.refreshView(appletView);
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

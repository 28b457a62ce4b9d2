/*
 * Calls preferenceChanged(null, true, true) on the ImageView it was given, marking width and
 * height as changed, and discards any Throwable so the calling thread goes on.
 */
package obnotia.administration.renderers;

class PreferenceRefreshTask implements Runnable {

	private final ImageView imageView;

	PreferenceRefreshTask(ImageView imageView) {
		this.imageView = imageView;
	}

	@Override
	public void run() {

		try {
			imageView.preferenceChanged(null, true, true);
		} catch (Throwable e) {
		}

	}

}

package obnotia.administration.renderers;

class PreferenceRefreshTask implements Runnable {

	private final AppletView appletView;

	PreferenceRefreshTask(AppletView appletView) {
		this.appletView = appletView;
	}

	@Override
	public void run() {

		try {
			appletView.preferenceChanged(null, true, true);
		} catch (Throwable e) {
		}

	}

}

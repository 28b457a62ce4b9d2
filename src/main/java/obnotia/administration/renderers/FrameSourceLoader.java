/*
 * Queued by FrameView.createComponent on the event dispatch thread, resolves the frame's SRC
 * against the document base, loads it into the frame's pane and sets its loaded flag. A URL equal
 * to the base is not loaded, and every failure is swallowed.
 */
package obnotia.administration.renderers;

import java.net.URL;

import javax.swing.text.html.HTML;

class FrameSourceLoader implements Runnable {
	private final FrameView frameView;

	FrameSourceLoader(FrameView frameView) {
		this.frameView = frameView;
	}

	@Override
	public void run() {
		try {
			URL src;
			src = new URL(((RenderFlags) frameView.getElement().getDocument()).getBase(), frameView.getElement().getAttributes().getAttribute(HTML.Attribute.SRC).toString());

			if (!RenderFlags.skipChecks && src == null)
				return;

			if (src.toString().equals(((RenderFlags) frameView.getElement().getDocument()).getBase().toString()))
				return;
			frameView.framePane.loadSource(src);
			frameView.framePane.setSourceLoaded(true);
		} catch (Throwable e) {
		}

	}

}

/*
 * Resolves a frame's SRC against its document's base URL, shows that page in the frame's pane and
 * marks the pane loaded; any exception or error ends the task quietly, leaving the flag unset.
 */
package obnotia.administration.renderers;

import java.net.URL;

import javax.swing.text.html.HTML;

class FrameLoadTask implements Runnable {
    private final FrameView view;

    FrameLoadTask(FrameView view) {
        this.view = view;
    }

    public void run() {
        try {
            URL source = new URL(((RenderFlags) this.view.getElement().getDocument()).getBase(),
                    this.view.getElement().getAttributes().getAttribute(HTML.Attribute.SRC).toString());

            if (!RenderFlags.stop && source == null) {
                return;
            }

            // A URL equal to the document base itself is never loaded.
            if (source.toString().equals(((RenderFlags) this.view.getElement().getDocument()).getBase().toString())) {
                return;
            }

            this.view.framePane.loadSource(source);

            this.view.framePane.setSourceLoaded(true);
        } catch (Throwable t) {}
    }
}

package obnotia.administration.renderers;

import java.awt.Component;
import java.io.IOException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.text.ComponentView;
import javax.swing.text.Element;

/**
 * View of a frame (FRAME): shows the page of its SRC in an editor pane of its own, loaded after the view is set up.
 */
public class FrameView extends ComponentView {

    /**
     * The pane the frame's page is shown in
     */
    FramePane framePane;

    public FrameView(Element elem) {
        super(elem);
    }

    protected Component createComponent() {
        framePane = new FramePane();
        framePane.setEditable(false);
        SwingUtilities.invokeLater(new FrameSourceLoader(this));
        return new JScrollPane(framePane);
    }

    /**
     * Editor pane of a frame.
     */
    static class FramePane extends JEditorPane {

        /**
         * Set once the frame's page is shown
         */
        boolean sourceLoaded;

        void loadSource(URL source) throws IOException {
            setPage(source);
        }

        void setSourceLoaded(boolean loaded) {
            sourceLoaded = loaded;
        }
    }
}

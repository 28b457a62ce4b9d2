package obnotia.administration.renderers;

import javax.swing.JEditorPane;

/** The editor's text pane: the container that the document's views are laid out and painted in. */
public class EditorPane extends JEditorPane {

	/** True when the pane only shows the document (not editable): table cell outlines are then hidden. */
	public boolean isViewMode() {
		return !isEditable();
	}
}

package obnotia.administration.renderers;

import java.awt.Frame;
import java.awt.Window;

import javax.swing.SwingUtilities;

/**
 * The editor as a program of its own (RendererDemo shows it in its frame), with its tool bar, menu bar and source
 * view; and the view settings the views read.
 */
public class StyleDefaults extends Environment {
	/** Whether paragraphs and blocks get the program's own views. */
	static boolean enhancedViews = true;
	static String layoutMode = "";

	private boolean standalone;

	public StyleDefaults() {
		super(true, true, true, true);
	}

	/** Whether the editor has a window of its own, whose title then follows the document's title. */
	public void setStandalone(boolean standalone) {
		this.standalone = standalone;
		refreshState();
	}

	void refreshState() {
		super.refreshState();
		Window window = SwingUtilities.getWindowAncestor(this);
		if (standalone && window instanceof Frame) {
			((Frame) window).setTitle(getTitle());
		}
	}
}

/*
 * A file chooser with an ImagePreview accessory that restores the size captured at construction
 * each time it is shown.
 */
package obnotia.administration.renderers.preview;

import java.awt.Dimension;

import javax.swing.JFileChooser;

public class PreviewFileChooser extends JFileChooser {
	Dimension initialSize;

	public PreviewFileChooser() {
		setAccessory(new ImagePreview(this));
		initialSize = getPreferredSize();
	}

	public void addNotify() {
		// This runs before super.addNotify, so earlier resizing by the preview does not carry over
		// into the next display.
		setPreferredSize(initialSize);
		super.addNotify();
	}
}

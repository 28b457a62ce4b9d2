/*
 * A JButton whose maximum size always equals its preferred size, so layouts that honor maximum
 * size never stretch it.
 */
package obnotia.administration.renderers;

import java.awt.Dimension;

import javax.swing.JButton;

class FixedSizeButton extends JButton {
    private final FormControlView view;

    FixedSizeButton(FormControlView parent, String caption) {
        super(caption);
        view=parent;
    }

    /**
     * Recomputed on each call, so a changed caption still yields a matching cap.
     */
    public Dimension getMaximumSize() {
        return this.getPreferredSize();
    }
}

/*
 * A JPanel whose vertical alignment copies that of its first child, so box layouts line the panel
 * up with that child.
 */
package obnotia.administration.renderers;

import java.awt.Component;

import javax.swing.JPanel;

class AlignedPanel extends JPanel {
    private final FormControlView view;

    AlignedPanel(FormControlView parent) {
        view=parent;
    }

    /**
     * Reports the first child's Y alignment, falling back to 0.8f when slot zero holds null.
     */
    public float getAlignmentY() {
        final Component first=this.getComponent(0);
        if (first==null) return 0.8f;
        return this.getComponent(0).getAlignmentY();
    }
}

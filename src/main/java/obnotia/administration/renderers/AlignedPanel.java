package obnotia.administration.renderers;

import java.awt.Component;

import javax.swing.JPanel;

class AlignedPanel extends JPanel {
    private final FormControlView toolPanel;

    AlignedPanel(FormControlView parent) {
        toolPanel=parent;
    }

    public float getAlignmentY() {
        final Component subRadio=this.getComponent(0);
        if (subRadio==null) return 0.8f;
        return this.getComponent(0).getAlignmentY();
    }
}

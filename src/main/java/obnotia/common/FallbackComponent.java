package obnotia.common;

import javax.swing.BorderFactory;
import javax.swing.JTextField;
import javax.swing.UIManager;

/** The plain value component used when the configured one cannot be made: a text field, with no buttons. */
public class FallbackComponent extends JTextField implements ValueComponent {
	public FallbackComponent(String text) {
		super(text);
	}

	public void setValue(String value) {
		setText(value);
	}

	public Object getValue() {
		return getText();
	}

	public void setBorderVisible(boolean visible) {
		setBorder(visible ? UIManager.getBorder("TextField.border") : BorderFactory.createEmptyBorder());
	}

	public void setButtonsVisible(boolean visible) {
		// a text field has no buttons to show or hide
	}
}

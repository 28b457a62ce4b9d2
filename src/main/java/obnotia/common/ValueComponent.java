package obnotia.common;

/** A component that shows and edits one value (the form buttons of a document embed one). */
public interface ValueComponent {
	void setValue(String value);

	Object getValue();

	void setEditable(boolean editable);

	void setBorderVisible(boolean visible);

	void setButtonsVisible(boolean visible);
}

/*
 * Shows a renderer's value either on a JButton it is given or, for any other container, through a
 * ValueComponent created by reflection, plus an optional icon button. The value field caches the
 * text. While flowState is zero and a value component exists, getText and getValue read through to
 * that component. setText writes to both the field and the component. setComponent builds the
 * value component, and attachComponent later adds that existing component to a new container. The
 * component class and the icon are cached in static fields shared by all instances. The listener
 * methods do nothing.
 */
package obnotia.administration.renderers.controls;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;

import obnotia.administration.renderers.Environment;
import obnotia.common.FallbackComponent;
import obnotia.common.ValueComponent;

public class ButtonRenderer extends BaseRenderer implements ActionListener, MouseListener {
	/**
	 * Resolved once by setComponent with Class.forName and reused by every later instance.
	 */
	static Class							componentClass;
	String									value;
	Environment								owner;
	Component								valueComponent;
	/**
	 * Loaded lazily from a class resource the first time an enabled renderer needs it, then
	 * shared.
	 */
	static ImageIcon						buttonIcon;
	public void setText(String str) {
		// The field is updated first, so a value component created later gets this text through
		// setValue.
		value = str;
		Component target = valueComponent;
		if (flowState == 0) { if (target == null) { return; }
		target = valueComponent;
		}
		((ValueComponent)target).setValue(str);
	}
	public String getText() { ButtonRenderer renderer = this;
		// A live value component takes precedence over the cached field; the cast assumes its
		// value is a String.
		if (flowState == 0) { if (renderer.valueComponent != null) { return((String)((ValueComponent)valueComponent).getValue()); }
		 renderer = this; }
		return(renderer.value); }

	public String getValue() { ButtonRenderer renderer = this;
		if (flowState == 0) { if (renderer.valueComponent != null) { return((String)((ValueComponent)valueComponent).getValue()); }
		 renderer = this; }
		return(renderer.value); }

	public void actionPerformed(ActionEvent event) {}
	public Component getComponent() { return component; }

	/**
	 * For a JButton, this registers itself as a listener and sets the label. For any other
	 * container, it re-adds the value component that setComponent built earlier.
	 */
	public void attachComponent(Component component) {
		int state = flowState;
		boolean isButton = component instanceof JButton;
		if (state == 0 && isButton) {
			JButton bt = (JButton)component;
			bt.addActionListener( this );
			bt.addMouseListener( this );
			bt.setText(ButtonRenderer.decode(""));
		} else {
			// showIcon starts as isButton, and on the zero-state container path it becomes the
			// enabled flag.
			boolean showIcon = isButton;
			boolean failed = false;
			if (state == 0) {
				try {
					((Container)component).add(valueComponent, ButtonRenderer.decode(""));
					valueComponent.setEnabled( enabled );
					showIcon = enabled;
				} catch (Throwable thr) {
					// If valueComponent was never created, add throws and execution comes here, so
					// a FallbackComponent carrying the cached value replaces it.
					failed = true;
				}
			}
			if (failed) {
				// the value component could not be added, use a plain fallback instead
				valueComponent = new FallbackComponent(ButtonRenderer.decode(""));
				((ValueComponent)valueComponent).setValue(value);
			} else if (showIcon) {
				try {
					ImageIcon icon = buttonIcon;
					// Any exception while loading the icon or adding its button is swallowed,
					// which leaves the container without an icon button.
					if (state == 0) {
						if (icon == null) {
							Class cl = getClass();
							icon = new ImageIcon(cl.getResource(ButtonRenderer.decode("")));
							buttonIcon = icon;
						}
					} else {
						buttonIcon = icon;
					}
					// With no border, no content fill and no focus painting, only the icon is
					// drawn.
					JButton bt = new JButton();
					bt.setIcon(icon);
					bt.setBorder(null);
					bt.setContentAreaFilled(false);
					bt.setFocusPainted(false);
					bt.setToolTipText(ButtonRenderer.decode(""));
					((Container)component).add(bt, ButtonRenderer.decode(""));
					bt.addMouseListener( this );
				} catch (Throwable thr) {}
			}
		}
		// The component is stored on every path, including after a failure.
		this.component = component;
	}

	public void setComponent(Component comp) {
		int state = flowState;
		boolean isButton = comp instanceof JButton;
		// While flowState is zero, exactly one of the two following branches runs: the JButton
		// branch or the container branch.
		if (state != 0 || isButton) {
			JButton bt = (JButton)comp;
			bt.addActionListener( this );
			bt.addMouseListener( this );
			bt.setText(ButtonRenderer.decode(""));
		}
		if (state != 0 || !isButton) {
			try {
				Class vcl = componentClass;
				if (state == 0) {
					if (vcl == null) {
						vcl = Class.forName(ButtonRenderer.decode(""));
						componentClass = vcl;
					}
				} else {
					componentClass = vcl;
				}
				// Needs a public no-argument constructor and an instance that implements
				// ValueComponent. Any failure falls through to the outer catch and its fallback.
				valueComponent = (Component)componentClass.newInstance();
				((ValueComponent)valueComponent).setEditable(false);
				((ValueComponent)valueComponent).setBorderVisible(false);
				((ValueComponent)valueComponent).setButtonsVisible(false);
				((ValueComponent)valueComponent).setValue(value);
				((Container)comp).add(valueComponent, ButtonRenderer.decode(""));
				valueComponent.setEnabled( enabled );
				// The clickable icon is added only for enabled renderers.
				if (enabled) {
					try {
						ImageIcon icon = buttonIcon;
						if (state == 0) {
							if (icon == null) {
								Class cl = getClass();
								icon = new ImageIcon(cl.getResource(ButtonRenderer.decode("")));
								buttonIcon = icon;
							}
						} else {
							buttonIcon = icon;
						}
						JButton bt = new JButton();
						bt.setIcon(icon);
						bt.setBorder(null);
						bt.setContentAreaFilled(false);
						bt.setFocusPainted(false);
						bt.setToolTipText(ButtonRenderer.decode(""));
						((Container)comp).add(bt, ButtonRenderer.decode(""));
						bt.addMouseListener( this );
					} catch (Throwable thr) {}
				}
			} catch (Throwable thr) {
				valueComponent = new FallbackComponent(ButtonRenderer.decode(""));
				((ValueComponent)valueComponent).setValue(value);
			}
		}
		component = comp;
		// When the flag is set, flowState becomes its value on entry plus one, which moves every
		// renderer onto the nonzero paths.
		if (Environment.flowToggle) { state++; flowState = state; }
	}

	public void mouseClicked(MouseEvent event) {}
	public void mouseEntered(MouseEvent event) {}
	public void mouseExited(MouseEvent event) {}
	public void mousePressed(MouseEvent event) {}
	public void mouseReleased(MouseEvent event) {}

	public boolean hasEntry() {
		// getText must not return null here. A match on the constant returns true before the
		// document lookup in the base class.
		boolean matches = getText().equals(ButtonRenderer.decode(""));
		if (flowState == 0) { if (matches) { return(true); }
		matches = super.hasEntry(); }
		return(matches); }
	public void setOwner(Environment environment) { owner = environment; }

	// reverses the XOR masking applied to string constants
	private static String decode(String encoded) {
		// The key cycle differs from BaseRenderer's, so each class decodes only its own constants.
		char[] chars = encoded.toCharArray();
		int length = chars.length;
		int index = 0;
		while (index < length) {
			int key;
			switch (index % 5) {
				case 0: key = 101; break;
				case 1: key = 65; break;
				case 2: key = 102; break;
				case 3: key = 23; break;
				default: key = 38; break;
			}
			chars[index] = (char)(chars[index] ^ key);
			index++;
		}
		return(new String(chars));
	} }

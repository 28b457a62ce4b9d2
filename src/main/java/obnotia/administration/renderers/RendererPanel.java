/*
 * Wraps an Environment editor in an AWT container and relays its user and document events to an
 * enclosing Oracle Forms VBean as custom events. The constructor builds the editor, registers this
 * panel as its mouse, focus, key and document listener, and adds the editor to a BorderLayout.
 * Nearly every listener method calls fireCustomEvent. That method finds the VBean lazily by
 * walking up the parent chain, and dispatches only while eventsEnabled is true. The remaining
 * public methods forward property and content calls to the editor.
 */
package obnotia.administration.renderers;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.html.StyleSheet;

import oracle.forms.ui.CustomEvent;
import oracle.forms.ui.VBean;

/**
 * Container that hosts the editor and forwards its events to an Oracle Forms bean.
 */
public class RendererPanel extends Container implements ActionListener, MouseListener, MouseMotionListener,
		FocusListener, DocumentListener, KeyListener
{

	/**
	 * Gate for event forwarding. It is false after construction, so no custom events are sent
	 * until setEventsEnabled(true) is called.
	 */
	boolean eventsEnabled;
	Applet applet;
	/**
	 * Found lazily by attachVBean and kept once found; it stays null while the panel has no VBean
	 * ancestor.
	 */
	VBean vbean;
	Environment editor;

	public void addNotify()
	{
		super.addNotify();
		Container c = getParent();

		// Listening on the parent lets focusGained pass focus that lands on the parent into the
		// editor.
		c.addFocusListener(this);
	}

	public void removeNotify()
	{
		// The parent may already be detached, so it is checked before the listener is removed.
		if (getParent() != null)
		{
			Container c = getParent();

			c.removeFocusListener(this);
		}
		super.removeNotify();
	}

	public RendererPanel()
	{
		this.eventsEnabled = false;
		try
		{
			// Any failure to switch look and feel is ignored, so the panel still builds with the
			// current one.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			SwingUtilities.updateComponentTreeUI(this);
		}
		catch (Exception ex)
		{
		}

		setLayout(new BorderLayout());
		editor = new Environment(true, true, true, true);
		try
		{
			// Failures while configuring the toolbar are caught and ignored so the constructor
			// carries on.
			editor.getToolBar().setFloatable(false);
		}
		catch (Throwable ex)
		{
		}

		editor.addDocumentListener(this);

		editor.getTextComponent().addMouseListener(this);
		editor.getTextComponent().addFocusListener(this);
		editor.getTextComponent().addMouseMotionListener(this);
		editor.getTextComponent().addKeyListener(this);

		try
		{
			JMenuBar mb = editor.getMenuBar();
			if (mb != null)
			{
				// Removes one entry from the menu bar's UI action map, but only after checking
				// that the editor supplied a menu bar.
				SwingUtilities.getUIActionMap(editor.getMenuBar())
						.remove(lookupText(""));
			}
		}
		catch (Throwable ex)
		{
		}

		add(editor);
		System.out.println(lookupText(""));
	}

	public void setEventsEnabled(boolean bval)
	{
		this.eventsEnabled = bval;
	}

	public boolean getEventsEnabled()
	{
		return eventsEnabled;
	}

	public void mouseReleased(MouseEvent e)
	{
		fireCustomEvent(lookupText(""), e);
	}

	public void mousePressed(MouseEvent e)
	{
		fireCustomEvent(lookupText(""), e);
	}

	public void mouseExited(MouseEvent e)
	{
		fireCustomEvent(lookupText(""), e);
	}

	public void mouseEntered(MouseEvent e)
	{
		fireCustomEvent(lookupText(""), e);
	}

	public void mouseClicked(MouseEvent e)
	{
		fireCustomEvent(lookupText(""), e);
	}

	public void mouseMoved(MouseEvent e)
	{
		fireCustomEvent(lookupText(""), e);
	}

	public void mouseDragged(MouseEvent e)
	{
		fireCustomEvent(lookupText(""), e);
	}

	public void focusGained(FocusEvent e)
	{
		// Focus that arrives at the parent container is handed on to the editor through
		// requestFocus.
		if (e.getSource() == this.getParent())
		{
			System.out.println(lookupText(""));
			this.requestFocus();
		}
		fireCustomEvent(lookupText(""), e);
	}

	public void focusLost(FocusEvent e)
	{
		fireCustomEvent(lookupText(""), e);
	}

	/**
	 * Removals are not forwarded; only inserts and attribute changes produce custom events.
	 */
	public void removeUpdate(DocumentEvent e)
	{
	}

	public void insertUpdate(DocumentEvent e)
	{
		fireCustomEvent(lookupText(""), e);
	}

	public void changedUpdate(DocumentEvent e)
	{
		fireCustomEvent(lookupText(""), e);
	}

	public void actionPerformed(ActionEvent e)
	{
		fireCustomEvent(lookupText(""), e);
	}

	public void keyTyped(KeyEvent e)
	{
		fireCustomEvent(lookupText(""), e);
	}

	public void keyPressed(KeyEvent e)
	{
		fireCustomEvent(lookupText(""), e);
	}

	public void keyReleased(KeyEvent e)
	{
		fireCustomEvent(lookupText(""), e);
	}

	/**
	 * Checks the direct parent first, then each ancestor in turn, and stops at the first VBean. If
	 * none is found, vbean stays null and the search is repeated on the next event.
	 */
	void attachVBean()
	{
		Container c = this.getParent();
		try
		{
			if (c == null)
			{
				return;
			}
			if (c instanceof VBean)
			{
				vbean = (VBean) c;
				return;
			}
			// walk up the parent chain until a VBean is found
			while (c != null)
			{
				c = c.getParent();
				if (c instanceof VBean)
				{
					vbean = (VBean) c;
					return;
				}
			}
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
	}

	public void fireCustomEvent(String whatString, Object whatEvent)
	{
		try
		{
			// The lookup runs only while forwarding is on, so a panel not yet inside a VBean keeps
			// retrying on later events.
			if (vbean == null && this.eventsEnabled)
			{
				attachVBean();
			}
			if (vbean != null && this.eventsEnabled && whatEvent != null)
			{
				// The event text is the event name, a fixed piece from lookupText, and the event's
				// own toString, joined in that order.
				CustomEvent ce = new CustomEvent(this, whatString + lookupText("")
						+ whatEvent.toString());
				vbean.dispatchCustomEvent(ce);
			}
		}
		catch (Throwable e)
		{
			// Failures are printed and swallowed, so a listener callback never throws back into
			// the caller.
			e.printStackTrace();
		}
	}

	public void setText(String s)
	{
		// A null string is ignored rather than passed on to the editor.
		if (editor != null && s != null)
		{
			editor.setText(s);
		}
	}

	public void setReadOnly(boolean b)
	{
		if (editor == null)
		{
			return;
		}
		editor.setReadOnly(b);
	}

	public void setBorderVisible(boolean b)
	{
		if (editor == null)
		{
			return;
		}
		editor.setBorderVisible(b);
	}

	public void setFontFamily(String font)
	{
		if (editor == null)
		{
			return;
		}
		editor.setFontFamily(font);
	}

	public void setCssText(String style)
	{
		if (editor == null)
		{
			return;
		}
		editor.setCssText(style);
	}

	public void setHint(String hint)
	{
		if (editor == null)
		{
			return;
		}
		editor.setHint(hint);
	}

	public void setTooltip(String tooltip)
	{
		if (editor == null)
		{
			return;
		}
		editor.setTooltip(tooltip);
	}

	public void setLabel(String label)
	{
		if (editor == null)
		{
			return;
		}
		editor.setLabel(label);
	}

	public void setWrapping(boolean b)
	{
		if (editor == null)
		{
			return;
		}
		editor.setWrapping(b);
	}

	public void setSpellChecked(boolean b)
	{
		if (editor == null)
		{
			return;
		}
		editor.setSpellChecked(b);
	}

	public String getSelection()
	{
		if (editor == null)
		{
			// Getters return an empty string instead of null when there is no editor.
			return "";
		}
		return editor.getSelection();
	}

	public String getLabelText()
	{
		if (editor == null)
		{
			return "";
		}
		return editor.getLabelText();
	}

	/**
	 * The boolean is ignored; the call always requests focus.
	 */
	public void setFocusRequested(boolean b)
	{
		this.requestFocus();
	}

	/**
	 * The boolean is ignored; the call always moves focus onward.
	 */
	public void skipFocus(boolean b)
	{
		this.transferFocus();
	}

	public void transferFocus()
	{
		if (editor == null)
		{
			return;
		}
		editor.transferFocus();
	}

	public void requestFocus()
	{
		if (editor == null)
		{
			return;
		}
		// Focus goes to the editor component rather than this container, and the caret is then
		// made visible.
		editor.getEditorComponent().grabFocus();
		editor.getEditorComponent().getCaret().setVisible(true);
	}

	public void setScrollable(boolean b)
	{
		if (editor == null)
		{
			return;
		}
		editor.setScrollable(b);
	}

	public String getValue()
	{
		if (editor == null)
		{
			return "";
		}
		return editor.getValue();
	}

	public void setValue(String value)
	{
		if (editor == null)
		{
			return;
		}
		editor.setValue(value);
	}

	public void setAlignment(String align)
	{
		if (editor == null)
		{
			return;
		}
		editor.setAlignment(align);
	}

	public void clearContent()
	{
		// From here on the delegates skip the null check and rely on editor having been assigned
		// in the constructor.
		editor.clearContent();
	}

	public void setTitle(String title)
	{
		editor.setTitle(title);
	}

	public void refresh()
	{
		editor.refresh();
	}

	public int getCaretPosition()
	{
		return editor.getCaretPosition();
	}

	public int getSelectionLength()
	{
		return editor.getSelectionLength();
	}

	public String getTextRange(int start, int length)
	{
		return editor.getTextRange(start, length);
	}

	public String getSubstring(int start, int length)
	{
		return editor.getSubstring(start, length);
	}

	public void setAutoScroll(boolean b)
	{
		editor.setAutoScroll(b);
	}

	public void setWordWrap(boolean b)
	{
		editor.setWordWrap(b);
	}

	public void setSearchText(String term)
	{
		editor.setSearchText(term);
	}

	public String getText()
	{
		return editor.getText();
	}

	public String getHtml()
	{
		return editor.getHtml();
	}

	public void addStyleRule(StyleSheet ss, String rule)
	{
		editor.addStyleRule(ss, rule);
	}

	public void setHeader(String header)
	{
		editor.setHeader(header);
	}

	public void setFooter(String footer)
	{
		editor.setFooter(footer);
	}

	public void setPlainText(String text)
	{
		editor.setPlainTextContent(text);
	}

	public String getPlainText()
	{
		return editor.getPlainText();
	}

	public String getHtmlSource()
	{
		return editor.getHtmlSource();
	}

	public void clearDocument()
	{
		editor.clearDocument();
	}

	public void appendHtml(String html)
	{
		editor.appendHtml(html);
	}

	public void setEnabled(boolean b)
	{
		editor.setEnabled(b);
	}

	public boolean isEnabled()
	{
		return editor.isEnabled();
	}

	public Environment getEditor()
	{
		return editor;
	}

	public void onDispose()
	{

	}

	// Decodes an obfuscated string constant
	private static String lookupText(String s)
	{
		// Each character is XORed with a key chosen by its position modulo 5, so the result has
		// the same length as the input.
		char[] c = s.toCharArray();
		int i = 0;
		while (i < c.length)
		{
			int key;
			switch (i % 5)
			{
				case 0:
					key = 18;
					break;
				case 1:
					key = 76;
					break;
				case 2:
					key = 124;
					break;
				case 3:
					key = 50;
					break;
				default:
					key = 109;
					break;
			}
			c[i] = (char) (c[i] ^ key);
			i++;
		}
		return new String(c);
	}

}

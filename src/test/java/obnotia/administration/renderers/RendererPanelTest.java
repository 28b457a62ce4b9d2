/*
 * Tests RendererPanel placed in a VBean: document edits reach the bean area as events only after
 * setEventsEnabled(true). The same test checks that HTML set through setText comes back through
 * getValue and getHtml, and that a selection made in the editor pane is reported by getSelection.
 * A last test checks that plain text with markup characters stays literal.
 */
package obnotia.administration.renderers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.swing.JEditorPane;

import oracle.forms.ui.VBean;

import org.junit.Test;

public class RendererPanelTest {

	@Test
	public void editsReachTheBeanAreaAndTextRoundTrips() throws Exception {
		VBean area = new VBean();
		RendererPanel panel = new RendererPanel();
		area.add(panel);
		// Events are turned on before any edit, so the insertion below must produce one.
		panel.setEventsEnabled(true);
		panel.setText("<p>Hello world</p>");
		assertTrue(panel.getValue().contains("Hello world"));
		assertTrue(panel.getHtml().contains("<p>"));

		JEditorPane pane = Environment.getEditorPane(panel.editor);
		int before = area.events.size();
		// Inserts straight into the document model, bypassing the panel, to show that model
		// changes alone reach the area.
		pane.getDocument().insertString(pane.getDocument().getLength(), "!", null);
		assertTrue(area.events.size() > before);
		// The newest event must name the panel as its source.
		assertSame(panel, area.events.get(area.events.size() - 1).getSource());

		// The offset is searched in the document's text, not its HTML, so it matches the positions
		// select uses.
		int start = pane.getText(0, pane.getDocument().getLength()).indexOf("world");
		pane.select(start, start + 5);
		assertEquals("world", panel.getSelection());
	}

	@Test
	public void plainTextStaysText() {
		RendererPanel panel = new RendererPanel();
		panel.setPlainText("1 < 2 <b>x</b>");
		assertTrue(panel.getPlainText().contains("1 < 2 <b>x</b>"));
	}

	@Test
	public void noEventsUntilEnabled() throws Exception {
		VBean area = new VBean();
		RendererPanel panel = new RendererPanel();
		area.add(panel);
		JEditorPane pane = Environment.getEditorPane(panel.editor);
		pane.getDocument().insertString(0, "x", null);
		// setEventsEnabled is never called here, so an edit must add no events.
		assertEquals(0, area.events.size());
	}
}

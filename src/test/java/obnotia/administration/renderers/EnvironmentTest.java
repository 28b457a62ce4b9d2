/*
 * Tests Environment's handling of plain text, URL loading with relative images, and undo and redo,
 * and checks what text HtmlPanel returns. The helpers reach the editor through
 * Environment.getEditorPane. type fires DefaultKeyTypedAction with the character as its action
 * command, just as a key press would. find walks the document's elements and returns the first one
 * carrying a given tag.
 */
package obnotia.administration.renderers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.swing.JEditorPane;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EnvironmentTest {
	/**
	 * The rule makes a fresh folder for each test and deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	// Types a character into the HTML view at the caret, as a key press does.
	private static void type(Environment environment, String character) {
		JEditorPane pane = Environment.getEditorPane(environment);
		// DefaultKeyTypedAction inserts the event's action command at the caret, replacing any
		// selection, so the edit is recorded like real typing.
		new DefaultEditorKit.DefaultKeyTypedAction().actionPerformed(new ActionEvent(pane, ActionEvent.ACTION_PERFORMED, character));
	}

	private static Element find(Environment environment, HTML.Tag tag) {
		ElementIterator elements = new ElementIterator(Environment.getEditorPane(environment).getDocument());
		for (Element element = elements.first(); element != null; element = elements.next()) {
			if (element.getAttributes().getAttribute(StyleConstants.NameAttribute) == tag) {
				return element;
			}
		}
		return null;
	}

	@Test
	public void plainTextKeepsLineBreaksAndMarkupAsText() {
		Environment environment = new Environment();
		environment.setPlainTextContent("if a < b\r\nthen <b>c</b>");

		// The CRLF pair becomes a single newline, and the tags come back as literal characters.
		assertEquals("if a < b\nthen <b>c</b>", environment.getText());
		// In the HTML the angle brackets are escaped, so the markup is shown as text and not
		// parsed.
		assertTrue(environment.getHtml().contains("&lt;b&gt;"));
	}

	@Test
	public void loadURLResolvesARelativeImageAgainstThePage() throws Exception {
		File page = folder.newFile("page.html");
		// The image is written next to the page, so the relative src "dot.png" can resolve to it.
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", new File(folder.getRoot(), "dot.png"));
		Files.write(page.toPath(), "<html><body><p>Picture: <img src=\"dot.png\"></p></body></html>".getBytes(StandardCharsets.UTF_8));
		Environment environment = new Environment();
		environment.loadURL(page.toURI().toURL().toString());

		assertTrue(environment.getText().contains("Picture:"));
		HTMLDocument document = (HTMLDocument) Environment.getEditorPane(environment).getDocument();
		String src = (String) find(environment, HTML.Tag.IMG).getAttributes().getAttribute(HTML.Attribute.SRC);
		// The IMG keeps its relative src; resolving it against the document base, taken from the
		// loaded page's URL, must give the image file's URL.
		assertEquals(new File(folder.getRoot(), "dot.png").toURI().toURL(), new URL(document.getBase(), src));
	}

	@Test
	public void undoAndRedoRestoreAndRepeatAnEdit() {
		Environment environment = new Environment();
		environment.setContent("<p>abc</p>");
		// The caret goes just after "abc", so the typed "d" turns it into "abcd".
		int end = environment.getText().indexOf("abc") + 3;
		Environment.getEditorPane(environment).setCaretPosition(end);
		type(environment, "d");
		assertTrue(environment.getText().contains("abcd"));

		// The actions are invoked with a null event; one undo must remove only the typed
		// character.
		environment.undoAction.actionPerformed(null);
		assertTrue(environment.getText().contains("abc") && !environment.getText().contains("abcd"));
		environment.redoAction.actionPerformed(null);
		assertTrue(environment.getText().contains("abcd"));
	}

	@Test
	public void htmlPanelShowsTheBodyBetweenItsHeaderAndFooter() {
		HtmlPanel panel = new HtmlPanel();
		panel.setBody("<p>bodywordx</p>");
		panel.setHeader("headwordx");
		panel.setFooter("footwordx");

		String text = panel.getText();
		// getText gives only the body text, so the header and footer words must be absent; the
		// text is the failure message.
		assertTrue(text, text.contains("bodywordx") && !text.contains("headwordx") && !text.contains("footwordx"));
	}
}

package obnotia.administration.renderers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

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
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	// Types a character into the HTML view at the caret, as a key press does.
	private static void type(Environment environment, String character) {
		JEditorPane pane = Environment.getEditorPane(environment);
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
	public void setContentGivesItsTextAndStructureBack() {
		Environment environment = new Environment();
		environment.setContent("<html><body><h1>Prices</h1><p>Tea costs <b>two</b> pounds.</p>"
				+ "<ul><li>milk</li><li>sugar</li></ul></body></html>");

		String text = environment.getText();
		assertTrue(text, text.contains("Prices") && text.contains("Tea costs two pounds.") && text.contains("milk"));
		String html = environment.getHtml().toLowerCase();
		int h1 = html.indexOf("<h1"), p = html.indexOf("<p"), ul = html.indexOf("<ul"), li = html.indexOf("<li");
		assertTrue(html, h1 != -1 && h1 < p && p < ul && ul < li && html.contains("sugar"));
	}

	@Test
	public void plainTextKeepsLineBreaksAndMarkupAsText() {
		Environment environment = new Environment();
		environment.setPlainTextContent("if a < b\r\nthen <b>c</b>");

		assertEquals("if a < b\nthen <b>c</b>", environment.getText());
		assertTrue(environment.getHtml().contains("&lt;b&gt;"));
	}

	@Test
	public void loadURLResolvesARelativeImageAgainstThePage() throws Exception {
		File page = folder.newFile("page.html");
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", new File(folder.getRoot(), "dot.png"));
		Files.write(page.toPath(), "<html><body><p>Picture: <img src=\"dot.png\"></p></body></html>".getBytes(StandardCharsets.UTF_8));
		Environment environment = new Environment();
		environment.loadURL(page.toURI().toURL().toString());

		assertTrue(environment.getText().contains("Picture:"));
		HTMLDocument document = (HTMLDocument) Environment.getEditorPane(environment).getDocument();
		String src = (String) find(environment, HTML.Tag.IMG).getAttributes().getAttribute(HTML.Attribute.SRC);
		assertEquals(new File(folder.getRoot(), "dot.png").toURI().toURL(), new URL(document.getBase(), src));
	}

	@Test
	public void loadDocxURLShowsWhatTheDocxReaderGives() throws Exception {
		File docx = folder.newFile("letter.docx");
		String w = "xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\"";
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(docx))) {
			String[][] parts = {
				{"[Content_Types].xml", "<Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\"/>"},
				{"word/_rels/document.xml.rels", "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\"/>"},
				{"word/styles.xml", "<w:styles " + w + "><w:style w:styleId=\"Normal\"/></w:styles>"},
				{"word/numbering.xml", "<w:numbering " + w + "/>"},
				{"word/document.xml", "<w:document " + w + "><w:body>"
						+ "<w:p><w:r><w:t>First paragraph</w:t></w:r></w:p><w:p><w:r><w:t>Second paragraph</w:t></w:r></w:p>"
						+ "<w:tbl><w:tr><w:tc><w:p><w:r><w:t>Cell</w:t></w:r></w:p></w:tc></w:tr></w:tbl></w:body></w:document>"}};
			for (String[] part : parts) {
				zip.putNextEntry(new ZipEntry(part[0]));
				zip.write(part[1].getBytes(StandardCharsets.UTF_8));
				zip.closeEntry();
			}
		}
		Environment environment = new Environment();
		environment.setContent("<p>before</p>");
		environment.loadDocxURL(docx.toURI().toURL());

		// The reader's part names are blank literals: it finds none of the parts, and the document it gives is empty.
		assertEquals("", environment.getText().trim());
	}

	@Test
	public void loadRTFURLShowsTheRtfText() throws Exception {
		File rtf = folder.newFile("note.rtf");
		Files.write(rtf.toPath(), "{\\rtf1\\ansi{\\fonttbl{\\f0 Times;}}\\f0 Dear \\b reader\\b0 ,\\par See you soon.\\par}"
				.getBytes(StandardCharsets.US_ASCII));
		Environment environment = new Environment();
		environment.loadRTFURL(rtf.toURI().toURL());

		// The markup the RTF sinks write round the runs is made of blank literals, so only the runs' order is sure.
		String text = environment.getText();
		int dear = text.indexOf("Dear"), reader = text.indexOf("reader"), soon = text.indexOf("See you soon.");
		assertTrue(text, dear != -1 && dear < reader && reader < soon);
	}

	@Test
	public void undoAndRedoRestoreAndRepeatAnEdit() {
		Environment environment = new Environment();
		environment.setContent("<p>abc</p>");
		int end = environment.getText().indexOf("abc") + 3;
		Environment.getEditorPane(environment).setCaretPosition(end);
		type(environment, "d");
		assertTrue(environment.getText().contains("abcd"));

		environment.undoAction.actionPerformed(null);
		assertTrue(environment.getText().contains("abc") && !environment.getText().contains("abcd"));
		environment.redoAction.actionPerformed(null);
		assertTrue(environment.getText().contains("abcd"));
	}

	@Test
	public void readOnlyRefusesTyping() {
		Environment environment = new Environment();
		environment.setContent("<p>abc</p>");
		Environment.getEditorPane(environment).setCaretPosition(environment.getText().indexOf("abc"));
		environment.setReadOnly(true);
		type(environment, "x");
		assertTrue(!environment.getText().contains("x"));

		environment.setReadOnly(false);
		type(environment, "x");
		assertTrue(environment.getText().contains("xabc"));
	}
}

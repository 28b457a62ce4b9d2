package obnotia.administration.renderers;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultCaret;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.JTextComponent;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

import obnotia.administration.editors.pdfexport.PDFExportSystem;
import obnotia.administration.renderers.html.RtfReader;
import obnotia.administration.renderers.xml.Session;

/**
 * The editor: an EditorPane that shows and edits the document through the CssEditorKit, a source view of its
 * HTML, and, when asked for, a tool bar and a menu bar. PDFGenerator loads each of its inputs into one and
 * hands its pane to the PDF writer.
 */
public class Environment extends JPanel {

	// Settings read by the reader, the writer, the views and the PDF pages.
	public static boolean toggled = false;
	public static boolean flowToggle = false;
	public static boolean flowSwitch = false;
	public static boolean enabled = false;
	static boolean forceDefined = false;
	static boolean underlineSupported = true;
	static boolean blockBreaksEnabled = true;
	static String version = System.getProperty("java.version");
	static String versionString = version;
	static String mode = "";
	static String fontPrefix = "";
	static String defaultFamily = Font.SANS_SERIF;
	/** Button labels of the document's forms, by the button's value. */
	static Hashtable labels = new Hashtable();
	/** How the writer turns CSS into HTML: as style attributes (neither set), inline styles, or font tags. */
	public static boolean inlineStyles = false;
	public static boolean fontTags = false;

	static boolean useInlineStyles() {
		return inlineStyles;
	}

	static boolean useFontTags() {
		return fontTags;
	}

	private static final Pattern CHARSET = Pattern.compile("charset=[\"']?([\\w.:-]+)", Pattern.CASE_INSENSITIVE);

	final CssEditorKit kit = new CssEditorKit();
	private final EditorPane editor;
	private final JTextArea source = new JTextArea();
	private final JScrollPane editorScroll;
	private final JScrollPane sourceScroll;
	private JTabbedPane views;
	private String shownSource = "";
	private JToolBar toolBar;
	private JMenuBar menuBar;
	private JComboBox styleBox;
	private final JLabel label = new JLabel();
	private final JLabel header = new JLabel();
	private final JLabel footer = new JLabel();
	/** The caption, kept as the title of each document that has none of its own; none when null. */
	private String caption;
	private final JLabel status = new JLabel();
	private boolean wrapping = true;
	private final Vector documentListeners = new Vector();
	/** Style sheets given by the user (the first holds setCssText's rules), linked into every document. */
	private final Vector styleSheets = new Vector();

	EditUndoManager undo = new EditUndoManager();
	EditUndoManager sourceUndo = new EditUndoManager();
	UndoAction undoAction;
	RedoAction redoAction;
	/** Descriptions shown for the style names in the style list; none when null. */
	Hashtable styleDescriptionsTable;
	/** Whether the font list shows each font name in its own font. */
	boolean fontRenderingEnabled = true;

	private final UndoableEditListener undoRecorder = new UndoableEditListener() {
		public void undoableEditHappened(UndoableEditEvent e) {
			undo.addEdit(e.getEdit());
			updateUndoState();
		}
	};

	/** The editor alone, with no tool bar, menu bar or source view: what PDFGenerator and HtmlPanel use. */
	public Environment() {
		this(false, false, false, true);
	}

	public Environment(boolean withToolBar, boolean withMenuBar, boolean withSourceView, boolean editable) {
		super(new BorderLayout());
		editor = new EditorPane() {
			public boolean getScrollableTracksViewportWidth() {
				return wrapping && super.getScrollableTracksViewportWidth();
			}
		};
		editor.setEditorKit(kit);
		styleSheets.add(new StyleSheet());
		install(kit.createDefaultDocument());
		source.getDocument().addUndoableEditListener(new UndoableEditListener() {
			public void undoableEditHappened(UndoableEditEvent e) {
				sourceUndo.addEdit(e.getEdit());
				updateUndoState();
			}
		});
		setReadOnly(!editable);
		undoAction = new UndoAction(this);
		redoAction = new RedoAction(this);
		editorScroll = new JScrollPane(editor);
		sourceScroll = new JScrollPane(source);
		if (withSourceView) {
			views = new JTabbedPane();
			views.addTab("HTML", editorScroll);
			views.addTab("Source", sourceScroll);
			views.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					switchView();
				}
			});
			add(views, BorderLayout.CENTER);
		} else {
			add(editorScroll, BorderLayout.CENTER);
		}
		menuBar = withMenuBar ? createMenuBar() : null;
		toolBar = withToolBar ? createToolBar() : null;
		add(stack(new JComponent[] {menuBar, toolBar, label, header}), BorderLayout.NORTH);
		add(stack(new JComponent[] {footer, status}), BorderLayout.SOUTH);
		refreshState();
	}

	private static JPanel stack(JComponent[] parts) {
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		for (int i = 0; i < parts.length; i++) {
			if (parts[i] != null) {
				parts[i].setAlignmentX(LEFT_ALIGNMENT);
				panel.add(parts[i]);
			}
		}
		return panel;
	}

	private JToolBar createToolBar() {
		JToolBar bar = new JToolBar();
		bar.add(undoAction);
		bar.add(redoAction);
		final JComboBox fontBox = new JComboBox(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
		fontBox.setRenderer(new FontListCellRenderer(this));
		fontBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String family = (String) fontBox.getSelectedItem();
				new StyledEditorKit.FontFamilyAction(family, family).actionPerformed(new ActionEvent(editor, ActionEvent.ACTION_PERFORMED, family));
			}
		});
		bar.add(fontBox);
		styleBox = new JComboBox();
		styleBox.setRenderer(new StyleListCellRenderer(this));
		styleBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				applyClass((String) styleBox.getSelectedItem());
			}
		});
		bar.add(styleBox);
		return bar;
	}

	private JMenuBar createMenuBar() {
		JMenuBar bar = new JMenuBar();
		JMenu file = new JMenu("File");
		file.add("Export to PDF...").addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				exportPdf();
			}
		});
		bar.add(file);
		JMenu edit = new JMenu("Edit");
		edit.add(undoAction).setAccelerator(KeyStroke.getKeyStroke("ctrl Z"));
		edit.add(redoAction).setAccelerator(KeyStroke.getKeyStroke("ctrl Y"));
		bar.add(edit);
		return bar;
	}

	// Writes the document to a PDF file the user chooses.
	private void exportPdf() {
		JFileChooser chooser = new JFileChooser();
		if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
			new PDFExportSystem(this, chooser.getSelectedFile());
		}
	}

	// Sets the class of the paragraphs in the selection, so that the style sheet's rule for it applies.
	private void applyClass(String name) {
		if (name == null) {
			return;
		}
		SimpleAttributeSet attributes = new SimpleAttributeSet();
		attributes.addAttribute(HTML.Attribute.CLASS, name);
		int start = editor.getSelectionStart();
		getDocument().setParagraphAttributes(start, editor.getSelectionEnd() - start, attributes, false);
	}

	// Moving to the source view shows the document's HTML; moving back reads the source if it was changed.
	private void switchView() {
		if (getActiveOwner() == source) {
			shownSource = getHtml();
			source.setText(shownSource);
			sourceUndo.discardAllEdits();
		} else if (!source.getText().equals(shownSource)) {
			setContent(source.getText());
		}
		updateUndoState();
	}

	private void updateUndoState() {
		if (undoAction != null) {
			undoAction.updateEnabledState();
			redoAction.updateEnabledState();
		}
	}

	/** Brings the tool bar's style list up to the document's style sheet and the sheets linked into it. */
	void refreshState() {
		if (styleBox != null) {
			Vector names = new Vector();
			addClassNames(names, getDocument().getStyleSheet());
			StyleSheet[] linked = getDocument().getStyleSheet().getStyleSheets();
			for (int i = 0; linked != null && i < linked.length; i++) {
				addClassNames(names, linked[i]);
			}
			styleBox.setModel(new DefaultComboBoxModel(names));
		}
	}

	private static void addClassNames(Vector names, StyleSheet sheet) {
		for (Enumeration e = sheet.getStyleNames(); e.hasMoreElements();) {
			String name = (String) e.nextElement();
			if (name.startsWith(".") && !names.contains(name.substring(1))) {
				names.add(name.substring(1));
			}
		}
	}

	void showMessage(String message) {
		status.setText(message);
	}

	String formatName(String name) {
		Object description = (name == null || styleDescriptionsTable == null) ? null : styleDescriptionsTable.get(name);
		return description != null ? (String) description : name == null ? "" : name;
	}

	JTextComponent getActiveOwner() {
		return views != null && views.getSelectedComponent() == sourceScroll ? source : editor;
	}

	static JTextComponent getOwner(Environment environment) {
		return environment.source;
	}

	public static JEditorPane getEditorPane(Environment environment) {
		return environment.editor;
	}

	private HTMLDocument getDocument() {
		return (HTMLDocument) editor.getDocument();
	}

	// Shows a new document in the pane: the listeners and the user's style sheets move over to it, the undo history is dropped.
	private void install(Document document) {
		Document old = editor.getDocument();
		old.removeUndoableEditListener(undoRecorder);
		document.addUndoableEditListener(undoRecorder);
		for (int i = 0; i < documentListeners.size(); i++) {
			old.removeDocumentListener((DocumentListener) documentListeners.get(i));
			document.addDocumentListener((DocumentListener) documentListeners.get(i));
		}
		for (int i = 0; i < styleSheets.size(); i++) {
			((HTMLDocument) document).getStyleSheet().addStyleSheet((StyleSheet) styleSheets.get(i));
		}
		if (caption != null && document.getProperty(Document.TitleProperty) == null) {
			document.putProperty(Document.TitleProperty, caption);
		}
		editor.setDocument(document);
		undo.discardAllEdits();
		updateUndoState();
		refreshState();
	}

	// Reads HTML into a new document; base, when given, is where relative images and style sheets are found.
	private void read(String html, URL base) {
		new CustomTagScanner(html);
		HTMLDocument document = (HTMLDocument) kit.createDefaultDocument();
		if (base != null) {
			document.setBase(base);
			document.putProperty(Document.StreamDescriptionProperty, base);
			((RenderFlags) document).baseUrl = base;
			((HtmlCssStyleSheet) document.getStyleSheet()).baseUrl = base;
		}
		document.putProperty("IgnoreCharsetDirective", Boolean.TRUE);
		try {
			kit.read(new StringReader(html), document, 0);
		} catch (IOException e) {
			showMessage(e.toString());
		} catch (BadLocationException e) {
			showMessage(e.toString());
		}
		install(document);
		if (getActiveOwner() == source) {
			shownSource = html;
			source.setText(html);
			sourceUndo.discardAllEdits();
		}
	}

	// Loading, for PDFGenerator

	/** Reads the page at the URL, waiting for it; a page that cannot be read is reported as not found. */
	public void loadURL(String url) throws FileNotFoundException {
		try {
			URL location = new URL(url);
			URLConnection connection = location.openConnection();
			byte[] data;
			InputStream in = connection.getInputStream();
			try {
				data = CssUtils.readBytes(in);
			} finally {
				in.close();
			}
			read(new String(data, charsetOf(connection.getContentType(), data)), location);
		} catch (FileNotFoundException e) {
			throw e;
		} catch (IOException e) {
			throw unreadable(url, e);
		}
	}

	private static FileNotFoundException unreadable(Object url, IOException cause) {
		FileNotFoundException failure = new FileNotFoundException(url.toString());
		failure.initCause(cause);
		return failure;
	}

	// The charset the server names, else the one the page's meta tag names, else UTF-8.
	private static Charset charsetOf(String contentType, byte[] data) {
		String head = contentType + " " + new String(data, 0, Math.min(data.length, 2048), StandardCharsets.ISO_8859_1);
		Matcher matcher = CHARSET.matcher(head);
		try {
			return matcher.find() ? Charset.forName(matcher.group(1)) : StandardCharsets.UTF_8;
		} catch (IllegalArgumentException e) {
			return StandardCharsets.UTF_8;
		}
	}

	public void loadDocxURL(URL url) {
		setContent(new Session(url).getContent());
	}

	/** Reads the RTF file at the URL, turned into HTML. */
	public void loadRTFURL(URL url) throws FileNotFoundException {
		try {
			InputStream in = url.openStream();
			try {
				setContent(new RtfReader().read(in));
			} finally {
				in.close();
			}
		} catch (FileNotFoundException e) {
			throw e;
		} catch (IOException e) {
			throw unreadable(url, e);
		}
	}

	/** Sets the document from HTML. */
	public void setContent(String html) {
		read(html, null);
	}

	/** Sets the document to text shown as it is: its line breaks become paragraphs, and markup stays text. */
	public void setPlainTextContent(String text) {
		Document document = kit.createDefaultDocument();
		try {
			document.insertString(0, text.replace("\r\n", "\n").replace('\r', '\n'), null);
		} catch (BadLocationException e) {
			showMessage(e.toString());
		}
		install(document);
	}

	// Text and HTML in and out

	public void setText(String html) {
		setContent(html);
	}

	public void setBody(String html) {
		setContent(html);
	}

	public void setValue(String html) {
		setContent(html);
	}

	public void setSource(String html) {
		setContent(html);
	}

	public String getValue() {
		return getHtml();
	}

	/** The document written out as HTML. */
	public String getHtml() {
		StringWriter out = new StringWriter();
		try {
			kit.write(out, getDocument(), 0, getDocument().getLength());
		} catch (IOException e) {
			showMessage(e.toString());
		} catch (BadLocationException e) {
			showMessage(e.toString());
		}
		return out.toString();
	}

	public String getDocumentHtml() {
		return getHtml();
	}

	/** The HTML source: what the source view holds while it is shown, else the document's HTML. */
	public String getHtmlSource() {
		return getActiveOwner() == source ? source.getText() : getHtml();
	}

	public String getSourceText() {
		return getHtmlSource();
	}

	/** The document's text. */
	public String getText() {
		return getTextRange(0, getDocument().getLength());
	}

	public String getPlainText() {
		return getText();
	}

	/** The document's text from start, length characters long; empty when the range is not in the document. */
	public String getTextRange(int start, int length) {
		try {
			return getDocument().getText(start, length);
		} catch (BadLocationException e) {
			return "";
		}
	}

	public String getSubstring(int start, int length) {
		return getTextRange(start, length);
	}

	public String getSegment(int start, int length) {
		return getTextRange(start, length);
	}

	public String getSegmentRange(int start, int length) {
		return getTextRange(start, length);
	}

	/** The number of characters in the document. */
	public int getCount() {
		return getDocument().getLength();
	}

	/** The size of the document's HTML. */
	public int getContentSize() {
		return getHtml().length();
	}

	public String getSelection() {
		String selection = getActiveOwner().getSelectedText();
		return selection == null ? "" : selection;
	}

	public int getSelectionLength() {
		return getActiveOwner().getSelectionEnd() - getActiveOwner().getSelectionStart();
	}

	public int getCaretPosition() {
		return getActiveOwner().getCaretPosition();
	}

	/** Adds text at the end of the document. */
	public void append(String text) {
		try {
			getDocument().insertString(getDocument().getLength(), text, null);
		} catch (BadLocationException e) {
			showMessage(e.toString());
		}
	}

	/** Adds HTML at the end of the document's body. */
	public void appendHtml(String html) {
		HTMLDocument document = getDocument();
		Element body = document.getDefaultRootElement();
		for (int i = 0; i < body.getElementCount(); i++) {
			if (body.getElement(i).getAttributes().getAttribute(StyleConstants.NameAttribute) == HTML.Tag.BODY) {
				body = body.getElement(i);
			}
		}
		try {
			document.insertBeforeEnd(body, html);
		} catch (IOException e) {
			showMessage(e.toString());
		} catch (BadLocationException e) {
			showMessage(e.toString());
		}
	}

	/** Empties the document. */
	public void clear() {
		setContent("");
	}

	public void clearContent() {
		clear();
	}

	public void clearDocument() {
		clear();
	}

	public void reset() {
		clear();
	}

	/** Selects the next place, after the selection, where the term is found (searching again from the start). */
	public void setSearchText(String term) {
		String text = getText();
		int found = text.indexOf(term, editor.getSelectionEnd());
		if (found == -1) {
			found = text.indexOf(term);
		}
		if (found != -1) {
			editor.select(found, found + term.length());
		}
	}

	/** The target of the link at the caret (the start of the selection), or an empty string. */
	public String getLink() {
		Object anchor = getDocument().getCharacterElement(editor.getSelectionStart()).getAttributes().getAttribute(HTML.Tag.A);
		Object href = anchor instanceof AttributeSet ? ((AttributeSet) anchor).getAttribute(HTML.Attribute.HREF) : null;
		return href == null ? "" : href.toString();
	}

	/** The document's title. */
	public String getTitle() {
		Object title = getDocument().getProperty(Document.TitleProperty);
		return title == null ? "" : title.toString();
	}

	public void setTitle(String title) {
		getDocument().putProperty(Document.TitleProperty, title);
		refreshState();
	}

	public void setCaption(String caption) {
		this.caption = caption;
		setTitle(caption);
	}

	/** Where the document comes from. */
	public String getUrl() {
		Object location = getDocument().getProperty(Document.StreamDescriptionProperty);
		return location == null ? "" : location.toString();
	}

	public void setDocumentName(String name) {
		getDocument().putProperty(Document.StreamDescriptionProperty, name);
	}

	/** The content of the document's description meta tag, or an empty string. */
	public String getDescription() {
		ElementIterator elements = new ElementIterator(getDocument());
		for (Element element = elements.first(); element != null; element = elements.next()) {
			AttributeSet attributes = element.getAttributes();
			if (attributes.getAttribute(StyleConstants.NameAttribute) == HTML.Tag.META
					&& "description".equalsIgnoreCase(String.valueOf(attributes.getAttribute(HTML.Attribute.NAME)))) {
				return String.valueOf(attributes.getAttribute(HTML.Attribute.CONTENT));
			}
		}
		return "";
	}

	// Style

	/** Adds a rule to the sheet (to the editor's own sheet when none is given) and shows the document with it. */
	public void addStyleRule(StyleSheet sheet, String rule) {
		if (sheet == null) {
			sheet = (StyleSheet) styleSheets.get(0);
		}
		sheet.addRule(rule);
		if (!styleSheets.contains(sheet) && sheet != getDocument().getStyleSheet()) {
			styleSheets.add(sheet);
			getDocument().getStyleSheet().addStyleSheet(sheet);
		}
		refresh();
	}

	public void applyStyle(StyleSheet sheet, String rule) {
		addStyleRule(sheet, rule);
	}

	/** Sets CSS declarations for the whole document, as on its body. */
	public void setCssText(String declarations) {
		addStyleRule(null, "body {" + declarations + "}");
	}

	public void setFontFamily(String family) {
		setCssText("font-family: " + family);
	}

	public void setColor(String color) {
		setCssText("color: " + color);
	}

	public void setAlignment(String alignment) {
		setCssText("text-align: " + alignment);
	}

	/** Lays the document out again, so that changed style rules show. */
	public void refresh() {
		editor.updateUI();
		revalidate();
		repaint();
		refreshState();
	}

	// State

	public void setReadOnly(boolean readOnly) {
		editor.setEditable(!readOnly);
		source.setEditable(!readOnly);
	}

	public void setEditable(boolean editable) {
		setReadOnly(!editable);
	}

	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		editor.setEnabled(enabled);
		source.setEnabled(enabled);
	}

	/** Whether lines wrap at the width of the view; when not, the view scrolls sideways. */
	public void setWrapping(boolean wrap) {
		wrapping = wrap;
		source.setLineWrap(wrap);
		editor.revalidate();
	}

	public void setWordWrap(boolean wrap) {
		setWrapping(wrap);
	}

	/** Whether the views show scroll bars. */
	public void setScrollable(boolean scrollable) {
		JScrollPane[] panes = {editorScroll, sourceScroll};
		for (int i = 0; i < panes.length; i++) {
			panes[i].setVerticalScrollBarPolicy(scrollable ? ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED : ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
			panes[i].setHorizontalScrollBarPolicy(scrollable ? ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED : ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		}
	}

	/** Whether the view follows changes to the document, scrolling to them. */
	public void setAutoScroll(boolean autoScroll) {
		((DefaultCaret) editor.getCaret()).setUpdatePolicy(autoScroll ? DefaultCaret.ALWAYS_UPDATE : DefaultCaret.NEVER_UPDATE);
	}

	public void setBorderVisible(boolean visible) {
		editorScroll.setBorder(visible ? UIManager.getBorder("ScrollPane.border") : BorderFactory.createEmptyBorder());
		sourceScroll.setBorder(editorScroll.getBorder());
	}

	public void setBordered(boolean visible) {
		setBorderVisible(visible);
	}

	/** Asked for by the host; this editor has no spell checker, so there is nothing to switch. */
	public void setSpellChecked(boolean checked) {
	}

	public void setTooltip(String tooltip) {
		editor.setToolTipText(tooltip);
	}

	public void setLabel(String text) {
		label.setText(text);
	}

	public String getLabelText() {
		return label.getText();
	}

	public void setHeader(String text) {
		header.setText(text);
	}

	public void setFooter(String text) {
		footer.setText(text);
	}

	/** A hint for the user, shown under the editor. */
	public void setHint(String hint) {
		showMessage(hint);
	}

	public void setNote(String note) {
		showMessage(note);
	}

	// The parts, for the hosts

	public JToolBar getToolBar() {
		return toolBar;
	}

	public JMenuBar getMenuBar() {
		return menuBar;
	}

	/** The HTML view's text component. */
	public Component getTextComponent() {
		return editor;
	}

	/** The text component being edited: the HTML view, or the source view while it is shown. */
	public JTextComponent getEditorComponent() {
		return getActiveOwner();
	}

	/** Listens to the document shown, and to each document shown after it. */
	public void addDocumentListener(DocumentListener listener) {
		documentListeners.add(listener);
		editor.getDocument().addDocumentListener(listener);
	}
}

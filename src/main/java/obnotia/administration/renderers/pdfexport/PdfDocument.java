package obnotia.administration.renderers.pdfexport;

import java.awt.EventQueue;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.JEditorPane;
import javax.swing.JWindow;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.GlyphView;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

import obnotia.administration.pdfgenerator.PDFGenerator;
import obnotia.administration.renderers.ImageView;
import obnotia.administration.renderers.Environment;
import obnotia.administration.renderers.TableRowView;
import obnotia.administration.renderers.StyleAware;

/**
 * PDF document. Lays the document of an editor out in pages, hands its views
 * to the page elements and writes the file.
 */
public class PdfDocument {

	/** Switches read by the font tables; they stay 0 */
	static int fontFlowFlag = 0;
	static int flowFlag = 0;

	/** Advanced per page when the environment's flow switch is set */
	static int flowState = 0;

	/** Ids of the images waited for */
	static int nextImageId = 0;

	/** TrueType font files and fonts of the font folder, by font key */
	static Map fontFiles = new Hashtable();
	static Map fontObjects = new Hashtable();

	/** Settings */
	private String header;
	private String footer;
	private boolean pageNumbers;
	private String pageNumberText;
	private boolean discardEmptyPages;
	private boolean scaleToFitWidth = true;
	private boolean doNotBreakTablesAcrossPages;
	private boolean doNotBreakListsAcrossPages;

	/** Last object number given out */
	int objectCounter;

	/** Pages of the document */
	List pages = new ArrayList();

	/** Last font number given out */
	int fontCounter;

	/** Points per layout unit */
	double scale = 1;

	PageFormat pageFormat;

	/** Page height in points */
	double pageHeight;

	/** Editor whose document is written; it also observes the images */
	JEditorPane editor;

	/** Window that the editor is put in when it has none, disposed once written */
	private Window hiddenWindow;

	/** Last image number given out */
	int imageCount;

	MediaTracker imageTracker;

	/** Image elements by image URL */
	Map imageCache = new HashMap();

	/** Charset of the text; it also chooses the font dictionaries */
	String charset = "Cp1252";
	String fontCharset = charset;
	String infoCharset = charset;

	/** Font elements by font key */
	Map fonts = new HashMap();
	List fontList = new ArrayList();

	/** Font name aliases */
	Hashtable fontEntries = new Hashtable();

	/** Font name of the last view described */
	String viewFontName;
	private Font infoFont;

	Object defaultFont;

	/** Font size factor; none when 0 */
	double zoom;

	int lineSpacing;

	/** Characters used by font key, for the font subsets */
	private final Map usedChars = new HashMap();

	/** Layout: page height in layout units, and the layout y at which each page starts */
	private double pageSpan;
	private final List pageTops = new ArrayList();
	private int[] pageContent;

	private OutputStream output;
	private long position;

	public void setHeader(String header) {
		this.header = header;
	}

	public void setFooter(String footer) {
		this.footer = footer;
	}

	public void setPageNumberText(String pageNumberText) {
		this.pageNumbers = true;
		this.pageNumberText = pageNumberText;
	}

	public void setDiscardEmptyPages(boolean discardEmptyPages) {
		this.discardEmptyPages = discardEmptyPages;
	}

	public void setScaleToFitWidth(boolean scaleToFitWidth) {
		this.scaleToFitWidth = scaleToFitWidth;
	}

	public void setDoNotBreakTablesAcrossPages(boolean doNotBreakTablesAcrossPages) {
		this.doNotBreakTablesAcrossPages = doNotBreakTablesAcrossPages;
	}

	public void setDoNotBreakListsAcrossPages(boolean doNotBreakListsAcrossPages) {
		this.doNotBreakListsAcrossPages = doNotBreakListsAcrossPages;
	}

	public void setCharset(String charset) {
		this.charset = charset;
		fontCharset = charset;
		infoCharset = charset;
	}

	/**
	 * Reads the TrueType fonts of the folder
	 */
	public void setTTFFontFolderName(String folderName) {
		File[] files = new File(folderName).listFiles();
		if (files == null)
			return;
		for (int i = 0; i < files.length; i++) {
			if (!files[i].getName().toLowerCase().endsWith(".ttf"))
				continue;
			try {
				Font font = Font.createFont(Font.TRUETYPE_FONT, files[i]);
				String key = fontKey(font.getFontName(Locale.US));
				fontFiles.put(key, files[i]);
				fontObjects.put(key, font);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (PDFGenerator.replaceFontFamily != null)
			defaultFont = fontObjects.get(fontKey(PDFGenerator.replaceFontFamily));
	}

	/**
	 * Writes the editor's document as PDF on letter pages
	 */
	public void writePdf(OutputStream out, Environment environment) {
		writePdfWithFormat(out, environment, new PageFormat());
	}

	/**
	 * Writes the editor's document as PDF on pages of the format, then closes
	 * the stream. The editor and its views are used on the event thread alone,
	 * where they are also laid out and painted
	 */
	public void writePdfWithFormat(final OutputStream out, final Environment environment, final PageFormat format) {
		Runnable writer = new Runnable() {
			public void run() {
				try {
					editor = Environment.getEditorPane(environment);
					if (!editor.isDisplayable() && !GraphicsEnvironment.isHeadless())
						hiddenWindow = realize(environment);
					imageTracker = new MediaTracker(editor);
					pageFormat = format;
					pageHeight = format.getHeight();
					layout();
					write(out);
				} catch (IOException e) {
					e.printStackTrace();
					throw new RuntimeException(e);
				}
			}
		};
		try {
			if (EventQueue.isDispatchThread())
				writer.run();
			else
				EventQueue.invokeAndWait(writer);
		} catch (InterruptedException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			throw new RuntimeException(e.getCause());
		} finally {
			if (hiddenWindow != null)
				hiddenWindow.dispose();
			try {
				out.flush();
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Puts the environment in a window that is never shown and paints the
	 * editor once, so that its form controls have a peer and their bounds to
	 * take a snapshot of. Returns the window, to be disposed
	 */
	private Window realize(Environment environment) {
		Window window = new JWindow();
		window.add(environment);
		window.pack();
		BufferedImage image = new BufferedImage(Math.max(1, editor.getWidth()), Math.max(1, editor.getHeight()),
				BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		try {
			editor.paint(g);
		} finally {
			g.dispose();
		}
		return window;
	}

	/**
	 * Lays the document out at the imageable width, breaks it in pages and
	 * hands the views to the pages
	 */
	private void layout() {
		View root = editor.getUI().getRootView(editor);
		double imageableWidth = pageFormat.getImageableWidth();
		int width = (int) imageableWidth;
		if (scaleToFitWidth)
			width = Math.max(width, (int) Math.ceil(root.getMinimumSpan(View.X_AXIS)));
		scale = imageableWidth / width;
		root.setSize(width, 1);
		int height = (int) Math.ceil(root.getPreferredSpan(View.Y_AXIS));
		root.setSize(width, height);
		Rectangle all = new Rectangle(0, 0, width, height);
		View top = root.getView(0);

		pageSpan = pageFormat.getImageableHeight() / scale;
		pageTops.add(new Integer(0));
		breakPages(top, all);
		pageContent = new int[pageTops.size()];
		for (int k = 0; k < pageTops.size(); k++)
			new PdfPage(this);
		placeViews(top, all);

		if (discardEmptyPages) {
			for (int k = pageContent.length - 1; k >= 0; k--)
				if (pageContent[k] == 0 && pages.size() > 1)
					pages.remove(k);
		}
	}

	/**
	 * Starts a new page at each line, leaf or whole unit (table row, and
	 * table or list when they must not break) that passes the page's bottom
	 */
	private void breakPages(View v, Rectangle a) {
		if (a == null || a.height <= 0 || isHidden(v))
			return;
		boolean unit = isLine(v) || v.getViewCount() == 0
				|| (a.height <= pageSpan && (v instanceof TableRowView
						|| (doNotBreakTablesAcrossPages && isTag(v, HTML.Tag.TABLE))
						|| (doNotBreakListsAcrossPages && (isTag(v, HTML.Tag.UL) || isTag(v, HTML.Tag.OL)))));
		if (unit) {
			int top = ((Integer) pageTops.get(pageTops.size() - 1)).intValue();
			if (a.y > top && a.y + a.height > top + pageSpan)
				pageTops.add(new Integer(a.y));
			return;
		}
		for (int i = 0; i < v.getViewCount(); i++)
			breakPages(v.getView(i), childAllocation(v, i, a));
	}

	/**
	 * Hands the lines and leaves to the page they start on, and the parts of
	 * the blocks to each page they cover
	 */
	private void placeViews(View v, Rectangle a) {
		if (a == null || a.height <= 0 || isHidden(v))
			return;
		if (isLine(v) || v.getViewCount() == 0) {
			if (v.getViewCount() == 0 && !(v instanceof GlyphView || v instanceof ImageView))
				return;
			int k = pageAt(a.y);
			Rectangle bounds = new Rectangle(a.x, a.y - pageTop(k), a.width, a.height);
			if (v.getViewCount() == 0)
				page(k).addViewElements(v, bounds);
			else {
				recordChars(v);
				page(k).addFooterElement(v, bounds);
			}
			pageContent[k]++;
			return;
		}
		int first = pageAt(a.y);
		int last = pageAt(a.y + a.height - 1);
		for (int k = first; k <= last; k++) {
			int y0 = Math.max(a.y, pageTop(k));
			int y1 = k + 1 < pageTops.size() ? Math.min(a.y + a.height, pageTop(k + 1)) : a.y + a.height;
			if (y1 <= y0)
				continue;
			Rectangle bounds = new Rectangle(a.x, y0 - pageTop(k), a.width, y1 - y0);
			if (first == last)
				page(k).addTextElement(v, bounds);
			else if (k == first)
				page(k).addPageLabelElement(v, bounds);
			else
				page(k).addCountedElement(v, bounds);
		}
		for (int i = 0; i < v.getViewCount(); i++)
			placeViews(v.getView(i), childAllocation(v, i, a));
	}

	/** A line box: a view whose children are all leaves */
	private static boolean isLine(View v) {
		if (v.getViewCount() == 0)
			return false;
		for (int i = 0; i < v.getViewCount(); i++)
			if (v.getView(i).getViewCount() != 0)
				return false;
		return true;
	}

	private static boolean isHidden(View v) {
		return v instanceof StyleAware && ((StyleAware) v).isHidden();
	}

	private static boolean isTag(View v, HTML.Tag tag) {
		return v.getElement().getAttributes().getAttribute(StyleConstants.NameAttribute) == tag;
	}

	private static Rectangle childAllocation(View v, int i, Rectangle a) {
		Shape s = v.getChildAllocation(i, a);
		return s == null ? null : s.getBounds();
	}

	private int pageTop(int k) {
		return ((Integer) pageTops.get(k)).intValue();
	}

	private int pageAt(int y) {
		int k = pageTops.size() - 1;
		while (k > 0 && pageTop(k) > y)
			k--;
		return k;
	}

	private PdfPage page(int k) {
		return (PdfPage) pages.get(k);
	}

	/** Notes the characters of a line by font, when fonts may be embedded */
	private void recordChars(View line) {
		if (fontFiles.isEmpty())
			return;
		for (int i = 0; i < line.getViewCount(); i++) {
			View v = line.getView(i);
			String key = fontKeyFor(v);
			Map chars = (Map) usedChars.get(key);
			if (chars == null) {
				chars = new HashMap();
				usedChars.put(key, chars);
			}
			try {
				String text = v.getDocument().getText(v.getStartOffset(), v.getEndOffset() - v.getStartOffset());
				for (int c = 0; c < text.length(); c++)
					chars.put(Integer.toString(text.charAt(c)), Boolean.TRUE);
			} catch (BadLocationException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Writes the file: the elements of the pages, then the header and footer
	 * streams, the page objects, the pages tree, the catalog, the
	 * cross-reference table and the trailer
	 */
	private void write(OutputStream out) throws IOException {
		output = out;
		position = 0;
		Map offsets = new TreeMap();
		Set failed = new HashSet();
		List fontViews = new ArrayList();
		List images = new ArrayList();

		put("%PDF-1.4\n");
		for (Iterator p = pages.iterator(); p.hasNext();) {
			for (Iterator e = ((PdfPage) p.next()).elements.iterator(); e.hasNext();) {
				PdfTextElement element = (PdfTextElement) e.next();
				if (element instanceof PdfTextView)
					fontViews.add(element);
				if (element instanceof PdfImage)
					images.add(element);
				if (element instanceof PdfFontProgram)
					subsetFont((PdfFontProgram) element);
				offsets.put(new Integer(element.serial), new Long(position));
				String s = element.toPdfString();
				if (s == null || s.length() == 0) {
					failed.add(element);
					put(element.serial + " 0 obj\nnull\nendobj\n");
					continue;
				}
				put(s);
				byte[] raw = null;
				if (element instanceof PdfImage)
					raw = ((PdfImage) element).jpegData;
				if (element instanceof PdfFontProgram)
					raw = ((PdfFontProgram) element).fontData;
				if (element instanceof PdfImage || element instanceof PdfFontProgram) {
					if (raw != null)
						write(raw);
					put("\nendstream\nendobj");
				}
				put("\n");
			}
		}

		boolean margins = header != null || footer != null || pageNumbers;
		int marginFont = margins ? ++objectCounter : 0;
		int[] marginStreams = new int[pages.size()];
		for (int k = 0; k < pages.size(); k++) {
			if (!margins)
				continue;
			marginStreams[k] = ++objectCounter;
			offsets.put(new Integer(marginStreams[k]), new Long(position));
			String stream = marginText(k);
			put(marginStreams[k] + " 0 obj\n<< /Length " + stream.length() + " >>\nstream\n" + stream
					+ "\nendstream\nendobj\n");
		}
		int pagesRoot = ++objectCounter;
		int catalog = ++objectCounter;

		String resources = "<< /ProcSet [/PDF /Text /ImageC]";
		if (!fontViews.isEmpty() || margins) {
			resources += " /Font <<";
			for (Iterator f = fontViews.iterator(); f.hasNext();) {
				PdfTextView font = (PdfTextView) f.next();
				resources += " /F" + font.number + " " + font.serial + " 0 R";
			}
			if (margins)
				resources += " /FH " + marginFont + " 0 R";
			resources += " >>";
		}
		if (!images.isEmpty()) {
			resources += " /XObject <<";
			for (Iterator i = images.iterator(); i.hasNext();) {
				PdfImage image = (PdfImage) i.next();
				resources += " /Im" + image.imageId + " " + image.serial + " 0 R";
			}
			resources += " >>";
		}
		resources += " >>";

		String kids = "";
		for (int k = 0; k < pages.size(); k++) {
			PdfPage page = page(k);
			String contents = "";
			String annots = "";
			for (Iterator e = page.elements.iterator(); e.hasNext();) {
				Object element = e.next();
				if (failed.contains(element))
					continue;
				if (element.getClass() == PdfTextElement.class || element instanceof PdfCellRenderer
						|| element instanceof ViewBoxRenderer)
					contents += ((PdfTextElement) element).serial + " 0 R ";
				if (element instanceof PdfLinkElement)
					annots += ((PdfTextElement) element).serial + " 0 R ";
			}
			if (margins)
				contents += marginStreams[k] + " 0 R ";
			kids += page.pageNumber + " 0 R ";
			offsets.put(new Integer(page.pageNumber), new Long(position));
			put(page.pageNumber + " 0 obj\n<< /Type /Page /Parent " + pagesRoot + " 0 R /MediaBox [0 0 "
					+ number(pageFormat.getWidth()) + " " + number(pageHeight) + "]\n/Resources " + resources
					+ "\n/Contents [" + contents.trim() + "]"
					+ (annots.length() > 0 ? " /Annots [" + annots.trim() + "]" : "") + " >>\nendobj\n");
		}
		offsets.put(new Integer(pagesRoot), new Long(position));
		put(pagesRoot + " 0 obj\n<< /Type /Pages /Kids [" + kids.trim() + "] /Count " + pages.size()
				+ " >>\nendobj\n");
		offsets.put(new Integer(catalog), new Long(position));
		put(catalog + " 0 obj\n<< /Type /Catalog /Pages " + pagesRoot + " 0 R >>\nendobj\n");
		if (margins) {
			offsets.put(new Integer(marginFont), new Long(position));
			put(marginFont + " 0 obj\n<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica"
					+ " /Encoding /WinAnsiEncoding >>\nendobj\n");
		}

		// cross-reference table: the numbers not written are free, chained from entry 0
		long xref = position;
		put("xref\n0 " + (objectCounter + 1) + "\n");
		for (int n = 0; n <= objectCounter; n++) {
			Long offset = (Long) offsets.get(new Integer(n));
			if (offset != null) {
				put(pad(offset.toString(), 10) + " 00000 n \n");
				continue;
			}
			int next = n + 1;
			while (next <= objectCounter && offsets.containsKey(new Integer(next)))
				next++;
			put(pad(Integer.toString(next > objectCounter ? 0 : next), 10) + (n == 0 ? " 65535" : " 00000") + " f \n");
		}
		put("trailer\n<< /Size " + (objectCounter + 1) + " /Root " + catalog + " 0 R >>\nstartxref\n" + xref
				+ "\n%%EOF\n");
	}

	/** Text operators of the header, footer and page number of a page */
	private String marginText(int k) {
		double x = pageFormat.getImageableX();
		double bottom = pageHeight - pageFormat.getImageableY() - pageFormat.getImageableHeight();
		String text = "";
		if (header != null)
			text += textLine(header, x, pageHeight - pageFormat.getImageableY() / 2 - 3);
		if (footer != null)
			text += textLine(footer, x, bottom / 2 - 3);
		if (pageNumbers) {
			String number = ((pageNumberText == null ? "" : pageNumberText) + " " + (k + 1)).trim();
			int width = editor.getFontMetrics(new Font(Font.SANS_SERIF, Font.PLAIN, 9)).stringWidth(number);
			text += textLine(number, x + pageFormat.getImageableWidth() - width, bottom / 2 - 3);
		}
		return text.trim();
	}

	private String textLine(String text, double x, double y) {
		String escaped;
		try {
			escaped = new String(escapeBytes(this, text.getBytes("Cp1252")), "ISO-8859-1");
		} catch (IOException e) {
			escaped = "";
		}
		return "BT /FH 9 Tf " + number(x) + " " + number(y) + " Td (" + escaped + ") Tj ET\n";
	}

	/** Replaces the font program by the subset of the characters used */
	private void subsetFont(PdfFontProgram program) {
		File file = resolveFontFile(this, program.fontName);
		Map chars = (Map) usedChars.get(program.fontName);
		if (file == null || chars == null || program.lengthObject == null)
			return;
		byte[] subset = PdfFontTable.buildFontData(file, chars);
		if (subset != null) {
			program.fontData = subset;
			program.lengthObject.streamLength = subset.length;
		}
	}

	private void put(String s) throws IOException {
		write(s.getBytes("ISO-8859-1"));
	}

	private void write(byte[] b) throws IOException {
		output.write(b);
		position += b.length;
	}

	private static String pad(String s, int length) {
		while (s.length() < length)
			s = "0" + s;
		return s;
	}

	private static String number(double d) {
		return new BigDecimal(d).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
	}

	/**
	 * Width in points of a view as laid out
	 */
	double getMeasure(View v) {
		return v.getPreferredSpan(View.X_AXIS) * scale;
	}

	/**
	 * Width of a list marker in the view's font at the size
	 */
	int measureWidth(String text, View v, int size) {
		try {
			return (int) PdfFontTable.measureWidth(text, PdfFontTable.fontKey(v), size);
		} catch (RuntimeException e) {
			Font font = ((HTMLDocument) v.getDocument()).getStyleSheet().getFont(v.getAttributes());
			return editor.getFontMetrics(font.deriveFont((float) size)).stringWidth(text);
		}
	}

	/**
	 * Key of the view's font among the TrueType fonts
	 */
	String fontKeyFor(View v) {
		Font font = ((HTMLDocument) v.getDocument()).getStyleSheet().getFont(v.getAttributes());
		return fontKey(font.getFamily(Locale.US) + (font.isBold() ? "bold" : "") + (font.isItalic() ? "italic" : ""));
	}

	private static String fontKey(String name) {
		return name.toLowerCase().replace(" ", "").replace("-", "").replace("oblique", "italic").replace("regular", "");
	}

	/**
	 * The font file of the key; for a family with no file of its own, the file of
	 * the replacement family (defaultFont)
	 */
	static File resolveFontFile(PdfDocument document, String fontKey) {
		File file = fontKey == null ? null : (File) fontFiles.get(fontKey);
		if (file == null && document.defaultFont != null)
			file = (File) fontFiles.get(fontKey(((Font) document.defaultFont).getFontName(Locale.US)));
		return file;
	}

	/**
	 * Content of the character map stream: the two-byte codes of the text are
	 * the characters themselves
	 */
	String getCMapContent() {
		String content = "/CIDInit /ProcSet findresource begin\n12 dict begin\nbegincmap\n"
				+ "/CIDSystemInfo << /Registry (Adobe) /Ordering (UCS) /Supplement 0 >> def\n"
				+ "/CMapName /Adobe-Identity-UCS def\n/CMapType 2 def\n"
				+ "1 begincodespacerange\n<0000> <FFFF>\nendcodespacerange\n";
		for (int block = 0; block < 256; block += 100) {
			int count = Math.min(100, 256 - block);
			content += count + " beginbfrange\n";
			for (int high = block; high < block + count; high++) {
				String h = pad(Integer.toHexString(high).toUpperCase(), 2);
				content += "<" + h + "00> <" + h + "FF> <" + h + "00>\n";
			}
			content += "endbfrange\n";
		}
		return content + "endcmap\nCMapName currentdict /CMap defineresource pop\nend\nend";
	}

	/**
	 * Font name of the view, for the font description
	 */
	String psFontName(View v) {
		infoFont = ((HTMLDocument) v.getDocument()).getStyleSheet().getFont(v.getAttributes());
		return infoFont.getPSName().replace(" ", "");
	}

	/**
	 * Widths of the characters 32 to 126 of the font last described, in
	 * thousandths of the font size
	 */
	static String getWidthsText(PdfDocument document) {
		if (document.infoFont == null)
			return "";
		FontMetrics metrics = document.editor.getFontMetrics(document.infoFont.deriveFont(1000f));
		String widths = "";
		for (char c = 32; c < 127; c++)
			widths += " " + metrics.charWidth(c);
		return "[32 [" + widths.trim() + "]]";
	}

	/**
	 * Text of the view's range as the inside of a PDF string: encoded in the
	 * charset (or as two-byte codes when the charset is not known) and
	 * escaped
	 */
	static String elementText(PdfDocument document, Element element, View v) {
		try {
			String text = element.getDocument().getText(v.getStartOffset(), v.getEndOffset() - v.getStartOffset());
			text = text.replace("\n", "").replace("\r", "");
			byte[] bytes;
			try {
				bytes = text.getBytes(document.charset);
			} catch (Exception e) {
				bytes = convertText(document, text, v).getBytes("ISO-8859-1");
			}
			return new String(escapeBytes(document, bytes), "ISO-8859-1");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Text as two-byte codes, one character per byte
	 */
	static String convertText(PdfDocument document, String text, View v) {
		StringBuffer codes = new StringBuffer();
		for (int i = 0; i < text.length(); i++)
			codes.append((char) (text.charAt(i) >> 8)).append((char) (text.charAt(i) & 0xFF));
		return codes.toString();
	}

	/**
	 * Escapes the bytes of a PDF string: parentheses and backslash get a
	 * backslash, bytes outside printable ASCII an octal escape
	 */
	static byte[] escapeBytes(PdfDocument document, byte[] bytes) {
		ByteArrayOutputStream escaped = new ByteArrayOutputStream();
		for (int i = 0; i < bytes.length; i++) {
			int c = bytes[i] & 0xFF;
			if (c == '(' || c == ')' || c == '\\') {
				escaped.write('\\');
				escaped.write(c);
			} else if (c < 32 || c > 126) {
				String octal = "\\" + pad(Integer.toOctalString(c), 3);
				for (int j = 0; j < octal.length(); j++)
					escaped.write(octal.charAt(j));
			} else
				escaped.write(c);
		}
		return escaped.toByteArray();
	}
}

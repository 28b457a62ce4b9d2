/*
 * Tests PDFGenerator by reading its output as ISO-8859-1 text. The helpers follow startxref to the
 * cross-reference table and map object numbers to offsets. They cut each object out up to the next
 * higher offset, then gather each page's content streams through the page tree's Kids array. The
 * tests check the page count, the order and page placement of words, the running header, footer
 * and page numbers, and table breaking. They also cover broken images, plain text, RTF, escaping
 * of link targets and the command-line entry. Finally, they check that read or write failures
 * reach the caller as a RuntimeException.
 */
package obnotia.administration.pdfgenerator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PDFGeneratorTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "ISO-8859-1");
	}

	/**
	 * Words prefix1x .. prefix<count>x, one paragraph: in the streams the blank
	 * literals leave the text next to numbers, so no word is the start of another
	 */
	private static String words(String prefix, int count) {
		StringBuilder b = new StringBuilder();
		for (int i = 1; i <= count; i++)
			b.append(prefix).append(i).append("x ");
		// trim drops the blank after the last word, so for prefix alpha and count 3 the result is
		// "alpha1x alpha2x alpha3x".
		return b.toString().trim();
	}

	private static String pdf(PDFGenerator generator, String html) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		generator.generatePDFFromContent(html, out, "", "");
		// ISO-8859-1 maps each byte to exactly one char, so string indices equal byte offsets,
		// which the cross-reference checks depend on.
		return new String(out.toByteArray(), "ISO-8859-1");
	}

	/** Object number -> offset, from the cross-reference table the trailer points at */
	private static TreeMap<Integer, Integer> xref(String pdf) {
		// The pattern is anchored at the end, so the output must finish with startxref, the
		// table's offset and %%EOF.
		Matcher start = Pattern.compile("startxref\n(\\d+)\n%%EOF\n$").matcher(pdf);
		assertTrue(start.find());
		int at = Integer.parseInt(start.group(1));
		Matcher head = Pattern.compile("xref\n0 (\\d+)\n").matcher(pdf);
		// The table header must begin exactly at that offset; find(at) alone would also accept a
		// later match.
		assertTrue(head.find(at) && head.start() == at);
		TreeMap<Integer, Integer> offsets = new TreeMap<>();
		int p = head.end();
		// Each entry is 20 bytes: a 10-digit offset, a space, a 5-digit generation, a space, the n
		// or f type at position 17, and a two-byte line end. Only in-use n entries are kept; for
		// offset 9 the entry reads 0000000009 00000 n.
		for (int n = 0; n < Integer.parseInt(head.group(1)); n++, p += 20)
			if (pdf.charAt(p + 17) == 'n')
				offsets.put(n, Integer.parseInt(pdf.substring(p, p + 10)));
		return offsets;
	}

	/** Text of the object from its offset to the next object or the xref */
	private static String object(String pdf, TreeMap<Integer, Integer> offsets, int n) {
		int from = offsets.get(n);
		// The end starts at the last cross-reference table and is narrowed to the smallest offset
		// above this object's. The last object therefore runs up to the table.
		int to = pdf.lastIndexOf("xref\n0 ");
		for (int offset : offsets.values())
			if (offset > from && offset < to)
				to = offset;
		return pdf.substring(from, to);
	}

	/** The content streams of each page, in page order */
	private static List<String> pageStreams(String pdf, TreeMap<Integer, Integer> offsets) {
		// Only the first Pages dictionary with a Kids array is read, and its kids are taken in
		// array order.
		Matcher kids = Pattern.compile("/Type /Pages /Kids \\[([^\\]]*)\\]").matcher(pdf);
		assertTrue(kids.find());
		List<String> pages = new ArrayList<>();
		Matcher kid = Pattern.compile("(\\d+) 0 R").matcher(kids.group(1));
		while (kid.find()) {
			String page = object(pdf, offsets, Integer.parseInt(kid.group(1)));
			// A page's Contents must be an array of references. Its streams are joined in array
			// order, so the page's text can be searched as one string.
			Matcher contents = Pattern.compile("/Contents \\[([^\\]]*)\\]").matcher(page);
			assertTrue(contents.find());
			StringBuilder streams = new StringBuilder();
			Matcher ref = Pattern.compile("(\\d+) 0 R").matcher(contents.group(1));
			while (ref.find())
				streams.append(object(pdf, offsets, Integer.parseInt(ref.group(1))));
			pages.add(streams.toString());
		}
		return pages;
	}

	/**
	 * Returns the index of the first page whose streams contain the word, or -1 when none does.
	 */
	private static int pageOf(List<String> pages, String word) {
		for (int k = 0; k < pages.size(); k++)
			if (pages.get(k).contains(word))
				return k;
		return -1;
	}

	@Test
	public void contentIsWrittenOnThreePagesWithHeaderFooterAndNumbers() throws Exception {
		// The paragraph sizes are chosen so that, with the table and list between them, the output
		// spans the three pages asserted below.
		String first = words("alpha", 270);
		String second = words("omega", 270);
		String html = "<html><body><p>" + first + "</p><table border=\"1\"><tr><td>cellone</td><td>celltwo</td></tr>"
				+ "<tr><td>cellthree</td><td>cellfour</td></tr></table><ul><li>itemone</li><li>itemtwo</li></ul><p>"
				+ second + "</p></body></html>";
		PDFGenerator generator = new PDFGenerator();
		generator.setHeader("Running head");
		generator.setFooter("Running foot");
		generator.setGeneratePageNumbers(true, "Page");
		String pdf = pdf(generator, html);

		assertTrue(pdf.startsWith("%PDF-1.4\n"));
		TreeMap<Integer, Integer> offsets = xref(pdf);
		// Each cross-reference offset must land on the object's number right after a newline,
		// which checks the table against the actual bytes.
		for (int n : offsets.keySet()) {
			String number = Integer.toString(n);
			int offset = offsets.get(n);
			assertTrue("object " + n, pdf.startsWith(number, offset) && pdf.charAt(offset - 1) == '\n');
		}
		// Page objects are counted by how their dictionary opens. The slash after Page keeps /Type
		// /Pages from matching.
		Matcher page = Pattern.compile("\\d+ 0 obj\n<< /Type /Page /").matcher(pdf);
		int count = 0;
		while (page.find())
			count++;
		assertEquals(3, count);

		List<String> pages = pageStreams(pdf, offsets);
		String all = String.join("", pages);
		// Each word is searched from the end of the previous match, so the words must appear in
		// source order across the joined pages, not just somewhere.
		int at = 0;
		for (String word : (first + " cellone celltwo cellthree cellfour itemone itemtwo " + second).split(" ")) {
			at = all.indexOf(word, at);
			assertTrue(word, at >= 0);
			at += word.length();
		}
		// The first paragraph starts on the first page and the second paragraph ends on the third.
		assertEquals(0, pageOf(pages, "alpha1x"));
		assertEquals(2, pageOf(pages, "omega270x"));
		for (int k = 0; k < 3; k++) {
			assertTrue(pages.get(k).contains("(Running head)"));
			assertTrue(pages.get(k).contains("(Running foot)"));
			// A page number is the given prefix, a space and the one-based page number, for
			// example (Page 2) on the second page.
			assertTrue(pages.get(k).contains("(Page " + (k + 1) + ")"));
		}
	}

	@Test
	public void tableThatWouldStraddleABreakStartsOnTheNextPage() throws Exception {
		// Eight one-cell rows follow 170 words. By default row1x falls on the first page and row8x
		// on the second. With setDoNotBreakTablesAcrossPages the whole table moves to the second
		// page.
		String rows = "";
		for (int i = 1; i <= 8; i++)
			rows += "<tr><td>row" + i + "x</td></tr>";
		String html = "<html><body><p>" + words("alpha", 170) + "</p><table>" + rows + "</table></body></html>";

		String pdf = pdf(new PDFGenerator(), html);
		List<String> pages = pageStreams(pdf, xref(pdf));
		assertEquals(0, pageOf(pages, "row1x"));
		assertEquals(1, pageOf(pages, "row8x"));

		PDFGenerator generator = new PDFGenerator();
		generator.setDoNotBreakTablesAcrossPages(true);
		pdf = pdf(generator, html);
		pages = pageStreams(pdf, xref(pdf));
		assertEquals(1, pageOf(pages, "row1x"));
		assertEquals(1, pageOf(pages, "row8x"));
	}

	@Test
	public void aPageWithBrokenImagesIsStillWritten() throws Exception {
		// One image has no src and the other names a file that does not exist. The output must
		// still be complete and keep the text around both.
		String pdf = pdf(new PDFGenerator(), "<html><body><p>beforex <img> <img src=\"file:/nonexistent/missing.png\"> afterx</p></body></html>");
		assertTrue(pdf.endsWith("%%EOF\n"));
		assertTrue(pdf.contains("beforex") && pdf.contains("afterx"));
	}

	/** The command line start ends with System.exit, so it runs in a JVM of its own */
	@Test
	public void theCommandLineWritesThePdfOfAPage() throws Exception {
		File page = folder.newFile("page.html");
		Files.write(page.toPath(), "<html><body><p>pagewordx</p></body></html>".getBytes("UTF-8"));
		File out = new File(folder.getRoot(), "page.pdf");
		// Runs the generator's main class in a new headless JVM with the same class path, passing
		// the page URI and the output path. Exit code 0 is required.
		Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true", "-cp",
				System.getProperty("java.class.path"), PDFGenerator.class.getName(), page.toURI().toString(), out.getPath())
				.inheritIO().start();
		assertEquals(0, process.waitFor());
		assertTrue(read(out).contains("pagewordx"));
	}

	@Test
	public void plainTextIsWrittenAsText() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The markup-like text must come out as literal characters, which shows that plain text is
		// not parsed as HTML.
		new PDFGenerator().generatePDFFromPlainTextContent("plainwordx\nif a <b>c</b>", out, "", "");
		String pdf = new String(out.toByteArray(), "ISO-8859-1");
		assertTrue(pdf, pdf.contains("plainwordx") && pdf.contains("<b>c</b>"));
	}

	@Test
	public void anRtfFileIsWrittenWithItsWords() throws Exception {
		File rtf = folder.newFile("note.rtf");
		// The bold switches and paragraph marks around the words must not drop them from the
		// output.
		Files.write(rtf.toPath(), "{\\rtf1\\ansi{\\fonttbl{\\f0 Times;}}\\f0 Dearx \\b readerx\\b0 ,\\par See you soonx.\\par}".getBytes("US-ASCII"));
		File out = new File(folder.getRoot(), "note.pdf");
		new PDFGenerator().generatePDFFromRTFURL(rtf.toURI().toString(), out.getPath(), "", "");
		String pdf = read(out);
		assertTrue(pdf, pdf.contains("Dearx") && pdf.contains("readerx") && pdf.contains("soonx"));
	}

	@Test
	public void aLinkTargetWithParenthesesIsEscaped() throws Exception {
		String pdf = pdf(new PDFGenerator(), "<html><body><p><a href=\"http://example.com/a(b)c\">linkx</a></p></body></html>");
		// Parentheses delimit PDF literal strings, so the link target must appear with each
		// parenthesis backslash-escaped and never raw.
		assertTrue(pdf, pdf.contains("a\\(b\\)c") && !pdf.contains("a(b)c"));
	}

	// A page that cannot be read, or a PDF that cannot be written, reaches the caller

	@Test(expected = RuntimeException.class)
	public void aMissingPageReachesTheCaller() {
		// The page URL points at a file that was never created in the temporary folder.
		new PDFGenerator().generatePDFFromURL(new File(folder.getRoot(), "missing.html").toURI().toString(), new File(folder.getRoot(), "m.pdf").getPath());
	}

	@Test(expected = RuntimeException.class)
	public void anUnwritablePdfOfAPageOnAPaperReachesTheCaller() {
		// The source is the folder itself, and the output lies in a directory that does not exist.
		new PDFGenerator().generatePDFFromURL(folder.getRoot().toURI().toString(), new File(folder.getRoot(), "no/p.pdf").getPath(), "", "");
	}

	@Test(expected = RuntimeException.class)
	public void anUnwritablePdfOfContentReachesTheCaller() {
		new PDFGenerator().generatePDFFromContent("<p>x</p>", new File(folder.getRoot(), "no/c.pdf").getPath(), "", "");
	}

	@Test(expected = RuntimeException.class)
	public void contentThatFailsToLayOutReachesTheCaller() {
		// Bold content written to an in-memory stream is expected to raise a RuntimeException
		// rather than return output.
		new PDFGenerator().generatePDFFromContent("<p><b>boldx</b></p>", new ByteArrayOutputStream(), "", "");
	}
}

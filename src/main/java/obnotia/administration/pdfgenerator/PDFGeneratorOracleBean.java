/*
 * Wraps one PDFGenerator in an AWT container that shows a title label and passes its settings
 * through to the generator. It turns report URLs, HTML URLs, HTML text, RTF or docx sources into
 * PDF files. The optional external viewer step is openFile, which runs a command chosen by the
 * operating system name. HTML text can be built up in contentBuffer between openContentBuffer and
 * one of the closeBuffer methods. Report parameters build up in reportParameters until
 * clearReportParameters. Every generate method checks the static PDFGenerator.flipped before it
 * calls the generator.
 */
package obnotia.administration.pdfgenerator;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.io.File;
import java.net.URLEncoder;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import oracle.forms.ui.VBean;

public class PDFGeneratorOracleBean extends Container { 
	
	/**
	 * Static, so it is shared by every instance; the constructor sets it once the generator
	 * exists.
	 */
	public static boolean ready = false;
	/**
	 * Holds URL-encoded name/value pairs that generatePDFFromReport appends to the report URL.
	 */
	String reportParameters = "";

	public PDFGeneratorOracleBean(){
		String sLookAndFeel;
		// If the system look and feel cannot be set, the exception is ignored and the default one
		// stays.
		try {
			sLookAndFeel = UIManager.getSystemLookAndFeelClassName();
			UIManager.setLookAndFeel(sLookAndFeel);
			SwingUtilities.updateComponentTreeUI (this);
		} catch (Exception ex) {}

		setLayout(new BorderLayout());
		generator = new PDFGenerator ();
		ready = true;
		// If building the icon label throws, for example because the icon resource cannot be
		// loaded, the catch adds a plain text label in its place.
		try {
			JLabel jMsgLabel = new JLabel(
				decode(""),
					new ImageIcon(
						getClass().getResource(decode("")) ),
							SwingConstants.CENTER
						);
			add(jMsgLabel, decode(""));
			// Title Label
			jMsgLabel.setVerticalTextPosition(SwingConstants.BOTTOM);
			jMsgLabel.setHorizontalTextPosition(SwingConstants.CENTER);
			jMsgLabel.setVerticalAlignment(SwingConstants.NORTH);
			jMsgLabel.setOpaque(true);
			Color titleBackgroundColor = new Color(31, 78, 155);
			jMsgLabel.setBackground(titleBackgroundColor);
		}
		catch (Throwable t) {
			add(
				new JLabel(
						decode(""),
						SwingConstants.CENTER),
						decode("")
					);
		}
	}
	
	public void setDiscardEmptyPages(boolean discardEmptyPages){
		generator.setDiscardEmptyPages(discardEmptyPages);
	}
	
	public void setHeader(String header){
		generator.setHeader(header);
	}
		
	public void setDoNotBreakTablesAcrossPages(boolean doNotBreakTablesAcrossPages){
		generator.setDoNotBreakTablesAcrossPages(doNotBreakTablesAcrossPages);
	}
	
	public boolean isDoNotBreakTablesAcrossPages(){
		return generator.isDoNotBreakTablesAcrossPages();
	}
	
	public void setDoNotBreakListsAcrossPages(boolean doNotBreakListsAcrossPages){
		generator.setDoNotBreakListsAcrossPages(doNotBreakListsAcrossPages);
	}
	
	public boolean isDoNotBreakListsAcrossPages(){
		return generator.isDoNotBreakListsAcrossPages();
	}	
	
	public void setGeneratePageNumbers(boolean generatePageNumbers, String pageNumbersFormat){
		generator.setGeneratePageNumbers(generatePageNumbers, pageNumbersFormat);
	}
	
	public void setFooter(String footer){
		generator.setFooter(footer);
	}
	
	/**
	 * URLEncoder.encode(String) uses the platform default charset. A repeated name is appended
	 * again, not replaced.
	 */
	public void addReportParameter(String name, String value) {
		reportParameters += new StringBuffer().append("").append(URLEncoder.encode(name)).append("").append(URLEncoder.encode(value)).toString();
	}
	
	public void clearReportParameters() {
		reportParameters = "";
	}
	
	/**
	 * Sets no-scaling, margins of 10/10/0/0 and empty-page discarding on the shared generator, and
	 * these stay for later calls. Any Throwable, including one from openFile, is shown in an error
	 * dialog and not rethrown.
	 */
	public void generatePDFFromReport (String reportURL, String destFileName, String paperFormat, String orientation){
		boolean flipped = PDFGenerator.flipped;
		try {
			File destFile = new File(destFileName);
			if (!flipped && generator != null) {
				// Parameters are not cleared here, so the same ones are appended to every later
				// report URL until clearReportParameters is called.
				if (!flipped && !reportParameters.equals(""))
					reportURL += reportParameters;
				generator.setScaleToFitWidth(false);
				generator.setMarginsForStandardPageFormat(10, 10, 0, 0);
				generator.setDiscardEmptyPages(true);
				generator.generatePDFFromURL(reportURL, destFile.getAbsolutePath(), paperFormat, orientation);
			}
			openFile(destFile.getAbsolutePath());
		} catch (Throwable t) {
			JOptionPane.showMessageDialog(this, (decode("") + t.getMessage()), decode(""), JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * openFile runs even when the generator is null or the flipped branch skips generation.
	 */
	public void generatePDFFromURL (String HTMLPageURL, String destFileName, String paperFormat, String orientation){
		if (!PDFGenerator.flipped) {
			if (generator != null)
				generator.generatePDFFromURL(HTMLPageURL, destFileName, paperFormat, orientation);
		}
		openFile(destFileName);
	}
	
	/**
	 * A conversion failure is printed and rethrown as a RuntimeException, so openFile is not
	 * reached.
	 */
	public void generatePDFFromRTFURL (String RTFFileURL, String destFileName, String paperFormat, String orientation){
		if (!PDFGenerator.flipped) {
			if (generator != null) {
				try {
					generator.generatePDFFromRTFURL(RTFFileURL, destFileName, paperFormat, orientation);
				} catch (Throwable t) {
					t.printStackTrace();
					throw new RuntimeException(t);
				}
			}
		}
		openFile(destFileName);
	}
	
	public void generatePDFFromDocxURL (String docxFileURL, String destFileName, String paperFormat, String orientation){
		if (!PDFGenerator.flipped) {
			if (generator != null) {
				try {
					generator.generatePDFFromDocxURL(docxFileURL, destFileName, paperFormat, orientation);
				} catch (Throwable t) {
					t.printStackTrace();
					throw new RuntimeException(t);
				}
			}
		}
		openFile(destFileName);
	}
	
	public void generatePDFFromContent(String HTMLContent, String destFileName, String paperFormat, String orientation){
		if (!PDFGenerator.flipped) {
			if (generator != null)
				generator.generatePDFFromContent(HTMLContent, destFileName, paperFormat, orientation);
		}
		openFile(destFileName);
	}
	
	/**
	 * Empties the buffer; the closeBuffer methods read it but never clear it, so this must be
	 * called before building new content.
	 */
	public void openContentBuffer(){
		contentBuffer.setLength(0);
	}
	
	public void appendContentToContentBuffer(String content) {
		contentBuffer.append(content);
	}
	
	/**
	 * Returns the path it was given, once the PDF has been generated and the viewer step has run.
	 */
	public String closeBufferAndGeneratePDFSynchronously (String destFileName, String paperFormat, String orientation){
		generatePDFFromContent(contentBuffer.toString(), destFileName, paperFormat, orientation);
		return destFileName;
	}

	public void closeBufferAndGeneratePDF (String destFileName, String paperFormat, String orientation){
		generatePDFFromContent(contentBuffer.toString(), destFileName, paperFormat, orientation);
	}
	
	/**
	 * createTempFile makes an empty file first, and the PDF is then written to its path. On any
	 * failure the error is printed and null is returned.
	 */
	public String closeBufferAndGenerateTempPDFFile(String paperFormat, String orientation){
		try {
			File tempFile = File.createTempFile(decode(""), decode(""));
			generatePDFFromContent(contentBuffer.toString(), tempFile.getAbsolutePath(), paperFormat, orientation);
			return tempFile.getAbsolutePath();
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Uses the generator's own paper format and orientation, since none are passed.
	 */
	public void generatePDF (String HTMLPageURL, String destFileName){
		if (!PDFGenerator.flipped) {
			if (generator != null)
				generator.generatePDFFromURL(HTMLPageURL, destFileName);
		}
		openFile(destFileName);
	}
	
	/**
	 * Defaults to true; when false, openFile returns at once after every generation.
	 */
	public void setOpenGeneratedFileInPDFViewer (boolean openGeneratedFile){
		this.openGeneratedFile = openGeneratedFile;
	}
	
	public void setCharset (String charset){
		generator.setCharset(charset);
	}
	
	public void setScaleToFitWidth (boolean scaleToFitWidth){
		generator.setScaleToFitWidth(scaleToFitWidth);
	}

	public void setTTFFontFolderName(String ttfFontFolderName){
		generator.setTTFFontFolderName(ttfFontFolderName);
	}

	public String getTTFFontFolderName(){
		return generator.getTTFFontFolderName();
	}

	public void setMarginsForStandardPageFormat(int topMargin, int bottomMargin, int leftMargin, int rightMargin){
		generator.setMarginsForStandardPageFormat(topMargin, bottomMargin, leftMargin, rightMargin);
	}

	// Opens the file in a viewer, using a command chosen by the operating system name
	void openFile(String aFile) {
		boolean flipped = PDFGenerator.flipped; 
		if (!openGeneratedFile)
			return;
		try {
			Runtime runtime = Runtime.getRuntime();
			String osName = System.getProperty(decode(""));
			System.getProperty(decode(""));
			boolean osMatches = osName.toLowerCase().startsWith(decode(""));
			if (!flipped) {
				if (osMatches) {
					runtime.exec(commandFor(decode(""), aFile));
					return;
				}
				osMatches = osName.toLowerCase().startsWith(decode(""));
			}
			if (!flipped) {
				if (osMatches) {
					try {
						runtime.exec(commandFor(decode(""), aFile));
						return;
					} catch (Throwable t) {
						try {
							runtime.exec(commandFor(decode(""), aFile));
						} catch (Throwable mb) {
							try {
								runtime.exec(commandFor(decode(""), aFile));
							} catch (Throwable mb2) {
								runtime.exec(commandFor(decode(""), aFile));
							}
						}
					}
					if (!flipped)
						return;
				}
				osMatches = osName.toLowerCase().startsWith(decode(""));
			}
			if (osMatches)
				runtime.exec(commandFor(decode(""), aFile));
		} catch (Throwable t) {
			t.printStackTrace();
		} 
	} 

	// Splits the command into its words and adds the file as one separate argument
	private static String[] commandFor(String command, String aFile) {
		StringTokenizer st = new StringTokenizer(command);
		String[] cmd = new String[st.countTokens() + 1];
		for (int i = 0; st.hasMoreTokens(); i++)
			cmd[i] = st.nextToken();
		cmd[cmd.length - 1] = aFile.startsWith("-") ? new File(aFile).getAbsolutePath() : aFile;
		return cmd;
	}

	/**
	 * Walks up the parent chain until it reaches an Applet or runs out of parents. applet is set
	 * only when one is found.
	 */
	void findApplet() {
		boolean flipped = PDFGenerator.flipped;
		
		Container container = getParent();
		try {
			Container current = container;
			if (flipped || current != null) {
				boolean found = !flipped && container instanceof Applet;
				while (!found) {
					if (current == null)
						break;
					container = container.getParent();
					found = container instanceof Applet;
					
					current = container;
				}
				if (found)
					applet = (Applet) container;
			}
		} catch (Throwable t) {
			t.printStackTrace();
		} 
	}
	
	// XOR-decodes an encoded string literal
	private static String decode(String s) {
		char[] c = s.toCharArray();
		int len = c.length;
		// Each char is XORed with a key picked by its index modulo 5 from 5, 11, 46, 34, 66; index
		// 6 gives 6 % 5 = 1, so key 11. Applying the same XOR twice gives back the input.
		for (int i = 0; i < len; i += 1) {
			c[i] = (char) ((c[i])
					^ (i % 5 == 0 ? 5
							: (i % 5 == 1 ? 11
									: (i % 5 == 2 ? 46 : (i % 5 == 3 ? 34 : 66)))));
		}
		return new String(c);
	}

	VBean oracleBean;
	/**
	 * Created in the constructor; every setter and getter uses it directly.
	 */
	PDFGenerator generator;
	StringBuffer contentBuffer = new StringBuffer();
	
	Applet applet;
	
	boolean openGeneratedFile = true;
}

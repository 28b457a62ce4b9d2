/*
 * Turns a web page URL, a DOCX or RTF URL, an HTML string or plain text into a PDF by copying this
 * instance's settings onto a new PdfDocument, loading the source into a new Environment and
 * writing to a file, a stream or a file picked in a save dialog. Overloads taking paper-format and
 * orientation strings build a PaperPageFormat with the stored margins; those taking a PageFormat
 * use it as given. Each generator that builds a PdfDocument reads the static flipped flag once at
 * entry and, when it is set, skips or swaps several settings. The DOCX and RTF generators update
 * flipped and Environment.toggled after writing, so the path a call takes depends on earlier
 * calls.
 */
package obnotia.administration.pdfgenerator;

import java.awt.print.PageFormat;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;

import javax.swing.JFileChooser;

import obnotia.administration.renderers.Environment;
import obnotia.administration.renderers.pdfexport.PdfDocument;

public class PDFGenerator {
	
	public static boolean verbose = false;
	/**
	 * Passed to setTTFFontFolderName when non-null on the unflipped path; on the flipped path of
	 * the URL, DOCX and RTF generators it is passed whenever charset is non-null, even if the
	 * folder itself is null.
	 */
	String ttfFontFolderName = null;
	
	String charset = null;
	public static String replaceFontFamily = null;
	/**
	 * On the unflipped path this reaches PdfDocument only when true; on the flipped path its value
	 * is passed whenever generatePageNumbers is true.
	 */
	boolean discardEmptyPages=false;
	
	String header=null;
	String footer=null;
	boolean generatePageNumbers =false;
	String pageNumberText = null;
	
	boolean doNotBreakTablesAcrossPages=false;
	boolean doNotBreakListsAcrossPages=false;
	
	/**
	 * Forwarded by every generator call whatever the flipped flag.
	 */
	boolean scaleToFitWidth = true;
	
	/**
	 * Default margins are 20 left and right and 25 top and bottom; only the overloads that build a
	 * PaperPageFormat from paper-format and orientation strings use them, passing them in top,
	 * bottom, left, right order.
	 */
	int marginLeft = 20;
	int marginRight= 20;
	int marginTop = 25;
	int marginBottom = 25;
	
	// when set, the generators take a reduced path through the optional document settings
	public static boolean flipped;
	
	
	public void setTTFFontFolderName(String ttfFontFolderName){
		this.ttfFontFolderName=ttfFontFolderName;
	}
	public String getTTFFontFolderName(){
		return this.ttfFontFolderName;
	}
	
	/**
	 * Applied only on the unflipped path; on the flipped path its non-nullness instead decides
	 * whether the font folder (URL, DOCX and RTF generators) or the footer (content and plain-text
	 * generators) is set.
	 */
	public void setCharset(String charset){
		this.charset = charset;
	}
	
	//GENERATES PDF FROM WEB PAGE URL 
	public void generatePDFFromURL(String url) {
		     // The static flag is copied once so the whole call stays on one path even if another
		     // call changes flipped meanwhile.
		     boolean bl=flipped;
		    
		    try{
		    	JFileChooser fc = new JFileChooser();
		    	if(!bl){
			    	if (null==fc) {
						return;
					}
			    	fc.setDialogType(JFileChooser.SAVE_DIALOG);
		    	}
		    	// Shown with a null parent; anything but approval, such as cancel or an error,
		    	// ends the call without writing a file.
		    	int returnVal = fc.showSaveDialog(null);
		    	if (returnVal == JFileChooser.APPROVE_OPTION) {
		        File file = fc.getSelectedFile();
				// Opening the stream creates or truncates the chosen file before any content is
				// loaded, so a later failure still leaves that file behind; the finally block
				// closes the stream on success and failure alike.
				FileOutputStream fop = new FileOutputStream(file);
				try {
				PdfDocument doc = new PdfDocument();
				doc.setDoNotBreakTablesAcrossPages(isDoNotBreakTablesAcrossPages());
				doc.setDoNotBreakListsAcrossPages(isDoNotBreakListsAcrossPages());
				// Header, charset and page-number text are applied only on the unflipped path,
				// here and in every other generator.
				if((!bl)&&(this.header!=null)){
					doc.setHeader(this.header);
				}
				// On the flipped path the footer is set whenever the header is non-null, so with a
				// header and no footer, setFooter receives null.
				if((bl ? this.header : this.footer)!=null){
					doc.setFooter(this.footer);
				}
				if((!bl)&&(this.generatePageNumbers)){
					doc.setPageNumberText(pageNumberText);
				}
				// Unflipped, only a true discardEmptyPages is passed; flipped, its current value
				// is passed whenever generatePageNumbers is true, so page numbers on and discard
				// off passes false.
				if(bl ? this.generatePageNumbers : this.discardEmptyPages){
					doc.setDiscardEmptyPages(discardEmptyPages);
				}
				if((!bl)&&(this.charset!=null)){
					doc.setCharset(this.charset);
				}
				if((bl ? this.charset : this.getTTFFontFolderName())!=null){
					doc.setTTFFontFolderName(this.getTTFFontFolderName());
				}
				doc.setScaleToFitWidth(this.scaleToFitWidth);
				Environment environment = new Environment();
				
				// The page is loaded only after the document is configured; writePdf here takes no
				// PageFormat, unlike the overloads that write with one.
				environment.loadURL(url);
				
				doc.writePdf(fop, environment);
				} finally {
					fop.close();
				}
		    }
		    }
		    catch(Throwable t) {
			    	t.printStackTrace();
			    	throw new RuntimeException(t);
			    }
	}
	
	//GENERATES PDF FROM WEB PAGE URL
	public void generatePDFFromURL(String url,String pdfPath) {
		     // Same settings logic as the dialog overload, but writes to the given path through a
		     // buffered stream that the finally block flushes and closes.
		     boolean bl=flipped;
		    
		    try{
				File file = new File(pdfPath);
				OutputStream fop = new BufferedOutputStream(new FileOutputStream(file));
				try {
				PdfDocument doc = new PdfDocument();
				doc.setDoNotBreakTablesAcrossPages(isDoNotBreakTablesAcrossPages());
				doc.setDoNotBreakListsAcrossPages(isDoNotBreakListsAcrossPages());
				if((!bl)&&(this.header!=null)){
					doc.setHeader(this.header);
				}
				if((bl ? this.header : this.footer)!=null){
					doc.setFooter(this.footer);
				}
				
				if((!bl)&&(this.generatePageNumbers)){
					doc.setPageNumberText(pageNumberText);
				}
				
				if(bl ? this.generatePageNumbers : this.discardEmptyPages){
					doc.setDiscardEmptyPages(discardEmptyPages);
				}
				
				if((!bl)&&(this.charset!=null)){
					doc.setCharset(this.charset);
				}
				if((bl ? this.charset : this.getTTFFontFolderName())!=null){
					doc.setTTFFontFolderName(this.getTTFFontFolderName());
				}
				Environment environment = new Environment();
				
				environment.loadURL(url);
				doc.setScaleToFitWidth(scaleToFitWidth);
				
				doc.writePdf(fop, environment);
				} finally {
					fop.close();
				}
		    } catch(Throwable t) {
		    	t.printStackTrace();
		    	throw new RuntimeException(t);
		    }
	}
	
	
	//GENERATES PDF FROM WEB PAGE URL USING STREAM OPERATIONS
	public void generatePDFFromURL(String url,String pdfPath,PageFormat pageFormat) {
	    // Delegates to the File overload, which opens and closes the stream; its IOException, such
	    // as FileNotFoundException when the file can't be opened, comes back wrapped in a
	    // RuntimeException.
	    try{
	    	generatePDFFromURL(url,new File(pdfPath),pageFormat);
	    	
	    } catch(Throwable t) {
	    	t.printStackTrace();
	    	throw new RuntimeException(t);
	    }
	}
	

	//GENERATES PDF FROM WEB PAGE URL USING STREAM OPERATIONS
	public void generatePDFFromURL(String url,OutputStream fop,PageFormat pageFormat) throws FileNotFoundException {
	    	// The caller owns fop: this overload neither closes nor flushes it, and nothing is
	    	// caught, so failures reach the caller unwrapped.
	    	boolean bool=flipped;
		    PdfDocument doc = new PdfDocument();
			if((!bool)&&(this.charset!=null)){
				doc.setCharset(this.charset);
			}
			if((bool ? this.charset : this.getTTFFontFolderName())!=null){
				doc.setTTFFontFolderName(this.getTTFFontFolderName());
			}
			// The break flags are applied here whatever the flipped flag.
			doc.setDoNotBreakTablesAcrossPages(isDoNotBreakTablesAcrossPages());
			doc.setDoNotBreakListsAcrossPages(isDoNotBreakListsAcrossPages());
			Environment environment = new Environment();
			environment.loadURL(url);
			if((!bool)&&(this.header!=null)){
				doc.setHeader(this.header);
			}
			if((bool ? this.header : this.footer)!=null){
				doc.setFooter(this.footer);
			}
			
			if((!bool)&&(this.generatePageNumbers)){
				doc.setPageNumberText(pageNumberText);
			}
			
			if(bool ? this.generatePageNumbers : this.discardEmptyPages){
				doc.setDiscardEmptyPages(discardEmptyPages);
			}
			doc.setScaleToFitWidth(this.scaleToFitWidth);
			// Unlike the first two overloads, writing goes through writePdfWithFormat with the
			// supplied PageFormat.
			doc.writePdfWithFormat(fop, environment, pageFormat);
	}
	
	public void generatePDFFromURL(String url,File file,PageFormat pageFormat) throws IOException {
    	// Like the stream overload but opens the file itself and closes it in finally; exceptions
    	// are not wrapped, so IOException reaches the caller.
    	boolean bool=flipped;
	    OutputStream fop = new BufferedOutputStream(new FileOutputStream(file));
	    try {
	    PdfDocument doc = new PdfDocument();
		doc.setDoNotBreakTablesAcrossPages(isDoNotBreakTablesAcrossPages());
		doc.setDoNotBreakListsAcrossPages(isDoNotBreakListsAcrossPages());
		if((!bool)&&(this.charset!=null)){
			doc.setCharset(this.charset);
		}
		if((bool ? this.charset : this.getTTFFontFolderName())!=null){
			doc.setTTFFontFolderName(this.getTTFFontFolderName());
		}
		
		Environment environment = new Environment();
		// Content is loaded before header, footer and page settings are applied; all settings
		// still precede the write.
		environment.loadURL(url);
		
		
		
		if((!bool)&&(this.header!=null)){
			doc.setHeader(this.header);
		}
		if((bool ? this.header : this.footer)!=null){
			doc.setFooter(this.footer);
		}
		
		if((!bool)&&(this.generatePageNumbers)){
			doc.setPageNumberText(pageNumberText);
		}
		
		if(bool ? this.generatePageNumbers : this.discardEmptyPages){
			doc.setDiscardEmptyPages(discardEmptyPages);
		}
		doc.setScaleToFitWidth(this.scaleToFitWidth);
		doc.writePdfWithFormat(fop, environment, pageFormat);
	    } finally {
	    	fop.close();
	    }
	}
	
	
	public void generatePDFFromURL(String websiteUrl,String pdfFileNameWithPath,String paperFormat,String orientation)  {
		// Builds the page format from the paper-format and orientation strings with the stored
		// margins, then delegates to the path overload, so failures arrive as RuntimeException.
		PaperPageFormat paperPageFormat = new PaperPageFormat();
		paperPageFormat.setPaperSize(paperFormat, orientation);
	    paperPageFormat.setMargins(marginTop,marginBottom,marginLeft,marginRight);
		this.generatePDFFromURL(websiteUrl, pdfFileNameWithPath, paperPageFormat);
	}
	
	/**
	 * Same PaperPageFormat construction as the URL variant, but delegates to the DOCX generator
	 * and lets its IOException through.
	 */
	public void generatePDFFromDocxURL(String url,String pdfPath,String paperFormat,String orientation)  throws IOException{
		PaperPageFormat paperPageFormat = new PaperPageFormat();
		paperPageFormat.setPaperSize(paperFormat ,orientation);
	    paperPageFormat.setMargins(marginTop,marginBottom,marginLeft,marginRight);
		this.generatePDFFromDocxURL(url, new File(pdfPath), paperPageFormat);
	}
	
	//GENERATES PDF FROM DOCX URL
	public void generatePDFFromDocxURL(String url,File file,PageFormat pageFormat) throws IOException {
    	// Same configuration steps as the URL file overload, with the source read as a DOCX
    	// document.
    	boolean bool=flipped;
	    // The output file is opened before the URL string is parsed, so a malformed URL still
	    // leaves an empty file; the MalformedURLException is an IOException and propagates after
	    // finally closes the stream.
	    OutputStream fop = new BufferedOutputStream(new FileOutputStream(file));
	    try {
	    PdfDocument doc = new PdfDocument();
		doc.setDoNotBreakTablesAcrossPages(isDoNotBreakTablesAcrossPages());
		doc.setDoNotBreakListsAcrossPages(isDoNotBreakListsAcrossPages());
		if((!bool)&&(this.charset!=null)){
			doc.setCharset(this.charset);
		}
		if((bool ? this.charset : this.getTTFFontFolderName())!=null){
			doc.setTTFFontFolderName(this.getTTFFontFolderName());
		}
		
		Environment environment = new Environment();
		environment.loadDocxURL(new URL(url));
		
		if((!bool)&&(this.header!=null)){
			doc.setHeader(this.header);
		}
		if((bool ? this.header : this.footer)!=null){
			doc.setFooter(this.footer);
		}
		
		if((!bool)&&(this.generatePageNumbers)){
			doc.setPageNumberText(pageNumberText);
		}
		
		if(bool ? this.generatePageNumbers : this.discardEmptyPages){
			doc.setDiscardEmptyPages(discardEmptyPages);
		}
		doc.setScaleToFitWidth(this.scaleToFitWidth);
		
		doc.writePdfWithFormat(fop, environment, pageFormat);
	    } finally {
	    	fop.close();
	    }
		
		// Runs only after a successful write. When Environment.toggled is set, flipped becomes the
		// opposite of this call's snapshot: a call that started unflipped leaves flipped true, so
		// the next generator call on any instance takes the other path.
		if(Environment.toggled){
			flipped=!(bool);
		}
	}
	
	
	///RTF BLOCK--------------------------------------------
	
	public void generatePDFFromRTFURL(String websiteUrl,String pdfFileNameWithPath,String paperFormat,String orientation)  throws IOException{
		// Builds a PaperPageFormat with the stored margins and hands it to the RTF file overload;
		// IOException is not wrapped.
		PaperPageFormat paperPageFormat = new PaperPageFormat();
		paperPageFormat.setPaperSize(paperFormat, orientation);
	    paperPageFormat.setMargins(marginTop,marginBottom,marginLeft,marginRight);
		this.generatePDFFromRTFURL(websiteUrl, new File(pdfFileNameWithPath), paperPageFormat);
	}
	
	//GENERATES PDF FROM RTF URL
	public void generatePDFFromRTFURL(String url,File file,PageFormat pageFormat) throws IOException {
    	// Same configuration steps as the DOCX generator, with the source read from an RTF URL.
    	boolean bool=flipped;
	    OutputStream fop = new BufferedOutputStream(new FileOutputStream(file));
	    try {
	    PdfDocument doc = new PdfDocument();
		doc.setDoNotBreakTablesAcrossPages(isDoNotBreakTablesAcrossPages());
		doc.setDoNotBreakListsAcrossPages(isDoNotBreakListsAcrossPages());
		if((!bool)&&(this.charset!=null)){
			doc.setCharset(this.charset);
		}
		if((bool ? this.charset : this.getTTFFontFolderName())!=null){
			doc.setTTFFontFolderName(this.getTTFFontFolderName());
		}
		
		Environment environment = new Environment();
		environment.loadRTFURL(new URL(url));
		
		
		
		if((!bool)&&(this.header!=null)){
			doc.setHeader(this.header);
		}
		if((bool ? this.header : this.footer)!=null){
			doc.setFooter(this.footer);
		}
		
		if((!bool)&&(this.generatePageNumbers)){
			doc.setPageNumberText(pageNumberText);
		}
		
		if(bool ? this.generatePageNumbers : this.discardEmptyPages){
			doc.setDiscardEmptyPages(discardEmptyPages);
		}
		doc.setScaleToFitWidth(this.scaleToFitWidth);
		
		
		doc.writePdfWithFormat(fop, environment, pageFormat);
	    } finally {
	    	fop.close();
	    }
		
		// Runs only after a successful write and only when this call took the flipped path,
		// inverting Environment.toggled, which a later DOCX call reads. With flipped true and
		// toggled false, this sets toggled true, and the next DOCX call then sets flipped false.
		if(bool){
			Environment.toggled=!(Environment.toggled);
		}
	}
	
	//GENERATES PDF FROM TEXT CONTENT USING STREAM OPERATIONS
		
		public void generatePDFFromPlainTextContent(String text,OutputStream fop,PageFormat pageFormat) {
			// Writes plain text to a caller-owned stream that is not closed here; this and the
			// other content and plain-text generators apply the break flags only on the unflipped
			// path.
			boolean bool=flipped; 
    	try {
	
	    PdfDocument doc = new PdfDocument();
		if((!bool)&&(this.charset!=null)){
			doc.setCharset(this.charset);
		}
		if((!bool)&&(this.getTTFFontFolderName()!=null)){
			doc.setTTFFontFolderName(this.getTTFFontFolderName());
		}
		if(!bool){
			doc.setDoNotBreakTablesAcrossPages(isDoNotBreakTablesAcrossPages());
			doc.setDoNotBreakListsAcrossPages(isDoNotBreakListsAcrossPages());
		}
		
		if((!bool)&&(this.header!=null)){
			doc.setHeader(header);
		}
		// On the flipped path the footer depends on charset, not header: with a charset set and no
		// footer, setFooter receives null.
		if((bool ? this.charset : this.footer)!=null){
			doc.setFooter(footer);
		}
		
		if((!bool)&&(this.generatePageNumbers)){
			doc.setPageNumberText(pageNumberText);
		}
		
		if(bool ? this.generatePageNumbers : this.discardEmptyPages){
			doc.setDiscardEmptyPages(discardEmptyPages);
		}
		doc.setScaleToFitWidth(this.scaleToFitWidth);
		Environment environment = new Environment();
		// Text goes through setPlainTextContent, whereas the HTML generators use setContent.
		environment.setPlainTextContent(text);
		doc.writePdfWithFormat(fop, environment, pageFormat);
		
    } catch(Throwable t) {
    	t.printStackTrace();
    	throw new RuntimeException(t);
    }
	
}
	//GENERATES PDF FROM TEXT CONTENT
		public void generatePDFFromContent(String html,OutputStream fop,String paperFormat,String orientation) {
			// Builds the page format from the paper-format and orientation strings with the stored
			// margins before configuring the document; fop is written but not closed.
			boolean bool=flipped; 
			
        	try {
        		PaperPageFormat paperPageFormat = new PaperPageFormat();
        		paperPageFormat.setPaperSize(paperFormat, orientation);
                paperPageFormat.setMargins(marginTop,marginBottom,marginLeft,marginRight);
    	
        	    PdfDocument doc = new PdfDocument();
        		if((!bool)&&(this.charset!=null)){
        			doc.setCharset(this.charset);
        		}
        		if((!bool)&&(this.getTTFFontFolderName()!=null)){
        			doc.setTTFFontFolderName(this.getTTFFontFolderName());
        		}
        		
        		if(!bool){
        			doc.setDoNotBreakTablesAcrossPages(isDoNotBreakTablesAcrossPages());
        			doc.setDoNotBreakListsAcrossPages(isDoNotBreakListsAcrossPages());
        		}
        		
        		if((!bool)&&(this.header!=null)){
        			doc.setHeader(header);
        		}
        		if((bool ? this.charset : this.footer)!=null){
        			doc.setFooter(footer);
        		}
        		
        		if((!bool)&&(this.generatePageNumbers)){
        			doc.setPageNumberText(pageNumberText);
        		}
        		
        		if(bool ? this.generatePageNumbers : this.discardEmptyPages){
        			doc.setDiscardEmptyPages(discardEmptyPages);
        		}
        		doc.setScaleToFitWidth(this.scaleToFitWidth);
        		Environment environment = new Environment();
        		environment.setContent(html);
        		
        		doc.writePdfWithFormat(fop, environment, paperPageFormat);
        		
        	} catch(Throwable t) {
        		t.printStackTrace();
        		throw new RuntimeException(t);
        	}
		}    
       	/**
       	 * Writes the static field, so the value applies to every PDFGenerator, not just this one.
       	 */
       	public void setReplaceFontFamilyAutomatically(String replaceFontFamily){
       		PDFGenerator.replaceFontFamily=replaceFontFamily;
       	}
       	
       	
       	public void setDiscardEmptyPages(boolean discardEmptyPages){
       		this.discardEmptyPages = discardEmptyPages;
       	}
       	
       	public void setHeader(String header){
       		this.header = header;
       	}
       	
       	
       	
		/**
		 * Both values are stored together; the text is forwarded only when the flag is true and
		 * the call is unflipped.
		 */
		public void setGeneratePageNumbers(boolean generatePageNumbers,String pageNumberText) {
			this.generatePageNumbers = generatePageNumbers;
			this.pageNumberText = pageNumberText;
		}
		
		
		/**
		 * URL, DOCX and RTF generators always forward this flag and the list flag below; the
		 * content and plain-text generators only when unflipped.
		 */
		public void setDoNotBreakTablesAcrossPages(boolean doNotBreakTablesAcrossPages) {
			this.doNotBreakTablesAcrossPages = doNotBreakTablesAcrossPages;
		}

		
		 public boolean isDoNotBreakTablesAcrossPages() {
			return doNotBreakTablesAcrossPages;
		}
		 
		 public void setDoNotBreakListsAcrossPages(boolean doNotBreakListsAcrossPages) {
				this.doNotBreakListsAcrossPages = doNotBreakListsAcrossPages;
			}
		 
		 public boolean isDoNotBreakListsAcrossPages() {
				return this.doNotBreakListsAcrossPages;
			}

		
		 
		 public void setFooter(String footer){
	       		this.footer = footer;
	       	}
	
		//GENERATES PDF FROM TEXT CONTENT
		public void generatePDFFromContent(String html,OutputStream fop,PageFormat paperPageFormat) {
		// Same as the paper-string stream overload, except that the given PageFormat is used as
		// is, so the stored margins do not apply.
		boolean bool=flipped;
    	try {
    
    	    PdfDocument doc = new PdfDocument();
    		if((!bool)&&(this.charset!=null)){
    			doc.setCharset(this.charset);
    		}
    		if((!bool)&&(this.getTTFFontFolderName()!=null)){
    			doc.setTTFFontFolderName(this.getTTFFontFolderName());
    		}
    		
    		if(!bool){
    			doc.setDoNotBreakTablesAcrossPages(isDoNotBreakTablesAcrossPages());
    			doc.setDoNotBreakListsAcrossPages(isDoNotBreakListsAcrossPages());
    		}
    		
    		if((!bool)&&(this.header!=null)){
    			doc.setHeader(header);
    		}
    		if((bool ? this.charset : this.footer)!=null){
    			doc.setFooter(footer);
    		}
    		
    		if((!bool)&&(this.generatePageNumbers)){
    			doc.setPageNumberText(pageNumberText);
    		}
    		
    		if(bool ? this.generatePageNumbers : this.discardEmptyPages){
    			doc.setDiscardEmptyPages(discardEmptyPages);
    		}
    		
    		doc.setScaleToFitWidth(this.scaleToFitWidth);
    		Environment environment = new Environment();
    		environment.setContent(html);
    		
    		doc.writePdfWithFormat(fop, environment, paperPageFormat);
    		
    	} catch(Throwable t) {
    		t.printStackTrace();
    		throw new RuntimeException(t);
    	}
		}    
	
		//GENERATES PDF FROM TEXT CONTENT
		public void generatePDFFromContent(String html,String pdfPath,String paperFormat,String orientation) {
		// Writes HTML content to the file at pdfPath through a buffered stream, with a
		// PaperPageFormat built from the strings and stored margins.
		boolean bool=flipped;
    	try {
    		PaperPageFormat paperPageFormat = new PaperPageFormat();
    		paperPageFormat.setPaperSize(paperFormat, orientation);
    		paperPageFormat.setMargins(marginTop,marginBottom,marginLeft,marginRight);
    		File file = new File(pdfPath);
    		OutputStream fop = new BufferedOutputStream(new FileOutputStream(file));
    
    	    PdfDocument doc = new PdfDocument();
    		if((!bool)&&(this.charset!=null)){
    			doc.setCharset(this.charset);
    		}
    		if((!bool)&&(this.getTTFFontFolderName()!=null)){
    			doc.setTTFFontFolderName(this.getTTFFontFolderName());
    		}
    		
    		if(!bool){
    			doc.setDoNotBreakTablesAcrossPages(isDoNotBreakTablesAcrossPages());
    			doc.setDoNotBreakListsAcrossPages(isDoNotBreakListsAcrossPages());
    		}
    		
    		if((!bool)&&(this.header!=null)){
    			doc.setHeader(header);
    		}
    		if((bool ? this.charset : this.footer)!=null){
    			doc.setFooter(footer);
    		}
    		
    		if((!bool)&&(this.generatePageNumbers)){
    			doc.setPageNumberText(pageNumberText);
    		}
    		
    		if(bool ? this.generatePageNumbers : this.discardEmptyPages){
    			doc.setDiscardEmptyPages(discardEmptyPages);
    		}
    		
    		doc.setScaleToFitWidth(this.scaleToFitWidth);
    		Environment environment = new Environment();
    		environment.setContent(html);
    		
    		doc.writePdfWithFormat(fop, environment, paperPageFormat);
    		
    	} catch(Throwable t) {
    		t.printStackTrace();
    		throw new RuntimeException(t);
    	}
		}
	
		//GENERATES PDF FROM TEXT CONTENT USING STREAM OPERATIONS
		public void generatePDFFromPlainTextContent(String text,OutputStream fop,String paperFormat,String orientation) {
		// Plain-text counterpart of the paper-string HTML stream overload; fop stays open for the
		// caller.
		boolean bool=flipped;
    	try {
    		PaperPageFormat paperPageFormat = new PaperPageFormat();
    		paperPageFormat.setPaperSize(paperFormat, orientation);
    		paperPageFormat.setMargins(marginTop,marginBottom,marginLeft,marginRight);
    
    	    PdfDocument doc = new PdfDocument();
    		if((!bool)&&(this.charset!=null)){
    			doc.setCharset(this.charset);
    		}
    		if((!bool)&&(this.getTTFFontFolderName()!=null)){
    			doc.setTTFFontFolderName(this.getTTFFontFolderName());
    		}
    		
    		if(!bool){
    			doc.setDoNotBreakTablesAcrossPages(isDoNotBreakTablesAcrossPages());
    			doc.setDoNotBreakListsAcrossPages(isDoNotBreakListsAcrossPages());
    		}
    		
    		if((!bool)&&(this.header!=null)){
    			doc.setHeader(header);
    		}
    		if((bool ? this.charset : this.footer)!=null){
    			doc.setFooter(footer);
    		}
    		
    		if((!bool)&&(this.generatePageNumbers)){
    			doc.setPageNumberText(pageNumberText);
    		}
    		
    		if(bool ? this.generatePageNumbers : this.discardEmptyPages){
    			doc.setDiscardEmptyPages(discardEmptyPages);
    		}
    		
    		doc.setScaleToFitWidth(this.scaleToFitWidth);
    		Environment environment = new Environment();
    		environment.setPlainTextContent(text);
    		
    		doc.writePdfWithFormat(fop, environment, paperPageFormat);
    		
    	} catch(Throwable t) {
    		t.printStackTrace();
    		throw new RuntimeException(t);
    	}
		}
	
		//GENERATES PDF FROM TEXT CONTENT
		public void generatePDFFromPlainTextContent(String text,String pdfPath,String paperFormat,String orientation) {
		// Plain-text counterpart of the HTML path overload, writing to pdfPath through a buffered
		// file stream.
		boolean bool=flipped;
    	try {
    		PaperPageFormat paperPageFormat = new PaperPageFormat();
    		paperPageFormat.setPaperSize(paperFormat, orientation);
    		paperPageFormat.setMargins(marginTop,marginBottom,marginLeft,marginRight);
    		File file = new File(pdfPath);
    		OutputStream fop = new BufferedOutputStream(new FileOutputStream(file));
    
    	    PdfDocument doc = new PdfDocument();
    		if((!bool)&&(this.charset!=null)){
    			doc.setCharset(this.charset);
    		}
    		if((!bool)&&(this.getTTFFontFolderName()!=null)){
    			doc.setTTFFontFolderName(this.getTTFFontFolderName());
    		}
    		
    		if(!bool){
    			doc.setDoNotBreakTablesAcrossPages(isDoNotBreakTablesAcrossPages());
    			doc.setDoNotBreakListsAcrossPages(isDoNotBreakListsAcrossPages());
    		}
    		
    		if((!bool)&&(this.header!=null)){
    			doc.setHeader(header);
    		}
    		if((bool ? this.charset : this.footer)!=null){
    			doc.setFooter(footer);
    		}
    		
    		if((!bool)&&(this.generatePageNumbers)){
    			doc.setPageNumberText(pageNumberText);
    		}
    		
    		if(bool ? this.generatePageNumbers : this.discardEmptyPages){
    			doc.setDiscardEmptyPages(discardEmptyPages);
    		}
    		
    		doc.setScaleToFitWidth(this.scaleToFitWidth);
    		Environment environment = new Environment();
    		environment.setPlainTextContent(text);
    		
    		doc.writePdfWithFormat(fop, environment, paperPageFormat);
    		
    	} catch(Throwable t) {
    		t.printStackTrace();
    		throw new RuntimeException(t);
    	}
		}
		
	public void setScaleToFitWidth(boolean scaleToFit){
			this.scaleToFitWidth = scaleToFit;
		}
	
	/**
	 * Parameter order is top, bottom, left, right; new margins take effect on the next overload
	 * that builds a PaperPageFormat and are ignored by those given a PageFormat.
	 */
	public void setMarginsForStandardPageFormat(int marginTop,int marginBottom,int marginLeft,int marginRight){
		this.marginTop=marginTop;
		this.marginBottom=marginBottom;
		this.marginLeft=marginLeft;
		this.marginRight=marginRight;
	}
	
	/**
	 * Command-line entry: args are URL and output path, then optional paper format, orientation
	 * and charset. With two or three args the missing paper settings are filled with xorTransform
	 * values; with five the charset is set first. No args prints four xorTransform results; one
	 * arg or more than five does nothing. A run that finishes ends with System.exit(0); a
	 * generation failure propagates as a RuntimeException before that.
	 */
	public static void main(String[] args) {
		boolean bool=flipped;
    	
    	PDFGenerator generator = new PDFGenerator();
    	// With flipped set, one line is printed and nothing is generated.
    	if(!bool){
    	if((args!=null)&&(args.length>0)){
    	if(args.length==2){
    		generator.generatePDFFromURL(args[0], args[1],xorTransform(""),xorTransform(""));
    	}
    	else if(args.length==3){
    		generator.generatePDFFromURL(args[0], args[1],args[2],xorTransform(""));
    	}
    	else if(args.length==4){
    		generator.generatePDFFromURL(args[0], args[1],args[2],args[3]);
    	}
    	else if(args.length==5){
        	generator.setCharset(args[4]);
    		generator.generatePDFFromURL(args[0], args[1],args[2],args[3]);
    	}
    	}else{
    		System.out.println(xorTransform(""));
    		System.out.println(xorTransform(""));
    		System.out.println(xorTransform(""));
    		System.out.println(xorTransform(""));
    	}
    	}else{
    		System.out.println(xorTransform(""));
    	}
    System.exit(0);
}
	
    	// XOR-decodes every character with a repeating five-value key
    	private static String xorTransform(String text) {
		// Each character is XORed with the key chosen by its index mod 5, so index 7 uses the
		// third key since 7 % 5 = 2; applying the method twice restores the input, and the output
		// is as long as the input.
		char[] cc=text.toCharArray();
		int i=0;
		while(i<cc.length){
			char c=cc[i];
			int key;
			switch (i%5) {
				case 0:
					key=75;
					break;
				case 1:
					key=89;
					break;
				case 2:
					key=122;
					break;
				case 3:
					key=44;
					break;
				default:
					key=86;
					break;
			}
			cc[i]=(char) (c ^ key);
			i++;
		}
		String returnVal =new String(cc); 
		return returnVal;
		}
}

/*
 * Parses one named XML entry from a zip archive into a DOM document, then renders it through
 * TreeWalker and NodeTextWriter into the owning Session's content. load(URL) reads the archive as
 * a stream, load(File) reads it through ZipFile, and loadString parses a string with a decoded
 * header line added in front. render must follow a load; it walks the document and closes
 * whichever zip source that load left open.
 */
package obnotia.administration.renderers.xml;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class DocumentLoader {
	Document document;
	Session session;
	/**
	 * Reset by load(URL) and set by render just before it closes zipStream; while flag is 0,
	 * LoaderZipStream.close does nothing until this is true.
	 */
	boolean closed = false;
	ZipInputStream zipStream;
	URL url;
	ZipFile zipFile;
	/**
	 * Built on the first loadString call with flag 0, then reused by every later call across all
	 * DocumentLoader instances.
	 */
	static DocumentBuilder sharedBuilder;

	static DocumentBuilderFactory sharedFactory = DocumentBuilderFactory
			.newInstance();

	static EmptyEntityResolver resolver = new EmptyEntityResolver();

	public DocumentLoader() {
	}

	public DocumentLoader(Session session) {
		this.session = session;
	}

	public void load(URL f) {
		int r = Session.flag;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		ZipInputStream zip;
		closed = false;
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			builder.setEntityResolver(new EmptyEntityResolver());
			this.url = f;
			InputStream in = f.openConnection().getInputStream();
			// Wrapping the connection's stream keeps it open through parse, because close calls on
			// it are ignored until render sets closed.
			zip = new LoaderZipStream(this, in);
			zipStream = zip;
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null) {
				// Only entries whose name matches the decoded name are parsed, each from the
				// stream's current entry; with flag 0 the loop keeps reading, so a later matching
				// entry replaces the document.
				if (entry.getName().equals(decode(""))) {
					document = builder.parse(zip);

					if (r != 0)
						return;
				}
			}
		} catch (SAXParseException spe) {
			spe.printStackTrace();
		} catch (SAXException se) {
			// Only a non-parse SAXException escapes, wrapped as unchecked; the other failures are
			// printed and leave document as it was, possibly null, for render.
			throw new RuntimeException(se);
		} catch (ParserConfigurationException pce) {
			pce.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	public void load(String s) {
		try {
			URL url = new URL(s);
			load(url);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public void load(File f) {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			builder.setEntityResolver(new EmptyEntityResolver());
			ZipFile zipFile = new ZipFile(f);
			// Kept so render can pass it to the writer and close it; if the entry is absent,
			// document is not set.
			this.zipFile = zipFile;
			ZipEntry entry;
			if ((entry = zipFile.getEntry(decode(""))) != null) {
				InputStream is = zipFile.getInputStream(entry);
				try {
					document = builder.parse(is);
				} finally {
					is.close();
				}
			}
		} catch (SAXParseException spe) {
			spe.printStackTrace();
		} catch (SAXException se) {
			throw new RuntimeException(se);
		} catch (ParserConfigurationException pce) {
			pce.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	public void loadString(String s) {
		String opening = decode("");
		// The decoded header goes on its own line ahead of the caller's text.
		s = opening + '\n' + s;
		try {
			if (Session.flag == 0) {
				if (sharedBuilder == null) {
					sharedBuilder = sharedFactory.newDocumentBuilder();
					sharedBuilder.setEntityResolver(resolver);
					sharedBuilder.setErrorHandler(new ParseErrorHandler());
				}
				document = sharedBuilder
						.parse(new InputSource(new StringReader(s)));
			}
		} catch (Throwable t) {
			// Any failure, parse errors included, is shown in an error dialog with the exception
			// message appended, and is not rethrown.
			JOptionPane.showMessageDialog(null, decode("") + t.getMessage(), decode(""),
					JOptionPane.ERROR_MESSAGE);
		}
	}

	public void render() {
		int u = Session.flag;
		try {
			TreeWalker tw = new TreeWalker(document);
			NodeTextWriter ntw = new NodeTextWriter(session);
			// With flag 0 the writer gets the ZipFile after a File load and the URL otherwise; any
			// other flag always gives it the URL.
			if (u == 0) {
				if (zipFile == null)
					ntw.setUrl(url);
				else
					ntw.setZipFile(zipFile);
			}
			if (u != 0)
				ntw.setUrl(url);
			tw.setHandler(ntw);
			tw.visit(document.getDocumentElement());
			session.setContent(ntw.getText());
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			try {
			if (u == 0) {
				if (zipStream != null) {
					// closed must be set first, or LoaderZipStream would ignore this close and
					// leave the stream open.
					closed = true;
					zipStream.close();
				}
				if (zipFile == null)
					return;
			}
			zipFile.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static void main(String[] args) {
	}

	// Reverses the XOR masking applied to the string literals.
	private static String decode(String code) {
		char[] p = code.toCharArray();
		int length = p.length;
		int i = 0;
		while (i < length) {
			int key;
			switch (i % 5) {
			case 0:
				key = 36;
				break;
			case 1:
				key = 23;
				break;
			case 2:
				key = 69;
				break;
			case 3:
				key = 59;
				break;
			default:
				key = 64;
				break;
			}
			p[i] = (char) (p[i] ^ key);
			i++;
		}
		return new String(p);
	}
}

package obnotia.administration.renderers.xml;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

// Lets parse errors end the parse, so that loadString reports them; warnings are passed over.
public class ParseErrorHandler implements ErrorHandler {
  public ParseErrorHandler() {
  }

  public void warning(SAXParseException e) {
  }

  public void error(SAXParseException e) throws SAXException {
    throw e;
  }

  public void fatalError(SAXParseException e) throws SAXException {
    throw e;
  }
}

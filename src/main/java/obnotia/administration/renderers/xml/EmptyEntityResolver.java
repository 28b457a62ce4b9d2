/*
 * Answers every external entity lookup with an in-memory source instead of opening the public or
 * system id; DocumentLoader installs it on each of its builders.
 */
package obnotia.administration.renderers.xml;

import java.io.StringReader;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class EmptyEntityResolver implements EntityResolver {
  static String placeholder;

  public EmptyEntityResolver() {
    super();
  }

  public InputSource resolveEntity(String pid, String sid) {
    try {
      return new InputSource(new StringReader(""));
    } catch (Throwable t) {
      t.printStackTrace();
      return null;
    }
  }
}

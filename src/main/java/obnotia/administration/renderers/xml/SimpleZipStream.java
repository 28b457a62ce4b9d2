package obnotia.administration.renderers.xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipInputStream;

class SimpleZipStream extends ZipInputStream {
  private final SimpleDocumentLoader owner;

  SimpleZipStream(SimpleDocumentLoader owner, InputStream in) throws IOException {
    super(in);
    this.owner = owner;
  }

  // Ignores close requests (e.g. from the parser) until the owner marks itself closed.
  public void close() throws IOException {
    if (Session.flag == 0)
    {
      if (!owner.closed)
        return;
    }
    super.close();
  }
}

/*
 * Opens a URLConnection's input stream inside a PrivilegedExceptionAction. A caller can run it
 * with AccessController.doPrivileged, which wraps any IOException in a PrivilegedActionException.
 */
package obnotia.administration.renderers;

import java.io.IOException;
import java.net.URLConnection;
import java.security.PrivilegedExceptionAction;

class StreamOpenAction implements PrivilegedExceptionAction {
	private final URLConnection connection;
	private final ImageView appletView;

	StreamOpenAction(ImageView appletView, URLConnection connection) throws IOException {
		this.appletView = appletView;
		this.connection = connection;
	}

	@Override
	public Object run() throws IOException {
		// The interface is used raw, so the InputStream comes back typed as Object and callers
		// must cast it.
		return connection.getInputStream();
	}

}

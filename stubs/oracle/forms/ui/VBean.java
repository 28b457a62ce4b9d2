// Stand-in for the Oracle Forms host's bean area (oracle.forms.ui.VBean), which these machines lack.
// A plain container that keeps the custom events a bean dispatches, so that a caller can read them back.
package oracle.forms.ui;

import java.awt.Panel;
import java.util.ArrayList;
import java.util.List;

public class VBean extends Panel {
	public final List<CustomEvent> events = new ArrayList<CustomEvent>();

	public void dispatchCustomEvent(CustomEvent event) {
		events.add(event);
	}
}

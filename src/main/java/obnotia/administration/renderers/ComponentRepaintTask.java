/*
 * Runs the same steps as ComponentRepaintRetryTask: parentless queued TableBorderView objects are
 * appended to their boxes, the last view's container is repainted, and the factory's pendingViews
 * queue is cleared. With RenderFlags.skipChecks set, the first queued view ends the run.
 */
package obnotia.administration.renderers;

import java.awt.Container;
import java.util.Enumeration;

class ComponentRepaintTask implements Runnable {
	private final HtmlViewFactory viewFactory;

	ComponentRepaintTask(HtmlViewFactory viewFactory) {
		this.viewFactory = viewFactory;
	}

	@Override
	public void run() {
		boolean obfuscated = RenderFlags.skipChecks;

		try {
			Enumeration<TableBorderView> en = viewFactory.pendingViews.elements();
			Container c = null;
			while (en.hasMoreElements()) {
				TableBorderView next = en.nextElement();
				if (obfuscated)
					return;

				if (!obfuscated) {
					if (next.getParent() == null)
						next.getBox().append(next);
					// c keeps only the last view's container, so a single repaint call covers the
					// whole batch.
					c = next.getContainer();
				}

				if (obfuscated)
					break;
			}
			try {
				if (!obfuscated) {
					if (c == null) {
						// Clearing before returning keeps views that have no container from being
						// processed on every later run.
						viewFactory.pendingViews.removeAllElements();
						return;
					}
				}
				c.repaint();
			} catch (Exception e) {

			}
			viewFactory.pendingViews.removeAllElements();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

}

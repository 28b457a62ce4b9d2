/*
 * Runnable that, when run, has the table build its child views with the stored ViewFactory through
 * loadChildrenDirect.
 */
package obnotia.administration.renderers;

import javax.swing.text.ViewFactory;

class ViewFactoryTask implements Runnable {

    final private ViewFactory viewFactory;
    final private HtmlTableView table;

    ViewFactoryTask(HtmlTableView newTable, ViewFactory newViewFactory) {
        table = newTable; viewFactory = newViewFactory;
    }

    public void run() {
        table.loadChildrenDirect(viewFactory);
    }

}

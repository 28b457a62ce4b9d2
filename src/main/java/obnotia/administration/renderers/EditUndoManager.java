package obnotia.administration.renderers;

import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

/** The undo history of one of the editor's views; UndoAction and RedoAction look at the edit they are about to undo or redo. */
class EditUndoManager extends UndoManager {

	public UndoableEdit editToBeUndone() {
		return super.editToBeUndone();
	}

	public UndoableEdit editToBeRedone() {
		return super.editToBeRedone();
	}
}

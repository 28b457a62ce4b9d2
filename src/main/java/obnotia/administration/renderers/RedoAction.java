/*
 * A Swing action that redoes the last undone edit in one of the editor's two undo managers,
 * sourceUndo or undo, chosen by which view is active. After each attempt it recomputes its own
 * enabled state and that of the editor's undoAction, since a redo changes what can be undone.
 */
package obnotia.administration.renderers;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.UndoableEdit;

public class RedoAction extends AbstractAction {
    private final Environment editor;

    public RedoAction(Environment parent) {
        // Starts disabled; updateEnabledState turns it on once the chosen manager can redo.
        super(decode(""));
        editor=parent;
        this.setEnabled(false);
    }

    public void actionPerformed(final ActionEvent event) {
        try {
            // The source view counts as active only when the active owner is the very object
            // Environment.getOwner returns.
            final boolean sourceView=(editor.getActiveOwner()==Environment.getOwner(editor));
            // The edit is captured before redo() because afterwards the manager points at a
            // different edit.
            final UndoableEdit lastEdit=sourceView? editor.sourceUndo.editToBeRedone() : editor.undo.editToBeRedone();
            if (sourceView) {
                editor.sourceUndo.redo();
            } else {
                editor.undo.redo();
            }
            // Edits whose text lacks a decoded substring trigger a full refreshState; the others
            // only show a message.
            if (lastEdit.toString().indexOf(decode(""))==-1) {
                editor.refreshState();
            } else {
                editor.showMessage("");
            }
        } catch (CannotRedoException cre) {}
        // A CannotRedoException is swallowed, so both enabled states are still recomputed after a
        // failed redo.
        updateEnabledState();
        editor.undoAction.updateEnabledState();
    }

    protected void updateEnabledState() {
        // Uses the same owner test as actionPerformed, so the button reflects the manager a click
        // would act on.
        if (((editor.getActiveOwner()==Environment.getOwner(editor))? editor.sourceUndo.canRedo() : editor.undo.canRedo())) {
            this.setEnabled(true);
        } else {
            this.setEnabled(false);
        }
    }

    // Restores an encoded string literal: each char is XORed with a key chosen by its position modulo 5.
    private static String decode(String string) {
        char[] chars=string.toCharArray();
        int i=0;
        while (i<chars.length) {
            switch (i%5) {
            case 0:{chars[i]^=68;break;}
            case 1:{chars[i]^=110;break;}
            case 2:{chars[i]^=31;break;}
            case 3:{chars[i]^=125;break;}
            default:{chars[i]^=93;break;}
            }
            i++;
        }
        return new String(chars);
    }
}

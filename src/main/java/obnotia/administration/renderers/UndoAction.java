/*
 * A Swing action that undoes the latest edit in sourceUndo when the source view is active, or in
 * undo otherwise. After each attempt it recomputes its own enabled state and that of the editor's
 * redoAction, because an undo makes one more redo possible.
 */
package obnotia.administration.renderers;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoableEdit;

public class UndoAction extends AbstractAction {
    private final Environment editor;

    public UndoAction(Environment parent) {
        // Disabled at first; updateEnabledState enables it once the selected manager has an edit
        // to undo.
        super(decode(""));
        editor=parent;
        this.setEnabled(false);
    }

    public void actionPerformed(ActionEvent event) {
        try {
            // Same identity test as in RedoAction, so both actions always pick the same manager
            // for a given view.
            final boolean sourceView=(editor.getActiveOwner()==Environment.getOwner(editor));
            // The edit is read before undo() runs, because afterwards editToBeUndone refers to an
            // earlier edit.
            final UndoableEdit lastEdit=sourceView? editor.sourceUndo.editToBeUndone() : editor.undo.editToBeUndone();
            if (sourceView) {
                editor.sourceUndo.undo();
            } else {
                editor.undo.undo();
            }
            // Without the decoded substring in the edit's text the editor refreshes fully; with
            // it, only a message is shown.
            if (lastEdit.toString().indexOf(decode(""))==-1) {
                editor.refreshState();
            } else {
                editor.showMessage("");
            }
        } catch (CannotUndoException cue) {
        }
        // Reached even when CannotUndoException was caught, keeping both buttons in step with the
        // managers.
        updateEnabledState();
        editor.redoAction.updateEnabledState();
    }

    protected void updateEnabledState() {
        // Enabled exactly when the manager a click would use reports canUndo.
        if (((editor.getActiveOwner()==Environment.getOwner(editor))? editor.sourceUndo.canUndo() : editor.undo.canUndo())) {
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
            case 0:{chars[i]^=123;break;}
            case 1:{chars[i]^=30;break;}
            case 2:{chars[i]^=91;break;}
            case 3:{chars[i]^=7;break;}
            default:{chars[i]^=26;break;}
            }
            i++;
        }
        return new String(chars);
    }
}

// Stand-in for the host application's API (not part of this module): undo manager with undo and redo stacks.
package com.im.df.impl.db.undo;

import com.im.df.api.support.DFUndoManager;
import com.im.df.api.support.DFUndoRedoException;
import com.im.df.api.support.DFUndoableEdit;
import java.util.Stack;
import javax.swing.event.ChangeListener;
import org.openide.util.ChangeSupport;

/**
 * Undo manager with an undo and a redo stack. A failed undo or redo leaves the edit on the stack
 * it came from.
 */
public class UndoManagerImpl<E extends DFUndoableEdit> implements DFUndoManager<E> {

    private final Stack<E> undoStack = new Stack<>();
    private final Stack<E> redoStack = new Stack<>();
    private final ChangeSupport cs = new ChangeSupport(this);

    protected Stack<E> getUndoStack() {
        return undoStack;
    }

    protected Stack<E> getRedoStack() {
        return redoStack;
    }

    @Override
    public void addEdit(E edit) {
        undoStack.push(edit);
        redoStack.clear();
        cs.fireChange();
    }

    @Override
    public boolean canUndo() {
        return !undoStack.isEmpty();
    }

    @Override
    public boolean canRedo() {
        return !redoStack.isEmpty();
    }

    @Override
    public void undo() throws DFUndoRedoException {
        move(undoStack, redoStack, true);
    }

    @Override
    public void redo() throws DFUndoRedoException {
        move(redoStack, undoStack, false);
    }

    /** Runs the top edit of from and moves it to to; puts it back on from when it fails. */
    private void move(Stack<E> from, Stack<E> to, boolean undo) throws DFUndoRedoException {
        if (from.isEmpty()) {
            return;
        }
        E edit = from.pop();
        boolean done = false;
        try {
            if (undo) {
                edit.undo();
            } else {
                edit.redo();
            }
            done = true;
        } finally {
            (done ? to : from).push(edit);
            cs.fireChange();
        }
    }

    @Override
    public void addChangeListener(ChangeListener l) {
        cs.addChangeListener(l);
    }

    @Override
    public void removeChangeListener(ChangeListener l) {
        cs.removeChangeListener(l);
    }
}

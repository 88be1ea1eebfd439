// Stand-in for the host application's API (not part of this module): keeps undoable edits.
package com.im.df.api.support;

import javax.swing.event.ChangeListener;

/**
 * Keeps undoable edits; listeners hear of every change of the undo and redo lists.
 */
public interface DFUndoManager<E extends DFUndoableEdit> {

    /** Adds a done edit; forgets the redo list. */
    void addEdit(E edit);

    boolean canUndo();

    boolean canRedo();

    void undo() throws DFUndoRedoException;

    void redo() throws DFUndoRedoException;

    void addChangeListener(ChangeListener l);

    void removeChangeListener(ChangeListener l);
}

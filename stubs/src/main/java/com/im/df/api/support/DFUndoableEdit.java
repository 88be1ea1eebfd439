// Stand-in for the host application's API (not part of this module): an undoable change run under a lock.
package com.im.df.api.support;

import com.im.commons.progress.DFEnvironmentRW;
import com.im.commons.progress.DFLock;
import com.im.commons.progress.DFLockable;
import com.im.commons.progress.EnvUtils;

/**
 * An undoable change. {@link #undo()} and {@link #redo()} run the implementation on the calling
 * thread while holding the lockable's lock.
 */
public abstract class DFUndoableEdit {

    private final String presentationName;
    private final DFLockable lockable;

    protected DFUndoableEdit(String presentationName, DFLockable lockable) {
        this.presentationName = presentationName;
        this.lockable = lockable;
    }

    public String getPresentationName() {
        return presentationName;
    }

    public abstract void undoImpl(DFEnvironmentRW env) throws DFUndoRedoException;

    public abstract void redoImpl(DFEnvironmentRW env) throws DFUndoRedoException;

    public void undo() throws DFUndoRedoException {
        run(true);
    }

    public void redo() throws DFUndoRedoException {
        run(false);
    }

    private void run(boolean undo) throws DFUndoRedoException {
        DFLock lock = lockable != null ? lockable.obtainLock(presentationName) : null;
        try {
            DFEnvironmentRW env = EnvUtils.createDefaultEnvironmentRW(lock, presentationName, false);
            try {
                if (undo) {
                    undoImpl(env);
                } else {
                    redoImpl(env);
                }
            } finally {
                env.getFeedback().finish();
            }
        } finally {
            if (lock != null) {
                lock.release();
            }
        }
    }

    @Override
    public String toString() {
        return presentationName;
    }
}

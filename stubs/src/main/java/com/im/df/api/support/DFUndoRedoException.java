// Stand-in for the host application's API (not part of this module): failure of an undo or redo.
package com.im.df.api.support;

/**
 * Failure of an undo or redo step.
 */
public class DFUndoRedoException extends Exception {

    private static final long serialVersionUID = 1L;

    public DFUndoRedoException(String message) {
        super(message);
    }

    public DFUndoRedoException(String message, Throwable cause) {
        super(message, cause);
    }
}

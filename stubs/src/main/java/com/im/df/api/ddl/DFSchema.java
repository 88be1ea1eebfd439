// Stand-in for the host application's API (not part of this module): a schema holding data trees.
package com.im.df.api.ddl;

import com.im.commons.progress.DFLockable;

/**
 * A schema holding data trees.
 */
public interface DFSchema {

    /** The lock guarding changes to the schema. */
    DFLockable getLockable();
}

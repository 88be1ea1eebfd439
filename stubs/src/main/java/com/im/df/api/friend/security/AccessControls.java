// Stand-in for the host application's API (not part of this module): answers user rights.
package com.im.df.api.friend.security;

import com.im.df.api.ddl.DFSchema;
import com.im.df.impl.mem.MemSchema;

/**
 * Answers the user's rights on a schema.
 */
public final class AccessControls {

    private AccessControls() {
    }

    /** The in-memory schema's script-rights flag; other schemas allow scripts, none (null) does not. */
    public static boolean canCreateOrEditScripts(DFSchema schema) {
        if (schema instanceof MemSchema) {
            return ((MemSchema) schema).isScriptRights();
        }
        return schema != null;
    }
}

// Stand-in for the host application's API (not part of this module): marks an item that owns shared objects.
package com.im.df.api.capabilities;

import com.im.df.api.ddl.DFCapability;

/**
 * Marks an item that owns shared objects (no in-memory item has it).
 */
public interface DFSharedObjectOwnerCapability extends DFCapability {
}

// Stand-in for the host application's API (not part of this module): a feature an item offers.
package com.im.df.api.ddl;

/**
 * A feature a data item offers; found by its interface.
 */
public interface DFCapability {
}

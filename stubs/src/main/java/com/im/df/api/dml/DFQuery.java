// Stand-in for the host application's API (not part of this module): a query over a data tree.
package com.im.df.api.dml;

/**
 * A query over a data tree (the stand-in has no query conditions).
 */
public interface DFQuery {
}

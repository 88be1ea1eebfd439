// Stand-in for the host application's API (not part of this module): gives a view's widgets their data.
package com.im.df.api.friend.data;

import com.im.df.api.dml.DFResultSet;

/**
 * Gives a view's widgets their data.
 */
public interface ViewDataProvider {

    DFResultSet.VertexState getVertexState();
}

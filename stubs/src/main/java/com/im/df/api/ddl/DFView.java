// Stand-in for the host application's API (not part of this module): a view (form) on a data tree.
package com.im.df.api.ddl;

/**
 * A view (form) on a data tree, with its stored configuration.
 */
public interface DFView extends DFItem {

    DFDataTree getDataTree();

    DFItemContent getItemContent();
}

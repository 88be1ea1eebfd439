// Stand-in for the host application's API (not part of this module): the stored content of an item.
package com.im.df.api.ddl;

import com.im.commons.progress.DFEnvironmentRW;

import javax.swing.event.ChangeListener;

/**
 * The stored content of an item (a view's configuration text); listeners hear of every store.
 */
public interface DFItemContent {

    String getConfiguration();

    void setConfiguration(String configuration, DFEnvironmentRW env);

    void addChangeListener(ChangeListener l);

    void removeChangeListener(ChangeListener l);
}

/*
 * Creates tabbed-pane widgets for the form designer. A brand-new widget is given one starting tab,
 * while a restored widget instead takes the WBTabbedPaneSettings stored on its descriptor. Loading
 * the class changes a global UIManager default, so it affects every tabbed pane created after that
 * point.
 */
package com.im.ijc.formview.widgets.tabbedpane;

import com.chemaxon.ijc.form.api.TabbedPaneWidget;
import com.google.common.base.Optional;
import com.im.df.api.ddl.DFField;
import com.im.ijc.core.api.views.DesignerHandleDescriptor;
import com.im.ijc.core.api.views.IJCWidget;
import com.im.ijc.widgets.common.GenericWidgetFactory;

import java.util.List;

import javax.swing.UIManager;

import org.openide.util.NbBundle;

public class WBTabbedPaneFactory extends GenericWidgetFactory<TabbedPaneWidget > {
    
  
    /**
     * Returned by getFactoryId, so it must stay stable for this factory to keep being matched by
     * that id.
     */
    private static final String FACTORY_ID = "tabbedPaneWidgetFactory";

    static {
        // use nonOpaque tabbed panes
        UIManager.put("TabbedPane.contentOpaque", Boolean.FALSE);
    }

    
    @Override
    public String getFactoryId() {
        return FACTORY_ID;
    }

    @Override
    public IJCWidget.DesignerHandle createWidget(DesignerHandleDescriptor descriptor) {
        WBTabbedPane tabbedPane = new WBTabbedPane(descriptor);
        // Only newly created widgets get this first tab; restoreWidget skips it and relies on the
        // saved settings instead.
        tabbedPane.addFirstTab();
        return tabbedPane;
    }

   
    @Override
    public String getDisplayName() {
        return NbBundle.getMessage(WBTabbedPaneFactory.class, "LBL_WBTabbedPaneFactory");
    }

    @Override
    public IJCWidget.DesignerHandle restoreWidget(DesignerHandleDescriptor descriptor)  {
        WBTabbedPane tabbedPane = new WBTabbedPane(descriptor);
       
        // The cast requires the descriptor's settings to be a WBTabbedPaneSettings, otherwise a
        // ClassCastException is thrown.
        tabbedPane.setTabbedPaneSettings((WBTabbedPaneSettings)descriptor.getSettings());
        
        return tabbedPane;
    }

    @Override
    public Optional<DesignerHandleDescriptor> askRebind(DesignerHandleDescriptor oldDescriptor, List<? extends DFField> availableFields) {
        
        // The widget binds no fields, so the old descriptor is kept as is whatever fields are
        // offered.
        return Optional.of(oldDescriptor);
    }



}

/*
 * Creates panel widgets for the form designer under the id "panelWidgetFactory". New panels start
 * with default settings. Restored panels have their stored settings copied onto those defaults. A
 * panel binds no data fields, so rebinding keeps the descriptor as it is.
 */
package com.im.ijc.formview.widgets.panel;

import com.chemaxon.ijc.form.api.PanelWidget;
import com.google.common.base.Optional;
import com.im.df.api.ddl.DFField;
import com.im.ijc.core.api.views.DesignerHandleDescriptor;
import com.im.ijc.core.api.views.IJCWidget;
import com.im.ijc.widgets.common.GenericWidgetFactory;

import java.util.List;

import org.openide.util.NbBundle;

/**
 * Panel widget factory.
 *
 */
public class WBPanelFactory extends GenericWidgetFactory<PanelWidget> {
    private static final String FACTORY_ID= "panelWidgetFactory";

    /**
     * {@inheritDoc}
     * 
     * @return "panelWidgetFactory"
     */
    @Override
    public String getFactoryId() {
        return FACTORY_ID;
    }

    /**
     * {@inheritDoc}
     * 
     * @return new widget instance
     */
    @Override
    public IJCWidget.DesignerHandle createWidget(DesignerHandleDescriptor descriptor) {
        // The panel loads its own default settings in its constructor.
        return new WBPanel(descriptor);
    }

    /**
     * @return i18n'ed name of the factory
     */
    @Override
    public String getDisplayName() {
        return NbBundle.getMessage(WBPanelFactory.class, "LBL_WBPanelFactory");
    }

    @Override
    public IJCWidget.DesignerHandle restoreWidget(DesignerHandleDescriptor descriptor) {
        WBPanel panel = new WBPanel(descriptor);
        // Only non-null stored values replace the defaults; the cast fails if the descriptor
        // carries settings of another type.
        panel.setPanelSettings((WBPanelSettings) descriptor.getSettings());
        return panel;
    }

    /**
     * Do nothing.
     * 
     * @param descriptor
     * @param formBoundFields
     * @return descriptor
     */
    @Override
    public Optional<DesignerHandleDescriptor> askRebind(DesignerHandleDescriptor descriptor,
            List<? extends DFField> formBoundFields) {
        // Nothing to rebind, so the same descriptor is returned as the accepted result.
        return Optional.of(descriptor);
    }
}

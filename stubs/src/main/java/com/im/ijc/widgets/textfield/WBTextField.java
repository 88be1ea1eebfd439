// Stand-in for the host application's API (not part of this module): the text field widget showing one field's value.
package com.im.ijc.widgets.textfield;

import com.chemaxon.ijc.form.api.TextFieldWidget;
import com.im.commons.ui.Fonts;
import com.im.df.api.capabilities.DFFieldDataTypeCapability;
import com.im.df.api.ddl.DFCapability;
import com.im.df.api.ddl.DFField;
import com.im.df.api.ddl.DFSchema;
import com.im.df.api.dml.DFResultSet;
import com.im.ijc.core.api.renderers.IJCWidgetTextRenderer;
import com.im.ijc.core.api.renderers.RenderersRegistry;
import com.im.ijc.core.api.views.DesignerHandleDescriptor;
import com.im.ijc.core.api.views.IJCWidget;
import com.im.ijc.jrprinting.JRNamespaceContext;
import com.im.ijc.jrprinting.JRPrintable;
import com.im.ijc.jrprinting.JRXMLTemplateBuilder;
import com.im.ijc.widgets.abstractwidget.RowFollowingWidget;
import com.im.ijc.widgets.abstractwidget.WidgetSettingsWithRenderer;
import com.jamesmurty.utils.XMLBuilder;

import java.awt.Color;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.geom.Rectangle2D;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.xml.xpath.XPathExpressionException;

import net.sf.jasperreports.engine.JRException;

/**
 * Browse mode: the bound field's value in the current row, following row and value changes and
 * written back on Enter or when the focus leaves. Query mode: an empty text field (its Queryable is
 * in the lookup). Design mode: the field's name.
 */
final class WBTextField extends RowFollowingWidget<WidgetSettingsWithRenderer<IJCWidgetTextRenderer>> implements JRPrintable {

    private static final Logger LOG = Logger.getLogger(WBTextField.class.getName());
    private static final String DATE_PATTERN = "yyyy-MM-dd";

    private final WidgetSettingsWithRenderer<IJCWidgetTextRenderer> settings;
    private final JTextField browseField = new JTextField(12);
    private final JTextField queryField = new JTextField(12);
    private final JTextField designField = new JTextField(12);

    @SuppressWarnings("unchecked")
    WBTextField(DesignerHandleDescriptor descriptor) {
        super(descriptor);
        settings = descriptor.getSettings() instanceof WidgetSettingsWithRenderer
                ? (WidgetSettingsWithRenderer<IJCWidgetTextRenderer>) descriptor.getSettings() : newSettings();
        Font font = settings.getRenderer() == null ? null : Fonts.toAwtFont(settings.getRenderer().getFont());
        if (font != null) {
            browseField.setFont(font);
            queryField.setFont(font);
            designField.setFont(font);
        }
        DFField field = getField();
        designField.setText(field != null ? field.getName() : "(no field)");
        designField.setEditable(false);
        browseField.setEditable(field != null);
        browseField.addActionListener(e -> commit());
        browseField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                commit();
            }
        });
        getLookupContent().add(new IJCWidget.Queryable() {
            @Override
            public JComponent getQueryModeComponent() {
                return queryField;
            }

            /** None when the bound field is not queryable: the form shows its placeholder instead. */
            @Override
            public JComponent getEditQueryComponent() {
                DFField field = getField();
                return field == null || field.isQueryable() ? queryField : null;
            }
        });
    }

    private WidgetSettingsWithRenderer<IJCWidgetTextRenderer> newSettings() {
        TextFieldWidget w = new TextFieldWidget();
        DFSchema schema = getView() == null ? null : getView().getDataTree().getSchema();
        WidgetSettingsWithRenderer<IJCWidgetTextRenderer> s = new WidgetSettingsWithRenderer<>(w, schema);
        s.setRenderer(RenderersRegistry.getDefault().getWidgetTextRenderer(w.getRenderer(), null, schema, null));
        return s;
    }

    private DFField getField() {
        return getBoundFields().isEmpty() ? null : getBoundFields().get(0);
    }

    @Override
    public WidgetSettingsWithRenderer<IJCWidgetTextRenderer> getWidgetSettings() {
        return settings;
    }

    @Override
    public boolean isFocusable() {
        return true;
    }

    @Override
    public JComponent getBrowseModeComponent() {
        return browseField;
    }

    @Override
    public JComponent getBuildModeRenderer() {
        return designField;
    }

    /** Shows the bound field's value in the current row. */
    @Override
    protected void showData() {
        browseField.setText(currentText());
    }

    private String currentText() {
        DFResultSet.VertexState vs = getVertexState();
        DFField field = getField();
        return toText(vs != null && field != null ? vs.getValue(field) : null);
    }

    /** Writes the edited text into the current row when it differs from the shown value. */
    private void commit() {
        DFResultSet.VertexState vs = getVertexState();
        DFField field = getField();
        if (vs == null || field == null || vs.getCurrentRow() < 0) {
            return;
        }
        String text = browseField.getText();
        if (text.equals(toText(vs.getValue(field)))) {
            return;
        }
        try {
            vs.setValue(field, parse(text, dataType(field)));
        } catch (ReflectiveOperationException | ParseException | RuntimeException ex) {
            LOG.log(Level.INFO, "Not a value of field {0}: {1}", new Object[]{field.getName(), text});
            Toolkit.getDefaultToolkit().beep();
            browseField.setText(currentText());
        }
    }

    private static Class<?> dataType(DFField field) {
        for (DFCapability c : field.getCapabilities()) {
            if (c instanceof DFFieldDataTypeCapability) {
                return ((DFFieldDataTypeCapability) c).getType();
            }
        }
        return String.class;
    }

    private static String toText(Object value) {
        if (value == null) {
            return "";
        }
        return value instanceof Date ? new SimpleDateFormat(DATE_PATTERN).format((Date) value) : value.toString();
    }

    /** Empty text is null; other types are made with their static valueOf(String). */
    private static Object parse(String text, Class<?> type) throws ReflectiveOperationException, ParseException {
        if (text.isEmpty()) {
            return null;
        }
        if (type == null || type == String.class || type == Object.class) {
            return text;
        }
        if (Date.class.isAssignableFrom(type)) {
            return new SimpleDateFormat(DATE_PATTERN).parse(text.trim());
        }
        return type.getMethod("valueOf", String.class).invoke(null, text.trim());
    }

    @Override
    public void getTemplate(JRXMLTemplateBuilder builder, Rectangle2D printPosition, double lineWidthTop,
            double lineWidthLeft, double lineWidthBottom, double lineWidthRight) throws JRException {
        getTemplate(builder, printPosition, true);
    }

    /** A static text with the current value in the widget's font. */
    @Override
    public void getTemplate(JRXMLTemplateBuilder builder, Rectangle2D printPosition, boolean isCell) throws JRException {
        try {
            XMLBuilder band = builder.getXMLBuilder().xpathFind("/jr:jasperReport/jr:detail/jr:band",
                    new JRNamespaceContext());
            XMLBuilder textElement = builder.addReportElement(band.e("staticText"), printPosition, Color.BLACK, null)
                    .up().e("textElement");
            builder.addFont(textElement, browseField.getFont()).up().e("text").t(currentText());
        } catch (XPathExpressionException ex) {
            throw new JRException(ex);
        }
    }
}

/*
 * Builds the editable settings object for a form widget from its type id. getWidgetSettings maps
 * each WidgetTypeId to a settings class and casts the widget to the matching API type. Chart
 * widgets are further dispatched by their concrete class. Single-field widgets that use renderers
 * get a WidgetSettingsWithRenderer whose renderer is resolved from RenderersRegistry using the
 * widget's renderer and field together with the schema and classifier. Unhandled type ids throw
 * IllegalArgumentException, and unhandled chart classes throw IllegalStateException.
 */
package com.im.ijc.formview.widgets;

import com.chemaxon.ijc.commons.datarequest.api.FieldReference;
import com.chemaxon.ijc.form.api.AbstractSingleFieldWidget;
import com.chemaxon.ijc.form.api.AbstractSingleFieldWidgetWithRenderer;
import com.chemaxon.ijc.form.api.AbstractWidget;
import com.chemaxon.ijc.form.api.BoxPlotWidget;
import com.chemaxon.ijc.form.api.ButtonWidget;
import com.chemaxon.ijc.form.api.CanvasWidget;
import com.chemaxon.ijc.form.api.HistogramWidget;
import com.chemaxon.ijc.form.api.LabelWidget;
import com.chemaxon.ijc.form.api.MolMatrixWidget;
import com.chemaxon.ijc.form.api.PanelWidget;
import com.chemaxon.ijc.form.api.RadarChartWidget;
import com.chemaxon.ijc.form.api.ScatterPlotWidget;
import com.chemaxon.ijc.form.api.SheetWidget;
import com.chemaxon.ijc.form.api.TabbedPaneWidget;
import com.chemaxon.ijc.form.api.TableWidget;
import com.chemaxon.ijc.form.api.TreeTableWidget;
import com.chemaxon.ijc.form.api.WidgetTypeId;
import com.chemaxon.ijc.form.api.renderers.Renderer;
import com.im.df.api.ddl.DFSchema;
import com.im.ijc.cf.api.CFClassifier;
import com.im.ijc.core.api.renderers.IJCWidgetRenderer;
import com.im.ijc.core.api.renderers.IJCWidgetTextRenderer;
import com.im.ijc.core.api.renderers.RenderersRegistry;
import com.im.ijc.formview.widgets.panel.WBPanelSettings;
import com.im.ijc.formview.widgets.tabbedpane.WBTabbedPaneSettings;
import com.im.ijc.widgets.abstractwidget.CommonWidgetSettings;
import com.im.ijc.widgets.abstractwidget.WidgetSettings;
import com.im.ijc.widgets.abstractwidget.WidgetSettingsWithRenderer;
import com.im.ijc.widgets.button.ButtonSettings;
import com.im.ijc.widgets.canvas.CanvasSettings;
import com.im.ijc.widgets.chart.ChartSettings;
import com.im.ijc.widgets.chart.boxplot.BoxPlotSettings;
import com.im.ijc.widgets.chart.histogram.HistogramSettings;
import com.im.ijc.widgets.chart.radar.RadarChartSettings;
import com.im.ijc.widgets.chart.scatter.ScatterPlotSettings;
import com.im.ijc.widgets.label.WBLabelSettings;
import com.im.ijc.widgets.molmatrix.MolMatrixSettings;
import com.im.ijc.widgets.outline.OutlineSettings;
import com.im.ijc.widgets.sheet.WBSheetSettings;
import com.im.ijc.widgets.table.settings.WBTableSettings;

public final class WidgetSettingsFactory {

    private WidgetSettingsFactory() {
    }

    /**
     * The label, panel and tabbed-pane settings get only the widget, the outline, button, canvas,
     * checkbox, list and chart settings also get the schema, and the classifier goes only to the
     * table, mol matrix and sheet settings and to renderer lookup. Each cast assumes the type id
     * matches the widget's class; a mismatch throws ClassCastException.
     */
    public static CommonWidgetSettings<?> getWidgetSettings(AbstractWidget widget, final DFSchema schema,
            final CFClassifier classifier) {
        // If findType returns null, the switch throws NullPointerException before reaching the
        // default branch.
        final WidgetTypeId type = WidgetTypeId.findType(widget.getTypeId());
        switch (type) {
            case TABLE_WIDGET:
                return new WBTableSettings((TableWidget) widget, schema, classifier);
            case OUTLINE_WIDGET:
                return new OutlineSettings((TreeTableWidget) widget, schema);
            case MOL_MATRIX_WIDGET:
                return new MolMatrixSettings((MolMatrixWidget) widget, schema, classifier);
            case SHEET_WIDGET:
                return new WBSheetSettings((SheetWidget) widget, schema, classifier);
            case LABEL_WIDGET:
                return new WBLabelSettings((LabelWidget) widget);
            case BUTTON_WIDGET:
                return new ButtonSettings((ButtonWidget) widget, schema);
            case CANVAS_WIDGET:
                return new CanvasSettings((CanvasWidget) widget, schema);
            case PANEL_WIDGET:
                return new WBPanelSettings((PanelWidget) widget);
            case TABBED_PANE_WIDGET:
                return new WBTabbedPaneSettings((TabbedPaneWidget) widget);
            // One chart type id covers several chart classes, so getChartSettings picks the
            // settings class by instanceof.
            case CHART_WIDGET:
                return getChartSettings(widget, schema);
            // Checkbox and list widgets get plain WidgetSettings with no renderer attached.
            case CHECKBOX_WIDGET:
                return new WidgetSettings((AbstractSingleFieldWidget) widget, schema);
            // Date pane, text area and text field use a text renderer, while molecule pane and web
            // browser use the general renderer.
            case DATE_PANE_WIDGET:
                return getSettingsWithTextRenderer(
                        (AbstractSingleFieldWidgetWithRenderer) widget, schema, classifier);
            case LIST_WIDGET:
                return new WidgetSettings((AbstractSingleFieldWidget) widget, schema);
            case MOLECULE_PANE_WIDGET:
                return getSettingsWithRenderer(
                        (AbstractSingleFieldWidgetWithRenderer) widget, schema, classifier);
            case TEXT_AREA_WIDGET:
                return getSettingsWithTextRenderer(
                        (AbstractSingleFieldWidgetWithRenderer) widget, schema, classifier);
            case TEXT_FIELD_WIDGET:
                return getSettingsWithTextRenderer(
                        (AbstractSingleFieldWidgetWithRenderer) widget, schema, classifier);
            case WEB_BROWSER_WIDGET:
                return getSettingsWithRenderer(
                        (AbstractSingleFieldWidgetWithRenderer) widget, schema, classifier);
            default:
                throw new IllegalArgumentException("Unexpected widget type " + widget.getTypeId());
        }
    }

    /**
     * Differs from getSettingsWithRenderer only in asking the registry for a text renderer and in
     * the resulting type parameter.
     */
    private static WidgetSettingsWithRenderer<IJCWidgetTextRenderer> getSettingsWithTextRenderer(AbstractSingleFieldWidgetWithRenderer widget, final DFSchema schema,
            final CFClassifier classifier) {
        WidgetSettingsWithRenderer<IJCWidgetTextRenderer> result = new WidgetSettingsWithRenderer<>(widget, schema);
        Renderer renderer = widget.getRenderer();
        FieldReference field = widget.getField();
        result.setRenderer(RenderersRegistry.getDefault().getWidgetTextRenderer(
                renderer, field, schema, classifier));
        return result;
    }

    private static WidgetSettingsWithRenderer<IJCWidgetRenderer> getSettingsWithRenderer(AbstractSingleFieldWidgetWithRenderer widget, final DFSchema schema,
            final CFClassifier classifier) {
        WidgetSettingsWithRenderer<IJCWidgetRenderer> result = new WidgetSettingsWithRenderer<>(widget, schema);
        Renderer renderer = widget.getRenderer();
        FieldReference field = widget.getField();
        result.setRenderer(RenderersRegistry.getDefault().getWidgetRenderer(
                renderer, field, schema, classifier));
        return result;
    }

    /**
     * The instanceof checks run in order, so if a widget matched more than one chart class, the
     * first branch would win.
     */
    private static ChartSettings<?, ?> getChartSettings(AbstractWidget widget, final DFSchema schema) {
        if (widget instanceof ScatterPlotWidget) {
            return new ScatterPlotSettings((ScatterPlotWidget) widget, schema);
        } else if (widget instanceof HistogramWidget) {
            return new HistogramSettings((HistogramWidget) widget, schema);
        } else if (widget instanceof BoxPlotWidget) {
            return new BoxPlotSettings((BoxPlotWidget) widget, schema);
        } else if (widget instanceof RadarChartWidget) {
            return new RadarChartSettings((RadarChartWidget) widget, schema);
        } else {
            throw new IllegalStateException("Unexpected type chart widget: " + widget);
        }
    }
}

// Stand-in for the host application's API (not part of this module): the kinds of forms-model widgets and their type ids.
package com.chemaxon.ijc.form.api;

/**
 * A widget's type id is the id of the widget factory that makes it. Chart widgets share one kind but
 * keep one type id per chart class.
 */
public enum WidgetTypeId {
    TABLE_WIDGET("tableWidgetFactory"),
    OUTLINE_WIDGET("outlineWidgetFactory"),
    MOL_MATRIX_WIDGET("molMatrixWidgetFactory"),
    SHEET_WIDGET("sheetWidgetFactory"),
    LABEL_WIDGET("labelWidgetFactory"),
    BUTTON_WIDGET("buttonWidgetFactory"),
    CANVAS_WIDGET("canvasWidgetFactory"),
    PANEL_WIDGET("panelWidgetFactory"),
    TABBED_PANE_WIDGET("tabbedPaneWidgetFactory"),
    CHART_WIDGET("scatterPlotWidgetFactory", "histogramWidgetFactory", "radarChartWidgetFactory", "boxPlotWidgetFactory"),
    CHECKBOX_WIDGET("checkBoxWidgetFactory"),
    DATE_PANE_WIDGET("datePaneWidgetFactory"),
    LIST_WIDGET("listWidgetFactory"),
    MOLECULE_PANE_WIDGET("moleculePaneWidgetFactory"),
    TEXT_AREA_WIDGET("textAreaWidgetFactory"),
    TEXT_FIELD_WIDGET("textFieldWidgetFactory"),
    WEB_BROWSER_WIDGET("webBrowserWidgetFactory");

    private final String[] ids;

    WidgetTypeId(String... ids) {
        this.ids = ids;
    }

    /** The (first) type id of this kind. */
    public String getId() {
        return ids[0];
    }

    /** The kind of the given type id, null when unknown. */
    public static WidgetTypeId findType(String typeId) {
        for (WidgetTypeId type : values()) {
            for (String id : type.ids) {
                if (id.equals(typeId)) {
                    return type;
                }
            }
        }
        return null;
    }
}

// Stand-in for the host application's API (not part of this module): a widget that writes itself into a print template.
package com.im.ijc.jrprinting;

import java.awt.geom.Rectangle2D;

import net.sf.jasperreports.engine.JRException;

/**
 * Widgets that add their own elements to the detail band of the JRXML template.
 */
public interface JRPrintable {

    /** Printed in a cell with the given frame line widths. */
    void getTemplate(JRXMLTemplateBuilder builder, Rectangle2D printPosition, double lineWidthTop,
            double lineWidthLeft, double lineWidthBottom, double lineWidthRight) throws JRException;

    void getTemplate(JRXMLTemplateBuilder builder, Rectangle2D printPosition, boolean isCell) throws JRException;
}

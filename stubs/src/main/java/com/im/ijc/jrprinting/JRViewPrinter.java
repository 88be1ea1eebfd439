// Stand-in for the host application's API (not part of this module): prints a form through JasperReports into a PDF file.
package com.im.ijc.jrprinting;

import com.im.ijc.core.api.views.AbstractViewTopComponent;
import com.im.ijc.core.api.views.IJCWidget;
import com.im.ijc.core.api.views.VisualWidgetHandle;
import com.im.ijc.core.api.views.WidgetContainer;
import com.jamesmurty.utils.XMLBuilder;

import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.xpath.XPathExpressionException;

import net.sf.jasperreports.engine.DefaultJasperReportsContext;
import net.sf.jasperreports.engine.JREmptyDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;

/**
 * The printer is a device the stand-in does not drive: the form's template is built from its widgets
 * (nested containers included), compiled, filled with one empty record and exported to a PDF file
 * in the temp directory, whose path is logged.
 */
public final class JRViewPrinter {

    private static final Logger LOG = Logger.getLogger(JRViewPrinter.class.getName());

    private JRViewPrinter() {
    }

    public static void print(WidgetContainer container, AbstractViewTopComponent.PrintType printType) {
        try {
            JRXMLTemplateBuilder builder = new JRXMLTemplateBuilder(container.getName());
            addWidgets(builder, container, 0, 0);
            String jrxml = builder.toJRXML();
            // Fonts the PDF library does not know fall back to its default font instead of failing.
            DefaultJasperReportsContext.getInstance().setProperty("net.sf.jasperreports.awt.ignore.missing.font", "true");
            JasperReport report = JasperCompileManager.compileReport(
                    new ByteArrayInputStream(jrxml.getBytes(StandardCharsets.UTF_8)));
            JasperPrint print = JasperFillManager.fillReport(report, new HashMap<>(), new JREmptyDataSource(1));
            File pdf = File.createTempFile("form-print-", ".pdf");
            JasperExportManager.exportReportToPdfFile(print, pdf.getPath());
            LOG.log(Level.INFO, "Printed form {0} ({1}) to {2}", new Object[]{container.getName(), printType, pdf});
        } catch (Exception ex) {
            LOG.log(Level.WARNING, "Printing failed", ex);
        }
    }

    /** Widgets at their places inside their borders, shifted by the enclosing containers' offsets. */
    private static void addWidgets(JRXMLTemplateBuilder builder, WidgetContainer container, double dx, double dy)
            throws JRException, XPathExpressionException {
        for (VisualWidgetHandle h : container.getWidgets(false)) {
            if (h == null) {
                continue;
            }
            Rectangle p = h.getPosition();
            int b = h.getBorderSize();
            Rectangle2D r = new Rectangle2D.Double(p.x + b + dx, p.y + b + dy, p.width - 2 * b, p.height - 2 * b);
            IJCWidget.DesignerHandle w = h.getWidget();
            if (w instanceof JRPrintable) {
                ((JRPrintable) w).getTemplate(builder, r, false);
            } else {
                XMLBuilder band = builder.getXMLBuilder().xpathFind("/jr:jasperReport/jr:detail/jr:band",
                        new JRNamespaceContext());
                builder.addReportElement(band.e("rectangle"), r, null, null).up()
                        .e("graphicElement").e("pen").a("lineWidth", "1").a("lineColor", "#CCCCCC");
            }
        }
        for (WidgetContainer c : container.getContainers(false)) {
            VisualWidgetHandle cw = c.getContainerWidget();
            if (cw != null) {
                Insets in = c.getInsets();
                Rectangle p = cw.getPosition();
                addWidgets(builder, c, dx + p.x + cw.getBorderSize() + in.left, dy + p.y + cw.getBorderSize() + in.top);
            }
        }
    }
}

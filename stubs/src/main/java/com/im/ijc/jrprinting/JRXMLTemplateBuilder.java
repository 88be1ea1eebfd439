// Stand-in for the host application's API (not part of this module): builds a JasperReports JRXML template of one page.
package com.im.ijc.jrprinting;

import com.jamesmurty.utils.XMLBuilder;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.Rectangle2D;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPathExpressionException;

/**
 * A jasperReport document (JRXML namespace) with one detail band. Elements are added by the widgets;
 * the builder remembers how far they reach, so toJRXML sizes the band and the page to fit them.
 */
public class JRXMLTemplateBuilder {

    private static final int MARGIN = 20;

    private final XMLBuilder root;
    private double maxX = 1;
    private double maxY = 1;

    public JRXMLTemplateBuilder(String reportName) throws ParserConfigurationException {
        root = XMLBuilder.create("jasperReport", JRNamespaceContext.NAMESPACE)
                .a("name", reportName == null || reportName.isEmpty() ? "form" : reportName)
                .e("detail").e("band").a("height", "1").up().up();
    }

    /** The document's root element (jasperReport). */
    public XMLBuilder getXMLBuilder() {
        return root;
    }

    /** Adds a reportElement child to element and returns it; colours may be null. */
    public XMLBuilder addReportElement(XMLBuilder element, Rectangle2D position, Color foreground, Color background) {
        long x = Math.max(0, Math.round(position.getX()));
        long y = Math.max(0, Math.round(position.getY()));
        long w = Math.max(1, Math.round(position.getWidth()));
        long h = Math.max(1, Math.round(position.getHeight()));
        maxX = Math.max(maxX, x + w);
        maxY = Math.max(maxY, y + h);
        XMLBuilder re = element.e("reportElement").a("x", Long.toString(x)).a("y", Long.toString(y))
                .a("width", Long.toString(w)).a("height", Long.toString(h))
                .a("mode", background == null ? "Transparent" : "Opaque");
        if (foreground != null) {
            re.a("forecolor", hex(foreground));
        }
        if (background != null) {
            re.a("backcolor", hex(background));
        }
        return re;
    }

    /** Adds a font child to element (a textElement) and returns element, as callers go on from it. */
    public XMLBuilder addFont(XMLBuilder element, Font font) {
        return element.e("font").a("fontName", font.getFamily()).a("size", Integer.toString(font.getSize()))
                .a("isBold", Boolean.toString(font.isBold())).a("isItalic", Boolean.toString(font.isItalic())).up();
    }

    /** Sizes band and page to the elements and returns the document text. */
    public String toJRXML() throws XPathExpressionException, TransformerException {
        int width = (int) Math.ceil(maxX);
        int height = (int) Math.ceil(maxY);
        root.a("columnWidth", Integer.toString(width))
                .a("pageWidth", Integer.toString(width + 2 * MARGIN))
                .a("pageHeight", Integer.toString(height + 2 * MARGIN));
        for (String side : new String[]{"leftMargin", "rightMargin", "topMargin", "bottomMargin"}) {
            root.a(side, Integer.toString(MARGIN));
        }
        root.xpathFind("/jr:jasperReport/jr:detail/jr:band", new JRNamespaceContext()).a("height", Integer.toString(height));
        return root.asString();
    }

    private static String hex(Color c) {
        return String.format("#%06X", c.getRGB() & 0xFFFFFF);
    }
}

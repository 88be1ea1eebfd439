package com.im.ijc.formview.fonts;

import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Rewrites the font values in a saved form configuration without loading the form: each part's
 * font attribute is replaced by the updater's answer, and everything else is written back as read.
 * The configuration is the XML of the forms model, where each font is an attribute (empty for the
 * default font, so those are replaced too).
 */
final class FormUpdater {

    /** Gives the new value of a font attribute from its current value. */
    interface Updater {
        String apply(String value);
    }

    private final Updater updater;
    private final Document document;

    FormUpdater(Updater updater, InputStream configuration) throws IOException {
        this.updater = updater;
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            this.document = dbf.newDocumentBuilder().parse(configuration);
        } catch (ParserConfigurationException | SAXException ex) {
            throw new IOException("Cannot read the view configuration", ex);
        }
    }

    /** The fonts of the single-field widgets' renderers: {@code renderer/@font}. */
    void updateRenderers() {
        update("renderer", "font");
    }

    /** The tables' header fonts: {@code widget/@headerFont}. */
    void updateTableHeader() {
        update("widget", "headerFont");
    }

    /** The widgets' border title fonts (panel titles, tab titles): {@code widget/@titleFont}. */
    void updateWidgetBorders() {
        update("widget", "titleFont");
    }

    /** The conditional formatting fonts: {@code conditionalFormatting/rule/@font}. */
    void updateCF() {
        NodeList cfs = document.getElementsByTagName("conditionalFormatting");
        for (int i = 0; i < cfs.getLength(); i++) {
            update((Element) cfs.item(i), "rule", "font");
        }
    }

    void write(Writer out) throws TransformerException {
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(out));
    }

    private void update(String element, String attribute) {
        update(document.getDocumentElement(), element, attribute);
    }

    /** Only elements that have the attribute: a widget without a title font is not given one. */
    private void update(Element root, String element, String attribute) {
        NodeList elements = root.getElementsByTagName(element);
        for (int i = 0; i < elements.getLength(); i++) {
            Element e = (Element) elements.item(i);
            if (e.hasAttribute(attribute)) {
                e.setAttribute(attribute, updater.apply(e.getAttribute(attribute)));
            }
        }
    }
}

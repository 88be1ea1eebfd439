// Stand-in for the host application's API (not part of this module): a form's model, saved as XML in the view's configuration.
package com.chemaxon.ijc.form.api;

import com.im.ijc.cf.api.CFClassifier;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * The saved form: scene settings, conditional formatting, script hooks and widgets. {@link #toXml()}
 * writes and {@link #load(String)} reads the one XML format:
 * <pre>
 * form(id, background, borderSize, internalBorderSpacing)
 *   layout?  conditionalFormatting? (rule(condition, font))*  scriptHooks? (hook(name)text*, script?)
 *   widgets (widget(type, id, x, y, width, height, borderSize, ...))*
 * </pre>
 * Every font value is an attribute holding "name style size" (empty = default font), so tools can
 * rewrite fonts in the XML: renderer/@font, widget/@headerFont, widget/@titleFont, rule/@font.
 */
public class Form implements View {

    /** Every widget class the form can read; its type id picks it. */
    private static final List<Supplier<AbstractWidget>> WIDGET_TYPES = List.of(
            TextFieldWidget::new, PanelWidget::new, TabbedPaneWidget::new, TableWidget::new,
            SheetWidget::new, TreeTableWidget::new, LabelWidget::new, ButtonWidget::new, CanvasWidget::new,
            MolMatrixWidget::new, BoxPlotWidget::new, HistogramWidget::new, RadarChartWidget::new,
            ScatterPlotWidget::new);

    private String id;
    private FormLayout layout;
    private String backgroundColor = getDefaultBackgroundColor();
    private int borderSize;
    private boolean internalBorderSpacingOn;
    private CFClassifier conditionalFormatting;
    private Map<String, String> scriptHooks = new LinkedHashMap<>();
    private String script;
    private List<AbstractWidget> widgets = new ArrayList<>();

    public Form() {
    }

    public static String getDefaultBackgroundColor() {
        return "#ffffff";
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLayout(FormLayout layout) {
        this.layout = layout;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String hexColor) {
        this.backgroundColor = hexColor;
    }

    public int getBorderSize() {
        return borderSize;
    }

    public void setBorderSize(int borderSize) {
        this.borderSize = borderSize;
    }

    public boolean isInternalBorderSpacingOn() {
        return internalBorderSpacingOn;
    }

    public void setInternalBorderSpacingOn(boolean on) {
        this.internalBorderSpacingOn = on;
    }

    /** Null when the form carries no conditional formatting. */
    public CFClassifier getConditionalFormatting() {
        return conditionalFormatting;
    }

    public void setConditionalFormatting(CFClassifier classifier) {
        this.conditionalFormatting = classifier;
    }

    public void setScriptHooks(Map<String, String> hooks, String script) {
        this.scriptHooks = hooks == null ? new LinkedHashMap<>() : new LinkedHashMap<>(hooks);
        this.script = script;
    }

    /** Hook name to hook code, as given to setScriptHooks. */
    public Map<String, String> getScriptHooks() {
        return Collections.unmodifiableMap(scriptHooks);
    }

    public String getScript() {
        return script;
    }

    public List<? extends AbstractWidget> getWidgets() {
        return widgets;
    }

    public void setWidgets(List<? extends AbstractWidget> widgets) {
        this.widgets = new ArrayList<>(widgets);
    }

    @Override
    public String toXml() {
        Document doc = newDocument();
        Element root = doc.createElement("form");
        setAttribute(root, "id", id);
        setAttribute(root, "background", backgroundColor);
        root.setAttribute("borderSize", Integer.toString(borderSize));
        root.setAttribute("internalBorderSpacing", Boolean.toString(internalBorderSpacingOn));
        doc.appendChild(root);
        if (layout != null) {
            root.appendChild(doc.createElement("layout"));
        }
        if (conditionalFormatting != null) {
            Element cf = doc.createElement("conditionalFormatting");
            for (CFClassifier.Rule rule : conditionalFormatting.getRules()) {
                Element r = doc.createElement("rule");
                setAttribute(r, "condition", rule.getCondition());
                setFont(r, "font", rule.getFont());
                cf.appendChild(r);
            }
            root.appendChild(cf);
        }
        Element hooks = doc.createElement("scriptHooks");
        for (Map.Entry<String, String> hook : scriptHooks.entrySet()) {
            Element h = doc.createElement("hook");
            h.setAttribute("name", hook.getKey());
            h.setTextContent(hook.getValue());
            hooks.appendChild(h);
        }
        if (script != null) {
            Element s = doc.createElement("script");
            s.setTextContent(script);
            hooks.appendChild(s);
        }
        root.appendChild(hooks);
        root.appendChild(writeWidgets(doc, "widgets", widgets));
        try {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.INDENT, "yes");
            t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            StringWriter out = new StringWriter();
            t.transform(new DOMSource(doc), new StreamResult(out));
            return out.toString();
        } catch (TransformerException ex) {
            throw new IllegalStateException("Cannot write form", ex);
        }
    }

    /** Reads what toXml wrote; null or blank text (a view never saved) gives null. */
    public static Form load(String settings) throws IOException {
        if (settings == null || settings.isBlank()) {
            return null;
        }
        Element root;
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            root = dbf.newDocumentBuilder().parse(new InputSource(new StringReader(settings))).getDocumentElement();
        } catch (ParserConfigurationException | SAXException ex) {
            throw new IOException("Cannot read form", ex);
        }
        if (!"form".equals(root.getTagName())) {
            throw new IOException("Not a form: " + root.getTagName());
        }
        Form form = new Form();
        form.id = getAttribute(root, "id");
        form.backgroundColor = getAttribute(root, "background");
        form.borderSize = getInt(root, "borderSize");
        form.internalBorderSpacingOn = Boolean.parseBoolean(root.getAttribute("internalBorderSpacing"));
        if (child(root, "layout") != null) {
            form.layout = new FormLayout();
        }
        Element cf = child(root, "conditionalFormatting");
        if (cf != null) {
            form.conditionalFormatting = new CFClassifier();
            for (Element r : children(cf, "rule")) {
                form.conditionalFormatting.addRule(new CFClassifier.Rule(getAttribute(r, "condition"), getFont(r, "font")));
            }
        }
        Element hooks = child(root, "scriptHooks");
        if (hooks != null) {
            for (Element h : children(hooks, "hook")) {
                form.scriptHooks.put(h.getAttribute("name"), h.getTextContent());
            }
            Element s = child(hooks, "script");
            form.script = s == null ? null : s.getTextContent();
        }
        form.widgets = readWidgets(child(root, "widgets"));
        return form;
    }

    // ---- XML helpers shared by the widget classes of this package

    static Document newDocument() {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        } catch (ParserConfigurationException ex) {
            throw new IllegalStateException(ex);
        }
    }

    static Element writeWidget(Document doc, AbstractWidget widget) {
        Element e = doc.createElement("widget");
        widget.write(e);
        return e;
    }

    static AbstractWidget readWidget(Element e) throws IOException {
        String typeId = e.getAttribute("type");
        for (Supplier<AbstractWidget> type : WIDGET_TYPES) {
            AbstractWidget widget = type.get();
            if (widget.getTypeId().equals(typeId)) {
                widget.read(e);
                return widget;
            }
        }
        throw new IOException("Unknown widget type: " + typeId);
    }

    static Element writeWidgets(Document doc, String name, List<? extends AbstractWidget> widgets) {
        Element list = doc.createElement(name);
        for (AbstractWidget widget : widgets) {
            list.appendChild(writeWidget(doc, widget));
        }
        return list;
    }

    /** The widgets inside list (none when list is null). */
    static List<AbstractWidget> readWidgets(Element list) throws IOException {
        List<AbstractWidget> result = new ArrayList<>();
        if (list != null) {
            for (Element e : children(list, "widget")) {
                result.add(readWidget(e));
            }
        }
        return result;
    }

    /** Leaves out null values, so reading gives null back. */
    static void setAttribute(Element e, String name, String value) {
        if (value != null) {
            e.setAttribute(name, value);
        }
    }

    static String getAttribute(Element e, String name) {
        return e.hasAttribute(name) ? e.getAttribute(name) : null;
    }

    /** A font is always written (empty for the default font), so a font rewrite reaches every font value. */
    static void setFont(Element e, String name, String font) {
        e.setAttribute(name, font == null ? "" : font);
    }

    static String getFont(Element e, String name) {
        String font = e.getAttribute(name);
        return font.isEmpty() ? null : font;
    }

    /** Missing gives 0. */
    static int getInt(Element e, String name) throws IOException {
        String value = e.getAttribute(name);
        try {
            return value.isEmpty() ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException ex) {
            throw new IOException("Bad number in " + name + ": " + value, ex);
        }
    }

    static Element child(Element e, String name) {
        List<Element> found = children(e, name);
        return found.isEmpty() ? null : found.get(0);
    }

    static List<Element> children(Element e, String name) {
        List<Element> result = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element child && name.equals(child.getTagName())) {
                result.add(child);
            }
        }
        return result;
    }
}

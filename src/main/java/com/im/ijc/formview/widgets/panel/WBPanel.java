/*
 * A form-view panel widget that draws a titled border around its own SceneContainer and forwards
 * every designer, lifecycle and hierarchy call to that container, where the child widgets live.
 * The settings object supplies the title, title font and background. SettingsListener pushes each
 * setting change onto the border and the scene. SceneContainerSettingsListener copies background
 * changes made in the scene back into the settings without re-triggering the first listener. When
 * saved, toFormsModel rebuilds the forms-model panel from the container's current widget handles.
 * When printed, getTemplate adds a background rectangle and the title text to the report's detail
 * band.
 */
package com.im.ijc.formview.widgets.panel;

import com.chemaxon.ijc.form.api.AbstractWidget;
import com.chemaxon.ijc.form.api.PanelWidget;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.im.df.api.friend.data.ViewDataProvider;
import com.im.ijc.cf.api.CFClassifier;
import com.im.ijc.core.api.views.DesignerHandleDescriptor;
import com.im.ijc.core.api.views.IJCWidget;
import com.im.ijc.core.api.views.ViewMode;
import com.im.ijc.core.api.views.VisualWidgetHandle;
import com.im.ijc.core.api.views.WidgetContainer;
import com.im.ijc.formview.DesignerContainerHandle;
import com.im.ijc.formview.FormViewTopComponent;
import com.im.ijc.formview.FormWidgetContainer;
import com.im.ijc.formview.ui.SceneContainer;
import com.im.ijc.jrprinting.JRNamespaceContext;
import com.im.ijc.jrprinting.JRPrintable;
import com.im.ijc.jrprinting.JRXMLTemplateBuilder;
import com.im.ijc.widgets.abstractwidget.StaticWidget;
import com.im.ijc.widgets.abstractwidget.TitledIconBorder;
import com.jamesmurty.utils.XMLBuilder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.xml.xpath.XPathExpressionException;

import net.sf.jasperreports.engine.JRException;

/**
 * Panel widget with a titled border that hosts other widgets in its own
 * scene container.
 */
final class WBPanel
        extends StaticWidget<WBPanelSettings>
        implements DesignerContainerHandle<PanelWidget>, JRPrintable {

    /**
     * Created by setPanelSettings(null) in the constructor; later non-null settings are copied
     * into this object rather than replacing it.
     */
    private WBPanelSettings settings;
    private final PropertyChangeListener settingsListener;
    private final PropertyChangeListener sceneContainerSettingsListener;
    private final JPanel rootPanel;
    private final SceneContainer sceneContainer;
    /**
     * Null until attachParentSceneContainer is called; modeChanged dereferences it without a
     * check, so it must be attached before the panel leaves design mode.
     */
    private SceneContainer parentSceneContainer;

    /**
     * Scene container interface of the form view currently being restored, or
     * null if no form view is being restored.
     */
    private static SceneContainer.SceneContainerInterface restoringIface() {
        // Static so it can be evaluated inside the this(...) call, before any instance state
        // exists.
        FormViewTopComponent formView = FormViewTopComponent.getLocalRestoringFormView();
        return formView != null ? formView.getSceneContainerInterface() : null;
    }

    /**
     * Creates the panel using the scene container interface of the form view
     * being restored, if any.
     *
     * @param descriptor descriptor.
     */
    WBPanel(DesignerHandleDescriptor descriptor) {
        // If no form view is being restored this passes null, and the other constructor then takes
        // the interface from getForm().
        this(descriptor, restoringIface());
    }

    /**
     * Standard ctor.
     *
     */
    @VisibleForTesting
    WBPanel(DesignerHandleDescriptor descriptor,
            SceneContainer.SceneContainerInterface iface) {
        super(descriptor);
        // Default designer size of a freshly created panel: 400 wide, 300 high.
        this.getFormData().setPreferredSize(new Dimension(400, 300));

        rootPanel = new JPanel();
        rootPanel.setBorder(new TitledIconBorder());
        rootPanel.setLayout(new BorderLayout());

        // Fallback when no restoring form view supplied an interface; the cast throws
        // ClassCastException if the form is not a FormViewTopComponent.
        if (iface == null) {
            FormViewTopComponent formView = (FormViewTopComponent) getForm();
            iface = formView.getSceneContainerInterface();
        }
        // The inner container is owned by this panel and fills the centre of the bordered root
        // panel.
        sceneContainer = new SceneContainer(this, iface);
        rootPanel.add(sceneContainer.getRootComponent(), BorderLayout.CENTER);

        //settings listener
        settingsListener = new WBPanel.SettingsListener();
        //load initial settings
        setPanelSettings(null);
        //init sceneContainer listeners
        sceneContainerSettingsListener = new WBPanel.SceneContainerSettingsListener();
        // Registered after the default settings are loaded, so loading the defaults does not reach
        // this listener.
        sceneContainer.addSettingsPCL(sceneContainerSettingsListener);
    }

    /**
     * Sets and apply panel settings.
     *
     * @param s panel settings. If null load default settings.
     */
    void setPanelSettings(WBPanelSettings s) {
        // The listener is attached before the setters run, so each default value fires a change
        // that updates the border and background; setTitle(null) substitutes the localized default
        // title.
        if (s == null) {
            settings = new WBPanelSettings();
            settings.addPropertyChangeListener(settingsListener);
            settings.setBackgroundColor(null);
            settings.setTitle(null);
            settings.setTitleFont(null);
            settings.setName(null);
        } else {
            // Only non-null values are copied, so a null field in s keeps the current value; each
            // setter fires a change that the listener applies to the UI, and s itself is not kept.
            Color bgColor = s.getBackgroundColor();
            String title = s.getTitle();
            Font titleFont = s.getTitleFont();
            String name = s.getName();
            if (bgColor != null) {
                settings.setBackgroundColor(bgColor);
            }
            if (title != null) {
                settings.setTitle(title);
            }
            if (titleFont != null) {
                settings.setTitleFont(titleFont);
            }
            if (name != null) {
                settings.setName(name);
            }
        }
    }

    @Override
    public void attachParentSceneContainer(SceneContainer parentSceneContainer) {
        // Rejects null with a NullPointerException carrying the argument name.
        this.parentSceneContainer = Preconditions.checkNotNull(parentSceneContainer, "parentSceneContainer");
    }

    @Override
    protected void modeChanged(ViewMode oldMode, ViewMode newMode) {
        // Child widgets follow the panel's mode, and leaving design mode drops this panel from the
        // parent's designer selection.
        sceneContainer.setViewMode(newMode);
        if (newMode != ViewMode.DESIGN) {
            parentSceneContainer.getInterface().removeSelectedDesignerHandle(this);
        }
    }

    @Override
    public WBPanelSettings getWidgetSettings() {
        return settings;
    }

    @Override
    public JComponent getBrowseModeComponent() {
        return rootPanel;
    }

    @Override
    public JComponent getBuildModeRenderer() {
        // Rendering goes through the scene container as a DesignerContainerHandle, so this
        // single-renderer path is rejected.
        throw new IllegalStateException("This method should not be called "
                + "since this widget implements DesignerContainerHandle interface");
    }

    @Override
    public boolean isFocusable() {
        return false;
    }

    @Override
    public boolean isMultipleRow() {
        return true;
    }

    @Override
    public void release() {
        // Release order: detach both listeners, release child widgets only if they were activated,
        // dispose the container, then release the base widget.
        settings.removePropertyChangeListener(settingsListener);
        sceneContainer.removeSettingsPCL(sceneContainerSettingsListener);

        if (this.isActivated()) {
            sceneContainer.releaseWidgets();
        }
        sceneContainer.dispose();
        super.release();
    }

    @Override
    public void activate(ViewDataProvider vdp) {
        // The panel is activated first, then its children with the same data provider.
        super.activate(vdp);
        sceneContainer.activateWidgets(vdp);
    }

    @Override
    public void suspend() {
        // Only the children are suspended or resumed; false means suspend and true means resume.
        sceneContainer.resumeOrSuspendWidgets(false);
    }

    @Override
    public void resume() {
        sceneContainer.resumeOrSuspendWidgets(true);
    }

    @Override
    public boolean updateFocusedDesignerHandle(IJCWidget.DesignerHandle designerHandleToFocus) {
        return sceneContainer.updateFocusedDesignerHandleInHierarchy(designerHandleToFocus);
    }

    @Override
    public void updateSelectedDesignerHandleInHierarchy(Set<IJCWidget.DesignerHandle> selectedDesignerHandles) {
        sceneContainer.updateSelectedDesignerHandleInHierarchy(selectedDesignerHandles);
    }

    @Override
    public void collectAllDesignerHandlesInHierarchy(Collection<? super IJCWidget.DesignerHandle> allHandles) {
        sceneContainer.collectAllDesignerHandlesInHierarchy(allHandles);
    }

    @Override
    public boolean ignoreEventAtPoint(Component source) {
        return false;
    }

    @Override
    public Object findSceneContainerAtPoint(Component source) {
        return sceneContainer.findSceneContainerAtPoint(source);
    }

    @Override
    public IJCWidget.DesignerHandle findDesignerHandleAtPoint(MouseEvent event) {
        return sceneContainer.findDesignerHandleAtPoint(event);
    }

    @Override
    public void collectAllDependentDesignerHandlesInHierarchy(Set<IJCWidget.DesignerHandle> allHandlesToDelete, Collection<IJCWidget.DesignerHandle> rootHandlesToDelete) {
        sceneContainer.collectAllDependentDesignerHandlesInHierarchy(allHandlesToDelete, rootHandlesToDelete);
    }

    @Override
    public SceneContainer findDesignerHandleSceneContainer(IJCWidget.DesignerHandle handle) {
        return sceneContainer.findDesignerHandleSceneContainer(handle);
    }

    @Override
    public void setContainerSettings(PanelWidget widget, CFClassifier classifier) {
        sceneContainer.restore(this.getView(), widget.getWidgets(), classifier, widget.getPanelBorderSize(),
                widget.getBackgroundColor(), widget.isBorderSpacing());
    }

    @Override
    public IJCWidget.DesignerHandle findPreviousWidgetInHierarchy(IJCWidget.DesignerHandle currentFocus) {
        currentFocus = sceneContainer.findPreviousWidgetInHierarchy(currentFocus);
        // When the container has no earlier widget, focus moves back to the panel itself.
        return (currentFocus != null) ? currentFocus : this;
    }

    @Override
    public IJCWidget.DesignerHandle findNextWidgetInHierarchy(IJCWidget.DesignerHandle currentFocus) {
        // The panel is not one of its container's widgets, so it is replaced by null before the
        // container is asked for the next one.
        if (currentFocus == this) {
            currentFocus = null;
        }
        return sceneContainer.findNextWidgetInHierarchy(currentFocus);
    }

    @Override
    public boolean requestVisible(IJCWidget.DesignerHandle currentFocus) {
        // A null focus needs no scrolling, so it counts as visible.
        if (currentFocus == null) {
            return true;
        }
        return sceneContainer.requestVisible(currentFocus);
    }

    @Override
    public boolean containsWidgetInHierarchy(IJCWidget.DesignerHandle handle) {
        // A null handle is reported as contained.
        if (handle == null) {
            return true;
        }
        return sceneContainer.containsWidgetInHierarchy(handle);
    }

    @Override
    public Insets getInsets() {
        JComponent panel = getBrowseModeComponent();
        // The insets are those of the TitledIconBorder, so they follow the title font and size.
        return panel.getBorder().getBorderInsets(panel);
    }

    @Override
    public void getTemplate(JRXMLTemplateBuilder builder, Rectangle2D printPosition,
            double lineWidthTop, double lineWidthLeft,
            double lineWidthBottom, double lineWidthRight) throws JRException {
        // The per-side line widths are ignored; the panel is always printed through the cell
        // variant.
        getTemplate(builder, printPosition, true);
    }

    @Override
    public void getTemplate(JRXMLTemplateBuilder builder, Rectangle2D printPosition, boolean isCell) throws JRException {
        try {
            // A null title is printed and measured as an empty string.
            String title = Strings.nullToEmpty(settings.getTitle());

            // All elements are appended to the first detail band; an XPath failure is rethrown as
            // a JRException.
            XMLBuilder b = builder.getXMLBuilder().
                    xpathFind("/jr:jasperReport/jr:detail/jr:band", new JRNamespaceContext());
            //constants for template drawing
            final int WIDGET_LINE_THICKNESS = 1;
            // Margin of 2 keeps the rectangle's 1-unit pen inside the print area.
            final int ELEMENT_MARGIN = WIDGET_LINE_THICKNESS + 1;
            final String LINE_COLOR = "#CCCCCC";
            //these are some magic constants for title placement & positioning
            final int LINE_COLOR_PADDING_RIGHT = 2;
            final int TITLE_PADDING_LEFT = 4, TITLE_PADDING_RIGHT = 4;

            // The title prints in the font the border shows it in: the settings' title font, or
            // the look and feel's default when none is set. It is measured in that font too.
            Font titleFont = ((TitledIconBorder) rootPanel.getBorder()).getTitleFont();

            //draw background rectangle
            b = b.e("rectangle").a("radius", "1");
            {
                //actually, we want some margin on the borders so lets subtract margin from format
                b = builder.addReportElement(b,
                        new Rectangle2D.Double(printPosition.getX() + ELEMENT_MARGIN,
                                printPosition.getY() + ELEMENT_MARGIN + titleFont.getSize() / 2,
                                printPosition.getWidth() - 2 * ELEMENT_MARGIN,
                                printPosition.getHeight() - 2 * ELEMENT_MARGIN - titleFont.getSize() / 2),
                        null, settings.getBackgroundColor()).
                        up();
            }
            //draw graphics
            b = b.e("graphicElement").a("stretchType", "NoStretch").
                    e("pen").a("lineWidth", String.valueOf(WIDGET_LINE_THICKNESS)).
                    a("lineColor", LINE_COLOR).
                    up().up().up();
            // Example: a print area of (0,0,200,100), a 12-point font and a title 40 wide give a
            // rectangle at (2,8) sized 196x90 and a title box at (4,2) that is 48 wide; a 300-wide
            // title clamps to 194.
            b = b.e("staticText");
            {
                // Metrics come from the root panel, so the measured width matches how the border
                // draws the title on screen.
                FontMetrics fm = rootPanel.getFontMetrics(titleFont);
                // The title box starts at the top margin, above the rectangle's top edge, which is
                // shifted down by half the font size (integer division), so the title sits across
                // that edge. The box is given the same background colour as the rectangle.
                b = builder.addReportElement(b,
                        new Rectangle2D.Double(
                                printPosition.getX()
                                + ELEMENT_MARGIN + LINE_COLOR_PADDING_RIGHT,
                                printPosition.getY() + ELEMENT_MARGIN,
                                Math.min(fm.stringWidth(title)
                                        + TITLE_PADDING_LEFT + TITLE_PADDING_RIGHT,
                                        printPosition.getWidth()
                                        - 2 * ELEMENT_MARGIN - LINE_COLOR_PADDING_RIGHT),
                                fm.getHeight()), null, settings.getBackgroundColor()).
                        up().e("textElement");
                //set title font
                b = builder.addFont(b, titleFont).up();
                // The closing up() calls climb back out of the text and staticText elements so
                // later calls start from the band.
                b = b.e("text").text(title).up().up();
            }
        } catch (XPathExpressionException ex) {
            throw new JRException(ex);
        }
    }

    @Override
    public SceneContainer getSceneContainer() {
        return sceneContainer;
    }

    @Override
    public Iterable<SceneContainer> getAllSceneContainers() {
        // A panel has exactly one scene container.
        return Collections.singletonList(sceneContainer);
    }

    @Override
    public Dimension getMinimumSize() {
        // The panel cannot shrink below what its inner scene needs.
        return sceneContainer.getMinimumSize();
    }

    /**
     * Listens to widget settings changes and updates UI.
     *
     */
    private class SettingsListener
            implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Null events are ignored; any property name not handled below is also ignored.
            if (evt == null) {
                return;
            }

            String propName = evt.getPropertyName();
            if (WBPanelSettingsBeanInfo.PROP_BACKGROUND_COLOR.equals(propName)) {
                final Color newColor = (Color) evt.getNewValue();
                // Compared with the value already shown, so an unchanged colour causes no repaint
                // or scene update.
                if (Objects.equal(rootPanel.getBackground(), newColor)) {
                    //nothing changed
                    return;
                }
                // A null colour makes the panel non-opaque, so it shows whatever lies beneath it
                // instead of a fill.
                rootPanel.setOpaque(newColor != null);
                rootPanel.setBackground(newColor);
                // The same colour is also pushed into the inner scene.
                sceneContainer.setSceneBackground(newColor);
            } else if (WBPanelSettingsBeanInfo.PROP_TITLE.equals(propName)) {
                String newTitle = (String) evt.getNewValue();
                TitledIconBorder border = (TitledIconBorder) rootPanel.getBorder();
                // Skips the repaint when the border already shows this title.
                if (Objects.equal(border.getTitle(), newTitle)) {
                    //nothing changed
                    return;
                }
                border.setTitle(newTitle);
                rootPanel.repaint();
            } else if (WBPanelSettingsBeanInfo.PROP_TITLE_FONT.equals(propName)) {
                Font newFont = (Font) evt.getNewValue();
                TitledIconBorder border = (TitledIconBorder) rootPanel.getBorder();
                // Skips the repaint when the border already uses this font.
                if (Objects.equal(border.getTitleFont(), newFont)) {
                    //nothing changed
                    return;
                }
                border.setTitleFont(newFont);
                rootPanel.repaint();
            }
        }
    }

    /**
     * Syncs widget settings with scene container settings.
     *
     */
    private class SceneContainerSettingsListener
            implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if (evt == null) {
                return;
            }

            String propName = evt.getPropertyName();
            if (WBPanelSettingsBeanInfo.PROP_BACKGROUND_COLOR.equals(propName)) {
                final Color newColor = (Color) evt.getNewValue();
                if (Objects.equal(rootPanel.getBackground(), newColor)) {
                    //nothing changed
                    return;
                }
                // settingsListener is removed while the settings are updated so the change does
                // not loop back into sceneContainer.setSceneBackground. Because it is off, the
                // root panel is updated directly below.
                WBPanel.this.settings.removePropertyChangeListener(settingsListener);
                WBPanel.this.settings.setBackgroundColor(newColor);
                WBPanel.this.settings.addPropertyChangeListener(settingsListener);
                rootPanel.setOpaque(newColor != null);
                rootPanel.setBackground(newColor);
            }
        }
    }//class SceneContainerSettingsListener

    @Override
    public WidgetContainer getWidgetContainer() {
        // Without an attached parent the container has no handle of its own in an outer scene.
        VisualWidgetHandle vwh = parentSceneContainer != null
                ? parentSceneContainer.toVisualWidgetHandle(this) : null;
        // A new FormWidgetContainer is built on every call from the scene interface's name and
        // result set.
        return (sceneContainer != null)
                ? new FormWidgetContainer(
                        sceneContainer.getInterface().getName(),
                        sceneContainer.getInterface().getResultSet(),
                        sceneContainer,
                        vwh)
                : null;
    }

    @Override
    public WidgetContainer getWidgetContainer(IJCWidget.DesignerHandle ijcWidget) {
        // The handle is ignored because all children share the one container.
        return getWidgetContainer();
    }

    @Override
    public Iterable<WidgetContainer> getAllWidgetContainers() {
        return Collections.singletonList(getWidgetContainer());
    }

    @Override
    public AbstractWidget toFormsModel() {
        // The base class builds the forms-model object from the settings; it is a PanelWidget
        // here.
        PanelWidget fmPanel = (PanelWidget) super.toFormsModel();

        SceneContainer sc = getSceneContainer();
        // Border size and spacing are read from the live container, so the designer's current
        // values are saved.
        fmPanel.setPanelBorderSize(sc.getBorderSize());
        fmPanel.setBorderSpacing(sc.isInternalBorderSpacingOn());

        // Cleared first so that repeated calls do not add the children twice.
        fmPanel.clearWidgets();
        Iterable<? extends VisualWidgetHandle> widgetHandles
                = getWidgetContainer().getWidgets(false);

        for (VisualWidgetHandle widgetHandle : widgetHandles) {
            IJCWidget.DesignerHandle widget = widgetHandle.getWidget();
            AbstractWidget fmWidget = widget.toFormsModel();

            // Each child's layout comes from its handle; a position rectangle of (10,20,100,50)
            // yields position 10,20 and size 100x50.
            fmWidget.setBorderSize(widgetHandle.getBorderSize());
            final Rectangle position = widgetHandle.getPosition();
            fmWidget.setPosition(position.x, position.y);
            fmWidget.setSize(position.width, position.height);

            fmPanel.addWidget(fmWidget);
        }

        return fmPanel;
    }
}

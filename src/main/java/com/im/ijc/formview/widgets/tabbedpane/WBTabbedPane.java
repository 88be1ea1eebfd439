package com.im.ijc.formview.widgets.tabbedpane;

import com.chemaxon.ijc.form.api.AbstractWidget;
import com.chemaxon.ijc.form.api.PanelWidget;
import com.chemaxon.ijc.form.api.TabbedPaneWidget;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.im.commons.ui.Colors;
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
import com.im.ijc.widgets.abstractwidget.StaticWidget;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.NbBundle;

/**
 * Tabbed pane widget: every tab hosts other widgets in its own scene container. It is the
 * several-scene sibling of the panel widget; whatever a container handle is asked is answered
 * over all tabs, in tab order.
 */
final class WBTabbedPane
        extends StaticWidget<WBTabbedPaneSettings>
        implements DesignerContainerHandle<TabbedPaneWidget>, IJCWidget.ActionsProvider {

    /** Replaced only when setTabbedPaneSettings gets null, so the listener stays on one object. */
    private WBTabbedPaneSettings settings;
    private final PropertyChangeListener settingsListener = evt -> {
        if (evt != null && evt.getPropertyName() != null) {
            applySetting(evt.getPropertyName());
        }
    };
    private final SceneContainer.SceneContainerInterface iface;
    private final JTabbedPane tabbedPane = new JTabbedPane();
    /** One scene per tab, index for index the same as the tabs of tabbedPane. */
    private final List<SceneContainer> scenes = new ArrayList<>();
    private SceneContainer parentSceneContainer;

    /**
     * Uses the scene container interface of the form view being restored, else the one of the
     * widget's own form (then getForm() must be a FormViewTopComponent).
     */
    WBTabbedPane(DesignerHandleDescriptor descriptor) {
        super(descriptor);
        FormViewTopComponent formView = FormViewTopComponent.getLocalRestoringFormView();
        if (formView == null) {
            formView = (FormViewTopComponent) getForm();
        }
        iface = formView.getSceneContainerInterface();
        // settings first: a new widget's form data falls back to them on first use
        setTabbedPaneSettings(null);
        getFormData().setPreferredSize(new Dimension(400, 300));
    }

    /** A new pane starts with one empty tab; restored panes get theirs from setContainerSettings. */
    void addFirstTab() {
        addTab(null);
    }

    /**
     * Appends a tab with its own scene in the form's current mode.
     *
     * @param title tab title; null or empty gives the default title
     * @return the scene of the new tab
     */
    SceneContainer addTab(String title) {
        SceneContainer sc = new SceneContainer(this, iface);
        sc.setSceneBackground(settings.getBackgroundColor());
        ViewMode mode = iface.getViewMode();
        if (mode != null) {
            sc.setViewMode(mode);
        }
        scenes.add(sc);
        tabbedPane.addTab(Strings.isNullOrEmpty(title) ? msg("LBL_Tab_default_title") : title, sc.getRootComponent());
        return sc;
    }

    /**
     * Sets and applies the settings.
     *
     * @param s settings to copy (only non-null values); null loads the defaults
     */
    void setTabbedPaneSettings(WBTabbedPaneSettings s) {
        if (s == null) {
            settings = new WBTabbedPaneSettings();
            settings.addPropertyChangeListener(settingsListener);
            for (String prop : new String[]{WBTabbedPaneSettingsBeanInfo.PROP_BACKGROUND_COLOR,
                WBTabbedPaneSettingsBeanInfo.PROP_TITLE_FONT, WBTabbedPaneSettingsBeanInfo.PROP_TABS_PLACEMENT,
                WBTabbedPaneSettingsBeanInfo.PROP_TABS_LAYOUT}) {
                applySetting(prop);
            }
            return;
        }
        if (s.getBackgroundColor() != null) {
            settings.setBackgroundColor(s.getBackgroundColor());
        }
        if (s.getTitleFont() != null) {
            settings.setTitleFont(s.getTitleFont());
        }
        if (s.getName() != null) {
            settings.setName(s.getName());
        }
        settings.setTabsPlacement(s.getTabsPlacement());
        settings.setTabsLayout(s.getTabsLayout());
    }

    /** Pushes one settings property to the tabbed pane (and, for the background, to every tab). */
    private void applySetting(String prop) {
        switch (prop) {
            case WBTabbedPaneSettingsBeanInfo.PROP_BACKGROUND_COLOR:
                Color c = settings.getBackgroundColor();
                // null means transparent, as for the panel widget
                tabbedPane.setOpaque(c != null);
                tabbedPane.setBackground(c);
                for (SceneContainer sc : scenes) {
                    sc.setSceneBackground(c);
                }
                break;
            case WBTabbedPaneSettingsBeanInfo.PROP_TITLE_FONT:
                Font f = settings.getTitleFont();
                tabbedPane.setFont(f != null ? f : UIManager.getFont("TabbedPane.font"));
                break;
            case WBTabbedPaneSettingsBeanInfo.PROP_TABS_PLACEMENT:
                // JTabbedPane throws on anything but TOP..RIGHT (1..4); unset (0) means TOP
                int p = settings.getTabsPlacement();
                tabbedPane.setTabPlacement(p >= JTabbedPane.TOP && p <= JTabbedPane.RIGHT ? p : JTabbedPane.TOP);
                break;
            case WBTabbedPaneSettingsBeanInfo.PROP_TABS_LAYOUT:
                tabbedPane.setTabLayoutPolicy(settings.getTabsLayout() == JTabbedPane.SCROLL_TAB_LAYOUT
                        ? JTabbedPane.SCROLL_TAB_LAYOUT : JTabbedPane.WRAP_TAB_LAYOUT);
                break;
            default:
                break;
        }
        tabbedPane.repaint();
    }

    private static String msg(String key) {
        return NbBundle.getMessage(WBTabbedPane.class, key);
    }

    /** The tab scene holding handle directly or nested, or null. */
    private SceneContainer sceneOf(IJCWidget.DesignerHandle handle) {
        for (SceneContainer sc : scenes) {
            if (sc.containsWidgetInHierarchy(handle)) {
                return sc;
            }
        }
        return null;
    }

    private WidgetContainer containerOf(SceneContainer sc) {
        if (sc == null) {
            return null;
        }
        VisualWidgetHandle vwh = parentSceneContainer != null ? parentSceneContainer.toVisualWidgetHandle(this) : null;
        return new FormWidgetContainer(iface.getName(), iface.getResultSet(), sc, vwh);
    }

    @Override
    public void attachParentSceneContainer(SceneContainer parent) {
        this.parentSceneContainer = Preconditions.checkNotNull(parent, "parentSceneContainer");
    }

    @Override
    protected void modeChanged(ViewMode oldMode, ViewMode newMode) {
        for (SceneContainer sc : scenes) {
            sc.setViewMode(newMode);
        }
        // Leaving DESIGN drops this pane from the parent's selection.
        if (newMode != ViewMode.DESIGN && parentSceneContainer != null) {
            parentSceneContainer.getInterface().removeSelectedDesignerHandle(this);
        }
    }

    @Override
    public WBTabbedPaneSettings getWidgetSettings() {
        return settings;
    }

    @Override
    public JComponent getBrowseModeComponent() {
        return tabbedPane;
    }

    @Override
    public JComponent getBuildModeRenderer() {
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
    public void activate(ViewDataProvider vdp) {
        super.activate(vdp);
        for (SceneContainer sc : scenes) {
            sc.activateWidgets(vdp);
        }
    }

    @Override
    public void release() {
        settings.removePropertyChangeListener(settingsListener);
        boolean activated = isActivated();
        for (SceneContainer sc : scenes) {
            if (activated) {
                sc.releaseWidgets();
            }
            sc.dispose();
        }
        super.release();
    }

    @Override
    public void suspend() {
        for (SceneContainer sc : scenes) {
            sc.resumeOrSuspendWidgets(false);
        }
    }

    @Override
    public void resume() {
        for (SceneContainer sc : scenes) {
            sc.resumeOrSuspendWidgets(true);
        }
    }

    @Override
    public boolean updateFocusedDesignerHandle(IJCWidget.DesignerHandle handle) {
        // every tab must be told, so that the others clear their focus
        boolean found = false;
        for (SceneContainer sc : scenes) {
            found |= sc.updateFocusedDesignerHandleInHierarchy(handle);
        }
        return found;
    }

    @Override
    public void updateSelectedDesignerHandleInHierarchy(Set<IJCWidget.DesignerHandle> recentSelection) {
        for (SceneContainer sc : scenes) {
            sc.updateSelectedDesignerHandleInHierarchy(recentSelection);
        }
    }

    @Override
    public void collectAllDesignerHandlesInHierarchy(Collection<? super IJCWidget.DesignerHandle> handles) {
        for (SceneContainer sc : scenes) {
            sc.collectAllDesignerHandlesInHierarchy(handles);
        }
    }

    @Override
    public void collectAllDependentDesignerHandlesInHierarchy(Set<IJCWidget.DesignerHandle> all,
            Collection<IJCWidget.DesignerHandle> roots) {
        for (SceneContainer sc : scenes) {
            sc.collectAllDependentDesignerHandlesInHierarchy(all, roots);
        }
    }

    @Override
    public boolean ignoreEventAtPoint(Component comp) {
        for (SceneContainer sc : scenes) {
            if (sc.ignoreEventAtPoint(comp)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Object findSceneContainerAtPoint(Component comp) {
        for (SceneContainer sc : scenes) {
            SceneContainer found = sc.findSceneContainerAtPoint(comp);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Override
    public IJCWidget.DesignerHandle findDesignerHandleAtPoint(MouseEvent event) {
        for (SceneContainer sc : scenes) {
            IJCWidget.DesignerHandle found = sc.findDesignerHandleAtPoint(event);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Override
    public SceneContainer findDesignerHandleSceneContainer(IJCWidget.DesignerHandle handle) {
        for (SceneContainer sc : scenes) {
            SceneContainer found = sc.findDesignerHandleSceneContainer(handle);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Restores the saved tabs. Expects a pane without tabs (restoreWidget makes none); a saved
     * pane without tabs gets the default first tab.
     */
    @Override
    public void setContainerSettings(TabbedPaneWidget widget, CFClassifier classifier) {
        for (PanelWidget tab : widget.getTabs()) {
            addTab(tab.getTitle()).restore(getView(), tab.getWidgets(), classifier, tab.getPanelBorderSize(),
                    tab.getBackgroundColor(), tab.isBorderSpacing());
        }
        if (scenes.isEmpty()) {
            addFirstTab();
        }
    }

    @Override
    public AbstractWidget toFormsModel() {
        TabbedPaneWidget fm = (TabbedPaneWidget) super.toFormsModel();
        fm.clearTabs();
        for (int i = 0; i < scenes.size(); i++) {
            SceneContainer sc = scenes.get(i);
            PanelWidget tab = new PanelWidget();
            tab.setTitle(tabbedPane.getTitleAt(i));
            tab.setPanelBorderSize(sc.getBorderSize());
            tab.setBorderSpacing(sc.isInternalBorderSpacingOn());
            // a transparent scene reports its parent's colour, so it is saved as no colour
            tab.setBackgroundColor(sc.getRootComponent().isOpaque() ? Colors.toHexString(sc.getSceneBackground()) : null);
            for (VisualWidgetHandle h : sc.getWidgetPersistentData()) {
                tab.addWidget(FormViewTopComponent.toFormsModelWidget(h.getWidget(), h));
            }
            fm.addTab(tab);
        }
        return fm;
    }

    @Override
    public IJCWidget.DesignerHandle findPreviousWidgetInHierarchy(IJCWidget.DesignerHandle current) {
        // Walks the tabs backwards; once current is passed, the previous tab's last widget follows.
        for (int i = scenes.size() - 1; i >= 0; i--) {
            SceneContainer sc = scenes.get(i);
            if (current == null || sc.containsWidgetInHierarchy(current)) {
                IJCWidget.DesignerHandle found = sc.findPreviousWidgetInHierarchy(current);
                if (found != null) {
                    return found;
                }
                current = null;
            }
        }
        // before the first child comes the pane itself
        return this;
    }

    @Override
    public IJCWidget.DesignerHandle findNextWidgetInHierarchy(IJCWidget.DesignerHandle current) {
        if (current == this) {
            current = null;
        }
        for (SceneContainer sc : scenes) {
            if (current == null || sc.containsWidgetInHierarchy(current)) {
                IJCWidget.DesignerHandle found = sc.findNextWidgetInHierarchy(current);
                if (found != null) {
                    return found;
                }
                current = null;
            }
        }
        return null;
    }

    @Override
    public boolean requestVisible(IJCWidget.DesignerHandle handle) {
        if (handle == null) {
            return true;
        }
        SceneContainer sc = sceneOf(handle);
        if (sc == null) {
            return false;
        }
        tabbedPane.setSelectedComponent(sc.getRootComponent());
        return sc.requestVisible(handle);
    }

    @Override
    public boolean containsWidgetInHierarchy(IJCWidget.DesignerHandle handle) {
        return handle == null || sceneOf(handle) != null;
    }

    @Override
    public Dimension getMinimumSize() {
        Dimension min = new Dimension();
        for (SceneContainer sc : scenes) {
            Dimension d = sc.getMinimumSize();
            min.width = Math.max(min.width, d.width);
            min.height = Math.max(min.height, d.height);
        }
        return min;
    }

    /** Tab strip plus border: the offset of the content area inside the pane. */
    @Override
    public Insets getInsets() {
        Component content = tabbedPane.getSelectedComponent();
        if (content == null || content.getWidth() == 0) {
            return tabbedPane.getInsets();
        }
        return new Insets(content.getY(), content.getX(),
                tabbedPane.getHeight() - content.getY() - content.getHeight(),
                tabbedPane.getWidth() - content.getX() - content.getWidth());
    }

    /** The selected tab's scene (paste target, focus traversal); null only while no tab exists. */
    @Override
    public SceneContainer getSceneContainer() {
        int i = tabbedPane.getSelectedIndex();
        return i >= 0 ? scenes.get(i) : null;
    }

    @Override
    public Iterable<SceneContainer> getAllSceneContainers() {
        return new ArrayList<>(scenes);
    }

    @Override
    public WidgetContainer getWidgetContainer() {
        return containerOf(getSceneContainer());
    }

    @Override
    public WidgetContainer getWidgetContainer(IJCWidget.DesignerHandle handle) {
        SceneContainer sc = sceneOf(handle);
        return containerOf(sc != null ? sc : getSceneContainer());
    }

    /** Same order as getAllSceneContainers (paste pairs them by position). */
    @Override
    public Iterable<WidgetContainer> getAllWidgetContainers() {
        List<WidgetContainer> containers = new ArrayList<>();
        for (SceneContainer sc : scenes) {
            containers.add(containerOf(sc));
        }
        return containers;
    }

    /** Tab add, rename and remove for the design popup; they act on the selected tab. */
    @Override
    public Collection<? extends Action> getActions() {
        final int selected = tabbedPane.getSelectedIndex();
        Action add = new TabAction("ACT_AddTab", () -> {
            addTab(null);
            tabbedPane.setSelectedIndex(scenes.size() - 1);
            return true;
        });
        Action rename = new TabAction("ACT_RenameTab", () -> renameTab(selected));
        // Only an empty tab can go: undoing a widget deletion needs the widget's scene to stay.
        Action remove = new TabAction("ACT_RemoveTab", () -> {
            SceneContainer sc = scenes.remove(selected);
            tabbedPane.removeTabAt(selected);
            sc.dispose();
            return true;
        });
        rename.setEnabled(selected >= 0);
        remove.setEnabled(selected >= 0 && scenes.size() > 1 && !scenes.get(selected).hasWidgets());
        return Arrays.asList(add, rename, remove);
    }

    private boolean renameTab(int index) {
        NotifyDescriptor.InputLine d = new NotifyDescriptor.InputLine(msg("LBL_TabTitle"), msg("TITLE_RenameTab"));
        d.setInputText(tabbedPane.getTitleAt(index));
        if (DialogDisplayer.getDefault().notify(d) != NotifyDescriptor.OK_OPTION) {
            return false;
        }
        String title = d.getInputText().trim();
        if (title.isEmpty() || title.equals(tabbedPane.getTitleAt(index))) {
            return false;
        }
        tabbedPane.setTitleAt(index, title);
        return true;
    }

    /** Runs a tab change and marks the form modified when it changed something. */
    private final class TabAction extends AbstractAction {

        private final BooleanSupplier change;

        TabAction(String nameKey, BooleanSupplier change) {
            super(msg(nameKey));
            this.change = change;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if (change.getAsBoolean()) {
                iface.markFormAsModified();
            }
        }
    }
}

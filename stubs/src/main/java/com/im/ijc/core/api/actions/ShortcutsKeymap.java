// Stand-in for the host application's API (not part of this module): the global shortcuts, which TopComponent.processKeyBinding looks up in the default Lookup.
package com.im.ijc.core.api.actions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.swing.text.Keymap;

import org.openide.actions.CopyAction;
import org.openide.actions.CutAction;
import org.openide.actions.DeleteAction;
import org.openide.actions.PasteAction;
import org.openide.util.actions.SystemAction;

/**
 * Binds Delete, Copy, Cut and Paste to the platform's callback actions, which run what the active
 * window has put in its action map under their keys.
 */
public final class ShortcutsKeymap implements Keymap {

    private final Map<KeyStroke, Action> bindings = new LinkedHashMap<>();
    private Action defaultAction;
    private Keymap parent;

    public ShortcutsKeymap() {
        bindings.put(KeyStroke.getKeyStroke("DELETE"), SystemAction.get(DeleteAction.class));
        bindings.put(KeyStroke.getKeyStroke("ctrl C"), SystemAction.get(CopyAction.class));
        bindings.put(KeyStroke.getKeyStroke("ctrl X"), SystemAction.get(CutAction.class));
        bindings.put(KeyStroke.getKeyStroke("ctrl V"), SystemAction.get(PasteAction.class));
    }

    @Override
    public String getName() {
        return "Shortcuts";
    }

    @Override
    public Action getDefaultAction() {
        return defaultAction;
    }

    @Override
    public void setDefaultAction(Action action) {
        defaultAction = action;
    }

    @Override
    public Action getAction(KeyStroke key) {
        Action action = bindings.get(key);
        return action == null && parent != null ? parent.getAction(key) : action;
    }

    @Override
    public KeyStroke[] getBoundKeyStrokes() {
        return bindings.keySet().toArray(new KeyStroke[0]);
    }

    @Override
    public Action[] getBoundActions() {
        return bindings.values().toArray(new Action[0]);
    }

    @Override
    public KeyStroke[] getKeyStrokesForAction(Action action) {
        List<KeyStroke> keys = new ArrayList<>();
        for (Map.Entry<KeyStroke, Action> e : bindings.entrySet()) {
            if (e.getValue().equals(action)) {
                keys.add(e.getKey());
            }
        }
        return keys.toArray(new KeyStroke[0]);
    }

    @Override
    public boolean isLocallyDefined(KeyStroke key) {
        return bindings.containsKey(key);
    }

    @Override
    public void addActionForKeyStroke(KeyStroke key, Action action) {
        bindings.put(key, action);
    }

    @Override
    public void removeKeyStrokeBinding(KeyStroke key) {
        bindings.remove(key);
    }

    @Override
    public void removeBindings() {
        bindings.clear();
    }

    @Override
    public Keymap getResolveParent() {
        return parent;
    }

    @Override
    public void setResolveParent(Keymap parent) {
        this.parent = parent;
    }
}

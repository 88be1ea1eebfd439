package com.im.ijc.formview.ui;

import java.awt.event.KeyEvent;

import org.netbeans.api.visual.action.CycleFocusProvider;
import org.netbeans.api.visual.action.WidgetAction;
import org.netbeans.api.visual.widget.Widget;

/**
 * Implements focus travelling (TAB and TAB+SHIFT) to switch the focus between widgets. The provider is
 * used to perform the actual switch.
 *
 * @see CycleFocusProvider
 */
public class SceneCycleFocusAction extends WidgetAction.Adapter {

    private  CycleFocusProvider provider;

    public SceneCycleFocusAction(CycleFocusProvider provider) {
        this.provider = provider;
    }

    /**
     * Tab moves focus forward and Shift+Tab moves it back. The event is rejected when the provider
     * does not switch, so other actions still get the key.
     */
    public State keyPressed(Widget widget, WidgetKeyEvent event) {
        boolean state = false;
        if (event.getKeyCode() == KeyEvent.VK_TAB) {
            if ((event.getModifiers() & KeyEvent.SHIFT_MASK) == KeyEvent.SHIFT_MASK) {
                state = provider.switchPreviousFocus(widget);
            } else {
                state = provider.switchNextFocus(widget);
            }
        }
        return state ? State.CONSUMED : State.REJECTED;
    }
}

// Stand-in for the host application's API (not part of this module): base of the host's view actions (runs on the caller's thread).
package com.im.ijc.core.api.actions;

import com.im.ijc.core.api.views.AbstractViewTopComponent;

import org.openide.util.HelpCtx;
import org.openide.util.actions.CallableSystemAction;
import org.openide.windows.TopComponent;

abstract class FormAction extends CallableSystemAction {

    /** The activated view window, or null. */
    static AbstractViewTopComponent activeForm() {
        TopComponent tc = TopComponent.getRegistry().getActivated();
        return tc instanceof AbstractViewTopComponent ? (AbstractViewTopComponent) tc : null;
    }

    @Override
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    @Override
    protected boolean asynchronous() {
        return false;
    }
}

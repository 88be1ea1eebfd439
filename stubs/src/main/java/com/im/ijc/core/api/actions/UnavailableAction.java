// Stand-in for the host application's API (not part of this module): base of the host actions that the stand-in does not offer (always disabled).
package com.im.ijc.core.api.actions;

abstract class UnavailableAction extends FormAction {

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public void performAction() {
        // disabled
    }
}

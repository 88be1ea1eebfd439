// Stand-in for the host application's API (not part of this module): binds a field to the selected widget (not available in the stand-in: always disabled).
package com.im.ijc.core.api.actions;

public class BindFieldToWidgetAction extends FormAction {

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public void performAction() {
        // disabled
    }

    @Override
    public String getName() {
        return "Bind Field...";
    }
}

// Stand-in for the host application's API (not part of this module): binds a field to the selected widget (not available in the stand-in: always disabled).
package com.im.ijc.core.api.actions;

public class BindFieldToWidgetAction extends UnavailableAction {

    @Override
    public String getName() {
        return "Bind Field...";
    }
}

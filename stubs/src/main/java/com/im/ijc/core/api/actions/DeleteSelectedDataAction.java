// Stand-in for the host application's API (not part of this module): deletes the selected data rows (not available in the stand-in: always disabled).
package com.im.ijc.core.api.actions;

public class DeleteSelectedDataAction extends FormAction {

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
        return "Delete Data";
    }
}

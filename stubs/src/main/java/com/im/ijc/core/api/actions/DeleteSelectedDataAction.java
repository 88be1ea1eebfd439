// Stand-in for the host application's API (not part of this module): deletes the selected data rows (not available in the stand-in: always disabled).
package com.im.ijc.core.api.actions;

public class DeleteSelectedDataAction extends UnavailableAction {

    @Override
    public String getName() {
        return "Delete Data";
    }
}

// Stand-in for the host application's API (not part of this module): adds a standard field (not available in the stand-in: always disabled).
package com.im.ijc.core.api.actions;

public class NewDFFieldStdAction extends UnavailableAction {

    @Override
    public String getName() {
        return "New Field...";
    }
}

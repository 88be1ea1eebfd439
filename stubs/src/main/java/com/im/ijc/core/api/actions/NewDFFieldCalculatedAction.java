// Stand-in for the host application's API (not part of this module): adds a calculated field (not available in the stand-in: always disabled).
package com.im.ijc.core.api.actions;

public class NewDFFieldCalculatedAction extends UnavailableAction {

    @Override
    public String getName() {
        return "New Calculated Field...";
    }
}

// Stand-in for the host application's API (not part of this module): adds a chemical terms field (not available in the stand-in: always disabled).
package com.im.ijc.core.api.actions;

public class NewDFFieldChemTermsAction extends UnavailableAction {

    @Override
    public String getName() {
        return "New Chemical Terms Field...";
    }
}

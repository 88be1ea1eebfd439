// Stand-in for the host application's API (not part of this module): a view's saved model.
package com.chemaxon.ijc.form.api;

/**
 * A view's model as the host saves it in the view's configuration.
 */
public interface View {

    /** The configuration text the model is saved as. */
    String toXml();
}

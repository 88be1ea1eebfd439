// Stand-in for the host application's API (not part of this module): the layout of a form (no settings of its own).
package com.chemaxon.ijc.form.api;

/**
 * Marks that a form has a layout; the form keeps no layout settings, only its presence.
 */
public class FormLayout {
}

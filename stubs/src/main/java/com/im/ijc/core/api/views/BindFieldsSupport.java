// Stand-in for the host application's API (not part of this module): registrations that say which widget factory suits a field.
package com.im.ijc.core.api.views;

/**
 * Both registration types are found with Lookup.getDefault().lookupAll, so they are registered in
 * META-INF/services (file named by the binary class name, e.g.
 * com.im.ijc.core.api.views.BindFieldsSupport$BindCapabilityRegistration) by naming a public
 * subclass whose public no-arg constructor sets the public fields.
 */
public final class BindFieldsSupport {

    private BindFieldsSupport() {
    }

    /** A widget factory suited to fields having a capability. */
    public static class BindCapabilityRegistration {

        /** Class name of the DFCapability. */
        public String capability;
        /** Higher wins. */
        public int suitability;
        /** Class name of the IJCWidgetFactory (made with its no-arg constructor). */
        public String widgetFactory;

        public BindCapabilityRegistration() {
        }

        protected BindCapabilityRegistration(String capability, int suitability, String widgetFactory) {
            this.capability = capability;
            this.suitability = suitability;
            this.widgetFactory = widgetFactory;
        }
    }

    /** A widget factory suited to fields having an extended attribute with a value. */
    public static class BindXAttributeRegistration {

        public String attribute;
        public String value;
        public int suitability;
        public String widgetFactory;

        public BindXAttributeRegistration() {
        }

        protected BindXAttributeRegistration(String attribute, String value, int suitability, String widgetFactory) {
            this.attribute = attribute;
            this.value = value;
            this.suitability = suitability;
            this.widgetFactory = widgetFactory;
        }

        /** "attribute@value", matched against the field's extended attributes. */
        public String id() {
            return attribute + "@" + value;
        }
    }
}

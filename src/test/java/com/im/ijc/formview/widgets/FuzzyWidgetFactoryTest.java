/*
 * Checks that FuzzyWidgetFactory copes with a bind registration naming a class that cannot be
 * found. findWith puts one extra BindCapabilityRegistration ahead of the default Lookup for a
 * single findSuitableFactory call on a String field. reset is called before that call and again
 * after each test. One test uses an unknown capability and the other an unknown factory; in both,
 * the text field factory must still be offered.
 */
package com.im.ijc.formview.widgets;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.im.df.api.capabilities.DFFieldDataTypeCapability;
import com.im.df.api.ddl.DFField;
import com.im.df.impl.mem.MemSchema;
import com.im.ijc.core.api.views.BindFieldsSupport;
import com.im.ijc.core.api.views.IJCWidgetFactory;
import com.im.ijc.widgets.textfield.WBTextFieldFactory;

import java.util.Collection;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.openide.util.Lookup;
import org.openide.util.lookup.Lookups;
import org.openide.util.lookup.ProxyLookup;

public class FuzzyWidgetFactoryTest {

    @After
    public void forgetRegistrations() {
        FuzzyWidgetFactory.reset();
    }

    @Test
    public void droppedFieldGetsItsFactoryBesideARegistrationOfAMissingCapability() {
        Collection<IJCWidgetFactory> factories = findWith("com.im.df.api.capabilities.NoSuchCapability",
                WBTextFieldFactory.class.getName());
        // The unknown capability must not keep the field's usual factory from being offered.
        assertTrue(factories.stream().anyMatch(WBTextFieldFactory.class::isInstance));
    }

    @Test
    public void registrationOfAMissingFactoryOffersNoEmptyChoice() {
        Collection<IJCWidgetFactory> factories = findWith(DFFieldDataTypeCapability.class.getName(),
                "com.im.ijc.widgets.NoSuchFactory");
        // The unknown factory class must not add a null entry to the choices.
        assertFalse(factories.contains(null));
        assertTrue(factories.stream().anyMatch(WBTextFieldFactory.class::isInstance));
    }

    /** The factories offered for a text field while one more registration stands in the Lookup. */
    private static Collection<IJCWidgetFactory> findWith(String capability, String widgetFactory) {
        // A String field on the root entity of a fresh in-memory tree, the kind the text field
        // factory is expected to match.
        DFField field = new MemSchema().addDataTree("Tree", "Root").getRootEntity().addField("Name", String.class);
        BindFieldsSupport.BindCapabilityRegistration extra = new BindFieldsSupport.BindCapabilityRegistration();
        extra.capability = capability;
        extra.suitability = 20;
        // The registration names its capability and factory by class name, so either can be a name
        // that no class has.
        extra.widgetFactory = widgetFactory;
        AtomicReference<Collection<IJCWidgetFactory>> factories = new AtomicReference<>();
        FuzzyWidgetFactory.reset();
        // executeWith limits the extra registration to this one call; the ProxyLookup puts it
        // ahead of the default Lookup.
        Lookups.executeWith(new ProxyLookup(Lookups.singleton(extra), Lookup.getDefault()),
                () -> factories.set(FuzzyWidgetFactory.getDefault().findSuitableFactory(field)));
        // Set inside the lambda, hence the AtomicReference.
        return factories.get();
    }
}

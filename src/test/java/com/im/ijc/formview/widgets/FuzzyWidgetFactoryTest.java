package com.im.ijc.formview.widgets;

import static org.junit.Assert.assertTrue;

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
        DFField field = new MemSchema().addDataTree("Tree", "Root").getRootEntity().addField("Name", String.class);
        BindFieldsSupport.BindCapabilityRegistration missing = new BindFieldsSupport.BindCapabilityRegistration();
        missing.capability = "com.im.df.api.capabilities.NoSuchCapability";
        missing.suitability = 20;
        missing.widgetFactory = WBTextFieldFactory.class.getName();
        AtomicReference<Collection<IJCWidgetFactory>> factories = new AtomicReference<>();
        FuzzyWidgetFactory.reset();
        Lookups.executeWith(new ProxyLookup(Lookups.singleton(missing), Lookup.getDefault()),
                () -> factories.set(FuzzyWidgetFactory.getDefault().findSuitableFactory(field)));
        assertTrue(factories.get().stream().anyMatch(WBTextFieldFactory.class::isInstance));
    }
}

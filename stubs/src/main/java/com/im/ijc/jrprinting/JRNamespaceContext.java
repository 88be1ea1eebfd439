// Stand-in for the host application's API (not part of this module): binds the XPath prefix "jr" to the JRXML namespace.
package com.im.ijc.jrprinting;

import java.util.Collections;
import java.util.Iterator;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;

public class JRNamespaceContext implements NamespaceContext {

    public static final String PREFIX = "jr";
    public static final String NAMESPACE = "http://jasperreports.sourceforge.net/jasperreports";

    public JRNamespaceContext() {
    }

    @Override
    public String getNamespaceURI(String prefix) {
        return PREFIX.equals(prefix) ? NAMESPACE : XMLConstants.NULL_NS_URI;
    }

    @Override
    public String getPrefix(String namespaceURI) {
        return NAMESPACE.equals(namespaceURI) ? PREFIX : null;
    }

    @Override
    public Iterator<String> getPrefixes(String namespaceURI) {
        return NAMESPACE.equals(namespaceURI) ? Collections.singletonList(PREFIX).iterator()
                : Collections.<String>emptyIterator();
    }
}

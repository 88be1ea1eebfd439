// Stand-in for the host application's API (not part of this module): the Java type of a field's values.
package com.im.df.api.capabilities;

import com.im.df.api.ddl.DFCapability;

/**
 * The Java type of a field's values (String, Integer, Double, Date...).
 */
public interface DFFieldDataTypeCapability extends DFCapability {

    Class<?> getType();
}

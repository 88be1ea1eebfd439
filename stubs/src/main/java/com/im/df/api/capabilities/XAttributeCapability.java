// Stand-in for the host application's API (not part of this module): extended attributes of a field.
package com.im.df.api.capabilities;

import com.im.df.api.ddl.DFCapability;
import java.util.Map;

/**
 * Extended (free name/value) attributes of a field.
 */
public interface XAttributeCapability extends DFCapability {

    Map<String, String> getXAttributes();
}

// Stand-in for the host application's API (not part of this module): general helpers.
package com.im.commons.util;

import java.util.UUID;

/**
 * General helpers.
 */
public final class Utils {

    private Utils() {
    }

    /** A new globally unique id (random UUID text). */
    public static String createGuid() {
        return UUID.randomUUID().toString();
    }
}

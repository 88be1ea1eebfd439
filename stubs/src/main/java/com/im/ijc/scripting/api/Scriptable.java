// Stand-in for the host application's API (not part of this module): marker for an object scripts can address.
package com.im.ijc.scripting.api;

public interface Scriptable {
}

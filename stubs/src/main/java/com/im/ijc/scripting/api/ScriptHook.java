// Stand-in for the host application's API (not part of this module): a named piece of script attached to a view.
package com.im.ijc.scripting.api;

public interface ScriptHook {

    String getName();

    String getCode();
}

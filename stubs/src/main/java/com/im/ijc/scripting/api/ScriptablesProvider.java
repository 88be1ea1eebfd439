// Stand-in for the host application's API (not part of this module): supplies a view's scriptable objects to scripting.
package com.im.ijc.scripting.api;

public interface ScriptablesProvider {

    void fireDesignerHandlesChanged();
}

// Stand-in for the host application's API (not part of this module): a renderer drawing values as text.
package com.im.ijc.core.api.renderers;

/**
 * A renderer that shows values as text.
 */
public interface IJCWidgetTextRenderer extends IJCWidgetRenderer {
}

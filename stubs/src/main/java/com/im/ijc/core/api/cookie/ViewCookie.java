// Stand-in for the host application's API (not part of this module): context cookie carrying a view (a DFView).
package com.im.ijc.core.api.cookie;

import com.im.df.api.ddl.DFItem;

public interface ViewCookie {

    DFItem getItem();
}

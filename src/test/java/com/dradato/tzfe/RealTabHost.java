package com.dradato.tzfe;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host setting (robolectric.properties): lets the framework's own TabHost run. Robolectric's
 * default TabHost shadow puts the tab titles into the host's frame instead of the tab bar and
 * never switches the tab contents, so a screen with tabs would not look or act as on a device.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}

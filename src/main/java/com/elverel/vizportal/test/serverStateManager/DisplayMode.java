/*
 * Two display modes, List and Thumbnail, with no behaviour attached.
 */
package com.elverel.vizportal.test.serverStateManager;

public enum DisplayMode {
    List,
    Thumbnail
}

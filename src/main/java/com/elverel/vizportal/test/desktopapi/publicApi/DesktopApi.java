/*
 * Hands out AbstractDesktopApi objects either as one shared, lazily built instance or as a fresh
 * one per call; the private constructor leaves these two factories as the only way in.
 */
package com.elverel.vizportal.test.desktopapi.publicApi;

public final class DesktopApi extends AbstractDesktopApi {

    private static DesktopApi s_desktopApi = null;

    private DesktopApi() {}

    /**
     * Later calls return the same object, so whatever it holds is shared among callers;
     * getNewInstance gives an isolated one instead.
     */
    public static DesktopApi getSingletonInstance() {
        if (s_desktopApi == null) {
            s_desktopApi = new DesktopApi();
        }
        return s_desktopApi;
    }

    public static DesktopApi getNewInstance() {
        return new DesktopApi();
    }
}

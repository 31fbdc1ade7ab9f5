/*
 * Builds a Resource subtype from an existing resource through Resource's copy constructor.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

public class ProjectWorbookTemplate extends Resource {
    public ProjectWorbookTemplate(Resource baseResource) {
        super(baseResource);
    }
}

/*
 * Builds a Resource subtype from an existing resource through Resource's copy constructor.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

public class ProjectPublishedConnectionTemplate extends Resource {
    public ProjectPublishedConnectionTemplate(Resource baseResource) {
        super(baseResource);
    }
}

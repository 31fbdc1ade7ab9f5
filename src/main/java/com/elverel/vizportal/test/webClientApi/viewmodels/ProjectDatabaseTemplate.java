/*
 * Builds a Resource subtype from an existing resource through Resource's copy constructor.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

public class ProjectDatabaseTemplate extends Resource {
    public ProjectDatabaseTemplate(Resource baseResource) {
        super(baseResource);
    }
}

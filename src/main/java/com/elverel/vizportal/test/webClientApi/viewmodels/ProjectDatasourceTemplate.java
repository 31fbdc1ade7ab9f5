/*
 * Builds a Resource subtype from an existing resource through Resource's copy constructor.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

public class ProjectDatasourceTemplate extends Resource {
    public ProjectDatasourceTemplate(Resource baseResource) {
        super(baseResource);
    }
}

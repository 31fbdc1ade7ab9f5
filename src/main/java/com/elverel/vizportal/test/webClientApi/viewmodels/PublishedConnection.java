/*
 * Adds nothing to Resource, so it has exactly Resource's JSON mapping.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

public class PublishedConnection extends Resource {
}

/*
 * Enumerates two refresh kinds, IncrementExtract and RefreshExtract, with no behavior attached.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

public enum RefreshType {
    IncrementExtract,
    RefreshExtract
}

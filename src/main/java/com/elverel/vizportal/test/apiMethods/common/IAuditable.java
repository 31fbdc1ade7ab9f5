/*
 * Implemented by methods that provide an AuditInfo describing their audit rows.
 */
package com.elverel.vizportal.test.apiMethods.common;

public interface IAuditable {

    public AuditInfo getAuditInfo();
}

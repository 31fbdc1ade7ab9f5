/*
 * Reuses ImportUsersFromCsvMethod unchanged, except that it sends the importServerUsersFromCsv
 * call name.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

public class ImportServerUsersFromCsvMethod extends ImportUsersFromCsvMethod {
    @Override
    public String getMethodName() {
        return "importServerUsersFromCsv";
    }
}

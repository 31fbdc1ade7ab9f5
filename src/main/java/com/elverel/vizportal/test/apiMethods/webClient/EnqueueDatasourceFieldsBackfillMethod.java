/*
 * Pairs the enqueueDatasourceFieldsBackfill call name with the behavior inherited from
 * AutoWebClientAPIMethod.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

public class EnqueueDatasourceFieldsBackfillMethod extends AutoWebClientAPIMethod {

    @Override
    public String getMethodName() {
        return "enqueueDatasourceFieldsBackfill";
    }
}

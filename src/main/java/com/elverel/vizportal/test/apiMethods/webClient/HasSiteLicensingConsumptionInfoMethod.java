/*
 * Only names the hasSiteLicensingConsumptionInfo call; everything else comes from
 * AutoWebClientAPIMethod.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

public class HasSiteLicensingConsumptionInfoMethod extends AutoWebClientAPIMethod {
    @Override
    public String getMethodName() {
        return "hasSiteLicensingConsumptionInfo";
    }
}

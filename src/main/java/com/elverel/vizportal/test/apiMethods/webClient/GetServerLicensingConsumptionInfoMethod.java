/*
 * Names the getServerLicensingConsumptionInfo call; all other behaviour comes from
 * AutoWebClientAPIMethod.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

public class GetServerLicensingConsumptionInfoMethod extends AutoWebClientAPIMethod {
    @Override
    public String getMethodName() {
        return "getServerLicensingConsumptionInfo";
    }
}

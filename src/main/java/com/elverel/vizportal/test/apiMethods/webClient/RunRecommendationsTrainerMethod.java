/*
 * Names the runRecommendationsTrainerTask call and otherwise inherits everything from
 * AutoWebClientAPIMethod.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

public class RunRecommendationsTrainerMethod extends AutoWebClientAPIMethod {
    @Override
    public String getMethodName() {
        return "runRecommendationsTrainerTask";
    }
}

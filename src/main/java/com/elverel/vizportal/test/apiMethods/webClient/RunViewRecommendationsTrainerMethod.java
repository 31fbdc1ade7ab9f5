/*
 * Names the runViewRecommendationsTrainerTask call; all other behaviour comes from
 * AutoWebClientAPIMethod.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

public class RunViewRecommendationsTrainerMethod extends AutoWebClientAPIMethod {

    @Override
    public String getMethodName() {
        return "runViewRecommendationsTrainerTask";
    }

}

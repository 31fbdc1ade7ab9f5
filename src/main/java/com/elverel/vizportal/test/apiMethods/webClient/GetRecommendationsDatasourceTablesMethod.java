/*
 * Declares the getRecommendationsDatasourceTables call name; AutoWebClientAPIMethod supplies the
 * request and response handling.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

/**
 * GetRecommendationsDatasourceTablesMethod
 */
public class GetRecommendationsDatasourceTablesMethod extends AutoWebClientAPIMethod {

	@Override
	public String getMethodName() {
		return "getRecommendationsDatasourceTables";
	}

}

/*
 * Declares the getRecommendationsDatasourceFields call name; AutoWebClientAPIMethod supplies the
 * request and response handling.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

/**
 * GetRecommendationsDatasourceFieldsMethod
 */
public class GetRecommendationsDatasourceFieldsMethod extends AutoWebClientAPIMethod {

	@Override
	public String getMethodName() {
		return "getRecommendationsDatasourceFields";
	}

}

/*
 * Names the getOrCreateSiteSAMLConfiguration call, which takes no parameters; sending, parsing and
 * checks are inherited from AutoWebClientAPIMethod.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

/*
 {
 "Method" : "getOrCreateSiteSAMLConfiguration",
 "Params" : {}
 }
 */
public class GetOrCreateSiteSAMLConfigurationMethod extends AutoWebClientAPIMethod {

    @Override
    public String getMethodName() {
        return "getOrCreateSiteSAMLConfiguration";
    }

}

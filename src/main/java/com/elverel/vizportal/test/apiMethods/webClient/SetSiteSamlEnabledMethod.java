/*
 * Supplies only the setSiteSAMLEnabled method name; everything else is inherited unchanged.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

public class SetSiteSamlEnabledMethod extends AutoWebClientAPIMethod
{
    @Override
    public String getMethodName()
    {
        return "setSiteSAMLEnabled";
    }
}

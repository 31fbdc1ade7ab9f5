package com.elverel.vizportal.test.apiMethods.webClient;

/**
 * Class contains everything needed to make the getCommentsWithMentions API call
 * and verify the result.
 */
public class GetCommentsWithMentionsMethod extends NewGetCommentsMethod {
    @Override
    public String getMethodName() {
        return "getCommentsWithMentions";
    }

}

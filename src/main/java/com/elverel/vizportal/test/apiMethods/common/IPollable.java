/*
 * Makes MethodBase.run poll via getPollInfo after runit unless async is passed.
 */
package com.elverel.vizportal.test.apiMethods.common;

public interface IPollable {
    PollInfo getPollInfo();
}

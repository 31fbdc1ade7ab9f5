/*
 * Maps a named HTTP response code to its number; OK holds 200.
 */
package com.elverel.vizportal.test.webClientApi.utils;

public enum ResponseCode
{
  OK(200);

  private int m_responseCode;

  private ResponseCode(final int responseCode)
  {
    m_responseCode = responseCode;
  }

  public int getResponseCode()
  {
    return m_responseCode;
  }
}

package com.elverel.vizportal.test.webClientApi.utils;

/**
 *
 * A type of server-side container
 *
 */
public enum ContainerType
{
  /**
   * Declaration order fixes ordinal(), so add new kinds at the end.
   */
  PROJECT,
  PERSONAL_SPACE
}

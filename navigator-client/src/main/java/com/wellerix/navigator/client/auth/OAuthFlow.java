/*
 * Lists the four OAuth flow kinds as plain enum constants.
 */
package com.wellerix.navigator.client.auth;

public enum OAuthFlow {
  accessCode,
  implicit,
  password,
  application
}

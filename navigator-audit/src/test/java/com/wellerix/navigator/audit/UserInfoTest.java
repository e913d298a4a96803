/*
 * Checks how UserInfo splits an audit user string: null gives UNKNOWN, and a trailing (auth:...)
 * tag is dropped. Text after via becomes the impersonator, with its own tag dropped too.
 */
package com.wellerix.navigator.audit;

import org.junit.Assert;
import org.junit.Test;

public class UserInfoTest {

  private void test(String audit, String username, String impersonator) {
    UserInfo info = new UserInfo(audit);
    Assert.assertEquals(username, info.getUsername());
    Assert.assertEquals(impersonator, info.getImpersonator());
  }

  @Test
  public void testUserInfo() {
    test(null, "UNKNOWN", null);
    test("user", "user", null);
    test("user (auth:SIMPLE)", "user", null);
    test("user/host.domain@REALM (auth:KERBEROS)", "user/host.domain@REALM", null);
    test("user (auth:PROXY) via imp (auth:SIMPLE)", "user", "imp");
    test("user (auth:PROXY) via imp/host.domain@REALM (auth:SIMPLE)", "user",
        "imp/host.domain@REALM");
  }

}

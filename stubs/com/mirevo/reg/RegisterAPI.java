/*
 * Stand-in for the vendor's registration service, which is not part of this library. It keeps
 * the calls that ReportEnv makes and always refuses: no installation counts as registered.
 */
package com.mirevo.reg;

import java.io.IOException;

public class RegisterAPI {
  private String installRoot;
  private String isv;

  public void setInstallRoot(String installRoot) {
    this.installRoot = installRoot;
  }

  public void setISV(String isv) {
    this.isv = isv;
  }

  /**
   * The days left before registration is due; always negative, so registration is refused.
   */
  public int getLeftDays() throws IOException {
    return -1;
  }
}

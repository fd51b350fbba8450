package com.mirevo.util;

/**
 * The library's error log. Errors of every level are written to System.err.
 */
public class JRLog {
  public static boolean isError(int level) {
    return true;
  }

  public static void error(int level, String message) {
    System.err.println(message);
  }

  public static void error(int level, String message, Throwable t) {
    System.err.println(message);
    t.printStackTrace();
  }

  public static void error(int level, Throwable t) {
    t.printStackTrace();
  }
}

package com.mirevo.awt.ps;

/**
 * The page margins in inches.
 */
public class Margin {
  public double left = 0.5;
  public double top = 0.5;
}

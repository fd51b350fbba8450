package com.mirevo.awt;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Toolkit;

/**
 * A Font that knows its PostScript name, so PSGraphics can map it even where the machine lacks
 * the font.
 */
public class JFont extends Font {
  private static final long serialVersionUID = 1L;

  public JFont(String name, int style, int size) {
    super(name, style, size);
  }

  public FontMetrics getFontMetrics() {
    return Toolkit.getDefaultToolkit().getFontMetrics(this);
  }

  /**
   * The name the font was made with; Font's own answer names the font the machine substitutes.
   */
  @Override
  public String getPSName() {
    return this.getName();
  }
}

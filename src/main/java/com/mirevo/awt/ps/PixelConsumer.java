package com.mirevo.awt.ps;

import java.awt.Image;
import java.awt.image.PixelGrabber;

/**
 * Fetches an image's pixels, or those of a rectangle of it, as ARGB ints in pix[x][y].
 */
public class PixelConsumer {
  private Image image;
  private int x;
  private int y;
  private int w;
  private int h;
  int width;
  int height;
  int[][] pix;

  public PixelConsumer(Image image) {
    this(image, 0, 0, -1, -1);
  }

  public PixelConsumer(Image image, int x, int y, int w, int h) {
    this.image = image;
    this.x = x;
    this.y = y;
    this.w = w;
    this.h = h;
  }

  public void produce() {
    PixelGrabber grabber = new PixelGrabber(this.image, this.x, this.y, this.w,
        this.h, true);
    try {
      grabber.grabPixels();
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
    this.width = Math.max(grabber.getWidth(), 0);
    this.height = Math.max(grabber.getHeight(), 0);
    int[] pixels = (int[]) grabber.getPixels();
    this.pix = new int[this.width][this.height];
    for (int j = 0; j < this.height; j++) {
      for (int i = 0; i < this.width; i++) {
        this.pix[i][j] = pixels[j * this.width + i];
      }
    }
  }
}

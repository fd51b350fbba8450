/*
 * Grabs an image, or a rectangle of it, with a PixelGrabber and copies the row-major int array it
 * returns into pix[x][y]; produce must run before width, height or pix are read.
 */
package com.mirevo.awt.ps;

import java.awt.Image;
import java.awt.image.PixelGrabber;

/**
 * Fetches an image's pixels, or those of a rectangle of it, as ARGB ints in pix[x][y].
 */
public class PixelConsumer {
  private final PixelGrabber grabber;
  int width;
  int height;
  int[][] pix;

  public PixelConsumer(Image image) {
    // A width and height of -1 ask the grabber for the whole image.
    this(image, 0, 0, -1, -1);
  }

  public PixelConsumer(Image image, int x, int y, int w, int h) {
    this.grabber = new PixelGrabber(image, x, y, w, h, true);
  }

  public void produce() {
    try {
      this.grabber.grabPixels();
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
    this.width = Math.max(this.grabber.getWidth(), 0);
    this.height = Math.max(this.grabber.getHeight(), 0);
    int[] pixels = (int[]) this.grabber.getPixels();
    this.pix = new int[this.width][this.height];
    for (int j = 0; j < this.height; j++) {
      for (int i = 0; i < this.width; i++) {
        // Pixel (i,j) sits at j*width+i, so in a 3-wide image (2,1) is index 5.
        this.pix[i][j] = pixels[j * this.width + i];
      }
    }
  }
}

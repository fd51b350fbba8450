/*
 * Translates java.awt.Graphics drawing calls into PostScript text written through one PrintWriter,
 * which is standard output unless a file or stream is given. Each coordinate passes through
 * transformX and transformY, which add the offset kept by translate and negate y, because
 * startPage puts the origin at the top of the page where Java y grows downward. Calls are expected
 * in order: startDoc writes the header and opens the first page, draw and fill calls emit path
 * operators, dispose or disposeEndPage emit showpage, and close writes the trailer. Instances from
 * create share the writer and font table but unwind only their own gsave levels.
 */
package com.mirevo.awt.ps;

import com.mirevo.awt.JFont;

import guitools.toolkit.Unit;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.text.AttributedCharacterIterator;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

public class PSGraphics extends Graphics implements Serializable,
    Cloneable {
  private static final long serialVersionUID = 1000000L;
  /**
   * Shared by every instance; startPage with noMargin uses zero margins instead. Its values are
   * multiplied by RESOLUTION where they are used.
   */
  static Margin margin = new Margin();
  /**
   * Set by close so that a second call writes no further trailer.
   */
  private boolean closed;
  /**
   * Offset accumulated by translate(int, int) and added to every coordinate by transformX and
   * transformY; create gives the copy its own Point rather than sharing this one.
   */
  private Point delt;
  private Toolkit toolkit;
  /**
   * Font families whose slanted faces are named Oblique rather than Italic; setFont consults it
   * when building a face name.
   */
  private Vector oblique;
  /**
   * Page size in PostScript points; the constructor's 612 by 792 is 8.5 by 11 inches at
   * RESOLUTION.
   */
  protected int pageheight;
  protected int pagewidth;
  protected PrintWriter writer;
  /**
   * 1 is the default upright layout and 0 rotates the page; startDoc and startPage act on no other
   * value.
   */
  int orientation;
  Color forground;
  Color background;
  Font font;
  boolean duplicated;
  /**
   * Depth of the gsave calls minus the grestore calls made through this object; dispose on a
   * created copy pops back to zero.
   */
  int savelevel;
  /**
   * Clip in Java coordinates, kept for getClip and getClipBounds; the PostScript clip is emitted
   * separately by clipRect and setClip.
   */
  Rectangle clippingRect;
  /**
   * Guards dispose and disposeEndPage so that each runs once until reset clears it.
   */
  private boolean disposed;
  /**
   * Set by startDoc so that the header and page size are written only once.
   */
  private boolean inited;
  /**
   * Names of fonts whose ISO Latin-1 copy has already been defined in the output; a shallow clone
   * shares this table.
   */
  private Hashtable fontset;
  /**
   * True only on the File constructor path, telling close to close the writer instead of just
   * flushing it.
   */
  private boolean useFile;
  /**
   * Points per inch; margins and page sizes given in inches are multiplied by it.
   */
  protected static final int RESOLUTION = 72;
  /**
   * Upper-case digits used by emitImage to write each 4-bit nibble of a pixel.
   */
  static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7',
      '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
  /**
   * Maps lower-cased Java font names to PostScript family names; it is static, so every instance
   * and putFontName share it.
   */
  private static Hashtable fontAliases = new Hashtable();
  /**
   * Read only in startPage, so it must be set before the first page starts.
   */
  boolean noMargin = false;

  /**
   * Sets the defaults for an upright letter-size page written to standard output; every other
   * constructor runs this first.
   */
  public PSGraphics() {
    this.closed = false;
    this.delt = new Point(0, 0);
    this.toolkit = Toolkit.getDefaultToolkit();
    this.oblique = new Vector();
    this.pageheight = 792;
    this.pagewidth = 612;
    this.writer = new PrintWriter(System.out);
    this.orientation = 1;
    this.forground = Color.black;
    this.background = Color.white;
    this.font = new Font("Helvetica", 0, 10);
    this.duplicated = false;
    this.savelevel = 0;
    this.clippingRect = new Rectangle(0, 0, this.pagewidth, this.pageheight);
    this.disposed = false;
    this.inited = false;
    this.fontset = new Hashtable();
    // These entries are put again on every construction, so these ten keys return to these values
    // even after putFontName changed them.
    fontAliases.put("default", "Helvetica");
    fontAliases.put("dialog", "Helvetica");
    fontAliases.put("dialoginput", "Courier");
    fontAliases.put("serif", "Times");
    fontAliases.put("sansserif", "Helvetica");
    fontAliases.put("monospaced", "Courier");
    fontAliases.put("timesroman", "Times");
    fontAliases.put("courier", "Courier");
    fontAliases.put("helvetica", "Helvetica");
    fontAliases.put("symbol", "Symbol");

    this.oblique.addElement("Courier");
    this.oblique.addElement("Helvetica");
  }

  public PSGraphics(File file) throws IOException {
    this(file, false);
  }

  /**
   * useFile is set after delegating, so only this path makes close release the stream it opened.
   */
  public PSGraphics(File file, boolean noMargin) throws IOException {
    this(new FileOutputStream(file), noMargin);
    useFile = true;
  }

  public PSGraphics(OutputStream stream) throws IOException {
    this(stream, false);
  }

  /**
   * setOutput replaces the standard-output writer made by this().
   */
  public PSGraphics(OutputStream stream, boolean noMargin) {
    this();
    this.setOutput(stream);
    this.noMargin = noMargin;
  }

  /**
   * Paints the area in the background color, bracketing the temporary color change in gsave and
   * grestore so that both the PostScript color and the forground field are back afterward.
   */
  public void clearRect(double x, double y, double w, double h) {
    this.note(this.writer, "%clearRect");
    this.gsave();
    Color color = this.getColor();
    this.setColor(this.background);
    this.drawRectPath(x, y, w, h, true);
    this.setColor(color);
    this.grestore();
  }

  public void clearRect(int x, int y, int w, int h) {
    this.clearRect((double) x, (double) y, (double) w, (double) h);
  }

  /**
   * Narrows the clip in both places: eoclip intersects the PostScript clip and the stored
   * rectangle becomes its intersection with the new one. A non-positive width or height empties
   * the clip. The height is multiplied by Unit.getResolution() / 60 while the width is used as
   * given, so for a resolution of 60 the rectangle is unchanged.
   */
  public void clipRect(double x, double y, double w, double h) {
    if (w <= 0 || h <= 0) {
      w = h = 0;
    }
    double ww = w;
    double hh = h * Unit.getResolution() / 60d;
    this.note(this.writer, "%clipRect");
    this.clippingRect = this.clippingRect.intersection(new Rectangle((int) x,
        (int) y, (int) ww, (int) hh));
    double yy = this.transformY(y);
    double xx = this.transformX(x);
    // The outline starts at the top-left corner and runs clockwise, with subtracting hh moving
    // down the page; newpath then drops the path so that a later stroke or fill does not paint it.
    this.writer.println(xx + " " + yy + " moveto");
    this.writer.println((xx + ww) + " " + (yy) + " lineto");
    this.writer.println((xx + ww) + " " + (yy - hh) + " lineto");
    this.writer.println((xx) + " " + (yy - hh) + " lineto");
    this.writer.println("closepath eoclip newpath");
  }

  public void clipRect(int x, int y, int w, int h) {
    this.clipRect((double) x, (double) y, (double) w, (double) h);
  }

  /**
   * Writes the trailer once; a caller-supplied stream is flushed but left open.
   */
  public void close() {
    if (this.closed == false) {
      this.writer.println("%%EOF");
      if (this.useFile) {
        this.writer.close();
      } else {
        this.writer.flush();
      }
      this.closed = true;
    }
  }

  public void copyArea(int x, int y, int w, int h, int dx, int dy) {
    throw new RuntimeException("copyArea not supported");
  }

  /**
   * The clone is shallow, so the writer, font table and toolkit are shared. delt is copied so that
   * translating the copy leaves this object alone, and savelevel restarts at zero so that the
   * copy's dispose pops only its own gsave levels. setClip then gives the copy its own clip
   * rectangle, built from this one's clip width and height at the origin.
   */
  public Graphics create() {
    try {
      this.note(this.writer, "%create");
      PSGraphics psgraphics = (PSGraphics) this.clone();
      psgraphics.delt = new Point(this.delt);
      psgraphics.savelevel = 0;
      psgraphics.font = this.font;
      psgraphics.duplicated = true;
      psgraphics.setClip(0, 0, this.clippingRect.width, this.clippingRect.height);
      return psgraphics;
    } catch (CloneNotSupportedException e) {
      e.printStackTrace();
    }
    return null;
  }

  // Debug trace hook; writes nothing.
  void note(PrintWriter printwriter, String s) {
  }

  /**
   * A copy from create restores its saved states, while the primary object ends the page with
   * showpage and at once opens the next one through startPage. disposeEndPage does the same
   * without starting another %%Page section, which suits the last page before close.
   */
  public void dispose() {
    if (this.disposed == false) {
      this.disposed = true;
      if (this.duplicated) {
        while (this.savelevel > 0) {
          this.note(this.writer, "%dispose");
          this.grestore();
        }
      } else {
        this.note(this.writer, "%dispose");
        this.writer.println("showpage");
        this.writer.flush();
        this.startPage();
      }
    }
  }

  public void disposeEndPage() {
    if (this.disposed == false) {
      this.disposed = true;
      if (this.duplicated) {
        while (this.savelevel > 0) {
          this.note(this.writer, "%dispose");
          this.grestore();
        }
      } else {
        this.note(this.writer, "%dispose");
        this.writer.println("showpage");
        this.writer.flush();
      }
    }
  }

  /**
   * Draws the ellipse as a circle of radius w/2 in a space scaled vertically by h/w, all between
   * gsave and grestore so that the translate and scale do not outlast the call. For w = 100 and h
   * = 50 the scale is 0.5, so the radius of 50 becomes 25 vertically.
   */
  private void doArc(double x, double y, double w, double h,
      double startAngle, double arcAngle, boolean fill) {
    this.note(this.writer, "%doArc");
    double yy = this.transformY(y);
    double xx = this.transformX(x);
    this.gsave();
    // Center of the bounding box; subtracting h/2 moves down because PostScript y grows upward.
    double centerX = xx + (w / 2);
    double centerY = yy - (h / 2);
    this.writer.print(centerX);
    this.writer.print(" ");
    this.writer.print(centerY);
    this.writer.println(" translate");
    double scaleY = h / w;
    this.writer.print(1.0);
    this.writer.print(" ");
    this.writer.print(scaleY);
    this.writer.println(" scale");
    // A fill starts at the center so that closepath turns the arc into a pie slice, while an
    // outline of the whole circle starts at angle 0 on the circle itself.
    if (fill) {
      this.writer.println("0 0 moveto");
    } else {
      if ((startAngle == 0) && (arcAngle == 360)) {
        this.writer.println((w / 2) + " 0 moveto");
      }
    }
    // PostScript arc takes a start and an end angle, both counterclockwise like Java's, so a start
    // of 30 with an extent of 90 ends at 120.
    double endAngle = startAngle + arcAngle;
    this.writer.print("0 0 ");
    this.writer.print(w / 2);
    this.writer.print(" ");
    this.writer.print(startAngle);
    this.writer.print(" ");
    this.writer.print(endAngle);
    this.writer.println(" arc");
    if (fill) {
      this.writer.println("closepath eofill");
    } else {
      // The stroke runs under the scale, so the line's vertical thickness is scaled by h/w as
      // well.
      this.writer.println("stroke");
    }
    this.grestore();
  }

  /**
   * Writes the image as 8-bit RGB hex data for colorimage, one scanline per call of the data
   * procedure. produce must run first because it fills the width, height and pix array read below.
   * Fully transparent pixels take the given color, or white for null, and every other pixel is
   * written by its low 24 bits whatever its alpha.
   */
  boolean emitImage(PixelConsumer pixelconsumer, int x, int y, int w, int h,
      ImageObserver imageobserver, Color color) {
    this.note(this.writer, "%doImage");
    pixelconsumer.produce();
    int deliverY = (int) this.transformY(y);
    int deliverX = (int) this.transformX(x);
    this.gsave();
    this.note(this.writer, "% build a temporary dictionary");
    // Holds /pix, /grays and the fallback procedures from colorImageSetup; the end below removes
    // it again.
    this.writer.println("20 dict begin");
    this.colorImageSetup(pixelconsumer.width);
    this.note(this.writer, "% lower left corner");
    this.writer.print(deliverX);
    this.writer.print(" ");
    this.writer.print(deliverY);
    this.writer.println(" translate");
    // A zero width or height means natural size, one point per image pixel.
    if (h == 0 || w == 0) {
      h = pixelconsumer.height;
      w = pixelconsumer.width;
    }
    this.note(this.writer, "% size of image");
    this.writer.print(w);
    this.writer.print(" ");
    this.writer.print(h);
    // Maps the unit square onto w by h points.
    this.writer.println(" scale");
    this.writer.print(pixelconsumer.width);
    this.writer.print(" ");
    this.writer.print(pixelconsumer.height);
    this.writer.println(" 8");
    // The matrix [width 0 0 -height 0 0] sends the first row to the translated point and later
    // rows downward, matching Java's top-left origin.
    this.writer.print("[");
    this.writer.print(pixelconsumer.width);
    this.writer.print(" 0 0 -");
    this.writer.print(pixelconsumer.height);
    this.writer.print(" 0 ");
    this.writer.print(0);
    this.writer.println("]");
    // readhexstring fills pix with one scanline of width * 3 bytes and skips the newlines between
    // hex lines, so printed lines need not end at row boundaries.
    this.writer.println("{currentfile pix readhexstring pop}");
    this.writer.println("false 3 colorimage");
    this.writer.println("");
    int rowsSincePause = 0;
    // Each pixel adds six hex digits and a line is flushed once it reaches 72, that is every 12
    // pixels, so 73 slots always suffice. A 30-pixel row prints lines of 72, 72 and 36 digits.
    char hexLine[] = new char[73];
    for (int i = 0; i < pixelconsumer.height; i++) {
      int j = 0;
      rowsSincePause++;
      for (int k = 0; k < pixelconsumer.width; k++) {
        // pix is indexed column first, as [x][y].
        int pixel = pixelconsumer.pix[k][i];
        // fully transparent pixels take the background color
        if ((pixel & 0xff000000) == 0) {
          pixel = color == null ? 0xffffff : color.getRGB();
        }
        hexLine[j++] = PSGraphics.HEX_DIGITS[(pixel & 0xf00000) >> 20];
        hexLine[j++] = PSGraphics.HEX_DIGITS[(pixel & 0xf0000) >> 16];
        hexLine[j++] = PSGraphics.HEX_DIGITS[(pixel & 0xf000) >> 12];
        hexLine[j++] = PSGraphics.HEX_DIGITS[(pixel & 0xf00) >> 8];
        hexLine[j++] = PSGraphics.HEX_DIGITS[(pixel & 0xf0) >> 4];
        hexLine[j++] = PSGraphics.HEX_DIGITS[pixel & 0xf];
        if (j >= 72) {
          this.writer.println(String.copyValueOf(hexLine, 0, j));
          // pause briefly after every few rows
          if (rowsSincePause > 5) {
            try {
              Thread.sleep(15);
            } catch (InterruptedException ie) {
            }
            rowsSincePause = 0;
          }
          j = 0;
        }
      }
      // Flushes the row's leftover digits so that the next row starts a fresh line.
      if (j != 0) {
        this.writer.println(String.copyValueOf(hexLine, 0, j));
      }
    }
    this.writer.println("");
    this.writer.println("end");
    this.grestore();
    return true;
  }

  public boolean doImage(Image image, int x, int y, int width, int height,
      int srcX, int srcY, int srcWidth, int srcHeight,
      ImageObserver imageobserver, Color bgcolor) {
    return this.emitImage(new PixelConsumer(image, srcX, srcY, srcWidth,
        srcHeight), x, y, width, height, imageobserver, bgcolor);
  }

  public boolean doImage(Image image, int x, int y, int w, int h,
      ImageObserver imageobserver, Color color) {
    return this.emitImage(new PixelConsumer(image), x, y, w, h, imageobserver,
        color);
  }

  /**
   * Fewer than two points emit nothing. Coordinates are transformed and truncated to whole points,
   * and the path returns to the first point with lineto rather than closepath. Fills use the
   * even-odd rule, so the overlaps of a self-crossing polygon stay unpainted.
   */
  private void appendPolygon(int xpoints[], int ypoints[], int npoints,
      boolean fill) {
    if (npoints < 2) {
      return;
    }
    int yp[] = new int[npoints];
    int xp[] = new int[npoints];
    for (int i = 0; i < npoints; i++) {
      yp[i] = (int) transformY(ypoints[i]);
      xp[i] = (int) transformX(xpoints[i]);
    }
    this.writer.println(xp[0] + " " + yp[0] + " moveto");
    for (int i = 0; i < npoints; i++) {
      this.writer.println(xp[i] + " " + yp[i] + " lineto");
    }
    this.writer.println(xp[0] + " " + yp[0] + " lineto");
    if (fill) {
      this.writer.println("eofill");
    } else {
      this.writer.println("stroke");
    }
  }

  /**
   * Builds the outline with relative moves from the top-left corner. For x = 10, y = 20, w = 30, h
   * = 40 and no translation it writes 10.0 -20.0 moveto 30.0 0.0 rlineto 0.0 -40.0 rlineto -30.0
   * 0.0 rlineto closepath stroke.
   */
  private void drawRectPath(double x, double y, double w, double h, boolean fill) {
    this.note(this.writer, "%doRect");
    double yy = this.transformY(y);
    double xx = this.transformX(x);
    this.writer.print(xx + " " + yy + " moveto ");
    this.writer.print(w + " 0.0 rlineto 0.0 -");
    this.writer.print(h + " rlineto ");
    if (fill) {
      this.writer.println((-w) + " 0.0 rlineto closepath eofill");
    } else {
      this.writer.println((-w) + " 0.0 rlineto closepath stroke");
    }
  }

  /**
   * Traces the rectangle clockwise from the top edge, rounding each corner with one arcto whose
   * radius is ry, starting at a point inset by ry from the left. arcto leaves four tangent
   * coordinates on the operand stack, which each 4 {pop} repeat discards so that the stack stays
   * balanced.
   */
  private void roundRectPath(double x, double y, double w, double h,
      double rx, double ry, boolean fill) {
    this.note(this.writer, "%doRoundRect");
    double yy = this.transformY(y);
    double xx = this.transformX(x);
    this.writer.print(xx + ry);
    this.writer.print(" ");
    this.writer.print(yy);
    this.writer.println(" moveto");
    this.writer.print(xx + w);
    this.writer.print(" ");
    this.writer.print(yy);
    this.writer.print(" ");
    this.writer.print(xx + w);
    this.writer.print(" ");
    this.writer.print(yy - h);
    this.writer.print(" ");
    this.writer.print(ry);
    this.writer.println(" arcto");
    this.writer.println("4 {pop} repeat");
    this.writer.print(xx + w);
    this.writer.print(" ");
    this.writer.print(yy - h);
    this.writer.print(" ");
    this.writer.print(xx);
    this.writer.print(" ");
    this.writer.print(yy - h);
    this.writer.print(" ");
    this.writer.print(ry);
    this.writer.println(" arcto");
    this.writer.println("4 {pop} repeat");
    this.writer.print(xx);
    this.writer.print(" ");
    this.writer.print(yy - h);
    this.writer.print(" ");
    this.writer.print(xx);
    this.writer.print(" ");
    this.writer.print(yy);
    this.writer.print(" ");
    this.writer.print(ry);
    this.writer.println(" arcto");
    this.writer.println("4 {pop} repeat");
    this.writer.print(xx);
    this.writer.print(" ");
    this.writer.print(yy);
    this.writer.print(" ");
    this.writer.print(xx + w);
    this.writer.print(" ");
    this.writer.print(yy);
    this.writer.print(" ");
    this.writer.print(ry);
    this.writer.println(" arcto");
    this.writer.println("4 {pop} repeat");
    if (fill) {
      this.writer.println("eofill");
    } else {
      this.writer.println("stroke");
    }
  }

  /**
   * The edges run out to x + w and y + h, the same extent drawRect strokes.
   */
  public void draw3DRect(double x, double y, double w, double h, boolean raised) {
    this.note(this.writer, "%draw3DRect");
    Color prevColor = this.getColor();
    Color brighterColor = prevColor.brighter();
    Color darkerColor = prevColor.darker();
    // Raised boxes get a bright top-left and a dark bottom-right; sunken boxes get the reverse.
    // drawLine transforms the Java coordinates itself.
    this.setColor(raised ? brighterColor : darkerColor);
    this.drawLine(x, y, x, y + h);
    this.drawLine(x + 1, y, (x + w) - 1, y);
    this.setColor(raised ? darkerColor : brighterColor);
    this.drawLine(x + 1, y + h, x + w, y + h);
    this.drawLine(x + w, y, x + w, y + h);
    this.setColor(prevColor);
  }

  @Override
  public void draw3DRect(int x, int y, int width, int height, boolean raised) {
    this.draw3DRect((double) x, (double) y, (double) width, (double) height,
        raised);
  }

  public void drawArc(double x, double y, double w, double h,
      double startAngle, double arcAngle) {
    this.note(this.writer, "%drawArc");
    this.doArc(x, y, w, h, startAngle, arcAngle, false);
  }

  @Override
  public void drawArc(int x, int y, int width, int height,
      int startAngle, int arcAngle) {
    this.drawArc((double) x, (double) y, (double) width, (double) height,
        (double) startAngle, (double) arcAngle);
  }

  @Override
  public boolean drawImage(Image image, int x1, int y1, int x2, int y2,
      int srcX, int srcY, int srcX2, int srcY2, Color color,
      ImageObserver imageobserver) {
    this.note(this.writer, "%drawImage-6");
    // Target corners become inclusive sizes. For example, x1 = 10 and x2 = 19 give a width of
    // 10. Source corners give the source size as Graphics defines it, srcX2 - srcX.
    return this.doImage(image, x1, y1, x2 - x1 + 1, y2 - y1 + 1, srcX, srcY,
        srcX2 - srcX, srcY2 - srcY, imageobserver, color);
  }

  @Override
  public boolean drawImage(Image image, int x1, int y1, int x2, int y2,
      int srcX, int srcY, int srcX2, int srcY2,
      ImageObserver imageobserver) {
    this.note(this.writer, "%drawImage-5");
    return this.doImage(image, x1, y1, x2 - x1 + 1, y2 - y1 + 1, srcX, srcY,
        srcX2 - srcX, srcY2 - srcY, imageobserver, null);
  }

  @Override
  public boolean drawImage(Image i, int x, int y, int w, int h,
      Color bgcolor, ImageObserver io) {
    this.note(this.writer, "%drawImage-4");
    return this.doImage(i, x, y, w, h, io, bgcolor);
  }

  @Override
  public boolean drawImage(Image i, int x, int y, int w, int h,
      ImageObserver io) {
    this.note(this.writer, "%drawImage-2");
    return this.doImage(i, x, y, w, h, io, null);
  }

  /**
   * No size is given, so emitImage draws at the image's natural size.
   */
  @Override
  public boolean drawImage(Image i, int x, int y, Color bgcolor,
      ImageObserver io) {
    this.note(this.writer, "%drawImage-3");
    return this.doImage(i, x, y, 0, 0, io, bgcolor);
  }

  @Override
  public boolean drawImage(Image i, int x, int y, ImageObserver io) {
    this.note(this.writer, "%drawImage-1");
    return this.doImage(i, x, y, 0, 0, io, null);
  }

  /**
   * Each call strokes its own one-segment path.
   */
  public void drawLine(double x1, double y1, double x2, double y2) {
    this.note(this.writer, "%drawLine");
    double yy1 = this.transformY(y1);
    double yy2 = this.transformY(y2);
    double xx1 = this.transformX(x1);
    double xx2 = this.transformX(x2);
    this.writer.println(xx1 + " " + yy1 + " moveto " + xx2 + " " + yy2
        + " lineto stroke");
  }

  @Override
  public void drawLine(int x1, int y1, int x2, int y2) {
    this.drawLine((double) x1, (double) y1, (double) x2, (double) y2);
  }

  public void drawOval(double x, double y, double w, double h) {
    this.note(this.writer, "%drawOval");
    this.doArc(x, y, w, h, 0, 360, false);
  }

  @Override
  public void drawOval(int x, int y, int width, int height) {
    this.drawOval((double) x, (double) y, (double) width, (double) height);
  }

  @Override
  public void drawPolygon(Polygon polygon) {
    this.note(this.writer, "%drawPoly");
    this.appendPolygon(polygon.xpoints, polygon.ypoints, polygon.npoints, false);
  }

  @Override
  public void drawPolygon(int xpoints[], int ypoints[], int npoints) {
    this.note(this.writer, "%drawPoly");
    this.appendPolygon(xpoints, ypoints, npoints, false);
  }

  /**
   * Strokes each consecutive pair as a separate line, so fewer than two points draw nothing and
   * the segment ends are not joined.
   */
  @Override
  public void drawPolyline(int xpoints[], int ypoints[], int npoints) {
    for (int i = 1; i < npoints; i++) {
      this.drawLine(xpoints[i - 1], ypoints[i - 1], xpoints[i], ypoints[i]);
    }
  }

  public void drawRect(double x, double y, double width, double height) {
    this.note(this.writer, "%drawRect");
    this.drawRectPath(x, y, width, height, false);
  }

  @Override
  public void drawRect(int x, int y, int width, int height) {
    this.drawRect((double) x, (double) y, (double) width, (double) height);
  }

  public void drawRoundRect(double x, double y, double w, double h,
      double arcX, double arcY) {
    this.note(this.writer, "%drawRoundRect");
    this.roundRectPath(x, y, w, h, arcX, arcY, false);
  }

  @Override
  public void drawRoundRect(int x, int y, int width, int height,
      int arcWidth, int arcHeight) {
    this.drawRoundRect((double) x, (double) y, (double) width, (double) height,
        (double) arcWidth, (double) arcHeight);
  }

  /**
   * Stretches or squeezes the PostScript text so that it spans exactly the width W from Java's
   * FontMetrics. The emitted code computes ax = (W - stringwidth + spaces) / length and calls
   * awidthshow, which adds ax after every character and -spacing after each space, for a total of
   * W. For "ab c" with W = 20 and a PostScript width of 18, ax = (20 - 18 + 1) / 4 = 0.75, and 18
   * + 3 - 1 = 20.
   */
  public void drawString(String s, double x, double y) {
    int spaces = 0;
    int spacing = 1;
    this.note(this.writer, "%drawString");
    double yy = this.transformY(y);
    double xx = this.transformX(x);
    for (int i = 0; i < s.length(); i++) {
      if (s.charAt(i) == ' ') {
        spaces++;
      }
    }
    spaces *= spacing;
    String escaped = PSGraphics.escapeString(s);
    this.writer.print(this.getFontMetrics().stringWidth(s) + " ");
    // dup 3 1 roll leaves one copy of the string below W and a second copy on top for stringwidth.
    this.writer.println("(" + escaped + ") dup 3 1 roll ");
    this.writer.print("stringwidth pop " + spaces + " sub ");
    this.writer.println("sub " + s.length() + " div");
    this.writer.print(xx + " " + yy + " moveto ");
    // The rolls arrange the operands as -spacing 0 32 ax 0 (string), where 32 is the space
    // character code that receives the extra -spacing.
    this.writer.println("-" + spacing + " 0 32 4 -1 roll 0 6 -1 roll awidthshow");
  }

  @Override
  public void drawString(String s, int x, int y) {
    this.drawString(s, (double) x, (double) y);
  }

  @Override
  public void drawString(AttributedCharacterIterator iterator, int x, int y) {

  }

  /**
   * Writes the line as is; escaping and coordinate transforms are up to the caller.
   */
  public void emit(String s) {
    this.writer.println(s);
  }

  /**
   * Must run inside the dictionary begun by emitImage. Defines a scanline buffer and, only when
   * the interpreter lacks colorimage, a replacement that converts each RGB triple to gray with
   * weights 20, 32 and 12 over 64 and passes the result to image. A pure red byte of 255 gives 255
   * * 20 idiv 64 = 79.
   */
  void colorImageSetup(int imagewidth) {
    this.note(this.writer, "% Color picture stuff, lifted from XV's PS files");
    this.note(this.writer, "% define string to hold a scanline's worth of data");
    this.writer.print("/pix ");
    this.writer.print(imagewidth * 3);
    this.writer.println(" string def");
    this.note(this.writer, "% define space for color conversions");
    this.writer.print("/grays ");
    this.writer.print(imagewidth);
    this.writer.println(" string def  % space for gray scale line");
    this.writer.println("/npixls 0 def");
    this.writer.println("/rgbindx 0 def");
    this.note(this.writer, "% define 'colorimage' if it isn't defined");
    this.note(this.writer, "%   ('colortogray' and 'mergeprocs' come from xwd2ps");
    this.note(this.writer, "%     via xgrab)");
    this.writer.println("/colorimage where   % do we know about 'colorimage'?");
    this.writer.println("{ pop }           % yes: pop off the 'dict' returned");
    this.writer.println("{                 % no:  define one");
    this.writer.println("/colortogray {  % define an RGB->I function");
    this.writer.println("/rgbdata exch store    % call input 'rgbdata'");
    this.writer.println("rgbdata length 3 idiv");
    this.writer.println("/npixls exch store");
    this.writer.println("/rgbindx 0 store");
    this.writer.println("0 1 npixls 1 sub {");
    this.writer.println("grays exch");
    this.writer.println("rgbdata rgbindx       get 20 mul    % Red");
    this.writer.println("rgbdata rgbindx 1 add get 32 mul    % Green");
    this.writer.println("rgbdata rgbindx 2 add get 12 mul    % Blue");
    this.writer.println("add add 64 idiv      % I = .5G + .31R + .18B");
    this.writer.println("put");
    this.writer.println("/rgbindx rgbindx 3 add store");
    this.writer.println("} for");
    this.writer.println("grays 0 npixls getinterval");
    this.writer.println("} bind def");
    this.writer.println("");
    this.note(this.writer, "% Utility procedure for colorimage operator.");
    this.note(this.writer, "% This procedure takes two procedures off the");
    this.note(this.writer, "% stack and merges them into a single procedure.");
    this.writer.println("");
    this.writer.println("/mergeprocs { % def");
    this.writer.println("dup length");
    this.writer.println("3 -1 roll");
    this.writer.println("dup");
    this.writer.println("length");
    this.writer.println("dup");
    this.writer.println("5 1 roll");
    this.writer.println("3 -1 roll");
    this.writer.println("add");
    this.writer.println("array cvx");
    this.writer.println("dup");
    this.writer.println("3 -1 roll");
    this.writer.println("0 exch");
    this.writer.println("putinterval");
    this.writer.println("dup");
    this.writer.println("4 2 roll");
    this.writer.println("putinterval");
    this.writer.println("} bind def");
    this.writer.println("");
    this.writer.println("/colorimage { % def");
    // The replacement drops the false and 3 operands that emitImage pushes.
    this.writer.println("pop pop     % remove 'false 3' operands");
    this.writer.println("{colortogray} mergeprocs");
    this.writer.println("image");
    this.writer.println("} bind def");
    this.writer.println("} ifelse          % end of 'false' case");
  }

  /**
   * Escapes the backslash and both parentheses, which would otherwise end or alter the PostScript
   * string, and writes control characters as their PostScript escapes. Characters 128 to 255 pass
   * through and become single bytes through the ISO Latin-1 writer. Characters above 255 become a
   * backslash followed by their octal code, so U+2022 (8226) becomes \20042.
   */
  public static String escapeString(String s) {
    StringBuffer buffer = new StringBuffer();
    for (int i = 0; i < s.length(); i++) {
      switch (s.charAt(i)) {
      case '\b':
        buffer.append("\\b");
        break;
      case '\t':
        buffer.append("\\t");
        break;
      case '\n':
        buffer.append("\\n");
        break;
      case '\f':
        buffer.append("\\f");
        break;
      case '\r':
        buffer.append("\\r");
        break;
      case '(':
        buffer.append("\\(");
        break;
      case ')':
        buffer.append("\\)");
        break;
      case '\\':
        buffer.append("\\\\");
        break;
      default:
        if (s.charAt(i) > 255) {
          buffer.append("\\" + Integer.toString(s.charAt(i), 8));
        } else
          buffer.append(s.charAt(i));
      }
    }
    return buffer.toString();
  }

  /**
   * A raised box is filled with the current color and a sunken one with the darker shade, and the
   * fill is inset by one on each side. The edges are drawn one unit inside the right and bottom,
   * unlike in draw3DRect: for w = 10 the fill covers x + 1 to x + 9 and the right edge sits at x +
   * 9.
   */
  public void fill3DRect(double x, double y, double w, double h, boolean raised) {
    this.note(this.writer, "%fill3DRect");
    Color prevColor = this.getColor();
    Color brighterColor = prevColor.brighter();
    Color darkerColor = prevColor.darker();
    if (!raised) {
      this.setColor(darkerColor);
    }
    this.fillRect(x + 1, y + 1, w - 2, h - 2);
    this.setColor(raised ? brighterColor : darkerColor);
    this.drawLine(x, y, x, (y + h) - 1);
    this.drawLine(x + 1, y, (x + w) - 2, y);
    this.setColor(raised ? darkerColor : brighterColor);
    this.drawLine(x + 1, (y + h) - 1, (x + w) - 1, (y + h) - 1);
    this.drawLine((x + w) - 1, y, (x + w) - 1, (y + h) - 1);
    this.setColor(prevColor);
  }

  @Override
  public void fill3DRect(int x, int y, int width, int height, boolean raised) {
    this.fill3DRect((double) x, (double) y, (double) width, (double) height,
        raised);
  }

  public void fillArc(double x, double y, double w, double h,
      double startAngle, double arcAngle) {
    this.note(this.writer, "%fillArc");
    this.doArc(x, y, w, h, startAngle, arcAngle, true);
  }

  @Override
  public void fillArc(int x, int y, int width, int height,
      int startAngle, int arcAngle) {
    this.fillArc((double) x, (double) y, (double) width, (double) height,
        (double) startAngle, (double) arcAngle);
  }

  public void fillOval(double x, double y, double w, double h) {
    this.note(this.writer, "%fillOval");
    this.doArc(x, y, w, h, 0, 360, true);
  }

  @Override
  public void fillOval(int x, int y, int width, int height) {
    this.fillOval((double) x, (double) y, (double) width, (double) height);
  }

  @Override
  public void fillPolygon(Polygon polygon) {
    this.note(this.writer, "%fillPoly");
    this.appendPolygon(polygon.xpoints, polygon.ypoints, polygon.npoints, true);
  }

  @Override
  public void fillPolygon(int xs[], int ys[], int npoints) {
    this.note(this.writer, "%fillPoly");
    this.appendPolygon(xs, ys, npoints, true);
  }

  public void fillRect(double x, double y, double w, double h) {
    this.note(this.writer, "%fillRect");
    this.drawRectPath(x, y, w, h, true);
  }

  @Override
  public void fillRect(int x, int y, int width, int height) {
    this.fillRect((double) x, (double) y, (double) width, (double) height);
  }

  public void fillRoundRect(double x, double y, double w, double h,
      double arcX, double arcY) {
    this.note(this.writer, "%fillRoundRect");
    this.roundRectPath(x, y, w, h, arcX, arcY, true);
  }

  @Override
  public void fillRoundRect(int x, int y, int width, int height,
      int arcWidth, int arcHeight) {
    this.fillRoundRect((double) x, (double) y, (double) width, (double) height,
        (double) arcWidth, (double) arcHeight);
  }

  @Override
  public void finalize() {
  }

  @Override
  public Shape getClip() {
    // Returns the stored rectangle itself, not a copy, so changing it changes this object's record
    // of the clip.
    return this.getClipBounds();
  }

  @Override
  public Rectangle getClipBounds() {
    return this.clippingRect;
  }

  @Override
  public Color getColor() {
    return this.forground;
  }

  @Override
  public Font getFont() {
    return this.font;
  }

  @Override
  public FontMetrics getFontMetrics() {
    return this.getFontMetrics(this.getFont());
  }

  @Override
  public FontMetrics getFontMetrics(Font f) {
    // A JFont supplies its own metrics and other fonts use the AWT toolkit's; the width fitting in
    // drawString depends on these.
    if (f instanceof JFont) {
      return ((JFont) f).getFontMetrics();
    }
    return this.toolkit.getFontMetrics(f);
  }

  /**
   * Looks the lower-cased name up in fontAliases, then retries with the part before the first dot,
   * so Dialog.bold maps to Helvetica. A name with no alias comes back unchanged, case included.
   */
  public String getFontName(Font f) {
    String name;
    if (f instanceof JFont) {
      name = ((JFont) f).getPSName();
    } else {
      name = f.getName();
    }
    String alias = (String) PSGraphics.fontAliases.get(name.toLowerCase());
    if (alias == null) {
      int index = name.indexOf('.');
      if (index > 0) {
        alias = (String) PSGraphics.fontAliases.get(name
            .substring(0, index).toLowerCase());
      }
    }
    return (alias == null ? name : alias);
  }

  public int getOrientation() {
    return this.orientation;
  }

  public Dimension getPageDimension() {
    return new Dimension(this.pagewidth, this.pageheight);
  }

  /**
   * gsave and grestore keep savelevel in step with the depth they add, which dispose relies on.
   */
  public void grestore() {
    this.writer.println("grestore");
    this.savelevel--;
  }

  public void gsave() {
    this.writer.println("gsave");
    this.savelevel++;
  }

  /**
   * Adds to the shared alias table. getFontName matches the key against lower-cased names, and any
   * later construction resets the ten built-in keys.
   */
  public void putFontName(String key, String value) {
    PSGraphics.fontAliases.put(key, value);
  }

  /**
   * Clearing fontset makes the next setFont define its font again, and clearing disposed lets
   * dispose end another page.
   */
  public void reset() {
    this.fontset.clear();
    this.disposed = false;
  }

  /**
   * Undoes transformX, just as rtransformY undoes transformY: with delt.y = 5, transformY(10) is
   * -15 and rtransformY(-15) is 10 again.
   */
  public double rtransformX(double x) {
    return x - this.delt.x;
  }

  public double rtransformY(double y) {
    return -(y + this.delt.y);
  }

  public void setBackground(Color color) {
    this.background = color;
  }

  /**
   * Replaces the clip. initclip drops any earlier PostScript clip before eoclip applies the new
   * rectangle, and clippingRect is overwritten rather than intersected. Width and height are
   * multiplied by Unit.getResolution() / 60, and a non-positive size gives an empty clip.
   */
  public void setClip(double x, double y, double w, double h) {
    if (w <= 0 || h <= 0) {
      w = h = 0;
    }
    double ww = w * Unit.getResolution() / 60d;
    double hh = h * Unit.getResolution() / 60d;
    this.note(this.writer, "%setClip");
    this.clippingRect = new Rectangle((int) x, (int) y, (int) ww, (int) hh);
    double yy = this.transformY(y);
    double xx = this.transformX(x);
    this.writer.println("initclip");
    this.writer.println(xx + " " + yy + " moveto");
    this.writer.println(((xx + ww) * Unit.getResolution() / 60d)
        + " " + yy + " lineto");
    this.writer.println(((xx + ww) * Unit.getResolution() / 60d)
        + " " + (yy - hh) + " lineto");
    this.writer.println(xx + " " + (yy - hh) + " lineto");
    this.writer.println("closepath eoclip newpath");
  }

  @Override
  public void setClip(int x, int y, int w, int h) {
    this.setClip((double) x, (double) y, (double) w, (double) h);
  }

  /**
   * Only a Rectangle is accepted; any other Shape fails the cast with ClassCastException.
   */
  @Override
  public void setClip(Shape shape) {
    Rectangle r = (Rectangle) shape;
    this.setClip(r.x, r.y, r.width, r.height);
  }

  /**
   * null becomes black. Each 0 to 255 component is divided by 255 for setrgbcolor, so 128 becomes
   * about 0.502. The color is emitted on every call, even when it is unchanged.
   */
  @Override
  public void setColor(Color color) {
    this.note(this.writer, "%setColor");
    this.forground = color != null ? color : Color.black;
    this.writer.print((double) this.forground.getRed() / 255f);
    this.writer.print(" ");
    this.writer.print((double) this.forground.getGreen() / 255f);
    this.writer.print(" ");
    this.writer.print((double) this.forground.getBlue() / 255f);
    this.writer.println(" setrgbcolor");
  }

  /**
   * Builds the PostScript face name from the family and the style bits (1 bold, 2 italic): Courier
   * and Helvetica take Oblique, other families take Italic, and plain Times becomes Times-Roman.
   * The first time a name is met, a copy with ISO Latin-1 encoding is defined under that name plus
   * -ISOLatin1, with spaces turned to hyphens, and later calls just find it. Symbol is not
   * restyled and is selected under its own name. The size is the Java point size, and null changes
   * nothing.
   */
  @Override
  public void setFont(Font font) {
    this.note(this.writer, "%setFont");
    if (font != null) {
      boolean symbol = false;
      this.font = font;
      int style = this.font.getStyle();
      String name = this.getFontName(this.font);
      if (!name.equals("Symbol")) {
        if ((style & 1) != 0 && (style & 2) != 0) {
          name += (this.oblique.contains(name)) ? "-BoldOblique" : "-BoldItalic";
        } else if ((style & 1) != 0) {
          name += "-Bold";
        } else if ((style & 2) != 0) {
          name += (this.oblique.contains(name)) ? "-Oblique" : "-Italic";
        } else if (name.equals("Times")) {
          name += "-Roman";
        }
      } else {
        symbol = true;
      }
      if (this.fontset.get(name) == null) {
        // define an ISO Latin-1 encoded copy of the font once
        this.writer.println("/(" + name + ") findfont");
        // Copies every entry except FID into a new dictionary so that the encoding can be replaced
        // and the result registered with definefont.
        this.writer.println("dup length dict begin");
        this.writer
            .println("{1 index /FID ne {def} {pop pop} ifelse} forall");
        this.writer.println("/Encoding ISOLatin1Encoding def");
        this.writer.println("currentdict");
        this.writer.println("end");
        this.writer.println("/" + name.replace(' ', '-')
            + "-ISOLatin1 exch definefont pop");
        this.fontset.put(name, name);
      }
      if (symbol) {
        this.writer.println("/" + name + " findfont");
      } else {
        this.writer.println("/" + name.replace(' ', '-') + "-ISOLatin1 findfont");
      }
      this.writer.println(this.font.getSize() + " scalefont setfont");
    }
  }

  public void setOrientation(int i) {
    this.orientation = i;
  }

  public void setOutput(OutputStream outputstream) {
    // ISO Latin-1, the encoding of the fonts setFont defines, whatever the platform's default is.
    this.writer = new PrintWriter(new OutputStreamWriter(outputstream,
        StandardCharsets.ISO_8859_1));
  }

  /**
   * Sizes are in inches, so 8.5 by 11 gives the default 612 by 792 points. The stored clip is
   * reset to the whole page at the transformed origin. startDoc writes the page size only once, so
   * a call after it does not change the declared size.
   */
  public void setPageSize(double pw, double ph) {
    this.pagewidth = (int) (pw * RESOLUTION);
    this.pageheight = (int) (ph * RESOLUTION);
    this.clippingRect = new Rectangle((int) this.transformX(0),
        (int) this.transformY(0), this.pagewidth, this.pageheight);
  }

  @Override
  public void setPaintMode() {

  }

  @Override
  public void setXORMode(Color color) {
    System.err.println("Not supported");
  }

  /**
   * Writes the header and the page size once, then opens page 1. For orientation 0 the width and
   * height are swapped in PageSize, so the declared page is pageheight wide.
   */
  public void startDoc() {
    if (this.inited == false) {
      this.writer.println("%!PS-Adobe-2.0 Created by Examplesoft");
      if (this.orientation == 0) {
        this.writer.println("2 dict dup /PageSize[ " + this.pageheight + " "
            + this.pagewidth
            + " ] put dup /ImagingBBox null put setpagedevice");
      } else {
        this.writer.println("2 dict dup /PageSize[ " + this.pagewidth + " "
            + this.pageheight
            + " ] put dup /ImagingBBox null put setpagedevice");
      }
      this.startPage();
      this.inited = true;
    }
  }

  /**
   * Counts the pages started; startPage writes it as both the label and the ordinal of %%Page.
   */
  int pageNumber = 0;

  /**
   * Moves the origin to where Java's (0, 0) should fall. Upright, it goes to the left margin at
   * the page top (for a left margin of 1, that is 72 across and 792 up), so the negated y of
   * transformY runs down the page. For orientation 0 it goes to the margin-inset corner and the
   * space turns -90 degrees, so Java x runs down the device page and Java y runs leftward. The
   * font is emitted again, and a gsave opens above the page setup.
   */
  public void startPage() {
    this.pageNumber++;
    this.writer.println("\n%%Page:  " + this.pageNumber + " " + this.pageNumber);
    // A noMargin page sets a local copy to zero, so the shared margin stays for other instances.
    Margin margin = PSGraphics.margin;
    if (this.noMargin) {
      margin = new Margin();
      margin.left = 0;
      margin.top = 0;
    }
    if (this.orientation == 1) {
      this.writer.println(margin.left * RESOLUTION + " "
          + (double) this.pageheight + " translate");
    } else if (this.orientation == 0) {
      this.writer.println((this.pageheight - margin.top * RESOLUTION) + " "
          + (this.pagewidth - margin.left * RESOLUTION) + " translate");
      this.writer.println("-90 rotate");
    }
    this.setFont(this.font);
    this.gsave();
  }

  @Override
  public String toString() {
    return this.getClass().getName() + "[font=" + this.getFont() + ",color="
        + this.getColor() + "]";
  }

  public double transformX(double x) {
    return x + this.delt.x;
  }

  /**
   * Negated because startPage puts the origin at the top while Java y grows downward; with delt.y
   * = 0, y = 20 becomes -20.
   */
  public double transformY(double y) {
    return -(y + this.delt.y);
  }

  /**
   * Only updates delt and writes no PostScript, so the shift applies to the coordinates of later
   * calls. A call with exactly (1, 1) is treated as (0, 0). After translate(10, 20), drawLine(0,
   * 0, ...) starts at 10.0 -20.0.
   */
  @Override
  public void translate(int x, int y) {
    this.note(this.writer, "%translate");
    if (x == 1 && y == 1) {
      x = 0;
      y = 0;
    }
    this.delt.x += x;
    this.delt.y += y;
  }

  /**
   * From here to the end the methods have empty bodies or return null or false, and none of them
   * writes output; translate(double, double) in particular leaves delt alone, unlike
   * translate(int, int).
   */
  public void rotate(double x, double y, double z) {
  }

  public void clip(Shape s) {
  }

  public void addRenderingHints(Map hints) {
  }

  public void rotate(double theta) {
  }

  public void scale(double sx, double sy) {
  }

  public void shear(double shx, double shy) {
  }

  public void translate(double tx, double ty) {
  }

  public Color getBackground() {
    return null;
  }

  public Composite getComposite() {
    return null;
  }

  public void setComposite(Composite comp) {
  }

  public GraphicsConfiguration getDeviceConfiguration() {
    return null;
  }

  public Paint getPaint() {
    return null;
  }

  public void setPaint(Paint paint) {
  }

  public RenderingHints getRenderingHints() {
    return null;
  }

  public void setRenderingHints(Map hints) {
  }

  public void setRenderingHint(RenderingHints.Key hintKey, Object hintValue) {
  }

  public Object getRenderingHint(RenderingHints.Key hintKey) {
    return null;
  }

  public void draw(Shape s) {
  }

  public void fill(Shape s) {
  }

  public Stroke getStroke() {
    return null;
  }

  public void setStroke(Stroke s) {
  }

  public boolean hit(Rectangle rect, Shape s, boolean onStroke) {
    return false;
  }

  public FontRenderContext getFontRenderContext() {
    return null;
  }

  public void drawGlyphVector(GlyphVector g, float x, float y) {
  }

  public void drawRenderedImage(RenderedImage img, AffineTransform xform) {
  }

  public void drawRenderableImage(RenderableImage img, AffineTransform xform) {
  }

  public void drawImage(BufferedImage img, BufferedImageOp op, int x, int y) {
  }

  public AffineTransform getTransform() {
    return null;
  }

  public void setTransform(AffineTransform Tx) {
  }

  public void transform(AffineTransform Tx) {
  }

  public boolean drawImage(Image img, AffineTransform xform, ImageObserver obs) {
    return false;
  }

  public void drawString(String str, float x, float y) {
  }

  public void drawString(AttributedCharacterIterator iterator, float x,
      float y) {
  }
}

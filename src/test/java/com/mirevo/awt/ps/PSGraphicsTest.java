/*
 * Checks PSGraphics by writing PostScript into an in-memory stream and testing the text. Where
 * Ghostscript is installed, it also renders the output with the bbox device and compares each
 * page's bounding box with where Java would draw. page starts a document without margins, close
 * finishes it and returns the text, and marked returns just what follows an emitted %mark line.
 * Java's y grows downward, so a Java y of 100 is written as -100 below a 0 792 origin and reported
 * by Ghostscript as 692 from the lower left.
 */
package com.mirevo.awt.ps;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.jupiter.api.Assertions.*;

import com.mirevo.awt.JFont;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PSGraphicsTest {
  /**
   * Only absolute moveto and lineto pairs match; rlineto offsets fail because the r breaks the
   * word match.
   */
  private static final Pattern POINT = Pattern
      .compile("(-?\\d+\\.\\d+) (-?\\d+\\.\\d+) (?:moveto|lineto)");
  private final ByteArrayOutputStream out = new ByteArrayOutputStream();

  /** A started document whose pages begin at the page edge. */
  private PSGraphics page() {
    // The true flag drops the margins, so the origin is translated by 0.0 792.0 rather than by a
    // margin offset.
    PSGraphics g = new PSGraphics(out, true);
    g.startDoc();
    return g;
  }

  private String close(PSGraphics g) {
    g.close();
    return out.toString(ISO_8859_1);
  }

  /** What was written after g.emit("%mark"). */
  private String marked(PSGraphics g) {
    String ps = close(g);
    return ps.substring(ps.indexOf("%mark\n") + 6);
  }

  private static int count(String text, String part) {
    // A limit of -1 keeps trailing empty pieces, so the count stays right when the text ends with
    // the part: "x%%EOF" splits into "x" and "", giving 1.
    return text.split(Pattern.quote(part), -1).length - 1;
  }

  /** The bounding box of each page as Ghostscript draws it, in points from the lower left. */
  private static List<double[]> render(byte[] ps, File dir) throws Exception {
    File file = new File(dir, "page.ps");
    Files.write(file.toPath(), ps);
    Process gs;
    try {
      // The bbox device prints a bounding box for each page instead of drawing; the error stream
      // is merged in so that one read collects the whole report.
      gs = new ProcessBuilder("gs", "-q", "-dNOPAUSE", "-dBATCH", "-dSAFER",
          "-sDEVICE=bbox", file.getPath()).redirectErrorStream(true).start();
    } catch (IOException e) {
      // A missing gs skips the test rather than failing it; abort always throws, and the return
      // only satisfies the compiler.
      Assumptions.abort("Ghostscript (gs) is not installed");
      return null;
    }
    String report = new String(gs.getInputStream().readAllBytes(), ISO_8859_1);
    assertEquals(0, gs.waitFor(), report);
    List<double[]> boxes = new ArrayList<>();
    for (String line : report.split("\n")) {
      if (line.startsWith("%%HiResBoundingBox:")) {
        String[] v = line.substring(19).trim().split(" ");
        boxes.add(new double[] { Double.parseDouble(v[0]),
            Double.parseDouble(v[1]), Double.parseDouble(v[2]),
            Double.parseDouble(v[3]) });
      }
    }
    assertFalse(report.contains("Error"), report);
    return boxes;
  }

  static class TrackingStream extends ByteArrayOutputStream {
    boolean closed;

    @Override
    public void close() {
      closed = true;
    }
  }

  @Test
  void pagesEndOnDisposeAndCloseWritesEofOnce(@TempDir File dir) throws Exception {
    TrackingStream stream = new TrackingStream();
    PSGraphics g = new PSGraphics(stream);
    g.startDoc();
    g.drawLine(0, 0, 10, 10);
    // The first dispose ends page 1 with showpage and the second writes nothing; reset then starts
    // page 2, which disposeEndPage ends, so there are two showpage lines and no page 3.
    g.dispose();
    g.dispose();
    g.reset();
    g.drawLine(0, 0, 10, 10);
    g.disposeEndPage();
    // A second close adds no second %%EOF, and neither close closes the caller's stream.
    g.close();
    g.close();
    String ps = stream.toString(ISO_8859_1);
    assertEquals(2, count(ps, "showpage"));
    assertTrue(ps.contains("%%Page:  2 2"));
    assertFalse(ps.contains("%%Page:  3"));
    assertEquals(1, count(ps, "%%EOF"));
    assertFalse(stream.closed);
    assertEquals(2, render(stream.toByteArray(), dir).size());

    File file = new File(dir, "file.ps");
    PSGraphics f = new PSGraphics(file);
    f.startDoc();
    f.disposeEndPage();
    f.close();
    assertTrue(Files.readString(file.toPath(), ISO_8859_1).endsWith("%%EOF\n"));
  }

  @Test
  void shapesLandWhereJavaPutsThem(@TempDir File dir) throws Exception {
    BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
    int[] xs = { 100, 300, 200 };
    int[] ys = { 200, 200, 100 };
    // Each shape covers x 100..300 and y 100..200 in Java's coordinates.
    Map<String, Consumer<Graphics>> shapes = new LinkedHashMap<>();
    shapes.put("drawLine", g -> g.drawLine(100, 100, 300, 200));
    shapes.put("drawPolyline", g -> g.drawPolyline(xs, ys, 3));
    shapes.put("drawRect", g -> g.drawRect(100, 100, 200, 100));
    shapes.put("fillRect", g -> g.fillRect(100, 100, 200, 100));
    shapes.put("drawRoundRect", g -> g.drawRoundRect(100, 100, 200, 100, 20, 20));
    shapes.put("fillRoundRect", g -> g.fillRoundRect(100, 100, 200, 100, 20, 20));
    shapes.put("draw3DRect", g -> g.draw3DRect(100, 100, 200, 100, true));
    shapes.put("fill3DRect", g -> g.fill3DRect(100, 100, 200, 100, false));
    shapes.put("drawArc", g -> g.drawArc(100, 100, 200, 200, 0, 180));
    shapes.put("fillArc", g -> g.fillArc(100, 100, 200, 200, 0, 180));
    shapes.put("drawOval", g -> g.drawOval(100, 100, 200, 100));
    shapes.put("fillOval", g -> g.fillOval(100, 100, 200, 100));
    shapes.put("drawPolygon", g -> g.drawPolygon(xs, ys, 3));
    shapes.put("fillPolygon", g -> g.fillPolygon(xs, ys, 3));
    shapes.put("drawImage", g -> g.drawImage(image, 100, 100, 200, 100, null));
    shapes.put("clipRect", g -> {
      g.clipRect(100, 100, 200, 100);
      // Fills the whole 612 by 792 page, so only the clip limits the box to the rectangle.
      g.fillRect(0, 0, 612, 792);
    });
    shapes.put("setClip", g -> {
      g.setClip(100, 100, 200, 100);
      g.fillRect(0, 0, 612, 792);
    });
    PSGraphics g = page();
    // Each shape gets its own page in the map's insertion order, so the page index below finds its
    // box; dispose ends the page and reset begins the next.
    for (Consumer<Graphics> shape : shapes.values()) {
      g.setColor(Color.red);
      shape.accept(g);
      g.dispose();
      g.reset();
    }
    g.disposeEndPage();
    String ps = close(g);
    assertTrue(ps.contains("1.0 0.0 0.0 setrgbcolor"));
    List<double[]> boxes = render(out.toByteArray(), dir);
    int page = 0;
    for (String name : shapes.keySet()) {
      double[] box = boxes.get(page++);
      // Java y values 200 and 100 become 592 and 692 from the lower left of the 792-point page;
      // 1.5 points of tolerance allows for the stroke width.
      double[] want = { 100, 792 - 200, 300, 792 - 100 };
      for (int i = 0; i < 4; i++) {
        assertEquals(want[i], box[i], 1.5, name);
      }
    }
  }

  @Test
  void threeDRectanglesLieOnTheRectangleWithLightAndDarkEdges() {
    PSGraphics g = page();
    g.setColor(new Color(100, 150, 200));
    g.emit("%mark");
    g.draw3DRect(72, 72, 144, 72, true);
    g.fill3DRect(72, 72, 144, 72, false);
    String ps = marked(g);
    Matcher m = POINT.matcher(ps);
    int points = 0;
    while (m.find()) {
      points++;
      double x = Double.parseDouble(m.group(1));
      double y = Double.parseDouble(m.group(2));
      // Every absolute point lies on the 144 by 72 rectangle, with y negated.
      assertTrue(x >= 72 && x <= 216 && y <= -72 && y >= -144, m.group());
    }
    assertEquals(17, points);
    // setrgbcolor lines: raised light, dark, restore; sunken fill dark, edges dark, light, restore.
    List<Double> sums = new ArrayList<>();
    for (String line : ps.split("\n")) {
      if (line.endsWith("setrgbcolor")) {
        String[] v = line.split(" ");
        sums.add(Double.parseDouble(v[0]) + Double.parseDouble(v[1])
            + Double.parseDouble(v[2]));
      }
    }
    assertEquals(7, sums.size());
    // The raised rectangle sets its light edge colour before the dark one, and the sunken one sets
    // dark before light, so the sums are ordered this way.
    assertTrue(sums.get(0) > sums.get(1));
    assertTrue(sums.get(5) > sums.get(4));
    // The sunken fill is inset one point on each side: it starts at 73, -73 and spans 144 - 2 =
    // 142 by 72 - 2 = 70.
    assertTrue(ps.contains("73.0 -73.0 moveto 142.0 0.0 rlineto 0.0 -70.0 rlineto"));
  }

  @Test
  void clearRectFillsWithTheBackgroundAndKeepsTheColor() {
    PSGraphics g = page();
    g.setBackground(Color.yellow);
    g.setColor(Color.blue);
    g.emit("%mark");
    g.clearRect(10, 20, 30, 40);
    String ps = marked(g);
    // The fill sits inside gsave and grestore and uses the background yellow; the current blue is
    // set again before grestore.
    assertTrue(ps.startsWith("gsave\n1.0 1.0 0.0 setrgbcolor\n10.0 -20.0 moveto"));
    assertTrue(ps.contains("eofill\n0.0 0.0 1.0 setrgbcolor\ngrestore"));
    assertEquals(Color.blue, g.getColor());
  }

  @Test
  void fontsMapToPostScriptNames() {
    PSGraphics g = page();
    g.putFontName("fancy", "Palatino");
    // Names added by putFontName match regardless of case, so Fancy finds the entry stored as
    // fancy.
    assertEquals("Palatino", g.getFontName(new Font("Fancy", Font.PLAIN, 10)));
    assertEquals("Optima", g.getFontName(new JFont("Optima", Font.PLAIN, 10)));
    assertEquals("Helvetica", g.getFontName(new Font("Dialog.bold", Font.PLAIN, 10)));
    assertEquals("Zapf Chancery", g.getFontName(new Font("Zapf Chancery", Font.PLAIN, 10)));
    g.setFont(new Font("Serif", Font.BOLD | Font.ITALIC, 12));
    g.setFont(new Font("Serif", Font.BOLD | Font.ITALIC, 14));
    g.setFont(new Font("Monospaced", Font.ITALIC, 12));
    g.setFont(new Font("Monospaced", Font.BOLD | Font.ITALIC, 12));
    g.setFont(new Font("TimesRoman", Font.PLAIN, 12));
    g.setFont(new Font("Zapf Chancery", Font.BOLD, 12));
    g.setFont(new Font("Symbol", Font.BOLD, 12));
    String ps = close(g);
    // The Latin-1 re-encoded font is defined once and then found for both sizes; Serif maps to
    // Times, and Monospaced maps to Courier, whose italic is Oblique.
    assertEquals(1, count(ps, "/Times-BoldItalic-ISOLatin1 exch definefont"));
    assertEquals(2, count(ps, "/Times-BoldItalic-ISOLatin1 findfont"));
    assertTrue(ps.contains("/Courier-Oblique-ISOLatin1 findfont\n12 scalefont"));
    assertTrue(ps.contains("/Courier-BoldOblique-ISOLatin1 findfont"));
    assertTrue(ps.contains("/Times-Roman-ISOLatin1 findfont"));
    // A name containing a space is written as a PostScript string, and the re-encoded name
    // replaces the space with a hyphen.
    assertTrue(ps.contains("/(Zapf Chancery-Bold) findfont"));
    assertTrue(ps.contains("/Zapf-Chancery-Bold-ISOLatin1 findfont"));
    assertTrue(ps.contains("\n/Symbol findfont\n12 scalefont setfont"));
    assertFalse(ps.contains("Symbol-Bold"));
  }

  @Test
  void stringsAreEscapedInLatin1AndFitTheJavaWidth(@TempDir File dir) throws Exception {
    PSGraphics g = page();
    g.setFont(new Font("Serif", Font.PLAIN, 40));
    String text = "Wide (Größe) \\ text";
    int width = g.getFontMetrics().stringWidth(text);
    g.drawString(text, 100, 100);
    g.disposeEndPage();
    String ps = close(g);
    // The Java width is written before the string so the PostScript can fit the text to it;
    // parentheses and the backslash are escaped, and ß and ö stay single Latin-1 bytes.
    assertTrue(ps.contains(width + " (Wide \\(Größe\\) \\\\ text) dup 3 1 roll"));
    double[] box = render(out.toByteArray(), dir).get(0);
    assertEquals(100 + width, box[2], width * 0.03);
  }

  @Test
  void imagesWritePixelsAsColorimageHex() {
    BufferedImage image = new BufferedImage(2, 2, BufferedImage.TYPE_INT_ARGB);
    image.setRGB(0, 0, 0xffff0000);
    image.setRGB(0, 1, 0xff336699);
    image.setRGB(1, 1, 0xff0000ff);
    // Each pair holds a header fragment and the hex rows expected for one drawImage form. Pixel
    // (1,0) is never set, so it stays transparent and is written as white, or as the given green.
    // The source-rectangle forms copy only row 1, or only pixel (1,1), and the scale is one more
    // than the corner differences: 49 - 10 + 1 = 40 and 39 - 20 + 1 = 20.
    String[][] cases = {
        { "10 -20 translate\n2 2 scale\n2 2 8\n[2 0 0 -2 0 0]", "FF0000FFFFFF\n3366990000FF" },
        { "2 2 scale", "FF000000FF00\n" },
        { "40 30 scale", "FF0000FFFFFF\n" },
        { "40 30 scale", "FF000000FF00\n" },
        { "40 20 scale\n2 1 8", "\n3366990000FF\n\nend" },
        { "40 20 scale\n1 1 8", "\n0000FF\n\nend" } };
    for (int i = 0; i < cases.length; i++) {
      out.reset();
      PSGraphics g = page();
      switch (i) {
      case 0: g.drawImage(image, 10, 20, null); break;
      case 1: g.drawImage(image, 10, 20, Color.green, null); break;
      case 2: g.drawImage(image, 10, 20, 40, 30, null); break;
      case 3: g.drawImage(image, 10, 20, 40, 30, Color.green, null); break;
      case 4: g.drawImage(image, 10, 20, 49, 39, 0, 1, 2, 2, null); break;
      default: g.drawImage(image, 10, 20, 49, 39, 1, 1, 2, 2, Color.green, null);
      }
      String ps = close(g);
      assertTrue(ps.contains("false 3 colorimage"), ps);
      assertTrue(ps.contains(cases[i][0]), "form " + i + ": " + ps);
      assertTrue(ps.contains(cases[i][1]), "form " + i + ": " + ps);
    }
  }

  @Test
  void clipsTranslationAndChildGraphics() {
    PSGraphics g = page();
    g.clipRect(10, 20, 100, 50);
    g.clipRect(50, 0, 100, 100);
    // The second clip intersects the first: x 50..110 and y 20..70 give 50, 20 with a size of 60
    // by 50.
    assertEquals(new Rectangle(50, 20, 60, 50), g.getClipBounds());
    g.setClip(0, 0, 30, 40);
    assertEquals(new Rectangle(0, 0, 30, 40), g.getClip());
    g.translate(5, 7);
    g.translate(1, 1);
    Graphics child = g.create();
    child.translate(10, 10);
    g.emit("%mark");
    child.drawLine(0, 0, 1, 1);
    g.drawLine(0, 0, 1, 1);
    // The child's dispose writes nothing, so the marked text holds only the two strokes and %%EOF.
    child.dispose();
    assertEquals("15.0 -17.0 moveto 16.0 -18.0 lineto stroke\n"
        + "5.0 -7.0 moveto 6.0 -8.0 lineto stroke\n%%EOF\n", marked(g));
  }

  @Test
  void pageSizeOrientationAndMargins() throws Exception {
    assertTrue(close(page()).contains("\n0.0 792.0 translate\n"));

    out.reset();
    PSGraphics g = new PSGraphics(out);
    g.setPageSize(11, 17);
    g.startDoc();
    // An 11 by 17 inch page at 72 points an inch is 792 by 1224.
    assertTrue(close(g).contains("/PageSize[ 792 1224 ]"));
    assertTrue(out.toString(ISO_8859_1).contains("\n36.0 1224.0 translate\n"));

    out.reset();
    g = new PSGraphics(out);
    g.setOrientation(0);
    g.startDoc();
    String ps = close(g);
    assertTrue(ps.contains("/PageSize[ 792 612 ]"));
    // Orientation 0 swaps the page to 792 by 612, rotates by -90 and puts the origin at 756, 576,
    // which is 36 points inside each far edge.
    assertTrue(ps.contains("\n756.0 576.0 translate\n-90 rotate\n"));
  }
}

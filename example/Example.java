/*
 * Sets the product id, prints the version and the message from an environment check of the install
 * home in args[1], then draws one page to the PostScript file in args[0]: two lines of text in two
 * fonts, a blue rectangle, a red oval and a checkerboard image.
 */
import com.mirevo.awt.JFont;
import com.mirevo.awt.ps.PSGraphics;

import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.io.File;

import jet.ReportEnv;

/**
 * Checks the licence of an install home and writes one PostScript page.
 * Usage: java -cp target/classes example/Example.java OUTPUT.ps INSTALL_HOME
 */
public class Example {
  public static void main(String[] args) throws Exception {
    ReportEnv.productid = 1;
    System.out.println(ReportEnv.getVersion());
    Object[] result = ReportEnv.checkEnv(new Object(), args[1], ReportEnv.DESIGNER);
    System.out.println(result[1]);

    BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
    for (int x = 0; x < 16; x++) {
      for (int y = 0; y < 16; y++) {
        // An even x+y gives opaque red and an odd one gives opaque blue, so (0,0) is red and (1,0)
        // is blue.
        image.setRGB(x, y, (x + y) % 2 == 0 ? 0xffcc0000 : 0xff0000cc);
      }
    }
    PSGraphics g = new PSGraphics(new File(args[0]));
    g.startDoc();
    g.setColor(Color.black);
    g.setFont(new Font("Serif", Font.BOLD, 24));
    g.drawString("Example Report (page 1)", 36, 40);
    g.setFont(new JFont("Courier", Font.PLAIN, 12));
    g.drawString("Text in a second font.", 36, 70);
    g.setColor(Color.blue);
    g.drawRect(36, 100, 200, 100);
    g.setColor(Color.red);
    g.fillOval(260, 100, 150, 100);
    g.drawImage(image, 36, 230, 64, 64, null);
    g.disposeEndPage();
    g.close();
  }
}

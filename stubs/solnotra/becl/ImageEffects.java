package solnotra.becl;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

/**
 * Stands in for the image effects of the maker's BECL library (not served by any registry): the
 * image transforms and image equality, done with java.awt.image. Each transform returns a new
 * image, ARGB if its argument has alpha and RGB if not, and leaves its argument as it was.
 */
public class ImageEffects {

    /**
     * True when both images have the same size and the same ARGB value at every pixel.
     */
    public static boolean TestImageEquality(BufferedImage a, BufferedImage b) {
        if (a.getWidth() != b.getWidth() || a.getHeight() != b.getHeight()) {
            return false;
        }
        for (int y = 0; y < a.getHeight(); y++) {
            for (int x = 0; x < a.getWidth(); x++) {
                if (a.getRGB(x, y) != b.getRGB(x, y)) {
                    return false;
                }
            }
        }
        return true;
    }

    public static BufferedImage GreyscaleImage(BufferedImage img) {
        return map(img, (r, g, b) -> {
            int l = (int) Math.round(0.299 * r + 0.587 * g + 0.114 * b);
            return new int[] {l, l, l};
        });
    }

    public static BufferedImage SepiaImage(BufferedImage img) {
        return map(img, (r, g, b) -> new int[] {
            (int) Math.min(255, Math.round(0.393 * r + 0.769 * g + 0.189 * b)),
            (int) Math.min(255, Math.round(0.349 * r + 0.686 * g + 0.168 * b)),
            (int) Math.min(255, Math.round(0.272 * r + 0.534 * g + 0.131 * b))});
    }

    public static BufferedImage InvertImageColour(BufferedImage img) {
        return map(img, (r, g, b) -> new int[] {255 - r, 255 - g, 255 - b});
    }

    public static BufferedImage ResizeImage(BufferedImage img, int w, int h) {
        return draw(img, w, h, AffineTransform.getScaleInstance((double) w / img.getWidth(), (double) h / img.getHeight()));
    }

    /**
     * Rotates clockwise about the centre; the result is just large enough to hold the turned
     * image (so a quarter turn swaps width and height).
     */
    public static BufferedImage RotateImage(BufferedImage img, int degrees) {
        double a = Math.toRadians(degrees);
        double sin = Math.abs(Math.sin(a));
        double cos = Math.abs(Math.cos(a));
        int w = (int) Math.round(img.getWidth() * cos + img.getHeight() * sin);
        int h = (int) Math.round(img.getWidth() * sin + img.getHeight() * cos);
        AffineTransform t = AffineTransform.getTranslateInstance(w / 2.0, h / 2.0);
        t.rotate(a);
        t.translate(-img.getWidth() / 2.0, -img.getHeight() / 2.0);
        return draw(img, w, h, t);
    }

    private interface ColourMap {
        int[] apply(int r, int g, int b);
    }

    /**
     * Applies f to the red, green and blue (0-255) of each pixel, keeping its alpha.
     */
    private static BufferedImage map(BufferedImage img, ColourMap f) {
        BufferedImage out = blank(img, img.getWidth(), img.getHeight());
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                int p = img.getRGB(x, y);
                int[] c = f.apply((p >> 16) & 255, (p >> 8) & 255, p & 255);
                out.setRGB(x, y, (p & 0xFF000000) | c[0] << 16 | c[1] << 8 | c[2]);
            }
        }
        return out;
    }

    /**
     * A new w by h image with alpha only if img has it (the JDK's JPEG writer refuses alpha).
     */
    private static BufferedImage blank(BufferedImage img, int w, int h) {
        return new BufferedImage(w, h, img.getColorModel().hasAlpha() ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
    }

    private static BufferedImage draw(BufferedImage img, int w, int h, AffineTransform t) {
        BufferedImage out = blank(img, w, h);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(img, t, null);
        g.dispose();
        return out;
    }
}

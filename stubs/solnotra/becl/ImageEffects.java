package solnotra.becl;

import java.awt.image.BufferedImage;

/**
 * Placeholder until its issue is done: compiles, does nothing yet.
 */
public class ImageEffects {
    public static boolean TestImageEquality(BufferedImage a, BufferedImage b) {
        throw new UnsupportedOperationException("not yet written");
    }

    public static BufferedImage GreyscaleImage(BufferedImage img) {
        throw new UnsupportedOperationException("not yet written");
    }

    public static BufferedImage SepiaImage(BufferedImage img) {
        throw new UnsupportedOperationException("not yet written");
    }

    public static BufferedImage InvertImageColour(BufferedImage img) {
        throw new UnsupportedOperationException("not yet written");
    }

    public static BufferedImage ResizeImage(BufferedImage img, int w, int h) {
        throw new UnsupportedOperationException("not yet written");
    }

    public static BufferedImage RotateImage(BufferedImage img, int degrees) {
        throw new UnsupportedOperationException("not yet written");
    }
}

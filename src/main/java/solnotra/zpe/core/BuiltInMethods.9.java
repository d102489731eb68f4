package solnotra.zpe.core;

import solnotra.becl.ImageEffects;
import solnotra.zpe.HelperFunctions;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.WritableRaster;
import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * This class is where all the built in methods are stored for use by the program.
 */
public class BuiltInMethods {

    /**
     * Engine used to report script errors. The image commands dereference it when a type check
     * fails, so it must be set before they run.
     */
    ZenithEngine z;

    /**
     * get_range: largest minus smallest of the given numbers.
     */
    class getRangeCommand implements InternalZenithFunction {

        @Override
        public Object MainMethod(Object[] parameters) {
            double max = -1;
            double min = -1;

            // A list as the first argument is taken as the whole input, and any further arguments
            // are ignored. Otherwise every argument is read as a number through its toString form.
            if (!HelperFunctions.isList(parameters[0])) {

                if (parameters.length >= 1) {
                    max = HelperFunctions.StringToDouble(parameters[0].toString());
                    min = max;
                }

                for (int i = 1; i < parameters.length; i++) {
                    double curr = HelperFunctions.StringToDouble(parameters[i].toString());

                    if (curr > max) {
                        max = curr;
                    }
                    if (curr < min) {
                        min = curr;
                    }
                }

                // Example: 4, 9, 1 gives max 9 and min 1, so the range is 8; a single value gives
                // 0.
                return max - min;
            }

            ZPEList list = (ZPEList) parameters[0];

            // With an empty list, max and min both stay at -1, so the result is 0.
            if (list.size() >= 1) {
                max = HelperFunctions.StringToDouble(list.get(0).toString());
                min = max;
            }

            for (int i = 1; i < list.size(); i++) {
                double curr = Double.parseDouble(list.get(i).toString());

                if (curr > max) {
                    max = curr;
                }
                if (curr < min) {
                    min = curr;
                }
            }

            return max - min;
        }

        @Override
        public String ManualHeader() {
            return "get_range (real number1, real number2[, real number3, ..., real numberN])";
        }

        @Override
        public String ManualEntry() {
            return "Determines the range of a specified list of numbers. Parameters can also be condensed to a single list.";
        }

        @Override
        public int RequiredPermissionLevel() {
            return 0;
        }

        @Override
        public byte ReturnType() {
            return 6;

        }

        @Override
        public int MinimumParameters() {
            return 1;
        }

        @Override
        public int Mode() {
            return 0;
        }

        @Override
        public String Category() {
            return "List & mathematical";
        }
    }

    /**
     * get_mean: arithmetic mean of the given numbers, always computed in double precision.
     */
    class getMeanCommand implements InternalZenithFunction {

        @Override
        public Object MainMethod(Object[] parameters) {

            double total = 0.0;

            // Same input rule as get_range: a leading list replaces the argument list.
            if (!HelperFunctions.isList(parameters[0])) {
                for (int i = 0; i < parameters.length; i++) {
                    double curr = HelperFunctions.StringToDouble(parameters[i].toString());
                    total += curr;
                }
                // Example: 2, 4, 9 gives 15 / 3 = 5.0.
                return total / parameters.length;
            }

            ZPEList list = (ZPEList) parameters[0];

            for (int i = 0; i < list.size(); i++) {
                double curr = Double.parseDouble(list.get(i).toString());
                total += curr;
            }

            // An empty list divides 0.0 by 0, which in double arithmetic gives NaN rather than
            // throwing.
            return total / list.size();
        }

        @Override
        public String ManualHeader() {
            return "get_mean (real number1, real number2[, real number3, ..., real numberN])";
        }

        @Override
        public String ManualEntry() {
            return "Determines the mean of a specified list of numbers. Parameters can also be condensed to a single list.";
        }

        @Override
        public int RequiredPermissionLevel() {
            return 0;
        }

        @Override
        public byte ReturnType() {
            return 6;
        }

        @Override
        public int MinimumParameters() {
            return 1;
        }

        @Override
        public int Mode() {
            return 0;
        }

        @Override
        public String Category() {
            return "List & mathematical";
        }
    }

    /**
     * get_mode: the most frequent value. The value is returned as given, not converted to a
     * number.
     */
    class getModeCommand implements InternalZenithFunction {

        /**
         * Basic method which determines the mode of a list or array.
         */
        @Override
        public Object MainMethod(Object[] parameters) {
            // Values are grouped by equals and hashCode, so the number 3 and the string "3" are
            // counted separately.
            Map<Object, Integer> counts = new HashMap<>();

            if (!HelperFunctions.isList(parameters[0])) {

                for (int i = 0; i < parameters.length; i++) {
                    Object o = parameters[i];

                    if (counts.containsKey(o)) {
                        int j = counts.get(o);
                        counts.put(o, j + 1);
                    } else {
                        counts.put(o, 1);
                    }
                }

                // Every parameter was counted above, so each lookup here finds an entry.
                int max = counts.get(parameters[0]);
                Object cur = parameters[0];

                for (int i = 1; i < parameters.length; i++) {

                    Object o = parameters[i];
                    // Only a strictly higher count replaces the current pick, so on a tie the
                    // value met first wins: for 2, 3, 3, 2 both counts are 2 and the result is 2.
                    if (counts.get(o) > max) {
                        cur = o;
                        max = counts.get(o);
                    }
                }

                return cur;
            }

            ZPEList list = (ZPEList) parameters[0];

            for (int i = 0; i < list.size(); i++) {
                Object o = list.get(i);

                if (counts.containsKey(o)) {
                    int j = counts.get(o);
                    counts.put(o, j + 1);
                } else {
                    counts.put(o, 1);
                }
            }

            int max = counts.get(list.get(0));
            Object cur = list.get(0);

            for (int i = 1; i < list.size(); i++) {
                Object o = list.get(i);
                if (counts.get(o) > max) {
                    cur = o;
                    max = counts.get(o);
                }
            }

            return cur;
        }

        @Override
        public String ManualHeader() {
            return "get_mode (real number1, real number2[, real number3, ..., real numberN])";
        }

        @Override
        public String ManualEntry() {
            return "Determines the mode of a specified list of numbers. Parameters can also be condensed to a single list.";
        }

        @Override
        public int RequiredPermissionLevel() {
            return 0;
        }

        @Override
        public byte ReturnType() {
            return 12;
        }

        @Override
        public int MinimumParameters() {
            return 1;
        }

        @Override
        public int Mode() {
            return 0;
        }

        @Override
        public String Category() {
            return "List & mathematical";
        }
    }

    /**
     * get_median: the element at the middle index after sorting, returned as the original object.
     */
    class getMedianCommand implements InternalZenithFunction {

        @Override
        public Object MainMethod(Object[] parameters) {

            if (!HelperFunctions.isList(parameters[0])) {

                // Arrays.sort reorders the caller's parameter array in place. It needs all
                // elements to be mutually Comparable, so mixing a String and an Integer throws
                // ClassCastException. Index length / 2 picks the middle element for an odd count
                // (5 values gives index 2) and the upper of the two middle ones for an even count
                // (4 values gives index 2).
                Arrays.sort(parameters);
                return parameters[parameters.length / 2];
            }

            ZPEList list = (ZPEList) parameters[0];
            Object[] sorted = new Object[list.size()];
            int pos = 0;

            for (Object o : list) {
                sorted[pos++] = o;
            }

            // The copied list elements must also be mutually Comparable for this sort.
            Arrays.sort(sorted);

            // The integer division runs before Math.round, so the index equals size / 2: 6
            // elements give index 3.
            return sorted[Math.round(list.size() / 2)];
        }

        @Override
        public String ManualHeader() {
            return "get_median (real number1, real number2[, real number3, ..., real numberN])";
        }

        @Override
        public String ManualEntry() {
            return "Determines the median of a specified list of numbers. Parameters can also be condensed to a single list.";
        }

        @Override
        public int RequiredPermissionLevel() {
            return 0;
        }

        @Override
        public byte ReturnType() {
            return 12;
        }

        @Override
        public int MinimumParameters() {
            return 1;
        }

        @Override
        public int Mode() {
            return 0;
        }

        @Override
        public String Category() {
            return "List & mathematical";
        }
    }

    class image_Command implements InternalZenithFunction {

        /**
         * Creates a new image
         *
         * @param parameters The parameters of the operation
         * @return The new image
         */
        @Override
        public Object MainMethod(Object[] parameters) {
            Object img = "false";
            // With no arguments the image is 100 by 100; otherwise the first two arguments are
            // width and height. TYPE_INT_ARGB stores alpha, so new pixels start fully transparent.
            // BufferedImage throws for a width or height of zero or less.
            if (parameters.length == 0) {
                img = new BufferedImage(100, 100, BufferedImage.TYPE_INT_ARGB);
            } else {
                img = new BufferedImage(HelperFunctions.StringToInteger(parameters[0].toString()), HelperFunctions.StringToInteger(parameters[1].toString()), BufferedImage.TYPE_INT_ARGB);

            }
            return img;
        }

        @Override
        public String ManualHeader() {
            return "image ([int width, int height])";
        }

        @Override
        public String ManualEntry() {
            return "Creates a new image with the specified width and height. If these are not specified, it defaults to 100 by 100 pixels.";
        }

        @Override
        public int RequiredPermissionLevel() {
            return 0;
        }

        @Override
        public byte ReturnType() {
            return 11;
        }

        @Override
        public int MinimumParameters() {
            return 0;
        }

        @Override
        public int Mode() {
            return 0;
        }

        @Override
        public String Category() {
            return "Image";
        }
    }

    class file_open_image_Command implements InternalZenithFunction {

        @Override
        public Object MainMethod(Object[] parameters) {

            Object img = "false";
            try {
                // A missing or unreadable file makes ImageIO.read throw, and that ends as the
                // string "false".
                img = ImageIO.read(new File(parameters[0].toString()));
            } catch (Exception e) {
                return "false";
            }

            // ImageIO.read returns null instead of throwing when no installed reader recognises
            // the format; that case also becomes "false".
            if (img == null) {
                img = "false";
            }

            return img;
        }

        @Override
        public String ManualHeader() {
            return "file_open_image (string file)";
        }

        @Override
        public String ManualEntry() {
            return "Opens an image from a specified file and returns it. The image can then be manipulated using the language functionalities. It will return false if the file could not be found.";
        }

        @Override
        public int RequiredPermissionLevel() {
            return 3;
        }

        @Override
        public byte ReturnType() {
            return 12;
        }

        @Override
        public int MinimumParameters() {
            return 1;
        }

        @Override
        public int Mode() {
            return 0;
        }

        @Override
        public String Category() {
            return "Image";
        }
    }

    class file_save_image_Command implements InternalZenithFunction {

        @Override
        public Object MainMethod(Object[] parameters) {

            try {
                String path = parameters[1].toString();
                BufferedImage bi = (BufferedImage) parameters[0];

                File outputfile = new File(path);
                // The format comes from the end of the path, and the test is case-sensitive.
                // "a.png" is written as PNG and "a.gif" as GIF, while "a.PNG", "a.jpeg" or a path
                // with no extension are all written as JPEG.
                String type = "jpg";

                if (path.endsWith(".png")) {
                    type = "png";
                } else if (path.endsWith(".gif")) {
                    type = "gif";
                }

                // ImageIO.write returns false when no writer handles this image in the chosen
                // format. That case, a first argument that is not an image (failed cast) and any
                // I/O error all give "false".
                if (!ImageIO.write(bi, type, outputfile)) {
                    return "false";
                }
                return "true";
            } catch (Exception e) {
                return "false";
            }
        }

        @Override
        public String ManualHeader() {
            return "file_save_image (image img, string file)";
        }

        @Override
        public String ManualEntry() {
            return "Saves an image, img, to a file path, file. The format is decided based on the extension.";
        }

        @Override
        public int RequiredPermissionLevel() {
            return 4;
        }

        @Override
        public byte ReturnType() {
            return 11;
        }

        @Override
        public int MinimumParameters() {
            return 2;
        }

        @Override
        public int Mode() {
            return 0;
        }

        @Override
        public String Category() {
            return "Image";
        }
    }

    class imageTransformGreyscaleCommand implements InternalZenithFunction {

        @Override
        public Object MainMethod(Object[] parameters) {
            // The type check comes before the cast, so a non-image gives a script error instead of
            // a ClassCastException. The return covers the case where the error call comes back
            // normally.
            if (!(parameters[0] instanceof BufferedImage)) {
                z.interpreter_throw_error("Parameter 1 must be of type image.");
                return "false";
            }

            BufferedImage img = (BufferedImage) parameters[0];

            return ImageEffects.GreyscaleImage(img);
        }

        @Override
        public String ManualHeader() {
            return "image_transform_greyscale (image img)";
        }

        @Override
        public String ManualEntry() {
            return "Takes in an image and transforms it with the greyscale filter.";
        }

        @Override
        public int RequiredPermissionLevel() {
            return 0;
        }

        @Override
        public byte ReturnType() {
            return 11;
        }

        @Override
        public int MinimumParameters() {
            return 1;
        }

        @Override
        public int Mode() {
            return 0;
        }

        @Override
        public String Category() {
            return "Image";
        }
    }

    class imageTransformSepiaCommand implements InternalZenithFunction {

        @Override
        public Object MainMethod(Object[] parameters) {
            if (!(parameters[0] instanceof BufferedImage)) {
                z.interpreter_throw_error("Parameter 1 must be of type image.");
                return "false";
            }

            BufferedImage img = (BufferedImage) parameters[0];

            return ImageEffects.SepiaImage(img);
        }

        @Override
        public String ManualHeader() {
            return "image_transform_sepia (image img)";
        }

        @Override
        public String ManualEntry() {
            return "Takes in an image and transforms it with the sepia filter.";
        }

        @Override
        public int RequiredPermissionLevel() {
            return 0;
        }

        @Override
        public byte ReturnType() {
            return 11;
        }

        @Override
        public int MinimumParameters() {
            return 1;
        }

        @Override
        public int Mode() {
            return 0;
        }

        @Override
        public String Category() {
            return "Image";
        }
    }

    class imageTransformInvertColourCommand implements InternalZenithFunction {

        @Override
        public Object MainMethod(Object[] parameters) {
            if (!(parameters[0] instanceof BufferedImage)) {
                z.interpreter_throw_error("Parameter 1 must be of type image.");
                return "false";
            }

            BufferedImage img = (BufferedImage) parameters[0];

            return ImageEffects.InvertImageColour(img);
        }

        @Override
        public String ManualHeader() {
            return "image_transform_invert_colour (image img)";
        }

        @Override
        public String ManualEntry() {
            return "Takes in an image and transforms it with the inverted colour filter.";
        }

        @Override
        public int RequiredPermissionLevel() {
            return 0;
        }

        @Override
        public byte ReturnType() {
            return 11;
        }

        @Override
        public int MinimumParameters() {
            return 1;
        }

        @Override
        public int Mode() {
            return 0;
        }

        @Override
        public String Category() {
            return "Image";
        }
    }

    class imageTransformResizeCommand implements InternalZenithFunction {

        @Override
        public Object MainMethod(Object[] parameters) {
            if (!(parameters[0] instanceof BufferedImage)) {
                z.interpreter_throw_error("Parameter 1 must be of type image.");
                return "false";
            }

            BufferedImage img = (BufferedImage) parameters[0];

            // Sizes are parsed as doubles and cast to int, which truncates toward zero: "120.9"
            // becomes 120.
            int w = (int) HelperFunctions.StringToDouble(parameters[1].toString());
            int h = (int) HelperFunctions.StringToDouble(parameters[2].toString());

            return ImageEffects.ResizeImage(img, w, h);
        }

        @Override
        public String ManualHeader() {
            return "image_transform_resize (image img, integer width, integer height)";
        }

        @Override
        public String ManualEntry() {
            return "Takes in an image and resizes the image to the specified width and height parameters.";
        }

        @Override
        public int RequiredPermissionLevel() {
            return 0;
        }

        @Override
        public byte ReturnType() {
            return 11;
        }

        @Override
        public int MinimumParameters() {
            return 3;
        }

        @Override
        public int Mode() {
            return 0;
        }

        @Override
        public String Category() {
            return "Image";
        }
    }

    class imageTransformRotateCommand implements InternalZenithFunction {

        @Override
        public Object MainMethod(Object[] parameters) {
            if (!(parameters[0] instanceof BufferedImage)) {
                z.interpreter_throw_error("Parameter 1 must be of type image.");
                return "false";
            }

            BufferedImage img = (BufferedImage) parameters[0];

            // Degrees are truncated the same way: "-45.7" becomes -45.
            int r = (int) HelperFunctions.StringToDouble(parameters[1].toString());

            return ImageEffects.RotateImage(img, r);
        }

        @Override
        public String ManualHeader() {
            return "image_transform_rotate (image img, integer degrees)";
        }

        @Override
        public String ManualEntry() {
            return "Takes in an image and rotate the image to the specified degrees.";
        }

        @Override
        public int RequiredPermissionLevel() {
            return 0;
        }

        @Override
        public byte ReturnType() {
            return 11;
        }

        @Override
        public int MinimumParameters() {
            return 2;
        }

        @Override
        public int Mode() {
            return 0;
        }

        @Override
        public String Category() {
            return "Image";
        }
    }

    class imageGetWidthCommand implements InternalZenithFunction {

        @Override
        public Object MainMethod(Object[] parameters) {
            if (!(parameters[0] instanceof BufferedImage)) {
                z.interpreter_throw_error("Parameter 1 must be of type image.");
                return "false";
            }

            BufferedImage img = (BufferedImage) parameters[0];
            return img.getWidth();
        }

        @Override
        public String ManualHeader() {
            return "image_get_width (image img)";
        }

        @Override
        public String ManualEntry() {
            return "Returns the width dimension of an image, img.";
        }

        @Override
        public int RequiredPermissionLevel() {
            return 0;
        }

        @Override
        public byte ReturnType() {
            return 5;
        }

        @Override
        public int MinimumParameters() {
            return 1;
        }

        @Override
        public int Mode() {
            return 0;
        }

        @Override
        public String Category() {
            return "Image";
        }
    }

    class imageGetHeightCommand implements InternalZenithFunction {

        @Override
        public Object MainMethod(Object[] parameters) {
            if (!(parameters[0] instanceof BufferedImage)) {
                z.interpreter_throw_error("Parameter 1 must be of type image.");
                return "false";
            }

            BufferedImage img = (BufferedImage) parameters[0];
            return img.getHeight();
        }

        @Override
        public String ManualHeader() {
            return "image_get_height (image img)";
        }

        @Override
        public String ManualEntry() {
            return "Returns the height dimension of an image, img.";
        }

        @Override
        public int RequiredPermissionLevel() {
            return 0;
        }

        @Override
        public byte ReturnType() {
            return 5;
        }

        @Override
        public int MinimumParameters() {
            return 1;
        }

        @Override
        public int Mode() {
            return 0;
        }

        @Override
        public String Category() {
            return "Image";
        }
    }

    /**
     * image_get_pixel: reads one pixel as a list of channel values.
     */
    class imageGetPixelCommand implements InternalZenithFunction {

        @Override
        public Object MainMethod(Object[] parameters) {
            if (!(parameters[0] instanceof BufferedImage)) {
                z.interpreter_throw_error("Parameter 1 must be of type image.");
                return "false";
            }

            int x = 0;
            x = HelperFunctions.StringToInteger(parameters[1].toString());

            int y = 0;
            y = HelperFunctions.StringToInteger(parameters[2].toString());
            BufferedImage img = (BufferedImage) parameters[0];

            int rgb = img.getRGB(x, y);
            // Passing true keeps the alpha bits of the ARGB value; with the one-argument
            // constructor alpha would always read back as 255. getRGB returns the pixel in the
            // default sRGB ARGB form whatever the image type, and it throws for coordinates
            // outside the image.
            Color c = new Color(rgb, true);

            // The list holds red, green, blue and alpha in that order, each in 0 to 255.
            ZPEList result = new ZPEList();

            result.add(c.getRed());
            result.add(c.getGreen());
            result.add(c.getBlue());
            result.add(c.getAlpha());

            return result;
        }

        @Override
        public String ManualHeader() {
            return "image_get_pixel (image img, integer x_coordinate, integer y_coordinate, [boolean associative]";
        }

        @Override
        public String ManualEntry() {
            return "Returns a list which contains information about a single pixel. "
                    + "The list will contain the red (r), green (g), blue (b) and alpha data. "
                    + "If the associative variable is given a true value, the array will instead become an associative array: {r => red_value, g => green_value, b => blue_value, a => alpha_value}.";
        }

        @Override
        public int RequiredPermissionLevel() {
            return 0;
        }

        @Override
        public byte ReturnType() {
            return 13;
        }

        @Override
        public int MinimumParameters() {
            return 3;
        }

        @Override
        public int Mode() {
            return 0;
        }

        @Override
        public String Category() {
            return "Image";
        }
    }

    /**
     * image_set_pixel: returns a changed copy of the image, with one pixel set to the colour from
     * a list of three or four channel values.
     */
    class image_set_pixel_Command implements InternalZenithFunction {

        @Override
        public Object MainMethod(Object[] parameters) {
            if (!(parameters[0] instanceof BufferedImage)) {
                z.interpreter_throw_error("Parameter 1 must be of type image.");
                return "false";
            }

            if (!(parameters[3] instanceof ZPEList)) {
                z.interpreter_throw_error("Parameter 4 must be of type list.");
                return "false";
            }

            BufferedImage bi = (BufferedImage) parameters[0];

            // Work on a copy so the original image is left untouched
            ColorModel cm = bi.getColorModel();
            boolean isAlphaPremultiplied = cm.isAlphaPremultiplied();
            // copyData(null) allocates a new raster filled with the source pixels. Building the
            // new image on it with the source colour model and premultiplied flag makes setRGB
            // encode colours exactly as the source image would. Properties are not carried over. A
            // script must use the returned image, because the argument keeps its old pixel.
            WritableRaster raster = bi.copyData(null);
            BufferedImage img = new BufferedImage(cm, raster, isAlphaPremultiplied, null);

            int x = 0;
            x = HelperFunctions.StringToInteger(parameters[1].toString());

            int y = 0;
            y = HelperFunctions.StringToInteger(parameters[2].toString());

            if (x >= img.getWidth() || x < 0 || y >= img.getHeight() || y < 0) {
                z.interpreter_throw_error("Out of range");
            }

            ZPEList list = (ZPEList) parameters[3];
            int r = HelperFunctions.StringToInteger(list.get(0).toString());
            int g = HelperFunctions.StringToInteger(list.get(1).toString());
            int b = HelperFunctions.StringToInteger(list.get(2).toString());

            Color c = new Color(r, g, b);
            // Alpha is read only when the list has exactly four entries. A three-entry list gives
            // an opaque colour (alpha 255), and so does a list of five or more, whose fourth entry
            // is then ignored. Each channel must lie in 0 to 255, or the Color constructor throws
            // IllegalArgumentException.
            if (list.size() == 4) {
                int a = HelperFunctions.StringToInteger(list.get(3).toString());
                c = new Color(r, g, b, a);
            }
            int rgb = c.getRGB();

            img.setRGB(x, y, rgb);
            return img;
        }

        @Override
        public String ManualHeader() {
            return "image_set_pixel (image img, integer x_coordinate, integer y_coordinate, list color)";
        }

        @Override
        public String ManualEntry() {
            return "This function sets a pixel in an image. If the set pixel operation fails, it "
                    + "returns the boolean value false. If the set pixel operation succeeds, it return "
                    + "the image. Any operation should be prepared for failure.";
        }

        @Override
        public int RequiredPermissionLevel() {
            return 0;
        }

        @Override
        public byte ReturnType() {
            return 12;
        }

        @Override
        public int MinimumParameters() {
            return 4;
        }

        @Override
        public int Mode() {
            return 0;
        }

        @Override
        public String Category() {
            return "Image";
        }
    }

}

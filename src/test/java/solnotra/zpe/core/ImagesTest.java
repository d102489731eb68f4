/*
 * Runs one script that builds, changes, compares, saves and reloads images, then grabs the screen.
 * Only the end of the standard output is checked.
 */
package solnotra.zpe.core;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import solnotra.zpe.Zpe;

/**
 * The image commands and == on images from a script; screen_grab needs a display (xvfb-run).
 */
class ImagesTest {

    /**
     * The saved images are written to and reopened from this per-test folder.
     */
    @TempDir
    Path dir;

    @Test
    void makesTransformsSavesAndComparesImages() throws Exception {
        // Rotating the 4 by 2 image by 90 gives width 2 and height 4, and the red pixel at 0,0
        // moves to 1,0. Greyscale turns pure red into 76, 76, 76 with alpha 255. A true fourth
        // argument returns the pixel as an associative array. == compares pixels both ways round.
        // The PNG is checked for equality after reloading, but the JPG only for its type.
        Files.writeString(dir.resolve("a.zpe"), """
                function main()
                  $i = image(4, 2)
                  $i = image_set_pixel($i, 0, 0, [255, 0, 0])
                  $r = image_transform_rotate($i, 90)
                  print(image_get_width($r))
                  print(image_get_height($r))
                  print(image_get_pixel($r, 1, 0))
                  print(image_get_pixel(image_transform_greyscale($i), 0, 0))
                  $p = image_get_pixel($i, 0, 0, true)
                  print([get_type($p), $p["r"], $p["g"]])
                  print($i == image_transform_rotate($r, -90))
                  print(image_transform_rotate($r, -90) == $i)
                  print($i != $r)
                  print(file_save_image($r, "r.PNG"))
                  $o = file_open_image("r.PNG")
                  print($o == $r)
                  print([file_save_image($i, "i.jpg"), get_type(file_open_image("i.jpg"))])
                  $g = screen_grab()
                  print(get_type($g))
                  print(file_save_image(image_transform_greyscale($g), "g.jpg"))
                end function
                """);
        // Level 4 is passed because the script saves and opens files.
        Zpe.Result r = Zpe.run(dir, null, "-i", "a.zpe", "-level", "4");
        // endsWith ignores anything printed before these lines. On failure the message shows both
        // streams.
        assertTrue(r.out().endsWith("2\n4\n[255, 0, 0, 255]\n[76, 76, 76, 255]\n[associative_array, 255, 0]\ntrue\ntrue\ntrue\ntrue\ntrue\n[true, image]\nimage\ntrue\n"), r.out() + r.err());
    }
}

package solnotra.zpe;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import solnotra.zpe.core.Main;
import solnotra.zpe.core.ZPEAssociativeArray;
import solnotra.zpe.core.ZPEFunction;
import solnotra.zpe.core.ZPEList;

/**
 * Conversions, file and network reads, console effects and ciphers shared by the engine, the
 * built-in commands and the parser.
 */
public class HelperFunctions {

    private static final String NUMBER = "-?(\\d+(\\.\\d*)?|\\.\\d+)([eE][+-]?\\d+)?";

    /**
     * Whether the whole text is a number, such as "44", "-1.0" or "1.0E+3".
     */
    public static boolean IsNumeric(String s) {
        return s != null && s.trim().matches(NUMBER);
    }

    /**
     * Reads a number from its text, including "Infinity" and "NaN"; any other text gives 0.
     */
    public static double StringToDouble(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return 0.0;
        }
    }

    /**
     * Reads a whole number from its text; a real number is truncated, so "-45.7" gives -45.
     */
    public static int StringToInteger(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return (int) StringToDouble(s);
        }
    }

    /**
     * Drops a fraction of only zeros, so "2.0" gives "2"; any other text is returned as it is.
     */
    public static String RemoveExcessDecimalPoints(String s) {
        if (s != null && s.matches("-?\\d+\\.0+")) {
            return s.substring(0, s.indexOf('.'));
        }
        return s;
    }

    /**
     * A Boolean gives its value and any other value is true only when its text is "true".
     */
    public static boolean ToBoolean(Object o) {
        if (o instanceof Boolean) {
            return (Boolean) o;
        }
        return o != null && o.toString().trim().equals("true");
    }

    public static boolean isList(Object o) {
        return o instanceof ZPEList;
    }

    public static boolean isAssociativeArray(Object o) {
        return o instanceof ZPEAssociativeArray;
    }

    public static boolean isFunction(Object o) {
        return o instanceof ZPEFunction;
    }

    /**
     * The name of a value's type, the same for any two values of one type.
     */
    public static String getType(Object o) {
        if (o == null) {
            return "null";
        } else if (o instanceof Boolean) {
            return "boolean";
        } else if (o instanceof Integer || o instanceof Long) {
            return "integer";
        } else if (o instanceof Double) {
            return "real";
        } else if (o instanceof String || o instanceof Character) {
            return "string";
        } else if (o instanceof ZPEList) {
            return "list";
        } else if (o instanceof ZPEAssociativeArray) {
            return "associative_array";
        } else if (o instanceof ZPEFunction) {
            return "function";
        } else if (o instanceof BufferedImage) {
            return "image";
        } else if (o instanceof Date) {
            return "date";
        } else if (o.toString().equals("!undefined")) {
            return "undefined";
        }
        return "object";
    }

    public static String ReadFileAsString(String path, String encoding) throws IOException {
        return new String(Files.readAllBytes(Paths.get(path)), Charset.forName(encoding));
    }

    public static byte[] ReadFile(String path) throws IOException {
        return Files.readAllBytes(Paths.get(path));
    }

    /**
     * Fetches a URL and returns its body as text.
     */
    public static String ReadString(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Wraps text in a terminal colour or style code while colour is switched on.
     */
    public static String set_console_effect(String text, String code) {
        if (!Main.UseColor) {
            return text;
        }
        return "\u001B[" + code + "m" + text + "\u001B[0m";
    }

    /**
     * Sends everything printed to System.out into the text area.
     */
    public static void RedirectSystemOutput(final JTextArea area) {
        OutputStream out = new OutputStream() {
            @Override
            public void write(int b) {
                write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                final String s = new String(b, off, len, StandardCharsets.UTF_8);
                SwingUtilities.invokeLater(() -> area.append(s));
            }
        };
        System.setOut(new PrintStream(out, true));
    }

    private static Cipher AES(int mode, String key) throws Exception {
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return c;
    }

    /**
     * Encrypts text with a 16-byte key; the result is Base64 text, or "" when it cannot be done.
     */
    public static String AESCipher(String key, String text) {
        try {
            return Base64.getEncoder().encodeToString(AES(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Decrypts what AESCipher gave with the same key, or gives "" when it cannot.
     */
    public static String AESDecipher(String key, String text) {
        try {
            return new String(AES(Cipher.DECRYPT_MODE, key).doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isMac() {
        return System.getProperty("os.name").toLowerCase().contains("mac");
    }

    public static boolean isUnix() {
        String os = System.getProperty("os.name").toLowerCase();
        return os.contains("nix") || os.contains("nux") || os.contains("aix");
    }
}

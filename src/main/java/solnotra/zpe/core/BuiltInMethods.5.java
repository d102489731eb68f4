package solnotra.zpe.core;

import solnotra.zpe.HelperFunctions;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class BuiltInMethods {

    /**
     * The command classes are inner, non-static classes so they can reach this engine for errors,
     * hex conversion and the UNDEFINED value. It must be set before any of those commands runs.
     */
    ZenithEngine z;

    /**
     * Will run through a list and check if all the values equate to false.
     */
    class all_false_Command implements InternalZenithFunction {

        @Override
        public Object MainMethod(Object[] parameters) {
            // Only the exact, case-sensitive text "true" counts as true. Any other value, such as
            // "TRUE" or "1", is treated as false. The result is the string "true" or "false", not
            // a Boolean. With no parameters the loop never runs and the result is "true".
            for (int i = 0; i < parameters.length; i++) {
                Object s = parameters[i];
                if (s.toString().equals("true")) {
                    return "false";
                }
            }
            return "true";
        }

        @Override
        public String ManualHeader() {
            return "all_false (boolean val1[, boolean val2, boolean val3, ..., boolean valN])";
        }

        @Override
        public String ManualEntry() {
            return "Assesses a list of parameters to see if all values equate to false. It is the equivalent to building a comparison with many ANDs.";
        }

        @Override
        public int RequiredPermissionLevel() {
            return 0;
        }

        @Override
        public byte ReturnType() {
            return 7;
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
            return "Mathematical";
        }

    }

    /**
     * Will run through a list and check if any of the values equate to true.
     */
    class any_true_Command implements InternalZenithFunction {

        @Override
        public Object MainMethod(Object[] parameters) {
            // Returns on the first parameter whose text is exactly "true". No other spelling
            // counts, and every parameter must be non-null because toString() is called on it.
            for (int i = 0; i < parameters.length; i++) {
                Object s = parameters[i];
                if (s.toString().equals("true")) {
                    return "true";
                }
            }
            return "false";
        }

        @Override
        public String ManualHeader() {
            return "any_true (boolean val1[, boolean val2, boolean val3, ..., boolean valN])";
        }

        @Override
        public String ManualEntry() {
            return "Assesses a list of parameters to see if any values equate to true. It is the equivalent to building a comparison with many ORs.";
        }

        @Override
        public int RequiredPermissionLevel() {
            return 0;
        }

        @Override
        public byte ReturnType() {
            return 7;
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
            return "Mathematical";
        }

    }

    /**
     * Will run through a list and check if any of the values equate to false.
     */
    class any_false_Command implements InternalZenithFunction {

        @Override
        public Object MainMethod(Object[] parameters) {
            // Only the exact text "false" counts as false, so a value like "0" or "FALSE" does not
            // make this return "true".
            for (int i = 0; i < parameters.length; i++) {
                Object s = parameters[i];
                if (s.toString().equals("false")) {
                    return "true";
                }
            }
            return "false";
        }

        @Override
        public String ManualHeader() {
            return "any_false (boolean val1[, boolean val2, boolean val3, ..., boolean valN])";
        }

        @Override
        public String ManualEntry() {
            return "Assesses a list of parameters to see if any values equate to false. It is the equivalent to building a comparison with many ORs.";
        }

        @Override
        public int RequiredPermissionLevel() {
            return 0;
        }

        @Override
        public byte ReturnType() {
            return 7;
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
            return "Mathematical";
        }

    }

    /**
     * Returns the exclusive-or (XOR) on two boolean values. i.e. !($a && $b) && ($a || $b)
     */
    class xor_Command implements InternalZenithFunction {

        @Override
        public Object MainMethod(Object[] parameters) {
            // Unlike the list checks above, this uses HelperFunctions.ToBoolean, so its view of
            // what counts as true can differ from exact text matching. Only the first two
            // parameters are read, and any extra ones are ignored.
            boolean a = HelperFunctions.ToBoolean(parameters[0]);
            boolean b = HelperFunctions.ToBoolean(parameters[1]);

            // The result is "false" whenever both inputs are equal, which is the XOR truth table.
            if ((a && b) || (!a && !b)) {
                return "false";
            }
            return "true";
        }

        @Override
        public String ManualHeader() {
            return "xor (boolean a, boolean b])";
        }

        @Override
        public String ManualEntry() {
            return "Returns the exclusive-or (XOR) on two boolean values. i.e. !($a && $b) && ($a || $b).";
        }

        @Override
        public int RequiredPermissionLevel() {
            return 0;
        }

        @Override
        public byte ReturnType() {
            return 7;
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
            return "Mathematical";
        }

    }

    /**
     * Encrypts a string using AES.
     */
    class aes_encrypt_Command implements InternalZenithFunction {

        @Override
        public String ManualHeader() {
            return "aes_encrypt (string message)";
        }

        @Override
        public String ManualEntry() {
            return "Returns a SHA1 version of some message given to the function.";
        }

        @Override
        public Object MainMethod(Object[] parameters) {
            String s = parameters[0].toString();
            return HelperFunctions.AESCipher("PLACEHOLDER_KEY_", s);
        }

        @Override
        public int RequiredPermissionLevel() {
            return 0;
        }

        @Override
        public byte ReturnType() {
            return 8;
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
            return "Message digest";
        }

    }

    /**
     * Decrypts a string using AES.
     */
    class aes_decrypt_Command implements InternalZenithFunction {

        @Override
        public String ManualHeader() {
            return "aes_encrypt (string message)";
        }

        @Override
        public String ManualEntry() {
            return "Returns a SHA1 version of some message given to the function.";
        }

        @Override
        public Object MainMethod(Object[] parameters) {
            String s = parameters[0].toString();
            return HelperFunctions.AESDecipher("PLACEHOLDER_KEY_", s);
        }

        @Override
        public int RequiredPermissionLevel() {
            return 0;
        }

        @Override
        public byte ReturnType() {
            return 8;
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
            return "Message digest";
        }

    }

    /**
     * Returns a SHA1 version of some text given.
     */
    class sha1_Command implements InternalZenithFunction {

        @Override
        public String ManualHeader() {
            return "sha1 (string message)";
        }

        @Override
        public String ManualEntry() {
            return "Returns a SHA1 version of some message given to the function.";
        }

        @Override
        public Object MainMethod(Object[] parameters) {
            String s = parameters[0].toString();

            MessageDigest md = null;
            // SHA-1 yields a 20-byte digest before hex conversion.
            try {
                md = MessageDigest.getInstance("SHA-1");
            } catch (NoSuchAlgorithmException e) {
                // md stays null after this branch unless the error call throws, and the digest
                // block below then falls through to z.UNDEFINED.
                z.interpreter_throw_error("SHA1 is not supported.");
            }

            // Any exception in this block, whether from encoding or from a null md, is turned into
            // z.UNDEFINED instead of being raised. The text is hashed as its UTF-8 bytes, so
            // changing the charset changes the digest of any non-ASCII input.
            try {
                return z.getHexString(md.digest(s.getBytes("UTF-8")));
            } catch (Exception e) {
                return z.UNDEFINED;
            }

        }

        @Override
        public int RequiredPermissionLevel() {
            return 0;
        }

        @Override
        public byte ReturnType() {
            return 8;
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
            return "Message digest";
        }
    }

    /**
     * Returns the SHA256 version of some given text.
     */
    class sha256_Command implements InternalZenithFunction {

        @Override
        public String ManualHeader() {
            return "sha256 (string message)";
        }

        @Override
        public String ManualEntry() {
            return "Returns a SHA256 version of some message given to the function.";
        }

        @Override
        public Object MainMethod(Object[] parameters) {
            String s = parameters[0].toString();

            MessageDigest md = null;
            // SHA-256 yields a 32-byte digest before hex conversion.
            try {
                md = MessageDigest.getInstance("SHA-256");
            } catch (NoSuchAlgorithmException e) {
                z.interpreter_throw_error("SHA256 is not supported.");
            }

            try {
                return z.getHexString(md.digest(s.getBytes("UTF-8")));
            } catch (Exception e) {
                return z.UNDEFINED;
            }

        }

        @Override
        public int RequiredPermissionLevel() {
            return 0;
        }

        @Override
        public byte ReturnType() {
            return 8;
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
            return "Message digest";
        }
    }

    /**
     * Returns the MD5 version of some given text.
     */
    class md5_Command implements InternalZenithFunction {

        @Override
        public String ManualHeader() {
            return "md5 (string message)";
        }

        @Override
        public String ManualEntry() {
            return "Returns a MD5 version of some message given to the function.";
        }

        @Override
        public Object MainMethod(Object[] parameters) {
            String s = parameters[0].toString();

            MessageDigest md = null;
            // MD5 yields a 16-byte digest before hex conversion.
            try {
                md = MessageDigest.getInstance("MD5");
            } catch (NoSuchAlgorithmException e) {
                z.interpreter_throw_error("MD5 is not supported.");
            }

            try {
                return z.getHexString(md.digest(s.getBytes("UTF-8")));
            } catch (Exception e) {
                return z.UNDEFINED;
            }

        }

        @Override
        public int RequiredPermissionLevel() {
            return 0;
        }

        @Override
        public byte ReturnType() {
            return 8;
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
            return "Message digest";
        }
    }

    /**
     * Converts an integer to a character */
    class intToCharacterCommand implements InternalZenithFunction {

        @Override
        public Object MainMethod(Object[] parameters) {

            int c = HelperFunctions.StringToInteger(parameters[0].toString());

            char ret = (char) c;
            return ret;
        }

        @Override
        public String ManualHeader() {
            return "integer_to_character (integer i)";
        }

        @Override
        public String ManualEntry() {
            return "Converts a single integer, i, to a character.";
        }

        @Override
        public int RequiredPermissionLevel() {
            return 0;
        }

        @Override
        public byte ReturnType() {
            return 9;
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
            return "String";
        }
    }

    /**
     * Converts a character to an integer */
    class characterToIntCommand implements InternalZenithFunction {

        @Override
        public Object MainMethod(Object[] parameters) {
            // Only the first character is read, and an empty string makes charAt(0) throw. The
            // result is a UTF-16 code unit, so a character outside the Basic Multilingual Plane
            // yields its high surrogate. It is returned as an Integer.
            char c = parameters[0].toString().charAt(0);
            return (int) c;
        }

        @Override
        public String ManualHeader() {
            return "character_to_integer (character c)";
        }

        @Override
        public String ManualEntry() {
            return "Converts a single character, c, to an integer.";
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
            return "String";
        }
    }

    /**
     * Returns a character from a string at the specified index.
     * */
    class stringGetCharacterAtCommand implements InternalZenithFunction {

        @Override
        public Object MainMethod(Object[] parameters) {
            String s = parameters[0].toString();
            int pos = HelperFunctions.StringToInteger(parameters[1].toString());
            // Only indices past the end are clamped, to the last character: "abc" with index 7
            // gives "c". A negative index, or an empty string (where the clamp gives -1), makes
            // charAt throw. The result is a one-character String, not a char.
            if (pos >= s.length()) {
                pos = s.length() - 1;
            }

            String m = s.charAt(pos) + "";
            return m;
        }

        @Override
        public String ManualHeader() {
            return "string_get_character_at (string text, integer index)";
        }

        @Override
        public String ManualEntry() {
            return "Gets a character from a string text at the index specified.";
        }

        @Override
        public int RequiredPermissionLevel() {
            return 0;
        }

        @Override
        public byte ReturnType() {
            return 9;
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
            return "String";
        }
    }

    /**
     * Gets the length of a fixed string.
     * */
    class stringGetLengthCommand implements InternalZenithFunction {

        @Override
        public Object MainMethod(Object[] parameters) {
            String s = parameters[0].toString();
            // The length counts UTF-16 code units and is returned as text, not as an integer.
            return s.length() + "";
        }

        @Override
        public String ManualHeader() {
            return "string_get_length (string text)";
        }

        @Override
        public String ManualEntry() {
            return "Gets the length of any fixed length string.";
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
            return "String";
        }
    }

    /**
     * Checks if a string contains an infinite number of other strings or
     * characters.
     * */
    class stringContainsCommand implements InternalZenithFunction {

        @Override
        public Object MainMethod(Object[] parameters) {

            // Every needle from index 1 onwards must be present, so this is an AND over all
            // needles. Matching is case-sensitive, an empty needle always matches, and with only
            // the text given the result is "true".
            for (int i = 1; i < parameters.length; i++) {
                if (!(parameters[0].toString().contains(parameters[i].toString()))) {
                    return "false";
                }
            }

            return "true";
        }

        @Override
        public String ManualHeader() {
            return "string_contains (string text, string word1[, string word2, string word3, ..., string wordN])";
        }

        @Override
        public String ManualEntry() {
            return "Checks if a string contains an infinite number of other strings or characters.";
        }

        @Override
        public int RequiredPermissionLevel() {
            return 0;
        }

        @Override
        public byte ReturnType() {
            return 7;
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
            return "String";
        }
    }

    /**!
     * Splits a string using a regular expression, nominally a space. Returns a
     * list of strings.
     * */
    class stringSplitCommand implements InternalZenithFunction {

        @Override
        public Object MainMethod(Object[] parameters) {
            String s = parameters[0].toString();
            String splitter = " ";
            // The delimiter is read only when exactly two parameters are passed. With any other
            // count the default single space is used.
            if (parameters.length == 2) {
                splitter = parameters[1].toString();
            }

            // The delimiter is a regular expression, so characters such as "." or "|" must be
            // escaped to be matched literally. String.split drops trailing empty strings: "a,b,,"
            // split on "," gives ["a", "b"]. Empty strings between delimiters are kept, so "a  b"
            // with the default space gives ["a", "", "b"].
            String[] split = s.split(splitter);
            ZPEList out = new ZPEList();
            for (String l : split) {
                out.add(l);
            }
            return out;

        }

        @Override
        public String ManualHeader() {
            return "string_split (string text[, string delimiter])";
        }

        @Override
        public String ManualEntry() {
            return "Splits a string using a delimiter. The default delimiter is the space symbol.";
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
            return 1;
        }

        @Override
        public int Mode() {
            return 0;
        }

        @Override
        public String Category() {
            return "String";
        }
    }

    /**
     * Splits a string at certain points specified in a list of integers. Returns a
     * list of strings.
     * */
    class stringSpliceCommand implements InternalZenithFunction {

        @Override
        public Object MainMethod(Object[] parameters) {
            String s = parameters[0].toString();

            // The cast on the next line relies on the error call not returning for a value that is
            // not a list.
            if (!(parameters[1] instanceof ZPEList)) {
                z.interpreter_throw_error("Expected list.");
            }
            ZPEList l = (ZPEList) parameters[1];
            ZPEList out = new ZPEList();
            int old_pos = 0;
            // Each split point closes the piece that began at the previous point, so the text
            // after the last point is never added. For example, "abcdef" with [2, 4] gives ["ab",
            // "cd"], and "ef" is dropped. A first point of 0 gives an empty first piece.
            for (Object o : l.items) {
                int i = 0;
                i = HelperFunctions.StringToInteger(o.toString());
                // Split points must be non-decreasing, and none may be negative, since old_pos
                // starts at 0. Equal points in a row give empty pieces.
                if (i < old_pos) {
                    z.interpreter_throw_error("Out of range.");
                }

                // A point past the end of the text is clamped, so the piece runs to the end of the
                // string.
                if (i <= s.length()) {
                    out.add(s.substring(old_pos, i));
                } else {
                    out.add(s.substring(old_pos, s.length()));
                }
                old_pos = i;
            }

            return out;

        }

        @Override
        public String ManualHeader() {
            return "string_splice (string text, list split_points)";
        }

        @Override
        public String ManualEntry() {
            return "Splits a string at certain points specified in a list. The function then returns a list of strings.";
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
            return 2;
        }

        @Override
        public int Mode() {
            return 0;
        }

        @Override
        public String Category() {
            return "String";
        }
    }

    /**
     * Splits a string at after a certain number of characters and puts the split
     * strings into a list. The remaining characters will be put into the list also.
     * */
    class stringDivideCommand implements InternalZenithFunction {

        @Override
        public Object MainMethod(Object[] parameters) {
            String s = parameters[0].toString();
            int inc = HelperFunctions.StringToInteger(parameters[1].toString());

            ZPEList out = new ZPEList();
            int old_pos = 0;

            int i = 0;
            // Full chunks of inc characters are taken while more text remains after the chunk. The
            // shorter tail, or the last full chunk, is added after the loop. For example,
            // "abcdefg" with 3 gives ["abc", "def", "g"], "abcdef" with 3 gives ["abc", "def"],
            // and text shorter than inc gives a single item.
            while ((i + inc) < s.length()) {

                if ((i + inc) <= s.length()) {
                    out.add(s.substring(old_pos, (i + inc)));
                } else {
                    out.add(s.substring(old_pos, s.length()));
                }
                i += inc;
                old_pos = i;
            }

            // An empty string never enters the loop or this branch, so the result is an empty
            // list.
            if (i < s.length()) {
                out.add(s.substring(i, s.length()));
            }

            return out;

        }

        @Override
        public String ManualHeader() {
            return "string_divide (string text, integer length)";
        }

        @Override
        public String ManualEntry() {
            return "Splits a string at after a certain number of characters and puts the split strings into a list. The remaining characters will be put into the list also.";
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
            return 2;
        }

        @Override
        public int Mode() {
            return 0;
        }

        @Override
        public String Category() {
            return "String";
        }
    }

    /**
     * Finds all the occurences of a given string within a chunk of text.
     * */
    class stringFindOccurencesCommand implements InternalZenithFunction {

        @Override
        public Object MainMethod(Object[] parameters) {

            String s = parameters[0].toString();
            String occ = parameters[1].toString();
            char c;
            ZPEList out = new ZPEList();

            // Positions are zero-based char indices, added as integers. A partial match leaves pos
            // unchanged, so the scan goes on from the next character.
            for (int pos = 0; pos < s.length(); pos++) {
                c = s.charAt(pos);
                if (c == occ.charAt(0)) {
                    int tpos = pos;
                    int inner = 0;
                    boolean cont = true;
                    // The cont test comes first in this condition so that, once inner reaches
                    // occ.length(), the loop stops before occ.charAt(inner) is read past the end
                    // of the needle. Matches never overlap: "aaaa" searched for "aa" gives [0, 2],
                    // not [0, 1, 2]. An empty needle makes occ.charAt(0) throw as soon as the
                    // haystack has any character.
                    while (cont && tpos < s.length() && s.charAt(tpos) == occ.charAt(inner)) {
                        inner++;
                        tpos++;
                        if (inner == occ.length()) {
                            cont = false;
                            out.add(pos);
                        }
                    }
                    // Continue right after a full match; otherwise from the next character
                    if (!cont) {
                        pos = tpos - 1;
                    }
                }
            }

            return out;

        }

        @Override
        public String ManualHeader() {
            return "string_find_occurences (string haystack, string needle)";
        }

        @Override
        public String ManualEntry() {
            return "Returns a list of integers which represent the position at which each needle appears within the haystack string.";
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
            return 2;
        }

        @Override
        public int Mode() {
            return 0;
        }

        @Override
        public String Category() {
            return "String";
        }
    }

    /**
     * Two indices to find the start and end points of a substring.
     * */
    class stringGetSubstringCommand implements InternalZenithFunction {

        @Override
        public Object MainMethod(Object[] parameters) {
            String s = parameters[0].toString();
            int start = HelperFunctions.StringToInteger(parameters[1].toString());
            int end = HelperFunctions.StringToInteger(parameters[2].toString());

            // The end index is exclusive and both indices are zero-based: "hello" with 1 and 3
            // gives "el". Indices outside 0 to length, or a start greater than the end, make
            // substring throw.
            return (s.substring(start, end));
        }

        @Override
        public String ManualHeader() {
            return "string_get_substring (string text, integer start, integer end)";
        }

        @Override
        public String ManualEntry() {
            return "Returns a substring that is a portion of the main string, text, that begins at the index start and finishes at the index end.";
        }

        @Override
        public int RequiredPermissionLevel() {
            return 0;
        }

        @Override
        public byte ReturnType() {
            return 8;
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
            return "String";
        }
    }

    /**
     * Converts a string to a lowercase version of it.
     * */
    class stringToLowerCaseCommand implements InternalZenithFunction {

        @Override
        public Object MainMethod(Object[] parameters) {
            String s = parameters[0].toString();
            // toLowerCase() uses the default locale, so results can differ by machine. Under a
            // Turkish locale, for example, "I" becomes a dotless "ı".
            return s.toLowerCase();
        }

        @Override
        public String ManualHeader() {
            return "string_to_lowercase (string text)";
        }

        @Override
        public String ManualEntry() {
            return "Converts a string to a lowercase version of it.";
        }

        @Override
        public int RequiredPermissionLevel() {
            return 0;
        }

        @Override
        public byte ReturnType() {
            return 8;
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
            return "String";
        }
    }

    /**
     * Converts a string to an uppercase version of it.
     * */
    class stringToUpperCaseCommand implements InternalZenithFunction {

        @Override
        public Object MainMethod(Object[] parameters) {
            // A null argument gives an empty string here. This is the only command in the class
            // that checks for null; the others call toString() on it directly.
            if (parameters[0] == null) {
                return "";
            }
            String s = parameters[0].toString();
            // toUpperCase() uses the default locale, and the result can be longer than the input:
            // "ß" becomes "SS".
            return s.toUpperCase();
        }

        @Override
        public String ManualHeader() {
            return "string_to_uppercase (string text)";
        }

        @Override
        public String ManualEntry() {
            return "Converts a string to a uppercase version of it.";
        }

        @Override
        public int RequiredPermissionLevel() {
            return 0;
        }

        @Override
        public byte ReturnType() {
            return 8;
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
            return "String";
        }
    }

    /**
     * Performs a regular expression match for search, and replaces it with a string
     * in text.
     * */
    class stringReplaceCommand implements InternalZenithFunction {

        @Override
        public Object MainMethod(Object[] parameters) {
            String s = parameters[0].toString();
            String needle = parameters[1].toString();
            String rep = parameters[2].toString();

            // Both arguments go through regex rules. The search text is a pattern, and in the
            // replacement "$" and "\" have special meaning, with "$1" inserting a captured group.
            // For example, "a.b" with search "." and replace "-" gives "---".
            return (s.replaceAll(needle, rep));
        }

        @Override
        public String ManualHeader() {
            return "string_replace (string text, string search, string replace)";
        }

        @Override
        public String ManualEntry() {
            return "Performs a regular expression match for search, and replaces it with a string, replace, in text.";
        }

        @Override
        public int RequiredPermissionLevel() {
            return 0;
        }

        @Override
        public byte ReturnType() {
            return 8;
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
            return "String";
        }
    }

}

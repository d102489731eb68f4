package solnotra.zpe.core;

import solnotra.zpe.HelperFunctions;
import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BuiltInMethods {

  /**
   * The command classes are inner rather than static so that they can call
   * z.interpreter_throw_error.
   */
  ZenithEngine z;

  class stringStartsWithCommand implements InternalZenithFunction {

    @Override
    public Object MainMethod(Object[] parameters) {
      String s = parameters[0].toString();
      String f = parameters[1].toString();
      // The search is a literal prefix, because startsWith applies no pattern syntax. An empty
      // search always gives true.
      return s.startsWith(f);
    }

    @Override
    public String ManualHeader() {
      return "string_starts_with (string text, string search)";
    }

    @Override
    public String ManualEntry() {
      return "Returns a boolean true or false value as to whether a string, text, starts with the regular expression, search.";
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

  class stringEndsWithCommand implements InternalZenithFunction {

    @Override
    public Object MainMethod(Object[] parameters) {
      String s = parameters[0].toString();
      String f = parameters[1].toString();
      // The search is a literal suffix, because endsWith applies no pattern syntax. An empty
      // search always gives true.
      return s.endsWith(f);
    }

    @Override
    public String ManualHeader() {
      return "string_ends_with (string text, string search)";
    }

    @Override
    public String ManualEntry() {
      return "Returns a boolean true or false value as to whether a string, text, ends with the regular expression, search.";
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

  /**
   * Removes start_cut characters from the front and end_cut characters from the back of the text.
   */
  class stringCutCommand implements InternalZenithFunction {

    @Override
    public Object MainMethod(Object[] parameters) {
      String s = parameters[0].toString();
      int start_cut = HelperFunctions.StringToInteger(parameters[1].toString());
      int end_cut = -1;
      int frontpos = 0;
      int backpos = 0;
      frontpos = start_cut;
      if (parameters.length > 2) {
        end_cut = HelperFunctions.StringToInteger(parameters[2].toString());
        backpos = s.length() - end_cut;
      } else {
        // With only start_cut given, the same number is cut from the end
        end_cut = start_cut;
        backpos = s.length() - end_cut;
      }
      // For example, "abc" with a single 2 gives 2 + 2 > 3, so the error is raised.
      if (start_cut + end_cut > s.length() || frontpos > backpos) {
        z.interpreter_throw_error("Too many characters have attempted to be cut!");
      }
      // "abcdef" with 1 gives "bcde", and with 1 and 2 gives "bcd".
      return s.substring(frontpos, backpos);
    }

    @Override
    public String ManualHeader() {
      return "string_cut (string text, integer start_cut[, integer end_cut])";
    }

    @Override
    public String ManualEntry() {
      return "Cuts a certain number of characters from a string. If only start_cut is provided, it will cut the same number from the start and end.";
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
   * The search string is matched as a repeating sequence, not as a set of characters: "abaX" with
   * "ab" loses "aba" from the front.
   */
  class stringTrimCommand implements InternalZenithFunction {

    @Override
    public Object MainMethod(Object[] parameters) {
      String s = parameters[0].toString();
      // With one argument, String.trim() is used, which strips every character up to U+0020, not
      // only spaces. string_trim_start and string_trim_end default to a single space instead.
      if (parameters.length == 1) {
        return s.trim();
      }
      String find = parameters[1].toString();
      // The first characters of both strings are read below, so both must be non-empty.
      if (find.length() == 0 || s.length() == 0) {
        z.interpreter_throw_error("LENGTH 0");
      }
      int frontpos = 0;
      int temppos = 0;
      char c = s.charAt(frontpos);
      char ch = find.charAt(temppos);
      while (ch == c && frontpos < s.length()) {
        frontpos++;
        temppos++;
        if (temppos >= find.length()) {
          temppos = 0;
        }
        // Stops before charAt reads past the end once every character has matched.
        if (frontpos >= s.length()) {
          break;
        }
        ch = find.charAt(temppos);
        c = s.charAt(frontpos);
      }

      // Every character was trimmed from the front
      if (frontpos >= s.length()) {
        return "";
      }

      int backpos = s.length() - 1;
      temppos = find.length() - 1;
      c = s.charAt(backpos);
      ch = find.charAt(temppos);
      while (ch == c && backpos > 0) {
        backpos--;
        temppos--;

        if (temppos <= 0) {
          temppos = find.length() - 1;
        }
        ch = find.charAt(temppos);
        c = s.charAt(backpos);
      }

      // When the loop stops on a mismatch, backpos is that character, so the end index is backpos
      // + 1.
      return s.substring(frontpos, backpos + 1);
    }

    @Override
    public String ManualHeader() {
      return "string_trim (string text[, string search])";
    }

    @Override
    public String ManualEntry() {
      return "Trims a string at the start and the end, removing all instances of a character. If no search parameter is given, the function simply takes the space character and trims the string of it.";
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

  class stringTrimStartCommand implements InternalZenithFunction {

    @Override
    public Object MainMethod(Object[] parameters) {
      String s = parameters[0].toString();
      String find = " ";
      if (parameters.length == 1) {
        find = " ";
      } else {
        find = parameters[1].toString();
      }

      if (find.length() == 0 || s.length() == 0) {
        z.interpreter_throw_error("LENGTH 0");
      }

      int frontpos = 0;
      int temppos = 0;
      char c = s.charAt(frontpos);
      char ch = find.charAt(temppos);
      while (ch == c && frontpos < s.length()) {
        frontpos++;
        temppos++;
        if (temppos >= find.length()) {
          temppos = 0;
        }
        // Once all of s has matched, the substring below is empty.
        if (frontpos >= s.length()) {
          break;
        }
        ch = find.charAt(temppos);
        c = s.charAt(frontpos);
      }

      return s.substring(frontpos, s.length());
    }

    @Override
    public String ManualHeader() {
      return "string_trim_start (string text[, string search])";
    }

    @Override
    public String ManualEntry() {
      return "Trims a string at the start, removing all instances of a character. If no search parameter is given, the function simply takes the space character and trims the string of it.";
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

  class stringTrimEndCommand implements InternalZenithFunction {

    @Override
    public Object MainMethod(Object[] parameters) {
      String s = parameters[0].toString();

      String find = " ";
      if (parameters.length == 1) {
        find = " ";
      } else {
        find = parameters[1].toString();
      }
      if (find.length() == 0 || s.length() == 0) {
        z.interpreter_throw_error("LENGTH 0");
      }

      int backpos = s.length() - 1;
      int temppos = find.length() - 1;
      char c = s.charAt(backpos);
      char ch = find.charAt(temppos);
      // The scan stops at index 0, so charAt never gets a negative index.
      while (ch == c && backpos > 0) {
        backpos--;
        temppos--;
        if (temppos <= 0) {
          temppos = find.length() - 1;
        }
        ch = find.charAt(temppos);
        c = s.charAt(backpos);
      }

      // Keep the last non-matching character; if even the first one matched, nothing is left
      return s.substring(0, ch == c ? backpos : backpos + 1);
    }

    @Override
    public String ManualHeader() {
      return "string_trim (string text[, string search])";
    }

    @Override
    public String ManualEntry() {
      return "Trims a string at the end, removing all instances of a character. If no search parameter is given, the function simply takes the space character and trims the string of it.";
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

  class stringMatchesCommand implements InternalZenithFunction {

    @Override
    public Object MainMethod(Object[] parameters) {
      String s = parameters[0].toString();
      String f = parameters[1].toString();
      // String.matches requires the whole text to match the pattern, not just part of it. An
      // invalid pattern throws PatternSyntaxException, which is not caught here.
      return s.matches(f);
    }

    @Override
    public String ManualHeader() {
      return "string_matches (string text, string regex_pattern)";
    }

    @Override
    public String ManualEntry() {
      return "Returns a boolean true or false value as to whether a string, text, matches the regular language pattern, regex_pattern.";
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

  /**
   * Pulls each field out of the date text by the position of its letter run in the format, then
   * parses the pieces joined without separators.
   */
  class stringToDateCommand implements InternalZenithFunction {

    @Override
    public Object MainMethod(Object[] parameters) {
      String s = parameters[0].toString();
      String f = parameters[1].toString();
      // Equal lengths are required because every field is cut from s at the same indices its
      // letters occupy in f.
      if (s.length() != f.length()) {
        z.interpreter_throw_error("string_to_date: Date and format must be of the same length.");
        // If the error call returns, the current date is returned instead of a parsed one.
        return new Date();
      }
      String day = "";
      String month = "";
      String year = "";
      String hour = "";
      String minute = "";
      String second = "";
      int i = 0;
      int yrL = 0;
      // Only the first run of each letter counts. A letter absent from the format leaves its
      // indices at -1 and its field empty. Case matters: 'M' is month and 'm' is minute.
      yrL = f.indexOf("y");
      int yrR = yrL;
      if (yrL > -1) {
        i = yrL;
        while (i < f.length() && f.charAt(i) == 'y') {
          i++;
        }
        yrR = i;
        year = s.substring(yrL, yrR);
      }
      int moL = 0;
      moL = f.indexOf("M");
      int moR = moL;
      if (moL > -1) {
        i = moL;
        while (i < f.length() && f.charAt(i) == 'M') {
          i++;
        }
        moR = i;
        month = s.substring(moL, moR);
      }
      int dayL = 0;
      dayL = f.indexOf("d");
      int dayR = dayL;
      if (dayL > -1) {
        i = dayL;
        while (i < f.length() && f.charAt(i) == 'd') {
          i++;
        }
        dayR = i;
        day = s.substring(dayL, dayR);
      }
      int hL = 0;
      hL = f.indexOf("h");
      int hR = hL;
      if (hL > -1) {
        i = hL;
        while (i < f.length() && f.charAt(i) == 'h') {
          i++;
        }
        hR = i;
        hour = s.substring(hL, hR);
      }
      int mL = 0;
      mL = f.indexOf("m");
      int mR = mL;
      if (mL > -1) {
        i = mL;
        while (i < f.length() && f.charAt(i) == 'm') {
          i++;
        }
        mR = i;
        minute = s.substring(mL, mR);
      }
      int sL = 0;
      sL = f.indexOf("s");
      int sR = sL;
      if (sL > -1) {
        i = sL;
        while (i < f.length() && f.charAt(i) == 's') {
          i++;
        }
        sR = i;
        second = s.substring(sL, sR);
      }

      // Rebuild a separator-free pattern matching the extracted fields in a fixed order
      String yString = "";

      // Each letter is repeated as often as in the original run, so adjacent numeric fields keep
      // their widths when parsed without separators between them.
      for (i = yrL; i < yrR; i++) {
        yString += "y";
      }
      String mString = "";
      for (i = moL; i < moR; i++) {
        mString += "M";
      }
      String dString = "";
      for (i = dayL; i < dayR; i++) {
        dString += "d";
      }
      String hrString = "";
      for (i = hL; i < hR; i++) {
        hrString += "h";
      }
      String minString = "";
      for (i = mL; i < mR; i++) {
        minString += "m";
      }
      String secString = "";
      for (i = sL; i < sR; i++) {
        secString += "s";
      }
      // Locale.ENGLISH fixes how text fields such as MMM are read, regardless of the default
      // locale.
      DateFormat format = new SimpleDateFormat(yString + mString + dString + hrString + minString + secString, Locale.ENGLISH);
      Date date;
      try {
        // For "25-10-2015 14:00:24" with "dd-MM-yyyy hh:mm:ss", this parses "20151025140024"
        // against "yyyyMMddhhmmss".
        date = format.parse(year + month + day + hour + minute + second);
        return date;
      } catch (ParseException e) {
        z.interpreter_throw_error("Formats do not match");
        return "false";
      }
    }

    @Override
    public String ManualHeader() {
      return "string_to_date (string date, string format)";
    }

    @Override
    public String ManualEntry() {
      return "Transforms a string which is the of the format, format, to a date. E.g. string_to_date(\"25-10-2015 14:00:24\", \"dd-MM-yyyy hh:mm:ss\")";
    }

    @Override
    public int RequiredPermissionLevel() {
      return 0;
    }

    @Override
    public byte ReturnType() {
      return 10;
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

  class stringIsNumericCommand implements InternalZenithFunction {

    @Override
    public Object MainMethod(Object[] parameters) {
      // Answers with the text "true" or "false" rather than a boolean.
      if (HelperFunctions.IsNumeric(parameters[0].toString())) {
        return "true";
      } else {
        return "false";
      }
    }

    @Override
    public String ManualHeader() {
      return "string_is_numeric (string text)";
    }

    @Override
    public String ManualEntry() {
      return "Determines if a string is of the number format.";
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
      return "String";
    }
  }

  class stringIsLowercaseCommand implements InternalZenithFunction {

    @Override
    public Object MainMethod(Object[] parameters) {
      String s = parameters[0].toString();
      // An empty string returns true because the loop never runs.
      for (char c : s.toCharArray()) {
        String q = "" + c;
        if (q.toLowerCase() != q) {
          return false;
        }
      }
      return true;
    }

    @Override
    public String ManualHeader() {
      return "string_is_lowercase (string text)";
    }

    @Override
    public String ManualEntry() {
      return "Returns true if the string or character specified is a lowercase string or character.";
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
      return "String";
    }
  }

  class stringIsUppercaseCommand implements InternalZenithFunction {

    @Override
    public Object MainMethod(Object[] parameters) {
      String s = parameters[0].toString();
      // An empty string returns true because the loop never runs.
      for (char c : s.toCharArray()) {
        String q = "" + c;
        if (q.toUpperCase() != q) {
          return false;
        }
      }
      return true;
    }

    @Override
    public String ManualHeader() {
      return "string_is_uppercase (string text)";
    }

    @Override
    public String ManualEntry() {
      return "Returns true if the string or character specified is an uppercase string or character.";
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
      return "String";
    }
  }

  class isDirectoryCommand implements InternalZenithFunction {

    @Override
    public Object MainMethod(Object[] parameters) {
      File f = new File(parameters[0].toString());
      if (f.exists()) {
        boolean b = f.isDirectory();
        // Gives "true" or "false" as text, and a missing path also gives "false".
        return ("" + b).toLowerCase();
      } else {
        return "false";
      }
    }

    @Override
    public String ManualHeader() {
      return "is_directory (string file)";
    }

    @Override
    public String ManualEntry() {
      return "Determines if a the object at the end of the path is a directory. If the directory does not exist it returns 0.";
    }

    @Override
    public int RequiredPermissionLevel() {
      return 4;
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
      return "File";
    }
  }

  class directoryExistsCommand implements InternalZenithFunction {

    @Override
    public Object MainMethod(Object[] parameters) {
      File f = new File(parameters[0].toString());
      if (f.exists() && f.isDirectory()) {
        return "true";
      } else {
        return "false";
      }
    }

    @Override
    public String ManualHeader() {
      return "directory_exists (string file)";
    }

    @Override
    public String ManualEntry() {
      return "Determines if a directory exists within the local file system.";
    }

    @Override
    public int RequiredPermissionLevel() {
      return 4;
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
      return "File";
    }
  }

  class directoryListFilesCommand implements InternalZenithFunction {

    @Override
    public Object MainMethod(Object[] parameters) {
      ZPEList fileList = new ZPEList();
      String s = parameters[0].toString();
      File f = new File(s);
      // An empty path lists the parent of the working directory.
      if (s.equals("")) {
        f = new File("../");
      }
      String toFind = "";
      // The filter is read only when exactly two arguments are given. Its empty default matches
      // every entry.
      if (parameters.length == 2) {
        toFind = parameters[1].toString();
      }

      // A missing path or a plain file yields an empty list.
      if (f.exists() && f.isDirectory()) {
        // Entries come in File.listFiles order, which is not sorted.
        for (File fi : f.listFiles()) {
          // The filter is a suffix test on the whole path, so "txt" also matches "notestxt".
          if (fi.toString().endsWith(toFind)) {
            fileList.add(fi.getAbsolutePath());
          }
        }
        return fileList;
      } else {
        return fileList;
      }
    }

    @Override
    public String ManualHeader() {
      return "directory_list_files (string path)";
    }

    @Override
    public String ManualEntry() {
      return "Returns a list of files that exist in a specified path.";
    }

    @Override
    public int RequiredPermissionLevel() {
      return 4;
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
      return "File";
    }
  }

  class isFileCommand implements InternalZenithFunction {

    @Override
    public Object MainMethod(Object[] parameters) {
      File f = new File(parameters[0].toString());
      if (f.exists()) {
        boolean b = !f.isDirectory();
        return ("" + b).toLowerCase();
      } else {
        // A missing path gives "0", unlike is_directory, which gives "false" in that case.
        return "0";
      }
    }

    @Override
    public String ManualHeader() {
      return "is_file (string file)";
    }

    @Override
    public String ManualEntry() {
      return "Determines if a the object at the end of the path is a file. If the file does not exist it returns 0";
    }

    @Override
    public int RequiredPermissionLevel() {
      return 4;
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
      return "File";
    }
  }

  class fileExistsCommand implements InternalZenithFunction {

    @Override
    public Object MainMethod(Object[] parameters) {
      File f = new File(parameters[0].toString());
      if (f.exists() && !f.isDirectory()) {
        return "true";
      } else {
        return "false";
      }
    }

    @Override
    public String ManualHeader() {
      return "file_exists (string file)";
    }

    @Override
    public String ManualEntry() {
      return "Determines if a file exists within the local file system.";
    }

    @Override
    public int RequiredPermissionLevel() {
      return 4;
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
      return "File";
    }
  }

  class fileGetSizeCommand implements InternalZenithFunction {

    @Override
    public Object MainMethod(Object[] parameters) {
      File f = new File(parameters[0].toString());
      if (f.exists() && !f.isDirectory()) {
        // On success the size comes back as a long in bytes. A missing path or a directory gives
        // the text "-1" instead.
        return f.length();
      } else {
        return "-1";
      }
    }

    @Override
    public String ManualHeader() {
      return "file_get_size (string file)";
    }

    @Override
    public String ManualEntry() {
      return "Returns the size of a file, in bytes. If the file is not found it returns -1.";
    }

    @Override
    public int RequiredPermissionLevel() {
      return 4;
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
      return "File";
    }
  }
}

package solnotra.zpe.core;

import solnotra.zpe.HelperFunctions;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

/**
 * Each built-in command is an inner class that reaches the engine through BuiltInMethods.this.z.
 * It must be created from an instance whose z is already set before MainMethod runs.
 */
public class BuiltInMethods {

  /**
   * This is the engine used to write files and raise interpreter errors.
   */
  ZenithEngine z;

  /**
   * Returns the name of a file. This return the actual name of the file, minus
   * directories, so it is essentially the last part of the path. E.g.
   * /User/Documents/f.txt would return f.txt
   *
   * @nopr
   */
  class fileGetNameCommand implements InternalZenithFunction {

    @Override
    public Object MainMethod(Object[] parameters) {
      // The returned name is only the final path element, so "/User/Documents/f.txt" gives
      // "f.txt".
      File f = new File(parameters[0].toString());

      if (f.exists()) {
        return f.getName();
      }
      // A path that does not exist gives the string "-1" instead of a name.
      return "-1";
    }

    @Override
    public String ManualHeader() {
      return "file_get_name (string file)";
    }

    @Override
    public String ManualEntry() {
      return "Returns the name of a file. This return the actual name of the file, minus directories, so it is essentially the last part of the path. E.g. /User/Documents/f.txt would return f.txt";
    }

    @Override
    public int RequiredPermissionLevel() {
      return 4;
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
      return "File";
    }
  }

  /**
   * Reads all the bytes of a file and returns either a string or a list of
   * bytes
   *
   * @nopr
   */
  class fileOpenCommand implements InternalZenithFunction {

    @Override
    public Object MainMethod(Object[] parameters) {
      String s = "";
      String type = "utf-8";
      String fileName = parameters[0].toString();
      // The format defaults to utf-8. Any value other than "bytes" is passed on as the character
      // set name for reading as text.
      if (parameters.length > 1) {
        type = parameters[1].toString();
      }

      try {
        if (type.equals("bytes")) {
          ZPEList zl = new ZPEList();
          // The whole result of ReadFile goes into the list as one element.
          zl.items.add(HelperFunctions.ReadFile(fileName));
          System.out.println(zl);
          return zl;
        } else {
          s = HelperFunctions.ReadFileAsString(fileName, type);
          boolean escape = false;

          if (parameters.length > 2) {
            // The escape flag is read only in text mode, from the third parameter, and is
            // case-insensitive, so "TRUE" also turns it on. Any other value leaves it off.
            if (parameters[2].toString().toLowerCase().equals("true")) {
              escape = true;
            }
          }

          if (escape) {
            // Each double quote gets a preceding backslash, so a"b becomes a\"b.
            s = s.replace("\"", "\\\"");
            s = s.replace("'", "'");
          }
          return s;
        }
      } catch (Exception e) {
        return "";
      }
    }

    @Override
    public String ManualHeader() {
      return "file_open (string file[, string format, boolean escape_string])";
    }

    @Override
    public String ManualEntry() {
      return "Reads all bytes within a file and either returns it as a list of bytes or a string.";
    }

    @Override
    public int RequiredPermissionLevel() {
      return 4;
    }

    @Override
    public byte ReturnType() {
      return 83;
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

  /**
   * Writes the given parameters to a file
   *
   * @nopr
   */
  class fileWriteCommand implements InternalZenithFunction {

    @Override
    public Object MainMethod(Object[] parameters) {

      int pos = 0;
      boolean append = false;

      // The append flag is looked for only when there are at least three parameters, and only in
      // the last one. So file_write("f.txt", "true") writes the text true and does not append.
      // Object.equals is used, so only the String "true" matches and a Boolean object does not.
      // pos and append are always handed to writeFile together.
      if (parameters.length >= 3) {
        if (parameters[parameters.length - 1].equals("true")) {
          pos = 1;
          append = true;
        }
      }

      try {
        // Any exception from writeFile is turned into the string "false". Results are strings, not
        // Booleans.
        BuiltInMethods.this.z.writeFile(parameters, pos, append);
        return "true";
      } catch (Exception e) {
        return "false";
      }
    }

    @Override
    public String ManualHeader() {
      return "file_write (string file_name[, boolean append], string contents1[, string contents2, string contents3, ..., string contentsN])";
    }

    @Override
    public String ManualEntry() {
      return "Writes an infinite amount of parameters to a text file. You can append text on the end by inserting the boolean append before writing the file. Note, if you do choose to do this and wish to write a boolean true or false value to the file, the suggestion is that you should use file_write(\"filename.txt\", \"\", true) as the second parameter will not be recognised as append boolean.";
    }

    @Override
    public int RequiredPermissionLevel() {
      return 4;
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
      return "File";
    }
  }

  /**
   * Copies a file to another location
   *
   * @nopr
   */
  class fileCopyCommand implements InternalZenithFunction {

    @Override
    public Object MainMethod(Object[] parameters) {
      String src = parameters[0].toString();
      String dst = parameters[1].toString();

      try {
        // The nested try/finally blocks close out before in, and they close in even when opening
        // the destination throws. Any failure after the destination is opened may leave a
        // partially written file behind, while the command still reports "false".
        InputStream in = new FileInputStream(src);
        try {
          OutputStream out = new FileOutputStream(dst);
          try {
            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            // The loop copies in 1024-byte chunks and stops when read returns -1 at end of stream.
            while ((len = in.read(buf)) > 0) {
              out.write(buf, 0, len);
            }
          } finally {
            out.close();
          }
        } finally {
          in.close();
        }
      } catch (Exception e) {
        return "false";
      }

      return "true";
    }

    @Override
    public String ManualHeader() {
      return "file_copy (string source, string destination)";
    }

    @Override
    public String ManualEntry() {
      return "Copies a file, source, to another location on the file system, destination. Returns a boolean based on whether the file was copied successfully or not.";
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
      return 2;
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

  /**
   * Deletes a file
   *
   * @nopr
   */
  class fileDeleteCommand implements InternalZenithFunction {

    @Override
    public Object MainMethod(Object[] parameters) {
      String src = parameters[0].toString();

      File f = new File(src);
      // A missing path gives "false" without any attempt to delete.
      if (f.exists()) {
        f.delete();
        return "true";
      }

      return "false";
    }

    @Override
    public String ManualHeader() {
      return "file_delete (string source)";
    }

    @Override
    public String ManualEntry() {
      return "Deletes a file, source, then returns a boolean based on whether the file was copied successfully or not.";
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

  /**
   * Creates a directory
   *
   * @nopr
   */
  class fileCreateDirectoryCommand implements InternalZenithFunction {

    @Override
    public Object MainMethod(Object[] parameters) {
      File dir = new File(parameters[0].toString());

      // mkdir creates only the last directory in the path. It returns false when the parent is
      // missing or the directory already exists, and this gives "false".
      if (dir.mkdir()) {
        // directory is made
        return "true";
      }
      return "false";
    }

    @Override
    public String ManualHeader() {
      return "directory_create (string directory_path)";
    }

    @Override
    public String ManualEntry() {
      return "Creates an empty directory at the location specified and returns the boolean true on success.";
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

  /**
   * Adds an element to a list
   *
   * @nopr
   */
  class list_add_element_Command implements InternalZenithFunction {

    @Override
    public Object MainMethod(Object[] parameters) {

      if (!HelperFunctions.isList(parameters[0])) {
        BuiltInMethods.this.z.interpreter_throw_error("Parameter 1 must be of type List.");
        return "false";
      }
      // This works on a fresh copy, so the list passed in keeps its old contents and the caller
      // must use the returned list.
      ZPEList in = (ZPEList) parameters[0];
      ZPEList o = new ZPEList();
      o.addAll(in);

      Object v = parameters[1];

      // Numbers and the words true/false are stored as their string form, and other Strings are
      // wrapped in double quotes. For example, 5 is stored as 5 and hello is stored as "hello"
      // with the quotes. Anything that is neither a String nor numeric-looking, such as a nested
      // list, is added unchanged.
      if (HelperFunctions.IsNumeric(parameters[1].toString()) || parameters[1].toString().equals("true") || parameters[1].toString().equals("false")) {
        v = parameters[1].toString();
      } else if (parameters[1] instanceof String) {
        v = "\"" + v.toString() + "\"";
      }
      o.add(v);

      return o;
    }

    @Override
    public String ManualHeader() {
      return "list_add_element (list l, Object object)";
    }

    @Override
    public String ManualEntry() {
      return "Adds an element to a list, l. Note: This function does not copy the list, l, but simply adds to it.";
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
      return "List";
    }
  }

  /**
   * Removes an element from a list
   *
   * @nopr
   */
  class list_remove_element_Command implements InternalZenithFunction {

    @Override
    public Object MainMethod(Object[] parameters) {

      if (!HelperFunctions.isList(parameters[0])) {
        BuiltInMethods.this.z.interpreter_throw_error("Parameter 1 must be of type List.");
        return "false";
      }
      ZPEList in = (ZPEList) parameters[0];
      ZPEList o = new ZPEList();
      o.addAll(in);

      // The removal happens on a copy, so the list passed in keeps its element.
      int pos = HelperFunctions.StringToInteger(parameters[1].toString());

      o.remove(pos);
      return o;
    }

    @Override
    public String ManualHeader() {
      return "list_remove_element (list l, integer position)";
    }

    @Override
    public String ManualEntry() {
      return "Removes an element from a list, l, at a specified index position. Note: This function does not copy the list, l, but simply remove from it.";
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
      return "List";
    }
  }

  /**
   * Returns an element of a list at the specified index
   *
   * @nopr
   */
  class list_get_at_index_Command implements InternalZenithFunction {

    @Override
    public Object MainMethod(Object[] parameters) {

      if (!HelperFunctions.isList(parameters[0])) {
        BuiltInMethods.this.z.interpreter_throw_error("Parameter 1 must be of type List.");
        return "false";
      }
      ZPEList o = (ZPEList) parameters[0];

      int i = HelperFunctions.StringToInteger(parameters[1].toString());

      // Valid indexes are 0 to size - 1. Anything else raises an interpreter error and returns
      // Boolean false, not the string "false".
      if (i < o.size() && i > -1) {
        return o.get(i);
      } else {
        BuiltInMethods.this.z.interpreter_throw_error("Out of range exception");
        return false;
      }
    }

    @Override
    public String ManualHeader() {
      return "list_get_at_index (list l, integer position)";
    }

    @Override
    public String ManualEntry() {
      return "Gets an element from a list, l, at a specified index position.";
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
      return 2;
    }

    @Override
    public int Mode() {
      return 0;
    }

    @Override
    public String Category() {
      return "List";
    }
  }

  /**
   * Retrieves one element at random from the index from the list
   *
   * @nopr
   */
  class list_get_at_random_index_Command implements InternalZenithFunction {

    @Override
    public Object MainMethod(Object[] parameters) {

      if (!HelperFunctions.isList(parameters[0])) {
        BuiltInMethods.this.z.interpreter_throw_error("Parameter 1 must be of type List.");
        return "false";
      }
      ZPEList o = (ZPEList) parameters[0];

      int i = 0;

      int min = 0;
      // For a list of size n this gives nextInt(n), a uniform index from 0 to n - 1. For example,
      // size 4 gives max 3 and nextInt(4) gives 0 to 3. A new Random is created on every call.
      int max = o.size() - 1;
      int maximum = max;
      int minimum = min;
      Random rand = new Random();

      if (o.size() > 0) {
        i = rand.nextInt((maximum - minimum) + 1) + minimum;
        return o.get(i);
      } else {
        // An empty list is returned as it is rather than an element.
        return o;
      }
    }

    @Override
    public String ManualHeader() {
      return "list_get_at_random_index (list l)";
    }

    @Override
    public String ManualEntry() {
      return "Gets an element from a list, l, at a random index position.";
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
      return "List";
    }
  }

  /**
   * Removes one element from the stack
   *
   * @nopr
   */
  class list_pop_Command implements InternalZenithFunction {

    @Override
    public Object MainMethod(Object[] parameters) {

      if (!HelperFunctions.isList(parameters[0])) {
        BuiltInMethods.this.z.interpreter_throw_error("Parameter 1 must be of type List.");
        return "false";
      }
      ZPEList o = (ZPEList) parameters[0];

      // Pop always takes index 0, the front of the list. It changes the list passed in directly
      // and returns a pair of the shortened list and the removed value. For example, [a, b, c]
      // gives [[b, c], a]. An empty list gives Boolean false.
      int i = 0;

      Object value = null;

      if (i < o.size()) {
        value = o.get(i);
        o.remove(i);

        ZPEList out = new ZPEList();
        out.add(o);
        out.add(value);
        return out;
      } else {
        return false;
      }
    }

    @Override
    public String ManualHeader() {
      return "list_pop (list l)";
    }

    @Override
    public String ManualEntry() {
      return "Gets and removes the first element from the list and returns a list containing the new list and the returned value.";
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
      return "List";
    }
  }

  /**
   * Removes the last element from the list
   *
   * @nopr
   */
  class list_dequeue_Command implements InternalZenithFunction {

    @Override
    public Object MainMethod(Object[] parameters) {

      if (!HelperFunctions.isList(parameters[0])) {
        BuiltInMethods.this.z.interpreter_throw_error("Parameter 1 must be of type List.");
        return "false";
      }
      ZPEList o = (ZPEList) parameters[0];

      // This is the index of the last element. The passed list is shortened in place, and the
      // result pairs it with the removed value. For example, [1, 2, 3] gives [[1, 2], 3].
      int i = o.size() - 1;

      Object value = null;

      if (i > -1) {
        value = o.get(i);
      }

      o.remove(i);
      ZPEList out = new ZPEList();
      out.add(o);
      out.add(value);
      return out;
    }

    @Override
    public String ManualHeader() {
      return "list_dequeue (list l)";
    }

    @Override
    public String ManualEntry() {
      return "Gets and removes the last element from the list and returns a list containing the new list and the returned value.";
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
      return "List";
    }
  }

  /**
   * Returns the length of a list
   *
   * @nopr
   */
  class list_get_length_Command implements InternalZenithFunction {

    @Override
    public Object MainMethod(Object[] parameters) {

      // A non-list raises an error and then reports length 0, which is the same as an empty list.
      if (!HelperFunctions.isList(parameters[0])) {
        BuiltInMethods.this.z.interpreter_throw_error("Parameter 1 must be of type List.");
        return 0;
      }

      ZPEList o = (ZPEList) parameters[0];

      return o.size();
    }

    @Override
    public String ManualHeader() {
      return "list_get_length (list l)";
    }

    @Override
    public String ManualEntry() {
      return "Gets the length of a list, l.";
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
      return "List";
    }
  }

  /**
   * Checks whether a list contains the string specified
   *
   * @nopr
   */
  class listContainsCommand implements InternalZenithFunction {

    @Override
    public Object MainMethod(Object[] parameters) {

      if (!HelperFunctions.isList(parameters[0])) {
        BuiltInMethods.this.z.interpreter_throw_error("Parameter 1 must be of type List.");
        return "false";
      }
      ZPEList o = (ZPEList) parameters[0];

      // The element is compared in its string form, so what matches depends on how items were
      // stored, for example the quoted strings from list_add_element.
      if (o.contains(parameters[1].toString())) {
        return "true";
      } else {
        return "false";
      }
    }

    @Override
    public String ManualHeader() {
      return "list_contains (list l, Object element)";
    }

    @Override
    public String ManualEntry() {
      return "Checks whether a list, l, contains an element, element.";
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
      return "List";
    }
  }

  /**
   * Returns the index of an element within a list
   *
   * @nopr
   */
  class listGetIndexOfCommand implements InternalZenithFunction {

    @Override
    public Object MainMethod(Object[] parameters) {

      if (!HelperFunctions.isList(parameters[0])) {
        BuiltInMethods.this.z.interpreter_throw_error("Parameter 1 must be of type List.");
        return "false";
      }
      ZPEList o = (ZPEList) parameters[0];

      // As with list_contains, the lookup uses the element's string form.
      return o.indexOf(parameters[1].toString());
    }

    @Override
    public String ManualHeader() {
      return "list_get_index_of (list l, Object element)";
    }

    @Override
    public String ManualEntry() {
      return "From the list, l, obtains the index of an element, element.";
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
      return "List";
    }
  }

  /**
   * Inserts an element to the list at a specified index
   *
   * @nopr
   */
  class listInsertAtCommand implements InternalZenithFunction {

    @Override
    public Object MainMethod(Object[] parameters) {

      if (!HelperFunctions.isList(parameters[0])) {
        BuiltInMethods.this.z.interpreter_throw_error("Parameter 1 must be of type List.");
        return "false";
      }
      ZPEList o = (ZPEList) parameters[0];

      int pos = HelperFunctions.StringToInteger(parameters[1].toString());

      // This inserts into the list passed in, not a copy, and the later elements shift one place
      // to the right.
      o.add(pos, parameters[2]);

      return o;
    }

    @Override
    public String ManualHeader() {
      return "list_insert_at_index (list l, integer pos, Object element)";
    }

    @Override
    public String ManualEntry() {
      return "Adds an element, element, to the list, l, at a position, pos. Note: This function does not copy the list, l, but simply adds to it.";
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
      return "List";
    }
  }

  /**
   * Sets a specified index in a list to a value
   *
   * @nopr
   */
  class listSetAtIndexCommand implements InternalZenithFunction {

    @Override
    public Object MainMethod(Object[] parameters) {

      if (!HelperFunctions.isList(parameters[0])) {
        BuiltInMethods.this.z.interpreter_throw_error("Parameter 1 must be of type List.");
        return "false";
      }
      ZPEList in = (ZPEList) parameters[0];
      // This works on a copy, so the list passed in is left as it was.
      ZPEList o = new ZPEList();
      o.addAll(in);
      int pos = HelperFunctions.StringToInteger(parameters[1].toString());
      // An index past the end is clamped to the last position, so the last element is overwritten
      // instead of the list growing. For example, with size 3 and pos 7 the value is set at index
      // 2. Only the upper bound is clamped.
      if (pos > o.size() - 1) {
        pos = o.size() - 1;
      }
      o.set(pos, parameters[2]);
      return o;
    }

    @Override
    public String ManualHeader() {
      return "list_set_at_index (list l, integer p, Object v)";
    }

    @Override
    public String ManualEntry() {
      return "Updates an existing element at the index of the array with a new value, v, to the list, l, at an index, p.";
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
      return "List";
    }
  }

  /**
   * Returns a reverse of a list
   *
   * @nopr
   */
  class listReverseCommand implements InternalZenithFunction {

    @Override
    public Object MainMethod(Object[] parameters) {

      if (!HelperFunctions.isList(parameters[0])) {
        BuiltInMethods.this.z.interpreter_throw_error("Parameter 1 must be of type List.");
        return "false";
      }
      ZPEList ob = (ZPEList) parameters[0];
      ZPEList out = new ZPEList();

      // This walks the source from its end. For [a, b, c], pos 0 reads index 2, pos 1 reads index
      // 1 and pos 2 reads index 0. The source list is not changed.
      for (int pos = 0; pos < ob.size(); pos++) {
        out.add(ob.get(ob.size() - pos - 1));
      }

      return out;

    }

    @Override
    public String ManualHeader() {
      return "list_reverse (list l)";
    }

    @Override
    public String ManualEntry() {
      return "Copies the list, l, returns the reversed list of it.";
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
      return "List";
    }
  }

}

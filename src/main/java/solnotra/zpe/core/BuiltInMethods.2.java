package solnotra.zpe.core;

import solnotra.zpe.HelperFunctions;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Random;
import java.util.concurrent.TimeUnit;

// Built in methods for the Zenith library

public class BuiltInMethods {
  ZenithEngine z;

  class std_in_Command implements InternalZenithFunction {

    public String ManualHeader() {
      return "std_in (string message)";
    }

    public String ManualEntry() {
      return "Gets a user input from the command line or dialog in GUI mode.";
    }

    public Object MainMethod(Object[] parameters) {
      String out = "";
      // All parameters are joined with no separator, so ("Age", 3) prompts "Age3".
      for (Object s : parameters) {
        out += s.toString();
      }

      z.Print(out);
      InputStreamReader converter = new InputStreamReader(System.in);
      // The prompt marker goes straight to System.out, not through the engine's Print.
      System.out.print("> ");
      BufferedReader in = new BufferedReader(converter);
      String line = "";
      try {
        // readLine returns null at the end of input, and that null is passed back unchanged.
        line = in.readLine();
      } catch (IOException e) {
        e.printStackTrace();

        line = "";
      }
      return line;
    }

    public int RequiredPermissionLevel() {
      return 0;
    }

    public byte ReturnType() {
      return 8;
    }

    public int MinimumParameters() {
      return 1;
    }

    public int Mode() {
      return 1;
    }

    public String Category() {
      return "Core";
    }
  }

  class print_warning_Command implements InternalZenithFunction {

    public String ManualHeader() {
      return "print_warning (string message)";
    }

    public String ManualEntry() {
      return "Displays a warning message on the console. These will be ignored if the user has turned off warnings.";
    }

    public Object MainMethod(Object[] parameters) {
      String out = "";
      // All parameters are joined with no separator, and the joined text is both shown and
      // returned.
      for (Object s : parameters) {
        out += s.toString();
      }
      z.PrintWarning(out);
      return out;
    }

    public int RequiredPermissionLevel() {
      return 0;
    }

    public byte ReturnType() {
      return 8;
    }

    public int MinimumParameters() {
      return 1;
    }

    public int Mode() {
      return 1;
    }

    public String Category() {
      return "Core";
    }
  }

  class handle_of_Command implements InternalZenithFunction {
    public Object MainMethod(Object[] parameters) {
      ZPEFunction f;
      // The function is looked up by the string form of the first parameter.
      f = z.functionMap.get(parameters[0].toString());
      return f;
    }

    public String ManualHeader() {
      return "handle_of (string function_name)";
    }

    public String ManualEntry() {
      return "Gets a function from it's name, function_name and returns it. This gives the actual function, not a reference to it and therefore certain other functions will be able to take the function in.";
    }

    public int RequiredPermissionLevel() {
      return 0;
    }

    public byte ReturnType() {
      return 15;
    }

    public int MinimumParameters() {
      return 1;
    }

    public int Mode() {
      return 1;
    }

    public String Category() {
      return "Core";
    }
  }

  class permission_level_of_Command implements InternalZenithFunction {
    public Object MainMethod(Object[] parameters) {
      String id = parameters[0].toString();
      // Only built-in commands are searched, and an unknown name gives -1 instead of a level.
      if (z.builtInCmds.containsKey(id)) {
        InternalZenithFunction command = z.builtInCmds.get(id);
        return command.RequiredPermissionLevel();
      } else {
        return -1;
      }
    }

    public String ManualHeader() {
      return "permission_level_of (string function_name)";
    }

    public String ManualEntry() {
      return "Gets the permission level of a function given as a function handle.";
    }

    public int RequiredPermissionLevel() {
      return 0;
    }

    public byte ReturnType() {
      return 5;
    }

    public int MinimumParameters() {
      return 1;
    }

    public int Mode() {
      return 1;
    }

    public String Category() {
      return "Core";
    }
  }

  class list_local_variables_Command implements InternalZenithFunction {

    public String ManualHeader() {
      return "list_local_variables ()";
    }

    public String ManualEntry() {
      return "Returns a list that contains the identifiers of all local variables.";
    }

    public Object MainMethod(Object[] parameters) {
      ZPEList output = new ZPEList();
      // With no current function, an empty list is returned.
      if (z.getCurrentFunction() != null) {
        for (String key : z.getCurrentFunction().localVariableMap.keySet()) {
          // Identifiers are returned with '$' and '#' escaped by a backslash, so "$x" becomes
          // "\$x". Neither replacement adds the other's character, so their order does not matter.
          output.add(key.replace("$", "\\$").replace("#", "\\#"));
        }
        return output;
      } else {
        return output;
      }
    }

    public int RequiredPermissionLevel() {
      return 0;
    }

    public byte ReturnType() {
      return 13;
    }

    public int MinimumParameters() {
      return 0;
    }

    public int Mode() {
      return 1;
    }

    public String Category() {
      return "Core";
    }
  }

  class list_parameters_Command implements InternalZenithFunction {

    public String ManualHeader() {
      return "list_parameters ()";
    }

    public String ManualEntry() {
      return "Returns a list that contains the identifiers of all parameters in the current function.";
    }

    public Object MainMethod(Object[] parameters) {
      ZPEList output = new ZPEList();
      if (z.getCurrentFunction() != null) {
        for (String key : z.getCurrentFunction().parameterMap.keySet()) {
          // Parameter names are escaped the same way as local variable names.
          output.add(key.replace("$", "\\$").replace("#", "\\#"));
        }
        return output;
      } else {
        return output;
      }
    }

    public int RequiredPermissionLevel() {
      return 0;
    }

    public byte ReturnType() {
      return 13;
    }

    public int MinimumParameters() {
      return 1;
    }

    public int Mode() {
      return 1;
    }

    public String Category() {
      return "Core";
    }
  }

  class list_global_variables_Command implements InternalZenithFunction {

    public String ManualHeader() {
      return "list_global_variables ()";
    }

    public String ManualEntry() {
      return "Returns a list that contains the identifiers of all global variables.";
    }

    public Object MainMethod(Object[] parameters) {
      ZPEList output = new ZPEList();
      for (String key : z.interpreter_get_global_variable_keyset()) {
        // Global identifiers are escaped the same way as local ones.
        output.add(key.replace("$", "\\$").replace("#", "\\#"));
      }
      return output;
    }

    public int RequiredPermissionLevel() {
      return 0;
    }

    public byte ReturnType() {
      return 13;
    }

    public int MinimumParameters() {
      return 0;
    }

    public int Mode() {
      return 1;
    }

    public String Category() {
      return "Core";
    }
  }

  class supports_Command implements InternalZenithFunction {

    public String ManualHeader() {
      return "supports (string function_name)";
    }

    public String ManualEntry() {
      return "Returns whether or not a specified function is within the function list and supported by the current version of ZPE. This can be used to determine if a built in function is supported, for instance if a future version is added later. It is similar to Apache <IfModule>";
    }

    public Object MainMethod(Object[] parameters) {
      String p = parameters[0].toString();
      // Besides built-ins, a name also counts as supported if it is a local function or a
      // parameter of the current function.
      if (z.builtInCmds.containsKey(p)
          || z.getCurrentFunction().localFunctionMap.containsKey(p)
          || z.getCurrentFunction().parameterMap.containsKey(p)) {
        return true;
      }
      return false;
    }

    public int RequiredPermissionLevel() {
      return 0;
    }

    public byte ReturnType() {
      return 7;
    }

    public int MinimumParameters() {
      return 1;
    }

    public int Mode() {
      return 1;
    }

    public String Category() {
      return "Core";
    }
  }

  class feedback_Command implements InternalZenithFunction {

    public String ManualHeader() {
      return "feedback (string message, [string email])";
    }

    public String ManualEntry() {
      return "Sends feedback directly to Alex Morgan using his website.";
    }

    public Object MainMethod(Object[] parameters) {
      // The timestamp is updated before the check, so every call, even one that is refused, starts
      // the one-hour window again.
      long timesince = System.currentTimeMillis() - Main.lastemailsend;
      Main.lastemailsend = System.currentTimeMillis();
      if (timesince < 3600000) // one hour
      {
        z.PrintError("You can only send feedback once every hour.");
        return false;
      } else {
        String addon = "&email=feedback@author.example";
        String path = "https://www.author.example/assets/actions/send_email.php/?sending_by_get=true";
        // With no parameters, the request carries only the base query, with no subject, message or
        // email field.
        if (parameters.length >= 1) {
          try {
            if (parameters.length >= 2) {
              // Encoding stops spaces and '&' in user text from splitting the query string. For
              // example, "a b&c" becomes "a+b%26c".
              addon = "&email=" + URLEncoder.encode(parameters[1].toString(), "UTF-8");
            }

            path +=
                "&subject=ZPE%20feedback&name=ZPE%20Feedback%20Agent&message="
                    + URLEncoder.encode(parameters[0].toString(), "UTF-8")
                    + addon;
          } catch (Exception e) {
            return false;
          }

        }

        URL url = null;

        try {
          url = new URL(path);
        } catch (MalformedURLException e) {
          return false;
        }

        String returnvalue = "";

        try {
          InputStreamReader ir = new InputStreamReader(url.openStream(), "UTF-8");
          BufferedReader reader = new BufferedReader(ir);
          String line;
          while ((line = reader.readLine()) != null) {
            returnvalue += line;
          }
        } catch (Exception e) {
          System.out.println(e.getMessage());
          return false;
        }

        // The whole response is joined with its line breaks dropped, and only a reply that begins
        // with "1" counts as success.
        if (returnvalue.startsWith("1")) {
          return true;
        } else {
          return false;
        }

      }
    }

    public int RequiredPermissionLevel() {
      return 0;
    }

    public byte ReturnType() {
      return 7;
    }

    public int MinimumParameters() {
      return 0;
    }

    public int Mode() {
      return 1;
    }

    public String Category() {
      return "Core";
    }
  }

  class get_nanoseconds_Command implements InternalZenithFunction {

    public Object MainMethod(Object[] parameters) {
      // nanoTime has an arbitrary origin, so only differences between two calls are meaningful.
      return System.nanoTime();
    }

    public String ManualHeader() {
      return "get_nanoseconds ()";
    }

    public String ManualEntry() {
      return "Returns the current number of nanoseconds.";
    }

    public int RequiredPermissionLevel() {
      return 0;
    }

    public byte ReturnType() {
      return 5;
    }

    public int MinimumParameters() {
      return 0;
    }

    public int Mode() {
      return 1;
    }

    public String Category() {
      return "Core";
    }
  }

  class wait_Command implements InternalZenithFunction {

    public String ManualHeader() {
      return "wait (integer milliseconds)";
    }

    public String ManualEntry() {
      return "Waits for a number of milliseconds specified before continuing execution.";
    }

    public Object MainMethod(Object[] parameters) {
      // The duration is parsed from the parameter's string form. TimeUnit.sleep returns at once
      // for zero or negative values.
      int ms = HelperFunctions.StringToInteger(parameters[0].toString());
      try {
        TimeUnit.MILLISECONDS.sleep(ms);
      } catch (InterruptedException e) {
        z.interpreter_throw_error("Cannot run wait command.");
      }
      return false;
    }

    public int RequiredPermissionLevel() {
      return 0;
    }

    public byte ReturnType() {
      return 8;
    }

    public int MinimumParameters() {
      return 0;
    }

    public int Mode() {
      return 3;
    }

    public String Category() {
      return "Core";
    }
  }

  class length_Command implements InternalZenithFunction {
    public Object MainMethod(Object[] parameters) {
      // Lists are checked before associative arrays, and anything else is measured as text.
      if (HelperFunctions.isList(parameters[0])) {
        ZPEList o = (ZPEList) parameters[0];
        return o.size();
      } else if (parameters[0] instanceof ZPEAssociativeArray) {
        ZPEAssociativeArray s = (ZPEAssociativeArray) parameters[0];
        return s.size();
      }
      // The fallback counts characters of the string form, so 123 gives 3 and -12 gives 3.
      return parameters[0].toString().length();
    }

    public String ManualHeader() {
      return "length (Object item)";
    }

    public String ManualEntry() {
      return "Returns the length of a countable element.";
    }

    public int RequiredPermissionLevel() {
      return 0;
    }

    public byte ReturnType() {
      return 5;
    }

    public int MinimumParameters() {
      return 1;
    }

    public int Mode() {
      return 3;
    }

    public String Category() {
      return "Core";
    }
  }

  class get_Command implements InternalZenithFunction {
    public Object MainMethod(Object[] parameters) {
      int index = 0;
      if (HelperFunctions.isList(parameters[0])) {
        ZPEList l = (ZPEList) parameters[0];
        // "any" is matched case-insensitively for lists but case-sensitively for associative
        // arrays below.
        if (parameters[1].toString().toLowerCase().equals("any")) {
          int maximum = l.size() - 1;
          int minimum = 0;
          Random rand = new Random();
          // This picks a uniform index from 0 to size-1. For a list of 4, maximum is 3 and
          // nextInt(4) gives 0 to 3. An empty list calls nextInt(0), which throws
          // IllegalArgumentException.
          index = rand.nextInt((maximum - minimum) + 1) + minimum;

        } else {
          index = HelperFunctions.StringToInteger(parameters[1].toString());
        }

        // An out-of-range index returns false instead of throwing.
        if (index < l.size() && index > -1) {
          return l.get(index);
        } else {
          return false;
        }
      } else if (parameters[0] instanceof ZPEAssociativeArray) {
        ZPEAssociativeArray l = (ZPEAssociativeArray) parameters[0];
        Object key = parameters[1];
        if (parameters[1] != null) {
          if (parameters[1].toString().equals("any")) {

            int maximum = l.keySet().size() - 1;
            int minimum = 0;
            Random rand = new Random();
            index = rand.nextInt((maximum - minimum) + 1) + minimum;
            // The random key is chosen by its position in keySet iteration order.
            key = l.keySet().toArray()[index];
          }
        }
        // Other keys are used as the parameter object itself, not its string form, so the lookup
        // depends on that object's equality.
        return l.get(key);
      } else if (parameters[0] instanceof String) {
        String s = parameters[0].toString();
        if (index >= s.length()) {
          index = s.length() - 1;
        }
        if (index < 0) {
          index = 0;
        }
        return s.charAt(index);
      }

      // Types other than list, associative array or string give 0.
      return 0;
    }

    public String ManualHeader() {
      return "get (Object index)";
    }

    public String ManualEntry() {
      return "Returns the element at the position in the string or list or the item from the key in an associative array.";
    }

    public int RequiredPermissionLevel() {
      return 0;
    }

    public byte ReturnType() {
      return 83;
    }

    public int MinimumParameters() {
      return 2;
    }

    public int Mode() {
      return 3;
    }

    public String Category() {
      return "Core";
    }
  }

  class put_Command implements InternalZenithFunction {
    public Object MainMethod(Object[] parameters) {
      if (HelperFunctions.isList(parameters[0])) {
        ZPEList o = (ZPEList) parameters[0];
        // Lists append the second parameter. The map branch instead reads a third parameter as the
        // value.
        o.add(parameters[1]);
        return o;
      } else if (parameters[0] instanceof ZPEAssociativeArray) {
        ZPEAssociativeArray s = (ZPEAssociativeArray) parameters[0];
        Object k = parameters[1];
        s.put(k, parameters[2]);
        return s;
      } else if (parameters[0] instanceof String) {
        String s = parameters[0].toString();

        // Strings are immutable, so this returns a new joined string and the input is unchanged.
        return s + parameters[1].toString();
      }
      return 0;
    }

    public String ManualHeader() {
      return "put (Object item, Object toAppend)";
    }

    public String ManualEntry() {
      return "Appends an Object to the end of a list or to the end of a string or puts a key and element mapping into an associative array.";
    }

    public int RequiredPermissionLevel() {
      return 0;
    }

    public byte ReturnType() {
      return 12;
    }

    public int MinimumParameters() {
      return 2;
    }

    public int Mode() {
      return 3;
    }

    public String Category() {
      return "Core";
    }
  }

  class remove_Command implements InternalZenithFunction {
    public Object MainMethod(Object[] parameters) {
      if (HelperFunctions.isList(parameters[0])) {
        ZPEList o = (ZPEList) parameters[0];
        // This removes by value, unlike remove_at, which removes by position.
        o.remove(parameters[1]);
        return o;
      } else if (parameters[0] instanceof ZPEAssociativeArray) {
        ZPEAssociativeArray s = (ZPEAssociativeArray) parameters[0];
        Object k = parameters[1];
        s.remove(k);
        return s;
      } else if (parameters[0] instanceof String) {
        // Strings raise an interpreter error, while other unmatched types fall through to 0.
        z.interpreter_throw_error("The value given to remove is not supported.");
      }
      return 0;
    }

    public String ManualHeader() {
      return "remove (Object item)";
    }

    public String ManualEntry() {
      return "Removes an Object from a list, or removes a key to value pair in an associative array.";
    }

    public int RequiredPermissionLevel() {
      return 0;
    }

    public byte ReturnType() {
      return 12;
    }

    public int MinimumParameters() {
      return 2;
    }

    public int Mode() {
      return 3;
    }

    public String Category() {
      return "Core";
    }
  }

  class remove_at_Command implements InternalZenithFunction {
    public Object MainMethod(Object[] parameters) {
      if (HelperFunctions.isList(parameters[0])) {
        ZPEList o = (ZPEList) parameters[0];
        // The position is parsed from the string form of the second parameter.
        o.remove(HelperFunctions.StringToInteger(parameters[1].toString()));
        return o;
      } else if (parameters[0] instanceof ZPEAssociativeArray) {
        // Associative arrays and strings have no positions, so both are rejected with an
        // interpreter error.
        z.interpreter_throw_error("The value given to remove_at is not supported.");
      } else if (parameters[0] instanceof String) {
        z.interpreter_throw_error("The value given to remove_at is not supported.");
      }
      return 0;
    }

    public String ManualHeader() {
      return "remove_at (integer index)";
    }

    public String ManualEntry() {
      return "Removes an item at an integer from a list.";
    }

    public int RequiredPermissionLevel() {
      return 0;
    }

    public byte ReturnType() {
      return 12;
    }

    public int MinimumParameters() {
      return 2;
    }

    public int Mode() {
      return 3;
    }

    public String Category() {
      return "Core";
    }
  }

  class to_string_Command implements InternalZenithFunction {
    public Object MainMethod(Object[] parameters) {
      // Null becomes an empty string rather than the text "null".
      if (parameters[0] != null) {
        return parameters[0].toString();
      } else {
        return "";
      }
    }

    public String ManualHeader() {
      return "to_string (Object item)";
    }

    public String ManualEntry() {
      return "Converts any object to a string.";
    }

    public int RequiredPermissionLevel() {
      return 0;
    }

    public byte ReturnType() {
      return 8;
    }

    public int MinimumParameters() {
      return 1;
    }

    public int Mode() {
      return 3;
    }

    public String Category() {
      return "Core";
    }
  }

  class get_object_definition_Command implements InternalZenithFunction {
    public String ManualHeader() {
      return "get_object_definition (Object item)";
    }

    public String ManualEntry() {
      return "Returns the structure definition that this object inherits it's format from. This function is also chainable to an object.";
    }

    public Object MainMethod(Object[] parameters) {
      // Only ZPEObject values yield their id, and null or any other type gives false.
      if (parameters[0] != null) {
        if (parameters[0] instanceof ZPEObject) {
          ZPEObject obj = (ZPEObject) parameters[0];
          return obj.id;
        } else {
          return false;
        }

      } else {
        return false;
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
      return 0;
    }

    @Override
    public int Mode() {
      return 3;
    }

    @Override
    public String Category() {
      return "Object";
    }
  }
}

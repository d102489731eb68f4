package solnotra.zpe.core;

import solnotra.becl.ImageEffects;
import solnotra.parsers.csv.ZenCSVParser;
import solnotra.parsers.json.ZenJSONParser;
import solnotra.parsers.xml.ZenXMLParser;
import solnotra.zpe.HelperFunctions;
import solnotra.zpe.addins.LibSQL;
import java.awt.AWTException;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.WritableRaster;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;

import static solnotra.zpe.core.YASSByteCodes.*;

/**
 * This class is where all the built in methods are stored for use by the program.
 * Built-in script functions, each an inner class implementing InternalZenithFunction. MainMethod
 * does the work; the other methods supply the manual text, permission level, return type code,
 * minimum argument count, mode and category used by the interpreter.
 */
public class BuiltInMethods {
	/**
	 * Only stores the engine. No commands are built or registered here, and every command object
	 * created through this instance acts on the engine stored here.
	 */
	public BuiltInMethods(ZenithEngine eng) {
		z = eng;
	}

	/**
	 * The engine whose state, output and error handling every command here uses. It is set once in
	 * the constructor.
	 * The command classes are inner, non-static classes so they can reach this engine for errors,
	 * hex conversion and the UNDEFINED value. It must be set before any of those commands runs.
	 */
	ZenithEngine z;


/**
 * Backs is_set. A name counts as set when it is a global, a parameter or a local of the current
 * function, whatever its value. The answer is the String "true" or "false", not a Boolean object.
 */
class is_set_Command implements InternalZenithFunction{

		@Override
		public Object MainMethod(Object[] parameters){
			// The text of the first argument is taken as the name to look up, so the caller
			// supplies a name and not a value to test.
			String var = parameters[0].toString();
			ZPEFunction cur = z.getCurrentFunction();
			// The checks are nested, so the first table that holds the name ends the search.
			// Globals are checked first, then the current function's parameters, then its locals.
			// "false" comes back only when all three miss.
			if(!z.interpreter_global_variable_exists(var)){
				if(!cur.parameterMap.containsKey(var)){
					if(!cur.localVariableMap.containsKey(var)){
						return "false";
					}
				}
			}
			return "true";
		}

		@Override
		public String ManualHeader(){
			return "is_set (var variable)";
		}

		@Override
		public String ManualEntry(){
			return "Determines if a variable has already been defined locally, globally or as a parameter. This is particularly useful for determining if an optional parameter has been defined.";
		}

		@Override
		public int RequiredPermissionLevel(){
			return 0;
		}

		@Override
		public byte ReturnType(){
			return BOOL;
		}

		@Override
		public int MinimumParameters(){
			return 1;
		}

		@Override
		public int Mode(){
			return 2;
		}

		@Override
		public String Category(){
			return "Core";
		}
	}

/**
 * Backs unset. The answer is a Boolean: true when the current function could read a value under
 * the name before removal, and false when that lookup gave the engine's UNDEFINED marker.
 */
class unset_Command implements InternalZenithFunction{

		@Override
		public Object MainMethod(Object[] parameters){
			String s = parameters[0].toString();
			// Removal is left to the current function. This command returns false when the
			// variable was not found.
			boolean found = z.getCurrentFunction().getVariable(s) != z.UNDEFINED;
			// The lookup must run before removeVariable. Once the variable is removed the name
			// reads as UNDEFINED, so checking afterwards would report false on every call.
			z.getCurrentFunction().removeVariable(s);
			return found;
		}

		@Override
		public String ManualHeader(){
			return "unset (var variable)";
		}

		@Override
		public String ManualEntry(){
			return "Destroys any references to a variable. It follows the standard variable hierarchy in that it will find a local variable, then a parameter then a global variable which if not found will result in the function returning false.";
		}

		@Override
		public int RequiredPermissionLevel(){
			return 0;
		}

		@Override
		public byte ReturnType(){
			return BOOL;
		}

		@Override
		public int MinimumParameters(){
			return 1;
		}

		@Override
		public int Mode(){
			return 2;
		}

		@Override
		public String Category(){
			return "Core";
		}
	}

/**
 * Backs global. The value found under a name is copied into the engine's global table, and the
 * answer is the text "true", or "false" when no table holds the name. The local or parameter entry
 * is not removed.
 */
class global_Command implements InternalZenithFunction{

		@Override
		public Object MainMethod(Object[] parameters){
			String var = parameters[0].toString();
			Object val = null;
			ZPEFunction cur = z.getCurrentFunction();
			// A local, then a parameter, then a global, so the local or parameter is promoted
			// over an older global of the same name. The found value is then written back as a
			// global, and the local copy is kept.
			if(!cur.localVariableMap.containsKey(var)){
				if(!cur.parameterMap.containsKey(var)){
					if(!z.interpreter_global_variable_exists(var)){
						return "false";
					}else{
						val = z.interpreter_get_global_variable(var);
					}
				}else{
					val = cur.parameterMap.get(var);
				}
			}else{
				val = cur.localVariableMap.get(var);
			}

			// The found value is stored as a global under the same name. When the value came from
			// the globals, the same value is written back. The third argument, 0, is passed on
			// unchanged.
			z.interpreter_add_global_variable(var,val, 0);
			return "true";
		}

		@Override
		public String ManualHeader(){
			return "global (var variable)";
		}

		@Override
		public String ManualEntry(){
			return "Promotes a local variable or parameter to a global variable. It keeps a copy of the local version as well as the global, but produces a global copy. If the variable is not defined, that is, the variable cannot be found in the global variables, parameters or local variables for the current function, the function returns false otherwise it returns true.";
		}

		@Override
		public int RequiredPermissionLevel(){
			return 0;
		}

		@Override
		public byte ReturnType(){
			return BOOL;
		}

		@Override
		public int MinimumParameters(){
			return 1;
		}

		@Override
		public int Mode(){
			return 2;
		}

		@Override
		public String Category(){
			return "Core";
		}
	}

/**
 * Backs not. Boolean text becomes the opposite Boolean object, numeric text is negated as text,
 * and any other value raises a script error.
 */
class not_Command implements InternalZenithFunction{

		@Override
		public String ManualHeader(){
			return "not (Object value)";
		}

		@Override
		public String ManualEntry(){
			return "Takes in a value and inverts it. For a boolean variable it inverts it so that true becomes false and false becomes true. This can be applied to any expression in a boolean expression, including a function that returns one. If given a number, it will make a negative number a positive number and a postive number a negative number.";
		}

		@Override
		public Object MainMethod(Object[] parameters){
			// Booleans are recognised by their text, so a Boolean and the String "true" behave
			// alike. This branch returns Boolean objects, while the numeric branch returns a
			// String.
			if(parameters[0].toString().equals("true")){
				return false;
			}
			else if(parameters[0].toString().equals("false")){
				return true;
			}
			else if(HelperFunctions.IsNumeric(parameters[0].toString())){
				// Negation works on the text alone. "-5" loses its leading minus and gives "5",
				// "2.5" gains one and gives "-2.5", and "0" gives "-0".
				String m = parameters[0].toString();
				if(m.startsWith("-")){
					return m.substring(1, m.length());
				}
				return "-" + m;
			}
			else{
				z.interpreter_throw_error("Parameter 1 must be of type boolean, integer or double.");
			}

			// Reached only if interpreter_throw_error returns, so the method still has a value on
			// that path.
			return "false";
		}

		@Override
		public int RequiredPermissionLevel(){
			return 0;
		}

		@Override
		public byte ReturnType(){
			return OBJECT;
		}

		@Override
		public int MinimumParameters(){
			return 1;
		}

		@Override
		public int Mode(){
			return 1;
		}

		@Override
		public String Category(){
			return "Core";
		}
	}

/**
 * Backs import. The command checks that the file exists and then hands the path, the overwrite
 * flag and the bare file name to the engine's import_commands, which does the loading. The answer
 * is the text "Done" or "-1".
 */
class import_Command implements InternalZenithFunction{

		@Override
		public String ManualHeader(){
			return "import (string file[, boolean overwrite])";
		}

		@Override
		public String ManualEntry(){
			return "Imports all functions except the main function found in compiled script (compiled using the -c ZAC). If the overwrite variable is given the value true, it will overwrite internally defined functions.";
		}

		@Override
		public Object MainMethod(Object[] parameters){
			// f starts empty, so the existence test below always has a path, even when no argument
			// arrives.
			String f = "";

			// An empty call gets through this check with an empty path. new File("") does not
			// exist, so such a call ends with "-1".
			if(parameters.length >= 1){
				f = parameters[0].toString();
			}

			boolean over = false;

			// Only the exact text "true" turns overwrite on. A Boolean true also matches, because
			// its toString is "true". Any other second argument leaves overwrite off.
			if(parameters.length > 1 && parameters[1].toString().equals("true")){
				over = true;
			}
			try{
				File m = new File(f);
				if(!m.exists()){
					return "-1";
				}
				// getName gives the file name without its directories. It is passed as the third
				// argument, next to the full path that is used for reading.
				z.import_commands(f, over, m.getName());
				return "Done";
			}
			catch(IOException e){
				// An IOException during the import gives "-1", the same answer as a missing file,
				// so the script cannot tell the two cases apart.
				return "-1";
			}
		}

		@Override
		public int RequiredPermissionLevel(){
			return 0;
		}

		@Override
		public byte ReturnType(){
			return NULL;
		}

		@Override
		public int MinimumParameters(){
			return 1;
		}

		@Override
		public int Mode(){
			return 1;
		}

		@Override
		public String Category(){
			return "Core";
		}
	}

/**
 * Backs run_script. The file is read as UTF-8 and interpreted by a separate ZenithEngine, so the
 * script shares no variables or functions with its caller. The child engine's result becomes this
 * command's result.
 */
class run_script_Command implements InternalZenithFunction{

		@Override
		public String ManualHeader(){
			return "run_script (string file)";
		}

		@Override
		public String ManualEntry(){
			return "Runs a script inside a new Zenith Parsing Engine. Scripts cannot directly interact as part of the sandbox feature, unless they are specifically instructed to via some kind of file system. If the script returns a value, this function will take that value as it's own return value.";
		}

		@Override
		public Object MainMethod(Object[] parameters){
			String f = "";
			f = parameters[0].toString();
			File m = new File(f);
			if(m.exists()){
				try{
					// ReadFileAsString reads the whole file before anything runs. A read failure
					// lands in the catch and gives "-1".
					String script = HelperFunctions.ReadFileAsString(f, "utf-8");
					// The new engine gets the caller's permission level twice, once through the
					// constructor and once by assignment, so the child runs with the same level as
					// its caller.
					ZenithEngine engine = new ZenithEngine(z.permission_level);
					engine.permission_level = z.permission_level;
					// The child's main receives an empty argument array.
					return engine.Interpret(script, new Object[0]);
				}
				catch(IOException e){
					return "-1";
				}
			}
			else{
				// A path that does not exist gives "-1" without creating an engine.
				return "-1";
			}
		}

		@Override
		public int RequiredPermissionLevel(){
			return 0;
		}

		@Override
		public byte ReturnType(){
			return OBJECT;
		}

		@Override
		public int MinimumParameters(){
			return 1;
		}

		@Override
		public int Mode(){
			return 1;
		}

		@Override
		public String Category(){
			return "Core";
		}
	}

/**
 * Backs run_command. The expression, given as text, is wrapped in a small script, that script runs
 * in a new engine, and the engine's result is returned.
 */
class run_command_Command implements InternalZenithFunction{

		@Override
		public String ManualHeader(){
			return "run_command (string command)";
		}

		@Override
		public String ManualEntry(){
			return "Runs a single command from a string such as a mathematical expression and returns the return value from it. This allows on-the-fly interpreting. It can be used to return the value of a mathematical term such as: run_command(\"5 + 5\").";
		}

		@Override
		public Object MainMethod(Object[] parameters){
			// For "5 + 5" the script is three lines: function main(), return(5 + 5), end function.
			// The text is pasted in unchanged, so it must be something that is valid inside
			// return(...).
			String script = "function main()\nreturn(" + parameters[0].toString() + ")\nend function";

			// A fresh engine at the caller's permission level runs the script, so the expression
			// cannot read the caller's variables.
			ZenithEngine engine = new ZenithEngine(z.permission_level);
			engine.permission_level = z.permission_level;

			return engine.Interpret(script, new Object[0]);
		}

		@Override
		public int RequiredPermissionLevel(){
			return 0;
		}

		@Override
		public byte ReturnType(){
			return OBJECT;
		}

		@Override
		public int MinimumParameters(){
			return 1;
		}

		@Override
		public int Mode(){
			return 1;
		}

		@Override
		public String Category(){
			return "Core";
		}
	}

/**
 * Backs exit. An optional message is printed through the engine, and then the Java process ends
 * with status 0.
 */
class exit_Command implements InternalZenithFunction{

		@Override
		public String ManualHeader(){
			return "exit ([string message])";
		}

		@Override
		public String ManualEntry(){
			return "Optionally prints a message and then exits the program.";
		}

		@Override
		public Object MainMethod(Object[] parameters){
			String v = "";
			// A call with exactly one argument prints that argument. A call with no arguments, or
			// with more than one, prints an empty string.
			if(parameters.length == 1){
				v = parameters[0].toString();
			}

			z.Print(v);
			// System.exit ends the whole JVM, not just the script, so nothing after this call
			// runs. The return statement exists only to satisfy the method signature.
			System.exit(0);
			return "";
		}

		@Override
		public int RequiredPermissionLevel(){
			return 0;
		}

		@Override
		public byte ReturnType(){
			return NULL;
		}

		@Override
		public int MinimumParameters(){
			return 0;
		}

		@Override
		public int Mode(){
			return 1;
		}

		@Override
		public String Category(){
			return "Core";
		}
	}

/**
 * Backs sprintf. Java's String.format does the formatting. Before that, each argument is adjusted
 * to suit the specifier it will fill, and the specifiers are found by scanning the format string
 * in order.
 */
class sprintf_Command implements InternalZenithFunction{

		@Override
		public String ManualHeader(){
			return "sprintf (string str[, sprint1, sprint2, sprint3, ..., sprintN])";
		}

		@Override
		public String ManualEntry(){
			return "Performs a replacement of each %s 'sprint' within a string, str.";
		}

		@Override
		public Object MainMethod(Object[] parameters){
			// The first argument is the format string itself, in Java Formatter syntax, so %s, %d,
			// %.2f and the like work as they do in String.format.
			String s = parameters[0].toString();

			// There is one slot for each argument after the format string, filled in argument
			// order.
			Object[] items = new Object[parameters.length - 1];
			// Finds the conversion letter of each specifier in turn; %% and %n take no argument.
			Matcher m = Pattern.compile("%[^a-zA-Z%]*([a-zA-Z%])").matcher(s);
			// Each argument takes the next specifier that consumes an argument. Once the
			// specifiers run out, c is "". Every string contains "", so whole doubles among the
			// extra arguments are left as they are.
			for(int i = 1; i<parameters.length; i++){
				Object v = parameters[i];
				String c = "%";
				while(c.equals("%") || c.equals("n")){
					c = m.find() ? m.group(1) : "";
				}

				// Whole-number doubles become ints, or longs beyond int range, so that a %d
				// specifier accepts them: 3.0 becomes 3, while 3.5 stays a Double, as does any
				// number for a floating-point specifier such as %f.
				if(v instanceof Double && !"eEfgGaA".contains(c)){
					double temp = ((Double) v);
					// Whole doubles that fit in an int become Integers, and larger ones become
					// Longs. For example, 3.0e10 does not survive the int cast unchanged, so it
					// becomes the long 30000000000.
					if(temp == Math.floor(temp)){
						v = temp == (int) temp ? (Object) (int) temp : (Object) (long) temp;
					}
				}
				// The language's false is the text "false", which %b would take as true.
				if(c.equalsIgnoreCase("b") && "false".equals(String.valueOf(v))){
					v = false;
				}
				items[i - 1] = v;
			}

			// String.format throws when an argument does not suit its specifier, such as a
			// fractional double for %d, and when a specifier has no argument left to take.
			String result = String.format(s, items);

			return result;
		}

		@Override
		public int RequiredPermissionLevel(){
			return 0;
		}

		@Override
		public byte ReturnType(){
			return STRING;
		}

		@Override
		public int MinimumParameters(){
			return 1;
		}

		@Override
		public int Mode(){
			return 1;
		}

		@Override
		public String Category(){
			return "Core";
		}
	}

/**
 * Backs shell. The command starts a process, collects its standard output and then its standard
 * error as one string, and returns that text. It asks for permission level 5, the highest level
 * any command here asks for.
 */
class shell_Command implements InternalZenithFunction{

		@Override
		public String ManualHeader(){
			return "shell (string command)";
		}

		@Override
		public String ManualEntry(){
			return "Runs a shell command, for example a Bash command. It then returns a string with the return value of the command.";
		}

		@Override
		public Object MainMethod(Object[] parameters){
			String cmd = parameters[0].toString();
			String output = "";

			try{
				Runtime rt = Runtime.getRuntime();
				// Runtime.exec splits the text on whitespace and starts the program directly, not
				// through a shell. Pipes, redirections and quotes are therefore passed on as plain
				// arguments.
				Process proc = rt.exec(cmd);

				BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));

				BufferedReader stdError = new BufferedReader(new InputStreamReader(proc.getErrorStream()));
				// Standard error is read on its own thread meanwhile, so a command that fills the
				// error pipe before it ends its standard output is not left blocked.
				List<String> errors = new ArrayList<>();
				Thread errorReader = new Thread(() -> stdError.lines().forEach(errors::add));
				errorReader.start();

				String s = null;
				String sep = "";
				// All of standard output comes before standard error. Lines are joined with a
				// line break between them, so "a" then "b" give "a\nb".
				while((s = stdInput.readLine()) != null){
					output += sep + s;
					sep = "\n";
				}

				// Standard output has reached its end at this point. join waits for the error
				// thread, so the error list is complete before it is appended.
				errorReader.join();
				for(String e : errors){
					output += sep + e;
					sep = "\n";
				}
				stdInput.close();
				stdError.close();
				// waitFor comes after both streams have been read, so the process can finish
				// without stalling on a full pipe.
				proc.waitFor();
			}
			catch(Exception e){
				// Any failure returns the output gathered so far, so a command that cannot be
				// started gives "".
				return output;
			}

			return output;
		}

		@Override
		public int RequiredPermissionLevel(){
			return 5;
		}

		@Override
		public byte ReturnType(){
			return STRING;
		}

		@Override
		public int MinimumParameters(){
			return 1;
		}

		@Override
		public int Mode(){
			return 1;
		}

		@Override
		public String Category(){
			return "Core";
		}
	}

/**
 * Backs shutdown. The operating system's shutdown command is built from the given option and
 * started at once. The command asks for permission level 5.
 */
class shutdown_Command implements InternalZenithFunction{

		@Override
		public String ManualHeader(){
			return "shutdown (string command)";
		}

		@Override
		public String ManualEntry(){
			return "Runs a the shutdown command, given a parameter, command, which specifies the shutdown request (e.g. -r for restart).";
		}

		@Override
		public Object MainMethod(Object[] parameters){
			String q = "";
			// A second guard on the argument count; MinimumParameters already asks for one
			// argument.
			if(parameters.length < 1){
				z.interpreter_throw_argument_error("shutdown", "1");
			}

			q = parameters[0].toString();

			String s = "";
			// On macOS and Unix the option is followed by now; elsewhere it is followed by -t 0.
			// So "-r" gives "shutdown -r now" on the first and "shutdown -r -t 0" on the rest.
			if(HelperFunctions.isMac() || HelperFunctions.isUnix()){
				s = "shutdown " + q + " now";
			}
			else{
				s = "shutdown " + q + " -t 0";
			}

			try{
				// The started Process object is returned, not its output or exit status. A failure
				// to start gives the text "Failure".
				return Runtime.getRuntime().exec(s);
			}
			catch(IOException e){
				return "Failure";
			}
		}

		@Override
		public int RequiredPermissionLevel(){
			return 5;
		}

		@Override
		public byte ReturnType(){
			return NULL;
		}

		@Override
		public int MinimumParameters(){
			return 1;
		}

		@Override
		public int Mode(){
			return 1;
		}

		@Override
		public String Category(){
			return "Core";
		}
	}

/**
 * Backs get_zpe_property. The core properties are loaded and the value stored under the key is
 * returned. An absent key gives Boolean false and a message on standard error.
 */
class get_zpe_property_Command implements InternalZenithFunction{

		@Override
		public String ManualHeader(){
			return "get_zpe_property (string key)";
		}

		@Override
		public String ManualEntry(){
			return "Returns the value of a ZPE property used by the ZPE core. If the key does not exist, it returns false and displays an error message explaining that the key was not found.";
		}

		@Override
		public Object MainMethod(Object[] parameters){
			// The properties are loaded on every call; nothing is kept here between calls.
			Properties main_properties = Main.startup_load_properties();

			String key = "";

			key = parameters[0].toString();

			if(main_properties.containsKey(key)){
				// get returns the stored Object as it is, so the value has whatever type the
				// properties hold for that key.
				return main_properties.get(key);
			}
			System.err.println("No key with the name " + key + " was found in the ZPE properties list.");
			return false;
		}

		@Override
		public int RequiredPermissionLevel(){
			return 0;
		}

		@Override
		public byte ReturnType(){
			return STRING;
		}

		@Override
		public int MinimumParameters(){
			return 1;
		}

		@Override
		public int Mode(){
			return 1;
		}

		@Override
		public String Category(){
			return "Core";
		}
	}

/**
 * Backs get_max_memory, the JVM's memory ceiling in bytes.
 */
class get_max_memory_Command implements InternalZenithFunction{

		@Override
		public String ManualHeader(){
			return "get_max_memory ()";
		}

		@Override
		public String ManualEntry(){
			return "Returns the maxmium allocated memory given to the JVM and in turn this application.";
		}

		@Override
		public Object MainMethod(Object[] parameters){
			// maxMemory returns a long, and it returns Long.MAX_VALUE when the JVM sets no limit.
			return Runtime.getRuntime().maxMemory();
		}

		@Override
		public int RequiredPermissionLevel(){
			return 0;
		}

		@Override
		public byte ReturnType(){
			return INT;
		}

		@Override
		public int MinimumParameters(){
			return 0;
		}

		@Override
		public int Mode(){
			return 1;
		}

		@Override
		public String Category(){
			return "Core";
		}
	}

/**
 * Backs get_os_name.
 */
class get_os_name_Command implements InternalZenithFunction{

		@Override
		public String ManualHeader(){
			return "get_os_name ()";
		}

		@Override
		public String ManualEntry(){
			return "Returns the operating system name.";
		}

		@Override
		public Object MainMethod(Object[] parameters){
			// Reads the os.name system property, for example "Linux", and returns the text exactly
			// as the JVM reports it.
			return System.getProperty("os.name");
		}

		@Override
		public int RequiredPermissionLevel(){
			return 0;
		}

		@Override
		public byte ReturnType(){
			return STRING;
		}

		@Override
		public int MinimumParameters(){
			return 0;
		}

		@Override
		public int Mode(){
			return 1;
		}

		@Override
		public String Category(){
			return "Core";
		}
	}

/**
 * Backs get_type. The type name comes wholly from HelperFunctions.getType; this command adds no
 * rule of its own.
 */
class get_type_Command implements InternalZenithFunction{

		@Override
		public String ManualHeader(){
			return "get_type (Object object)";
		}

		@Override
		public String ManualEntry(){
			return "Returns the type of a variable stored in the memory or the type of an Object. It's important to note that comparing types of values should not be done by comparing the result of the get_type command against a string value but it should be compared against another get_type function. E.g. the following is not recommended: get_type([32, 44]) == \"list\" but get_type([32, 44]) == get_type([]) is.";
		}

		@Override
		public Object MainMethod(Object[] parameters){
			return HelperFunctions.getType(parameters[0]);
		}

		@Override
		public int RequiredPermissionLevel(){
			return 0;
		}

		@Override
		public byte ReturnType(){
			return STRING;
		}

		@Override
		public int MinimumParameters(){
			return 1;
		}

		@Override
		public int Mode(){
			return 1;
		}

		@Override
		public String Category(){
			return "Core";
		}
	}

/**
 * Backs std_new_line.
 */
class std_new_line_Command implements InternalZenithFunction{

		@Override
		public String ManualHeader(){
			return "std_new_line()";
		}

		@Override
		public String ManualEntry(){
			return "Gets the environment new line character. For instance, on Mac OS X this is the \\n character.";
		}

		@Override
		public Object MainMethod(Object[] parameters){
			// line.separator is "\n" on Unix-like systems and "\r\n" on Windows.
			return System.getProperty("line.separator");
		}

		@Override
		public int RequiredPermissionLevel(){
			return 0;
		}

		@Override
		public byte ReturnType(){
			return STRING;
		}

		@Override
		public int MinimumParameters(){
			return 0;
		}

		@Override
		public int Mode(){
			return 1;
		}

		@Override
		public String Category(){
			return "Core";
		}
	}

/**
 * Backs throw_error. The message text is handed to the engine's error handling.
 */
class throw_error_Command implements InternalZenithFunction{

		@Override
		public String ManualHeader(){
			return "throw_error(string msg)";
		}

		@Override
		public String ManualEntry(){
			return "Throws an error with the message given in msg. If the error is not caught, ZPE will exit the program.";
		}

		@Override
		public Object MainMethod(Object[] parameters){
			// null is the method's value only if interpreter_throw_error returns.
			z.interpreter_throw_error(parameters[0].toString());
			return null;
		}

		@Override
		public int RequiredPermissionLevel(){
			return 0;
		}

		@Override
		public byte ReturnType(){
			return NULL;
		}

		@Override
		public int MinimumParameters(){
			return 1;
		}

		@Override
		public int Mode(){
			return 1;
		}

		@Override
		public String Category(){
			return "Core";
		}
	}

/**
 * Backs std_err. All arguments are joined into one string, written through the engine's error
 * output, and also returned, so the call can sit inside an expression.
 */
class std_err_Command implements InternalZenithFunction{

		@Override
		public String ManualHeader(){
			return "std_err(Object message1[, Object message2, Object message3, ..., Object messageN])";
		}

		@Override
		public String ManualEntry(){
			return "Prints an error message to the standard error of the system and returns the message. It also has infinite arguments which will be joined before printing.";
		}

		@Override
		public Object MainMethod(Object[] parameters){

			String toPrint = "";

			// No separator goes between the arguments, so ("a", 1.0, "b") gives "a1b".
			// String.valueOf makes a null argument show as "null".
			for(Object param: parameters){
				toPrint += HelperFunctions.RemoveExcessDecimalPoints(String.valueOf(param));
			}

			z.PrintError(toPrint);
			return toPrint;
		}

		@Override
		public int RequiredPermissionLevel(){
			return 0;
		}

		@Override
		public byte ReturnType(){
			return STRING;
		}

		@Override
		public int MinimumParameters(){
			return 1;
		}

		@Override
		public int Mode(){
			return 1;
		}

		@Override
		public String Category(){
			return "Core";
		}
	}

/**
 * Backs std_out. Text arguments are joined and printed. A function argument is run and its result
 * printed. An image argument is shown in a window of its own and adds nothing to the printed text.
 */
class std_out_Command implements InternalZenithFunction{

		@Override
		public String ManualHeader(){
			return "std_out(Object message1[, Object message2, Object message3, ..., Object messageN])";
		}

		@Override
		public String ManualEntry(){
			return "Prints a message to the standard output of the system and returns the message. It also has infinite arguments which will be joined before printing.";
		}

		@Override
		public Object MainMethod(Object[] parameters){

			String toPrint = "";

			for(Object param: parameters){

				// A null becomes the text "null", so the later toString calls cannot fail on it.
				if(param == null){
					param = "null";
				}

				// A function value is run and the text of its result is printed, so passing a
				// function prints what it returns.
				if(HelperFunctions.isFunction(param)){
					ZPEFunction f = (ZPEFunction) param;
					toPrint += f.run().toString();
				}
				else if(param instanceof BufferedImage){
					BufferedImage i = ((BufferedImage) param);

					// The window is sized to the image, given the engine's close handling, shown
					// through the engine, and then given a fixed title.
					JFrame j = new JFrame();
					JLabel m = new JLabel();
					m.setIcon(new ImageIcon(i));
					Dimension d = new Dimension(i.getWidth(), i.getHeight());
					m.setSize(d);
					j.setSize(d);
					j.add(m);
					z.addCloseListener(j);
					z.showFrame(j);
					j.setTitle("ZPE [print]");
				}
				else{
					// Escaped \$ and \# turn back into $ and #. This undoes the escaping that the
					// variable-listing commands apply to names.
					toPrint += HelperFunctions.RemoveExcessDecimalPoints(param.toString()).replace("\\$", "$").replace("\\#", "#");
				}
			}

			// The reference test is false while toPrint is still the starting literal, as when
			// every argument was an image, so an image-only call prints no empty line.
			if(toPrint != ""){
				z.Print(toPrint);
			}
			return toPrint;
		}

		@Override
		public int RequiredPermissionLevel(){
			return 0;
		}

		@Override
		public byte ReturnType(){
			return STRING;
		}

		@Override
		public int MinimumParameters(){
			return 1;
		}

		@Override
		public int Mode(){
			return 1;
		}

		@Override
		public String Category(){
			return "Core";
		}
	}


  /**
   * Backs std_in. A prompt is shown, one line is read from standard input through the shared
   * reader, and that line is returned without its line terminator.
   */
  class std_in_Command implements InternalZenithFunction {

    // One reader serves every call, so the lines it has read ahead are left for the next call.
    static BufferedReader in = new BufferedReader(new InputStreamReader(System.in));

    public String ManualHeader() {
      return "std_in (string message)";
    }

    public String ManualEntry() {
      return "Gets a user input from the command line or dialog in GUI mode.";
    }

    public Object MainMethod(Object[] parameters) {
      String out = "";
      // All arguments together form the prompt. They are joined without spaces, with whole numbers
      // trimmed, and printed through the engine.
      for (Object s : parameters) {
        out += HelperFunctions.RemoveExcessDecimalPoints(s.toString());
      }

      z.Print(out);
      // The "> " marker goes straight to System.out with no newline, so the user types on the same
      // line, and the marker skips the engine's Print.
      System.out.print("> ");
      String line = "";
      try {
        // readLine returns null at the end of input, and that null is passed back as "".
        line = in.readLine();
      } catch (IOException e) {
        // A read error prints a stack trace, and the command then returns an empty line, which
        // looks the same as an empty answer.
        e.printStackTrace();

        line = "";
      }
      return line == null ? "" : line;
    }

    public int RequiredPermissionLevel() {
      return 0;
    }

    public byte ReturnType() {
      return STRING;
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

  /**
   * Backs print_warning. The arguments are joined as in std_err and handed to PrintWarning. The
   * joined text is returned whether or not the engine shows warnings.
   */
  class print_warning_Command implements InternalZenithFunction {

    public String ManualHeader() {
      return "print_warning (string message)";
    }

    public String ManualEntry() {
      return "Displays a warning message on the console. These will be ignored if the user has turned off warnings.";
    }

    public Object MainMethod(Object[] parameters) {
      String out = "";
      for (Object s : parameters) {
        out += HelperFunctions.RemoveExcessDecimalPoints(s.toString());
      }
      z.PrintWarning(out);
      return out;
    }

    public int RequiredPermissionLevel() {
      return 0;
    }

    public byte ReturnType() {
      return STRING;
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

  /**
   * Backs handle_of. The entry that the engine's functionMap holds under the name is returned, so
   * the script receives the function object itself. Whatever the lookup gives for an unknown name
   * is returned unchanged.
   */
  class handle_of_Command implements InternalZenithFunction {
    public Object MainMethod(Object[] parameters) {
      return z.functionMap.get(parameters[0].toString());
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
      return FUNCTION;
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

  /**
   * Backs permission_level_of. The level of a built-in command is read from its own
   * RequiredPermissionLevel, so asking about shell gives 5.
   */
  class permission_level_of_Command implements InternalZenithFunction {
    public Object MainMethod(Object[] parameters) {
      String id = parameters[0].toString();
      // Only built-in commands are searched, by name or alias, and an unknown name gives -1
      // instead of a level.
      Object command = z.get_internal_function(id);
      if (command instanceof InternalZenithFunction) {
        return ((InternalZenithFunction) command).RequiredPermissionLevel();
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
      return INT;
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

  /**
   * Backs list_local_variables. The names of the current function's locals are copied into a new
   * list in keySet order.
   */
  class list_local_variables_Command implements InternalZenithFunction {

    public String ManualHeader() {
      return "list_local_variables ()";
    }

    public String ManualEntry() {
      return "Returns a list that contains the identifiers of all local variables.";
    }

    public Object MainMethod(Object[] parameters) {
      ZPEList output = new ZPEList();
      // With no current function, such as at the top level of a script, the list stays empty.
      if (z.getCurrentFunction() != null) {
        for (String key : z.getCurrentFunction().localVariableMap.keySet()) {
          // A backslash is put before $ and #, so "$x" is listed as "\$x". std_out removes that
          // backslash again when printing.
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
      return LIST;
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

  /**
   * Backs list_parameters. It works like list_local_variables but reads the current function's
   * parameter map, with the same escaping of $ and #, and gives an empty list when there is no
   * current function.
   */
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
      return LIST;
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

  /**
   * Backs list_global_variables. Every name in the engine's global key set is listed and escaped
   * like local names; no current function is needed.
   */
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
        output.add(key.replace("$", "\\$").replace("#", "\\#"));
      }
      return output;
    }

    public int RequiredPermissionLevel() {
      return 0;
    }

    public byte ReturnType() {
      return LIST;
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

  /**
   * Backs supports. The answer is a Boolean, not the text "true" or "false".
   */
  class supports_Command implements InternalZenithFunction {

    public String ManualHeader() {
      return "supports (string function_name)";
    }

    public String ManualEntry() {
      return "Returns whether or not a specified function is within the function list and supported by the current version of ZPE. This can be used to determine if a built in function is supported, for instance if a future version is added later. It is similar to Apache <IfModule>";
    }

    public Object MainMethod(Object[] parameters) {
      // Because || short-circuits, getCurrentFunction is reached only when the name is not a
      // built-in.
      String p = parameters[0].toString();
      // Besides built-ins and their aliases, a name also counts as supported if it is a local
      // function or a parameter of the current function.
      if (z.get_internal_function(p) instanceof InternalZenithFunction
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
      return BOOL;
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

  /**
   * Backs feedback. The message is sent in a GET query to a configured web address, at most once
   * an hour. The Boolean answer tells whether the reply begins with "1".
   */
  class feedback_Command implements InternalZenithFunction {

    public String ManualHeader() {
      return "feedback (string message, [string email])";
    }

    public String ManualEntry() {
      return "Sends feedback directly to Alex Morgan using his website.";
    }

    public Object MainMethod(Object[] parameters) {
      // The timestamp is updated only when a message is sent, so a refused call does not start
      // the one-hour window again.
      long timesince = System.currentTimeMillis() - Main.lastemailsend;
      // Main.lastemailsend is read through the class, so the hour limit is shared by every engine
      // in the JVM.
      if (timesince < 3600000) // one hour
      {
        z.PrintError("You can only send feedback once every hour.");
        return false;
      } else {
        // The time is stored as soon as the check passes, before any request is built.
        Main.lastemailsend = System.currentTimeMillis();
        // A second argument, URL-encoded, replaces this default address.
        String addon = "&email=feedback@author.example";
        // The base address comes from the feedback_url property, with a fixed default.
        // sending_by_get=true starts the query string, and the fields added below extend it.
        String path = Main.startup_load_properties().getProperty("feedback_url", "https://www.author.example/assets/actions/send_email.php/") + "?sending_by_get=true";
        // With no arguments the base address is requested as it is, with no subject, message or
        // address fields.
        if (parameters.length >= 1) {
          try {
            if (parameters.length >= 2) {
              // Encoding as UTF-8 keeps characters such as + and @ intact inside the query.
              addon = "&email=" + URLEncoder.encode(parameters[1].toString(), "UTF-8");
            }

            // The subject and sender name are fixed text that is already percent-encoded; only the
            // message and the address come from the caller.
            path +=
                "&subject=ZPE%20feedback&name=ZPE%20Feedback%20Agent&message="
                    + URLEncoder.encode(parameters[0].toString(), "UTF-8")
                    + addon;
          } catch (Exception e) {
            // An encoding failure gives false before any request is made.
            return false;
          }

        }

        URL url = null;

        try {
          // A malformed address, such as a bad feedback_url property, gives false.
          url = new URL(path);
        } catch (MalformedURLException e) {
          return false;
        }

        String returnvalue = "";

        // The reply is read as UTF-8 and its lines are joined without separators. A network
        // failure prints its message and gives false.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream(), "UTF-8"))) {
          String line;
          while ((line = reader.readLine()) != null) {
            returnvalue += line;
          }
        } catch (Exception e) {
          System.out.println(e.getMessage());
          return false;
        }

        // Success is judged only by whether the reply starts with "1".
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
      return BOOL;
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

  /**
   * Backs get_nanoseconds.
   */
  class get_nanoseconds_Command implements InternalZenithFunction {

    public Object MainMethod(Object[] parameters) {
      // System.nanoTime has an arbitrary origin, so only the difference between two readings means
      // anything, as when timing a block of script code.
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
      return INT;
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

  /**
   * Backs wait. The thread running the script pauses for the given number of milliseconds, and the
   * command then returns Boolean false.
   */
  class wait_Command implements InternalZenithFunction {

    public String ManualHeader() {
      return "wait (integer milliseconds)";
    }

    public String ManualEntry() {
      return "Waits for a number of milliseconds specified before continuing execution.";
    }

    public Object MainMethod(Object[] parameters) {
      // The duration is parsed from the parameter's string form, and is zero when none is given.
      // TimeUnit.sleep returns at once for zero or negative values.
      int ms = parameters.length > 0 ? HelperFunctions.StringToInteger(parameters[0].toString()) : 0;
      try {
        TimeUnit.MILLISECONDS.sleep(ms);
      } catch (InterruptedException e) {
        // An interrupted sleep is reported as a script error.
        z.interpreter_throw_error("Cannot run wait command.");
      }
      return false;
    }

    public int RequiredPermissionLevel() {
      return 0;
    }

    public byte ReturnType() {
      return STRING;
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

  /**
   * Backs length. Lists and associative arrays report their element count; every other value
   * reports the length of its text.
   */
  class length_Command implements InternalZenithFunction {
    public Object MainMethod(Object[] parameters) {
      if (HelperFunctions.isList(parameters[0])) {
        ZPEList o = (ZPEList) parameters[0];
        return o.size();
      } else if (parameters[0] instanceof ZPEAssociativeArray) {
        ZPEAssociativeArray s = (ZPEAssociativeArray) parameters[0];
        return s.size();
      }
      // The text is measured after RemoveExcessDecimalPoints, so 5.0 counts as 1 character and 2.5
      // as 3.
      return HelperFunctions.RemoveExcessDecimalPoints(parameters[0].toString()).length();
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
      return INT;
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

  /**
   * Backs get. The command reads from a list by index, from an associative array by key, or from a
   * string by position. For the two collections, the word "any" picks an element at random.
   */
  class get_Command implements InternalZenithFunction {
    public Object MainMethod(Object[] parameters) {
      int index = 0;
      if (HelperFunctions.isList(parameters[0])) {
        ZPEList l = (ZPEList) parameters[0];
        // For a list, "any" is matched in any letter case.
        if (parameters[1].toString().toLowerCase().equals("any")) {
          int maximum = l.size() - 1;
          int minimum = 0;
          Random rand = new Random();
          // This picks a uniform index from 0 to size-1. For a list of 4, maximum is 3 and
          // nextInt(4) gives 0 to 3. An empty list gets index -1, which is out of range.
          index = l.isEmpty() ? -1 : rand.nextInt((maximum - minimum) + 1) + minimum;

        } else {
          // Any other index text is parsed with StringToInteger. The range test below turns a bad
          // index into Boolean false.
          index = HelperFunctions.StringToInteger(parameters[1].toString());
        }

        if (index < l.size() && index > -1) {
          return l.get(index);
        } else {
          return false;
        }
      } else if (parameters[0] instanceof ZPEAssociativeArray) {
        ZPEAssociativeArray l = (ZPEAssociativeArray) parameters[0];
        // The key object itself is used for the lookup, not its text.
        Object key = parameters[1];
        if (parameters[1] != null) {
          // Here only the lower-case "any" picks a random key, and an empty array gives false.
          if (parameters[1].toString().equals("any")) {
            if (l.isEmpty()) {
              return false;
            }
            int maximum = l.keySet().size() - 1;
            int minimum = 0;
            Random rand = new Random();
            index = rand.nextInt((maximum - minimum) + 1) + minimum;
            // The random key is chosen by its position in keySet's iteration order.
            key = l.keySet().toArray()[index];
          }
        }
        return l.get(key);
      } else if (parameters[0] instanceof String) {
        String s = parameters[0].toString();
        // For text the index is clamped into range, so "abc" with 9 gives 'c' and "abc" with -2
        // gives 'a'. The result is a Character.
        index = HelperFunctions.StringToInteger(parameters[1].toString());
        if (index >= s.length()) {
          index = s.length() - 1;
        }
        if (index < 0) {
          index = 0;
        }
        // An empty string has no character, so it gives false as a list does out of range.
        return s.isEmpty() ? false : s.charAt(index);
      }

      // Any other type of first argument gives the Integer 0.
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
      return MIXED;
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

  /**
   * Backs put. The type of the first argument decides the action. A list or an associative array
   * is changed in place and returned. For text, a new string with the second argument appended is
   * returned.
   */
  class put_Command implements InternalZenithFunction {
    public Object MainMethod(Object[] parameters) {
      if (HelperFunctions.isList(parameters[0])) {
        ZPEList o = (ZPEList) parameters[0];
        // The list passed in is changed, and the same list is returned.
        o.add(parameters[1]);
        return o;
      } else if (parameters[0] instanceof ZPEAssociativeArray) {
        // An associative array needs both a key and a value, so fewer than three arguments raise
        // the argument error.
        if (parameters.length < 3) {
          z.interpreter_throw_argument_error("put", "3");
        }
        ZPEAssociativeArray s = (ZPEAssociativeArray) parameters[0];
        Object k = parameters[1];
        // If the key already exists, it takes the new value.
        s.put(k, parameters[2]);
        return s;
      } else if (parameters[0] instanceof String) {
        String s = parameters[0].toString();

        // Strings are immutable, so "ab" with "c" returns a new "abc", and the variable that held
        // "ab" keeps it.
        return s + parameters[1].toString();
      }
      // Any other first argument gives 0 and changes nothing.
      return 0;
    }

    public String ManualHeader() {
      return "put (Object item, Object toAppend[, Object value])";
    }

    public String ManualEntry() {
      return "Appends an Object to the end of a list or to the end of a string or puts a key and element mapping into an associative array.";
    }

    public int RequiredPermissionLevel() {
      return 0;
    }

    public byte ReturnType() {
      return OBJECT;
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

  /**
   * Backs remove. A list loses a matching value, in place, and an associative array loses a key,
   * in place. Text is refused with a script error.
   */
  class remove_Command implements InternalZenithFunction {
    public Object MainMethod(Object[] parameters) {
      if (HelperFunctions.isList(parameters[0])) {
        ZPEList o = (ZPEList) parameters[0];
        // The argument is passed as an Object, so the list is asked to remove that value. Removal
        // by position is remove_at's job.
        o.remove(parameters[1]);
        return o;
      } else if (parameters[0] instanceof ZPEAssociativeArray) {
        ZPEAssociativeArray s = (ZPEAssociativeArray) parameters[0];
        Object k = parameters[1];
        // The key and its value are dropped from the array that was passed in.
        s.remove(k);
        return s;
      } else if (parameters[0] instanceof String) {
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
      return OBJECT;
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

  /**
   * Backs remove_at. Only lists are accepted. Associative arrays and text raise a script error,
   * and any other type gives 0.
   */
  class remove_at_Command implements InternalZenithFunction {
    public Object MainMethod(Object[] parameters) {
      if (HelperFunctions.isList(parameters[0])) {
        ZPEList o = (ZPEList) parameters[0];
        // StringToInteger yields an int, so removal is by position: "2" removes the third element,
        // in place.
        o.remove(HelperFunctions.StringToInteger(parameters[1].toString()));
        return o;
      } else if (parameters[0] instanceof ZPEAssociativeArray) {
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
      return OBJECT;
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

  /**
   * Backs to_string. A null argument gives "" instead of failing; any other value gives its
   * toString.
   */
  class to_string_Command implements InternalZenithFunction {
    public Object MainMethod(Object[] parameters) {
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
      return STRING;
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

  /**
   * Backs get_object_definition, which returns the id field of a ZPEObject.
   */
  class get_object_definition_Command implements InternalZenithFunction {
    public String ManualHeader() {
      return "get_object_definition (Object item)";
    }

    public String ManualEntry() {
      return "Returns the structure definition that this object inherits it's format from. This function is also chainable to an object.";
    }

    public Object MainMethod(Object[] parameters) {
      // Only ZPEObject values yield their id, and no value, null or any other type gives false.
      if (parameters.length > 0 && parameters[0] != null) {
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
      return STRING;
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

    /**
     * Backs serialise. SerialiseObject and GetValue turn a ZPEObject into a SerialisableObject
     * tree, which Java serialisation writes to a file that deserialise can read back. Any first
     * argument that is not a ZPEObject gives false.
     */
    class serialise_Command implements InternalZenithFunction {

	@Override
	public Object MainMethod(Object[] parameters) {

	    // A null first argument gives false before anything is opened.
	    if (parameters[0] == null) {
		return false;
	    }
	    if (parameters[0] instanceof ZPEObject) {

		// The file path is the text of the second argument; MinimumParameters is 2.
		String file = parameters[1].toString();
		// Opening the file truncates any existing file before conversion starts.
		// try-with-resources closes the stream on every path.
		try (FileOutputStream fout = new FileOutputStream(file)) {

		    ObjectOutputStream oos = new ObjectOutputStream(fout);
		    ZPEObject obj = (ZPEObject) parameters[0];

		    // Only the converted copy is written; the live object is left as it was.
		    SerialisableObject s = SerialiseObject(obj);

		    // writeObject walks the whole SerialisableObject graph, so every class reachable from
		    // it, such as ZPEList, ZPEAssociativeArray, AST and the values they hold, must be
		    // Serializable, and must pass isPermittedClass to be read back.
		    oos.writeObject(s);
		    oos.close();
		    return true;

		} catch (Exception e) {
		    // Any failure while opening, converting or writing becomes one script error, and the
		    // command gives false.
		    z.interpreter_throw_error("Problem serialising object.");
		    return false;
		}

	    }

	    return false;
	}

	/**
	 * Builds the stored form of one object. Its id becomes name, and each variable is rebuilt from
	 * its value through GetValue, so nested functions, objects and collections are converted too.
	 * Only each variable's value is carried over.
	 */
	public SerialisableObject SerialiseObject(ZPEObject obj) {
	    SerialisableObject s = new SerialisableObject();
	    s.name = obj.id;
	    for (String v : obj.variables.keySet()) {

		ZPEVariable var = obj.variables.get(v);

		s.variables.put(v, new ZPEVariable(GetValue(var.getValue())));

	    }
	    return s;
	}

	/**
	 * Converts a value into its stored form. Functions become an AST of type FUNCTION whose id, left and
	 * value hold the function name, code and parameter names. Objects recurse into SerialiseObject.
	 * Lists and associative arrays are rebuilt with nested containers converted. Other values are
	 * stored as they are. This must stay the mirror of the deserialiser's GetValue.
	 */
	private Object GetValue(Object v) {

	    Object output = v;
	    // A function keeps only its name, its code and its parameter names, placed in the id, left
	    // and value fields of a new AST.
	    if (v instanceof ZPEFunction) {

		AST ast = new AST();
		ast.id = ((ZPEFunction) v).name;
		ast.left = ((ZPEFunction) v).code;
		ast.value = ((ZPEFunction) v).parameterNames;
		// Function bodies are stored as an AST node of type FUNCTION
		ast.type = FUNCTION;
		output = ast;
	    }
	    if (v instanceof ZPEObject) {

		output = SerialiseObject((ZPEObject) v);
	    }

	    if (v instanceof ZPEList) {
		ZPEList l = (ZPEList) v;
		ZPEList out = new ZPEList();

		// Plain items are kept as they are. Functions, objects and nested collections go through
		// GetValue again, so the conversion reaches any depth.
		for (Object o : l.items) {
		    if (o instanceof ZPEFunction
			    || o instanceof ZPEObject
			    || o instanceof ZPEList
			    || o instanceof ZPEAssociativeArray) {
			out.add(GetValue(o));
		    } else {
			out.add(o);
		    }
		}

		output = out;
	    }

	    if (v instanceof ZPEAssociativeArray) {
		ZPEAssociativeArray l = (ZPEAssociativeArray) v;
		ZPEAssociativeArray out = new ZPEAssociativeArray();

		// Keys are converted as well as values, so a list or object used as a key is stored in its
		// converted form.
		for (Object o : l.keySet()) {

		    Object key = o;
		    if (o instanceof ZPEFunction
			    || o instanceof ZPEObject
			    || o instanceof ZPEList
			    || o instanceof ZPEAssociativeArray) {

			key = GetValue(o);

		    }

		    Object v2 = l.get(o);

		    if ((v2 instanceof ZPEFunction
			    || v2 instanceof ZPEObject
			    || v2 instanceof ZPEList
			    || v2 instanceof ZPEAssociativeArray)) {

			v2 = GetValue(v2);

		    }

		    out.put(key, v2);
		}

		output = out;
	    }

	    return output;
	}

	@Override
	public String ManualHeader() {
	    return "serialise (Object item, String file)";
	}

	@Override
	public String ManualEntry() {
	    return "Serialises an object or structure to a file. This function is also chainable to an object.";
	}

	@Override
	public int RequiredPermissionLevel() {
	    return 4;
	}

	@Override
	public byte ReturnType() {
	    return BOOL;
	}

	@Override
	public int MinimumParameters() {
	    return 2;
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

    /**
     * Backs deserialise. One SerialisableObject is read from a file, with every class named in the
     * stream checked first. SerialObjectToObject and GetValue then rebuild a ZPEObject bound to
     * this engine.
     */
    class deserialise_Command implements InternalZenithFunction {

	@Override
	public Object MainMethod(Object[] parameters) {
	    if (parameters[0] != null) {

		// The path is the text of the first argument.
		String file = parameters[0].toString();
		ObjectInputStream reader = null;
		try (FileInputStream in = new FileInputStream(file)) {
		    // The anonymous subclass checks each class the stream names before that class is
		    // loaded. A name that isPermittedClass rejects raises InvalidClassException, which is
		    // an IOException and ends in the script error below.
		    reader = new ObjectInputStream(in) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
			    // desc.getName gives the binary name, such as "java.util.ArrayList" or
			    // "[Ljava.lang.Object;".
			    if (!isPermittedClass(desc.getName())) {
				throw new InvalidClassException(desc.getName(), "Unexpected class in serialised object");
			    }
			    return super.resolveClass(desc);
			}
		    };

		    // The top object must be a SerialisableObject, the type that serialise writes.
		    // Anything else fails the cast and gives the same script error.
		    SerialisableObject k = (SerialisableObject) reader.readObject();
		    ZPEObject o = SerialObjectToObject(k);

		    // reader is closed here on success and in the catch on failure. Closing it also closes
		    // the file stream, which try-with-resources closes in any case.
		    reader.close();
		    return o;
		} catch (Exception ex) {
		    try {
			if (reader != null) {
			    reader.close();
			}
		    } catch (IOException ex1) {

		    }

		    // Every failure (a missing file, a rejected class, a wrong top type or a broken
		    // stream) gives this one script error and false.
		    z.interpreter_throw_error("Problem deserialising object.");
		    return false;
		}

	    }
	    return false;
	}

	/**
	 * Decides whether the stream may load a class, by name. One or more leading "[" mark an array:
	 * "[Ljava.util.HashMap;" is checked by its element name java.util.HashMap, and a primitive
	 * array such as "[I" passes at once. All other names pass only if they start with solnotra.,
	 * java.lang., java.util. or java.math.
	 */
	private boolean isPermittedClass(String name) {
	    int i = 0;
	    while (i < name.length() && name.charAt(i) == '[') {
		i++;
	    }
	    if (i > 0) {
		if (i < name.length() && name.charAt(i) == 'L' && name.endsWith(";")) {
		    // substring drops the leading brackets, the L and the closing ";", leaving the element
		    // class name for the prefix test below.
		    name = name.substring(i + 1, name.length() - 1);
		} else {
		    return true;
		}
	    }
	    return name.startsWith("solnotra.")
		    || name.startsWith("java.lang.")
		    || name.startsWith("java.util.")
		    || name.startsWith("java.math.");
	}

	/**
	 * Builds a new ZPEObject on this engine with the stored id. Each stored value is turned back
	 * with GetValue, and each variable keeps the stored scope and module.
	 */
	private ZPEObject SerialObjectToObject(SerialisableObject k) {
	    ZPEObject o = new ZPEObject(z);
	    o.id = k.name;

	    for (String var : k.variables.keySet()) {
		ZPEVariable v = k.variables.get(var);

		Object value = GetValue(v.getValue());

		o.variables.put(var, new ZPEVariable(value, v.scope, v.module));
	    }
	    return o;

	}

	/**
	 * Reverses the serialiser's GetValue. An AST of type FUNCTION becomes a ZPEFunction bound to this
	 * engine, and a SerialisableObject becomes a ZPEObject again. Lists and associative arrays are
	 * rebuilt recursively, and other values pass through unchanged.
	 */
	private Object GetValue(Object v) {

	    // value starts as null, so an AST of any type other than FUNCTION comes back as null.
	    Object value = null;

	    if (v instanceof AST) {
		AST ast = (AST) v;
		if (ast.type == FUNCTION) {
		    // The function is rebuilt from its name and code and bound to this engine, not to the
		    // one that wrote the file. Its parameter names come from the AST's value field, where
		    // serialise put them.
		    ZPEFunction f = new ZPEFunction(ast.id, ast.left, z);
		    f.parameterNames = (ArrayList<String>) ast.value;
		    value = f;

		}
	    } else if (v instanceof SerialisableObject) {

		value = SerialObjectToObject((SerialisableObject) v);
	    } else {
		if (v instanceof ZPEList) {
		    ZPEList l = (ZPEList) v;
		    ZPEList out = new ZPEList();

		    for (Object o2 : l.items) {
			if (o2 instanceof AST
				|| o2 instanceof SerialisableObject
				|| o2 instanceof ZPEList
				|| o2 instanceof ZPEAssociativeArray) {

			    out.add(GetValue(o2));
			} else {
			    out.add(o2);
			}
		    }
		    value = out;
		} else {
		    if (v instanceof ZPEAssociativeArray) {
			ZPEAssociativeArray l = (ZPEAssociativeArray) v;
			ZPEAssociativeArray out = new ZPEAssociativeArray();

			for (Object o : l.keySet()) {
			    Object key = o;
			    if (key instanceof AST
				    || key instanceof SerialisableObject
				    || key instanceof ZPEList
				    || key instanceof ZPEAssociativeArray) {

				key = GetValue(key);
			    }

			    Object o2 = l.get(o);
			    if (o2 instanceof AST
				    || o2 instanceof SerialisableObject
				    || o2 instanceof ZPEList
				    || o2 instanceof ZPEAssociativeArray) {

				o2 = GetValue(o2);
			    }

			    out.put(key, o2);
			}
			value = out;

		    } else {
			value = v;
		    }
		}
	    }

	    return value;
	}

	@Override
	public String ManualHeader() {
	    return "deserialise (String file)";
	}

	@Override
	public String ManualEntry() {
	    return "Deserialises an object or structure from a file.";
	}

	@Override
	public int RequiredPermissionLevel() {
	    return 4;
	}

	@Override
	public byte ReturnType() {
	    return BOOL;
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
	    return "Object";
	}
    }

    /**
     * Backs get_yes_no. A prompt is printed, lines are read until one says yes or no, and the
     * answer is the text "true" or "false".
     */
    class get_yes_no_Command implements InternalZenithFunction {

	@Override
	public Object MainMethod(Object[] parameters) {
	    String out = "";

	    // All arguments are joined into one prompt, as std_in does, and printed through the
	    // engine.
	    for (Object s : parameters) {
		out += HelperFunctions.RemoveExcessDecimalPoints(s.toString());
	    }

	    z.Print(out);

	    String v = "";
	    // Lines are read through std_in's shared reader, which stays open, until one equals "yes" or "no"
	    // in any letter case, or until input ends. Reaching the end of input without either answer gives "false".
	    try {
		String line;
		while (!v.toLowerCase().equals("yes") && !v.toLowerCase().equals("no") && (line = std_in_Command.in.readLine()) != null) {
		    v = line;
		}
	    } catch (IOException e) {
		e.printStackTrace();
	    }
	    // Only a yes, in any letter case, gives "true". A no, the end of input or a read error
	    // gives "false".
	    if (v.toLowerCase().equals("yes")) {
		return "true";
	    }
	    return "false";
	}

	@Override
	public String ManualHeader() {
	    return "get_yes_no (string message[, string title])";
	}

	@Override
	public String ManualEntry() {
	    return "Gets a boolean Yes or No from the user.";
	}

	@Override
	public int RequiredPermissionLevel() {
	    return 0;
	}

	@Override
	public byte ReturnType() {
	    return STRING;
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
	    return "Input";
	}
    }

    /**
     * Backs convert. A length is turned from one unit into another: metric units, miles and yards
     * as targets. Each unit name is first reduced to a short code by this class's own get_type.
     */
    class convert_Command implements InternalZenithFunction {

	@Override
	public Object MainMethod(Object[] parameters) {
	    // The value is the third argument; the first two name the source unit and the target unit.
	    double value = HelperFunctions.StringToDouble(parameters[2].toString());

	    // These names go through the private get_type below, not through HelperFunctions.getType.
	    String type1 = get_type(parameters[0].toString());
	    String type2 = get_type(parameters[1].toString());

	    // The target picks the route. Metric targets scale the value in metres, so 5 km to m gives
	    // 5000.0 and 1 mi to cm gives 1609.34 * 100 = 160934.0.
	    if (type2.equals("nm")) {
		return (toMetres(type1, value) * 1.0E9);
	    }
	    if (type2.equals("um")) {
		return (toMetres(type1, value) * 1.0E6);
	    }
	    if (type2.equals("cm")) {
		return (toMetres(type1, value) * 100.0);
	    }
	    if (type2.equals("m")) {
		return (toMetres(type1, value));
	    }
	    if (type2.equals("km")) {
		return (toMetres(type1, value) / 1000.0);
	    }

	    if (type2.equals("mi")) {
		return (toMiles(type1, value));
	    }
	    // Every other target ends here, including a name get_type does not know, which it turns
	    // into "".
	    return (toYards(type1, value));
	}

	/**
	 * To SI units
	 */
	private double toMetres(String type, double value) {

	    // Each source code scales to metres, so 2 cm gives 0.02 and 1 mi gives 1609.34. An
	    // unrecognised source gives 0.0.
	    if (type.equals("mi")) {
		return (value * 1609.34);
	    }
	    if (type.equals("km")) {
		// 10^3
		return (value * 1000.0);
	    }

	    if (type.equals("m")) {
		return value;
	    }

	    if (type.equals("cm")) {
		return (value / 100.0);
	    }

	    if (type.equals("um")) {
		return (value / 1.0E6);
	    }
	    if (type.equals("nm")) {
		return (value / 1.0E9);
	    }

	    return 0.0;
	}

	/**
	 * For example, 1.60934 km / 1.60934 gives 1.0 mile.
	 */
	private double toMiles(String type, double value) {

	    // toMiles divides by kilometres per mile, scaled for each unit, so 1609.34 m gives 1609.34
	    // / 1609.34 = 1.0. A "yr" value is divided by 1760, and an unknown source gives 0.0.
	    double kmPerMile = 1.60934;

	    if (type.equals("mi")) {
		return value;
	    }
	    if (type.equals("yr")) {
		return value / 1760.0;
	    }
	    if (type.equals("km")) {

		return value / kmPerMile;
	    }

	    if (type.equals("m")) {

		return value / (kmPerMile * 1000.0);
	    }

	    if (type.equals("cm")) {

		return value / (kmPerMile * 100000.0);
	    }

	    if (type.equals("um")) {

		return value / (kmPerMile * 1.0E9);
	    }
	    if (type.equals("nm")) {

		return value / (kmPerMile * 1.0E12);
	    }

	    return 0.0;

	}

	/**
	 * Multiplies by yards per kilometre, scaled for each unit. 1000 / 0.9144 is about 1093.61, so
	 * 1 m gives about 1.0936 yards, and a mile is taken as 1760 yards. An unknown source gives
	 * 0.0.
	 */
	private double toYards(String type, double value) {
	    double yardsPerKm = 1000.0 / 0.9144;

	    if (type.equals("km")) {
		return value * yardsPerKm;
	    }
	    if (type.equals("m")) {
		return value * (yardsPerKm / 1000.0);
	    }
	    if (type.equals("cm")) {

		return value * (yardsPerKm / 100000.0);
	    }
	    if (type.equals("um")) {

		return value * (yardsPerKm / 1.0E9);
	    }

	    if (type.equals("nm")) {

		return value * (yardsPerKm / 1.0E12);
	    }
	    if (type.equals("mi")) {
		return value * 1760.0;
	    }

	    return 0.0;

	}

	/**
	 * Maps each accepted spelling, with -meters or -metres, to one of km, mi, m, cm, um and nm.
	 * Matching is exact and case sensitive, so "KM" gives "".
	 */
	private String get_type(String p) {
	    if (p.equals("kilometers") || p.equals("kilometres") || p.equals("km")) {
		return "km";
	    }
	    if (p.equals("miles") || p.equals("mi")) {
		return "mi";
	    }
	    if (p.equals("meters")
		    || p.equals("metres")
		    || p.equals("m")) {
		return "m";
	    }
	    if (p.equals("centimeters")
		    || p.equals("centimetres")
		    || p.equals("cm")) {
		return "cm";
	    }
	    if (p.equals("micrometers")
		    || p.equals("micrometres")
		    || p.equals("um")) {
		return "um";
	    }
	    if (p.equals("nanometers")
		    || p.equals("nanometres")
		    || p.equals("nm")) {
		return "nm";
	    }
	    return "";
	}

	@Override
	public String ManualHeader() {
	    return "convert (string type1, string type2, real value)";
	}

	@Override
	public String ManualEntry() {
	    return "A small conversion factory that converts between common types.";
	}

	@Override
	public int RequiredPermissionLevel() {
	    return 0;
	}

	@Override
	public byte ReturnType() {
	    return DOUBLE;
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
	    return "Mathematical";
	}
    }

    /**
     * Backs power. The answer is the text of Math.pow, so power(2, 3) gives "8.0".
     */
    class power_Command implements InternalZenithFunction {

	@Override
	public Object MainMethod(Object[] parameters) {
	    // Both arguments are parsed as doubles. A negative base with a fractional exponent gives
	    // "NaN", as Math.pow does.
	    return "" + (Math.pow(HelperFunctions.StringToDouble(parameters[0].toString()), HelperFunctions.StringToDouble(parameters[1].toString())));
	}

	@Override
	public String ManualHeader() {
	    return "power (real value, real exponent)";
	}

	@Override
	public String ManualEntry() {
	    return "Gets a power of a number as a real.";
	}

	@Override
	public int RequiredPermissionLevel() {
	    return 0;
	}

	@Override
	public byte ReturnType() {
	    return DOUBLE;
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
     * Backs square. The answer is the text of the value raised to 2, so 3 gives "9.0".
     */
    class square_Command implements InternalZenithFunction {

	@Override
	public Object MainMethod(Object[] parameters) {
	    return "" + (Math.pow(HelperFunctions.StringToDouble(parameters[0].toString()), 2));
	}

	@Override
	public String ManualHeader() {
	    return "square (real value)";
	}

	@Override
	public String ManualEntry() {
	    return "Gets a power of a number as a real.";
	}

	@Override
	public int RequiredPermissionLevel() {
	    return 0;
	}

	@Override
	public byte ReturnType() {
	    return DOUBLE;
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
     * Backs cube. The answer is the text of the value raised to 3, so -2 gives "-8.0".
     */
    class cube_Command implements InternalZenithFunction {

	@Override
	public Object MainMethod(Object[] parameters) {
	    return "" + (Math.pow(HelperFunctions.StringToDouble(parameters[0].toString()), 3));
	}

	@Override
	public String ManualHeader() {
	    return "cube (real value)";
	}

	@Override
	public String ManualEntry() {
	    return "Gets a power of a number as a real.";
	}

	@Override
	public int RequiredPermissionLevel() {
	    return 0;
	}

	@Override
	public byte ReturnType() {
	    return DOUBLE;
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
     * Backs sine. The angle is in radians, as Math.sin takes it, and the answer is text: sine(0)
     * gives "0.0".
     */
    class sine_Command implements InternalZenithFunction {

	@Override
	public Object MainMethod(Object[] parameters) {
	    return "" + Math.sin(HelperFunctions.StringToDouble(parameters[0].toString()));
	}

	@Override
	public String ManualHeader() {
	    return "sine (real value)";
	}

	@Override
	public String ManualEntry() {
	    return "Takes a value as a real and calculates it's sine value as a real.";
	}

	@Override
	public int RequiredPermissionLevel() {
	    return 0;
	}

	@Override
	public byte ReturnType() {
	    return DOUBLE;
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
     * Backs cosine. The angle is in radians and the answer is text: cosine(0) gives "1.0".
     */
    class cosine_Command implements InternalZenithFunction {

	@Override
	public Object MainMethod(Object[] parameters) {
	    return "" + Math.cos(HelperFunctions.StringToDouble(parameters[0].toString()));
	}

	@Override
	public String ManualHeader() {
	    return "cosine (real value)";
	}

	@Override
	public String ManualEntry() {
	    return "Takes a value as a real and calculates it's cosine value as a real.";
	}

	@Override
	public int RequiredPermissionLevel() {
	    return 0;
	}

	@Override
	public byte ReturnType() {
	    return DOUBLE;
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
     * Backs tangent. The angle is in radians and the answer is text: tangent(0) gives "0.0".
     */
    class tangent_Command implements InternalZenithFunction {

	@Override
	public Object MainMethod(Object[] parameters) {
	    return "" + Math.tan(HelperFunctions.StringToDouble(parameters[0].toString()));
	}

	@Override
	public String ManualHeader() {
	    return "tangent (real value)";
	}

	@Override
	public String ManualEntry() {
	    return "Takes a value as a real and calculates it's tangent value as a real.";
	}

	@Override
	public int RequiredPermissionLevel() {
	    return 0;
	}

	@Override
	public byte ReturnType() {
	    return DOUBLE;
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
     * Backs absolute_value. The value is parsed as a double and the answer is text, so -5 gives
     * "5.0".
     */
    class absolute_value_Command implements InternalZenithFunction {

	@Override
	public Object MainMethod(Object[] parameters) {
	    return "" + Math.abs(HelperFunctions.StringToDouble(parameters[0].toString()));
	}

	@Override
	public String ManualHeader() {
	    return "absolute_value (real value)";
	}

	@Override
	public String ManualEntry() {
	    return "Calculates the absolute value of a number. E.g. absolute_value(-5) = 5.";
	}

	@Override
	public int RequiredPermissionLevel() {
	    return 0;
	}

	@Override
	public byte ReturnType() {
	    return DOUBLE;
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
     * Backs square_root. Math.sqrt gives NaN for a negative value, so -4 gives "NaN", and 9 gives
     * "3.0".
     */
    class square_root_Command implements InternalZenithFunction {

	@Override
	public Object MainMethod(Object[] parameters) {
	    return "" + Math.sqrt(HelperFunctions.StringToDouble(parameters[0].toString()));
	}

	@Override
	public String ManualHeader() {
	    return "square_root (real value)";
	}

	@Override
	public String ManualEntry() {
	    return "Takes a value as a real and calculates the square root of that value.";
	}

	@Override
	public int RequiredPermissionLevel() {
	    return 0;
	}

	@Override
	public byte ReturnType() {
	    return DOUBLE;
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
     * Backs cube_root. Math.cbrt accepts negatives, so -8 gives "-2.0" and 27 gives "3.0".
     */
    class cube_root_Command implements InternalZenithFunction {

	@Override
	public Object MainMethod(Object[] parameters) {

	    return "" + Math.cbrt(HelperFunctions.StringToDouble(parameters[0].toString()));
	}

	@Override
	public String ManualHeader() {
	    return "cube_root (real value)";
	}

	@Override
	public String ManualEntry() {
	    return "Takes a value as a real and calculates the square root of that value.";
	}

	@Override
	public int RequiredPermissionLevel() {
	    return 0;
	}

	@Override
	public byte ReturnType() {
	    return DOUBLE;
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
     * Backs factorial. n is multiplied by each smaller integer down to 2.
     */
    class factorial_Command implements InternalZenithFunction {

	@Override
	public Object MainMethod(Object[] parameters) {
	    // For n <= 1, including negative n, the loop does not run and the result is "1.0". For
	    // example, n = 5 gives "120.0"; a double holds 21! to 39! where a long would overflow.
	    int n = HelperFunctions.StringToInteger(parameters[0].toString());
	    if (n >= 40) {
		return "-1";
	    }
	    double result = 1;
	    // Counting down from n, each factor multiplies the running result, so 4 gives 4 * 3 * 2 =
	    // 24.0.
	    for (int i = n; i > 1; i--) {
		result *= i;
	    }

	    return result + "";
	}

	@Override
	public String ManualHeader() {
	    return "factorial (integer value)";
	}

	@Override
	public String ManualEntry() {
	    return "Takes a value as an integer and returns it's factorial, that is n!. If n is \u2265 40 it will return -1 as it would result in an arithmetic overflow.";
	}

	@Override
	public int RequiredPermissionLevel() {
	    return 0;
	}

	@Override
	public byte ReturnType() {
	    return INT;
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
     * Backs floor. Math.floor rounds toward negative infinity, so -2.5 gives "-3.0", and the text
     * keeps its ".0".
     */
    class floor_Command implements InternalZenithFunction {

	@Override
	public Object MainMethod(Object[] parameters) {
	    return "" + Math.floor(HelperFunctions.StringToDouble(parameters[0].toString()));
	}

	@Override
	public String ManualHeader() {
	    return "floor (real value)";
	}

	@Override
	public String ManualEntry() {
	    return "Rounds a number down.";
	}

	@Override
	public int RequiredPermissionLevel() {
	    return 0;
	}

	@Override
	public byte ReturnType() {
	    return INT;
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
	 * Rounds a real number up (e.g. 12.5 gets rounded to 13)
	 */
	class ceiling_Command implements InternalZenithFunction {
		/**
		 * Math.ceil rounds toward positive infinity, so -2.5 gives "-2.0", and the answer is text.
		 */
		@Override
		public Object MainMethod(Object[] parameters) {
			return String.valueOf(Math.ceil(HelperFunctions.StringToDouble(parameters[0].toString())));
		}
		@Override
		public String ManualHeader() {
			return "ceiling (real value)";
		}
		@Override
		public String ManualEntry() {
			return "Rounds a number up.";
		}
		@Override
		public int RequiredPermissionLevel() {
			return 0;
		}
		@Override
		public byte ReturnType() {
			return INT;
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
	 * Backs round. Math.round on a double returns a long, so the text has no decimal part. Halves
	 * round up, so 2.5 gives "3" and -2.5 gives "-2".
	 */
	class round_Command implements InternalZenithFunction {
		@Override
		public Object MainMethod(Object[] parameters) {
			return String.valueOf(Math.round(HelperFunctions.StringToDouble(parameters[0].toString())));
		}
		@Override
		public String ManualHeader() {
			return "round (real value)";
		}
		@Override
		public String ManualEntry() {
			return "Rounds a number up or down to the closest full number.";
		}
		@Override
		public int RequiredPermissionLevel() {
			return 0;
		}
		@Override
		public byte ReturnType() {
			return INT;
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
	 * Backs significant_figures. The value is scaled by a power of ten so that the wanted digits
	 * sit before the decimal point, rounded to a whole number, and scaled back. The answer is a
	 * Double.
	 */
	class significant_figures_Command implements InternalZenithFunction {
		@Override
		public Object MainMethod(Object[] parameters) {
			// For 1234.5 with 2 figures: d = ceil(log10 1234.5) = 4 and power = 2 - 4 = -2. The
			// magnitude is 0.01, so 12.345 rounds to 12, and 12 / 0.01 gives 1200.0.
			double num = HelperFunctions.StringToDouble(parameters[0].toString());
		    int n = HelperFunctions.StringToInteger(parameters[1].toString());
		    if(num == 0) {
		        // Zero returns the Integer 0 at once, before log10 could give negative infinity.
		        return 0;
		    }

		    // floor(log10(Double.MAX_VALUE)) is 308, the largest power of ten that a double holds,
		    // and the split below uses it.
		    final double maxPower = Math.floor(Math.log10(Double.MAX_VALUE));
		    // The sign is dropped for the logarithm, because log10 of a negative number is NaN.
		    // The value itself keeps its sign, so -1234.5 gives -1200.0.
		    final double d = Math.ceil(Math.log10(num < 0 ? -num : num));
		    final int power = n - (int) d;

		    double magnitude2 = 1;
		    double magnitude = 1;

		    // The scaling factor is split in two so that neither part exceeds Double.MAX_VALUE
		    if (power > maxPower) {
		        magnitude = Math.pow(10,maxPower);
		        magnitude2 = Math.pow(10, power - maxPower);
		    } else {
		    	magnitude = Math.pow(10, power);
		    }

		    double toBeRounded = num * magnitude;
		    toBeRounded *= magnitude2;
		    final long shifted = Math.round(toBeRounded);
		    // Dividing by the same two factors undoes the scaling.
		    double rounded = shifted / magnitude;
		    rounded /= magnitude2;
		    return rounded;
		}
		@Override
		public String ManualHeader() {
			return "significant_figures (real value, integer number_of_sig_figs)";
		}
		@Override
		public String ManualEntry() {
			return "Rounds a number, value, to a specified number of significant figures, number_of_sig_figs.";
		}
		@Override
		public int RequiredPermissionLevel() {
			return 0;
		}
		@Override
		public byte ReturnType() {
			return DOUBLE;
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
	 * Clamps a value between min and max.
	 */
	class limit_real_Command implements InternalZenithFunction {
		@Override
		public Object MainMethod(Object[] parameters) {
			// All three arguments are parsed as doubles before they are compared.
			double i = HelperFunctions.StringToDouble(parameters[0].toString());
			double min = HelperFunctions.StringToDouble(parameters[1].toString());
			double max = HelperFunctions.StringToDouble(parameters[2].toString());

			// A reversed range, with min above max, returns the value unclamped. Otherwise the
			// engine's limitInteger receives the three doubles.
			if (min > max)
					return (i);
			return z.limitInteger(i, min, max);
		}
		@Override
		public String ManualHeader() {
			return "limit_real (real value, real min, real max)";
		}
		@Override
		public String ManualEntry() {
			return "Forces a number to be within the range of the min and max value. If the number is within the range, it will return the number, otherwise if it is less than min it will return min or if it is greater than the max value it will return max.";
		}
		@Override
		public int RequiredPermissionLevel() {
			return 0;
		}
		@Override
		public byte ReturnType() {
			return DOUBLE;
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
			return "Mathematical";
		}
	}

	/**
	 * Generates a random integer between two specified bounds. The general syntax for this call is as follows: random_number(999, 900);
	 *
	 */
	class random_number_Command implements InternalZenithFunction {

		@Override
		public Object MainMethod(Object[] parameters) {
			// The maximum comes first and the minimum second, as the header shows. Bounds given
			// the other way round are swapped, so (1, 10) acts as (10, 1).
			double max = HelperFunctions.StringToDouble(parameters[0].toString());
			double min = HelperFunctions.StringToDouble(parameters[1].toString());
			if (min > max) {
				double t = max;
				max = min;
				min = t;
			}

			// Each bound is narrowed to the whole numbers inside the range, so 7.9 and 2.5 give 7
			// and 3. nextInt(n) gives 0 to n - 1, so adding minimum yields an Integer from minimum
			// to maximum inclusive.
			int maximum = (int) Math.floor(max);
			int minimum = (int) Math.ceil(min);
			Random rand = new Random();

			int n = maximum - minimum + 1;
			int i = rand.nextInt(n);
			return (i + minimum);
		}

		@Override
		public String ManualHeader() {
			return "random_number (real max, real min)";
		}

		@Override
		public String ManualEntry() {
			return "Generates a random number.";
		}

		@Override
		public int RequiredPermissionLevel() {
			return 0;
		}

		@Override
		public byte ReturnType() {
			return DOUBLE;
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
	 * Parses a string representation of a real number into an actual real number. Returns 0 if it is not a real value.
	 *
	 *  The general syntax for this call is as follows: value("44.2");
	 *
	 */
	class value_Command implements InternalZenithFunction {
		@Override
		public Object MainMethod(Object[] parameters) {

			// Non-numeric text gives the Integer 0, not text. Numeric text is parsed and returned
			// as text, so "44" gives "44.0".
			if (!HelperFunctions.IsNumeric(parameters[0].toString())) {
				return 0;
			}

			double d = HelperFunctions.StringToDouble(parameters[0].toString());
			return String.valueOf(d);
		}

		@Override
		public String ManualHeader() {
			return "value (string value)";
		}

		@Override
		public String ManualEntry() {
			return "Parses an string which holds an integer or real to a real.";
		}

		@Override
		public int RequiredPermissionLevel() {
			return 0;
		}

		@Override
		public byte ReturnType() {
			return DOUBLE;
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
	 * Removes any exponent value from the number and returns it as a number string containing no exponent calculation. For example:
	 * 1.0E+3 gets converted to 1000
	 *
	 */
	class remove_exponent_Command implements InternalZenithFunction{

		@Override
		public Object MainMethod(Object[] parameters) {
			// A non-numeric value, or a number written without a capital E, comes back as the same
			// object.
			if (!HelperFunctions.IsNumeric(parameters[0].toString())) {
				return parameters[0];
			}
			if (!parameters[0].toString().contains("E")) {
				return parameters[0];
			}
			// For example, "1.25E3" gives "1250" and "1.5E-4" gives "0.00015".
			return new BigDecimal(parameters[0].toString()).toPlainString();
		}

		@Override
		public String ManualHeader() {
			return "remove_exponent (real value)";
		}

		@Override
		public String ManualEntry() {
			return "Removes the exponent and transforms the number to a non-floating point number string.";
		}

		@Override
		public int RequiredPermissionLevel() {
			return 0;
		}

		@Override
		public byte ReturnType() {
			return DOUBLE;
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
	 * Generates a list of numbers from a minimum to a maximum, stepping by an optional increment.
	 *
	 */
	class range_Command implements InternalZenithFunction {
		@Override
		public Object MainMethod(Object[] parameters) {
			BigDecimal min = BigDecimal.valueOf(0);
			BigDecimal max = BigDecimal.valueOf(0);

			// With two or more arguments, they are min and then max. With one argument, it is max
			// and min is 0. A bound that is not numeric stays at 0.
			if(parameters.length >= 2){
				if(HelperFunctions.IsNumeric(parameters[0].toString())){
					// BigDecimal.valueOf reads the double through its shortest text, so 0.1
					// becomes exactly 0.1, and adding a step of 0.1 many times does not drift.
					min = BigDecimal.valueOf(HelperFunctions.StringToDouble(parameters[0].toString()));
				}
				if(HelperFunctions.IsNumeric(parameters[1].toString())){
					max = BigDecimal.valueOf(HelperFunctions.StringToDouble(parameters[1].toString()));
				}
			}
			else{
				min = BigDecimal.valueOf(0);
				if(HelperFunctions.IsNumeric(parameters[0].toString())){
					max = BigDecimal.valueOf(HelperFunctions.StringToDouble(parameters[0].toString()));
				}
			}

			BigDecimal incrementer = BigDecimal.valueOf(1);
			if(parameters.length == 3){
				// Only a call with exactly three arguments reads the step; any other call keeps a
				// step of 1.
				incrementer = BigDecimal.valueOf(HelperFunctions.StringToDouble(parameters[2].toString()));
			}


			ZPEList output = new ZPEList();
			// compareTo(...) != 1 keeps max itself in the list. For example, range(2, 4, 0.5)
			// gives 2, 2.5, 3, 3.5, 4. A step of 0 or below gives an empty list.
			for(BigDecimal i = min; incrementer.signum() > 0 && i.compareTo(max) != 1; i = i.add(incrementer)){
				// The list holds BigDecimal objects, not Doubles.
				output.add(i);
			}



			return output;
		}

		@Override
		public String ManualHeader() {
			return "range (integer max[, integer min])";
		}

		@Override
		public String ManualEntry() {
			return "Generates a list of integers ranging from the minimum to the maximum.";
		}

		@Override
		public int RequiredPermissionLevel() {
			return 0;
		}

		@Override
		public byte ReturnType() {
			return LIST;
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
	 * Computes the number of occurrences of each string in a list
	 *
	 */
	class counter_Command implements InternalZenithFunction {
		@Override
		public Object MainMethod(Object[] parameters) {
			// The first argument is cast to a list, and its items are visited in list order.
			ZPEList items = (ZPEList) parameters[0];

			ZPEAssociativeArray dict = new ZPEAssociativeArray();

			for(Object i : items){
				int count = 0;
				Object item = i;

				// With a function, each item is bound to the function's first parameter, the
				// function is run, and its result is counted in place of the item. The binding is
				// dropped after each run.
				if(parameters.length > 1){
					ZPEFunction f = (ZPEFunction) parameters[1];
					if(f.parameterNames.size() == 0){
						z.Print("Too many parameters for this function.");
						// A function without parameters prints the message and then ends the whole
						// JVM with status 2.
						System.exit(2);
					}
					String id = f.parameterNames.get(0);
					f.parameterMap.put(id, item);
					item = f.run();
					f.parameterMap.remove(id);
				}

				// Counts are keyed by toString(), or by the number when that text is number-like, as
				// every lookup reads such a key, so the number 1 and the string "1" share one entry. An
				// empty list gives an empty array.
				Object key = HelperFunctions.IsNumeric(item.toString()) ? (Object) HelperFunctions.StringToDouble(item.toString()) : item.toString();
				if (dict.containsKey(key)) {
					// The old count is read back through its text and incremented, so ["a", "b",
					// "a"] ends as a => 2, b => 1.
					count = (int) HelperFunctions.StringToDouble(dict.get(key).toString());
				}
				dict.put(key, ++count);
			}

			return dict;
		}

		@Override
		public String ManualHeader() {
			return "counter (list items[, function f])";
		}

		@Override
		public String ManualEntry() {
			return "Generates an associative array of the count of all instances of a string. If a function is supplied to this, each item will be passed to the function first.";
		}

		@Override
		public int RequiredPermissionLevel() {
			return 0;
		}

		@Override
		public byte ReturnType() {
			return ASSOCIATION;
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
	 * Backs to_binary. Non-numeric text gives the Integer 0; numbers go through StringToInteger
	 * and then Integer.toBinaryString.
	 */
	class to_binary_Command implements InternalZenithFunction {
		@Override
		public Object MainMethod(Object[] parameters) {

			if (!HelperFunctions.IsNumeric(parameters[0].toString())) {
				return 0;
			}

			// 5 gives "101". Negative numbers show their 32-bit two's-complement pattern, so -1
			// gives 32 ones.
			int i = HelperFunctions.StringToInteger(parameters[0].toString());
			String s = Integer.toBinaryString(i);
			return s;
		}

		@Override
		public String ManualHeader() {
			return "to_binary (real value)";
		}

		@Override
		public String ManualEntry() {
			return "Transforms a real into a binary string.";
		}

		@Override
		public int RequiredPermissionLevel() {
			return 0;
		}

		@Override
		public byte ReturnType() {
			return STRING;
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
	 * Backs to_octal. 8 gives "10", negative numbers show their 32-bit unsigned form as in
	 * to_binary, and non-numeric text gives 0.
	 */
	class to_octal_Command implements InternalZenithFunction {
		@Override
		public Object MainMethod(Object[] parameters) {

			if (!HelperFunctions.IsNumeric(parameters[0].toString())) {
				return 0;
			}

			int i = HelperFunctions.StringToInteger(parameters[0].toString());
			String s = Integer.toOctalString(i);
			return s;
		}

		@Override
		public String ManualHeader() {
			return "to_octal (real value)";
		}

		@Override
		public String ManualEntry() {
			return "Transforms a real into a octal string.";
		}

		@Override
		public int RequiredPermissionLevel() {
			return 0;
		}

		@Override
		public byte ReturnType() {
			return STRING;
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
	 * Backs to_hexadecimal. 255 gives "ff" in lower case, negative numbers show their 32-bit
	 * unsigned form, and non-numeric text gives 0.
	 */
	class to_hexadecimal_Command implements InternalZenithFunction {
		@Override
		public Object MainMethod(Object[] parameters) {

			if (!HelperFunctions.IsNumeric(parameters[0].toString())) {
				return 0;
			}

			int i = HelperFunctions.StringToInteger(parameters[0].toString());
			String s = Integer.toHexString(i);
			return s;
		}

		@Override
		public String ManualHeader() {
			return "to_hexadecimal (real value)";
		}

		@Override
		public String ManualEntry() {
			return "Transforms a real into a hexadecimal string.";
		}

		@Override
		public int RequiredPermissionLevel() {
			return 0;
		}

		@Override
		public byte ReturnType() {
			return STRING;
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
	 * Backs greater_than_all. The answer is the text "true" only if the first value is strictly
	 * above every later value.
	 */
	class greater_than_all_Command implements InternalZenithFunction {
		@Override
		public Object MainMethod(Object[] parameters) {
			double checker = HelperFunctions.StringToDouble(parameters[0].toString());
			for (int i = 1; i < parameters.length; i++) {
				Object s = parameters[i];
				// A list among the later arguments, or any value that is equal or higher, gives
				// "false" at once. (5, 3, 4) gives "true" and (5, 3, 5) gives "false".
				if (s instanceof ZPEList || HelperFunctions.StringToDouble(s.toString()) >= checker) {
					return "false";
				}
			}
			return "true";
		}

		@Override
		public String ManualHeader() {
			return "greater_than_all (real val1[, real val2[, real val3[, ..., real valN]]])";
		}

		@Override
		public String ManualEntry() {
			return "Compares the first value as a real to a collection of reals and returns a boolean stating whether the first value is greater than all other values.";
		}

		@Override
		public int RequiredPermissionLevel() {
			return 0;
		}

		@Override
		public byte ReturnType() {
			return BOOL;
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
	 * Backs greater_than_any. The answer is "true" as soon as the first value is strictly above
	 * some later value.
	 */
	class greater_than_any_Command implements InternalZenithFunction {
		@Override
		public Object MainMethod(Object[] parameters) {
			double checker = HelperFunctions.StringToDouble(parameters[0].toString());
			for (int i = 1; i < parameters.length; i++) {
				Object s = parameters[i];
				// A list argument also counts as a hit. (5, 7, 4) gives "true" because 5 > 4, and
				// (5, 7, 8) gives "false".
				if (s instanceof ZPEList || checker > HelperFunctions.StringToDouble(s.toString())) {
					return "true";
				}
			}
			return "false";
		}

		@Override
		public String ManualHeader() {
			return "greater_than_any (real val1[, real val2[, real val3[, ..., real valN]]])";
		}

		@Override
		public String ManualEntry() {
			return "Compares the first value as a real to a collection of reals and returns a boolean stating whether any value is greater than the first value.";
		}

		@Override
		public int RequiredPermissionLevel() {
			return 0;
		}

		@Override
		public byte ReturnType() {
			return BOOL;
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
	 * Backs less_than_all, the mirror of greater_than_all.
	 */
	class less_than_all_Command implements InternalZenithFunction {
		@Override
		public Object MainMethod(Object[] parameters) {
			double checker = HelperFunctions.StringToDouble(parameters[0].toString());
			for (int i = 1; i < parameters.length; i++) {
				Object s = parameters[i];
				// A later value that is equal or lower, or a list, gives "false". (1, 2, 3) gives
				// "true" and (2, 2, 3) gives "false".
				if (s instanceof ZPEList || HelperFunctions.StringToDouble(s.toString()) <= checker) {
					return "false";
				}
			}
			return "true";
		}

		@Override
		public String ManualHeader() {
			return "less_than_all (real val1[, real val2[, real val3[, ..., real valN]]])";
		}

		@Override
		public String ManualEntry() {
			return "Compares the first value as a real to a collection of reals and returns a boolean stating whether the first value is less than all other values.";
		}

		@Override
		public int RequiredPermissionLevel() {
			return 0;
		}

		@Override
		public byte ReturnType() {
			return BOOL;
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
	 * Backs less_than_any. The answer is "true" as soon as the first value is strictly below some
	 * later value.
	 */
	class less_than_any_Command implements InternalZenithFunction {
		@Override
		public Object MainMethod(Object[] parameters) {
			double checker = HelperFunctions.StringToDouble(parameters[0].toString());
			for (int i = 1; i < parameters.length; i++) {
				Object s = parameters[i];
				// A list also counts as a hit. (3, 1, 4) gives "true" because 3 < 4.
				if (s instanceof ZPEList || checker < HelperFunctions.StringToDouble(s.toString())) {
					return "true";
				}
			}
			return "false";
		}

		@Override
		public String ManualHeader() {
			return "less_than_any (real val1[, real val2[, real val3[, ..., real valN]]])";
		}

		@Override
		public String ManualEntry() {
			return "Compares the first value as a real to a collection of reals and returns a boolean stating whether any value is less than the first value.";
		}

		@Override
		public int RequiredPermissionLevel() {
			return 0;
		}

		@Override
		public byte ReturnType() {
			return BOOL;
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
	 * Backs equals_any. Numbers are compared as doubles; anything else is compared as exact text.
	 */
	class equals_any_Command implements InternalZenithFunction {
		@Override
		public Object MainMethod(Object[] parameters) {
			// With a numeric first value, 5 matches "5.0", and a list among the rest counts as a
			// match. With other values the text decides, so ("a", "b", "a") gives "true".
			if (HelperFunctions.IsNumeric(parameters[0].toString())) {
				double checker = HelperFunctions.StringToDouble(parameters[0].toString());
				for (int i = 1; i < parameters.length; i++) {
					Object s = parameters[i];
					if (s instanceof ZPEList || HelperFunctions.StringToDouble(s.toString()) == checker) {
						return "true";
					}
				}
				return "false";
			}
			String q = parameters[0].toString();
			for (int i = 1; i < parameters.length; i++) {
				Object s = parameters[i];
				if (q.equals(s.toString())) {
					return "true";
				}
			}
			return "false";

		}

		@Override
		public String ManualHeader() {
			return "equals_any (real val1[, real val2[, real val3[, ..., real valN]]])";
		}

		@Override
		public String ManualEntry() {
			return "Compares the first value as a real to a collection of reals and returns a boolean stating whether first value equals any other value.";
		}

		@Override
		public int RequiredPermissionLevel() {
			return 0;
		}

		@Override
		public byte ReturnType() {
			return BOOL;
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
	 * Backs all_true, which works like a chain of ANDs over the texts of the arguments.
	 */
	class all_true_Command implements InternalZenithFunction {
		@Override
		public Object MainMethod(Object[] parameters) {

			// Only the exact text "false" fails the test. "0", "" and any other value count as
			// true, so ("true", "yes") gives "true".
			for (int i = 0; i < parameters.length; i++) {
				Object s = parameters[i];
				if (s.toString().equals("false")) {
					return "false";
				}
			}
			return "true";
		}

		@Override
		public String ManualHeader() {
			return "all_true (boolean val1[, boolean val2, boolean val3, ..., boolean valN])";
		}

		@Override
		public String ManualEntry() {
			return "Assesses a list of parameters to see if all values equate to true. It is the equivalent to building a comparison with many ANDs.";
		}

		@Override
		public int RequiredPermissionLevel() {
			return 0;
		}

		@Override
		public byte ReturnType() {
			return BOOL;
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
     * Will run through a list and check if all the values equate to false.
     */
    class all_false_Command implements InternalZenithFunction {

        @Override
        public Object MainMethod(Object[] parameters) {
            // Only the exact text "true" breaks the result, so ("false", "0") gives "true" and
            // ("false", "true") gives "false".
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
            return BOOL;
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
            // The first argument whose text is exactly "true" ends the scan with "true"; if there
            // is none, the answer is "false".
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
            return BOOL;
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
            // The first argument whose text is exactly "false" ends the scan with "true"; if there
            // is none, the answer is "false".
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
            return BOOL;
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
            // Both inputs go through HelperFunctions.ToBoolean. The answer is "true" only when
            // exactly one input is true, so (true, false) gives "true" and (true, true) gives
            // "false".
            boolean a = HelperFunctions.ToBoolean(parameters[0]);
            boolean b = HelperFunctions.ToBoolean(parameters[1]);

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
            return BOOL;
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

        /**
         * The text and the fixed key literal written here go to HelperFunctions.AESCipher, which
         * does the work. aes_decrypt passes the same literal to AESDecipher.
         */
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
            return STRING;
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

        /**
         * Passes the same key literal as aes_encrypt, with the text of the argument, to
         * HelperFunctions.AESDecipher.
         */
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
            return STRING;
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

            // If SHA-1 cannot be found, the error call comes first. Should that call return, md
            // stays null and the digest step ends in the catch with UNDEFINED.
            MessageDigest md = null;
            try {
                md = MessageDigest.getInstance("SHA-1");
            } catch (NoSuchAlgorithmException e) {
                z.interpreter_throw_error("SHA1 is not supported.");
            }

            try {
                // The text is encoded as UTF-8, and the engine turns the 20 digest bytes into hex.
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
            return STRING;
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
            try {
                md = MessageDigest.getInstance("SHA-256");
            } catch (NoSuchAlgorithmException e) {
                z.interpreter_throw_error("SHA256 is not supported.");
            }

            try {
                // The UTF-8 bytes of the text are hashed into 32 bytes, which the engine writes as
                // hex. Any failure gives UNDEFINED.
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
            return STRING;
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
            try {
                md = MessageDigest.getInstance("MD5");
            } catch (NoSuchAlgorithmException e) {
                z.interpreter_throw_error("MD5 is not supported.");
            }

            try {
                // MD5 turns the UTF-8 text into 16 bytes, which the engine writes as hex. Any
                // failure gives UNDEFINED.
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
            return STRING;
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

            // The int is cast to char, which keeps its low 16 bits, so 65 gives 'A' and so does
            // 65601. The result is a Character.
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
            return CHAR;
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
            // Only the first character is read, so "AB" gives 65. An empty text makes charAt
            // throw.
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
            return INT;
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
            // gives "c". A negative index makes charAt throw, and an empty string gives "". The
            // result is a one-character String, not a char.
            if (pos >= s.length()) {
                pos = s.length() - 1;
            }

            String m = s.isEmpty() ? "" : s.charAt(pos) + "";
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
            return CHAR;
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
            String s = HelperFunctions.RemoveExcessDecimalPoints(parameters[0].toString());
            // The text is measured after RemoveExcessDecimalPoints and the length returned as
            // text, so 5.0 gives "1".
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
            return INT;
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

            // Each later argument must occur in the text of the first; the first one missing gives
            // "false". Numbers are compared in their trimmed form, so 5.0 is looked for as "5".
            for (int i = 1; i < parameters.length; i++) {
                if (!(HelperFunctions.RemoveExcessDecimalPoints(parameters[0].toString()).contains(HelperFunctions.RemoveExcessDecimalPoints(parameters[i].toString())))) {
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
            return BOOL;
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
            String s = HelperFunctions.RemoveExcessDecimalPoints(parameters[0].toString());
            String splitter = " ";
            // Only a call with exactly two arguments replaces the default delimiter, a single
            // space.
            if (parameters.length == 2) {
                splitter = HelperFunctions.RemoveExcessDecimalPoints(parameters[1].toString());
            }

            // split reads the delimiter as a regular expression, so "." matches every character
            // and gives an empty list, while "\\." splits on a dot. Trailing empty pieces are
            // dropped.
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
            return LIST;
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

            if (!(parameters[1] instanceof ZPEList)) {
                z.interpreter_throw_error("Expected list.");
            }
            ZPEList l = (ZPEList) parameters[1];
            ZPEList out = new ZPEList();
            int old_pos = 0;
            // Each split point closes the piece that began at the previous point, and the text
            // after the last point is the final piece. For example, "abcdef" with [2, 4] gives
            // ["ab", "cd", "ef"]. A first point of 0 gives an empty first piece.
            for (Object o : l.items) {
                int i = 0;
                i = HelperFunctions.StringToInteger(o.toString());
                // Split points must not go backwards; a point smaller than the one before raises a
                // script error.
                if (i < old_pos) {
                    z.interpreter_throw_error("Out of range.");
                }

                // A point past the end of the text is clamped, so the piece runs to the end of the
                // string, and any later point past the end gives an empty piece.
                if (i <= s.length()) {
                    out.add(s.substring(old_pos, i));
                } else {
                    out.add(s.substring(Math.min(old_pos, s.length())));
                }
                old_pos = i;
            }
            out.add(s.substring(Math.min(old_pos, s.length())));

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
            return LIST;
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
            String s = HelperFunctions.RemoveExcessDecimalPoints(parameters[0].toString());
            int inc = HelperFunctions.StringToInteger(parameters[1].toString());

            ZPEList out = new ZPEList();
            int old_pos = 0;

            int i = 0;
            // Full chunks of inc characters are taken while more text remains after the chunk. The
            // shorter tail, or the last full chunk, is added after the loop. For example,
            // "abcdefg" with 3 gives ["abc", "def", "g"], "abcdef" with 3 gives ["abc", "def"],
            // and text shorter than inc, or an inc below 1, gives a single item.
            while (inc > 0 && (i + inc) < s.length()) {

                if ((i + inc) <= s.length()) {
                    out.add(s.substring(old_pos, (i + inc)));
                } else {
                    out.add(s.substring(old_pos, s.length()));
                }
                i += inc;
                old_pos = i;
            }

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
            return LIST;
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

            String s = HelperFunctions.RemoveExcessDecimalPoints(parameters[0].toString());
            String occ = HelperFunctions.RemoveExcessDecimalPoints(parameters[1].toString());
            char c;
            ZPEList out = new ZPEList();

            // Each position where a full copy of the needle starts is recorded. After a match the
            // scan resumes at the match's end, so matches never overlap: "aaaa" with "aa" gives
            // [0, 2]. An empty needle makes occ.charAt(0) throw when the text is not empty.
            for (int pos = 0; pos < s.length(); pos++) {
                c = s.charAt(pos);
                // Only a position whose character equals the needle's first character starts a
                // comparison.
                if (c == occ.charAt(0)) {
                    int tpos = pos;
                    int inner = 0;
                    boolean cont = true;
                    // inner counts the needle characters matched from pos. The loop stops at a
                    // mismatch, at the end of the text, or at a full match.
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
            return LIST;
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

            // start is inclusive and end is exclusive, so ("hello", 1, 3) gives "el". An index
            // outside 0 to the length, or a start above the end, makes substring throw.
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
            return STRING;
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
            return STRING;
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
            // A null argument gives an empty string here, where most string commands call
            // toString() on it directly.
            if (parameters[0] == null) {
                return "";
            }
            String s = parameters[0].toString();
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
            return STRING;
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
            String s = HelperFunctions.RemoveExcessDecimalPoints(parameters[0].toString());
            String needle = HelperFunctions.RemoveExcessDecimalPoints(parameters[1].toString());
            String rep = HelperFunctions.RemoveExcessDecimalPoints(parameters[2].toString());

            // replaceAll reads search as a regular expression and replace as a replacement pattern
            // in which $1 names a group, so ("a.b", ".", "-") gives "---".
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
            return STRING;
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
   * Backs string_starts_with, which answers with a Boolean.
   */
  class stringStartsWithCommand implements InternalZenithFunction {

    @Override
    public Object MainMethod(Object[] parameters) {
      String s = HelperFunctions.RemoveExcessDecimalPoints(parameters[0].toString());
      String f = HelperFunctions.RemoveExcessDecimalPoints(parameters[1].toString());
      // startsWith compares literally, so ("abc", "a.") gives false. Numbers are compared in their
      // trimmed form.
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
      return BOOL;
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
   * Backs string_ends_with. Like string_starts_with, it is a literal test that answers with a
   * Boolean.
   */
  class stringEndsWithCommand implements InternalZenithFunction {

    @Override
    public Object MainMethod(Object[] parameters) {
      String s = HelperFunctions.RemoveExcessDecimalPoints(parameters[0].toString());
      String f = HelperFunctions.RemoveExcessDecimalPoints(parameters[1].toString());
      // endsWith compares literally, so ("file.txt", ".txt") gives true and ("abc", "c$") gives
      // false.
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
      return BOOL;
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
   * Backs string_cut, which removes a number of characters from each end of the text.
   */
  class stringCutCommand implements InternalZenithFunction {

    @Override
    public Object MainMethod(Object[] parameters) {
      String s = HelperFunctions.RemoveExcessDecimalPoints(parameters[0].toString());
      int start_cut = HelperFunctions.StringToInteger(parameters[1].toString());
      int end_cut = -1;
      int frontpos = 0;
      int backpos = 0;
      frontpos = start_cut;
      // With a third argument the two ends can differ: ("abcdef", 1, 2) gives "bcd". With two
      // arguments the same count goes from both ends: ("abcdef", 2) gives "cd".
      if (parameters.length > 2) {
        end_cut = HelperFunctions.StringToInteger(parameters[2].toString());
        // backpos is the exclusive end of the text that is kept: the length minus end_cut.
        backpos = s.length() - end_cut;
      } else {
        // With only start_cut given, the same number is cut from the end
        end_cut = start_cut;
        backpos = s.length() - end_cut;
      }
      // Cutting more characters in total than the text holds raises a script error.
      if (start_cut + end_cut > s.length() || frontpos > backpos) {
        z.interpreter_throw_error("Too many characters have attempted to be cut!");
      }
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
      return STRING;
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
   * Backs string_trim. Without a search text, String.trim does the work. With a search text,
   * characters matching it in turn are stripped from both ends.
   */
  class stringTrimCommand implements InternalZenithFunction {

    @Override
    public Object MainMethod(Object[] parameters) {
      String s = parameters[0].toString();
      if (parameters.length == 1) {
        // String.trim removes every leading and trailing character whose code is at or below the
        // space, so tabs and newlines go too.
        return s.trim();
      }
      String find = parameters[1].toString();
      if (find.length() == 0 || s.length() == 0) {
        z.interpreter_throw_error("LENGTH 0");
      }
      int frontpos = 0;
      int temppos = 0;
      // The front is stripped while its characters follow find in turn, wrapping back to find's
      // start. ("xyxyab", "xy") therefore loses "xyxy" at the front, and a one-character find
      // strips a run of that character.
      char c = s.charAt(frontpos);
      char ch = find.charAt(temppos);
      while (ch == c && frontpos < s.length()) {
        frontpos++;
        temppos++;
        if (temppos >= find.length()) {
          temppos = 0;
        }
        if (frontpos >= s.length()) {
          break;
        }
        ch = find.charAt(temppos);
        c = s.charAt(frontpos);
      }

      // Every character was trimmed from the front
      if (frontpos >= s.length()) {
        // This test comes before the back pass, which needs at least one kept character to stop
        // on.
        return "";
      }

      // The back pass walks find from its last character backwards, so ("xyabxy", "xy") ends as
      // "ab".
      int backpos = s.length() - 1;
      temppos = find.length() - 1;
      c = s.charAt(backpos);
      ch = find.charAt(temppos);
      while (ch == c && backpos > 0) {
        backpos--;
        temppos--;

        if (temppos < 0) {
          temppos = find.length() - 1;
        }
        ch = find.charAt(temppos);
        c = s.charAt(backpos);
      }

      // backpos rests on the first kept character counted from the end, so the +1 includes it.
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
      return STRING;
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
   * Backs string_trim_start: the front pass of string_trim alone, with a space as the default
   * search text.
   */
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

      // Empty text or an empty search text raises a script error.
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
        if (frontpos >= s.length()) {
          break;
        }
        ch = find.charAt(temppos);
        c = s.charAt(frontpos);
      }

      // When every character matched, frontpos equals the length and the result is "".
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
      return STRING;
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
   * Backs string_trim_end: the back pass of string_trim alone, with a space as the default search
   * text.
   */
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
      // The loop stops at index 0 without going below it; the test after the loop decides whether
      // that first character stays.
      while (ch == c && backpos > 0) {
        backpos--;
        temppos--;
        if (temppos < 0) {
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
      return STRING;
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
   * Backs string_matches, a Boolean test of whether the whole text matches a regular expression.
   */
  class stringMatchesCommand implements InternalZenithFunction {

    @Override
    public Object MainMethod(Object[] parameters) {
      String s = HelperFunctions.RemoveExcessDecimalPoints(parameters[0].toString());
      String f = HelperFunctions.RemoveExcessDecimalPoints(parameters[1].toString());
      // matches needs the whole text to fit the pattern, so ("abc", "b") gives false and ("abc",
      // ".*b.*") gives true.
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
      return BOOL;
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
   * Backs string_to_date. Each field is cut from the date text at the positions its letters hold
   * in the format, and the pieces are then parsed in a fixed order.
   */
  class stringToDateCommand implements InternalZenithFunction {

    @Override
    public Object MainMethod(Object[] parameters) {
      String s = parameters[0].toString();
      // 'h' and 'H' both mark the hour, which is read on the 24-hour clock.
      String f = parameters[1].toString().replace('H', 'h');
      // Fields are taken by position, so the date and the format must line up character for
      // character.
      if (s.length() != f.length()) {
        z.interpreter_throw_error("string_to_date: Date and format must be of the same length.");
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
      // Each field is the first run of its letter in the format, and the same range is cut from
      // the date. "M" is the month and "m" the minute, so letter case matters.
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
        hrString += "H";
      }
      String minString = "";
      for (i = mL; i < mR; i++) {
        minString += "m";
      }
      String secString = "";
      for (i = sL; i < sR; i++) {
        secString += "s";
      }
      // Locale.ENGLISH matters when the month run has three or more letters, because "Oct" in an
      // MMM field is then read as an English month name.
      DateFormat format = new SimpleDateFormat(yString + mString + dString + hrString + minString + secString, Locale.ENGLISH);
      Date date;
      try {
        // For "25-10-2015 14:00:24" with "dd-MM-yyyy hh:mm:ss", this parses "20151025140024"
        // against "yyyyMMddHHmmss".
        date = format.parse(year + month + day + hour + minute + second);
        return date;
      } catch (ParseException e) {
        z.interpreter_throw_error("Formats do not match");
        // After a parse error, the text "false" is returned.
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
      return DATE;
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
   * Backs string_is_numeric. HelperFunctions.IsNumeric tests the text, and the answer is "true" or
   * "false".
   */
  class stringIsNumericCommand implements InternalZenithFunction {

    @Override
    public Object MainMethod(Object[] parameters) {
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
      return BOOL;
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
   * Backs string_is_lowercase. Each character is tested on its own, and an empty string gives
   * true.
   */
  class stringIsLowercaseCommand implements InternalZenithFunction {

    @Override
    public Object MainMethod(Object[] parameters) {
      String s = parameters[0].toString();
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
      return BOOL;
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
   * Backs string_is_uppercase, tested character by character like string_is_lowercase; an empty
   * string gives true.
   */
  class stringIsUppercaseCommand implements InternalZenithFunction {

    @Override
    public Object MainMethod(Object[] parameters) {
      String s = parameters[0].toString();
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
      return BOOL;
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
   * Joins the text of all its arguments. Whole numbers lose their ".0" as they do with &, so
   * ("a", 1, "b") gives "a1b".
   */
  class stringConcatenateCommand implements InternalZenithFunction {

    @Override
    public Object MainMethod(Object[] parameters) {
      String out = "";
      for (Object p : parameters) {
        // String.valueOf turns a null argument into "null".
        out += HelperFunctions.RemoveExcessDecimalPoints(String.valueOf(p));
      }
      return out;
    }

    @Override
    public String ManualHeader() {
      return "string_concatenate (string s1, string s2[, ..., string sN])";
    }

    @Override
    public String ManualEntry() {
      return "Joins the strings s1 to sN into one string.";
    }

    @Override
    public int RequiredPermissionLevel() {
      return 0;
    }

    @Override
    public byte ReturnType() {
      return STRING;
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
   * Backs is_directory. The answer is the text "true" for an existing directory and "false" for an
   * existing file or a missing path.
   */
  class isDirectoryCommand implements InternalZenithFunction {

    @Override
    public Object MainMethod(Object[] parameters) {
      File f = new File(parameters[0].toString());
      if (f.exists()) {
        boolean b = f.isDirectory();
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
      return BOOL;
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
   * Backs directory_exists, which answers "true" only when the path exists and is a directory.
   */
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
      return BOOL;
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
   * Backs directory_list_files. The absolute paths of a directory's entries are listed, optionally
   * keeping only those whose path ends with a given text.
   */
  class directoryListFilesCommand implements InternalZenithFunction {

    @Override
    public Object MainMethod(Object[] parameters) {
      ZPEList fileList = new ZPEList();
      String s = parameters[0].toString();
      File f = new File(s);
      // An empty path lists the working directory.
      if (s.equals("")) {
        f = new File("").getAbsoluteFile();
      }
      String toFind = "";
      if (parameters.length == 2) {
        toFind = parameters[1].toString();
      }

      if (f.exists() && f.isDirectory()) {
        for (File fi : f.listFiles()) {
          // The filter is a plain suffix test on the path, so ".txt" keeps text files and the
          // default "" keeps every entry, directories included. listFiles gives no fixed order.
          if (fi.toString().endsWith(toFind)) {
            fileList.add(fi.getAbsolutePath());
          }
        }
        return fileList;
      } else {
        // A missing path, or a path to a file, gives an empty list.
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
      return LIST;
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
   * Backs is_file. The answer is "true" for an existing path that is not a directory, "false" for
   * a directory, and "0" for a missing path.
   */
  class isFileCommand implements InternalZenithFunction {

    @Override
    public Object MainMethod(Object[] parameters) {
      File f = new File(parameters[0].toString());
      if (f.exists()) {
        boolean b = !f.isDirectory();
        return ("" + b).toLowerCase();
      } else {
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
      return BOOL;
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
   * Backs file_exists, which answers "true" only for an existing path that is not a directory.
   */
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
      return BOOL;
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
   * Backs file_get_size.
   */
  class fileGetSizeCommand implements InternalZenithFunction {

    @Override
    public Object MainMethod(Object[] parameters) {
      File f = new File(parameters[0].toString());
      if (f.exists() && !f.isDirectory()) {
        // File.length gives the size in bytes as a long. A missing path or a directory gives the
        // text "-1".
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
      return INT;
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
   * Returns the name of a file. This return the actual name of the file, minus
   * directories, so it is essentially the last part of the path. E.g.
   * /User/Documents/f.txt would return f.txt
   *
   * @nopr
   */
  class fileGetNameCommand implements InternalZenithFunction {

    @Override
    public Object MainMethod(Object[] parameters) {
      File f = new File(parameters[0].toString());

      // A path that does not exist gives "-1", even though getName itself would not need the file.
      if (f.exists()) {
        return f.getName();
      }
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
      return STRING;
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
      // The second argument is a charset name, utf-8 by default, or the word "bytes".
      if (parameters.length > 1) {
        type = parameters[1].toString();
      }

      try {
        // In bytes mode each element is a Byte, so values range from -128 to 127.
        if (type.equals("bytes")) {
          ZPEList zl = new ZPEList();
          // Each byte of the file goes into the list as one element.
          for (byte b : HelperFunctions.ReadFile(fileName)) {
            zl.items.add(b);
          }
          return zl;
        } else {
          // The charset name goes to ReadFileAsString. A missing file or an unknown charset lands
          // in the catch and gives "".
          s = HelperFunctions.ReadFileAsString(fileName, type);
          boolean escape = false;

          if (parameters.length > 2) {
            // Escaping is on only when the third argument's text is "true", in any letter case.
            if (parameters[2].toString().toLowerCase().equals("true")) {
              escape = true;
            }
          }

          if (escape) {
            // Each double or single quote gets a preceding backslash, so a"b becomes a\"b.
            s = s.replace("\"", "\\\"");
            s = s.replace("'", "\\'");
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
      return MIXED;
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
      // Its text is compared, so the String "true" and a Boolean true both match.
      // pos and append are always handed to writeFile together.
      if (parameters.length >= 3) {
        if (parameters[parameters.length - 1].toString().equals("true")) {
          pos = 1;
          append = true;
        }
      }

      try {
        // The whole argument array goes to the engine's writeFile, together with pos and append.
        // Any exception gives "false".
        z.writeFile(parameters, pos, append);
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
      return STRING;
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
        // Each stream is closed in its own finally block, the output before the input, even when
        // copying fails.
        InputStream in = new FileInputStream(src);
        try {
          OutputStream out = new FileOutputStream(dst);
          try {
            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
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
        // A missing source or a destination that cannot be written gives "false".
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
      return BOOL;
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
      if (f.exists()) {
        // The Boolean from File.delete is returned as text; a directory that is not empty is not
        // deleted and gives "false".
        return String.valueOf(f.delete());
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
      return BOOL;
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

      // mkdir makes only the last part of the path, so a missing parent or an existing directory
      // gives "false".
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
      return BOOL;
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
        z.interpreter_throw_error("Parameter 1 must be of type List.");
        return "false";
      }
      // The input list is copied, and the copy is extended and returned, so the list passed in
      // keeps its old contents.
      ZPEList in = (ZPEList) parameters[0];
      ZPEList o = new ZPEList();
      o.addAll(in);

      Object v = parameters[1];

      // Numbers and the words true/false are stored as their string form, a whole number without
      // its ".0"; anything else, such as other text or a nested list, is added unchanged.
      if (HelperFunctions.IsNumeric(parameters[1].toString()) || parameters[1].toString().equals("true") || parameters[1].toString().equals("false")) {
        v = HelperFunctions.RemoveExcessDecimalPoints(parameters[1].toString());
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
      return LIST;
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
        z.interpreter_throw_error("Parameter 1 must be of type List.");
        return "false";
      }
      ZPEList in = (ZPEList) parameters[0];
      ZPEList o = new ZPEList();
      o.addAll(in);

      // Works on a copy, as list_add_element does; pos must be from 0 to size - 1.
      int pos = HelperFunctions.StringToInteger(parameters[1].toString());

      if (pos >= o.size() || pos < 0) {
        z.interpreter_throw_error("Out of range exception");
      }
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
      return LIST;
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
        z.interpreter_throw_error("Parameter 1 must be of type List.");
        return "false";
      }
      ZPEList o = (ZPEList) parameters[0];

      int i = HelperFunctions.StringToInteger(parameters[1].toString());

      // An index outside 0 to size - 1 raises a script error.
      if (i < o.size() && i > -1) {
        return o.get(i);
      } else {
        z.interpreter_throw_error("Out of range exception");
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
      return OBJECT;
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
        z.interpreter_throw_error("Parameter 1 must be of type List.");
        return "false";
      }
      ZPEList o = (ZPEList) parameters[0];

      int i = 0;

      int min = 0;
      int max = o.size() - 1;
      Random rand = new Random();

      // An empty list is returned itself, since there is nothing to pick. Otherwise nextInt(size)
      // picks an index uniformly.
      if (o.size() > 0) {
        i = rand.nextInt((max - min) + 1) + min;
        return o.get(i);
      } else {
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
      return OBJECT;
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
        z.interpreter_throw_error("Parameter 1 must be of type List.");
        return "false";
      }
      ZPEList o = (ZPEList) parameters[0];

      // i stays 0, so the first element is taken. The list is changed in place and returned with
      // the taken value as [list, value], so [1, 2, 3] gives [[2, 3], 1]. An empty list gives
      // Boolean false.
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
      return LIST;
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
        z.interpreter_throw_error("Parameter 1 must be of type List.");
        return "false";
      }
      ZPEList o = (ZPEList) parameters[0];

      // The last element is taken, in place, so [1, 2, 3] gives [[1, 2], 3]. An empty list gives
      // [[], null], not false as in list_pop.
      int i = o.size() - 1;

      Object value = null;

      if (i > -1) {
        value = o.get(i);
        o.remove(i);
      }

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
      return LIST;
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

      if (!HelperFunctions.isList(parameters[0])) {
        z.interpreter_throw_error("Parameter 1 must be of type List.");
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
      return INT;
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
        z.interpreter_throw_error("Parameter 1 must be of type List.");
        return "false";
      }
      ZPEList o = (ZPEList) parameters[0];

      // The element is looked up as it is and in its string form, without a whole number's
      // ".0", so numbers in a list literal and the text stored by list_add_element are both found.
      if (o.contains(parameters[1]) || o.contains(HelperFunctions.RemoveExcessDecimalPoints(parameters[1].toString()))) {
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
      return BOOL;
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
        z.interpreter_throw_error("Parameter 1 must be of type List.");
        return "false";
      }
      ZPEList o = (ZPEList) parameters[0];

      // As with list_contains, the element is looked up as it is, then in its string form.
      int i = o.indexOf(parameters[1]);
      return i > -1 ? i : o.indexOf(HelperFunctions.RemoveExcessDecimalPoints(parameters[1].toString()));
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
      return BOOL;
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
        z.interpreter_throw_error("Parameter 1 must be of type List.");
        return "false";
      }
      ZPEList o = (ZPEList) parameters[0];

      int pos = HelperFunctions.StringToInteger(parameters[1].toString());

      // The element goes into the list that was passed in, and that same list is returned; no copy
      // is made here, unlike list_set_at_index.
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
      return LIST;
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
        z.interpreter_throw_error("Parameter 1 must be of type List.");
        return "false";
      }
      ZPEList in = (ZPEList) parameters[0];
      ZPEList o = new ZPEList();
      o.addAll(in);
      int pos = HelperFunctions.StringToInteger(parameters[1].toString());
      // An index past the end is clamped to the last position, so the last element is overwritten
      // instead of the list growing. For example, with size 3 and pos 7 the value is set at index
      // 2. A negative index, or any index into an empty list, is out of range.
      if (pos > o.size() - 1) {
        pos = o.size() - 1;
      }
      if (pos < 0) {
        z.interpreter_throw_error("Out of range exception");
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
      return LIST;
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
        z.interpreter_throw_error("Parameter 1 must be of type List.");
        return "false";
      }
      ZPEList ob = (ZPEList) parameters[0];
      ZPEList out = new ZPEList();

      // Elements are read from the end into a new list, so [1, 2, 3] gives [3, 2, 1] and the input
      // is unchanged.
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
      return LIST;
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


	
	// List
	class listSortCommand implements InternalZenithFunction
	{		
		
		/**
		 * list_sort command
		 * @param parameters A list of parameters not listed above used by this function.
		 * @return The sorted list.
		 */
		@Override
		public Object MainMethod(Object[] parameters)
		{
			boolean sortNumeric = false;
			
			// Numeric mode needs the exact text "true" as the second argument.
			if(parameters.length > 1 && parameters[1].toString().equals("true"))
			{
				sortNumeric = true;
			}

			if(!HelperFunctions.isList(parameters[0]))
			{
				z.interpreter_throw_error("Parameter 1 must be of type List.");
				return "false";
			}

			ZPEList in = (ZPEList)parameters[0];
			ZPEList o1 = new ZPEList();
			o1.addAll(in);

			Object ob[] = o1.toArray();

			int pos = 0;

			if(sortNumeric)
			{
				double j[] = new double[ob.length];
				for(Object o : ob)
				{
					// In numeric mode each element is parsed as a double, the doubles are sorted,
					// and each is written back as trimmed text. ["10", "9", "2.5"] gives ["2.5",
					// "9", "10"], where a text sort would give ["10", "2.5", "9"].
					double t = HelperFunctions.StringToDouble(o.toString());
					j[pos++] = t;
				}

				Arrays.sort(j);
				pos = 0;

				for(double o : j)
				{					
					// The text of the double, such as "9.0", is trimmed to "9" before it is
					// stored.
					String v = o + "";
					o1.set(pos++, HelperFunctions.RemoveExcessDecimalPoints(v));					
				}

				return o1;
			}
			// Arrays.sort uses natural ordering, so the elements must be comparable with each
			// other; a mix such as strings and numbers throws ClassCastException.
			Arrays.sort(ob);
			pos = 0;

			for(Object o : ob)
			{				
				o1.set(pos++, o);					
			}
			return o1;			
		}

		/**
		 * The manual header for this function
		 * @return The manual header for this function
		 */
		@Override
		public String ManualHeader() {
			return "list_sort (list l[, boolean numeric])";
		}

		@Override
		public String ManualEntry() {
			return "Sorts a list by order, if the optional parameter, numeric, is set to true, the system treats the list as a list of numbers and sorts them on this assumption. Strings are ordered by their ASCII prime number, that is, each character is transformed to a number, and given a prime number power that is equivelant to it's position in the string. It is then multiplied by the next giving a unique number. Then it is transformed to a string again. Note: This function does not copy the list, l, but simply sorts the original list.";
		}

		/**
		 * The permission level required to run this function
		 * @return An integer
		 */
		@Override
		public int RequiredPermissionLevel() {
			return 0;
		}
		
		/**
		 * The return type
		 * @return The type code of what is returned.
		 */
		@Override
		public byte ReturnType() {
			return LIST;
		}

		/**
		 * The minimum parameters required to run this function
		 * @return An integer
		 */
		@Override
		public int MinimumParameters() {
			return 1;
		}

		@Override
		public int Mode() {
			return 0;
		}

		/**
		 * The category to which this belongs
		 * @return A string
		 */
		@Override
		public String Category() {
			return "List";
		}


	}

// list_swap_elements method

	
	class listSwapElementsCommand implements InternalZenithFunction
	{
				
		
		/**
		 * list_swap_elements command
		 * @param parameters A list of parameters not listed above used by this function.
		 * @return A list with the elements swapped.
		 */
		@Override
		public Object MainMethod(Object[] parameters)
		{
			// The indices are read before the type check, and an index outside the list makes get
			// throw.
			int ele1 = HelperFunctions.StringToInteger(parameters[1].toString());
			int ele2 = HelperFunctions.StringToInteger(parameters[2].toString());

			if(!HelperFunctions.isList(parameters[0]))
			{
				z.interpreter_throw_error("Parameter 1 must be of type List.");
				return "[]";
			}
			
			ZPEList in = (ZPEList)parameters[0];
			ZPEList o1 = new ZPEList();
			o1.addAll(in);
			
			// The swap is made on a copy, which is returned; the list passed in is unchanged.
			Object temp = o1.get(ele1);
			o1.set(ele1, o1.get(ele2));
			o1.set(ele2, temp);
			
			return o1;
		}
		
		/**
		 * The manual header for this function
		 * @return The manual header for this function
		 */
		@Override
		public String ManualHeader() {
			return "list_swap_elements (list l, integer p1, integer p2)";
		}
		
		@Override
		public String ManualEntry() {
			return "Swaps two elements within the list, l at positions p1 and p2 within the list. Note: This function does not copy the list, l, but simply swaps the elements in the original list.";
		}

		/**
		 * The permission level required to run this function
		 * @return An integer
		 */
		@Override
		public int RequiredPermissionLevel() {
			return 0;
		}
		
		/**
		 * The return type
		 * @return The type code of what is returned.
		 */
		@Override
		public byte ReturnType() {
			return LIST;
		}

		/**
		 * The minimum parameters required to run this function
		 * @return An integer
		 */
		@Override
		public int MinimumParameters() {
			return 3;
		}

		@Override
		public int Mode() {
			return 0;
		}
		
		/**
		 * The category to which this belongs
		 * @return A string
		 */
		@Override
		public String Category() {
			return "List";
		}
		
		
	}

	
	/**
	 * Backs list_join.
	 */
	class listJoinCommand implements InternalZenithFunction
	{
				
		
		/**
		 * list_join command
		 * @param parameters A list of parameters not listed above used by this function.
		 * @return The joined list.
		 */
		@Override
		public Object MainMethod(Object[] parameters)
		{			
			if(!HelperFunctions.isList(parameters[0]) || !HelperFunctions.isList(parameters[1]))
			{
				z.interpreter_throw_error("Parameters 1 and 2 must be of type List.");
				return "[]";
			}
			
			ZPEList in1 = (ZPEList)parameters[0];			
			ZPEList in2 = (ZPEList)parameters[1];
			
			// Both inputs are copied first. The result holds l1's elements and then l2's, and
			// neither input changes.
			ZPEList o1 = new ZPEList();
			o1.addAll(in1);
			
			ZPEList o2 = new ZPEList();
			o2.addAll(in2);
			
			
			ZPEList output = new ZPEList();
			
			for(Object o : o1)
			{
				output.add(o);
			}
			
			for(Object o : o2)
			{
				output.add(o);
			}
			
			return output;
		}
		
		/**
		 * The manual header for this function
		 * @return The manual header for this function
		 */
		@Override
		public String ManualHeader() {
			return "list_join (list l1, list l2)";
		}
		
		@Override
		public String ManualEntry() {
			return "Joins two lists, l1 and l2, and returns the joint lists.";
		}

		/**
		 * The permission level required to run this function
		 * @return An integer
		 */
		@Override
		public int RequiredPermissionLevel() {
			return 0;
		}
		
		/**
		 * The return type
		 * @return The type code of what is returned.
		 */
		@Override
		public byte ReturnType() {
			return LIST;
		}

		/**
		 * The minimum parameters required to run this function
		 * @return An integer
		 */
		@Override
		public int MinimumParameters() {
			return 2;
		}

		@Override
		public int Mode() {
			return 0;
		}
		
		
		/**
		 * The category to which this belongs
		 * @return A string
		 */
		@Override
		public String Category() {
			return "List";
		}
		
		
	}

	
	/**
	 * Backs list_is_a_set, which answers with a Boolean.
	 */
	class listIsASetCommand implements InternalZenithFunction
	{
				
		
		/**
		 * list_is_a_set command
		 * @param parameters A list of parameters not listed above used by this function.
		 * @return True or false
		 */
		@Override
		public Object MainMethod(Object[] parameters)
		{
			if(!HelperFunctions.isList(parameters[0]))
			{
				z.interpreter_throw_error("Parameters 1 must be of type List.");
				return "false";
			}
			
			
			ZPEList o1 = (ZPEList)parameters[0];
			
			// Elements are compared by their text, so 1 and "1" count as duplicates. Each pair is
			// checked once, so the time grows with the square of the list's size.
			for(int i=0;i<o1.size();i++)
			{
				String s = o1.get(i).toString();
				
				for(int j=i+1;j<o1.size();j++)
				{
					String t = o1.get(j).toString();
					if(s.equals(t))
					{
						return false;
					}
				}
			}
			
			return true;
		}
		
		/**
		 * The manual header for this function
		 * @return The manual header for this function
		 */
		@Override
		public String ManualHeader() {
			return "list_is_a_set (list l)";
		}

		@Override
		public String ManualEntry() {
			return "Returns true if a list, l, is a set, that is, a list without duplication.";
		}

		/**
		 * The permission level required to run this function
		 * @return An integer
		 */
		@Override
		public int RequiredPermissionLevel() {
			return 0;
		}
		
		/**
		 * The return type
		 * @return The type code of what is returned.
		 */
		@Override
		public byte ReturnType() {
			return BOOL;
		}

		/**
		 * The minimum parameters required to run this function
		 * @return An integer
		 */
		@Override
		public int MinimumParameters() {
			return 1;
		}

		@Override
		public int Mode() {
			return 0;
		}

		
		/**
		 * The category to which this belongs
		 * @return A string
		 */
		@Override
		public String Category() {
			return "List";
		}
		
		
	}

	
	/**
	 * Backs set_from_list.
	 */
	class setFromListCommand implements InternalZenithFunction
	{
				
		
		/**
		 * set_from_list command
		 * @param parameters A list of parameters not listed above used by this function.
		 * @return The list without duplicates
		 */
		@Override
		public Object MainMethod(Object[] parameters)
		{
			if(!HelperFunctions.isList(parameters[0]))
			{
				z.interpreter_throw_error("Parameter 1 must be of type List.");
				return "false";
			}
			
			ZPEList output = new ZPEList();
			
			ZPEList o = (ZPEList)parameters[0];
			
			// The first occurrence of each value is kept, in order, and duplicates are judged by
			// the list's contains, not by text. [1, 2, 1] gives [1, 2].
			for(Object ob : o)
			{
				if(!output.contains(ob))
				{
					output.add(ob);
				}
			}
			
			return output;
		}
		
		/**
		 * The manual header for this function
		 * @return The manual header for this function
		 */
		@Override
		public String ManualHeader() {
			return "set_from_list (list l)";
		}

		@Override
		public String ManualEntry() {
			return "Converts a list, l, to a set without duplication.";
		}

		/**
		 * The permission level required to run this function
		 * @return An integer
		 */
		@Override
		public int RequiredPermissionLevel() {
			return 0;
		}
		
		/**
		 * The return type
		 * @return The type code of what is returned.
		 */
		@Override
		public byte ReturnType() {
			return LIST;
		}

		/**
		 * The minimum parameters required to run this function
		 * @return An integer
		 */
		@Override
		public int MinimumParameters() {
			return 1;
		}

		@Override
		public int Mode() {
			return 0;
		}

		
		/**
		 * The category to which this belongs
		 * @return A string
		 */
		@Override
		public String Category() {
			return "Set";
		}
		
		
	}

	
	/**
	 * Backs set_intersection.
	 */
	class setIntersectionCommand implements InternalZenithFunction
	{			
		
		/**
		 * set_intersection command
		 * @param parameters A list of parameters not listed above used by this function.
		 * @return The intersection of both lists
		 */
		@Override
		public Object MainMethod(Object[] parameters)
		{
			if(!HelperFunctions.isList(parameters[0]) || !HelperFunctions.isList(parameters[1]))
			{
				z.interpreter_throw_error("Parameters 1 and 2 must be of type List.");
				return "[]";
			}
			
			ZPEList o1 = (ZPEList)parameters[0];
			ZPEList o2 = (ZPEList)parameters[1];
			
			ZPEList output = new ZPEList();
			
			// Each element of the first list that the second list contains is kept once, in the
			// first list's order, so [1, 2, 2, 3] and [2, 3] give [2, 3].
			for(Object ob : o1)
			{
				if(o2.contains(ob))
				{
					if(!output.contains(ob))
					{
						output.add(ob);
					}
				}
			}
			
			return output;
		}
		
		/**
		 * The manual header for this function
		 * @return The manual header for this function
		 */
		@Override
		public String ManualHeader() {
			return "set_from_list (list l)";
		}

		@Override
		public String ManualEntry() {
			return "Generates a new set that is the intersection of two sets, l INTERSECTS m.";
		}

		/**
		 * The permission level required to run this function
		 * @return An integer
		 */
		@Override
		public int RequiredPermissionLevel() {
			return 0;
		}
		
		/**
		 * The return type
		 * @return The type code of what is returned.
		 */
		@Override
		public byte ReturnType() {
			return LIST;
		}

		/**
		 * The minimum parameters required to run this function
		 * @return An integer
		 */
		@Override
		public int MinimumParameters() {
			return 2;
		}

		@Override
		public int Mode() {
			return 0;
		}

		
		/**
		 * The category to which this belongs
		 * @return A string
		 */
		@Override
		public String Category() {
			return "Set";
		}
		
		
	}

	
	/**
	 * Backs set_union.
	 */
	class setUnionCommand implements InternalZenithFunction
	{				
		/**
		 * set_union command
		 * @param parameters A list of parameters not listed above used by this function.
		 * @return The union of both lists
		 */
		@Override
		public Object MainMethod(Object[] parameters)
		{
			if(!HelperFunctions.isList(parameters[0]) || !HelperFunctions.isList(parameters[1]))
			{
				z.interpreter_throw_error("Parameters 1 and 2 must be of type List.");
				return "[]";
			}
			
			ZPEList o1 = (ZPEList)parameters[0];
			ZPEList o2 = (ZPEList)parameters[1];
			
			ZPEList output = new ZPEList();
			
			// The first list's elements come first, then the second list's elements not yet
			// present, each once, so [1, 2] and [2, 3] give [1, 2, 3].
			for(Object ob : o1)
			{
				if(!output.contains(ob))
				{
					output.add(ob);
				}
			}
			
			for(Object ob : o2)
			{
				if(!output.contains(ob))
				{
					output.add(ob);
				}
			}
			
			return output;
		}
		
		/**
		 * The manual header for this function
		 * @return The manual header for this function
		 */
		@Override
		public String ManualHeader() {
			return "set_union (list l, list m)";
		}

		@Override
		public String ManualEntry() {
			return "Generates a new set that is the union of two sets, l UNION m.";
		}

		/**
		 * The permission level required to run this function
		 * @return An integer
		 */
		@Override
		public int RequiredPermissionLevel() {
			return 0;
		}
		
		/**
		 * The return type
		 * @return The type code of what is returned.
		 */
		@Override
		public byte ReturnType() {
			return LIST;
		}

		/**
		 * The minimum parameters required to run this function
		 * @return An integer
		 */
		@Override
		public int MinimumParameters() {
			return 2;
		}

		@Override
		public int Mode() {
			return 0;
		}

		
		/**
		 * The category to which this belongs
		 * @return A string
		 */
		@Override
		public String Category() {
			return "Set";
		}
		
		
	}

	
	/**
	 * Backs set_difference.
	 */
	class setDifferenceCommand implements InternalZenithFunction
	{			
		
		/**
		 * set_difference command
		 * @param parameters A list of parameters not listed above used by this function.
		 * @return The elements of the first list not in the second
		 */
		@Override
		public Object MainMethod(Object[] parameters)
		{
			if(!HelperFunctions.isList(parameters[0]) || !HelperFunctions.isList(parameters[1]))
			{
				z.interpreter_throw_error("Parameters 1 and 2 must be of type List.");
				return "[]";
			}
			
			ZPEList o1 = (ZPEList)parameters[0];
			ZPEList o2 = (ZPEList)parameters[1];
			
			ZPEList output = new ZPEList();
			
			// Each value is kept once, in its first place. For example, [1, 1, 2] minus [2] gives [1].
			for(Object v : o1)
			{
				if(!o2.contains(v) && !output.contains(v))
				{
					output.add(v);
				}
			}
			return output;
		}
		
		/**
		 * The manual header for this function
		 * @return The manual header for this function
		 */
		@Override
		public String ManualHeader() {
			return "set_difference (list l, list m)";
		}

		@Override
		public String ManualEntry() {
			return "Generates a new set that is the difference of two sets, l DIFFERENCE m";
		}

		/**
		 * The permission level required to run this function
		 * @return An integer
		 */
		@Override
		public int RequiredPermissionLevel() {
			return 0;
		}
		
		/**
		 * The return type
		 * @return The type code of what is returned.
		 */
		@Override
		public byte ReturnType() {
			return LIST;
		}

		/**
		 * The minimum parameters required to run this function
		 * @return An integer
		 */
		@Override
		public int MinimumParameters() {
			return 2;
		}

		@Override
		public int Mode() {
			return 0;
		}

		
		/**
		 * The category to which this belongs
		 * @return A string
		 */
		@Override
		public String Category() {
			return "Set";
		}
		
		
	}
	
	/**
	 * Backs set_cartesian_product.
	 */
	class setCartesianProductCommand implements InternalZenithFunction
	{				
		
		/**
		 * set_cartesian_product command
		 * @param parameters A list of parameters not listed above used by this function.
		 * @return A list of all pairs
		 */
		@Override
		public Object MainMethod(Object[] parameters)
		{
			if(!HelperFunctions.isList(parameters[0]) || !HelperFunctions.isList(parameters[1]))
			{
				z.interpreter_throw_error("Parameters 1 and 2 must be of type List.");
				return "[]";
			}
			
			ZPEList o1 = (ZPEList)parameters[0];
			ZPEList o2 = (ZPEList)parameters[1];
			
			ZPEList output = new ZPEList();
			
			// Each pair is a new two-element list, with the first list as the outer loop, so lists
			// of sizes a and b give a times b pairs.
			for(Object ob1 : o1)
			{				
				for(Object ob2 : o2)
				{
					ZPEList out = new ZPEList();
					out.add(ob1);
					out.add(ob2);
					output.add(out);
				}				
			}	
			
			return output;
		}
		
		/**
		 * The manual header for this function
		 * @return The manual header for this function
		 */
		@Override
		public String ManualHeader() {
			return "set_cartesian_product (list l, list m)";
		}

		@Override
		public String ManualEntry() {
			return "Generates a new set that is the Cartesian Product of two sets l and m. Output will be a list of lists. For example on two lists [1, 2] and [3, 4], the result will be [[1, 3], [1, 4], [2, 3], [2, 4]].";
		}

		/**
		 * The permission level required to run this function
		 * @return An integer
		 */
		@Override
		public int RequiredPermissionLevel() {
			return 0;
		}
		
		/**
		 * The return type
		 * @return The type code of what is returned.
		 */
		@Override
		public byte ReturnType() {
			return LIST;
		}

		/**
		 * The minimum parameters required to run this function
		 * @return An integer
		 */
		@Override
		public int MinimumParameters() {
			return 2;
		}

		@Override
		public int Mode() {
			return 0;
		}

		
		/**
		 * The category to which this belongs
		 * @return A string
		 */
		@Override
		public String Category() {
			return "Set";
		}
		
		
	}

	
	// Associative arrays
	
	class associativeArrayGetCommand implements InternalZenithFunction
	{		
		
		/**
		 * associative_array_get command
		 * @param parameters A list of parameters not listed above used by this function.
		 * @return The value at the specified key
		 */
		@Override
		public Object MainMethod(Object[] parameters)
		{
			if(!HelperFunctions.isAssociativeArray(parameters[0]))
			{
				z.interpreter_throw_error("Parameter 1 must be of type associative_array.");
				return "{}";
			}

			ZPEAssociativeArray o1 = (ZPEAssociativeArray)parameters[0];
			// A missing key, or a key mapped to null, gives the text "null".
			Object o = o1.get(parameters[1]);
			if(o == null)
			{
				o = "null";
			}
			return o;
		}

		/**
		 * The manual header for this function
		 * @return The manual header for this function
		 */
		@Override
		public String ManualHeader() {
			return "associative_array_get (associative_array a, Object k)";
		}

		@Override
		public String ManualEntry() {
			return "If the associative array, a, contains the key, k, it will return the value associated to that key.";
		}

		/**
		 * The permission level required to run this function
		 * @return An integer
		 */
		@Override
		public int RequiredPermissionLevel() {
			return 0;
		}
		
		/**
		 * The return type
		 * @return The type code of what is returned.
		 */
		@Override
		public byte ReturnType() {
			return LIST;
		}

		/**
		 * The minimum parameters required to run this function
		 * @return An integer
		 */
		@Override
		public int MinimumParameters() {
			return 2;
		}

		@Override
		public int Mode() {
			return 0;
		}

		
		/**
		 * The category to which this belongs
		 * @return A string
		 */
		@Override
		public String Category() {
			return "Associative arrays";
		}
		
		
	}

	
	/**
	 * Backs associative_array_put.
	 */
	class associativeArrayPutCommand implements InternalZenithFunction
	{		
		
		/**
		 * associative_array_put command
		 * @param parameters A list of parameters not listed above used by this function.
		 * @return A new associative array with the additional value added.
		 */
		@Override
		public Object MainMethod(Object[] parameters)
		{
			if(!HelperFunctions.isAssociativeArray(parameters[0]))
			{
				z.interpreter_throw_error("Parameter 1 must be of type associative_array.");
				return "{}";
			}

			ZPEAssociativeArray in = (ZPEAssociativeArray)parameters[0];
			// putAll copies the entries into a new array, so the array passed in is unchanged. An
			// existing key takes the new value.
			ZPEAssociativeArray o1 = new ZPEAssociativeArray();
			o1.putAll(in);
			o1.put(parameters[1], parameters[2]);
			return o1;
		}

		/**
		 * The manual header for this function
		 * @return The manual header for this function
		 */
		@Override
		public String ManualHeader() {
			return "associative_array_put (associative_array a, Object key, Object e)";
		}

		@Override
		public String ManualEntry() {
			return "Adds an element, e, to the associative array, a with the key, key, and returns a new associative_array.";
		}

		/**
		 * The permission level required to run this function
		 * @return An integer
		 */
		@Override
		public int RequiredPermissionLevel() {
			return 0;
		}
		
		/**
		 * The return type
		 * @return The type code of what is returned.
		 */
		@Override
		public byte ReturnType() {
			return ASSOCIATION;
		}

		/**
		 * The minimum parameters required to run this function
		 * @return An integer
		 */
		@Override
		public int MinimumParameters() {
			return 3;
		}

		@Override
		public int Mode() {
			return 0;
		}

		
		/**
		 * The category to which this belongs
		 * @return A string
		 */
		@Override
		public String Category() {
			return "Associative arrays";
		}
		
		
	}

	
	/**
	 * Backs associative_array_contains, which answers with the Boolean from containsKey.
	 */
	class associativeArrayContainsCommand implements InternalZenithFunction
	{				
		
		/**
		 * associative_array_contains command
		 * @param parameters A list of parameters not listed above used by this function.
		 * @return True or false
		 */
		@Override
		public Object MainMethod(Object[] parameters)
		{
			if(!HelperFunctions.isAssociativeArray(parameters[0]))
			{
				z.interpreter_throw_error("Parameter 1 must be of type associative_array.");
				return "{}";
			}

			ZPEAssociativeArray o1 = (ZPEAssociativeArray)parameters[0];
			return o1.containsKey(parameters[1]);
		}
		
		/**
		 * The manual header for this function
		 * @return The manual header for this function
		 */
		@Override
		public String ManualHeader() {
			return "associative_array_contains (associative_array a, Object k)";
		}

		@Override
		public String ManualEntry() {
			return "Returns a boolean true or false if the associative array, a, contains the key, k.";
		}

		/**
		 * The permission level required to run this function
		 * @return An integer
		 */
		@Override
		public int RequiredPermissionLevel() {
			return 0;
		}
		
		/**
		 * The return type
		 * @return The type code of what is returned.
		 */
		@Override
		public byte ReturnType() {
			return BOOL;
		}

		/**
		 * The minimum parameters required to run this function
		 * @return An integer
		 */
		@Override
		public int MinimumParameters() {
			return 2;
		}

		@Override
		public int Mode() {
			return 0;
		}

		
		/**
		 * The category to which this belongs
		 * @return A string
		 */
		@Override
		public String Category() {
			return "Associative arrays";
		}
		
		
	}

	
	
	/**
	 * Backs associative_array_get_keys.
	 */
	class associativeArrayGetKeysCommand implements InternalZenithFunction
	{		
		
		/**
		 * associative_array_get_keys command
		 * @param parameters A list of parameters not listed above used by this function.
		 * @return A list of all keys in the associative array.
		 */
		@Override
		public Object MainMethod(Object[] parameters)
		{
			if(!HelperFunctions.isAssociativeArray(parameters[0]))
			{
				z.interpreter_throw_error("Parameter 1 must be of type associative_array.");
				return "[]";
			}

			ZPEAssociativeArray o1 = (ZPEAssociativeArray)parameters[0];
			ZPEList out = new ZPEList();

			// Keys are listed in the array's own iteration order.
			for(Object s : o1.keySet())
			{
				out.add(s);
			}
			
			return out;
		}

		/**
		 * The manual header for this function
		 * @return The manual header for this function
		 */
		@Override
		public String ManualHeader() {
			return "associative_array_get_keys (associative_array a)";
		}

		@Override
		public String ManualEntry() {
			return "Returns a set of all keys contained in the associative array, a.";
		}

		/**
		 * The permission level required to run this function
		 * @return An integer
		 */
		@Override
		public int RequiredPermissionLevel() {
			return 0;
		}
		
		/**
		 * The return type
		 * @return The type code of what is returned.
		 */
		@Override
		public byte ReturnType() {
			return LIST;
		}

		/**
		 * The minimum parameters required to run this function
		 * @return An integer
		 */
		@Override
		public int MinimumParameters() {
			return 1;
		}

		@Override
		public int Mode() {
			return 0;
		}

		
		/**
		 * The category to which this belongs
		 * @return A string
		 */
		@Override
		public String Category() {
			return "Associative arrays";
		}
		
		
	}

	
	/**
	 * Backs associative_array_flip.
	 */
	class associativeArrayFlipCommand implements InternalZenithFunction
	{		
		
		/**
		 * associative_array_flip command
		 * @param parameters A list of parameters not listed above used by this function.
		 * @return A flipped associative array.
		 */
		@Override
		public Object MainMethod(Object[] parameters)
		{
			if(!HelperFunctions.isAssociativeArray(parameters[0]))
			{
				z.interpreter_throw_error("Parameter 1 must be of type associative_array.");
				return "{}";
			}

			ZPEAssociativeArray o1 = (ZPEAssociativeArray)parameters[0];
			ZPEAssociativeArray out = new ZPEAssociativeArray();

			// Each value becomes a key. When values repeat, the key iterated last wins, so {a =>
			// 1, b => 1} gives {1 => b}.
			for(Object s : o1.keySet())
			{				
				Object val = o1.get(s);				
				out.put(val, s);
			}
			
			return out;
		}

		/**
		 * The manual header for this function
		 * @return The manual header for this function
		 */
		@Override
		public String ManualHeader() {
			return "associative_array_flip (associative_array a)";
		}

		@Override
		public String ManualEntry() {
			return "Flips the associative array a, turning keys into values and values into keys.";
		}

		/**
		 * The permission level required to run this function
		 * @return An integer
		 */
		@Override
		public int RequiredPermissionLevel() {
			return 0;
		}
		
		/**
		 * The return type
		 * @return The type code of what is returned.
		 */
		@Override
		public byte ReturnType() {
			return ASSOCIATION;
		}

		/**
		 * The minimum parameters required to run this function
		 * @return An integer
		 */
		@Override
		public int MinimumParameters() {
			return 1;
		}

		@Override
		public int Mode() {
			return 0;
		}

		
		/**
		 * The category to which this belongs
		 * @return A string
		 */
		@Override
		public String Category() {
			return "Associative arrays";
		}
		
		
	}

	
	// List & mathematical
	
	class getMinCommand implements InternalZenithFunction
	{						
		/**
		 * get_minimum command
		 * @param parameters A list of parameters not listed above used by this function.
		 * @return The minimum value
		 */
		@Override
		public Object MainMethod(Object[] parameters)
		{
			if(!HelperFunctions.isList(parameters[0]))
			{
				// Without a list, every argument is parsed as a double, and each smaller value
				// replaces the current minimum, so (4, 2, 7) gives 2.0.
				double min = -1;
				if(parameters.length >= 1)
				{
					min = HelperFunctions.StringToDouble(parameters[0].toString());
				}
				for(int i=1;i<parameters.length;i++)
				{
					double curr = HelperFunctions.StringToDouble(parameters[i].toString());
					if(curr < min)
					{
						min = curr;
					}
				}
				return min;
			}
			else
			{
				double min = -1;
				
				ZPEList o1 = (ZPEList)parameters[0];
	
				if(o1.size() >= 1)
				{
					// The list's first element goes through StringToDouble and the rest go through
					// Double.parseDouble, which throws NumberFormatException on non-numeric text.
					// An empty list gives -1.0.
					min = HelperFunctions.StringToDouble(o1.get(0).toString());
				}
				
				for(int i=1;i<o1.size();i++)
				{
					double curr = Double.parseDouble(o1.get(i).toString());
					if(curr < min)
					{
						min = curr;
					}
				}
				
				return min;
			}
		}

		/**
		 * The manual header for this function
		 * @return The manual header for this function
		 */
		@Override
		public String ManualHeader() {
			return "get_minimum (real number1, real number2[, real number3, ..., real numberN])";
		}

		@Override
		public String ManualEntry() {
			return "Determines the minimum of a specified list of numbers. Parameters can also be condensed to a single list.";
		}

		/**
		 * The permission level required to run this function
		 * @return An integer
		 */
		@Override
		public int RequiredPermissionLevel() {
			return 0;
		}
		
		/**
		 * The return type
		 * @return The type code of what is returned.
		 */
		@Override
		public byte ReturnType() {
			return DOUBLE;
		}

		/**
		 * The minimum parameters required to run this function
		 * @return An integer
		 */
		@Override
		public int MinimumParameters() {
			return 1;
		}

		@Override
		public int Mode() {
			return 0;
		}

		
		/**
		 * The category to which this belongs
		 * @return A string
		 */
		@Override
		public String Category() {
			return "List & mathematical";
		}
		
		
	}

	
	/**
	 * Backs get_maximum, the mirror of get_minimum.
	 */
	class getMaxCommand implements InternalZenithFunction
	{						
		/**
		 * get_maximum command
		 * @param parameters A list of parameters not listed above used by this function.
		 * @return The maximum value
		 */
		@Override
		public Object MainMethod(Object[] parameters)
		{
			if(!HelperFunctions.isList(parameters[0]))
			{
				// Without a list, each larger argument replaces the current maximum, so (4, 9, 7)
				// gives 9.0.
				double max = -1;
				if(parameters.length >= 1)
				{
					max = HelperFunctions.StringToDouble(parameters[0].toString());
				}
				for(int i=1;i<parameters.length;i++)
				{
					double curr = HelperFunctions.StringToDouble(parameters[i].toString());
					if(curr > max)
					{
						max = curr;
					}
				}
				return max;
			}
			else
			{
				double max = -1;
				
				ZPEList o1 = (ZPEList)parameters[0];
	
				if(o1.size() >= 1)
				{
					// The first list element goes through StringToDouble and the rest through
					// Double.parseDouble. An empty list gives -1.0.
					max = HelperFunctions.StringToDouble(o1.get(0).toString());
				}
				
				for(int i=1;i<o1.size();i++)
				{
					double curr = Double.parseDouble(o1.get(i).toString());
					if(curr > max)
					{
						max = curr;
					}
				}
				
				return max;
			}
		}
		
		/**
		 * The manual header for this function
		 * @return The manual header for this function
		 */
		@Override
		public String ManualHeader() {
			return "get_maximum (real number1, real number2[, real number3, ..., real numberN])";
		}

		@Override
		public String ManualEntry() {
			return "Determines the maximum of a specified list of numbers. Parameters can also be condensed to a single list.";
		}

		/**
		 * The permission level required to run this function
		 * @return An integer
		 */
		@Override
		public int RequiredPermissionLevel() {
			return 0;
		}
		
		/**
		 * The return type
		 * @return The type code of what is returned.
		 */
		@Override
		public byte ReturnType() {
			return DOUBLE;
		}

		/**
		 * The minimum parameters required to run this function
		 * @return An integer
		 */
		@Override
		public int MinimumParameters() {
			return 1;
		}

		@Override
		public int Mode() {
			return 0;
		}

		
		/**
		 * The category to which this belongs
		 * @return A string
		 */
		@Override
		public String Category() {
			return "List & mathematical";
		}
		
		
	}




    /**
     * Backs get_range: the gap between the largest and the smallest value.
     */
    class getRangeCommand implements InternalZenithFunction {

        @Override
        public Object MainMethod(Object[] parameters) {
            // max and min both start at the first value and move outward, so (3, 9, 5) gives 6.0.
            // An empty list gives 0.0, because both stay at -1.
            double max = -1;
            double min = -1;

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

                return max - min;
            }

            ZPEList list = (ZPEList) parameters[0];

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
            return DOUBLE;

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
     * Backs get_mean.
     */
    class getMeanCommand implements InternalZenithFunction {

        @Override
        public Object MainMethod(Object[] parameters) {

            double total = 0.0;

            // Without a list the divisor is the argument count, so (2, 4, 9) gives 5.0. With a
            // list the divisor is the list size, so an empty list gives NaN from 0.0 / 0.
            if (!HelperFunctions.isList(parameters[0])) {
                for (int i = 0; i < parameters.length; i++) {
                    double curr = HelperFunctions.StringToDouble(parameters[i].toString());
                    total += curr;
                }
                return total / parameters.length;
            }

            ZPEList list = (ZPEList) parameters[0];

            for (int i = 0; i < list.size(); i++) {
                double curr = Double.parseDouble(list.get(i).toString());
                total += curr;
            }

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
            return DOUBLE;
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
     * Backs get_mode, which returns the most frequent value itself, not its count.
     */
    class getModeCommand implements InternalZenithFunction {

        /**
         * Basic method which determines the mode of a list or array.
         */
        @Override
        public Object MainMethod(Object[] parameters) {
            // Counts use HashMap equality, so 1 and "1" are different values. The first value in
            // input order to reach the top count wins, so (1, 2, 2, 1) gives 1.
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

                // The search starts from the first value's count, so a later value must beat that
                // count strictly to replace it.
                int max = counts.get(parameters[0]);
                Object cur = parameters[0];

                for (int i = 1; i < parameters.length; i++) {

                    Object o = parameters[i];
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

            // list.get(0) needs at least one element in the list.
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
            return OBJECT;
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
     * get_median: the middle number after sorting, or the mean of the two middle ones for an even
     * count.
     */
    class getMedianCommand implements InternalZenithFunction {

        @Override
        public Object MainMethod(Object[] parameters) {

            // A leading list replaces the argument list.
            Object[] values = parameters;
            if (HelperFunctions.isList(parameters[0])) {
                values = ((ZPEList) parameters[0]).toArray();
            }

            double[] sorted = new double[values.length];
            int pos = 0;

            for (Object o : values) {
                // Every value is parsed with StringToDouble, so the answer is a double even for
                // whole inputs: (3, 1, 2) gives 2.0.
                sorted[pos++] = HelperFunctions.StringToDouble(o.toString());
            }

            Arrays.sort(sorted);

            // For an odd count both indices are the middle one: 5 values give 2 and 2, 4 give 1
            // and 2.
            return (sorted[(sorted.length - 1) / 2] + sorted[sorted.length / 2]) / 2;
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
            return OBJECT;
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
     * Backs image, which creates a blank ARGB image.
     */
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
            // With no arguments the image is 100 by 100; with arguments, both width and height
            // must be given. Every pixel of a new BufferedImage starts as 0, which is fully
            // transparent.
            if (parameters.length == 0) {
                img = new BufferedImage(100, 100, BufferedImage.TYPE_INT_ARGB);
            } else {
                // Each dimension goes through StringToInteger. A width or height of 0 or less
                // makes the BufferedImage constructor throw IllegalArgumentException.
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
            return IMAGE;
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

    /**
     * Backs file_open_image.
     */
    class file_open_image_Command implements InternalZenithFunction {

        @Override
        public Object MainMethod(Object[] parameters) {

            Object img = "false";
            try {
                // ImageIO.read returns null when no installed reader understands the file, so that
                // case gives "false", as a read error does.
                img = ImageIO.read(new File(parameters[0].toString()));
            } catch (Exception e) {
                return "false";
            }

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
            return OBJECT;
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
     * Backs file_save_image, which answers with the text "true" or "false".
     */
    class file_save_image_Command implements InternalZenithFunction {

        @Override
        public Object MainMethod(Object[] parameters) {

            try {
                String path = parameters[1].toString();
                // The first argument must already be a BufferedImage; a ClassCastException lands
                // in the catch and gives "false".
                BufferedImage bi = (BufferedImage) parameters[0];

                File outputfile = new File(path);
                // The format comes from the end of the path, in any letter case. "a.png" and
                // "a.PNG" are written as PNG and "a.gif" as GIF, while "a.jpeg" or a path with no
                // extension are written as JPEG.
                String type = "jpg";

                if (path.toLowerCase().endsWith(".png")) {
                    type = "png";
                } else if (path.toLowerCase().endsWith(".gif")) {
                    type = "gif";
                } else if (bi.getColorModel().hasAlpha()) {
                    // JPEG holds no alpha, so the pixels are written from a copy without it.
                    BufferedImage rgb = new BufferedImage(bi.getWidth(), bi.getHeight(), BufferedImage.TYPE_INT_RGB);
                    rgb.setRGB(0, 0, bi.getWidth(), bi.getHeight(), bi.getRGB(0, 0, bi.getWidth(), bi.getHeight(), null, 0, bi.getWidth()), 0, bi.getWidth());
                    bi = rgb;
                }

                // ImageIO.write returns false when no writer fits the format, and that is reported
                // as "false".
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
            return IMAGE;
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

    /**
     * Backs image_transform_greyscale. The type is checked here, the pixel work is left to
     * ImageEffects, and its result is passed back unchanged.
     */
    class imageTransformGreyscaleCommand implements InternalZenithFunction {

        @Override
        public Object MainMethod(Object[] parameters) {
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
            return IMAGE;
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
     * Backs image_transform_sepia. The type is checked and the image passed to
     * ImageEffects.SepiaImage.
     */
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
            return IMAGE;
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
     * Backs image_transform_invert_colour. The type is checked and the image passed to
     * ImageEffects.InvertImageColour.
     */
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
            return IMAGE;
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
     * Backs image_transform_resize.
     */
    class imageTransformResizeCommand implements InternalZenithFunction {

        @Override
        public Object MainMethod(Object[] parameters) {
            if (!(parameters[0] instanceof BufferedImage)) {
                z.interpreter_throw_error("Parameter 1 must be of type image.");
                return "false";
            }

            BufferedImage img = (BufferedImage) parameters[0];

            // Sizes are parsed as doubles and truncated, so 12.7 becomes 12.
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
            return IMAGE;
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
     * Backs image_transform_rotate.
     */
    class imageTransformRotateCommand implements InternalZenithFunction {

        @Override
        public Object MainMethod(Object[] parameters) {
            if (!(parameters[0] instanceof BufferedImage)) {
                z.interpreter_throw_error("Parameter 1 must be of type image.");
                return "false";
            }

            BufferedImage img = (BufferedImage) parameters[0];

            // The angle is truncated to whole degrees before RotateImage receives it.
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
            return IMAGE;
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

    /**
     * Backs image_get_width, an Integer in pixels.
     */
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
            return INT;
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
     * Backs image_get_height, an Integer in pixels.
     */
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
            return INT;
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
     * image_get_pixel: reads one pixel as a list of channel values, or as a map of them when
     * associative is true.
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

            // getRGB returns the pixel as a packed ARGB int, and Color splits it with alpha kept,
            // so opaque red gives [255, 0, 0, 255]. Coordinates outside the image make getRGB
            // throw.
            int rgb = img.getRGB(x, y);
            Color c = new Color(rgb, true);

            // A fourth argument that ToBoolean reads as true switches the answer to a map with the
            // keys r, g, b and a.
            if (parameters.length > 3 && HelperFunctions.ToBoolean(parameters[3])) {
                ZPEAssociativeArray map = new ZPEAssociativeArray();
                map.put("r", c.getRed());
                map.put("g", c.getGreen());
                map.put("b", c.getBlue());
                map.put("a", c.getAlpha());
                return map;
            }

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
            return LIST;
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
     * Backs image_set_pixel. One pixel of a copy of the image is set, and the copy is returned.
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
            // copyData(null) makes a new raster holding the same pixels, and the new image reuses
            // the colour model, so setting a pixel leaves the input image's pixels alone.
            WritableRaster raster = bi.copyData(null);
            BufferedImage img = new BufferedImage(cm, raster, isAlphaPremultiplied, null);

            int x = 0;
            x = HelperFunctions.StringToInteger(parameters[1].toString());

            int y = 0;
            y = HelperFunctions.StringToInteger(parameters[2].toString());

            // The coordinates must lie inside the image.
            if (x >= img.getWidth() || x < 0 || y >= img.getHeight() || y < 0) {
                z.interpreter_throw_error("Out of range");
            }

            ZPEList list = (ZPEList) parameters[3];
            int r = HelperFunctions.StringToInteger(list.get(0).toString());
            int g = HelperFunctions.StringToInteger(list.get(1).toString());
            int b = HelperFunctions.StringToInteger(list.get(2).toString());

            // Three channels give an opaque colour, and a fourth list item sets alpha. Each
            // channel must be from 0 to 255, or Color throws IllegalArgumentException.
            Color c = new Color(r, g, b);
            if (list.size() == 4) {
                int a = HelperFunctions.StringToInteger(list.get(3).toString());
                c = new Color(r, g, b, a);
            }
            int rgb = c.getRGB();

            img.setRGB(x, y, rgb);
            // The changed copy is returned, and the script has to keep it, because the input image
            // is unchanged.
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
            return OBJECT;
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


    /**
     * Backs screen_grab, which returns the capture or the text "false".
     */
    class screen_grab_Command implements InternalZenithFunction {
        @Override
        public Object MainMethod(Object[] parameters) {
            Robot robot = null;
            try {
                // In a headless environment the Robot cannot be created, and the AWTException it
                // throws is caught below. Toolkit.getScreenSize gives the default screen's size, so
                // the capture covers that area from the origin.
                robot = new Robot();
                Rectangle screenRect = new Rectangle(Toolkit.getDefaultToolkit().getScreenSize());
                BufferedImage capture = robot.createScreenCapture(screenRect);
                return capture;
            } catch (AWTException ex) {
                return "false";
            }
        }

        @Override
        public String ManualHeader() {
            return "screen_grab ()";
        }

        @Override
        public String ManualEntry() {
            return "Captures the screen of the computer at the point when the command is issued and returns it.";
        }

        @Override
        public int RequiredPermissionLevel() {
            return 2;
        }

        @Override
        public byte ReturnType() {
            return IMAGE;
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

    /**
     * Backs compare_dates.
     */
    class compareDatesCommand implements InternalZenithFunction {
        @Override
        public Object MainMethod(Object[] parameters) {
            if (parameters[0] instanceof Date && parameters[1] instanceof Date) {
                Date date1 = (Date) parameters[0];
                Date date2 = (Date) parameters[1];

                // after and before decide the order, and equal times give "0". The answers are
                // text.
                if (date1.after(date2)) {
                    return "1";
                } else if (date1.before(date2)) {
                    return "-1";
                } else if (date1.equals(date2)) {
                    return "0";
                }
            } else {
                z.interpreter_throw_error("Both parameter 1 and parameter 2 must be of type Date.");
            }
            return "false";
        }

        @Override
        public String ManualHeader() {
            return "compare_dates (Date date1, Date date2)";
        }

        @Override
        public String ManualEntry() {
            return "Determines if a date is after, before or the same as another date. If it is the same it returns 0. If date1 is after date2 it returns 1. If date1 is before date2 it returns -1. Otherwise (e.g. one of the parameters is not of the correct type) it returns false.";
        }

        @Override
        public int RequiredPermissionLevel() {
            return 0;
        }

        @Override
        public byte ReturnType() {
            return INT;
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
            return "Date & time";
        }
    }

    /**
     * Backs difference_between_dates.
     */
    class difference_between_dates_Command implements InternalZenithFunction {

        @Override
        public Object MainMethod(Object[] parameters) {
            if (parameters[0] instanceof Date && parameters[1] instanceof Date) {
                String type = "";
                Date d1 = (Date) parameters[0];
                Date d2 = (Date) parameters[1];

                if (parameters.length > 2) {
                    // The unit is the optional third argument, compared exactly against "seconds",
                    // "minutes" and "hours".
                    type = parameters[2].toString();
                }

                // d1 minus d2 in milliseconds is divided by the unit with long division, which
                // truncates toward zero, and then cast to int. 36 hours gives 1 day and -36 hours
                // gives -1. Any other unit name, or none, means days.
                if (type.equals("seconds")) {
                    return (int) ((d1.getTime() - d2.getTime()) / 1000);
                } else if (type.equals("minutes")) {
                    return (int) ((d1.getTime() - d2.getTime()) / 60000);
                } else if (type.equals("hours")) {
                    return (int) ((d1.getTime() - d2.getTime()) / 3600000);
                } else {
                    return (int) ((d1.getTime() - d2.getTime()) / 86400000);
                }
            } else {
                z.interpreter_throw_error("Both parameter 1 and parameter 2 must be of type Date.");
            }
            return 0;
        }

        @Override
        public String ManualHeader() {
            return "difference_between_dates (Date date1, Date date2[, string format])";
        }

        @Override
        public String ManualEntry() {
            return "Calculates the difference between two dates. The value returned will be in days unless the result parameter is specified.";
        }

        @Override
        public int RequiredPermissionLevel() {
            return 0;
        }

        @Override
        public byte ReturnType() {
            return INT;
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
            return "Date & time";
        }
    }

    /**
     * Backs get_time.
     */
    class get_time_Command implements InternalZenithFunction {

        @Override
        public Object MainMethod(Object[] parameters) {
            Date date = new Date();
            if (parameters.length == 1) {
                String format = parameters[0].toString();

                // Word tokens become SimpleDateFormat letters, so
                // "FULL_YEAR-SHORT_MONTH-SHORT_DAY" gives "yyyy-MM-dd". Any other letters left in
                // the text are read by SimpleDateFormat as pattern letters.
                format = format.replace("FULL_YEAR", "yyyy");
                format = format.replace("SHORT_YEAR", "yy");
                format = format.replace("FULL_MONTH", "MMM");
                format = format.replace("SHORT_MONTH", "MM");
                format = format.replace("FULL_DAY", "EEE");
                format = format.replace("SHORT_DAY", "dd");
                format = format.replace("SHORT_HOUR", "H");
                format = format.replace("FULL_HOUR", "h");
                format = format.replace("MINUTES", "mm");
                // MILLISECONDS must be replaced before SECONDS, which it contains
                format = format.replace("MILLISECONDS", "SSS");
                format = format.replace("SECONDS", "ss");
                format = format.replace("AM_OR_PM", "a");
                format = format.replace("DAY_IN_YEAR", "D");
                format = format.replace("WEEK_IN_YEAR", "w");
                format = format.replace("WEEK_IN_MONTH", "W");

                try {
                    DateFormat dateFormat = new SimpleDateFormat(format);
                    // A bad pattern makes the SimpleDateFormat constructor throw; an error is
                    // printed, and the Date itself is returned.
                    return dateFormat.format(date);
                } catch (Exception e) {
                    z.PrintError("get_time: Invalid date format");
                    return date;
                }
            }

            // Without exactly one argument, the current Date object is returned, not text.
            return date;
        }

        @Override
        public String ManualHeader() {
            return "get_time ([string time_format])";
        }

        @Override
        public String ManualEntry() {
            return "Gets the current system time and returns it in the format Tue Aug 02 22:00:00 BST 2016. This function replaces the constant value #time which was removed in version 1.3.7. Version 1.4.3.40 renames the function from and adds the optional time_format parameter which allows a date to be formatted.";
        }

        @Override
        public int RequiredPermissionLevel() {
            return 0;
        }

        @Override
        public byte ReturnType() {
            return DATE;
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
            return "Date & time";
        }
    }

    /**
     * Backs parse_csv.
     */
    class parse_csv_Command implements InternalZenithFunction {
        @Override
        public Object MainMethod(Object[] parameters) {
            String s = parameters[0].toString();
            ZPEFunction f = null;
            // A function is used only when exactly two arguments are given, and it must take at
            // least one parameter.
            if (parameters.length == 2) {
                if (!HelperFunctions.isFunction(parameters[1])) {
                    z.interpreter_throw_error("Parameter 2 must be of type Function.");
                }
                f = (ZPEFunction) parameters[1];
                if (f.parameterNames.size() == 0) {
                    z.interpreter_throw_error("Too few parameters for this function.");
                }
            }
            ZenCSVParser csvparser = new ZenCSVParser();
            // useZPETypes is set before parsing, and the result is cast to a list of rows.
            csvparser.useZPETypes = true;

            ZPEList out = (ZPEList) csvparser.CSV_String_To_Object(s);
            if (f == null) {
                return out;
            } else {
                int rowindex = 0;
                ZPEList output = new ZPEList();
                for (Object rw : out.items) {
                    // Rows that are not lists pass through unchanged.
                    if (rw instanceof ZPEList) {
                        ZPEList row = (ZPEList) rw;
                        int columnindex = 0;
                        ZPEList row_out = new ZPEList();
                        for (Object column : row) {
                            // For each cell, the function's first parameter gets the value, a
                            // second parameter the row index and a third the column index,
                            // counting from 0. The text of the result replaces the cell, and only
                            // the first binding is removed after each run.
                            if (parameters.length == 2) {

                                String id = f.parameterNames.get(0);
                                f.parameterMap.put(id, column);
                                if (f.parameterNames.size() >= 2) {
                                    f.parameterMap.put(f.parameterNames.get(1), rowindex);
                                }
                                if (f.parameterNames.size() >= 3) {
                                    f.parameterMap.put(f.parameterNames.get(2), columnindex);
                                }
                                // The function's result is stored as text, so a number it returns
                                // becomes a String in the output.
                                column = f.run().toString();
                                f.parameterMap.remove(id);
                            }
                            row_out.add(column);
                            columnindex++;
                        }
                        rw = row_out;
                    }
                    output.add(rw);
                    rowindex++;
                }
                return output;
            }
        }

        @Override
        public String ManualHeader() {
            return "parse_csv (string data[, function f])";
        }

        @Override
        public String ManualEntry() {
            return "Reads a string which consists of comma separated values and splits them on new lines and commas into a list of lists of values. The optional f parameter specifies some function that receives the value of each column to the function and obtains it's return value. This makes it easy to work on CSV files. The function must have at least one parameter.";
        }

        @Override
        public int RequiredPermissionLevel() {
            return 0;
        }

        @Override
        public byte ReturnType() {
            return LIST;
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
            return "Data";
        }
    }

    /**
     * Backs parse_json.
     */
    class parse_json_Command implements InternalZenithFunction {
        @Override
        public Object MainMethod(Object[] parameters) {
            String json = parameters[0].toString();
            ZenJSONParser parser = new ZenJSONParser();
            Object o = parser.ParseJSONString(json);
            // JSON objects come back as associative arrays and arrays as lists, by cast; any other
            // parse result gives null.
            if (o instanceof Map) {
                return (ZPEAssociativeArray) o;
            } else if (o instanceof List) {
                return (ZPEList) o;
            }
            return null;
        }

        @Override
        public String ManualHeader() {
            return "parse_json (string data)";
        }

        @Override
        public String ManualEntry() {
            return "Reads some JSON content and translates it to an associative array or list.";
        }

        @Override
        public int RequiredPermissionLevel() {
            return 0;
        }

        @Override
        public byte ReturnType() {
            return MIXED;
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
            return "Data";
        }
    }

    /**
     * Backs parse_xml.
     */
    class parse_xml_Command implements InternalZenithFunction {
        @Override
        public Object MainMethod(Object[] parameters) {
            String xml = parameters[0].toString();
            ZenXMLParser parser = new ZenXMLParser();
            // The parser's result is cast to an associative array.
            return (ZPEAssociativeArray) parser.ParseXMLString(xml);
        }

        @Override
        public String ManualHeader() {
            return "parse_xml (string data)";
        }

        @Override
        public String ManualEntry() {
            return "Reads some XML content and translates it to an associative array.";
        }

        @Override
        public int RequiredPermissionLevel() {
            return 0;
        }

        @Override
        public byte ReturnType() {
            return MIXED;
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
            return "Data";
        }
    }

    /**
     * Backs object_to_json. ZenJSONParser.ParseJSONObject writes the value out as JSON text.
     */
    class object_to_json_Command implements InternalZenithFunction {
        @Override
        public Object MainMethod(Object[] parameters) {
            Object json = parameters[0];
            ZenJSONParser parser = new ZenJSONParser();
            String out = parser.ParseJSONObject(json);
            return out;
        }

        @Override
        public String ManualHeader() {
            return "object_to_json (mixed data)";
        }

        @Override
        public String ManualEntry() {
            return "Translates an associative array or list object into a JSON string.";
        }

        @Override
        public int RequiredPermissionLevel() {
            return 0;
        }

        @Override
        public byte ReturnType() {
            return STRING;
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
            return "Data";
        }
    }

    /**
     * Backs generate_alphabet, which returns [upper-case list, lower-case list].
     */
    class generate_alphabet_Command implements InternalZenithFunction {
        @Override
        public Object MainMethod(Object[] parameters) {
            ZPEList listA = new ZPEList();
            char first = 'A';
            char last = 'Z';
            // The bounds are the first letters of the arguments, A and Z by default. Each run is
            // inclusive and at most 26 letters long, so ("c", "f") gives [C, D, E, F] and [c, d,
            // e, f].
            int start = first;
            int end = last;
            if (parameters.length > 0) {
                // toUpperCase makes "c" and "C" start the same upper-case run; only the first
                // character of each argument counts.
                start = parameters[0].toString().toUpperCase().charAt(0);
            }
            if (parameters.length > 1) {
                end = parameters[1].toString().toUpperCase().charAt(0);
            }
            // The i < start + 26 test caps the run even when end lies far past Z.
            for (int i = start; i < end + 1 && i < start + 26; i++) {
                listA.add((char) i);
            }

            if (parameters.length > 0) {
                start = parameters[0].toString().toLowerCase().charAt(0);
            } else {
                start = 'a';
            }
            // end still holds the upper-case end from the first pass, so it is reset as well.
            end = 'z';

            if (parameters.length > 1) {
                end = parameters[1].toString().toLowerCase().charAt(0);
            }

            ZPEList listB = new ZPEList();
            for (int i = start; i < end + 1 && i < start + 26; i++) {
                listB.add((char) i);
            }

            ZPEList out = new ZPEList();
            out.add(listA);
            out.add(listB);

            return out;
        }

        @Override
        public String ManualHeader() {
            return "generate_alphabet ([char start][, char end])";
        }

        @Override
        public String ManualEntry() {
            return "Generates a list of lists containing an alphabet from A-Z and then a second list of a-z.";
        }

        @Override
        public int RequiredPermissionLevel() {
            return 0;
        }

        @Override
        public byte ReturnType() {
            return LIST;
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
            return "Specialised";
        }
    }

    /**
     * Backs send_zpe_server_request.
     */
    class send_zpe_server_request_Command implements InternalZenithFunction {

        @Override
        public Object MainMethod(Object[] parameters) {
            // Host, port and request come from the three arguments. A new ZPEClient is made for
            // each call, and its SendRequest result is returned.
            ZPEClient client = new ZPEClient(parameters[0].toString(), HelperFunctions.StringToInteger(parameters[1].toString()), z);
            return client.SendRequest(parameters[2].toString());
        }

        @Override
        public String ManualHeader() {
            return "send_zpe_server_request (string host, integer port, string request)";
        }

        @Override
        public String ManualEntry() {
            return "Sends a request to a remote ZPE Server.";
        }

        @Override
        public int RequiredPermissionLevel() {
            return 1;
        }

        @Override
        public byte ReturnType() {
            return BOOL;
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
            return "Specialised";
        }
    }

    /**
     * Looks up a Wikipedia page. The page title is sent to a query endpoint, and the JSON reply is
     * parsed into an associative array. Its manual methods return null.
     */
    class get_wikipedia_references implements InternalZenithFunction {

        @Override
        public String ManualHeader() {
            return null;
        }

        @Override
        public String ManualEntry() {
            return null;
        }

        @Override
        public Object MainMethod(Object[] parameters) {
            String p = parameters[0].toString();

            try {
                // URL-encoding keeps spaces and symbols in the title intact inside the query
                // string. An encoding failure prints a trace and leaves the title as given.
                p = URLEncoder.encode(p, "UTF-8");
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            // The base address comes from the wikipedia_url property, with a default. The query
            // asks for the plain-text introduction of the titled page, as JSON.
            String path = Main.startup_load_properties().getProperty("wikipedia_url", "https://en.wikipedia.org/w/api.php") + "?format=json&action=query&prop=extracts&exintro=&explaintext=&titles=" + p;

            String json = "";
            try {
                // openStream makes a plain GET request to the built address.
                Scanner scanner = new Scanner(new URL(path).openStream(), StandardCharsets.UTF_8.toString());
                // The \\A delimiter makes Scanner return the whole stream as one token, and an
                // empty reply gives "".
                scanner.useDelimiter("\\A");
                json = scanner.hasNext() ? scanner.next() : "";
                scanner.close();
            } catch (Exception e) {
                // A failed request raises a script error; if that call returns, json is still ""
                // and is parsed as it is.
                z.interpreter_throw_error("URL not found");
            }

            ZenJSONParser parser = new ZenJSONParser();
            // The parsed reply is cast to an associative array.
            return (ZPEAssociativeArray) parser.ParseJSONString(json);
        }

        @Override
        public int RequiredPermissionLevel() {
            return 0;
        }

        @Override
        public byte ReturnType() {
            return MIXED;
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
            return "Specialised";
        }

    }

    /**
     * Backs create_ui, which returns a new UI form sized 100 by 100 that is not yet shown.
     */
    class create_UI_Command implements InternalZenithFunction {

        @Override
        public Object MainMethod(Object[] parameters) {
            UI ui = new UI();
            ui.setSize(100, 100);
            return ui;
        }

        @Override
        public String ManualHeader() {
            return "create_ui ()";
        }

        @Override
        public String ManualEntry() {
            return "Creates a new graphical user interface form.";
        }

        @Override
        public int RequiredPermissionLevel() {
            return 3;
        }

        @Override
        public byte ReturnType() {
            return OBJECT;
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
            return "UI";
        }
    }

    /**
     * Backs create_ui_object.
     */
    class create_UI_object_Command implements InternalZenithFunction {

        @Override
        public Object MainMethod(Object[] parameters) {


            if (!(parameters[0] instanceof UI)) {
                z.interpreter_throw_error("Parameter 1 must be of type UI.");
            }

            UI p = (UI) parameters[0];

            String n = parameters[1].toString();

            // The form creates and adds the object named by the second argument, and the form
            // itself is returned.
            p.createObject(n);

            return p;
        }

        @Override
        public String ManualHeader() {
            return "create_ui_object (string name)";
        }

        @Override
        public String ManualEntry() {
            return "Creates a new graphical user interface object and puts it on a form.";
        }

        @Override
        public int RequiredPermissionLevel() {
            return 3;
        }

        @Override
        public byte ReturnType() {
            return NULL;
        }

        @Override
        public int MinimumParameters() {
            return 2;
        }

        @Override
        public int Mode() {
            return 3;
        }

        @Override
        public String Category() {
            return "UI";
        }
    }

    /**
     * Backs show_ui.
     */
    class show_UI_Command implements InternalZenithFunction {

        @Override
        public Object MainMethod(Object[] parameters) {
            if (!(parameters[0] instanceof UI)) {
                z.interpreter_throw_error("Parameter 1 must be of type UI.");
            }

            UI p = (UI) parameters[0];

            p.setVisible(true);
            // windowsOpen rises by one on every call, whether or not the form was already visible.
            z.windowsOpen++;
            return p;
        }

        @Override
        public String ManualHeader() {
            return "show_ui ()";
        }

        @Override
        public String ManualEntry() {
            return "Shows or hides a UI element on the screen.";
        }

        @Override
        public int RequiredPermissionLevel() {
            return 1;
        }

        @Override
        public byte ReturnType() {
            return NULL;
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
            return "UI";
        }
    }

    /**
     * Backs mysql_connect.
     */
    class mySQLConnectCommand implements InternalZenithFunction {
        @Override
        public Object MainMethod(Object[] parameters) {
            String host = parameters[0].toString();
            String username = parameters[1].toString();
            String password = parameters[2].toString();
            String database = parameters[3].toString();
            LibSQL m = new LibSQL();
            // LibSQL.connect takes host, database, username and password, in an order unlike that
            // of the arguments, and its result is returned unchanged.
            return m.connect(host, database, username, password);
        }

        @Override
        public String ManualHeader() {
            return "mysql_connect (string host, string username, string password, string database)";
        }

        @Override
        public String ManualEntry() {
            return "Connects to a MySQL database using the Java MySQL plugin. On a successful connection it will return a connection of type MySQL_Connection and on an unsuccessful connection it will return the boolean false. The connection should be stored in a variable for future reference.";
        }

        @Override
        public int RequiredPermissionLevel() {
            return 3;
        }

        @Override
        public byte ReturnType() {
            return OBJECT;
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
            return "MySQL";
        }
    }
}

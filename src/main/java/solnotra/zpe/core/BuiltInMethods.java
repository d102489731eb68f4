package solnotra.zpe.core;

import solnotra.zpe.HelperFunctions;
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Properties;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;

public class BuiltInMethods {
	public BuiltInMethods(ZenithEngine eng) {
		z = eng;
	}

	/**
	 * The engine whose state, output and error handling every command here uses. It is set once in
	 * the constructor.
	 */
	ZenithEngine z;


class is_set_Command implements InternalZenithFunction{

		@Override
		public Object MainMethod(Object[] parameters){
			String var = parameters[0].toString();
			ZPEFunction cur = z.getCurrentFunction();
			// Lookup order is global, then parameter, then local. The answer is the string "true"
			// or "false", not a boolean.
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
			return 7;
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

class unset_Command implements InternalZenithFunction{

		@Override
		public Object MainMethod(Object[] parameters){
			String s = parameters[0].toString();
			// Removal is left to the current function. This command returns true whether or not
			// anything was removed.
			z.getCurrentFunction().removeVariable(s);
			return true;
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
			return 7;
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

class global_Command implements InternalZenithFunction{

		@Override
		public Object MainMethod(Object[] parameters){
			String var = parameters[0].toString();
			Object val = null;
			ZPEFunction cur = z.getCurrentFunction();
			// Same order as is_set, so an existing global takes precedence over a parameter or
			// local of the same name. The found value is then written back as a global, and the
			// local copy is kept.
			if(!z.interpreter_global_variable_exists(var)){
				if(!cur.parameterMap.containsKey(var)){
					if(!cur.localVariableMap.containsKey(var)){
						return "false";
					}else{
						val = cur.localVariableMap.get(var);
					}
				}else{
					val = cur.parameterMap.get(var);
				}
			}else{
				val = z.interpreter_get_global_variable(var);
			}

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
			return 7;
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
			// Booleans are matched by their text, so the string "true" is treated the same as the
			// value true.
			if(parameters[0].toString().equals("true")){
				return "false";
			}
			else if(parameters[0].toString().equals("false")){
				return true;
			}
			else if(HelperFunctions.IsNumeric(parameters[0].toString())){
				String m = parameters[0].toString();
				if(m.startsWith("-")){
					return m.substring(1, m.length());
				}
				return "-" + m;
			}
			else{
				z.interpreter_throw_error("Parameter 1 must be of type boolean, integer or double.");
			}

			// Fallback value after the error call for a non-boolean, non-numeric argument.
			return "false";
		}

		@Override
		public int RequiredPermissionLevel(){
			return 0;
		}

		@Override
		public byte ReturnType(){
			return 12;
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
			String f = "";

			if(parameters.length >= 1){
				f = parameters[0].toString();
			}

			boolean over = false;

			// Overwrite is enabled only when the second argument's text is exactly "true".
			if(parameters.length > 1 && parameters[1].toString().equals("true")){
				over = true;
			}
			try{
				File m = new File(f);
				// A missing file and an IOException both give "-1". A successful import gives
				// "Done".
				if(!m.exists()){
					return "-1";
				}
				z.import_commands(f, over, m.getName());
				return "Done";
			}
			catch(IOException e){
				return "-1";
			}
		}

		@Override
		public int RequiredPermissionLevel(){
			return 0;
		}

		@Override
		public byte ReturnType(){
			return 63;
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
					String q = HelperFunctions.ReadFileAsString(f, "utf-8");
					// The script runs in its own engine with the caller's permission level. Its
					// return value is passed back unchanged.
					ZenithEngine j = new ZenithEngine(z.permission_level);
					j.permission_level = z.permission_level;
					return j.Interpret(q, new Object[0]);
				}
				catch(IOException e){
					return "-1";
				}
			}
			else{
				return "-1";
			}
		}

		@Override
		public int RequiredPermissionLevel(){
			return 0;
		}

		@Override
		public byte ReturnType(){
			return 12;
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
			// The expression is wrapped as the body of a main function, so "5 + 5" becomes
			// "function main()\nreturn(5 + 5)\nend function". It runs in a fresh engine and cannot
			// see the caller's variables.
			String q = "function main()\nreturn(" + parameters[0].toString() + ")\nend function";

			// The new engine gets the caller's permission level, both in the constructor and on
			// the field, so the expression cannot run commands the caller could not.
			ZenithEngine j = new ZenithEngine(z.permission_level);
			j.permission_level = z.permission_level;

			return j.Interpret(q, new Object[0]);
		}

		@Override
		public int RequiredPermissionLevel(){
			return 0;
		}

		@Override
		public byte ReturnType(){
			return 12;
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
			// The message is printed only when exactly one argument is given. With none, an empty
			// string is printed before exiting.
			if(parameters.length == 1){
				v = parameters[0].toString();
			}

			z.Print(v);
			// Exits the whole JVM with status 0. The return below is never reached.
			System.exit(0);
			return "";
		}

		@Override
		public int RequiredPermissionLevel(){
			return 0;
		}

		@Override
		public byte ReturnType(){
			return 63;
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
			String s = parameters[0].toString();

			Object[] items = new Object[parameters.length - 1];
			for(int i = 1; i<parameters.length; i++){
				Object v = parameters[i];

				// Whole-number doubles become ints so that a %d specifier accepts them: 3.0
				// becomes 3, while 3.5 stays a Double. By Java's narrowing rules, values beyond
				// int range clamp to Integer.MAX_VALUE or MIN_VALUE.
				if(v instanceof Double){
					double temp = ((Double) v);
					if(temp == Math.floor(temp)){
						v = (int) temp;
					}
				}
				items[i - 1] = v;
			}

			// String.format throws on a specifier that does not match its argument, or on too few
			// arguments. Extra arguments are ignored.
			String result = String.format(s, items);

			return result;
		}

		@Override
		public int RequiredPermissionLevel(){
			return 0;
		}

		@Override
		public byte ReturnType(){
			return 8;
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
				// Runtime.exec(String) splits the command on whitespace and starts it directly,
				// with no shell to expand pipes, quotes or variables.
				Process proc = rt.exec(cmd);

				BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));

				BufferedReader stdError = new BufferedReader(new InputStreamReader(proc.getErrorStream()));

				String s = null;
				// All of standard output is read before standard error. Lines are joined with no
				// separator, so "a" then "b" give "ab".
				while((s = stdInput.readLine()) != null){
					output += s;
				}

				while((s = stdError.readLine()) != null){
					output += s;
				}
			}
			catch(Exception e){
				// On any failure, whatever output was collected so far is returned.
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
			return 8;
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
			if(parameters.length < 1){
				z.interpreter_throw_argument_error("shutdown", "1");
			}

			q = parameters[0].toString();

			String s = "";
			// The argument goes between "shutdown" and a platform suffix: "-r" gives "shutdown -r
			// now" on Mac and Unix, and "shutdown -r -t 0" elsewhere.
			if(HelperFunctions.isMac() || HelperFunctions.isUnix()){
				s = "shutdown " + q + " now";
			}
			else{
				s = "shutdown " + q + " -t 0";
			}

			try{
				// Returns the started Process itself, not its output. "Failure" is returned only
				// if it could not be started.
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
			return 63;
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
			// Properties are loaded again on every call, so changes on disk are seen without a
			// restart.
			Properties main_properties = Main.startup_load_properties();

			String key = "";

			key = parameters[0].toString();

			if(main_properties.containsKey(key)){
				// The stored value is returned as is. A missing key is reported on System.err
				// directly and returns Boolean false, not a string.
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
			return 8;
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
			// The value is in bytes, as a long. It is Long.MAX_VALUE when the JVM has no limit.
			return Runtime.getRuntime().maxMemory();
		}

		@Override
		public int RequiredPermissionLevel(){
			return 0;
		}

		@Override
		public byte ReturnType(){
			return 5;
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
			return System.getProperty("os.name");
		}

		@Override
		public int RequiredPermissionLevel(){
			return 0;
		}

		@Override
		public byte ReturnType(){
			return 8;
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
			return 8;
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
			// This is "\n" on Mac and Unix and "\r\n" on Windows.
			return System.getProperty("line.separator");
		}

		@Override
		public int RequiredPermissionLevel(){
			return 0;
		}

		@Override
		public byte ReturnType(){
			return 8;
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
			z.interpreter_throw_error(parameters[0].toString());
			return null;
		}

		@Override
		public int RequiredPermissionLevel(){
			return 0;
		}

		@Override
		public byte ReturnType(){
			return 63;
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

			for(Object param: parameters){
				// Parameters are joined with no separator, so ("a", 1) gives "a1". A null
				// parameter appears as "null".
				toPrint += param;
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
			return 8;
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

				// Null is replaced first so that the toString calls below never meet it.
				if(param == null){
					param = "null";
				}

				// A function value is run, and its result is printed in place of the function.
				if(HelperFunctions.isFunction(param)){
					ZPEFunction f = (ZPEFunction) param;
					toPrint += f.run().toString();
				}
				else if(param instanceof BufferedImage){
					BufferedImage i = ((BufferedImage) param);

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
					// Literal, non-regex replacement removes the backslash from escaped "$" and
					// "#": "cost \$5" becomes "cost $5".
					toPrint += param.toString().replace("\\$", "$").replace("\\#", "#");
				}
			}

			// When only images were given, toPrint is still the initial literal, so no empty line
			// is printed.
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
			return 8;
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

}

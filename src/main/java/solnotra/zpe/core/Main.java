/*
 * Command-line entry point for the engine. main hands the raw words to generate_argument_map,
 * which builds a map of options and a trailing "args" list. It then sets the global flags, builds
 * a ZenithEngine (rebuilt under -level) and dispatches on the first word to one mode, such as
 * analysing, compiling, debugging, exporting, help, networking, downloading or running a script.
 * Configuration sits under INSTALL_PATH beside the running jar. startup_load_properties reads it
 * once and keeps it in MAIN_PROPERTIES, which the help listing, PropertiesMode and JGET then
 * share. Script arguments pass through startup_convert_command_line_parameters before the engine
 * runs them.
 */
package solnotra.zpe.core;

import solnotra.parsers.json.ZenJSONParser;
import solnotra.zpe.HelperFunctions;
import solnotra.zpe.gui.CommandWindow;
import solnotra.zpe.gui.ZPEEditor;
import solnotra.zpe.guifx.FXGUIMain;
import solnotra.zpe.interfaces.ZenithFunction;
import solnotra.zpe.parser.ZenithParser;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

import javafx.application.Application;

import static solnotra.zpe.core.YASSByteCodes.*;

/**
 * Everything here is static, so the flags and paths set while main parses its arguments are the
 * ones every mode and helper below reads.
 */
public class Main {
    static final double VERSION_NUMBER_MAJOR = 1.6;
    static final double VERSION_NUMBER_MINOR = 1.0;
    /**
     * Holds the current version number.
     */
    static final String CLI_VERSION_NUMBER = "1.6.4";
    /**
     * Holds the current version name.
     */
    static final String VERSION_NAME = "McGonagall";
    /**
     * Holds the current version date.
     */
    static final String VERSION_DATE = "July 2018";
    final static String BEFORE_VARIABLE = "$";
    final static String BEFORE_CONSTANT = "#";
    final static String TAB = "  ";
    /**
     * The location of the code source is URL-encoded, so it is decoded here. Literal plus signs
     * are first escaped to %2B because URLDecoder would otherwise turn each one into a space.
     */
    final static String EXECUTABLE_PATH = URLDecoder.decode(Main.class.getProtectionDomain().getCodeSource().getLocation().getPath().replace("+", "%2B"), StandardCharsets.UTF_8);
    /**
     * Strips the jar's own file name to get its directory, e.g. "/opt/zpe/zpe.jar" becomes
     * "/opt/zpe/".
     */
    final static String EXECUTION_PATH = EXECUTABLE_PATH.replace(new File(EXECUTABLE_PATH).getName(), "");    
    /**
     * Root for every path below, so moving the jar moves the configuration, libraries, plugins,
     * imports, keywords and converters with it.
     */
    final static String INSTALL_PATH = EXECUTION_PATH + "/.zpe/";
    final static String CONFIGURATION_PATH = INSTALL_PATH + "zpe.properties";   
    final static String LIBRARY_IMPORT_DIRECTORY = INSTALL_PATH + "zpe-libraries/";  
    final static String ZPE_IMPORT_COMMAND_DIRECTORY = INSTALL_PATH + "zpe-imports/";  
    final static String KEYWORD_IMPORT_DIRECTORY = INSTALL_PATH + "java-compiler-keywords/";    
    final static String PLUGIN_DIRECTORY = INSTALL_PATH + "java-plugins/";  
    final static String CONVERTER_IMPORT_DIRECTORY = INSTALL_PATH + "java-converters/";  
    
    static boolean SAFETY = true;
    /**
     * Set by --experimental before the introduction is printed, so the experimental notice in
     * PrintIntroduction can appear.
     */
    static boolean EXPERIMENTAL = false;
    static boolean WARNINGS = true;
    /**
     * Set by --silent; it suppresses the introduction and the "Running code" echo of -r.
     */
    static boolean SILENT = false;
    
    /**
     * Set to true by the --color flag in main.
     */
    public static boolean UseColor = false;
    
    static long lastemailsend = -1;
    
    /**
     * Writes default properties to the ZPE directory. This default set of properties is used until configured otherwise.
     */
    static void startup_write_default_properties() {        
        // Starts from an empty set, so the file written holds exactly the six keys set below.
        Properties prop = new Properties();
        OutputStream output = null;
        File f = new File(INSTALL_PATH);
        System.out.println("Creating directory " + INSTALL_PATH + ".");
        // The directory is made before the stream is opened, because FileOutputStream cannot
        // create missing parent directories.
        f.mkdirs();
        try {
            // Opening the stream creates or truncates the configuration file, so this must only
            // run when no file should be kept.
            output = new FileOutputStream(CONFIGURATION_PATH);
            System.out.println("No properties file found. Setting to defaults.");
            prop.setProperty("strong_typed", "false");
            prop.setProperty("default_permission_level", "3");
            prop.setProperty("permission_level", "-");  
            prop.setProperty("case_insensitive_compile", "false");
            prop.setProperty("server_executable_file", "-");
            prop.setProperty("force_colour", "-");
            // Properties.store with a null comment writes just its date line before the key=value
            // pairs.
            prop.store(output, null);
        } catch (IOException io) {
            io.printStackTrace();
        } finally {
            // Closing in finally releases the file handle even when store throws; a failure to
            // close is only printed.
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Cache filled by the first successful load and returned by every later call; PropertiesMode
     * edits this same object before storing it.
     */
    static Properties MAIN_PROPERTIES = null;
    
    /**
     * Returns the cached properties when present, otherwise reads CONFIGURATION_PATH. It returns
     * an empty, uncached set when the file does not exist.
     */
    static Properties startup_load_properties() {
        
        // Once cached, the file is never read again in this process, so outside edits made after
        // the first load are not seen.
        if(MAIN_PROPERTIES != null) return MAIN_PROPERTIES;
        
        Properties prop = new Properties();
        InputStream input = null;
        try {
            String filename = CONFIGURATION_PATH;
            // An empty set is returned without caching, so a later call finds a configuration file
            // created in the meantime.
            if(new File(filename).exists() == false) return prop;
            input = new FileInputStream(filename);
            prop.load(input);
            // The set is cached only after a complete load, never after a partial one.
            MAIN_PROPERTIES = prop;
            return prop;
        } catch (IOException ex) {
            
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {
                
            }
        }
        // Reached only after an IOException; prop may hold whatever was read before the failure
        // and is not cached.
        return prop;        
    }
    
    /**
     * Converts command line parameters from Java types to ZPE types.
     * @param args The command line parameters from Java.
     * @return The command line parameters converted.
     */
    static Object[] startup_convert_command_line_parameters(Object[] args) {
        
        // The output keeps the input's length and order, so each converted value stays at its
        // argument's position.
        Object[] output = new Object[args.length];
            
        int i = 0;
        for (Object o : args) {
            
            String s = o.toString();

            // Only numbers, quoted strings, lists and objects are read as values; any other word,
            // such as a file name, is not code and stays as its text.
            if (!HelperFunctions.IsNumeric(s) && !s.startsWith("\"") && !s.startsWith("[") && !s.startsWith("{")) {
                // Plain words such as "hello" or "data.txt" are copied as their string form.
                output[i++] = s;
                continue;
            }
            // Each value gets its own fresh engine, so no state from one argument's evaluation
            // reaches the next.
            ZenithEngine zx = new ZenithEngine(false);
            // The text is wrapped as the right side of an assignment in a main function, so "[1,
            // 2]" becomes "function main() $v = [1, 2] return $v end function" and the engine's
            // result is stored.
            output[i] = zx.Interpret("function main() $v = " + s + " return $v end function", new Object[]{});
            
            // The index is advanced here because, unlike the plain-word branch, the assignment
            // above does not increment it.
            i++;
        }

        return output;
    }
    
    @SuppressWarnings({"CallToThreadDumpStack", "ResultOfObjectAllocationIgnored"})
    static void startup_make_configuration_directories() {
               
        // mkdirs also creates any missing parents, so the subdirectories below can each be made
        // with a single call.
        File n = new File(INSTALL_PATH);
        n.mkdirs();        
        
        File libs = new File(LIBRARY_IMPORT_DIRECTORY);
        if(!libs.exists()) libs.mkdirs();
        
        File converters = new File(CONVERTER_IMPORT_DIRECTORY);
        if(!converters.exists()) converters.mkdirs();
        
        File plugins = new File(PLUGIN_DIRECTORY);
        if(!plugins.exists()) plugins.mkdirs();
        
                      
        File imports = new File(ZPE_IMPORT_COMMAND_DIRECTORY);
        if(!imports.exists()) imports.mkdirs();
        
        // Defaults are written only when no configuration file exists, so an existing file and its
        // edits are never overwritten.
        File config = new File(CONFIGURATION_PATH);
        if(!config.exists()) {
            startup_write_default_properties(); 
        }
        
        File keywords = new File(KEYWORD_IMPORT_DIRECTORY);
        if(!keywords.exists()) keywords.mkdirs();        
    }
    
        
    /**
     * Usage text for the run commands; main prints it and exits with status 0 when no arguments
     * are given.
     */
    static void startup_print_information() {
        System.out.println("You must specify a run command.");
        System.out.println();
        System.out.println(HelperFunctions.set_console_effect("The following ZPE Argument Commands (ZACs) are currently supported:", "1"));
        System.out.println("-a : Analyse code. Checks if the code is well-formed and valid.");
        System.out.println("-b : Byte code view. Prints a byte code tokenisation of the program.");
        System.out.println("-c : Compile mode. Compiles the code to a file for distribution.");
        System.out.println("-d : Debug code. Allows you to debug the code to a certain number of steps.");
        System.out.println("-e : Export code. Exports code to another language. (underwork).");
        System.out.println("-g : GUI mode. This mode features a basic GUI for editing and running code.");
        System.out.println("-h : Shows the available help commands and provides access to them.");
        System.out.println("-i : Interpreter mode. Compiles and runs code. Useful for detecting errors.");
        System.out.println("-n : Network remote server. Opens a ZPE Server or ZPE Client.");
        System.out.println("-p : Properties mode. Allows viewing and editing of ZPE properties.");
        System.out.println("-q : Quickfire mode. A GUI single line read mode.");
        System.out.println("-r : Read mode. Interpret individual commands from the command line.");
        System.out.println("-s : String view. Prints a string tokenisation of the program.");
        System.out.println("-t : Tree mode. Prints the code tree of the code from a file.");
        System.out.println("-v : Version number. Prints the current version number to the console.");
        System.out.println("-w : Web parser. Executes a HTML page with ZPE code.");
        System.out.println();
        System.out.println("--configure : Configure mode. Installs ZPE with the default settings.");
        System.out.println("--man       : Manual mode. Searches internal documentation for an internal function, much like the Unix man pages.");
        System.out.println("--zule      : ZULE download. Downloads a file from the ZPE User and Library Extensions (ZULE) repository.");
        System.out.println("--gfx       : New experimental graphical editor using JFX.");
        System.out.println();
        System.out.println("There is more on my personal website at https://www.project-site.example/projects/zpe/");
    }
       
    /**
     * Builds the option map by scanning from the first word. For ["-i", "prog.zpe", "--silent"] it
     * yields -i=prog.zpe and --silent="". For ["prog.zpe", "5"] it stops at once, and "args" is
     * the whole array including the file name. Each map value is a string, except "args", which is
     * an Object[] of the words left over.
     */
    @SuppressWarnings("ConvertToStringSwitch")
    private static HashMap<String, Object> generate_argument_map(String[] argv) {
        
        HashMap<String, Object> args = new HashMap<>();
        int i = 0;
        
        for (i = 0; i < argv.length; i++) {
            String arg = argv[i];
            
            // After the first word, a double-dash word is a bare flag and never takes the next
            // word. As the first word, "--man print" goes through the branch below and takes
            // "print" as its value.
            if(arg.startsWith("--") && i > 0){
                args.put(arg, "");
            } else if (is_option(arg)) {
                if ((i + 1) < argv.length) {
                    // Two options in a row, as in "-b -v", leave the first with an empty value
                    // instead of swallowing the second.
                    if (is_option(argv[i + 1])) {
                        args.put(arg, "");
                    } else {
                        args.put(arg, argv[i + 1]);
                        // Skips the value just stored so it is not read again as an option or as
                        // the start of the arguments.
                        i++;
                    }
                } else {
                    args.put(arg, "");
                }
            } else {
                // The first word that is neither an option nor an option's value ends option
                // parsing. It and everything after it become the script's arguments.
                break;
            }

        }
        
        // i still points at the word that stopped the scan, or at argv.length when every word was
        // consumed, which leaves the list empty.
        ArrayList<String> main_args = new ArrayList<>();//Within the ZPE application.
        for(int j = i; j < argv.length; j++){
            main_args.add(argv[j]);
        }        
        // Stored under the key "args", so an option literally named "args" cannot be told apart
        // from this list.
        args.put("args", main_args.toArray());        
               
        return args;       
    }
    
    /**
     * Whether a word is an option; a negative number, an expression such as "-3 + 1" and "-" are values.
     */
    private static boolean is_option(String s) {
        // For example "-i" is an option, while "-3", "-3 + 1" and "-" are values that can follow
        // an option such as -r.
        return s.startsWith("-") && s.length() > 1 && !s.contains(" ") && !HelperFunctions.IsNumeric(s);
    }

    /**
     * Single tab used to indent the listing printed by "-h config".
     */
    private static final String indent_text(){
        return "\t";
    }
    
    /**
     * On macOS, asks Swing to use the screen menu bar and sets the application menu name; other
     * systems are left untouched.
     */
    private static void initialiseMacOSX(){
        if(System.getProperty("os.name").contains("Mac")){
            System.setProperty("apple.laf.useScreenMenuBar", "true");
            System.setProperty("com.apple.mrj.application.apple.menu.about.name", "Test");
        }
    }
    
    /**
     * Given a run command, execute the code. Note that the code reading 
     * functions may return an exception or array index exception depending on 
     * how much of a mess the arguments are in.
     * @param argv The command line parameters.
     * @throws IOException Throws an exception if file cannot be found.
     */
    public static void main(String argv[]) throws IOException {
       
        // Runs first so these system properties are in place before any window is created by a
        // later mode.
        initialiseMacOSX();
             
        HashMap<String, Object> argv_map = generate_argument_map(argv);
        
        // Flags are read from the map, so a flag that was consumed as another option's value is
        // not seen here.
        if(argv_map.containsKey("--experimental")) EXPERIMENTAL = true;
        if(argv_map.containsKey("--warnings")) WARNINGS = true;
        // With --silent the introduction is skipped; otherwise PrintIntroduction still checks the
        // raw words for -clear and -i.
        if(argv_map.containsKey("--silent")) SILENT = true; else PrintIntroduction(argv);
        if(argv_map.containsKey("--color")) UseColor = true;
        
        //Create a ZenithEngine object
        ZenithEngine z = new ZenithEngine(true);
      
        //Without any arguments there is no run command
        if (argv.length == 0) {
            // With no words there is nothing to dispatch on, so usage is shown and the process
            // ends.
            startup_print_information();
            System.exit(0);
        }
        
        // The mode is chosen from the raw first word, not from the map, so even a value-taking
        // option like "-i" selects its mode here.
        String ZAC = argv[0];
        
        // Applies before dispatch, so every mode that uses z runs at the requested level; modes
        // that build their own engine do not see it.
        if (argv_map.containsKey("-level")) {
            // A locked level leaves the engine built above untouched and only reports the lock.
            if (z.permission_level_locked) {
                System.err.println("The permission level is locked.");
            } else {
                String t = argv_map.get("-level").toString();
                // Fractions are floored, so "-level 2.7" gives level 2; a non-numeric value keeps
                // the default engine.
                if (HelperFunctions.IsNumeric(t)) {
                    // A new engine at this level, so plug-ins are admitted under it.
                    z = new ZenithEngine((int)Math.floor(HelperFunctions.StringToDouble(t)));
                } else {
                    System.out.println("The $permission_level argument must be numeric.");
                }
            }
        }
        
        if (ZAC.equals("-a")) {
            AnalyticMode(argv_map);
        } else if (ZAC.equals("-b")) {
            // Without a value for -b, only the syntax is printed.
            if (argv_map.containsKey("-b")) {

                boolean display_string = true;
                String code = "";

                File q = new File(argv_map.get("-b").toString());
                if (!q.exists() || q.isDirectory()) {
                    System.err.println("File not found.");
                    System.exit(-1);
                }

                // "-v" after the file name adds each byte's symbol name; without it, only the
                // numbers are printed.
                boolean verbose = false;
                if(argv_map.containsKey("-v")){ verbose = true; }

                code = HelperFunctions.ReadFileAsString(argv_map.get("-b").toString(), "utf-8");
                // The whole file is turned into its byte-code form first, then printed one byte at
                // a time, space separated.
                byte[] b = z.ParseToBytes(code);
                for (byte s : b) {
                    System.out.print(s + " ");
                    if (display_string == true) {
                        // The symbol table is given the engine's custom module names so that those
                        // bytes can also be named.
                        YASSByteCodes ba = new YASSByteCodes(z.custom_modules.keySet());
                        String symbol = ba.SymbolToString(s);
                        if(verbose){ System.out.print("(" + symbol + ") "); }
                    }
                }

            } else {
                System.out.println("The -b ZAC has the following syntax:");
                System.out.println("-b $file_path");
            }
        } else if (ZAC.equals("-c")) {
            // The mode methods below take the option map and report their own syntax when their
            // option has no value.
            CompileMode(argv_map);
        } else if (ZAC.equals("-d")) {
            // The raw words are passed as well because DebugMode reads the file path from argv[1].
            DebugMode(argv_map, argv);
        } else if (ZAC.equals("-e")) {
            ExportMode(argv_map);
        } else if (ZAC.equals("-g")) {
            // Plugins are added before the editor opens so code run from it can use them; -g with
            // a path preloads that file's text.
            z.startup_add_all_plugins();
            ZPEEditor editor = z.NewEditor();
            if (argv_map.containsKey("-g")) {
                String s = HelperFunctions.ReadFileAsString(argv_map.get("-g").toString(), "utf-8");
                editor.SetEditorText(s);
            }
        } else if (ZAC.equals("--gfx")) {
            z.startup_add_all_plugins();
            // Plugins are added first. JavaFX's Application.launch blocks until the application
            // exits and receives the unparsed words.
            Application.launch(FXGUIMain.class, argv);
        } else if (ZAC.equals("-h")) {
            
            // Plugins are loaded first so that help listings include plugin commands as well as
            // built-in ones.
            z.startup_add_all_plugins();
            
            //Print help file to screen.
            if (argv_map.containsKey("-h")) {
                // The word after -h picks the help topic; any other word, including none, falls to
                // the topic list at the end.
                if (argv_map.get("-h").equals("info")) {
                    System.out.println(z.ZPE_Main_Documentation());
                } else if (argv_map.get("-h").equals("commands")) {
                    z.ListCommands();
                    System.out.println("You can find more information on all of the built-in commands at:");
                    System.out.println("https://www.project-site.example/projects/zpe/");
                } else if (argv_map.get("-h").equals("doc")) {
                    if (argv_map.containsKey("-f")) {
                        String file = argv_map.get("-f").toString();
                        try {
                            // Opening the file registers its functions in z.functionMap, which is
                            // what the listing and the -s lookup below read.
                            z.compiler_open_file(file);
                        } catch (Exception e) {
                            //Don't worry, it's probably not a ZPE file and that's ok
                        }

                        if (!argv_map.containsKey("-s")) {
                            System.out.println("All available function names for " + argv_map.get("-f") + ": ");
                            Iterator i = z.functionMap.keySet().iterator();
                            while (i.hasNext()) {
                                String s = (String) i.next();
                                //Only the exported functions will show here
                                if (z.functionMap.get(s).scope == 1) {
                                    System.out.println("  - " + s);
                                }
                            }
                        } else {
                            // An unknown function name gives empty documentation and reaches the
                            // "not found" message, as does a known one with no documentation.
                            String docs = z.functionMap.containsKey(argv_map.get("-s")) ? z.functionMap.get(argv_map.get("-s")).documentation : "";
                            if (!docs.equals("")) {
                                System.out.println(HelperFunctions.set_console_effect("Internal documentation for " + argv_map.get("-s") + ": ", "1"));
                                System.out.println(docs);
                            } else {
                                System.out.println("No internal documentation for " + argv_map.get("-s") + " found.");
                            }
                        }
                    } else {
                        System.out.println("The -h doc command has the syntax:");
                        System.out.println("-h doc -f $filename [-s $function_name]");
                    }
                } else if (argv_map.get("-h").equals("config")) {
                    System.out.println();
                    System.out.println("The configuration file contains the following properties:");
                    System.out.println();
                    // Read through the cache, so the listing shows the file as first loaded in
                    // this process.
                    Properties p = startup_load_properties();
                    for (Object prop : p.keySet()) {
                        System.out.println(indent_text() + HelperFunctions.set_console_effect(prop.toString(), "1") + " : " + p.get(prop));
                    }
                    System.out.println();
                    File config = new File(CONFIGURATION_PATH);
                    System.out.println("The configuration file for the application can be found at:");
                    System.out.println(indent_text() + config.getAbsolutePath());
                    
                    File lib = new File(LIBRARY_IMPORT_DIRECTORY);
                    System.out.println("The library directory for the application can be found at:");
                    System.out.println(indent_text() + lib.getAbsolutePath());
                    
                    File plugin = new File(PLUGIN_DIRECTORY);
                    System.out.println("The plugin directory for the application can be found at:");
                    System.out.println(indent_text() + plugin.getAbsolutePath());
                    
                    File importDirectory = new File(ZPE_IMPORT_COMMAND_DIRECTORY);
                    System.out.println("The import directory for the application can be found at:");
                    System.out.println(indent_text() + importDirectory.getAbsolutePath());
                    
                    File keywordDirectory = new File(KEYWORD_IMPORT_DIRECTORY);
                    System.out.println("The compiler custom keyword directory for the application can be found at:");
                    System.out.println(indent_text() + keywordDirectory.getAbsolutePath());
                } else {
                    System.out.println("You may use the following arguments to the -h ZAC:");
                    System.out.println("\"-h commands\" : command to get all commands in this version of ZPE.");
                    System.out.println("\"-h config\"   : command to get a list of all properties set.");
                    System.out.println("\"-h doc\"      : command to get documentation on the contents of a file.");
                    System.out.println("\"-h info\"     : command to get ZPE documentation.");
                }
            }
        } else if (ZAC.equals("--man")) {
            // The word after --man is the entry to look up; with no following word the map holds
            // an empty string for it.
            get_manual_entry(z, argv_map.get("--man").toString());
        } else if (ZAC.equals("-i")) {
            if (argv_map.containsKey("-i")) {
                String code;
                File q = new File(argv_map.get("-i").toString());
                // scriptPath is set from the given path before the file is checked, so the engine
                // knows which script it runs.
                z.scriptPath = q;
                if (!q.exists() || q.isDirectory()) {
                    System.err.println("File not found.");
                    System.exit(-1);
                }
                code = HelperFunctions.ReadFileAsString(argv_map.get("-i").toString(), "utf-8");
                
                // Stays empty unless arguments were left after option parsing; words following "-i
                // file" become the script's arguments.
                Object[] args = new Object[0];
                if(argv_map.containsKey("args")){
                    args = (Object[])argv_map.get("args");
                }
                // Script arguments are converted first, so "5" arrives as a number and "[1,2]" as
                // a list, while other words stay text.
                Object out = z.Interpret(code, startup_convert_command_line_parameters(args));
                // A null or empty result prints nothing; anything else is shown with a "Returned:"
                // prefix.
                if (out != null) {
                    if (!out.toString().equals("")) {
                        System.out.println("Returned: " + out);
                    }
                }
                // The process is ended here only when the script left no windows open; otherwise
                // it keeps running and the windows stay usable.
                if(z.windowsOpen == 0) System.exit(0);
            } else {
                System.out.println("The -i ZAC has the following syntax:");
                System.out.println("-i $file_path");
            }
        } else if (ZAC.equals("-m")) {
            if (argv_map.containsKey("-m")) {
                // The expression is wrapped in parentheses as a main function's return value, so
                // "-m 2*3" evaluates the expression on a separate, fresh engine and prints the
                // result.
                String exp = argv_map.get("-m").toString();
                ZenithEngine zx = new ZenithEngine(false);
                zx.Print(String.valueOf(zx.Interpret("function main() return (" + exp + ") end function", new Object[]{})));
            }
        } else if (ZAC.equals("-n")) {
            // Passes the engine built above so the server runs at its permission level.
            NetworkMode(argv_map, z);
        } else if (ZAC.equals("-p")) {
            PropertiesMode(argv_map);
        } else if (ZAC.equals("-q")) {
            // Opens the command window and returns; main ends while the window keeps the process
            // alive.
            CommandWindow c = new CommandWindow();
            c.setVisible(true);
        } else if (ZAC.equals("-r")) {
                //If there is at least one argument
                if (argv.length >= 1) {
                    //If we wish to run a command
                    if (argv_map.containsKey("-r") && !argv_map.get("-r").equals("")) {                                 
                        // Plugins are added before the one-line program runs so it can call them.
                        z.startup_add_all_plugins();
                        if(!SILENT) System.out.println("Running code: " + argv_map.get("-r"));
                        // The -r value is run as the body of the main function, e.g. "-r
                        // 'print(1)'" prints 1.
                        z.interpreter_run_main_function(argv_map.get("-r").toString());                       
                    } else {
                        System.out.println("ZPE interactive shell");
                        System.out.println();

                        //If we wish to run a multiple line command
                        if (argv_map.containsKey("-m")) {
                            // The two -m values are checked one after the other; any other -m
                            // value starts no interpreter at all.
                            if (argv_map.get("-m").equals("multi")) {
                                System.out.println("Type 'exit' to leave multiple line command mode ZL interpreter. Permission level " + z.permission_level + "");
                                z.MultiLineInterpreter();
                            }
                            if (argv_map.get("-m").equals("program")) {
                                System.out.println("Type 'exit' to leave program command mode ZL interpreter. Permission level " + (z.permission_level) + "");
                                z.ProgramModeInterpreter();
                            }
                        } else {
                            //Default to single line mode
                            System.out.println("Type 'exit' to leave single line command mode ZL interpreter. Permission level " + z.permission_level + "");
                            // Without -r code and without -m, the shell reads and runs one line at
                            // a time until "exit".
                            z.SingleLineInterpreter();
                        }
                    }
                }
        } else if (ZAC.equals("-s")) {
            if (argv_map.containsKey("-s")) {
                String code = "";
                File q = new File(argv_map.get("-s").toString());
                if (!q.exists() || q.isDirectory()) {
                    System.err.println("File not found.");
                    System.exit(-1);
                }
                code = HelperFunctions.ReadFileAsString(argv_map.get("-s").toString(), "utf-8");
                // Prints the string tokens of the file, space separated, the textual counterpart
                // of the -b byte view.
                String[] b = z.ParseToString(code);
                for (String s : b) {
                    System.out.print(s + " ");
                }
            } else {
                System.out.println("The -s ZAC has the following syntax:");
                System.out.println("-s $file_path");
            }

        } else if (ZAC.equals("-t")) {
            if (argv_map.containsKey("-t")) {
                String code = "";
                // The path is read from argv[1], the word right after "-t", which is also the
                // map's value for -t.
                File q = new File(argv[1]);
                if (!q.exists() || q.isDirectory()) {
                    System.err.println("File " + argv[1] + " not found.");
                    System.exit(-1);
                }
                code = HelperFunctions.ReadFileAsString(argv[1], "utf-8");
                // Prints the parsed tree of the code to the console.
                z.PrintCodeTree(code);
            } else {
                System.out.println("The -t ZAC has the following syntax:");
                System.out.println("-t $file_path");
            }

        } else if (ZAC.equals("-v")) {
            //Print out the current version number.
            System.out.println();
            // The version name is passed through set_console_effect before printing.
            System.out.print("Zenith Parsing Engine version " + VersionNumber() + " \"" + HelperFunctions.set_console_effect(VersionName(), "35") + "\" " + VersionDate());
            System.out.println();
            System.out.println();
            // Exits at once so nothing after the version line runs.
            System.exit(0);
        } else if (ZAC.equals("-w")) {
            String code = "";
            // The path is read from the map; when -w has no following word this value is the empty
            // string.
            File q = new File(argv_map.get("-w").toString());
            z.scriptPath = q;
            if (!q.exists() || q.isDirectory()) {
                System.err.println("File not found.");
                System.exit(-1);
            }
            code = HelperFunctions.ReadFileAsString(argv_map.get("-w").toString(), "utf-8");
            // Hands the page text to ZPEWebParser and exits once it returns.
            ZPEWebParser.Parse(code);
            System.exit(0);
        } else if (ZAC.equals("--zule")) {
            
            // Without a sub-command the syntax is printed and the process ends.
            if(!argv_map.containsKey("--zule")){
                System.out.println("The --zule ZAC has the following syntax:");
                System.out.println("--zule install|list $file [-d $zpe_directory]");
                System.exit(0);
            }
            
            //ZULE
            String n = argv_map.get("--zule").toString();
            
            if(n.equals("install")){
                try {
                    // For "--zule install name ..." the parse stopped at the name, so it is read
                    // directly from argv[2].
                    n = argv[2].toString();
                    // Words after the name are parsed again on their own so options such as -d,
                    // which the first parse left in the argument list, reach the map.
                    argv_map.putAll(generate_argument_map(Arrays.copyOfRange(argv, 3, argv.length)));
                    // The download is opened before the destination is chosen, so a failed request
                    // is caught below before any file is created.
                    ReadableByteChannel rbc = JGET(n);
                    // -d picks which directory under INSTALL_PATH receives the file; without -d or
                    // with another word, the name is kept as a path relative to the working
                    // directory.
                    if(argv_map.containsKey("-d")){
                        String d = argv_map.get("-d").toString();
                        if(d.equals("plugin")){
                            n = PLUGIN_DIRECTORY + n;
                        }else if(d.equals("library")){
                            n = LIBRARY_IMPORT_DIRECTORY + n;
                        }else if(d.equals("import")){
                            n = ZPE_IMPORT_COMMAND_DIRECTORY + n;
                        }else if(d.equals("keyword")){
                            n = KEYWORD_IMPORT_DIRECTORY + n;
                        } else if(d.equals("plugin")){
                            n = PLUGIN_DIRECTORY + n;
                        } else if(d.equals("converter")){
                            n = CONVERTER_IMPORT_DIRECTORY + n;
                        }
                    }
                    // Both the download channel and the file stream are closed by this block.
                    // transferFrom with Long.MAX_VALUE copies the whole download.
                    try (rbc; FileOutputStream fos = new FileOutputStream(n)) {
                        fos.getChannel().transferFrom(rbc, 0, Long.MAX_VALUE);
                    }
                    System.out.println("Written file to " + n);
                } catch (Exception e) {
                    // Any failure while fetching or writing ends the process with status 1.
                    System.err.println("Error with JGET on vector " + n);
                    System.exit(1);
                }

            } else if(n.equals("list")){
                System.out.println("Searching the main repository");
                // The repository address comes from the repository_url property when set,
                // otherwise the built-in default; "?command=list" is appended.
                String list = HelperFunctions.ReadString(startup_load_properties().getProperty("repository_url", "https://www.project-site.example/projects/zpe/access/") + "?command=list");
                ZenJSONParser parser = new ZenJSONParser();
                System.out.println("");
                // The reply is parsed as JSON and read as a list; each entry is printed on its own
                // line.
                ZPEList j = (ZPEList)parser.ParseJSONString(list);
                for(Object s : j){
                    System.out.println("  [+] " + s.toString());
                }
            }
            
        } else if (ZAC.equals("--configure")) {
            //Configure command
            try {
                // Fetches the configuration script and the manual into INSTALL_PATH, overwriting
                // earlier copies.
                try (ReadableByteChannel rbc = JGET("zpe_install_configure.txt"); FileOutputStream fos = new FileOutputStream(INSTALL_PATH + "configure.sh")) {
                    fos.getChannel().transferFrom(rbc, 0, Long.MAX_VALUE);
                }

                try (ReadableByteChannel rbc = JGET("zpe_install_manual.txt"); FileOutputStream fos = new FileOutputStream(INSTALL_PATH + "manual.txt")) {
                    fos.getChannel().transferFrom(rbc, 0, Long.MAX_VALUE);
                }

                // The script runs under bash with the console inherited so its output and prompts
                // show; waitFor blocks until it ends, and a non-zero status is turned into the
                // failure below.
                if (new ProcessBuilder("bash", INSTALL_PATH + "configure.sh").inheritIO().start().waitFor() != 0) {
                    throw new Exception("configure.sh failed");
                }
                System.out.println("Done.");
            } catch (Exception e) {
                // Any failure, whether download, write or a failing script, gives this message and
                // status 1.
                System.err.println("Could not configure ZPE. Please try again later.");
                System.exit(1);
            }

        } else {
            //If all else fails, assume it's a file to run.
            File f = new File(ZAC);
            // Any other first word is taken as a path to run, so "zpe prog.zpe 5" runs prog.zpe
            // with one argument.
            z.scriptPath = f;
            if (f.exists() && !f.isDirectory()) {

                Object[] args = new Object[0];
                if(argv_map.containsKey("args")){
                    args = (Object[])argv_map.get("args");
                }

                try{
                    
                    // Option parsing stopped at the file name, so it leads the argument list and
                    // is dropped here; for ["prog.zpe", "5"] the script gets [5].
                    if(args[0].toString().equals(ZAC)){
                        Object[] p = new Object[args.length - 1];
                        for(int i = 1; i < args.length; i++){
                            p[i-1] = args[i];
                        }
                        args = startup_convert_command_line_parameters(p);
                    }else{
                        args = startup_convert_command_line_parameters(args);
                    }
                    
                    
                    //If the file is an application, there will be no compiler_error
                    try {
                        //So try running it as if it is one
                        Object out = z.RunApplication(ZAC, args);
                        // The application's result is printed without the "Returned:" prefix used
                        // for plain source runs.
                        if (out != null) {
                            if (!out.toString().equals("")) {
                                System.out.println(out);
                            }
                        }
                        System.exit(0);
                    } catch (Exception err) {
                        // Only this exact message means the file is not a compiled application;
                        // any other error goes to the outer handler below.
                        if (!"Non-executable file.".equals(err.getMessage())) {
                            throw err;
                        }
                        //Now try running it as a normal command.
                        String code;
                        // The file is checked again before being read as source text.
                        File q = new File(ZAC);
                        z.scriptPath = q;
                        if (!q.exists() || q.isDirectory()) {
                            System.err.println("File not found.");
                            System.exit(-1);
                        }
                        code = HelperFunctions.ReadFileAsString(ZAC, "utf-8");                        
                        // The arguments converted above are reused for the source run.
                        Object out = z.Interpret(code, args);
                        if (out != null) {
                            if (!out.toString().equals("")) {
                                System.out.println("Returned: " + out);
                            }
                        }
                        // As in -i, the process ends only when no windows opened by the script
                        // remain.
                        if(z.windowsOpen == 0) System.exit(0);
                    }
                }catch(Exception ee){
                    // An error the script did not catch ends the run with its message.
                    z.PrintError(ee.getMessage());
                    // Any unhandled failure ends the process with status 1.
                    System.exit(1);
                }              
            } else {
                // A first word that is neither a known mode nor an existing file ends with status
                // -1.
                System.err.println("File could not be found");
                System.exit(-1);
            }
        }
    }
    
    public static String VersionNumber() {
        return "1.6.1.0";
    }

    public static String CLIVersionNumber() {
        return CLI_VERSION_NUMBER;
    }

    public static String VersionDate() {
        return VERSION_DATE;
    }

    public static String VersionName() {
        return VERSION_NAME;
    }

    /**
     * Prints the banner unless "-clear" or "-i" is any of the raw words; main calls it only when
     * --silent is absent.
     */
    public static void PrintIntroduction(String[] args){
        boolean printIntro = true;
        for(String arg : args){
            if(arg.equals("-clear") || arg.equals("-i")){
                printIntro = false;
                break;
            }
        }

        if(printIntro){
            // maxMemory is in bytes and is shown in whole megabytes, e.g. 268435456 bytes prints
            // as 256MB.
            long heap = Runtime.getRuntime().maxMemory();

            System.out.println("Zenith Parsing Engine (ZPE) " + VersionNumber() + " (" + VersionDate() + ")");
            System.out.println("Current maximum memory allocated to ZPE is " + (heap/1024)/1024 + "MB.");
            System.out.println();
            System.out.println("ZLC version " + CLI_VERSION_NUMBER + ", ZPE Parser version " + ZenithParser.VERSION + ", copyright (c) A. Developer 2011 - 2017");
            System.out.println("Uses portions of other libraries including BECL for Java.");
            System.out.println("Other contributions and information can be found at:");
            System.out.println("https://www.project-site.example/projects/zpe/");
            if(EXPERIMENTAL == true){
                System.out.println("***Running in experimental mode***");
            }
            System.out.println("For a command list, insert the '-h commands' line.");
            System.out.println();
        }
    }
    
    /**
     * Opens a stream from the repository for one named file, using the install command with the
     * name as the vector. The caller must close the returned channel; both --zule install and
     * --configure do so.
     */
    @SuppressWarnings("CallToThreadDumpStack")
    static ReadableByteChannel JGET(String n) throws Exception {
        // The base address comes from the cached properties' repository_url, falling back to the
        // built-in default.
        URL website = new URL(startup_load_properties().getProperty("repository_url", "https://www.project-site.example/projects/zpe/access/") + "?command=install&vector=" + n);
        return Channels.newChannel(website.openStream());
    }    
    
    /*
    --------------------
    HELPER FUNCTIONS FOR DEBUG MODES ETC
    --------------------
    */
    
    static String ASTtoString(AST a, int depth){
        // Renders the tree as indented text, one node per line; no module names are given, so
        // custom module symbols are not named.
        YASSByteCodes b = new YASSByteCodes(null);
        String s = b.SymbolToString(a.type);
        String out = tabulate(depth) + s;
        
        // A non-empty id is appended in braces after the symbol name.
        if(a.id.equals("") == false){
            out += "{ID:" + a.id + "}";
        }
        // Left and middle children are indented one level deeper than their parent.
        if(a.left != null){
            out += "\n" + ASTtoString(a.left, depth + 1);
        }
        
        if(a.middle != null){
            out += "\n" + ASTtoString(a.middle, depth + 1);
        }
        
        if(a.right != null){
            // The right child keeps the same depth, so a chain of right links prints as siblings
            // at one indentation level.
            out += "\n" + ASTtoString(a.right, depth);
        }
        
        return out;
    }
    
    /**
     * Builds the indentation by repeating TAB depth times; depth 3 gives six spaces, and zero or a
     * negative depth gives an empty string.
     */
    static String tabulate(int depth){
        String out = "";
        for(int i = 0; i<depth; i++){
            out += TAB;
        }
        return out;
    }
    
    
    /*
    --------------------
    ADVANCED MODES
    --------------------
    */

    private static String translate_return_type_to_string(byte type) {
        
        // Maps a return-type byte to the name shown in manual headers; every code not listed here
        // is shown as "object".
        switch(type){
            case BOOL : return "boolean";      
            case CHAR : return "char";     
            case DATE : return "date";
            case FUNCTION : return "function";
            case IMAGE : return "image";
            case INT : return "integer";
            case ASSOCIATION : return "associative_array";
            case LIST : return "list";
            case DOUBLE : return "real";
            case STRING : return "string";
        }
        
        return "object";
    }
    
    /**
     * For a full list of aliases that this supports, see "ZenithEngine.get_internal_function"
     * @param z ZPE Engine
     * @param entry The entry name
     */
    private static void get_manual_entry(ZenithEngine z, String entry){
        
        //Every internal function registered from import commands and the like, must be registered before the lookup
        //and I do that here.
        z.startup_add_custom_commands();
        
        // Keywords and plugins are added as well, so the lookup below can also find their
        // functions.
        z.startup_add_all_custom_keywords();
        
        z.startup_add_all_plugins();
        
        // Internal functions are tried first; user functions from z.functionMap are checked only
        // when this finds nothing.
        Object f = z.get_internal_function(entry);
        
        if(f != null){
            // The two branches print the same facts; they differ only in their console effects.
            if(f instanceof InternalZenithFunction){
                InternalZenithFunction fn = (InternalZenithFunction)f;
                // q is null when the entry is not an alias, but it is printed only when the alias
                // map holds the entry.
                String q = z.internalAliases.get(entry);

                if(z.internalAliases.containsKey(entry)){
                    System.out.println(HelperFunctions.set_console_effect(entry + " is an internal alias for " + q + ": ", "1"));
                }

                System.out.println(HelperFunctions.set_console_effect(fn.ManualHeader() + " -> " + translate_return_type_to_string(fn.ReturnType()), "33"));
                System.out.println(fn.ManualEntry());

                int per = fn.RequiredPermissionLevel();

                // A required level of 0 is shown as "none".
                if(per == 0){
                    System.out.println(HelperFunctions.set_console_effect("Minimum permission level: none", "35"));
                }else{
                    System.out.println(HelperFunctions.set_console_effect("Minimum permission level: " + per, "35"));
                }
            } else if(f instanceof ZenithFunction){
                // Same output as the branch above, read through the ZenithFunction interface.
                ZenithFunction fn = (ZenithFunction)f;
                String q = z.internalAliases.get(entry);

                if(z.internalAliases.containsKey(entry)){
                    System.out.println(HelperFunctions.set_console_effect(entry + " is an internal aliase for " + q + ": ", "1"));
                }

                System.out.println(HelperFunctions.set_console_effect(fn.ManualHeader() + " -> " + translate_return_type_to_string(fn.ReturnType()), "1"));
                System.out.println(fn.ManualEntry());

                int per = fn.RequiredPermissionLevel();

                if(per == 0){
                    System.out.println("Minimum permission level: none");
                }else{
                    System.out.println("Minimum permission level: " + per);
                }
            }
        }else{
            // A name unknown to both the internal functions and the user function map gives "No
            // manual entry found."
            if(z.functionMap.containsKey(entry)){
                f = z.functionMap.get(entry);
                ZPEFunction fn = (ZPEFunction)f;
                String params = "";
                // Joins the parameter names with ", " and no trailing separator, e.g. [a, b, c]
                // gives "a, b, c".
                for(int i = 0; i < fn.parameterNames.size(); i++){
                    String param = fn.parameterNames.get(i);
                    if(i == fn.parameterNames.size() - 1){
                        params += param;
                    }else{
                        params += param + ", ";
                    }
                }

                String doc = fn.documentation;
                // Documentation stored with surrounding double quotes is shown without them.
                if(doc.startsWith("\"") && doc.endsWith("\"")){
                    doc = doc.substring(1, doc.length() - 1);
                }
                System.out.println(HelperFunctions.set_console_effect(entry + " (" + params + ")", "1"));
                System.out.println(HelperFunctions.set_console_effect(doc, "1"));
            } else {
                System.out.println("No manual entry found.");
            }
        }
    }
    
    /**
     * Basic code validation
     * @param argv The command line parameters.
     * @throws IOException
     */
    private static void AnalyticMode(HashMap<String,Object> argv) throws IOException{
        // Validates a file on a fresh engine, so the -level setting made in main does not apply
        // here.
        String code = "";
        if (argv.containsKey("-a")) {
            File q = new File(argv.get("-a").toString());
            if (!q.exists() || q.isDirectory()) {
                System.err.println("File not found.");
                System.exit(-1);
            }
            code = HelperFunctions.ReadFileAsString(argv.get("-a").toString(), "utf-8");

            // Validate only decides which message is printed; the code is not run.
            if(new ZenithEngine(true).Validate(code)){
                System.out.println("The provided code is valid code and would compile using the ZPE compiler.");
            }else{
                System.out.println("The provided code has errors and is not valid code.");
            }

        }else{
            System.out.println("The -a ZAC has the following syntax:");
            System.out.println("-a $filename");
        }
    }
    
    /**
     * Compile mode
     * @param argv The command line parameters.
     * @throws IOException
     */
    private static void CompileMode(HashMap<String,Object> argv) throws IOException{
        // Defaults to output file "out.zex" and name "Untitled"; -o and -n replace them.
        String code = "";
        if (argv.containsKey("-c")) {

            String f = "out.zex";
            if (argv.containsKey("-o")) {
                f = argv.get("-o").toString();
            }
            File q = new File(argv.get("-c").toString());

            if (!q.exists() || q.isDirectory()) {
                System.err.println("File not found.");
                System.exit(-1);
            }
            code = HelperFunctions.ReadFileAsString(argv.get("-c").toString(), "utf-8");

            String name = "Untitled";
            if (argv.containsKey("-n")) {
                name = argv.get("-n").toString();
            }
            // Passing -library sends false as Compile's last argument, and its absence sends true.
            boolean lib = false;
            if (argv.containsKey("-library")) {
                lib = true;
            }
            new ZenithEngine(true).Compile(code, f, name, !lib);

        } else {
            System.out.println("The -c ZAC has the syntax:");
            System.out.println("-c $file_to_compile [-n $class_name -o $output_file]");
        }
    }
    
    /**
     * Debug mode
     * @param argv The command line parameters
     * @param args The JVM command line parameters
     * @throws IOException
     */
    private static void DebugMode(HashMap<String,Object> argv, String[] args) throws IOException{
        // Uses its own engine with all plugins added, so -level from main does not apply.
        ZenithEngine z = new ZenithEngine(true);
        String code = "";
        if (argv.containsKey("-d")) {
            File q = new File(argv.get("-d").toString());
            //Ensure the full range of functions exist, as I cannot ensure that a debug command should not use these.
            z.startup_add_all_plugins();
            // -1 is passed as the step limit when -t is absent; a non-integer -t value makes
            // parseInt throw.
            int max = -1;
            if (argv.containsKey("-t")) {
                max = Integer.parseInt(argv.get("-t").toString());
            }
            // The -v value names the variable handed to DebugTo; it stays empty without -v.
            String var = "";
            if(argv.containsKey("-v")){
                var = argv.get("-v").toString();
            }
            if (!q.exists() || q.isDirectory()) {
                System.err.println("File not found.");
                System.exit(-1);
            }
            // The file is read from argv[1], which is the -d value when -d is the first word.
            code = HelperFunctions.ReadFileAsString(args[1], "utf-8");
            z.DebugTo(code, new Object[]{}, max, var);
        } else {
            System.out.println("The -d ZAC has the following syntax:");
            System.out.println("-d $file_to_debug_path [-t $max_number_of_traverses -v $return_variable]");
        }
    }
    
    /**
     * Converts between languages... kind of... not really (note: still under development)
     * @param argv  The command line parameters
     * @throws IOException
     */
    private static void ExportMode(HashMap<String,Object> argv) throws IOException{
        // Converts a file with a fresh engine and prints the result; -t names the target language
        // passed to ConvertCode.
        ZenithEngine z = new ZenithEngine(true);
        String code = "";
        if (argv.containsKey("-e")) {
            File q = new File(argv.get("-e").toString());
            if (!q.exists() || q.isDirectory()) {
                System.err.println("File not found.");
                System.exit(-1);
            }
            String className = "output";
            if (argv.containsKey("-n")) {
                // The class name is the -n value's file name cut at its first dot, so
                // "src/My.Class.zpe" becomes "My".
                className = new File(argv.get("-n").toString()).getName();
                className = className.replaceAll("\\..*", "");
            }
            code = HelperFunctions.ReadFileAsString(argv.get("-e").toString(), "utf-8");
            String s = z.ConvertCode(code, argv.get("-t").toString(), className);
            System.out.println(s);
            // The converted text is always printed; with -o it is also written to that file,
            // replacing its contents.
            if (argv.containsKey("-o")) {
                PrintWriter out = null;
                try {
                    out = new PrintWriter(new BufferedWriter(new FileWriter(argv.get("-o").toString(), false)));
                    out.print(s);
                } catch (Exception e) {
                    System.out.println("Write failed...");
                }
                // Closed after the try, so a failed write still releases the writer when it was
                // opened.
                if (out != null) {
                    out.close();
                }
            }
        } else {
            System.out.println("The -e ZAC has the following syntax:");
            System.out.println("-e $filename -o $file_out -n $class_name -t $language_type");
        }
    }
    
    /**
     * A properties editor which allows modification of the ZPE defaults.
     * @param argv The command line parameters.
     */
    private static void PropertiesMode(HashMap<String,Object> argv) {
        
        // Reads or sets one property; -k names the key and -v, when given, sets its value and
        // saves the file.
        Properties p = startup_load_properties();
        
        if(p == null){
            System.err.println("Properties file does not exist. Please run ZPE configuration to create it.");
            System.exit(1);
        }
        
        String key = "";
        String value = "";
        
        if (argv.containsKey("-k")) {
            key = argv.get("-k").toString();
        } else {
            System.err.println("No -k argument given.");
            System.exit(1);
        }
        
        if (argv.containsKey("-v")) {
            value = argv.get("-v").toString();
            // The change is made on the shared cached object, so later calls in this process see
            // it too.
            p.setProperty(key, value);
            
            OutputStream output = null;
            
            try {
                // The whole property set is rewritten to the file, not just the changed key.
                output = new FileOutputStream(CONFIGURATION_PATH);
                p.store(output, null);                
                System.out.println("Value for " + key + " is set to " + value);
            } catch (Exception e) {
                System.err.println("Failed to write the properties file. Please ensure that " + CONFIGURATION_PATH + " is writeable by ZPE.");
                System.exit(1);
            }
        } else {
            // Without -v the current value is shown; a missing key prints as "null".
            System.out.println("The value for the property \"" + key + "\" is \"" + p.getProperty(key) + "\"");
        }
        
        // Every path through this mode ends the process.
        System.exit(0);
    }
    
    /**
     * The networking mode of ZPE. Allows for a server and client.
     * @param argv The command line parameters.
     * @param z The ZenithEngine object
     * @throws UnknownHostException
     */
    private static void NetworkMode(HashMap<String,Object> argv, ZenithEngine z) throws UnknownHostException {
        // Starts a server by default, or a client with --client; a -n with no following word uses
        // port 6001.
        if (argv.containsKey("-n")) {
            String port = argv.get("-n").toString();
            if (port.equals("")) {
                port = "6001";
            }
            boolean server = true;
            if (argv.containsKey("--client")) {
                server = false;
            }
            if (server) {
                boolean cmds = false;
                String passcode = "";
                // --executable puts the server in command mode, reported with the engine's
                // permission level; otherwise it runs in message mode.
                if (argv.containsKey("--executable")) {
                    cmds = true;
                }
                int p = z.permission_level;
                String mode = "";
                if (cmds) {
                    mode = " in Command Mode with permission level " + p;
                } else {
                    mode = " in Message Mode";
                }
                //Shows an information window. May not be useful in headless mode
                boolean showGUI = false;
                if (argv.containsKey("--gui")) {
                    showGUI = true;
                }
                System.out.println("Opening ZPE Server on port " + port + mode + " on " + InetAddress.getLocalHost());
                
                // The server gets the engine from main, its permission level, the command-mode
                // flag and an empty passcode; --gui asks it for an information window.
                ZPEServer s = new ZPEServer(showGUI, z);
                s.start(HelperFunctions.StringToInteger(port), p, cmds, passcode);
            } else {
                String host = "";
                if (argv.containsKey("-h")) {
                    host = argv.get("-h").toString();
                }
                // The client runs on a new engine rather than the one from main, and an empty host
                // is passed when -h is absent.
                ZPEClient client = new ZPEClient(host, HelperFunctions.StringToInteger(port), new ZenithEngine());
                client.Open();
            }
        } else {
            System.err.println("No port number specified.");
            System.out.println("The -n ZAC has the following syntax:");
            System.out.println("-n $port [-h $server_host --executable --gui --client]");
        }
    }
    
}

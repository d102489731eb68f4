/*
 * Turns script text into an AST with a hand-written recursive-descent compiler that pulls tokens
 * one at a time from the shared parser field, then registers the top-level functions, structures,
 * aliases and globals and runs the main or start function. Construction fills the built-in command
 * and alias tables and loads plugin, converter and custom-module jars. A compiled program is
 * written as one serialized ZenEx and read back through a class filter. Most methods share parser,
 * functionMap, PrototypeStructureMap, structureMap, globalFunction and the constants map, so a
 * parser must be built and startTime set before compiler_to_AST runs. Each call runs on a fresh
 * function copy, and the per-thread callStack supplies the current scope.
 */
package solnotra.zpe.core;

import solnotra.zpe.HelperFunctions;
import solnotra.zpe.Mapping;
import solnotra.zpe.gui.ZPEEditor;
import solnotra.zpe.interfaces.ZenithConverter;
import solnotra.zpe.interfaces.ZenithCustomModule;
import solnotra.zpe.interfaces.ZenithFunction;
import solnotra.zpe.interfaces.ZenithLibrary;
import solnotra.zpe.parser.ZenithParser;

import static solnotra.zpe.core.YASSByteCodes.*;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLClassLoader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Stack;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * The main class in ZPE. Contains all of the interpretor, all of the parser and all of the compiler.
 */
public class ZenithEngine {

    /**
     * An instance of ZPEPublicMethods. Used to permit access to only the methods that a programmer needs to access ZPE.
     */
    public final ZPEPublicMethods ExternalMethods = new ZPEPublicMethods(this);

    /**
     * Only read when the constants are built, where its absolute path becomes the SCRIPT_PATH
     * constant; nothing here opens or creates it.
     */
    File scriptPath = new File("/zpe-exec");

    /**
     * The start time of the script
     */
    private Date startTime;

    /**
     * Server executable file. A program for ZPE to execute when a server starts.
     */
    String server_executable_file = "";

    /**
     * The permission level of the code that is being run.
     */
    int permission_level = 3;

    /**
     * If the permission level is locked to what it was when the program started, or to the level a sandboxed engine
     * was made with. Prevents the changing of the permission level.
     */
    boolean permission_level_locked = false;

    /**
     * A list of command strings that are called internally and are part of ZPE.
     */
    private ArrayList<String> Commands = new ArrayList();

    /**
     * The number of commands that are built in.
     */
    private int CommandCount = 0;

    /**
     * A list of aliases of the internal functions of ZPE.
     */
    private ArrayList<String> Aliases = new ArrayList();

    /**
     * Whether the language will be strong typed.
     */
    boolean typed = false;

    /**
     * A boolean to check whether the built in commands have been added correctly.
     */
    boolean STARTUP_ADD_BUILT_IN_COMMANDS_DONE = false;

    /**
     * A boolean to check whether the converters have been added correctly.
     */
    boolean STARTUP_ADD_CONVERTERS_DONE = false;

    /**
     * A boolean to check whether the custom commands have been added correctly.
     */
    boolean STARTUP_ADD_CUSTOM_COMMANDS_DONE = false;

    /**
     * A boolean to check whether the plugins have been added correctly.
     */
    boolean STARTUP_ADD_PLUGINS_DONE = false;

    /**
     * A boolean to check whether the constants have been added correctly.
     */
    boolean STARTUP_ADD_CONSTANTS_DONE = false;

    /**
     * The ZPE parser that is used internally.
     */
    ZenithParser parser;

    /**
     * The ZPE Lightweight Algebraic Mathematics Parser. Each instance of ZPE uses its own instance of it.
     */
    LAMPParser LAMP = new LAMPParser(this);

    /**
     * An internal marker for if an error has been or is being encountered in the runtime.
     */
    private boolean errorEncountered;

    /**
     * Whether the compiler will assume that the case of the script is correct or not.
     */
    boolean caseInsensitive = false;

    /**
     * A list of types and the compiler_variable_types that they are assigned to.
     */
    private Map<String, Byte> compiler_variable_types = new HashMap();

    /**
     * A recursive instance variable.
     */
    private ZenithEngine ownerzpe = this;

    /**
     * A map of constants as strings.
     */
    private Map<String, String> compiler_constants_list = new HashMap();

    /**
     * A list of single line comments. Group 1 matches a string, which is put back, so // in a
     * string starts no comment.
     */
    private String[] single_line_comment_strings = {"(\"[^\"\\\\]*(?:\\\\.[^\"\\\\]*)*\"|'[^'\\\\]*(?:\\\\.[^'\\\\]*)*')|\\/\\/.*"};

    /**
     * A list of multi-line comments.
     */
    private String[] multi_line_comment_strings = {"(\\/\\*[\\s\\S]*?\\*\\/)"};

    /**
     * The ZPE global function. Contains all of the information about the program such as functions, structures etc.
     */
    private ZPEFunction globalFunction = new ZPEFunction("Global", new AST(), this);

    /**
     * The function map for all of the functions in ZPE.
     */
    Map<String, ZPEFunction> functionMap = new HashMap();

    /**
     * A map of generated structures.
     */
    private Map<String, ZPEObject> structureMap = new HashMap();

    /**
     * A map of prototype structures to get information from.
     */
    private Map<String, PrototypeStructure> PrototypeStructureMap = new HashMap();

    /**
     * A map of customCmds that can be included in the language.
     */
    private Map<String, ZenithFunction> customCmds = new HashMap();

    /**
     * A map of the custom modules that can be used.
     */
    Map<String, ZenithCustomModule> custom_modules = new HashMap();

    /**
     * A map of built in commands that will function when called and underpin ZPE.
     */
    Map<String, InternalZenithFunction> builtInCmds = new HashMap();

    /**
     * A list of aliases and their names.
     */
    Map<String, String> internalAliases = new HashMap();

    /**
     * Whether this instance of ZPE is experimental or not.
     */
    static final boolean EXPERIMENTAL = Main.EXPERIMENTAL;

    /**
     * Whether this instance of ZPE will produce warnings when encountered.
     */
    public boolean WARNINGS = Main.WARNINGS;

    /**
     * Certain characters when found in sequence will form another symbol.
     */
    private final String[] SUBSEQUENT_COMPILER_CHARS = {"++", "--", "=>", "->", "&$", "==", ">=", "<=", "!=", "&&", "||", "**"};

    /**
     * The compiler_call stack, one for each thread, so a threaded function keeps to its own frames.
     */
    ThreadLocal<Stack<ZPEFunction>> callStack = ThreadLocal.withInitial(Stack::new);

    /**
     * The nodes that includes brought in from other files.
     */
    private final Set<AST> includedNodes = new HashSet<>();

    /**
     * An instance of the count of the number of GUI windows opened.
     */
    int windowsOpen = 0;

    /**
     * The module number of this ZPE instance.
     */
    private int module_number = -1;

    /**
     * Whether this instance of ZPE has been initially loaded and is ready.
     */
    public boolean Loaded = false;

    /**
     * A primary place to print output.
     */
    PrintWriter PrimaryOutput = null;

    /**
     * A map of Zenith converters.
     */
    private HashMap<String, ZenithConverter> conversions = new HashMap();

    /**
     * An instance of an undefined type. When structures attempt to load for example only defined functions and
     * variables are used. Any of these that cannot be loaded become of type undefined.
     */
    final Undefined UNDEFINED = new Undefined();

    /**
     * Inititalier.
     */
    public ZenithEngine() {
        // Full startup runs with the permission level unlocked, so default_permission_level from
        // the settings can replace the initial level before any plugin is checked against it.
        startup();
    }

    /**
     * Initialiser.
     *
     * @param load_standard
     */
    public ZenithEngine(boolean load_standard) {
        // False is for engines that only parse, such as the one compiler_includes makes for an
        // included file. They read the settings (case and typing flags) but get no built-in
        // commands, aliases, plugins, converters or custom modules, and Loaded stays false.
        if (load_standard) {
            startup();
        } else {
            startup_load_settings();
        }
    }

    /**
     * Loads ZPE with a specific permission level
     *
     * @param sandbox_level
     */
    public ZenithEngine(int sandbox_level) {
        // Set before the plug-ins are admitted; a level locked in the settings still replaces it.
        this.permission_level = sandbox_level;
        // Locking before startup makes startup_load_settings skip default_permission_level, so
        // only a fixed permission_level setting can change the level the caller asked for.
        this.permission_level_locked = true;
        // The plugins admitted during startup are compared against this level by
        // AddZenithFunction, so a sandbox rejects any plugin function that needs more.
        // import_commands and include_library build their loader engines this way, which keeps
        // imported code at the importer's level.
        startup();
    }

    /**
     * The global ZPE startup method. Loads all the others
     */
    private void startup() {
        // Loaded is false while the tables fill, so code that checks it sees a half-built engine
        // as not ready.
        Loaded = false;
        // Settings must come first: the case flag decides whether alias keys are lowercased, and
        // the permission level decides which plugin functions the later steps admit.
        startup_load_settings();
        startup_add_built_in_commands();
        startup_add_custom_commands();
        // Converters only matter to ConvertCode; a missing directory leaves the map empty.
        startup_add_converters();
        // Programs and libraries from the import directories are not loaded here; RunApplication,
        // Interpret and the interactive shells load them with startup_add_all_plugins just before
        // running.
        startup_add_all_custom_keywords();
        Loaded = true;
    }

    /**
     * Loads all of the settings from Main.
     */
    void startup_load_settings() {
        // The configuration directories are made before the settings file is read, so a first run
        // has a place to find it.
        Main.startup_make_configuration_directories();
        Properties main_properties = Main.startup_load_properties();
        // With no settings, every field keeps its initial value: untyped, case-sensitive, and
        // permission level 3 unless a constructor set another.
        if (main_properties == null) {
            return;
        }
        // Each flag can only be switched on here. An absent key, or any value other than the exact
        // text true, leaves the default, so a later reload cannot turn typing off.
        if (main_properties.containsKey("strong_typed") && main_properties.getProperty("strong_typed").equals("true")) {
            this.typed = true;
        }
        if (main_properties.containsKey("case_insensitive_compile") && main_properties.getProperty("case_insensitive_compile").equals("true")) {
            this.caseInsensitive = true;
        }
        if (main_properties.containsKey("force_colour") && main_properties.getProperty("force_colour").equals("true")) {
            Main.UseColor = true;
        }
        // Skipped for a locked engine, so a sandbox level from the constructor outlives the
        // default in the settings.
        if (main_properties.containsKey("default_permission_level") && !this.permission_level_locked) {
            this.permission_level = HelperFunctions.StringToInteger(main_properties.getProperty("default_permission_level"));
        }
        // A value of "-" means no fixed level. Any other value is applied after the default and
        // locks the level, so it beats both default_permission_level and a sandbox level.
        if (main_properties.containsKey("permission_level") && !main_properties.getProperty("permission_level").equals("-")) {
            this.permission_level = HelperFunctions.StringToInteger(main_properties.getProperty("permission_level"));
            this.permission_level_locked = true;
        }
        // As with permission_level, "-" stands for no file, and the field keeps the empty string.
        if (main_properties.containsKey("server_executable_file") && !main_properties.getProperty("server_executable_file").equals("-")) {
            this.server_executable_file = main_properties.getProperty("server_executable_file");
        }
    }

    /**
     * Registers a built in command.
     *
     * @param id
     * @param o
     */
    private void startup_add_built_in_command(String id, InternalZenithFunction o) {
        // The list keeps registration order for ListCommands, which groups commands by category in
        // that order; the map is what calls look up.
        Commands.add(id);
        // A repeated id replaces the map entry, but it also adds a second list entry and raises
        // the count again.
        builtInCmds.put(id, o);
        CommandCount++;
    }

    /**
     * Registers an internal aliase
     *
     * @param id
     * @param o
     */
    private void startup_add_internal_aliase(String id, String o) {
        // Under case-insensitive compilation, function ids are lowercased before lookup, so alias
        // keys must be stored lowercased too or they would never match. The target is stored as
        // given.
        if (this.caseInsensitive) {
            id = id.toLowerCase();
        }
        // Aliases keeps insertion order. compiler_save_file compares its length before and after
        // loading a program to pick out the aliases that program declared.
        Aliases.add(id);
        internalAliases.put(id, o);
    }

    /**
     * Adds all built-in commands
     */
    void startup_add_built_in_commands() {
        // The flag makes this run once per engine, so a second call keeps the tables and the count
        // as they are.
        if (!STARTUP_ADD_BUILT_IN_COMMANDS_DONE) {
            // CommandCount restarts so it counts only the registrations below, matching the figure
            // ListCommands prints.
            CommandCount = 0;
            // Every command is an inner-class instance of this one BuiltInMethods object, so all
            // of them share its state and its link back to this engine.
            BuiltInMethods b = new BuiltInMethods(this);
            startup_add_built_in_command("is_set", b.new is_set_Command());
            startup_add_built_in_command("unset", b.new unset_Command());
            startup_add_built_in_command("global", b.new global_Command());
            startup_add_built_in_command("!", b.new not_Command());
            startup_add_built_in_command("import", b.new import_Command());
            startup_add_built_in_command("run_script", b.new run_script_Command());
            startup_add_built_in_command("run_command", b.new run_command_Command());
            startup_add_built_in_command("exit", b.new exit_Command());
            startup_add_built_in_command("sprintf", b.new sprintf_Command());
            startup_add_built_in_command("shell", b.new shell_Command());
            startup_add_built_in_command("shutdown", b.new shutdown_Command());
            startup_add_built_in_command("get_zpe_property", b.new get_zpe_property_Command());
            startup_add_built_in_command("get_max_memory", b.new get_max_memory_Command());
            startup_add_built_in_command("get_os_name", b.new get_os_name_Command());
            startup_add_built_in_command("get_type", b.new get_type_Command());
            startup_add_built_in_command("std_new_line", b.new std_new_line_Command());
            startup_add_built_in_command("throw_error", b.new throw_error_Command());
            startup_add_built_in_command("std_err", b.new std_err_Command());
            startup_add_built_in_command("std_out", b.new std_out_Command());
            startup_add_built_in_command("std_in", b.new std_in_Command());
            startup_add_built_in_command("print_warning", b.new print_warning_Command());
            startup_add_built_in_command("handle_of", b.new handle_of_Command());
            startup_add_built_in_command("permission_level_of", b.new permission_level_of_Command());
            startup_add_built_in_command("list_local_variables", b.new list_local_variables_Command());
            startup_add_built_in_command("list_parameters", b.new list_parameters_Command());
            startup_add_built_in_command("list_global_variables", b.new list_global_variables_Command());
            startup_add_built_in_command("supports", b.new supports_Command());
            startup_add_built_in_command("feedback", b.new feedback_Command());
            startup_add_built_in_command("get_nanoseconds", b.new get_nanoseconds_Command());
            startup_add_built_in_command("wait", b.new wait_Command());
            startup_add_built_in_command("length", b.new length_Command());
            startup_add_built_in_command("get", b.new get_Command());
            startup_add_built_in_command("put", b.new put_Command());
            startup_add_built_in_command("remove", b.new remove_Command());
            startup_add_built_in_command("remove_at", b.new remove_at_Command());
            startup_add_built_in_command("to_string", b.new to_string_Command());
            startup_add_built_in_command("get_object_definition", b.new get_object_definition_Command());
            startup_add_built_in_command("serialise", b.new serialise_Command());
            startup_add_built_in_command("deserialise", b.new deserialise_Command());
            startup_add_built_in_command("get_yes_no", b.new get_yes_no_Command());
            // convert exists only in experimental builds. Elsewhere, a call to it finds no command
            // and, unless a script function of that name exists, yields UNDEFINED.
            if (EXPERIMENTAL) {
                startup_add_built_in_command("convert", b.new convert_Command());
            }
            startup_add_built_in_command("power", b.new power_Command());
            startup_add_built_in_command("square", b.new square_Command());
            startup_add_built_in_command("cube", b.new cube_Command());
            startup_add_built_in_command("sine", b.new sine_Command());
            startup_add_built_in_command("cosine", b.new cosine_Command());
            startup_add_built_in_command("tangent", b.new tangent_Command());
            startup_add_built_in_command("absolute_value", b.new absolute_value_Command());
            startup_add_built_in_command("square_root", b.new square_root_Command());
            startup_add_built_in_command("cube_root", b.new cube_root_Command());
            startup_add_built_in_command("factorial", b.new factorial_Command());
            startup_add_built_in_command("floor", b.new floor_Command());
            startup_add_built_in_command("ceiling", b.new ceiling_Command());
            startup_add_built_in_command("round", b.new round_Command());
            startup_add_built_in_command("significant_figures",b.new significant_figures_Command());
            startup_add_built_in_command("limit_real", b.new limit_real_Command());
            startup_add_built_in_command("random_number", b.new random_number_Command());
            startup_add_built_in_command("value", b.new value_Command());
            startup_add_built_in_command("remove_exponent", b.new remove_exponent_Command());
            startup_add_built_in_command("range", b.new range_Command());
            startup_add_built_in_command("counter", b.new counter_Command());
            startup_add_built_in_command("to_binary", b.new to_binary_Command());
            startup_add_built_in_command("to_octal", b.new to_octal_Command());
            startup_add_built_in_command("to_hexadecimal", b.new to_hexadecimal_Command());
            startup_add_built_in_command("greater_than_all", b.new greater_than_all_Command());
            startup_add_built_in_command("greater_than_any", b.new greater_than_any_Command());
            startup_add_built_in_command("less_than_all", b.new less_than_all_Command());
            startup_add_built_in_command("less_than_any", b.new less_than_any_Command());
            startup_add_built_in_command("equals_any", b.new equals_any_Command());
            startup_add_built_in_command("all_true", b.new all_true_Command());
            startup_add_built_in_command("all_false", b.new all_false_Command());
            startup_add_built_in_command("any_true", b.new any_true_Command());
            startup_add_built_in_command("any_false", b.new any_false_Command());
            startup_add_built_in_command("xor", b.new xor_Command());
            startup_add_built_in_command("aes_encrypt", b.new aes_encrypt_Command());
            startup_add_built_in_command("aes_decrypt", b.new aes_decrypt_Command());
            startup_add_built_in_command("sha1", b.new sha1_Command());
            startup_add_built_in_command("sha256", b.new sha256_Command());
            startup_add_built_in_command("md5", b.new md5_Command());
            startup_add_built_in_command("integer_to_character", b.new intToCharacterCommand());
            startup_add_built_in_command("character_to_integer", b.new characterToIntCommand());
            startup_add_built_in_command("string_get_character_at", b.new stringGetCharacterAtCommand());
            startup_add_built_in_command("string_get_length", b.new stringGetLengthCommand());
            startup_add_built_in_command("string_contains", b.new stringContainsCommand());
            startup_add_built_in_command("string_split", b.new stringSplitCommand());
            startup_add_built_in_command("string_splice", b.new stringSpliceCommand());
            startup_add_built_in_command("string_divide", b.new stringDivideCommand());
            startup_add_built_in_command("string_find_occurences", b.new stringFindOccurencesCommand());
            startup_add_built_in_command("string_get_substring", b.new stringGetSubstringCommand());
            startup_add_built_in_command("string_to_lowercase", b.new stringToLowerCaseCommand());
            startup_add_built_in_command("string_to_uppercase", b.new stringToUpperCaseCommand());
            startup_add_built_in_command("string_replace", b.new stringReplaceCommand());
            startup_add_built_in_command("string_starts_with", b.new stringStartsWithCommand());
            startup_add_built_in_command("string_ends_with", b.new stringEndsWithCommand());
            startup_add_built_in_command("string_cut", b.new stringCutCommand());
            startup_add_built_in_command("string_trim", b.new stringTrimCommand());
            startup_add_built_in_command("string_trim_start", b.new stringTrimStartCommand());
            startup_add_built_in_command("string_trim_end", b.new stringTrimEndCommand());
            startup_add_built_in_command("string_matches", b.new stringMatchesCommand());
            startup_add_built_in_command("string_to_date", b.new stringToDateCommand());
            startup_add_built_in_command("string_is_numeric", b.new stringIsNumericCommand());
            startup_add_built_in_command("string_is_lowercase", b.new stringIsLowercaseCommand());
            startup_add_built_in_command("string_is_uppercase", b.new stringIsUppercaseCommand());
            startup_add_built_in_command("string_concatenate", b.new stringConcatenateCommand());
            startup_add_built_in_command("is_directory", b.new isDirectoryCommand());
            startup_add_built_in_command("directory_exists", b.new directoryExistsCommand());
            startup_add_built_in_command("directory_list_files", b.new directoryListFilesCommand());
            startup_add_built_in_command("directory_create", b.new fileCreateDirectoryCommand());
            startup_add_built_in_command("is_file", b.new isFileCommand());
            startup_add_built_in_command("file_exists", b.new fileExistsCommand());
            startup_add_built_in_command("file_get_size", b.new fileGetSizeCommand());
            startup_add_built_in_command("file_get_name", b.new fileGetNameCommand());
            startup_add_built_in_command("file_open", b.new fileOpenCommand());
            startup_add_built_in_command("file_write", b.new fileWriteCommand());
            startup_add_built_in_command("file_copy", b.new fileCopyCommand());
            startup_add_built_in_command("file_delete", b.new fileDeleteCommand());
            startup_add_built_in_command ("list_add_element", b.new list_add_element_Command());
            startup_add_built_in_command ("list_remove_element", b.new list_remove_element_Command());
            startup_add_built_in_command ("list_get_at_index", b.new list_get_at_index_Command());
            startup_add_built_in_command ("list_get_at_random_index", b.new list_get_at_random_index_Command());
            startup_add_built_in_command("list_pop", b.new list_pop_Command());
            startup_add_built_in_command("list_dequeue", b.new list_dequeue_Command());
            startup_add_built_in_command ("list_get_length", b.new list_get_length_Command());
            startup_add_built_in_command("list_contains", b.new listContainsCommand());
            startup_add_built_in_command("list_get_index_of", b.new listGetIndexOfCommand());
            startup_add_built_in_command("list_insert_at_index", b.new listInsertAtCommand());
            startup_add_built_in_command("list_set_at_index", b.new listSetAtIndexCommand());
            startup_add_built_in_command("list_reverse", b.new listReverseCommand());
            startup_add_built_in_command("list_sort", b.new listSortCommand());
            startup_add_built_in_command("list_swap_elements", b.new listSwapElementsCommand());
            startup_add_built_in_command("list_join", b.new listJoinCommand());
            startup_add_built_in_command("list_is_a_set", b.new listIsASetCommand());
            startup_add_built_in_command("set_from_list", b.new setFromListCommand());
            startup_add_built_in_command("set_intersection", b.new setIntersectionCommand());
            startup_add_built_in_command("set_union", b.new setUnionCommand());
            startup_add_built_in_command("set_difference", b.new setDifferenceCommand());
            startup_add_built_in_command("set_cartesian_product", b.new setCartesianProductCommand());
            startup_add_built_in_command("associative_array_get", b.new associativeArrayGetCommand());
            startup_add_built_in_command("associative_array_put", b.new associativeArrayPutCommand());
            startup_add_built_in_command("associative_array_contains", b.new associativeArrayContainsCommand());
            startup_add_built_in_command("associative_array_get_keys", b.new associativeArrayGetKeysCommand());
            startup_add_built_in_command("associative_array_flip", b.new associativeArrayFlipCommand());
            startup_add_built_in_command("get_minimum", b.new getMinCommand());
            startup_add_built_in_command("get_maximum", b.new getMaxCommand());
            startup_add_built_in_command("get_range", b.new getRangeCommand());
            startup_add_built_in_command("get_mean", b.new getMeanCommand());
            startup_add_built_in_command("get_mode", b.new getModeCommand());
            startup_add_built_in_command("get_median", b.new getMedianCommand());
            startup_add_built_in_command("image", b.new image_Command());
            startup_add_built_in_command("file_open_image", b.new file_open_image_Command());
            startup_add_built_in_command("file_save_image", b.new file_save_image_Command());
            startup_add_built_in_command("image_transform_greyscale", b.new imageTransformGreyscaleCommand());
            startup_add_built_in_command("image_transform_sepia", b.new imageTransformSepiaCommand());
            startup_add_built_in_command("image_transform_invert_colour", b.new imageTransformInvertColourCommand());
            startup_add_built_in_command("image_transform_resize", b.new imageTransformResizeCommand());
            startup_add_built_in_command("image_transform_rotate", b.new imageTransformRotateCommand());
            startup_add_built_in_command("image_get_width", b.new imageGetWidthCommand());
            startup_add_built_in_command("image_get_height", b.new imageGetHeightCommand());
            startup_add_built_in_command("image_get_pixel", b.new imageGetPixelCommand());
            startup_add_built_in_command("image_set_pixel", b.new image_set_pixel_Command());
            startup_add_built_in_command("screen_grab", b.new screen_grab_Command());
            startup_add_built_in_command("compare_dates", b.new compareDatesCommand());
            startup_add_built_in_command("difference_between_dates", b.new difference_between_dates_Command());
            startup_add_built_in_command("get_time", b.new get_time_Command());
            startup_add_built_in_command("parse_csv", b.new parse_csv_Command());
            startup_add_built_in_command("parse_json", b.new parse_json_Command());
            startup_add_built_in_command("parse_xml", b.new parse_xml_Command());
            startup_add_built_in_command("object_to_json", b.new object_to_json_Command());
            startup_add_built_in_command("generate_alphabet", b.new generate_alphabet_Command());
            startup_add_built_in_command("send_zpe_server_request", b.new send_zpe_server_request_Command());
            startup_add_built_in_command("get_wikipedia_references", b.new get_wikipedia_references());
            startup_add_built_in_command("create_ui", b.new create_UI_Command());
            startup_add_built_in_command("create_ui_object", b.new create_UI_object_Command());
            startup_add_built_in_command("show_ui", b.new show_UI_Command());
            startup_add_built_in_command("mysql_connect", b.new mySQLConnectCommand());

            // Each alias names a registered command. Resolution goes one step only, from alias to
            // command id, so a target here must be a command id and not another alias; for example
            // print resolves to std_out.
            startup_add_internal_aliase("not", "!");
            startup_add_internal_aliase("invert_value", "!");
            startup_add_internal_aliase("bye_bye", "exit");
            startup_add_internal_aliase("handle", "std_out");
            startup_add_internal_aliase("new_line", "std_new_line");
            startup_add_internal_aliase("print_error", "std_err");
            startup_add_internal_aliase("print", "std_out");
            startup_add_internal_aliase("echo", "std_out");
            startup_add_internal_aliase("get_input", "std_in");
            startup_add_internal_aliase("save_object_to_file", "serialise");
            startup_add_internal_aliase("serialize", "serialise");
            startup_add_internal_aliase("open_object_from_file", "deserialise");
            startup_add_internal_aliase("deserialize", "deserialise");
            startup_add_internal_aliase("sin", "sine");
            startup_add_internal_aliase("cos", "cosine");
            startup_add_internal_aliase("tan", "tangent");
            startup_add_internal_aliase("abs", "absolute_value");
            startup_add_internal_aliase("sqrt", "square_root");
            startup_add_internal_aliase("cbrt", "cube_root");
            startup_add_internal_aliase("flr", "floor");
            startup_add_internal_aliase("pessimistic", "floor");
            startup_add_internal_aliase("ceil", "ceiling");
            startup_add_internal_aliase("optimistic", "ceiling");
            startup_add_internal_aliase("int_to_char", "integer_to_character");
            startup_add_internal_aliase("char_to_int", "character_to_integer");
            startup_add_internal_aliase("get_char_at", "string_get_character_at");
            startup_add_internal_aliase("char_at", "string_get_character_at");
            startup_add_internal_aliase("str_len", "string_get_length");
            startup_add_internal_aliase("str_contains", "string_contains");
            startup_add_internal_aliase("str_split", "string_split");
            startup_add_internal_aliase("str_splice", "string_splice");
            startup_add_internal_aliase("str_divide", "string_divide");
            startup_add_internal_aliase("str_find", "string_find_occurences");
            startup_add_internal_aliase("str_substring", "string_get_substring");
            startup_add_internal_aliase("str_lcase", "string_to_lowercase");
            startup_add_internal_aliase("str_ucase", "string_to_uppercase");
            startup_add_internal_aliase("str_replace", "string_replace");
            startup_add_internal_aliase("str_starts_with", "string_starts_with");
            startup_add_internal_aliase("str_ends_with", "string_ends_with");
            startup_add_internal_aliase("str_cut", "string_cut");
            startup_add_internal_aliase("str_trim", "string_trim");
            startup_add_internal_aliase("str_trim_start", "string_trim_start");
            startup_add_internal_aliase("str_trim_end", "string_trim_end");
            startup_add_internal_aliase("str_matches", "string_matches");
            startup_add_internal_aliase("str_to_date", "string_to_date");
            startup_add_internal_aliase("str_is_numeric", "string_is_numeric");
            startup_add_internal_aliase("is_numeric", "string_is_numeric");
            startup_add_internal_aliase("str_concatenate", "string_concatenate");
            startup_add_internal_aliase("str_is_lcase", "string_is_lowercase");
            startup_add_internal_aliase("str_is_ucase", "string_is_uppercase");
            startup_add_internal_aliase("direxists", "directory_exists");
            startup_add_internal_aliase ("dir_list", "directory_list_files");
            startup_add_internal_aliase("mkdir", "directory_create");
            startup_add_internal_aliase ("fexists", "file_exists");
            startup_add_internal_aliase("fsize", "file_get_size");
            startup_add_internal_aliase ("fname", "file_get_name");
            startup_add_internal_aliase("fopen", "file_open");
            startup_add_internal_aliase("fwrite", "file_write");
            startup_add_internal_aliase("fcopy", "file_copy");
            startup_add_internal_aliase("fdelete", "file_delete");
            startup_add_internal_aliase ("list_add", "list_add_element");
            startup_add_internal_aliase("list_remove", "list_remove_element");
            startup_add_internal_aliase("list_get_at", "list_get_at_index");
            startup_add_internal_aliase("list_index_of", "list_get_index_of");
            startup_add_internal_aliase("list_insert_at", "list_insert_at_index");
            startup_add_internal_aliase("list_set_at", "list_set_at_index");
            startup_add_internal_aliase("map_get", "associative_array_get");
            startup_add_internal_aliase("map_put", "associative_array_put");
            startup_add_internal_aliase("map_contains", "associative_array_contains");
            startup_add_internal_aliase("map_get_keys", "associative_array_get_keys");
            startup_add_internal_aliase("map_flip", "associative_array_flip");
            startup_add_internal_aliase("get_min", "get_minimum");
            startup_add_internal_aliase("min", "get_minimum");
            startup_add_internal_aliase("get_max", "get_maximum");
            startup_add_internal_aliase("max", "get_maximum");
            startup_add_internal_aliase("mean", "get_mean");
            startup_add_internal_aliase("get_average", "get_mean");
            startup_add_internal_aliase("average", "get_mean");
            startup_add_internal_aliase("mode", "get_mode");
            startup_add_internal_aliase("median", "get_median");
            startup_add_internal_aliase("open_image", "file_open_image");
            startup_add_internal_aliase("save_image", "file_save_image");
            startup_add_internal_aliase("image_transform_grayscale", "image_transform_greyscale");
            startup_add_internal_aliase("date_diff", "difference_between_dates");
        }
        // Set on both paths, so the flag is always true after the first call.
        STARTUP_ADD_BUILT_IN_COMMANDS_DONE = true;
    }

    /**
     * Loads all plugins from the default directory
     */
    void startup_add_custom_commands() {
        // Each .jar in the plugin directory is opened with its own class loader. It must hold a
        // class named Plugin in the default package with a public no-argument constructor.
        if (!STARTUP_ADD_CUSTOM_COMMANDS_DONE) {
            File dir = new File(Main.PLUGIN_DIRECTORY);
            // Returning here skips the done flag, so a later call looks for the directory again.
            if (!dir.exists()) {
                return;
            }
            File[] directoryListing = dir.listFiles();
            // listFiles gives null when the path cannot be listed, for example when it is a plain
            // file; that case loads nothing but still sets the flag.
            if (directoryListing != null) {
                for (File child : directoryListing) {
                    if (!child.getName().endsWith(".jar")) {
                        continue;
                    }
                    try {
                        URLClassLoader classLoader = URLClassLoader.newInstance(new URL[]{child.toURI().toURL()});
                        Class<?> plug;
                        try {
                            plug = classLoader.loadClass("Plugin");
                            // A Plugin that is a ZenithLibrary adds each of its functions, and a
                            // lone ZenithFunction adds itself. Any other class is ignored without
                            // a message.
                            Object p = plug.newInstance();
                            if (p instanceof ZenithLibrary) {
                                ZenithLibrary lib = (ZenithLibrary) p;
                                AddZenithLibrary(lib);
                            } else if (p instanceof ZenithFunction) {
                                ZenithFunction func = (ZenithFunction) p;
                                AddZenithFunction(func);
                            }
                        } catch (Exception e) {
                            // A failure while loading or creating the class is reported for that
                            // jar, and the scan moves on to the next file.
                            System.out.println("The plugin found at " + child + " could not be added due to issues in the plugin.");
                        }
                    } catch (Exception main_ex) {
                        // Reached when the jar's path cannot be turned into a URL.
                        System.out.println("The plugin found at " + child + " could not be added for an unknown reason.");
                    }
                }
            }
        }
        STARTUP_ADD_CUSTOM_COMMANDS_DONE = true;
    }

    /**
     * Loads all the converters from the default directory.
     */
    void startup_add_converters() {
        // Converters come from .jar files holding a class named Converter in the default package.
        // Each is keyed by the language name it reports, so a later jar with the same name
        // replaces an earlier one.
        if (!STARTUP_ADD_CONVERTERS_DONE) {
            File dir = new File(Main.CONVERTER_IMPORT_DIRECTORY);
            // As with plugins, a missing directory returns before the done flag is set.
            if (!dir.exists()) {
                return;
            }
            File[] directoryListing = dir.listFiles();
            if (directoryListing != null) {
                for (File child : directoryListing) {
                    if (!child.toString().endsWith(".jar")) {
                        continue;
                    }
                    try {
                        URLClassLoader classLoader = URLClassLoader.newInstance(new URL[]{child.toURI().toURL()});
                        Class<?> plug = classLoader.loadClass("Converter");
                        // The cast throws for a class that is not a ZenithConverter; that jar is
                        // reported and skipped.
                        ZenithConverter lib = (ZenithConverter) plug.newInstance();
                        this.conversions.put(lib.LanguageName(), lib);
                    } catch (Exception e) {
                        System.out.println("The converter found at " + child + " could not be added.");
                    }
                }
            }
        }
        STARTUP_ADD_CONVERTERS_DONE = true;
    }

    /**
     * Loads both plugins and libraries.
     */
    void startup_add_all_plugins() {
        // Compiled programs in the import directory are merged into this engine's functions,
        // globals, aliases and structures, and compiled libraries in the library directory become
        // global objects. Both happen at most once, after one full scan.
        if (!STARTUP_ADD_PLUGINS_DONE) {
            File dir = new File(Main.ZPE_IMPORT_COMMAND_DIRECTORY);
            if (!dir.exists()) {
                return;
            }
            File[] directoryListing = dir.listFiles();
            if (directoryListing != null) {
                // Every file is tried, whatever its extension. A file that cannot be opened as a
                // compiled file throws and is skipped silently, as is any other failure for that
                // file.
                for (File child : directoryListing) {
                    try {
                        // over is false, so names already in this engine, including those of a
                        // program loaded before this call, are kept and the imported ones are
                        // dropped.
                        import_commands(child.getPath(), false, child.getName());
                    } catch (Exception e) {
                        //Do nothing as this permits for continuity of the system in the event of an error.
                    }
                }
            }
            dir = new File(Main.LIBRARY_IMPORT_DIRECTORY);
            // The flag is set only at the end. If this second directory is missing, a later call
            // runs the whole import again, and each file takes a new module number.
            if (!dir.exists()) {
                return;
            }
            directoryListing = dir.listFiles();
            if (directoryListing != null) {
                for (File child : directoryListing) {
                    try {
                        // include_library already skips unreadable files itself, so few failures
                        // reach this catch.
                        include_library(child.getPath());
                    } catch (Exception e) {
                        //Do nothing as this permits for continuity of the system in the event of an error.
                    }
                }
            }
            STARTUP_ADD_PLUGINS_DONE = true;
        }
    }

    /**
     * Sets up all the constants used for compilation.
     */
    private void startup_add_constants() {
        // The constants are built once and then reused, which is why the shells clear the map and
        // the flag when they want them parsed again. startTime must be set first, as every caller
        // does, since it is formatted into SCRIPT_START_TIME.
        if (!STARTUP_ADD_CONSTANTS_DONE) {
            DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            // Values are stored as text. compiler_const puts the text straight into the tree, and
            // interpreter_get_value later turns numeric text into a Double.
            compiler_constants_list.put("PI", "3.141592653589793");
            compiler_constants_list.put("PLANCK", "6.62606957E-34");
            compiler_constants_list.put("LIGHT", "2.99792458E8");
            compiler_constants_list.put("COULOMB", "8.987551787E9");
            compiler_constants_list.put("EULER", "2.7182818285");
            compiler_constants_list.put("HOME_DIRECTORY", System.getProperty("user.home"));
            compiler_constants_list.put("SCRIPT_PATH", this.scriptPath.getAbsolutePath());
            compiler_constants_list.put("EXECUTION_PATH", Main.EXECUTION_PATH);
            compiler_constants_list.put("SCRIPT_START_TIME", dateFormat.format(this.startTime).toString());
            compiler_constants_list.put("AVAILABLE_PROCESSORS", Runtime.getRuntime().availableProcessors() + "");
            // The working directory is read at this moment, so a later change of directory does
            // not alter the constant.
            compiler_constants_list.put("CURRENT_WORKING_DIRECTORY", get_current_working_directory());
            compiler_constants_list.put("ZPE_VERSION", "1.6.1.0");
            compiler_constants_list.put("ZPE_CLI_VERSION", "1.6.4");
        }
        STARTUP_ADD_CONSTANTS_DONE = true;
    }

    /**
     * Creates a new code editor window.
     *
     * @return
     */
    public ZPEEditor NewEditor() {
        // The window is created but not shown; the caller decides when to make it visible.
        ZPEEditor b = new ZPEEditor();
        b.setTitle("Zenith Parsing Engine Script Editor");
        return b;
    }

    /**
     * Opens a compiled file and runs its main function with the given parameters.
     *
     * @param file
     * @param parameters
     * @return
     * @throws Exception
     */
    public Object RunApplication(String file, Object[] parameters) throws Exception {
        // A missing file ends the whole process with status 1 instead of throwing, so callers
        // never get control back in that case.
        if (!new File(file).exists()) {
            this.Print("File does not exist!");
            System.exit(1);
        }
        try {
            // Loading registers the file's functions, structures, globals and aliases in this
            // engine. Any failure here, whether a refused class or an I/O problem, is reported
            // with the same message.
            this.compiler_open_file(file);
        } catch (Exception e) {
            throw new Exception("Non-executable file.");
        }
        if (EXPERIMENTAL) {
            this.Print("Running in *experimental mode*");
            this.Print();
        }
        // Custom keyword jars and the import directories are loaded after the file. The imports
        // run with over set to false, so an imported name never replaces one the file defines.
        startup_add_all_custom_keywords();
        startup_add_all_plugins();
        // main is preferred over start when a file has both.
        ZPEFunction f = interpreter_get_main_function();
        if (f == null) {
            this.Print("Could not find an entry point when looking for a main function.");
            // The failure result is the text -1, not a number.
            return "-1";
        }
        // Parameters reach the script as one list variable named $args. They go into the
        // registered main function itself, not a copy, so they stay on it after the run.
        ArrayList<Object> params = new ArrayList();
        for (Object o : parameters) {
            params.add(o);
        }
        ZPEList zl = new ZPEList();
        zl.fromArrayList(params);
        f.parameterMap.put("$args", zl);
        return f.run();
    }

    /**
     * Permits import of custom code libraries to ZPE. Provides an interface to the ZenithFunction.
     *
     * @param func
     */
    public void AddZenithFunction(ZenithFunction func) {
        // A function needing a higher level than this engine has is reported and left out.
        // Otherwise its name replaces any earlier custom function with the same command string.
        String name = func.CommandString();
        if (func.RequiredPermissionLevel() > this.permission_level) {
            this.PrintError("The function " + name + " requires permission level " + func.RequiredPermissionLevel() + " which is higher than the current level and cannot be used.");
        } else {
            this.customCmds.put(name, func);
        }
    }

    /**
     * Permits import of a custom code library to ZPE. This is a collection of ZenithFunction objects.
     *
     * @param z
     * @return
     */
    public boolean AddZenithLibrary(ZenithLibrary z) {
        // Each function is checked on its own, so a library can be added in part; the result is
        // true whether or not any function was admitted.
        for (ZenithFunction zc : z.functions()) {
            AddZenithFunction(zc);
        }
        return true;
    }

    /**
     * Runs the code through the normal interpreter.
     *
     * @param code
     * @param parameters
     * @param maxTraversals
     * @param variableToReturn
     * @return
     */
    public Object DebugTo(String code, Object[] parameters, long maxTraversals, String variableToReturn) {
        // maxTraversals and variableToReturn are not read; the call behaves exactly like Interpret
        // with the same code and parameters.
        return Interpret(code, parameters);
    }

    /**
     * An object that can be converted. ZenithCovertibleFunction is a class that represents a pointer to a function.
     * This contains data about the function that is relevant to a conversion.
     */
    public class CovertibleFunction {

        /**
         * Filled from ZPEFunction.name, which is the declared name, not the possibly lowercased
         * key in functionMap.
         */
        public String name;
        public AST code = null;
        /**
         * Uses the same codes as functions: 0 private, 1 public, 2 neither.
         */
        public byte scope = 2;
    }

    /**
     * Converts some code to another language using a ZenithConverter object.
     *
     * @param code
     * @param language_name
     * @param className
     * @return
     */
    public String ConvertCode(String code, String language_name, String className) {
        // Loading fills functionMap from the code. With empty code nothing is reloaded, and the
        // functions of the previous program are converted instead.
        String output = "";
        compiler_load_program(code);
        // language_name must equal the LanguageName of a loaded or added converter; nothing checks
        // for a missing one.
        ZenithConverter c = this.conversions.get(language_name);
        int k = functionMap.keySet().size();
        // The order follows HashMap iteration, so a converter must not rely on declaration order.
        CovertibleFunction funcs[] = new CovertibleFunction[k];
        int pos = 0;
        for (Map.Entry<String, ZPEFunction> s : functionMap.entrySet()) {
            CovertibleFunction convertible = new CovertibleFunction();
            convertible.name = s.getValue().name;
            convertible.code = s.getValue().code;
            // Any scope other than 0 or 1 is passed on as 2.
            if (s.getValue().scope == 1) {
                convertible.scope = 1;
            } else if (s.getValue().scope == 0) {
                convertible.scope = 0;
            } else {
                convertible.scope = 2;
            }
            funcs[pos++] = convertible;
        }
        output += c.Convert(funcs, className);
        return output;
    }

    /**
     * An interface to the interpreter.
     *
     * @param code
     * @param parameters
     * @return
     */
    public Object Interpret(String code, Object[] parameters) {
        // Case-insensitive is passed as false here, but the overload below never reads that
        // argument; the engine's own setting decides.
        return Interpret(code, parameters, false);
    }

    /**
     * Runs an expression that contains some code.
     *
     * @param code
     * @return
     */
    public Object Interpret(String code, Object[] parameters, boolean case_insensitive) {
        // The window count restarts, so only the GUI windows opened by this run decide when
        // closing the last one exits.
        windowsOpen = 0;
        compiler_load_program(code);
        // Imports run after the program loads, and with over false they cannot replace its
        // functions.
        startup_add_all_plugins();
        ZPEFunction f = interpreter_get_main_function();
        if (f == null) {
            this.Print("Could not find an entry point when looking for a main function.");
            return "-1";
        }
        // Unlike RunApplication, the items go straight into a ZPEList, which gives the same $args
        // variable.
        ZPEList params = new ZPEList();
        for (Object o : parameters) {
            params.add(o);
        }
        f.parameterMap.put("$args", params);
        return f.run();
    }

    /**
     * A compiler that takes some code and converts it to a ZEx file.
     *
     * @param code
     * @param file
     * @param name
     * @throws IOException
     */
    public void Compile(String code, String file, String name, boolean include_main_function) throws IOException {
        // Keeps the engine's current case setting.
        this.Compile(code, file, name, this.caseInsensitive, include_main_function);
    }

    /**
     * A compiler that takes some code and converts it to a ZEx file.
     *
     * @param code
     * @param file
     * @param name
     * @param include_main_function
     * @throws IOException
     */
    public void Compile(String code, String file, String name, boolean case_insensitive, boolean include_main_function) throws IOException {
        this.Print("Compiling code using ZPE Parser " + ZenithParser.VERSION + " to " + file + ".");
        // The flag is stored on this engine, so it also applies to everything this engine parses
        // afterwards.
        this.caseInsensitive = case_insensitive;
        parser = new ZenithParser(code, this.caseInsensitive, new YASSByteCodes(custom_modules.keySet()), true, SUBSEQUENT_COMPILER_CHARS, single_line_comment_strings, multi_line_comment_strings);
        // startTime must be set before the constants are built, since SCRIPT_START_TIME is
        // formatted from it.
        startTime = new Date();
        startup_add_constants();
        // This parse only checks the code. The file itself is built by compiler_save_file, which
        // loads the code again in a fresh engine.
        AST rootNode = compiler_to_AST();
        if (!file.endsWith(".zex")) {
            file += ".zex";
        }
        // A root value of -2 marks a failed parse; errorEncountered covers errors raised after the
        // root was made.
        if (((Integer) rootNode.value).intValue() > -2 && !errorEncountered) {
            ZenEx output = compiler_save_file(file, name, code, include_main_function);
            this.Print("Status code: 0. Successful compile.");
            this.Print("Compile output located at " + file + ".");
            this.Print();
            this.Print("External methods and structures of " + file + ":");
            // Only public (access 1) functions and structures are listed as the file's external
            // interface. Private and default ones are saved too, but not shown.
            for (Mapping f : output.functions) {
                AST val = (AST) f.getValue();
                if (val.access == 1) {
                    this.Print("Function  : " + f.getName());
                }
            }
            for (Mapping f : output.structures) {
                PrototypeStructure val = (PrototypeStructure) f.getValue();
                if (val.access == 1) {
                    this.Print("Structure : " + f.getName());
                }
            }

        } else {
            this.Print("Status code: -1. Unsuccessful compile.");
            this.Print("Please check syntax.");
        }
    }

    /**
     * Prints all of the parse tree that ZPE sees for analysis
     *
     * @param code
     */
    public void PrintCodeTree(String code) {
        // Constants are not built here, so a constant read before any program has run finds
        // nothing.
        parser = new ZenithParser(code, this.caseInsensitive, new YASSByteCodes(custom_modules.keySet()), true, SUBSEQUENT_COMPILER_CHARS, single_line_comment_strings, multi_line_comment_strings);
        AST rootNode = new AST();
        // Builds the tree only; nothing is registered or run.
        rootNode = compiler_to_AST();
        this.Print("Parse tree of program:");
        this.Print("");
        // Printing starts at the root's right child, which skips the Program root node.
        this.Print(Main.ASTtoString(rootNode.right, 0));
        this.Print("");
    }

    /**
     * Validates that some code is valid ZPE. For example this validates that braces exist, loops/conditionals/ etc are
     * properly formed.
     *
     * @param code
     * @return
     */
    public boolean Validate(String code) {
        parser = new ZenithParser(code, this.caseInsensitive, new YASSByteCodes(custom_modules.keySet()), true, SUBSEQUENT_COMPILER_CHARS, single_line_comment_strings, multi_line_comment_strings);
        AST rootNode = new AST();
        // This -2 is replaced by the root that compiler_to_AST builds, which starts at 0.
        rootNode.value = -2;
        rootNode = compiler_to_AST();
        // Most syntax errors end the process inside compiler_throw_syntax_error before returning.
        // False comes back only for the errors compiler_to_AST reports itself, such as an
        // unexpected reserved word.
        if (((Integer) rootNode.value).intValue() > -2 && !errorEncountered) {
            return true;
        }
        return false;
    }

    /**
     * Runs an interpreter on one line. Allows for debugging and direct communication to ZPE's internals in a runtime environment.
     */
    public void SingleLineInterpreter() {
        // Each line runs on its own as the body of a main function. keep is set, so a line that
        // only declares things adds them for the lines that follow.
        String currentLine = "";
        InputStreamReader converter = new InputStreamReader(System.in);
        BufferedReader in = new BufferedReader(converter);
        startup_add_all_plugins();
        // The prompt is printed with a console effect applied; the other two shells print it
        // plain.
        System.out.print(HelperFunctions.set_console_effect("zpe > ", "32"));
        while (!currentLine.equals("exit")) {
            try {
                currentLine = in.readLine();
                // End of input or the word exit ends the whole process with status 0.
                if (currentLine == null || currentLine.equals("exit")) {
                    System.exit(0);
                }
                if (currentLine.equals("-h commands")) {
                    this.ListCommands();
                    System.out.print(HelperFunctions.set_console_effect("zpe > ", "32"));
                    continue;
                }
                // A blank line just prompts again.
                if (currentLine.equals("")) {
                    System.out.print(HelperFunctions.set_console_effect("zpe > ", "32"));
                    continue;
                }
                // A line like $x = 1 only declares, so $x becomes a global that a later print($x)
                // can read. A line mixing statements runs as main and keeps nothing.
                interpreter_run_main_function(currentLine, true);
                System.out.print(HelperFunctions.set_console_effect("zpe > ", "32"));
            } catch (IOException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                // An error in a line ends that line, not the shell.
                this.PrintError(e.getMessage());
                System.out.print(HelperFunctions.set_console_effect("zpe > ", "32"));
            }
        }
    }

    /**
     * A way of writing a program in blocks at runtime. Differs from the input function in that this permits
     * for multiple lines to be run by a program. This operates with each instance being the same as a function
     * invocation. Each of these instances can thus have it's own functions, defined variables etc.
     */
    public void MultiLineInterpreter() {
        // Lines are gathered until a blank line; the block then runs once as the body of a main
        // function and is discarded.
        String currentLine = "";
        InputStreamReader converter = new InputStreamReader(System.in);
        BufferedReader in = new BufferedReader(converter);
        startup_add_all_plugins();
        System.out.print("zpe > ");
        String currentLines = "";
        while (!currentLine.equals("exit")) {
            try {
                currentLine = in.readLine();
                if (currentLine == null || currentLine.equals("exit")) {
                    System.exit(0);
                }
                if (currentLine.equals("-h commands")) {
                    this.ListCommands();
                    System.out.print("zpe > ");
                    continue;
                }
                if (currentLine.equals("")) {
                    // keep is false, so a block made only of declarations still runs as main
                    // instead of adding them globally.
                    interpreter_run_main_function(currentLines);
                    currentLines = "";
                    System.out.print("zpe > ");
                    continue;
                }
                // A newline is added back after each line, so the parser sees the line breaks the
                // user typed.
                currentLines += currentLine + "\n";
                System.out.print("zpe > ");
            } catch (IOException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                // An error in a block ends that block, not the shell.
                this.PrintError(e.getMessage());
                currentLines = "";
                System.out.print("zpe > ");
            }
        }
    }

    /**
     * A method of writing a program at runtime. The idea with this style of running a program is that programs
     * can be written to be executed at a later time.
     */
    public void ProgramModeInterpreter() {
        // Lines are gathered across runs. A blank line runs everything typed so far, and only
        // -clear empties it, so each run replays the whole program from the start.
        String currentLine = "";
        InputStreamReader converter = new InputStreamReader(System.in);
        BufferedReader in = new BufferedReader(converter);
        startup_add_all_plugins();
        System.out.print("zpe > ");
        String currentLines = "";
        while (!currentLine.equals("exit")) {
            try {
                currentLine = in.readLine();
                if (currentLine == null || currentLine.equals("exit")) {
                    System.exit(0);
                }
                if (currentLine.equals("-h commands")) {
                    this.ListCommands();
                    System.out.print("zpe > ");
                    continue;
                }
                if (currentLine.equals("")) {
                    // Each run parses the whole program again, constants too.
                    compiler_constants_list.clear();
                    // Without the reset, the constants map would still hold names from the last
                    // run, and declaring one again would end the process as a constant
                    // reassignment.
                    STARTUP_ADD_CONSTANTS_DONE = false;
                    interpreter_run_main_function(currentLines);
                    System.out.print("zpe > ");
                    continue;
                }
                // Checked after the blank-line case. The gathered lines are dropped, but functions
                // and globals registered by earlier runs stay in the engine.
                if (currentLine.equals("-clear")) {
                    currentLines = "";
                    this.Print();
                    this.Print("Program lines cleared");
                    this.Print();
                    System.out.print("zpe > ");
                    continue;
                }
                currentLines += currentLine + "\n";
                System.out.print("zpe > ");
            } catch (IOException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                // An error in the program ends that run, not the shell.
                this.PrintError(e.getMessage());
                // The gathered lines are kept after an error, so the user can add to them or clear
                // them with -clear.
                System.out.print("zpe > ");
            }
        }
    }

    /**
     * A short documentation string for ZPE.
     *
     * @return
     */
    public String ZPE_Main_Documentation() {
        String s = "The Zenith Parsing Engine (ZPE) is a backend parsing engine that can indeed be run on it's own. ZPE has some core functionalities "
                + "built in that permit it to run this way. \n"
                + "ZPE can be extended by building a set of functionalities around it. \n"
                + "It also supports a range of features including lists and sets, functions, internal function declaration, conditional statements, loops, parameters, optional parameters, variables, variable to variable assignment, variable to function assignment and much more. \n\n"
                + "There is more on my website at https://www.zpe-docs.example/projects/zenith/.";
        return s;
    }

    /**
     * Prints all of the command strings possible and all of the function libraries available that have been imported.
     */
    public void ListCommands() {
        // Lists, all on standard output: aliases; built-in commands grouped by category with the
        // level each needs; global objects made from libraries; and plugin commands.
        this.Print("");
        this.Print("Zenith Engine aliases");
        this.Print("");
        for (String s : Aliases) {
            // Each alias is shown with its target, for example print => std_out;.
            this.Print("  " + s + " => " + internalAliases.get(s) + ";");
        }
        this.Print("");
        this.Print("");
        // The count is the number of registrations made at startup, which equals the list length
        // as long as no id is repeated.
        this.Print("Zenith Engine functions (" + CommandCount + " available):");
        this.Print("");
        String lastCategory = "";
        for (String s : Commands) {
            String permission_level = builtInCmds.get(s).RequiredPermissionLevel() + "";
            // A heading is printed whenever the category differs from the one before, so commands
            // must be registered grouped by category. A category split by another prints its
            // heading twice.
            if (!lastCategory.equals(builtInCmds.get(s).Category())) {
                lastCategory = builtInCmds.get(s).Category();
                // Headings go to System.out directly, so they skip the .0 trimming that Print
                // applies.
                System.out.println();
                System.out.println("  " + lastCategory + " functions");
                System.out.println();
            }
            this.Print("    " + s + " [" + permission_level + "]" + ";");
        }
        this.Print("");
        this.Print("");
        this.Print("Imported ZenLang libraries");
        this.Print("");
        // Globals whose names start with # are skipped. Any global holding a ZPEObject is listed
        // with its members that are public (scope 1) functions; include_library stores each
        // library this way, under $ plus its name.
        for (String s : this.globalFunction.localVariableMap.keySet()) {
            if (s.startsWith("#")) {
                continue;
            }
            if (this.globalFunction.localVariableMap.get(s).getValue() instanceof ZPEObject) {
                ZPEObject obj = (ZPEObject) this.globalFunction.localVariableMap.get(s).getValue();
                this.Print("  " + s);
                for (String var : obj.variables.keySet()) {
                    if (obj.variables.get(var).getValue() instanceof ZPEFunction) {
                        ZPEFunction func = (ZPEFunction) obj.variables.get(var).getValue();
                        if (func.scope == 1) {
                            this.Print("     " + func.name);
                        }
                    }
                }
            }
        }
        this.Print("");
        this.Print("");
        this.Print("Imported Java function commands");
        this.Print("");
        // customCmds holds the plugin functions that AddZenithFunction admitted.
        for (String s : customCmds.keySet()) {
            this.Print("  " + s);
        }
        this.Print("");
        this.Print("");
    }

    /**
     * Returns a string array of all of the tokens and their names.
     *
     * @param code
     * @return
     */
    public String[] ParseToString(String code) {
        // Tokenises the code without building a tree and returns each symbol's name. The first
        // nextSymb loads the first token, and -2 marks the end of input.
        parser = new ZenithParser(code, this.caseInsensitive, new YASSByteCodes(custom_modules.keySet()), true, SUBSEQUENT_COMPILER_CHARS, single_line_comment_strings, multi_line_comment_strings);
        ArrayList<String> out = new ArrayList();
        nextSymb();
        int pos = 0;
        while (parser.GetCurrentSymbol() != -2) {
            // YASSByteCodes is built from the custom module names, so module keywords are named by
            // the same table the parser uses.
            YASSByteCodes b = new YASSByteCodes(custom_modules.keySet());
            out.add(b.SymbolToString(parser.GetCurrentSymbol()));
            nextSymb();
        }
        // The array follows the order of the tokens in the code.
        String[] arr = new String[out.size()];
        for (String s : out) {
            arr[pos++] = s;
        }
        return arr;
    }

    /**
     * Returns an array of the symbol references.
     *
     * @param code
     * @return
     */
    public byte[] ParseToBytes(String code) {
        // Same walk as ParseToString, but keeps the raw symbol codes. The output only makes sense
        // with a YASSByteCodes table built from the same custom modules.
        parser = new ZenithParser(code, this.caseInsensitive, new YASSByteCodes(custom_modules.keySet()), true, SUBSEQUENT_COMPILER_CHARS, single_line_comment_strings, multi_line_comment_strings);
        ArrayList<Byte> out = new ArrayList();
        nextSymb();
        int pos = 0;
        while (parser.GetCurrentSymbol() != -2) {
            out.add(parser.GetCurrentSymbol());
            nextSymb();
        }
        byte[] arr = new byte[out.size()];
        for (byte s : out) {
            arr[pos++] = s;
        }
        return arr;
    }

    /**
     * Interface to add a Zenith converter to ZPE and add it converter list
     *
     * @param c
     */
    public void AddZenithConverter(ZenithConverter c) {
        // A converter with the same LanguageName as an earlier one replaces it.
        this.conversions.put(c.LanguageName(), c);
    }

    /**
     * Runs a single function.
     *
     * @param name
     * @param parameters
     * @return
     */
    public Object RunInternalFunction(String name, Object[] parameters) {
        // These names are refused by throwing, as interpreter_throw_error always does, so the call
        // below is never reached for them.
        if (name.equals("return")) {
            this.interpreter_throw_error("Internal function " + name + " cannot be accessed.");
        } else if (name.equals("is_set")) {
            this.interpreter_throw_error("Internal function " + name + " cannot be accessed.");
        } else if (name.equals("unset")) {
            this.interpreter_throw_error("Internal function " + name + " cannot be accessed.");
        } else if (name.equals("!")) {
            this.interpreter_throw_error("Internal function " + name + " cannot be accessed.");
        }
        // A new empty AST is passed as the argument chain, so commands that read argument names
        // see none; the call is not chained.
        return interpreter_evaluate_function(name, parameters, false, new AST());
    }

    /**
     * Opens and returns the contents of a file.
     *
     * @param filename
     * @return
     * @throws IOException
     */
    public String HelperFunctionReadFile(String filename) throws IOException {
        // The file is read as UTF-8.
        return HelperFunctions.ReadFileAsString(filename, "UTF-8");
    }

    /**
     * Throws a ZPE error. This can be interpreter caught.
     *
     * @param message
     */
    public void ThrowZenithError(String message) {
        // Marks errorEncountered and throws a RuntimeException, which the interactive shells catch
        // and print.
        this.interpreter_throw_error(message);
    }

    /**
     * Moves to the next symbol in the parser.
     */
    void nextSymb() {
        // Every compiler method shares the parser field, so each nextSymb moves the position for
        // all of them; a method that only peeks must not step.
        parser.GetNextSymbol();
    }
    // COMPILER
    // COMPILER
    // COMPILER
    // COMPILER
    // COMPILER
    // COMPILER
    // COMPILER
    // COMPILER
    // COMPILER
    // COMPILER
    // COMPILER
    // COMPILER
    // COMPILER
    // COMPILER
    // COMPILER
    // COMPILER
    // COMPILER
    // COMPILER
    // COMPILER
    // COMPILER
    // COMPILER

    /**
     * Loads a script into the parser and the compiler. Prepares it for being run.
     *
     * @param code
     */
    private void compiler_load_program(String code) {
        // Empty code returns at once and leaves the previous program's functions and globals in
        // place.
        if (code.length() == 0) {
            return;
        }
        // A fresh parser starts at the first character of the new code.
        parser = new ZenithParser(code, this.caseInsensitive, new YASSByteCodes(custom_modules.keySet()), true, SUBSEQUENT_COMPILER_CHARS, single_line_comment_strings, multi_line_comment_strings);
        // Globals and functions are reset for the new program, but PrototypeStructureMap and
        // structureMap are not, so structures from an earlier load remain.
        globalFunction.localVariableMap.clear();
        Date date = new Date();
        startTime = date;
        // Constants are built once per engine unless a caller clears the done flag, so
        // SCRIPT_START_TIME keeps the time of the first load.
        startup_add_constants();
        functionMap.clear();
        AST rootNode = compiler_to_AST();
        // Only a parse that reported no error counts. A failure prints a short message and leaves
        // functions and globals empty.
        if (((Integer) rootNode.value).intValue() > -2 && !errorEncountered) {
            boolean functions = false;
            // Looks for a function or threaded function declared at the top level of this file
            // itself. Functions brought in by includes do not count, so a file of includes and
            // plain statements is still run as main.
            for (AST n = rootNode.right; n != null; n = n.right) {
                functions = functions || (n.type == FUNCTION || n.type == THREADED) && !includedNodes.contains(n);
            }
            // A file without functions runs as main, so its assignments are not run as globals first.
            interpreter_global_traverse_inner(rootNode.right, functions);
            // For example, print(1) declares no function, so it is parsed again as function main()
            // print(1) followed by end function. That text declares one, so the recursion goes
            // only one level.
            if (!functions) {
                // The wrapped copy defines the file's constants again.
                compiler_constants_list.clear();
                // Structures and aliases registered by the first pass stay; the second pass clears
                // functions and globals again.
                STARTUP_ADD_CONSTANTS_DONE = false;
                compiler_load_program("function main() " + code + "\nend function");
                return;
            }
        } else {
            // This message goes to standard output, while compiler errors go to standard error.
            this.Print("Unsuccessful compile.");
        }
    }

    /**
     * Converts a ZPE script from raw text into an abstract syntax tree.
     *
     * @return
     */
    private AST compiler_to_AST() {
        // The flag is cleared for each parse, so a failure in an earlier parse does not fail this
        // one.
        errorEncountered = false;
        // Loads the first token. Each statement parser leaves the current token on its own last
        // token, and the nextSymb at the bottom of the loop steps past it.
        nextSymb();
        boolean failed = false;
        AST rootNode = new AST();
        rootNode.id = "Program";
        // 0 marks success; callers test for a value above -2.
        rootNode.value = 0;
        AST currentNode = rootNode;
        while (parser.GetCurrentSymbol() != -2) {
            // A reserved word cannot begin a statement. The parse stops here with a message
            // instead of ending the process.
            if (parser.GetCurrentSymbol() == RESERVED) {
                this.PrintError("Error in syntax at character " + parser.GetProgramCounter() + ". Zenith Engine found an unexpected symbol: \"" + parser.GetCurrentWord() + "\".");
                failed = true;
                break;
            }
            currentNode.right = compiler_to_node();
            // A statement can return a chain; an include, for example, returns every statement of
            // its file. The chain's tail is found before the next statement is linked.
            while (currentNode.right != null) {
                currentNode = currentNode.right;
            }
            // Running out of tokens inside a statement means it was left unfinished.
            if (parser.GetCurrentSymbol() == -2) {
                this.PrintError("Invalid symbol or word: " + parser.GetCurrentWord() + " at character " + parser.GetProgramCounter() + ".");
                failed = true;
                break;
            }
            nextSymb();
        }
        if (failed) {
            rootNode.value = -2;
            return rootNode;
        }
        return rootNode;
    }

    /**
     * Statements are parsed with dot chaining allowed.
     */
    private AST compiler_to_node() {
        return compiler_to_node(true);
    }

    /**
     * Converts a line of a ZPE script to an abstract syntax tree node.
     *
     * @param dot
     * @return
     */
    private AST compiler_to_node(boolean dot) {
        // Reaching the end of input where a statement is expected means a block was never closed;
        // this ends the process.
        if (parser.GetCurrentSymbol() == -2) {
            this.compiler_throw_syntax_error("END", "BLOCK");
        }
        // The peeks are read once, before any token is consumed, and every test below uses them.
        int peek1 = parser.PeekAhead(1);
        int peek2 = parser.PeekAhead(2);
        int peek3 = parser.PeekAhead(3);
        // For example, $ x = ... is a VAR, then a name, then ASSIGN, so ASSIGN is two tokens
        // ahead; a scope word in front pushes it to three ahead.
        boolean var_assign = (parser.GetCurrentSymbol() == VAR || parser.GetCurrentSymbol() == CONSTANT) && peek2 == ASSIGN;
        // A type word followed by a name and = declares a typed variable.
        boolean type_assign = is_type(parser.GetCurrentSymbol()) && peek1 == NAME && peek2 == ASSIGN;
        boolean scope_assign = is_scope(parser.GetCurrentSymbol()) && (peek1 == VAR || peek1 == CONSTANT) && peek3 == ASSIGN;
        // A bare name followed by = assigns to a member after -> or, in typed mode, to a typed
        // variable; compiler_assign rejects any other case.
        boolean name_assign = parser.GetCurrentSymbol() == NAME && peek1 == ASSIGN;
        // @doc is checked first, so documentation can precede any statement, which is then parsed
        // with the text attached.
        if (parser.GetCurrentSymbol() == AT) {
            return compiler_at();
        }
        if (parser.GetCurrentSymbol() == INCLUDES) {
            return compiler_includes();
        } else if (type_assign || var_assign || scope_assign || name_assign) {
            return compiler_assign();
        } else if (parser.GetCurrentSymbol() == RETURN) {
            return compiler_return();
        } else if (parser.GetCurrentSymbol() == BREAK) {
            return compiler_break();
        } else if (parser.GetCurrentSymbol() == FUNCTION || (parser.GetCurrentSymbol() == PRIVATE || parser.GetCurrentSymbol() == PUBLIC) && peek1 == FUNCTION || (parser.GetCurrentSymbol() == THREADED && peek1 == FUNCTION)) {
            //conditional for if function declaration
            return compiler_function();
        } else if (parser.GetCurrentSymbol() == STRUCTURE || (parser.GetCurrentSymbol() == PRIVATE || parser.GetCurrentSymbol() == PUBLIC) && peek1 == STRUCTURE) {
            //conditional for if object declaration
            return compiler_structure();
        } else if (parser.GetCurrentSymbol() == TRY) {
            return compiler_try();
        } else if (parser.GetCurrentSymbol() == IF) {
            return compiler_if();
        } else if (parser.GetCurrentSymbol() == WHEN || parser.GetCurrentSymbol() == SWITCH) {
            return compiler_when();
        } else if (parser.GetCurrentSymbol() == WHILE) {
            return compiler_while();
        } else if (parser.GetCurrentSymbol() == DO) {
            return compiler_do_while();
        } else if (parser.GetCurrentSymbol() == LOOP && parser.PeekAhead() == UNTIL) {
            return compiler_loop_until();
        } else if (parser.GetCurrentSymbol() == FOR && peek1 == EACH) {
            // for followed by each is tested before plain for, so a for each never reaches
            // compiler_for.
            return compiler_foreach();
        } else if (parser.GetCurrentSymbol() == FOR) {
            return compiler_for();
        } else {
            AST out = new AST();
            // These four forms are the tokens VAR ++ name or VAR name ++, and the same with --.
            // The pre forms look one token ahead and the post forms two.
            if (parser.GetCurrentSymbol() == VAR && peek1 == INCREMENT) {
                out = compiler_pre_increment();
            } else if (parser.GetCurrentSymbol() == VAR && peek1 == DECREMENT) {
                out = compiler_pre_decrement();
            } else if (parser.GetCurrentSymbol() == VAR && peek2 == INCREMENT) {
                out = compiler_post_increment();
            } else if (parser.GetCurrentSymbol() == VAR && peek2 == DECREMENT) {
                out = compiler_post_decrement();
            } else if (parser.GetCurrentSymbol() == VAR || (this.typed && (parser.GetCurrentSymbol() == NAME && peek1 != LBRA)) || (parser.GetPreviousSymbol() == ACCESSOR && parser.GetCurrentSymbol() == NAME && peek1 != LBRA) || parser.GetCurrentSymbol() == THIS) {
                out = compiler_var();
            } else if (parser.GetCurrentSymbol() == FUNCTION || parser.GetCurrentSymbol() == THREADED) {
                out = compiler_function();
            } else if (parser.GetCurrentSymbol() == CONSTANT) {
                out = compiler_const();
            } else if (parser.GetCurrentSymbol() == NAME && (peek1 == LBRA || parser.GetCurrentWord().equals("echo")) || (parser.GetCurrentSymbol() == VAR && peek2 == LBRA)) {
                out = compiler_name();
            } else if (parser.GetCurrentSymbol() == LSQBR) {
                // [ starts a list or associative array, and { starts an anonymous object.
                out = compiler_list();
            } else if (parser.GetCurrentSymbol() == LBRACE) {
                out = compiler_object();
            } else if (parser.GetCurrentSymbol() == NEW) {
                out = compiler_new();
            } else if (parser.GetCurrentSymbol() == CUSTOM_MODULE) {
                // The custom module parses its own syntax from here, through
                // compiler_custom_keyword.
                out = compiler_custom_keyword();
            } else if (parser.GetCurrentSymbol() == MINUS) {
                // A minus before a literal becomes a leaf of the literal's own type whose text
                // carries the sign, so - 3 gives a leaf with text -3.
                nextSymb();
                out.type = parser.GetCurrentSymbol();
                out.value = "-" + parser.GetCurrentWord();
            } else {
                // Any other token becomes a leaf holding its own symbol and text;
                // interpreter_get_value later turns the text into a number where it looks numeric.
                out.type = parser.GetCurrentSymbol();
                out.value = parser.GetCurrentWord();
            }
            // A dot chain that follows a member is parsed inside the accessor node, applied to
            // that member.
            out = compiler_accessor_expression(out);
            // dot is false when the caller applies the dot chain itself, as
            // compiler_accessor_expression does for a member.
            if (dot) {
                out = compiler_dot_expression(out);
            }
            return out;
        }
    }

    private AST compiler_dot_expression(AST out) {
        // Accepts the dot either as the next token or as the current one; it steps onto it in the
        // first case and past it in both.
        if (parser.PeekAhead() == DOT || parser.GetCurrentSymbol() == DOT) {
            if (parser.PeekAhead() == DOT) {
                nextSymb();
            }
            nextSymb();
            if (parser.GetCurrentSymbol() == NAME) {
                // A chain like $s.f(1) becomes a call to f whose argument chain starts with $s.
                // The receiver is linked before the call's own arguments, so it is evaluated as
                // the first argument, giving f($s, 1).
                AST func = compiler_name();
                AST params = (AST) func.value;
                // A call with no arguments has a lone PARAMETERS node, which is dropped so the
                // receiver becomes the only argument.
                out.right = params.type == PARAMETERS && params.right == null ? null : params;
                func.value = out;
                // chained lets Mode 3 built-in commands check their minimum argument count, which
                // includes the receiver.
                func.chained = true;
                out = func;
            } else {
                this.compiler_throw_syntax_error("NAME", "DOT");
            }
            // Repeats for further dots, so $a.f().g() becomes g(f($a)).
            out = compiler_dot_expression(out);
        }
        return out;
    }

    private AST compiler_accessor_expression(AST out) {
        // $o->name becomes an ACCESSOR node with the object in middle and the member in value, the
        // member parsed without a dot chain. A further -> in the member nests another ACCESSOR
        // inside the value.
        if (parser.PeekAhead() == ACCESSOR || parser.GetCurrentSymbol() == ACCESSOR) {
            if (parser.PeekAhead() == ACCESSOR) {
                nextSymb();
            }
            AST n = new AST();
            n.type = ACCESSOR;
            n.middle = out;
            nextSymb();
            n.value = compiler_to_node(false);
            // The dot chain is applied to the member alone, so it calls functions on the member's
            // value.
            AST x = compiler_dot_expression((AST) n.value);
            n.value = x;
            return n;
        }
        return out;
    }

    private AST compiler_at() {
        String docs = "";
        if (parser.GetCurrentSymbol() == AT) {
            nextSymb();
            // Only doc may follow @; any other word ends the process as a syntax error.
            if (!parser.GetCurrentWord().equals("doc")) {
                this.compiler_throw_syntax_error("DOC", "DOCUMENTATION");
            }
            nextSymb();
            docs = parser.GetCurrentWord();
            nextSymb();
        }
        AST node = this.compiler_to_node();
        node.documentation = docs;
        return node;
    }

    /**
     * Returns a pre increment abstract syntax tree node.
     *
     * @return
     */
    private AST compiler_pre_increment() {
        // Expects VAR ++ name. The node holds the $-prefixed name, and the current token is left
        // on the name.
        if (parser.GetCurrentSymbol() != VAR) {
            this.compiler_throw_syntax_error("VAR", "PRE_INCREMENT");
        }
        nextSymb();
        if (parser.GetCurrentSymbol() != INCREMENT) {
            this.compiler_throw_syntax_error("INCREMENT", "PRE_INCREMENT");
        }
        nextSymb();
        String name = "$" + parser.GetCurrentWord();
        AST output = new AST();
        output.id = name;
        output.type = PRE_INCREMENT;
        return output;
    }

    /**
     * Returns a post increment abstract syntax tree node.
     *
     * @return
     */
    private AST compiler_post_increment() {
        // Expects VAR name ++. The current token ends on the ++, so the caller's step moves past
        // it.
        if (parser.GetCurrentSymbol() != VAR) {
            this.compiler_throw_syntax_error("VAR", "POST_INCREMENT");
        }
        nextSymb();
        String name = "$" + parser.GetCurrentWord();
        AST output = new AST();
        output.id = name;
        output.type = POST_INCREMENT;
        nextSymb();
        return output;
    }

    /**
     * Returns a pre decrement abstract syntax tree node.
     *
     * @return
     */
    private AST compiler_pre_decrement() {
        // Mirrors compiler_pre_increment with --.
        if (parser.GetCurrentSymbol() != VAR) {
            this.compiler_throw_syntax_error("VAR", "PRE_DECREMENT");
        }
        nextSymb();
        if (parser.GetCurrentSymbol() != DECREMENT) {
            this.compiler_throw_syntax_error("DECREMENT", "PRE_DECREMENT");
        }
        nextSymb();
        String name = "$" + parser.GetCurrentWord();
        AST output = new AST();
        output.id = name;
        output.type = PRE_DECREMENT;
        return output;
    }

    /**
     * Returns a post decrement abstract syntax tree node.
     *
     * @return
     */
    private AST compiler_post_decrement() {
        // Mirrors compiler_post_increment with --.
        if (parser.GetCurrentSymbol() != VAR) {
            this.compiler_throw_syntax_error("VAR", "POST_DECREMENT");
        }
        nextSymb();
        String name = "$" + parser.GetCurrentWord();
        AST output = new AST();
        output.id = name;
        output.type = POST_DECREMENT;
        nextSymb();
        return output;
    }

    /**
     * Returns a constant abstract syntax tree node.
     *
     * @return
     */
    private AST compiler_const() {
        // The word after the constant symbol is looked up in the constants map, and its stored
        // text becomes the node's value. An unknown name gives a null value, and the node keeps
        // the default AST type.
        nextSymb();
        AST n = new AST();
        n.value = compiler_constants_list.get(parser.GetCurrentWord());
        return n;
    }

    /**
     * Returns a variable abstract syntax tree node.
     *
     * @return
     */
    private AST compiler_var() {
        // name marks the forms kept without a $ prefix: a member named after ->, and this.
        boolean name = false;
        AST n = new AST();
        // A by-reference parameter such as &$x gets VAR_BY_REF, which
        // interpreter_bind_defaults_and_references looks for to tie it to the caller's variable.
        if (parser.GetCurrentSymbol() == VAR_BY_REF) {
            nextSymb();
            n.type = VAR_BY_REF;
        } else if (parser.GetCurrentSymbol() == VAR) {
            nextSymb();
            n.type = VAR;
        } else if (parser.GetPreviousSymbol() == ACCESSOR && parser.GetCurrentSymbol() == NAME) {
            name = true;
            n.type = VAR;
        } else if (parser.GetCurrentSymbol() == THIS) {
            name = true;
            n.type = THIS;
        } else if (parser.GetCurrentSymbol() == NAME) {
            // The bare name of a typed variable
            n.type = VAR;
        }
        if (!name) {
            // Variables are keyed with a leading $, for example $count, which is also how
            // compiler_assign stores them.
            n.id = "$" + parser.GetCurrentWord();
        } else {
            n.id = parser.GetCurrentWord();
        }
        // $l[i] becomes INDEX_GET with the index expression in value. Two steps move from the name
        // past [ to the index, and the step after the index must land on ].
        if (parser.PeekAhead() == LSQBR) {
            AST output = new AST();
            output.type = INDEX_GET;
            output.id = n.id;
            nextSymb();
            nextSymb();
            output.value = compiler_expression(false);
            nextSymb();
            if (parser.GetCurrentSymbol() != RSQBR) {
                this.compiler_throw_syntax_error("RSQBRACKET", "VARIABLE");
            }
            // $l[i] = v wraps the INDEX_GET as the left of an INDEX_SET whose value is v.
            if (parser.PeekAhead() == ASSIGN) {
                nextSymb();
                nextSymb();
                AST node = new AST();
                node.type = INDEX_SET;
                node.left = output;
                node.value = compiler_expression(false);
                return node;
            }
            return output;
        } else if (parser.PeekAhead() == LBRA || parser.PeekAhead() == PLUS || parser.PeekAhead() == MINUS) {
            if (parser.PeekAhead() == LBRA) {
                // $f(args) calls the function held in the variable; the node keeps the name in id
                // and the argument chain in value.
                n.type = LAMBDA_CALL;
                nextSymb();
                n.value = compiler_parameters(true);
                if (parser.GetCurrentSymbol() != RBRA) {
                    this.compiler_throw_syntax_error("RBRACKET", "VARIABLE");
                }
            } else if ((parser.PeekAhead() == PLUS || parser.PeekAhead() == MINUS) && parser.PeekAhead(2) == ASSIGN) {
                nextSymb();
                if (parser.GetCurrentSymbol() == PLUS) {
                    n.type = INCREMENT;
                } else {
                    n.type = DECREMENT;
                }
                nextSymb();
                if (parser.GetCurrentSymbol() != ASSIGN) {
                    this.compiler_throw_syntax_error("ASSIGN", "VARIABLE");
                }
                nextSymb();
                AST val = new AST();
                // A lone number, as in $x += 5, is kept as a literal leaf. Something like 5 * 2,
                // or any non-number, is parsed as an expression and evaluated at run time.
                if ((parser.GetCurrentSymbol() == INT || parser.GetCurrentSymbol() == DOUBLE) && !LAMPParser.is_maths_operator(parser.PeekAhead())) {
                    val.type = parser.GetCurrentSymbol();
                    val.value = parser.GetCurrentWord();
                } else {
                    val = compiler_expression(false);
                }
                n.value = val;
            }
        }
        return n;
    }

    /**
     * Returns importing of another ZPE file's code.
     *
     * @return
     */
    private AST compiler_includes() {
        AST out = new AST();
        this.nextSymb();
        // The path must be a string token; surrounding double quotes are removed before reading.
        if (parser.GetCurrentSymbol() != STRING) {
            this.compiler_throw_syntax_error("EXPECTED STRING", "INCLUDES");
        }
        String code = "";
        String file = parser.GetCurrentWord();
        if (parser.GetCurrentWord().startsWith("\"") && parser.GetCurrentWord().endsWith("\"")) {
            file = file.substring(1, file.length() - 1);
        }
        try {
            // The path is read as given; a read failure ends the process through the syntax error.
            code = HelperFunctions.ReadFileAsString(file, "utf-8");
        } catch (IOException e) {
            this.compiler_throw_syntax_error("Could not include " + parser.GetCurrentWord(), "INCLUDES");
            System.exit(1);
        }
        // The file is parsed in a parse-only engine that holds this engine's constants map itself,
        // so constants declared on either side are seen by the other. Its functions are not
        // registered anywhere yet.
        ZenithEngine zx = new ZenithEngine(false);
        zx.caseInsensitive = this.caseInsensitive;
        zx.compiler_constants_list = this.compiler_constants_list;
        // The included file is parsed with this engine's case setting and custom module names.
        zx.parser = new ZenithParser(code, this.caseInsensitive, new YASSByteCodes(custom_modules.keySet()), true, SUBSEQUENT_COMPILER_CHARS, single_line_comment_strings, multi_line_comment_strings);
        out = zx.compiler_to_AST();
        // Each top-level node of the included file is recorded, so compiler_load_program does not
        // count its functions when deciding whether to wrap the program in main.
        for (AST n = out.right; n != null; n = n.right) {
            includedNodes.add(n);
        }
        // Returns the whole chain of the file's statements, or null for an empty file;
        // compiler_to_AST walks to the chain's end before linking the next statement.
        return out.right;
    }

    /**
     * Returns an assign abstract syntax tree node.
     *
     * @return
     */
    private AST compiler_assign() {
        // Scope codes: 0 private, 1 public, 2 when neither word is given.
        byte scope = 2;
        if (parser.GetCurrentSymbol() == PRIVATE) {
            scope = 0;
            nextSymb();
        } else if (parser.GetCurrentSymbol() == PUBLIC) {
            scope = 1;
            nextSymb();
        }
        String name = "";
        boolean named = false;
        // Holds the declaring word's symbol for the type check below. In typed mode, a bare name
        // takes the type recorded when it was declared.
        byte initialType = parser.GetCurrentSymbol();
        boolean constant = false;
        // A typed variable is written and read by its bare name but held as "$" + name, the name
        // that compiler_var reads.
        if (is_type(parser.GetCurrentSymbol())) {
            // A typed variable gets the $ prefix like an ordinary variable, while its type is
            // recorded under the bare word.
            name = "$";
            nextSymb();
        } else if (parser.GetCurrentSymbol() == CONSTANT) {
            // Constants are kept under the bare name, with no prefix.
            constant = true;
            nextSymb();
        } else if (parser.GetCurrentSymbol() == VAR) {
            name = "$";
            nextSymb();
        } else if (parser.GetCurrentSymbol() == NAME) {
            if (this.typed) {
                // In typed mode, a bare name must have been declared with a type earlier in the
                // parse; otherwise it is a syntax error.
                if (!this.compiler_variable_types.containsKey(parser.GetCurrentWord())) {
                    this.compiler_throw_syntax_error("UNDEFINED VARIABLE", "ASSIGN");
                } else {
                    initialType = this.compiler_variable_types.get(parser.GetCurrentWord());
                    name = "$";
                }
            } else {
                // Untyped code allows a bare name on the left only as a member after ->, where it
                // is kept without $.
                if (parser.GetPreviousSymbol() != ACCESSOR) {
                    this.compiler_throw_syntax_error("UNEXPECTED NAME ASSIGNMENT", "ASSIGN");
                }
                named = true;
            }
        }
        name += parser.GetCurrentWord();
        // Declaring a constant that already exists ends the process. That is why callers that
        // parse the same code twice clear the map first.
        if (constant && this.compiler_constants_list.containsKey(name)) {
            this.compiler_throw_constant_error();
        }
        if (this.typed && is_type(initialType)) {
            // Types are remembered for the whole engine, keyed by bare name, and are not cleared
            // between parses.
            this.compiler_variable_types.put(parser.GetCurrentWord(), initialType);
        }
        nextSymb();
        if (parser.GetCurrentSymbol() != ASSIGN) {
            this.compiler_throw_syntax_error("ASSIGN", "ASSIGN");
        }
        byte checkType = 0;
        nextSymb();
        AST node = new AST();
        node.access = scope;
        node.type = ASSIGN;
        node.id = name;
        // A constant's value is the raw text of a single token, or of a minus and the token after
        // it, so -5 is stored as the text -5. No expression is parsed, and the node becomes
        // CONSTANT.
        if (constant) {
            // A negative number is two words, the minus and the number.
            String word = parser.GetCurrentWord();
            if (parser.GetCurrentSymbol() == MINUS) {
                nextSymb();
                word += parser.GetCurrentWord();
            }
            this.compiler_constants_list.put(name, word);
            node.value = word;
            node.type = CONSTANT;
            return node;
        }
        // The value is always an expression wrapper, whose value field holds the first real node.
        node.value = compiler_expression(false);
        // The declared type is checked against the kind of the first node of the value.
        checkType = ((AST) ((AST) node.value).value).type;
        // A member assignment, a bare name after ->, is given a left node of type FUNCTION.
        if (named && node.value != null) {
            node.left = new AST();
            node.left.type = FUNCTION;
        }
        // With typing on, a mismatch between the declared type and that first node's kind ends the
        // process; OBJECT_TYPE accepts any value.
        if (this.typed && !is_assigned_value_of_type(initialType, checkType)) {
            this.compiler_throw_type_error();
        }
        return node;
    }

    /**
     * Returns a return abstract syntax tree node.
     *
     * @return
     */
    private AST compiler_return() {
        // The value expression goes in left. A return is always parsed with an expression after
        // it.
        AST output = new AST();
        output.type = RETURN;
        nextSymb();
        output.left = compiler_expression(false);
        return output;
    }

    /**
     * Returns a break abstract syntax tree node.
     *
     * @return
     */
    private AST compiler_break() {
        // The current token stays on break itself.
        AST output = new AST();
        output.type = BREAK;
        return output;
    }

    /**
     * Returns a new abstract syntax tree node.
     *
     * @return
     */
    private AST compiler_new() {
        // new Name(args) becomes a STRUCTURE node with the name in id and the argument chain in
        // value; interpreter_get_value builds the object from it.
        nextSymb();
        if (parser.GetCurrentSymbol() != NAME) {
            this.compiler_throw_syntax_error("STRUCTURE", "NEW");
        }
        AST a = new AST();
        a.type = STRUCTURE;
        a.id = parser.GetCurrentWord();
        // The brackets are required even when there are no arguments.
        if (parser.PeekAhead() == LBRA) {
            nextSymb();
            a.value = compiler_parameters(true);
        } else {
            this.compiler_throw_syntax_error("LBRACKET", "NEW");
        }
        return a;
    }

    /**
     * Used by for each for $o->member: takes this or $name, then the ->, then one member parsed
     * without a dot chain. The node holds the object's name in id and has no middle, so
     * interpreter_accessor_evaluate looks that name up.
     */
    private AST compiler_accessor() {
        AST n = new AST();
        n.type = ACCESSOR;
        String before = "";
        if (parser.GetCurrentSymbol() != THIS) {
            if (parser.GetCurrentSymbol() != VAR) {
                this.compiler_throw_syntax_error("VAR", "NEW");
            }
            nextSymb();
            before = "$";
        }
        String name = before + parser.GetCurrentWord();
        nextSymb();
        if (parser.GetCurrentSymbol() != ACCESSOR) {
            this.compiler_throw_syntax_error("ACCESSOR", "ACCESSOR");
        }
        nextSymb();
        n.id = name;
        n.value = compiler_to_node(false);
        int t = ((AST) n.value).type;
        // An indexed member takes one more step before the check.
        if (t == INDEX_GET) {
            nextSymb();
        }
        // Only a variable, assignment, call, lambda call, nested accessor or index may follow the
        // ->.
        if (t != VAR && t != ASSIGN && t != NAME && t != LAMBDA_CALL && t != ACCESSOR && t != INDEX_GET) {
            this.compiler_throw_syntax_error("ASSIGN|NAME", "ACCESSOR");
        }
        return n;
    }

    /**
     * Returns an expression abstract syntax tree node.
     *
     * @param jump
     * @return
     */
    private AST compiler_expression(boolean jump) {
        // Builds the comparison and logical structure first, then looks for a conditional operator
        // after it.
        AST node = compiler_expression_join(jump);
        // cond ? a : b is stored as a QUESTION node in the expression's left, with the true branch
        // in its left and the false branch in its middle; the condition stays in value.
        if (parser.PeekAhead() == QUESTION) {
            // A condition whose top node is an arithmetic operator is refused.
            if (LAMPParser.is_maths_operator(((AST) node.value).type)) {
                this.compiler_throw_syntax_error("?", "EXPRESSION");
            }
            AST results = new AST();
            results.type = QUESTION;
            nextSymb();
            // Two steps move from the last token of the condition, past the ?, to the first token
            // of the true branch.
            nextSymb();
            results.left = compiler_expression(false);
            nextSymb();
            if (parser.GetCurrentSymbol() != COLON) {
                this.compiler_throw_syntax_error("COLON", "EXPRESSION");
            }
            nextSymb();
            results.middle = compiler_expression(false);
            node.left = results;
        }
        return node;
    }

    /**
     * Returns an joined expression abstract syntax tree node.
     *
     * @param jump
     * @return
     */
    private AST compiler_expression_join(boolean jump) {
        // The result is an EXPRESSION wrapper whose value is the parsed tree and whose type is set
        // at the end.
        AST node = new AST();
        node.type = EXPRESSION;
        int peek;
        do {
            AST t, m, l;
            // Reads an operand with its arithmetic and concatenation, then an optional comparison;
            // for example $a + 1 > 2 gives a comparison node whose left is the sum.
            t = this.compiler_expressions(jump, false);
            peek = parser.PeekAhead();
            if (LAMPParser.is_comparison(peek)) {
                nextSymb();
                m = new AST();
                m.type = parser.GetCurrentSymbol();
                m.left = t;
                // The right side of a comparison is one operand chain, read after stepping onto
                // it; it takes no comparison of its own.
                m.middle = this.compiler_expressions(true, true);
            } else {
                m = t;
            }
            node.value = m;
            peek = parser.PeekAhead();
            if (peek == VAR) {
                peek = parser.PeekAhead(2);
            }
            // A logical join links the comparison on its left with the rest of the expression,
            // which is parsed recursively. With three operands and two joins, the right side of
            // the first join holds the second join. An arithmetic node is never joined.
            if (LAMPParser.is_logical_join(peek) && !LAMPParser.is_maths_operator(m.type)) {
                nextSymb();
                l = new AST();
                l.type = parser.GetCurrentSymbol();
                l.left = m;
                l.right = (AST) compiler_expression_join(true).value;
                node.value = l;
                peek = parser.PeekAhead();
            } else {
                break;
            }
        } while (LAMPParser.is_logical_join(peek));
        AST inner = null;
        // A bracketed value is unwrapped to its innermost content to decide the expression's kind.
        if (((AST) node.value).type == LBRA) {
            inner = (AST) node.value;
            while (inner != null && inner.type == LBRA) {
                inner = (AST) inner.value;
            }
        }
        // Only a value that is a bracket around a comparison or join is marked LOGICAL. Every
        // other value, including a comparison written without brackets, is marked MATHEMATICAL.
        if (inner != null && (LAMPParser.is_logical_join(inner.type) || LAMPParser.is_comparison(inner.type))) {
            node.type = LOGICAL_EXPRESSION;
        } else {
            node.type = MATHEMATICAL_EXPRESSION;
        }
        return node;
    }

    /**
     * Returns an expressions abstract syntax tree node.
     *
     * @param jump
     * @param single
     * @return
     */
    private AST compiler_expressions(boolean jump, boolean single) {
        // expr is used only when an arithmetic operator follows the operand.
        AST expr = new AST();
        // jump is true when the caller's current token is the one before the operand.
        if (jump) {
            nextSymb();
        }
        AST n = new AST();
        int peek1 = parser.PeekAhead(1);
        int peek2 = parser.PeekAhead(2);
        if (parser.GetCurrentSymbol() == VAR && peek1 == INCREMENT) {
            n = compiler_pre_increment();
        } else if (parser.GetCurrentSymbol() == VAR && peek1 == DECREMENT) {
            n = compiler_pre_decrement();
        } else if (parser.GetCurrentSymbol() == VAR && peek2 == INCREMENT) {
            n = compiler_post_increment();
        } else if (parser.GetCurrentSymbol() == VAR && peek2 == DECREMENT) {
            n = compiler_post_decrement();
        } else if (parser.GetCurrentSymbol() != VAR && (!this.typed || (parser.GetCurrentSymbol() != NAME || peek1 == LBRA))) {
            if (parser.GetCurrentSymbol() == FUNCTION || parser.GetCurrentSymbol() == THREADED) {
                n = compiler_function();
            } else if (parser.GetCurrentSymbol() == CONSTANT) {
                n = compiler_const();
            } else if (parser.GetCurrentSymbol() == NAME || (parser.GetCurrentSymbol() == VAR && peek2 == LBRA) || (parser.GetCurrentSymbol() == IMAGE_TYPE && peek1 == LBRA)) {
                // 126: the type word "image" followed by "(" calls the image command.
                n = compiler_name();
            } else if (parser.GetCurrentSymbol() == LSQBR) {
                n = compiler_list();
            } else if (parser.GetCurrentSymbol() == LBRACE) {
                n = compiler_object();
            } else if (parser.GetCurrentSymbol() == NEW) {
                n = compiler_new();
            } else if (parser.GetCurrentSymbol() == HEXADECIMAL) {
                // hexadecimal literal
                n.type = INT;
                // 0x1F drops its two-character prefix and parses 1F in base 16, giving 31; the
                // value must fit in an int, or parsing throws.
                n.value = Integer.parseInt(parser.GetCurrentWord().substring(2), 16);
            } else if (parser.GetCurrentSymbol() == OCTAL) {
                // octal literal
                n.type = INT;
                // 017 drops its leading 0 and parses 17 in base 8, giving 15.
                n.value = Integer.parseInt(parser.GetCurrentWord().substring(1), 8);
            } else if (parser.GetCurrentSymbol() == LBRA) {
                n.type = parser.GetCurrentSymbol();
                // A bracket holding a ?: keeps the whole expression, whose left holds the branches.
                AST e = compiler_expression(true);
                // Otherwise only the inner tree is kept. The step after it moves onto the closing
                // bracket.
                n.value = e.left == null ? e.value : e;
                nextSymb();
            } else if (parser.GetCurrentSymbol() == MINUS && (peek1 == VAR || peek1 == LBRA)) {
                // A minus before a variable or a bracket takes its value from 0, the two kept as a bracket.
                AST minus = new AST();
                minus.type = MINUS;
                minus.left = new AST();
                minus.left.type = INT;
                // For example, -$x becomes a bracket holding MINUS with 0 on the left and $x on
                // the right, so it is evaluated as 0 - $x.
                minus.left.value = "0";
                nextSymb();
                if (parser.GetCurrentSymbol() == VAR) {
                    minus.right = compiler_var();
                } else {
                    AST e = compiler_expression(true);
                    minus.right = new AST();
                    minus.right.type = LBRA;
                    minus.right.value = e.left == null ? e.value : e;
                    nextSymb();
                }
                n.type = LBRA;
                n.value = minus;
            } else if (parser.GetCurrentSymbol() == MINUS) {
                nextSymb();
                // A minus before a literal is folded into the literal's text, so - 2.5 becomes a
                // leaf whose text is -2.5.
                n.type = parser.GetCurrentSymbol();
                n.value = "-" + parser.GetCurrentWord();
            } else {
                n.type = parser.GetCurrentSymbol();
                n.value = parser.GetCurrentWord();
            }
        } else {
            // Variables, bare typed names included, are parsed by compiler_var, which also handles
            // indexing, calls and the += forms.
            n = compiler_var();
        }
        // Only the last peek is used. It is read again after each chain step, because each step
        // may move the current token.
        int peek = parser.PeekAhead();
        n = compiler_accessor_expression(n);
        peek = parser.PeekAhead();
        n = compiler_dot_expression(n);
        peek = parser.PeekAhead();
        // a & b makes a CONCAT node whose right is the whole remaining expression, so everything
        // after the & is joined to a.
        if (peek == CONCAT || parser.GetCurrentSymbol() == CONCAT) {
            if (peek == CONCAT) {
                nextSymb();
            }
            AST concat = new AST();
            concat.type = CONCAT;
            concat.left = n;
            concat.right = compiler_expression(true);
            n = concat;
        }
        // An operator after the operand takes the operand as its left and parses everything after
        // it as its right, so a run of operators nests to the right.
        if (LAMPParser.is_maths_operator(peek) || peek == DECREMENT) {
            expr.left = n;
            nextSymb();
            // A -- token after an operand is read as a subtraction, with the right side read from
            // the current token without stepping.
            if (peek != DECREMENT) {
                expr.type = parser.GetCurrentSymbol();
                expr.right = compiler_expressions(true, false);
            } else {
                expr.type = MINUS;
                expr.right = compiler_expressions(false, false);
            }
            // A & after the last operand joins the whole arithmetic (kept as a MATHEMATICAL_EXPRESSION
            // until the outermost operator), not that operand alone.
            if (expr.right.type == CONCAT) {
                // For example, in 1 + 2 & x the right side comes back as CONCAT(2, x). This turns
                // it into a CONCAT whose left is a MATHEMATICAL_EXPRESSION holding 1 + 2 and whose
                // right is x.
                AST join = expr.right;
                expr.right = join.left.type == MATHEMATICAL_EXPRESSION ? (AST) join.left.value : join.left;
                join.left = new AST();
                join.left.type = MATHEMATICAL_EXPRESSION;
                join.left.value = expr;
                return join;
            }
            return expr;
        } else {
            return n;
        }
    }

    private AST compiler_custom_keyword() {
        AST node = new AST();
        // The word is one of custom_modules' keys, since the parser's symbol table was built from
        // them. The module reads its own tokens through this engine and returns the subtree.
        ZenithCustomModule z = this.custom_modules.get(parser.GetCurrentWord());
        node.id = parser.GetCurrentWord();
        node.value = z.CompileToAST(this);
        node.type = CUSTOM_MODULE;
        return node;
    }

    /**
     * Returns a list abstract syntax tree node.
     *
     * @return
     */
    private AST compiler_list() {
        // Keys and values are linked into one flat chain, so ["a" => 1, "b" => 2] gives a, 1, b,
        // 2; interpreter_generate_associative_array reads the chain back in pairs.
        boolean is_associative = false;
        AST node = new AST();
        AST currentNode = node;
        nextSymb();
        // [=>] with nothing between is the empty associative array; => followed by anything but ]
        // is an error.
        if (parser.GetCurrentSymbol() == ASSOCIATION) {
            is_associative = true;
            nextSymb();
            if (parser.GetCurrentSymbol() != RSQBR) {
                this.compiler_throw_syntax_error("RSQBRACKET", "ASSOCIATIVE_ARRAY");
            }
        }
        while (parser.GetCurrentSymbol() != RSQBR) {
            // Each element is a full expression; the step after it lands on a comma, a =>, or the
            // closing ].
            currentNode.right = compiler_expression(false);
            currentNode = currentNode.right;
            nextSymb();
            // Once a => has been seen, every later key must be followed by one.
            if (is_associative && parser.GetCurrentSymbol() != ASSOCIATION) {
                this.compiler_throw_syntax_error("ASSOCIATION", "ASSOCIATIVE_ARRAY");
            }
            if (parser.GetCurrentSymbol() == ASSOCIATION) {
                is_associative = true;
            }
            if (is_associative) {
                nextSymb();
                currentNode.right = compiler_expression(false);
                currentNode = currentNode.right;
                nextSymb();
            }
            if (parser.GetCurrentSymbol() == RSQBR) {
                break;
            }
            if (parser.GetCurrentSymbol() == COMMA) {
                nextSymb();
            }
        }
        AST out = new AST();
        // An empty list keeps a null value, which interpreter_get_value turns into an empty
        // collection.
        out.value = node.right;
        if (is_associative) {
            out.type = ASSOCIATION;
        } else {
            out.type = LIST;
        }
        return out;
    }

    /**
     * Returns an object abstract syntax tree node.
     *
     * @return
     */
    private AST compiler_object() {
        // {name: value, "text": value} becomes a chain of elements, each with the key's token text
        // in id and the value expression in value.
        AST node = new AST();
        AST currentNode = node;
        nextSymb();
        while (parser.GetCurrentSymbol() != RBRACE) {
            AST element = new AST();
            if (parser.GetCurrentSymbol() != NAME && parser.GetCurrentSymbol() != STRING) {
                this.compiler_throw_syntax_error("NAME|STRING", "OBJECT");
            }
            element.id = parser.GetCurrentWord();
            nextSymb();
            if (parser.GetCurrentSymbol() != COLON) {
                this.compiler_throw_syntax_error("COLON", "OBJECT");
            }
            nextSymb();
            element.value = compiler_expression(false);
            currentNode.right = element;
            currentNode = currentNode.right;
            nextSymb();
            if (parser.GetCurrentSymbol() == RBRACE) {
                break;
            }
            if (parser.GetCurrentSymbol() == COMMA) {
                nextSymb();
            }
        }
        AST out = new AST();
        out.value = node.right;
        out.type = OBJECT;
        // Every object literal gets this same id, which interpreter_get_value also gives the
        // object it builds.
        out.id = "Anonymous object";
        return out;
    }

    /**
     * Returns a structure abstract syntax tree node.
     *
     * @return
     */
    private AST compiler_structure() {
        // Same scope codes as assignments. The body is any statements, ended by } or by end
        // structure.
        byte scope = 2;
        if (parser.GetCurrentSymbol() == PRIVATE) {
            scope = 0;
            nextSymb();
        } else if (parser.GetCurrentSymbol() == PUBLIC) {
            scope = 1;
            nextSymb();
        }
        if (parser.GetCurrentSymbol() != STRUCTURE) {
            this.compiler_throw_syntax_error("STRUCTURE", "STRUCTURE");
        }
        nextSymb();
        if (parser.GetCurrentSymbol() != NAME) {
            this.compiler_throw_syntax_error("NAME", "STRUCTURE");
        }
        String name = parser.GetCurrentWord();
        nextSymb();
        boolean braces = false;
        if (parser.GetCurrentSymbol() == LBRACE) {
            braces = true;
            nextSymb();
        }
        AST struc = new AST();
        struc.id = name;
        // left is always a new empty node; interpreter_add_prototype_structure passes it to
        // PrototypeStructure.
        struc.left = new AST();
        struc.access = scope;
        AST body = new AST();
        AST current = body;
        // Statements are collected until end or }. Each may be a chain, so compiler_next finds its
        // tail.
        while (parser.GetCurrentSymbol() != END && parser.GetCurrentSymbol() != RBRACE) {
            current.right = compiler_to_node();
            current = compiler_next(current);
            this.nextSymb();
        }
        struc.value = body.right;
        struc.type = STRUCTURE;
        if (parser.GetCurrentSymbol() != END && parser.GetCurrentSymbol() != RBRACE && braces) {
            this.compiler_throw_syntax_error("END", "STRUCTURE");
        }
        // end must be followed by structure; the current token is left on structure.
        if (parser.GetCurrentSymbol() == END) {
            nextSymb();
            if (parser.GetCurrentSymbol() != STRUCTURE) {
                this.compiler_throw_syntax_error("STRUCTURE", "STRUCTURE");
            }
        }
        return struc;
    }

    /**
     * Returns a function abstract syntax tree node.
     *
     * @return
     */
    private AST compiler_function() {
        // Declarations, anonymous function values, immediately called functions and aliases all
        // pass through here. The current token starts on threaded, a scope word, or function.
        boolean anon = false;
        byte scope = 2;
        AST node = new AST();
        node.type = FUNCTION;
        // threaded comes before the scope word, and the result is a THREADED node instead of
        // FUNCTION.
        if (parser.GetCurrentSymbol() == THREADED) {
            nextSymb();
            node.type = THREADED;
        }
        if (parser.GetCurrentSymbol() == PRIVATE) {
            scope = 0;
            nextSymb();
        } else if (parser.GetCurrentSymbol() == PUBLIC) {
            scope = 1;
            nextSymb();
        } else {
            scope = 2;
        }
        // A function with no name right after the keyword is anonymous and is used as a value.
        if (parser.PeekAhead(1) != NAME) {
            anon = true;
        }
        String name = "";
        if (!anon) {
            nextSymb();
            name = parser.GetCurrentWord();
        }
        // function NAME aliases TARGET
        if (parser.PeekAhead() == ALIASES) {
            // function name aliases target makes an ALIASES node with the target's text in value.
            // A threaded or nameless alias ends the process. A target that is not a plain name
            // leaves value null, and the alias is then ignored when registered.
            if (node.type == THREADED) {
                this.compiler_throw_syntax_error("THREADED ALIASE DETECTED", "FUNCTION");
            }
            if (name.equals("")) {
                this.compiler_throw_syntax_error("NAME", "FUNCTION");
            }
            nextSymb();
            nextSymb();
            node.id = name;
            if (parser.GetCurrentSymbol() == NAME) {
                node.value = parser.GetCurrentWord();
            }
            node.type = ALIASES;
            return node;
        }
        // Steps onto ( for the parameter list, then past ) to look for an optional : type.
        this.nextSymb();
        AST params = compiler_parameters(true);
        AST conjoin = new AST();
        AST current = conjoin;
        this.nextSymb();
        if (parser.GetCurrentSymbol() == COLON) {
            this.nextSymb();
            // A colon followed by a type word records the return type; any other word after the
            // colon becomes the first statement.
            if (is_type(parser.GetCurrentSymbol())) {
                node.return_type = parser.GetCurrentSymbol();
                nextSymb();
            }
        }
        boolean braces = false;
        if (parser.GetCurrentSymbol() == LBRACE) {
            braces = true;
            this.nextSymb();
        }
        // An empty body only gives a warning.
        if (parser.GetCurrentSymbol() == RBRACE || (parser.GetCurrentSymbol() == END && parser.PeekAhead() == FUNCTION)) {
            this.PrintWarning("Empty function.");
        }
        boolean working = true;
        while (working) {
            // Nested blocks consume their own end words, so an end seen here closes the function
            // only when function follows it.
            if (parser.GetCurrentSymbol() == END) {
                nextSymb();
                if (parser.GetCurrentSymbol() == FUNCTION) {
                    break;
                }
            }
            if (parser.GetCurrentSymbol() == RBRACE && braces) {
                break;
            }
            current.right = compiler_to_node();
            current = compiler_next(current);
            this.nextSymb();
        }
        node.left = conjoin.right;
        node.value = params;
        node.id = name;
        node.access = scope;
        // function (a) ... end function (1) calls an anonymous function at once: the arguments go
        // in middle, and interpreter_get_value runs the function when it is evaluated. A named
        // declaration followed by ( is an error.
        if (parser.PeekAhead() == LBRA) {
            if (!anon) {
                this.compiler_throw_syntax_error("LBRACKET", "FUNCTION");
            }
            nextSymb();
            node.middle = compiler_parameters(true);
        }
        return node;
    }

    /**
     * Returns the last node in the right-hand chain starting at the given node.
     *
     * @param c
     * @return
     */
    private AST compiler_next(AST c) {
        // Statement parsers may return a chain, so the next statement must be linked after its
        // last node.
        AST current = c;
        while (current.right != null) {
            current = current.right;
        }
        return current;
    }

    /**
     * Returns a try abstract syntax tree node.
     *
     * @return
     */
    private AST compiler_try() {
        // Handles try ... catch ($e) ... end try and the braced try { } catch ($e) { }. The try
        // body goes in left, the catch body in middle, and the catch variable's name, or null when
        // none is given, in value.
        this.nextSymb();
        AST current;
        boolean braces = false;
        if (parser.GetCurrentSymbol() == LBRACE) {
            braces = true;
            this.nextSymb();
        }
        AST good_path = new AST();
        current = good_path;
        boolean working = true;
        while (working) {
            // In the plain form only end try ends the body. An end before another word is stepped
            // over, and the loop continues from that word.
            if (parser.GetCurrentSymbol() == END) {
                if (braces) {
                    this.compiler_throw_syntax_error("END", "TRY");
                } else {
                    nextSymb();
                    if (parser.GetCurrentSymbol() == TRY) {
                        break;
                    }
                }
                continue;
            } else {
                if (parser.GetCurrentSymbol() == RBRACE) {
                    if (!braces) {
                        this.compiler_throw_syntax_error("RBRACE", "TRY");
                    } else {
                        // In the braced form, a closing } followed by catch moves onto catch.
                        if (parser.PeekAhead() == CATCH) {
                            nextSymb();
                        }
                        break;
                    }
                } else {
                    if (parser.GetCurrentSymbol() == CATCH && !braces) {
                        break;
                    }
                }
            }
            current.right = compiler_to_node();
            current = compiler_next(current);
            this.nextSymb();
        }
        String exception_name = null;
        AST bad_path = new AST();
        current = bad_path;
        if (parser.GetCurrentSymbol() == CATCH) {
            nextSymb();
            // The catch variable is optional; when given it must be ( $ name ), stored as $name.
            if (parser.GetCurrentSymbol() == LBRA) {
                this.nextSymb();
                if (parser.GetCurrentSymbol() != VAR) {
                    this.compiler_throw_syntax_error("VAR", "TRY");
                }
                this.nextSymb();
                if (parser.GetCurrentSymbol() != NAME) {
                    this.compiler_throw_syntax_error("VAR", "TRY");
                }
                exception_name = "$" + parser.GetCurrentWord();
                this.nextSymb();
                if (parser.GetCurrentSymbol() != RBRA) {
                    this.compiler_throw_syntax_error("RBRACKET", "TRY");
                }
                this.nextSymb();
            }
            // The braced form needs { after catch, or after the variable when there is one.
            if (braces && parser.GetCurrentSymbol() != LBRACE) {
                this.compiler_throw_syntax_error("LBRACE", "TRY");
            } else if (braces && parser.GetCurrentSymbol() == LBRACE) {
                this.nextSymb();
            }
            while (true) {
                if (parser.GetCurrentSymbol() == END) {
                    if (!braces) {
                        nextSymb();
                        if (parser.GetCurrentSymbol() == TRY) {
                            break;
                        }
                    } else {
                        this.compiler_throw_syntax_error("END", "TRY");
                    }
                    continue;
                } else {
                    if (parser.GetCurrentSymbol() == RBRACE) {
                        if (braces) {
                            break;
                        }
                        this.compiler_throw_syntax_error("RBRACE", "TRY");
                    }
                }
                current.right = compiler_to_node();
                current = compiler_next(current);
                this.nextSymb();
            }
        }
        // Both forms must end on try, from end try, or on }.
        if (parser.GetCurrentSymbol() != TRY && parser.GetCurrentSymbol() != RBRACE) {
            this.compiler_throw_syntax_error("END", "TRY");
        }
        AST output = new AST();
        output.type = TRY;
        output.left = good_path.right;
        output.middle = bad_path.right;
        output.value = exception_name;
        return output;
    }

    /**
     * Returns a conditional abstract syntax tree node.
     *
     * @return
     */
    private AST compiler_if() {
        // Handles if (cond) ... elseif (cond) ... else ... end if, or the same with braces. The
        // body goes in left, the condition in value, and the elseif nodes followed by the else
        // statements in middle.
        this.nextSymb();
        if (parser.GetCurrentSymbol() != LBRA) {
            this.compiler_throw_syntax_error("LBRACKET", "IF");
        }
        nextSymb();
        AST condition = null;
        // An empty condition () is an error.
        if (parser.GetCurrentSymbol() == RBRA) {
            this.compiler_throw_syntax_error("ARGUMENTS", "IF");
        }
        if (parser.CheckProgramCounter()) {
            condition = compiler_expression(false);
            this.nextSymb();
        }
        if (parser.GetCurrentSymbol() != RBRA) {
            this.compiler_throw_syntax_error("RBRACKET", "IF");
        }
        this.nextSymb();
        // if (cond); makes an IF node with a condition and no body.
        if (parser.GetCurrentSymbol() == SEMI_COLON) {
            AST node = new AST();
            node.value = condition;
            node.type = IF;
            return node;
        }
        boolean braces = false;
        if (parser.GetCurrentSymbol() == LBRACE) {
            braces = true;
            nextSymb();
        }

        AST current;
        boolean if_else = false;
        AST mainIf = new AST();
        current = mainIf;
        AST middle = new AST();
        AST midCurrent = middle;
        boolean working = true;
        while (working) {
            AST t;
            if (parser.GetCurrentSymbol() == END) {
                if (braces) {
                    this.compiler_throw_syntax_error("END", "IF");
                } else {
                    nextSymb();
                    if (parser.GetCurrentSymbol() == IF) {
                        break;
                    }
                }
                continue;
            } else {
                if (parser.GetCurrentSymbol() == SEMI_COLON) {
                    break;
                } else if (parser.GetCurrentSymbol() == ELSEIF || (parser.GetCurrentSymbol() == RBRACE && parser.PeekAhead() == ELSEIF)) {
                    if (parser.GetCurrentSymbol() == RBRACE) {
                        nextSymb();
                    }
                    // compiler_elseif returns with the current token on whatever ended its body,
                    // so the loop looks at that token without stepping.
                    t = compiler_elseif(braces);
                    midCurrent.right = t;
                    midCurrent = compiler_next(midCurrent);
                    continue;
                } else if (parser.GetCurrentSymbol() == ELSE || (parser.GetCurrentSymbol() == RBRACE && parser.PeekAhead() == ELSE)) {
                    if (parser.GetCurrentSymbol() == RBRACE) {
                        nextSymb();
                    }
                    // else ends the if body; its statements are parsed below.
                    if_else = true;
                    break;
                } else if (parser.GetCurrentSymbol() == RBRACE && !braces) {
                    this.compiler_throw_syntax_error("RBRACE", "IF");
                } else if (parser.GetCurrentSymbol() == RBRACE && braces) {
                    break;
                }
            }
            current.right = compiler_to_node();
            current = compiler_next(current);
            this.nextSymb();
        }
        AST node = new AST();
        node.left = mainIf.right;
        if (if_else) {
            if_else = false;
            AST elseNode = new AST();
            current = elseNode;
            working = true;
            while (working) {
                if (parser.GetCurrentSymbol() == LBRACE && braces) {
                    this.nextSymb();
                }
                if (parser.GetCurrentSymbol() == END) {
                    if (!braces) {
                        nextSymb();
                        if (parser.GetCurrentSymbol() == IF) {
                            break;
                        }
                    }
                } else {
                    if (parser.GetCurrentSymbol() == RBRACE) {
                        if (braces) {
                            break;
                        }
                        this.compiler_throw_syntax_error("RBRACE", "IF");
                    }
                }
                // The else loop starts on the else word, so the first node it takes is a leaf for
                // that word. That is why the else body begins at elseNode.right.right below.
                current.right = compiler_to_node();
                current = compiler_next(current);
                if (parser.GetCurrentSymbol() == END) {
                    this.nextSymb();
                    if (parser.GetCurrentSymbol() == IF) {
                        break;
                    }
                } else {
                    if (parser.GetCurrentSymbol() == RBRACE && braces) {
                        break;
                    }
                    this.nextSymb();
                }
            }
            // The else statements are appended to the middle chain after any elseif nodes, without
            // an else node of their own.
            midCurrent.right = elseNode.right.right;
        }
        if (middle.right != null) {
            node.middle = middle.right;
        }
        node.type = IF;
        node.value = condition;
        return node;
    }

    /**
     * Returns an else if abstract syntax tree node.
     *
     * @param braces
     * @return
     */
    private AST compiler_elseif(boolean braces) {
        // Reads elseif (cond) and its body. It stops, without consuming, at end if, }, else or
        // another elseif, so compiler_if sees that token.
        nextSymb();
        if (parser.GetCurrentSymbol() != LBRA) {
            this.compiler_throw_syntax_error("LBRACKET", "ELSEIF");
        }
        nextSymb();
        AST comparison = null;
        if (parser.GetCurrentSymbol() == RBRA) {
            this.compiler_throw_syntax_error("ARGUMENTS", "ELSEIF");
        }
        if (parser.CheckProgramCounter()) {
            comparison = compiler_expression(false);
            this.nextSymb();
        }
        if (parser.GetCurrentSymbol() != RBRA) {
            this.compiler_throw_syntax_error("RBRACKET", "ELSEIF");
        }
        nextSymb();
        // { is allowed only when the if itself used braces.
        if (parser.GetCurrentSymbol() == LBRACE) {
            if (braces) {
                nextSymb();
            } else {
                this.compiler_throw_syntax_error("LBRACE", "ELSEIF");
            }
        }
        AST mainIf = new AST();
        AST current = mainIf;
        boolean working = true;
        while (working) {
            if ((parser.GetCurrentSymbol() == END && (parser.PeekAhead() == IF))) {
                break;
            } else if (parser.GetCurrentSymbol() == RBRACE && braces) {
                break;
            } else if (parser.GetCurrentSymbol() == ELSE || parser.GetCurrentSymbol() == ELSEIF) {
                break;
            } else if (parser.GetCurrentSymbol() == RBRACE && !braces) {
                this.compiler_throw_syntax_error("RBRACE", "ELSEIF");
            } else if (parser.GetCurrentSymbol() == RBRACE && braces) {
                break;
            }
            current.right = compiler_to_node();
            current = compiler_next(current);
            this.nextSymb();
        }
        AST node = new AST();
        node.left = mainIf.right;
        node.type = ELSEIF;
        node.value = comparison;
        return node;
    }

    /**
     * Returns a select/when abstract syntax tree node.
     *
     * @return
     */
    private AST compiler_when() {
        // Handles when ($x) is ... otherwise ... end when and switch ($x) case ...: default: end
        // switch, either also with braces. The tested value must be a single variable, stored as
        // $x in value; cases go in left and the default body in middle.
        boolean switchmode = false;
        boolean braces = false;
        if (parser.GetCurrentSymbol() == SWITCH) {
            switchmode = true;
        }
        nextSymb();
        if (parser.GetCurrentSymbol() != LBRA) {
            this.compiler_throw_syntax_error("LBRACKET", "WHEN");
        }
        nextSymb();
        if (parser.GetCurrentSymbol() != VAR) {
            this.compiler_throw_syntax_error("VAR", "WHEN");
        }
        nextSymb();
        String id = "$" + parser.GetCurrentWord();
        nextSymb();
        if (parser.GetCurrentSymbol() != RBRA) {
            this.compiler_throw_syntax_error("RBRACKET", "WHEN");
        }
        this.nextSymb();
        if (parser.GetCurrentSymbol() == LBRACE) {
            braces = true;
            nextSymb();
        }
        AST current;

        AST mainSelect = new AST();
        current = mainSelect;
        boolean working = true;
        while (working) {
            AST t;
            // In the plain form, an end not followed by the matching word is stepped over, and the
            // token after it is looked at again.
            if (!braces && parser.GetCurrentSymbol() == END) {
                nextSymb();
                if ((!switchmode && parser.GetCurrentSymbol() == WHEN) || ((switchmode && parser.GetCurrentSymbol() == SWITCH))) {
                    break;
                }
            } else if (braces && parser.GetCurrentSymbol() == RBRACE) {
                break;
            } else if ((!switchmode && parser.GetCurrentSymbol() == IS) || (switchmode && parser.GetCurrentSymbol() == CASE)) {
                t = compiler_is(switchmode, braces);
                current.right = t;
                current = compiler_next(current);
            } else if (((!switchmode && parser.GetCurrentSymbol() == OTHERWISE) || (switchmode && parser.GetCurrentSymbol() == DEFAULT))) {
                break;
            } else {
                // Anything else between cases is a syntax error.
                this.compiler_throw_syntax_error("IS|END_WHEN", "WHEN");
            }
        }
        AST node = new AST();
        if ((!switchmode && parser.GetCurrentSymbol() == OTHERWISE) || (switchmode && parser.GetCurrentSymbol() == DEFAULT)) {
            AST otherwise = new AST();
            current = otherwise;
            nextSymb();
            // when mode allows an optional do after otherwise; switch mode requires a colon after
            // default.
            if (!switchmode && parser.GetCurrentSymbol() == DO) {
                nextSymb();
            }
            if (switchmode && parser.GetCurrentSymbol() != COLON) {
                this.compiler_throw_syntax_error("COLON", "WHEN");
            }
            while (!(!braces && parser.GetCurrentSymbol() == END && ((!switchmode && parser.PeekAhead() == WHEN) || (switchmode && parser.PeekAhead() == SWITCH))) && !(braces && parser.GetCurrentSymbol() == RBRACE)) {
                current.right = compiler_to_node();
                current = compiler_next(current);
                this.nextSymb();
            }
            node.middle = otherwise.right;
            // The end is consumed so the current token finishes on when or switch, as the caller
            // expects.
            if (!braces && parser.GetCurrentSymbol() == END) {
                nextSymb();
            }
        }
        node.left = mainSelect.right;
        node.type = WHEN;
        node.value = id;
        return node;
    }

    /**
     * Returns an is abstract syntax tree node.
     *
     * @param switchmode
     * @param braces
     * @return
     */
    private AST compiler_is(boolean switchmode, boolean braces) {
        // A case value is one token: a word, a minus with the token after it, or a constant's
        // stored text. It is never an expression.
        this.nextSymb();
        Object value = null;
        if (parser.GetCurrentSymbol() == MINUS) {
            nextSymb();
            value = "-" + parser.GetCurrentWord();
        } else if (parser.GetCurrentSymbol() == CONSTANT) {
            nextSymb();
            value = compiler_constants_list.get(parser.GetCurrentWord());
        } else {
            value = parser.GetCurrentWord();
        }
        AST mainWhen = new AST();
        AST current = mainWhen;
        nextSymb();
        if (!switchmode && parser.GetCurrentSymbol() == DO) {
            nextSymb();
        }
        if (switchmode && parser.GetCurrentSymbol() != COLON) {
            this.compiler_throw_syntax_error("COLON", "WHEN");
        }
        // The body ends at the next is or otherwise in when mode, at the next case or default in
        // switch mode, or at the block's end. The current token is left on that word.
        while (!(!braces && parser.GetCurrentSymbol() == END && ((!switchmode && parser.PeekAhead() == WHEN) || (switchmode && parser.PeekAhead() == SWITCH))) && !(braces && parser.GetCurrentSymbol() == RBRACE) && (switchmode || (parser.GetCurrentSymbol() != IS && parser.GetCurrentSymbol() != OTHERWISE)) && (!switchmode || (parser.GetCurrentSymbol() != CASE && parser.GetCurrentSymbol() != DEFAULT))) {
            current.right = compiler_to_node();
            current = compiler_next(current);
            this.nextSymb();
        }
        AST node = new AST();
        node.left = mainWhen.right;
        node.type = IS;
        node.value = value;
        return node;
    }

    /**
     * Returns a while abstract syntax tree node.
     *
     * @return
     */
    private AST compiler_while() {
        // Handles while (cond) ... end while, which end loop also closes, and while (cond) { }.
        this.nextSymb();
        if (parser.GetCurrentSymbol() != LBRA) {
            this.compiler_throw_syntax_error("LBRACKET", "WHILE");
        }
        nextSymb();
        AST comparison = null;
        if (parser.GetCurrentSymbol() == RBRA) {
            this.compiler_throw_syntax_error("ARGUMENTS", "WHILE");
        }
        if (parser.CheckProgramCounter()) {
            comparison = compiler_expression(false);
            // Steps onto ) only when the expression stopped before it.
            if (parser.GetCurrentSymbol() != RBRA) {
                this.nextSymb();
            }
        }
        if (parser.GetCurrentSymbol() != RBRA) {
            this.compiler_throw_syntax_error("RBRACKET", "WHILE");
        }
        AST current;
        boolean braces = false;
        // { is taken only right after the ), found by peeking.
        if (parser.PeekAhead() == LBRACE) {
            braces = true;
            nextSymb();
        }
        AST whilebody = new AST();
        current = whilebody;
        this.nextSymb();
        boolean working = true;
        while (working) {
            if (parser.GetCurrentSymbol() == END) {
                if (braces) {
                    this.compiler_throw_syntax_error("END", "WHILE");
                } else {
                    nextSymb();
                    if (parser.GetCurrentSymbol() == WHILE || parser.GetCurrentSymbol() == LOOP) {
                        break;
                    }
                }
            } else if (parser.GetCurrentSymbol() == RBRACE && braces) {
                break;
            } else if (parser.GetCurrentSymbol() == RBRACE && !braces) {
                this.compiler_throw_syntax_error("RBRACE", "WHILE");
            }
            current.right = compiler_to_node();
            current = compiler_next(current);
            this.nextSymb();
        }
        AST node = new AST();
        node.left = whilebody.right;
        node.type = WHILE;
        node.value = comparison;
        return node;
    }

    /**
     * Returns a do while abstract syntax tree node.
     *
     * @return
     */
    private AST compiler_do_while() {
        // Handles do ... loop while (cond) and do { ... } while (cond). The body goes in left and
        // the condition in value of a DO node.
        this.nextSymb();
        AST current;
        boolean braces = false;
        if (parser.GetCurrentSymbol() == LBRACE) {
            braces = true;
            this.nextSymb();
        }
        AST whilebody = new AST();
        current = whilebody;
        boolean working = true;
        while (working) {
            // In the plain form, loop while ends the body and the current token moves to while.
            if (parser.GetCurrentSymbol() == LOOP && parser.PeekAhead() == WHILE) {
                if (braces) {
                    this.compiler_throw_syntax_error("END", "DO_WHILE");
                } else {
                    nextSymb();
                    break;
                }
            }
            // In the braced form, } ends the body and the step moves to the while that follows.
            if (parser.GetCurrentSymbol() == RBRACE && braces) {
                nextSymb();
                break;
            } else if (parser.GetCurrentSymbol() == RBRACE && !braces) {
                this.compiler_throw_syntax_error("RBRACE", "DO_WHILE");
            }
            current.right = compiler_to_node();
            current = compiler_next(current);
            this.nextSymb();
        }
        if (parser.GetCurrentSymbol() == WHILE) {
            this.nextSymb();
        }
        if (parser.GetCurrentSymbol() != LBRA) {
            this.compiler_throw_syntax_error("LBRACKET", "DO_WHILE");
        }
        nextSymb();
        AST comparison = null;
        if (parser.GetCurrentSymbol() == RBRA) {
            this.compiler_throw_syntax_error("ARGUMENTS", "DO_WHILE");
        }
        if (parser.CheckProgramCounter()) {
            comparison = compiler_expression(false);
            if (parser.GetCurrentSymbol() != RBRA) {
                this.nextSymb();
            }
        }
        if (parser.GetCurrentSymbol() != RBRA) {
            this.compiler_throw_syntax_error("RBRACKET", "DO_WHILE");
        }
        AST node = new AST();
        node.left = whilebody.right;
        node.type = DO;
        node.value = comparison;
        return node;
    }

    /**
     * Returns a loop until abstract syntax tree node.
     *
     * @return
     */
    private AST compiler_loop_until() {
        // Handles loop until (cond) ... end loop, or the same with braces, stored as an UNTIL
        // node.
        this.nextSymb();
        if (parser.GetCurrentSymbol() != UNTIL) {
            this.compiler_throw_syntax_error("UNTIL", "LOOP_UNTIL");
        }
        nextSymb();
        if (parser.GetCurrentSymbol() != LBRA) {
            this.compiler_throw_syntax_error("LBRACKET", "LOOP_UNTIL");
        }
        nextSymb();
        AST comparison = null;
        if (parser.GetCurrentSymbol() == RBRA) {
            this.compiler_throw_syntax_error("ARGUMENTS", "LOOP_UNTIL");
        }
        if (parser.CheckProgramCounter()) {
            comparison = compiler_expression(false);
            this.nextSymb();
        }
        if (parser.GetCurrentSymbol() != RBRA) {
            this.compiler_throw_syntax_error("RBRACKET", "LOOP_UNTIL");
        }
        AST current;
        boolean braces = false;
        if (parser.PeekAhead() == LBRACE) {
            braces = true;
            this.nextSymb();
        }
        AST loopbody = new AST();
        current = loopbody;
        this.nextSymb();
        boolean working = true;
        while (working) {
            if (parser.GetCurrentSymbol() == END) {
                if (braces) {
                    this.compiler_throw_syntax_error("END", "LOOP_UNTIL");
                } else {
                    nextSymb();
                    if (parser.GetCurrentSymbol() == LOOP) {
                        break;
                    }
                }
            } else if (parser.GetCurrentSymbol() == RBRACE && braces) {
                break;
            } else if (parser.GetCurrentSymbol() == RBRACE && !braces) {
                this.compiler_throw_syntax_error("RBRACE", "LOOP_UNTIL");
            }
            current.right = compiler_to_node();
            current = compiler_next(current);
            this.nextSymb();
        }
        AST node = new AST();
        node.left = loopbody.right;
        node.type = UNTIL;
        node.value = comparison;
        return node;
    }

    /**
     * Returns a for abstract syntax tree node.
     *
     * @return
     */
    private AST compiler_for() {
        // Forms after the opening bracket: ($i, cond, step) on an existing variable; ($i = value,
        // cond, step); ($f = function ...); ($i = $g(args), ...); and ($i = start to limit). A
        // semicolon may replace each comma.
        AST current;
        AST assign = new AST();
        this.nextSymb();
        if (parser.GetCurrentSymbol() != LBRA) {
            this.compiler_throw_syntax_error("LBRACKET", "FOR");
        }
        nextSymb();
        int peek2 = parser.PeekAhead(2);
        int peek3 = parser.PeekAhead(3);
        int peek5 = parser.PeekAhead(5);
        // A comma or semicolon two tokens ahead, after $ and a name, means there is no assignment.
        if (peek2 == COMMA || peek2 == SEMI_COLON) {
            if (parser.GetCurrentSymbol() != VAR) {
                this.compiler_throw_syntax_error("VAR", "FOR");
            }
            nextSymb();
            assign.id = "$" + parser.GetCurrentWord();
            assign.type = VAR;
        } else if (parser.PeekAhead(3) == FUNCTION) {
            if (parser.GetCurrentSymbol() != VAR) {
                this.compiler_throw_syntax_error("VAR", "FOR");
            }
            nextSymb();
            String cId = "$" + parser.GetCurrentWord();
            nextSymb();
            if (parser.GetCurrentSymbol() != ASSIGN) {
                this.compiler_throw_syntax_error("ASSIGN", "FOR");
            }
            nextSymb();
            assign = compiler_function();
            assign.id = cId;
            assign.type = FUNCTION;
        } else if (peek2 == ASSIGN) {
            // $i = $g( starts a lambda call: the $ of $g is three tokens ahead and its ( five.
            if (peek3 == VAR && peek5 == LBRA) {
                this.nextSymb();
                assign.id = "$" + parser.GetCurrentWord();
                nextSymb();
                this.nextSymb();
                assign.value = compiler_var();
                assign.type = LAMBDA_CALL;
            } else {
                assign = compiler_assign();
                assign.type = ASSIGN;
            }
        }
        // Moves to the separator after the first part.
        nextSymb();
        boolean to_mode = false;
        if (parser.GetCurrentSymbol() != COMMA && parser.GetCurrentSymbol() != SEMI_COLON) {
            // to is a special keyword word, not a symbol of its own.
            if (parser.GetCurrentSymbol() == SPECIAL_KEYWORD && parser.GetCurrentWord().equals("to")) {
                to_mode = true;
            } else {
                this.compiler_throw_syntax_error("COMMA or TO", "FOR");
            }
        }
        AST forNode = new AST();
        AST mid = new AST();
        if (!to_mode) {
            this.nextSymb();
            AST comparison = null;
            if (parser.GetCurrentSymbol() == RBRA || parser.GetCurrentSymbol() == COMMA || parser.GetCurrentSymbol() == SEMI_COLON) {
                this.compiler_throw_syntax_error("ARGUMENTS", "FOR");
            }
            if (parser.CheckProgramCounter()) {
                comparison = compiler_expression(false);
                this.nextSymb();
            }
            if (parser.GetCurrentSymbol() != COMMA && parser.GetCurrentSymbol() != SEMI_COLON) {
                this.compiler_throw_syntax_error("COMMA", "FOR");
            }
            nextSymb();
            Object inc;
            // A number, optionally negative, is stored as text for the step; anything else, such
            // as $i++, is parsed as a statement.
            if ((parser.GetCurrentSymbol() == MINUS && (parser.PeekAhead() == INT || parser.PeekAhead() == DOUBLE)) || parser.GetCurrentSymbol() == INT || parser.GetCurrentSymbol() == DOUBLE) {
                inc = parser.GetCurrentWord();
                if (parser.GetCurrentSymbol() == MINUS) {
                    this.nextSymb();
                    inc = "-" + parser.GetCurrentWord();
                }
                this.nextSymb();
            } else {
                inc = compiler_to_node();
                this.nextSymb();
            }
            mid.value = inc;
            forNode.value = comparison;
        } else {
            nextSymb();
            // In to mode the step is fixed at 1, and the limit is the text of the single token
            // after to; ($i = 1 to 10) stores 10 as text, not as an expression.
            mid.value = 1;
            forNode.value = parser.GetCurrentWord();
            nextSymb();
        }
        if (parser.GetCurrentSymbol() != RBRA) {
            this.compiler_throw_syntax_error("RBRACKET", "FOR");
        }
        boolean braces = false;
        if (parser.PeekAhead() == LBRACE) {
            braces = true;
            this.nextSymb();
        }
        AST forbody = new AST();
        current = forbody;
        this.nextSymb();
        boolean working = true;
        while (working) {
            if (parser.GetCurrentSymbol() == END) {
                nextSymb();
                if ((parser.GetCurrentSymbol() == FOR || parser.GetCurrentSymbol() == LOOP)) {
                    break;
                }
            } else if (parser.GetCurrentSymbol() == RBRACE && braces) {
                break;
            } else if (parser.GetCurrentSymbol() == RBRACE && !braces) {
                this.compiler_throw_syntax_error("RBRACE", "FOR");
            }
            current.right = compiler_to_node();
            current = compiler_next(current);
            this.nextSymb();
        }
        AST node = new AST();
        node.left = forbody.right;
        mid.left = assign;
        // left gets the body's empty head node rather than its first statement, so readers start
        // at forNode.left.right.
        forNode.left = forbody;
        // middle carries the assignment in its left and the step in its value; forNode's own value
        // holds the condition or the limit.
        forNode.middle = mid;
        forNode.type = FOR;
        return forNode;
    }

    /**
     * Returns a for each abstract syntax tree node.
     *
     * @return
     */
    private AST compiler_foreach() {
        // Handles for each (iterable as $v) ... end for, which end loop also closes, or the same
        // with braces. The iterable goes in left of an assignment node, the loop variable's $-name
        // in middle.value, and the body in middle of an EACH node.
        AST current;
        if (parser.GetCurrentSymbol() != FOR) {
            this.compiler_throw_syntax_error("FOR", "FOR_EACH");
        }
        nextSymb();
        if (parser.GetCurrentSymbol() != EACH) {
            this.compiler_throw_syntax_error("EACH", "FOR_EACH");
        }
        this.nextSymb();
        if (parser.GetCurrentSymbol() != LBRA) {
            this.compiler_throw_syntax_error("LBRACKET", "FOR_EACH");
        }
        nextSymb();
        AST fornode = new AST();
        fornode.type = EACH;
        AST assignment = new AST();
        if (parser.GetCurrentSymbol() != LSQBR && parser.GetCurrentSymbol() != VAR && parser.GetCurrentSymbol() != NAME && parser.GetCurrentSymbol() != FUNCTION) {
            this.compiler_throw_syntax_error("VALUE|ITERABLE", "FOR_EACH");
        }
        assignment.left = new AST();
        // The iterable may be a call, $o->member, a variable, a list literal or a function; for a
        // plain variable only its $-name is stored.
        if (parser.GetCurrentSymbol() == NAME) {
            assignment.left.id = parser.GetCurrentWord();
            assignment.left.type = NAME;
            assignment.left.value = compiler_name();
        } else if (parser.GetCurrentSymbol() == VAR && parser.PeekAhead(2) == ACCESSOR) {
            assignment.left.id = "$" + parser.GetCurrentWord();
            assignment.left.type = ACCESSOR;
            assignment.left.value = compiler_accessor();
        } else if (parser.GetCurrentSymbol() == VAR) {
            this.nextSymb();
            assignment.left.id = "$" + parser.GetCurrentWord();
            assignment.left.type = VAR;
        } else if (parser.GetCurrentSymbol() == LSQBR) {
            assignment.left.value = compiler_list();
            assignment.left.type = LIST;
        } else if (parser.GetCurrentSymbol() == FUNCTION) {
            assignment.left.value = compiler_function();
            assignment.left.type = FUNCTION;
        }
        fornode.left = assignment;
        this.nextSymb();
        if (parser.GetCurrentSymbol() != AS) {
            this.compiler_throw_syntax_error("AS", "FOR_EACH");
        }
        this.nextSymb();
        if (parser.GetCurrentSymbol() != VAR) {
            this.compiler_throw_syntax_error("VAR", "FOR_EACH");
        }
        this.nextSymb();
        assignment.middle = new AST();
        assignment.middle.value = "$" + parser.GetCurrentWord();
        assignment.middle.type = VAR;
        this.nextSymb();
        if (parser.GetCurrentSymbol() != RBRA) {
            this.compiler_throw_syntax_error("RBRACKET", "FOR_EACH");
        }
        boolean braces = false;
        if (parser.PeekAhead() == LBRACE) {
            braces = true;
            this.nextSymb();
        }
        AST forbody = new AST();
        current = forbody;
        this.nextSymb();
        boolean working = true;
        while (working) {
            // An end closes the loop only before for or loop; otherwise the token after it is
            // parsed as a statement.
            if (parser.GetCurrentSymbol() == END) {
                nextSymb();
                if ((parser.GetCurrentSymbol() == FOR || parser.GetCurrentSymbol() == LOOP)) {
                    break;
                }
            }
            if (parser.GetCurrentSymbol() == RBRACE) {
                if (braces) {
                    break;
                }
                this.compiler_throw_syntax_error("RBRACE", "FOR_EACH");
            }
            current.right = compiler_to_node();
            current = compiler_next(current);
            this.nextSymb();
        }
        fornode.middle = forbody.right;
        return fornode;
    }

    /**
     * Returns an abstract syntax tree node of a function name.
     *
     * @return
     */
    private AST compiler_name() {
        // A $ before the name is skipped, so $f(...) read here is a call by the bare name, not
        // through the variable.
        if (parser.GetCurrentSymbol() == VAR) {
            nextSymb();
        }
        AST output = new AST();
        String id = parser.GetCurrentWord();
        output.id = id;
        output.type = NAME;
        // return, echo and ! take one expression, with or without brackets, wrapped in a
        // PARAMETERS node whose right is that expression. Any other name needs a bracketed
        // argument list.
        if (output.id.equals("return") || output.id.equals("echo") || output.id.equals("!")) {
            boolean bracketed = false;
            nextSymb();
            if (parser.GetCurrentSymbol() == LBRA) {
                bracketed = true;
                nextSymb();
            }
            AST out = new AST();
            out.type = PARAMETERS;
            out.right = compiler_expression(false);
            output.value = out;
            // With brackets, the closing ) is stepped onto only when it comes next.
            if (parser.PeekAhead() == RBRA && bracketed) {
                nextSymb();
            }
        } else {
            nextSymb();
            output.value = compiler_parameters(false);
        }
        return output;
    }

    /**
     * Returns an abstract syntax tree node of function parameters.
     *
     * @param varsOnly
     * @return
     */
    private AST compiler_parameters(boolean varsOnly) {
        // Reads ( arg, arg = default, &$ref ) and returns the first argument node, with the rest
        // linked through right. With no arguments it returns a lone PARAMETERS node, which callers
        // such as interpreter_generate_parameters check for.
        AST out = new AST();
        out.type = PARAMETERS;
        AST current = out;
        if (parser.GetCurrentSymbol() != LBRA) {
            this.compiler_throw_syntax_error("LBRACKET", "GET_PARAMETERS");
        }
        nextSymb();
        if (parser.GetCurrentSymbol() != RBRA) {
            while (parser.GetCurrentSymbol() != RBRA) {
                AST node = new AST();
                // &$name is read by compiler_var as a VAR_BY_REF node.
                if (parser.GetCurrentSymbol() == VAR_BY_REF) {
                    node = compiler_var();
                } else {
                    node = compiler_expression(false);
                }
                current.right = node;
                current = current.right;
                nextSymb();
                // In a declaration, param = expr stores expr as the parameter's middle;
                // interpreter_bind_defaults_and_references evaluates it when a call leaves that
                // parameter out.
                if (parser.GetCurrentSymbol() == ASSIGN) {
                    nextSymb();
                    // The default value goes beside the parameter, which keeps its name.
                    node.middle = compiler_expression(false);
                    nextSymb();
                }
                // Arguments are separated by commas; anything other than a comma or ) after one is
                // an error.
                if (parser.GetCurrentSymbol() != COMMA) {
                    if (parser.GetCurrentSymbol() == RBRA) {
                        break;
                    }
                    this.compiler_throw_syntax_error("COMMA", "GET_PARAMETERS");
                }
                nextSymb();
            }
        }
        if (parser.GetCurrentSymbol() != RBRA) {
            this.compiler_throw_syntax_error("RBRACKET", "GET_PARAMETERS");
        }
        if (out.right != null) {
            return out.right;
        }
        return out;
    }

    /**
     * Permits throwing a compiler type error with some generated information.
     */
    private void compiler_throw_type_error() {
        // Every compiler error ends the process with status 1 after printing, so a compile with an
        // error never returns to its caller.
        this.errorEncountered = true;
        this.PrintError("TYPE ERROR: There was a type mismatch somewhere in the code when compiling.");
        this.PrintError("The error was somewhere near " + compiler_generate_error_string());
        System.exit(1);
    }

    /**
     * Permits throwing a compiler constant error with some generated information.
     */
    private void compiler_throw_constant_error() {
        // Unlike the other two, this leaves errorEncountered unset, though the process ends all
        // the same.
        this.PrintError("ATTEMPT TO REASSIGN CONSTANT");
        this.PrintError("The reassignment was somewhere near " + compiler_generate_error_string());
        System.exit(1);
    }

    /**
     * Permits the throwing of a compiler syntax error with some generated information.
     *
     * @param expected
     * @param assess
     */
    private void compiler_throw_syntax_error(String expected, String assess) {
        // The program counter and the current word locate the error; the context from
        // compiler_generate_error_string follows.
        this.errorEncountered = true;
        this.PrintError("Compile error at " + assess);
        this.PrintError("Error in syntax at program counter " + parser.GetProgramCounter() + ". ZPE expected a different symbol " + expected + " when it got \"" + parser.GetCurrentWord() + "\".");
        this.PrintError("The error was somewhere near " + compiler_generate_error_string());
        System.exit(1);
    }

    /**
     * Generates a string to locate the error in the program.
     *
     * @return
     */
    private String compiler_generate_error_string() {
        // Index 3 of the stack trace is the compiler method that called a compiler_throw method: 0
        // is getStackTrace, 1 this method, and 2 the throw method.
        Object trace = Thread.currentThread().getStackTrace()[3].getMethodName();
        String words = parser.GetCurrentWord();
        // $ and # are joined to the word that follows, so $x prints as one word.
        if (!parser.GetCurrentWord().equals("$") && !parser.GetCurrentWord().equals("#")) {
            words += " ";
        }
        int i = 0;
        int bracket_count = 0; //keeps the trace going until open brackets are closed
        int trace_count = 25;
        // Up to 24 earlier words come from the parser's word list, from 25 back to 2 back from its
        // end; with 100 words that is entries 75 to 98. A short list stops the loop early.
        for (i = 0; i < (trace_count - 1); i++) {
            String word = "";
            int index = trace_count - i;
            if (parser.GetWordList().size() - 1 - index <= 0) {
                break;
            }
            word = parser.GetWordList().get((parser.GetWordList().size() - index));
            words += word;
            if (!word.equals("$") && !word.equals("#")) {
                words += " ";
            }
        }
        // The current word is marked with ~ on each side.
        words += "~" + parser.GetCurrentWord() + "~";
        // Then at least 25 more tokens are read, continuing while any ( read here is still open,
        // or until input ends. This consumes the parser, which matters no further because the
        // process ends right after.
        for (i = 0; i < trace_count || bracket_count > 0; i++) {
            nextSymb();
            if (parser.GetCurrentSymbol() == -2) {
                break;
            }
            if (parser.GetCurrentSymbol() == LBRA) {
                bracket_count++;
            }
            if (parser.GetCurrentSymbol() == RBRA) {
                bracket_count--;

            }
            words += parser.GetCurrentWord();
            if (!parser.GetCurrentWord().equals("$") && !parser.GetCurrentWord().equals("#")) {
                words += " ";
            }
        }
        // Names the compiler method, with compiler_ shown as compiler::.
        return words + ".\nThe error occured within " + trace.toString().replace("compiler_", "compiler::") + ".";
    }

    /**
     * Saves the file in the ZEx format as a debuggable class object, the program loaded as it is for running.
     *
     * @param file
     * @param name
     * @param code
     * @return
     * @throws IOException
     */
    private ZenEx compiler_save_file(String file, String name, String code, boolean include_main) throws IOException {
        // The output file is opened, and so created or emptied, before the program is loaded.
        FileOutputStream fout = new FileOutputStream(file);
        ObjectOutputStream oos = new ObjectOutputStream(fout);
        ZenEx k = new ZenEx();
        // A fresh engine with full startup loads the code, so the saved tables hold only this
        // program and none of this engine's state.
        ZenithEngine zx = new ZenithEngine(true);
        zx.caseInsensitive = this.caseInsensitive;
        // Aliases registered by startup are counted first, so only the aliases the program
        // declares are saved.
        int standard_aliases = zx.Aliases.size();
        zx.compiler_load_program(code);
        ArrayList<Mapping> funcs = new ArrayList();
        for (String f : zx.functionMap.keySet()) {
            ZPEFunction func = zx.functionMap.get(f);
            // Only entries with module -1, those belonging to the program itself, are saved.
            if (func.module == -1) {
                // main and start are left out unless include_main is set, compared
                // case-insensitively; RunApplication then finds no entry point in such a file, so
                // it can only be imported.
                if ((f.toLowerCase().equals("main") || f.toLowerCase().equals("start")) && !include_main) {
                    continue;
                }
                // Functions are saved as their declaring nodes, which compiler_open_file turns
                // back into functions.
                Mapping m = new Mapping(f, func.function_basic);
                funcs.add(m);
            }
        }
        int i = 0;
        k.functions = new Mapping[funcs.size()];
        for (Mapping m : funcs) {
            k.functions[i] = m;
            i++;
        }
        ArrayList<Mapping> structs = new ArrayList();
        for (String v : zx.PrototypeStructureMap.keySet()) {
            PrototypeStructure struct = zx.PrototypeStructureMap.get(v);
            if (struct.module == -1) {
                // Structures are saved as prototypes, not as generated objects.
                Mapping m = new Mapping(v, struct);
                structs.add(m);
            }
        }
        i = 0;
        k.structures = new Mapping[structs.size()];
        for (Mapping m : structs) {
            k.structures[i] = m;
            i++;
        }
        ArrayList<Mapping> vars = new ArrayList();
        for (String v : zx.globalFunction.localVariableMap.keySet()) {
            ZPEVariable var = zx.globalFunction.localVariableMap.get(v);
            if (var.module == -1) {
                // A function value is stored as its node (the function itself holds the engine).
                Object value = var.getValue() instanceof ZPEFunction ? ((ZPEFunction) var.getValue()).function_basic : var.getValue();
                Mapping m = new Mapping(v, value);
                vars.add(m);
            }
        }
        i = 0;
        k.variables = new Mapping[vars.size()];
        for (Mapping m : vars) {
            k.variables[i] = m;
            i++;
        }
        // The program's own aliases of built-in commands, each with the command it names.
        ArrayList<Mapping> aliases = new ArrayList();
        // The aliases after the startup count are the program's own, each saved with its target
        // command.
        for (String a : zx.Aliases.subList(standard_aliases, zx.Aliases.size())) {
            aliases.add(new Mapping(a, zx.internalAliases.get(a)));
        }
        k.aliases = aliases.toArray(new Mapping[0]);
        k.compiler_version = "1.6.1.0";
        k.experimental = EXPERIMENTAL;
        // The case setting is saved so the reader parses and looks up names the same way.
        k.case_insensitive = this.caseInsensitive;
        k.name = name;
        // The whole ZenEx is written as one object, and compiler_open_file reads it back as one.
        oos.writeObject(k);
        oos.close();
        return k;
    }

    /**
     * Opens a ZEX file and prepares it for interpreter to run.
     *
     * @param file
     * @throws java.lang.Exception
     */
    ZenEx compiler_open_file(String file) throws Exception {
        FileInputStream door = new FileInputStream(file);
        try {
            // resolveClass runs for each class named in the stream, so a class outside the allowed
            // packages is refused before any object of it is made.
            ObjectInputStream reader = new ObjectInputStream(door) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    if (!is_compiled_file_class(desc.getName())) {
                        throw new InvalidClassException(desc.getName(), "Class not permitted in a compiled file.");
                    }
                    return super.resolveClass(desc);
                }
            };
            // The stream must hold one ZenEx at the top; any other top-level object fails the
            // cast.
            ZenEx k = (ZenEx) reader.readObject();
            // The file's case setting replaces this engine's own and applies to later parses here.
            this.caseInsensitive = k.case_insensitive;
            if (k.functions != null) {
                for (Mapping m : k.functions) {
                    // Each function is rebuilt from its node and registered under its saved name,
                    // lowercased if the file's setting says so.
                    this.interpreter_add_function(m.getName(), AST_to_function((AST) m.getValue()));
                }
            }
            if (k.structures != null) {
                for (Mapping m : k.structures) {
                    this.PrototypeStructureMap.put(m.getName(), (PrototypeStructure) m.getValue());
                }
            }
            if (k.variables != null) {
                for (Mapping m : k.variables) {
                    // A saved function value is a node, and evaluating it rebuilds the function
                    // value; other values are used as read. The -1 passed is the scope, while the
                    // module is kept from an existing global of that name or set to -1.
                    Object value = m.getValue() instanceof AST ? interpreter_get_value((AST) m.getValue(), globalFunction) : m.getValue();
                    this.interpreter_add_global_variable(m.getName(), value, -1);
                }
            }
            if (k.aliases != null) {
                for (Mapping m : k.aliases) {
                    this.startup_add_internal_aliase(m.getName(), (String) m.getValue());
                }
            }
            // A file made by an experimental build only gets a warning message; loading continues.
            if (k.experimental && !EXPERIMENTAL) {
                this.PrintError("This compiled script requires experimental features to be enabled.");
            }
            return k;
        } catch (ClassNotFoundException cnf) {
            // A class missing from this build becomes this message. A refused class arrives as
            // InvalidClassException and passes through unchanged.
            throw new Exception("There was a problem reading the file `" + file + "`. It might not be compiled with the correct version of ZPE.");
        } finally {
            // The file is closed on every path, refusals included.
            door.close();
        }
    }

    /**
     * Whether a class may appear in a compiled ZEX file.
     *
     * @param name
     * @return
     */
    private static boolean is_compiled_file_class(String name) {
        String n = name;
        if (n.startsWith("[")) {
            while (n.startsWith("[")) {
                n = n.substring(1);
            }
            if (n.length() == 1) {
                return true;
            }
            if (n.startsWith("L") && n.endsWith(";")) {
                n = n.substring(1, n.length() - 1);
            }
        }
        // Allowed are this engine's own packages and the java.lang, java.util and java.math
        // packages; anything else, java.io included, is refused.
        return n.startsWith("solnotra.zpe.") || n.startsWith("java.lang.") || n.startsWith("java.util.") || n.startsWith("java.math.");
    }
    // INTERPRETOR
    // INTERPRETOR
    // INTERPRETOR
    // INTERPRETOR
    // INTERPRETOR
    // INTERPRETOR
    // INTERPRETOR
    // INTERPRETOR
    // INTERPRETOR
    // INTERPRETOR
    // INTERPRETOR
    // INTERPRETOR
    // INTERPRETOR
    // INTERPRETOR
    // INTERPRETOR
    // INTERPRETOR
    // INTERPRETOR
    // INTERPRETOR
    // INTERPRETOR
    // INTERPRETOR
    // INTERPRETOR
    // INTERPRETOR
    // INTERPRETOR
    // INTERPRETOR
    // INTERPRETOR
    // INTERPRETOR
    // INTERPRETOR
    // INTERPRETOR
    // INTERPRETOR
    // INTERPRETOR
    // INTERPRETOR

    /**
     * Runs a main function. Used for executing a single statement.
     *
     * @param s
     */
    void interpreter_run_main_function(String s) {
        // keep is false, so declarations in the block are not kept as globals.
        interpreter_run_main_function(s, false);
    }

    /**
     * Runs a main function. With keep, a statement that only declares functions, aliases, structures and
     * variables adds them to the program instead, so they stay for the statements that follow.
     *
     * @param s
     * @param keep
     */
    void interpreter_run_main_function(String s, boolean keep) {
        // The statement is wrapped as the body of a main function, so the root's right child is
        // that function and its left is the statement chain.
        parser = new ZenithParser("function main() " + s + "\nend function", this.caseInsensitive, new YASSByteCodes(custom_modules.keySet()), true, SUBSEQUENT_COMPILER_CHARS, single_line_comment_strings, multi_line_comment_strings);
        Date date = new Date();
        startTime = date;
        // Constants are built once and reused unless the caller cleared them first.
        startup_add_constants();
        AST rootNode = compiler_to_AST();
        if (((Integer) rootNode.value).intValue() > -2 && !errorEncountered) {
            // With keep, a block counts as declarations only if every statement in it declares a
            // function, assignment, structure or alias; an empty block does not count.
            boolean declarations = keep && rootNode.right.left != null;
            for (AST n = rootNode.right.left; declarations && n != null; n = n.right) {
                declarations = n.type == FUNCTION || n.type == THREADED || n.type == ASSIGN || n.type == STRUCTURE || n.type == ALIASES;
            }
            if (declarations) {
                // Declarations are traversed as top-level code: functions and structures are
                // registered and assignments become globals. Nothing runs as main.
                interpreter_global_traverse(rootNode.right.left);
                return;
            }
            // Otherwise main is registered, replacing any main from an earlier line.
            interpreter_global_traverse(rootNode.right);
            // A block declares its structures and aliases, as a file without functions does.
            for (AST n = rootNode.right.left, next; n != null; n = next) {
                // next is saved first, because the chain is cut while the node is declared.
                next = n.right;
                if (n.type == STRUCTURE || n.type == ALIASES) {
                    // Cutting right makes the traversal handle this node alone, not the statements
                    // after it. The link is restored so main still runs the whole block.
                    n.right = null;
                    interpreter_global_traverse_inner(n, false);
                    n.right = next;
                }
            }
            // main is looked up before start, as in interpreter_get_main_function.
            if (functionMap.containsKey("main") || functionMap.containsKey("start")) {
                interpreter_get_main_function().run();
            } else {
                this.Print("Could not find an entry point when looking for a main or start function. Could this be a library?");
            }
        } else {
            this.PrintError("Unsuccessful compile.");
        }
    }

    /**
     * Attempts different keywords that can run a program.
     *
     * @return
     */
    private ZPEFunction interpreter_get_main_function() {
        // Returns null when neither exists. Both keys are lowercase, so case-insensitive code
        // still finds main.
        if (functionMap.containsKey("main")) {
            return functionMap.get("main");
        } else if (functionMap.containsKey("start")) {
            return functionMap.get("start");
        }
        return null;
    }

    /**
     * Returns the value from an abstract syntax tree node. This interrogates the node for it's type and then
     * determines the type it should be.
     *
     * @param node
     * @return
     */
    Object interpreter_get_value(AST node, VariableContainer vab) {
        // A node that matches none of the cases below keeps its own value, which for a literal
        // leaf is its token text.
        Object value = node.value;
        switch (node.type) {
            case NAME: {
                // A call: evaluates the arguments and dispatches by name.
                value = interpeter_evaluate_function(node);
                break;
            }
            case VAR: {
                String i = node.id;
                // Looks the $-name up in the given container rather than in the current function.
                value = vab.getVariable(i);
                break;
            }
            case OBJECT: {
                ZPEObject zo = new ZPEObject(this);
                AST current = (AST) node.value;
                zo.id = "Anonymous object";
                while (current != null) {
                    // Member values are evaluated in the current function, not in vab.
                    zo.addVariable(current.id, interpreter_get_value((AST) current.value, this.getCurrentFunction()));
                    current = current.right;
                }
                value = zo;
                break;
            }
            case LIST: {
                // An empty list literal has a null value and gives an empty list.
                if (((AST) node.value) == null) {
                    value = new ZPEList();
                } else {
                    value = new ZPEList();
                    ((ZPEList) value).items = interpreter_generate_parameters((AST) node.value);
                }
                break;
            }
            case ASSOCIATION: {
                if (((AST) node.value) == null) {
                    value = new ZPEAssociativeArray();
                } else {
                    value = interpreter_generate_associative_array((AST) node.value);
                }
                break;
            }
            case FUNCTION: {
                // An anonymous function keeps the current function as parent, so a later call
                // through a variable reads names from the place where it was defined.
                ZPEFunction f = new ZPEFunction("", node.left, this);
                f.parent = getCurrentFunction();
                AST cnode = ((AST) node.value);
                boolean working = true;
                while (working) {
                    if (cnode != null) {
                        String id = cnode.id;
                        // A parameter written with a default is an expression node, so its name is
                        // taken from the node inside it.
                        if (is_expression(cnode.type)) {
                            id = ((AST) cnode.value).id;
                        }
                        f.parameterMap.put(id, "");
                        f.parameterNames.add(id);
                    }
                    if (cnode.right != null) {
                        cnode = cnode.right;
                    } else {
                        working = false;
                    }
                }
                // An immediately called function runs here with the given arguments; too many
                // arguments end the process with status 2.
                if (node.middle != null) {
                    AST params = node.middle;
                    ArrayList<Object> parameters = interpreter_generate_parameters(params);
                    int pos = 0;
                    if (parameters.size() > f.parameterNames.size()) {
                        this.Print("Too many parameters for this function.");
                        System.exit(2);
                    }
                    for (Object p : parameters) {
                        f.parameterMap.put(f.parameterNames.get(pos), p);
                        pos++;
                    }
                    value = f.run();
                } else {
                    // Otherwise the function itself is the value, with its node kept for defaults
                    // and for saving.
                    f.function_basic = node;
                    value = f;
                }
                break;
            }
            case POST_INCREMENT: {
                String i = node.id;
                value = vab.getVariable(i);
                double v = 0;
                // The old value is rounded to a whole number and returned as a double, and the
                // variable gets that plus one. For example 2.6 returns 3.0 and stores 4.0.
                v = Math.round(HelperFunctions.StringToDouble(value.toString()));
                value = v;
                vab.addVariable(i, v + 1);
                break;
            }
            case PRE_INCREMENT: {
                String i = node.id;
                value = vab.getVariable(i);
                // Pre-increment rounds, adds one and returns the new value as a long, storing the
                // same; 2.6 stores and returns 4.
                value = Math.round(HelperFunctions.StringToDouble(value.toString())) + 1;
                vab.addVariable(i, (long) value);
                break;
            }
            case POST_DECREMENT: {
                String i = node.id;
                value = vab.getVariable(i);
                double v = 0;
                // As with post-increment: 2.6 returns 3.0 and stores 2.0.
                v = Math.round(HelperFunctions.StringToDouble(value.toString()));
                value = v;
                vab.addVariable(i, v - 1);
                break;
            }
            case PRE_DECREMENT: {
                String i = node.id;
                value = vab.getVariable(i);
                // As with pre-increment: 2.6 stores and returns 2.
                value = Math.round(HelperFunctions.StringToDouble(value.toString())) - 1;
                vab.addVariable(i, (long) value);
                break;
            }
            case INCREMENT: {
                String i = node.id;
                Object v = vab.getVariable(i);
                double inc = 0;
                AST val = (AST) node.value;
                // With $x at 2, $x += 5 stores 7.0. A literal amount is read from its text;
                // anything else is evaluated in the current function first.
                if (val.type == INT || val.type == DOUBLE) {
                    inc = HelperFunctions.StringToDouble(val.value.toString());
                } else {
                    inc = HelperFunctions.StringToDouble(this.interpreter_get_value(val, getCurrentFunction()).toString());
                }
                // The result is always stored as a double, even for whole numbers.
                v = HelperFunctions.StringToDouble(v.toString()) + inc;
                vab.addVariable(i, v);
                value = v;
                break;
            }
            case DECREMENT: {
                String i = node.id;
                Object v = vab.getVariable(i);
                double inc = 0;
                AST val = (AST) node.value;
                if (val.type == INT || val.type == DOUBLE) {
                    inc = HelperFunctions.StringToDouble(val.value.toString());
                } else {
                    inc = HelperFunctions.StringToDouble(this.interpreter_get_value(val, getCurrentFunction()).toString());
                }
                v = HelperFunctions.StringToDouble(v.toString()) - inc;
                vab.addVariable(i, v);
                value = v;
                break;
            }
            case STRUCTURE: {
                // vab must be a ZPEFunction here, as the cast shows; it is handed to the new
                // object.
                value = interpreter_generate_structure(node, (ZPEFunction) vab);
                break;
            }
            case ACCESSOR: {
                value = interpreter_accessor_evaluate(node);
                break;
            }
            case LAMBDA_CALL: {
                AST m = node;
                // The arguments are evaluated before the variable is checked; a variable not
                // holding a function throws.
                ArrayList<Object> q = interpreter_generate_parameters((AST) m.value);
                Object[] parameters = q.toArray();
                Object v = vab.getVariable(m.id);
                if (!(v instanceof ZPEFunction)) {
                    this.interpreter_throw_error("Variable not of type FUNCTION in LAMBDA_CALL");
                }
                ZPEFunction f = (ZPEFunction) v;
                if (f != null) {
                    // The copy's parent is the function's own parent, the scope where it was
                    // defined, not the caller.
                    value = interpreter_run_copy(f, parameters, (AST) m.value, f.parent);
                }
                break;
            }
            case THREADED: {
                ZPEFunction f = new ZPEFunction("", node.left, this);
                // Same as the FUNCTION case, but marked threaded.
                f.threaded = 1;
                f.parent = getCurrentFunction();
                AST cnode = ((AST) node.value);
                boolean working = true;
                while (working) {
                    if (cnode != null) {
                        String id = cnode.id;
                        if (is_expression(cnode.type)) {
                            id = ((AST) cnode.value).id;
                        }
                        f.parameterMap.put(id, "");
                        f.parameterNames.add(id);
                    }
                    if (cnode.right != null) {
                        cnode = cnode.right;
                    } else {
                        working = false;
                    }
                }
                if (node.middle != null) {
                    AST params = node.middle;
                    ArrayList<Object> parameters = interpreter_generate_parameters(params);
                    int pos = 0;
                    if (parameters.size() > f.parameterNames.size()) {
                        this.Print("Too many parameters for this function.");
                        System.exit(2);
                    }
                    for (Object p : parameters) {
                        f.parameterMap.put(f.parameterNames.get(pos), p);
                        pos++;
                    }
                    value = f.run();
                } else {
                    f.function_basic = node;
                    value = f;
                }
                break;
            }
            case INDEX_GET: {
                // The collection is looked up in vab, and the index is evaluated there too.
                Object variable = vab.getVariable(node.id);
                Object index = interpreter_get_value((AST) node.value, vab);
                if (variable instanceof ZPEList) {
                    ZPEList l = (ZPEList) variable;
                    // A list takes an integer index and an associative array any key; a string
                    // gives the character at that position.
                    value = l.get(HelperFunctions.StringToInteger(index.toString()));
                } else if (variable instanceof ZPEAssociativeArray) {
                    ZPEAssociativeArray l = (ZPEAssociativeArray) variable;
                    value = l.get(index);
                } else if (variable instanceof String) {
                    value = variable.toString().charAt(HelperFunctions.StringToInteger(index.toString()));
                } else {
                    this.interpreter_throw_error("Cannot get index of value of type " + HelperFunctions.getType(value));
                }
                break;
            }
            default: {
                if (is_expression(node.type)) {
                    // Expression trees are handed to LAMP, which evaluates them with this engine.
                    value = LAMP.lamp_evaluate_expressions(node);
                }
                break;
            }
        }
        if (value != null) {
            // Numeric-looking text becomes a Double unless the node is a string literal. The text
            // 42 from a variable gives 42.0 and -3.5 gives -3.5, while 007 has a leading zero and
            // stays text.
            if (node.type != STRING && (value.toString().matches("-?(0|[1-9][0-9]*)(\\.[0-9]*)?(E[0-9]+)?") || value.toString().matches("(((-[0-9]+)|[1-9][0-9]*)(E[0-9]+)?)"))) {
                value = HelperFunctions.StringToDouble(value.toString());
            } else if (value instanceof String) {
                value = value.toString();
            }
        }
        return value;
    }

    /**
     * Traverses the entire program from the top level.
     *
     * @param node
     */
    private void interpreter_global_traverse(AST node) {
        // globals is true, so top-level assignments are evaluated and stored as globals.
        this.interpreter_global_traverse_inner(node, true);
    }

    /**
     * Converts an abstract syntax tree node to a ZPE function.
     *
     * @param node
     * @return
     */
    private ZPEFunction AST_to_function(AST node) {
        // The function holds this engine and the body chain from left. function_basic keeps the
        // declaring node for defaults, by-reference binding and saving.
        ZPEFunction f = new ZPEFunction(node.id, node.left, this);
        f.documentation = node.documentation;
        f.scope = node.access;
        f.function_basic = node;
        if (node.type == THREADED) {
            f.threaded = 1;
        }
        // Parameter names are collected in order from the declaration's chain; each starts with an
        // empty text value until a call fills it.
        AST cnode = ((AST) node.value);
        boolean working = true;
        while (working) {
            if (cnode != null) {
                String id = cnode.id;
                if (this.is_expression(cnode.type)) {
                    id = ((AST) cnode.value).id;
                }
                f.parameterMap.put(id, "");
                f.parameterNames.add(id);
            }
            if (cnode.right != null) {
                cnode = cnode.right;
            } else {
                working = false;
            }
        }
        return f;
    }

    /**
     * Traverses the top level of the program, registering functions, global variables and structures.
     *
     * @param node
     */
    private void interpreter_global_traverse_inner(AST node, boolean globals) {
        // Handles one node, then recurses down the right chain, one level per top-level statement.
        if (node.type == FUNCTION || node.type == THREADED) {
            interpreter_add_function(node.id, AST_to_function(node));
        } else if (node.type == ASSIGN && globals) {
            Object value = interpreter_get_value((AST) node.value, globalFunction);
            interpreter_add_global_variable(node.id, value, node.access);
        } else if (node.type == STRUCTURE) {
            // Structures are stored as prototypes; objects are built from them only when new is
            // first used.
            this.interpreter_add_prototype_structure(node);
        } else if (node.type == ALIASES && node.value != null) {
            // An alias names a function declared before it, or a built-in command.
            String target = node.value.toString();
            // A function alias registers the same function object under a second name.
            if (functionMap.containsKey(target)) {
                interpreter_add_function(node.id, functionMap.get(target));
            } else if (builtInCmds.containsKey(target) || internalAliases.containsKey(target)) {
                // A built-in alias is resolved to its final command, so an alias of print points
                // at std_out and the one-step lookup still works. A target found in neither place
                // is ignored.
                startup_add_internal_aliase(node.id, internalAliases.getOrDefault(target, target));
            }
        }
        if (node.right != null) {
            interpreter_global_traverse_inner(node.right, globals);
        }
    }

    /**
     * Adds a function to the function map.
     *
     * @param id
     */
    private void interpreter_add_function(String id, ZPEFunction f) {
        // Lowercased under case-insensitive compilation to match the lowercased ids of calls. A
        // later function of the same name replaces the earlier one.
        if (this.caseInsensitive) {
            id = id.toLowerCase();
        }
        functionMap.put(id, f);
    }

    /**
     * Adds a variable to the symbol table of the global function with a given scope. A new variable
     * belongs to the script itself, and one that exists keeps its module.
     *
     * @param name
     * @param value
     */
    void interpreter_add_global_variable(String name, Object value, int scope) {
        ZPEVariable old = globalFunction.localVariableMap.get(name);
        interpreter_add_global_variable(name, value, scope, old == null ? -1 : old.module);
    }

    /**
     * Adds a prototype structure to the symbol table.
     *
     * @param node
     */
    private void interpreter_add_prototype_structure(AST node) {
        // Structure names are not lowercased, unlike function names.
        PrototypeStructure s = new PrototypeStructure(node.id, node.left, node.access);
        s.code = (AST) node.value;
        s.access = node.access;
        PrototypeStructureMap.put(node.id, s);
    }

    /**
     * Adds a variable to the symbol table of the global function with a given scope and module number.
     *
     * @param name
     * @param value
     */
    void interpreter_add_global_variable(String name, Object value, int scope, int module) {
        // Replaces any existing variable of that name whole, its module included.
        globalFunction.localVariableMap.put(name, new ZPEVariable(value, (byte) scope, module));
    }

    /**
     * Removes a variable from the symbol table of the global function.
     *
     * @param name
     */
    void interpreter_remove_global_variable(String name) {
        globalFunction.removeVariable(name);
    }

    /**
     * Checks whether a variable exists in the scope of the global function.
     *
     * @param name
     * @return
     */
    boolean interpreter_global_variable_exists(String name) {
        if (globalFunction.localVariableMap.containsKey(name)) {
            ZPEVariable v = null;
            v = globalFunction.localVariableMap.get(name);
            // A global belongs either to the script (module -1) or to an imported module. Only the
            // script's own and those of the current function's module count as existing; for
            // another module's variable a private message is printed and false returned.
            if (v.module == -1 || v.module == this.getCurrentFunction().module) {
                return true;
            }
            this.PrintError("The variable " + name + " is private and cannot be accessed.");
        }
        return false;
    }

    /**
     * Returns an entry set of the global function.
     *
     * @return
     */
    private Set<Map.Entry<String, ZPEVariable>> interpreter_get_global_variable_entry_set() {
        // A live view: later changes to the globals show through it.
        return globalFunction.localVariableMap.entrySet();
    }

    /**
     * Returns a key set of the global function.
     *
     * @return
     */
    Set<String> interpreter_get_global_variable_keyset() {
        return globalFunction.localVariableMap.keySet();
    }

    /**
     * Returns a variable from the global function.
     *
     * @param name
     * @return
     */
    Object interpreter_get_global_variable(String name) {
        // The name must exist; there is no fallback for a missing one.
        return globalFunction.localVariableMap.get(name).getValue();
    }

    /**
     * Evaluates the value of an object to a comparable string for equality checks.
     *
     * @param o
     * @return
     */
    Object interpreter_generate_comparable_string(String o) {
        String s = o.toString();
        Object out = new Object();
        if (s != null) {
            // A new Object equals only itself, so this test always passes and the lookup below
            // always runs.
            if (!out.equals(UNDEFINED)) {
                // The text is tried first as a variable name; when the lookup gives UNDEFINED, the
                // text itself is used.
                out = interpreter_substitute(s);
                if (out.equals(UNDEFINED)) {
                    out = s;
                }
            }
            if (out instanceof String) {
                String q = out.toString();
                // Text has excess decimal places trimmed and escaped double quotes unescaped.
                q = HelperFunctions.RemoveExcessDecimalPoints(q);
                q = q.replace("\\\"", "\"");
                q = q.replace("'", "'");
                out = q;
            } else if (out instanceof Double) {
                Double a = (Double) out;
                // A Double with a whole value becomes an Integer, so 3.0 compares as 3.
                if (a.toString().endsWith(".0")) {
                    out = a.intValue();
                }
            }
        }
        return out;
    }

    /**
     * Using the accessor and object this evaluates and returns the value of an object.
     *
     * @param node
     * @return
     */
    Object interpreter_accessor_evaluate(AST node) {
        Object s = null;
        // this-> reads the current function's parent, which a constructor run sets to the object
        // being built.
        if (node.middle != null && node.middle.type == THIS) {
            s = this.getCurrentFunction().parent;
        } else if (node.middle == null) {
            // The for each form names its object in id and has no middle.
            s = this.getCurrentFunction().getVariable(node.id);
        } else {
            s = interpreter_get_value(node.middle, getCurrentFunction());
        }
        // The evaluated value must be an object; anything else throws.
        if (!(s instanceof ZPEObject)) {
            this.interpreter_throw_error("Type not structure or Object type found in accessor evaluation.");
        }
        // The object itself resolves the member or call the node describes.
        Object value = ((ZPEObject) s).interpreter_accessor_evaluate_inner(node);
        return value;
    }

    /**
     * Evaluate a function value from an abstract syntax tree node.
     *
     * @return
     */
    Object interpeter_evaluate_function(AST node) {
        String id = node.id;
        boolean chained = node.chained;
        AST paramsAST = (AST) node.value;
        // Lowercasing matches how functions are stored under case-insensitive compilation.
        if (this.caseInsensitive) {
            id = id.toLowerCase();
        }
        // All arguments are evaluated in the caller before the target is known, so even a Mode 2
        // command, which wants names, has its arguments evaluated first.
        ArrayList<Object> q = interpreter_generate_parameters(paramsAST);
        Object[] parameters = q.toArray();
        return interpreter_evaluate_function(id, parameters, chained, paramsAST);
    }

    /**
     * Generates an array of only the names of variables.
     *
     * @param paramsAST
     * @return
     */
    Object[] interpreter_variable_names_array(AST paramsAST) {
        // Collects the id of the node held in paramsAST.value and of every node linked after it
        // through right.
        AST v = (AST) paramsAST.value;
        ArrayList<String> names = new ArrayList();
        while (v != null) {
            names.add(v.id);
            v = v.right;
        }
        Object arr[] = names.toArray();
        return arr;
    }

    /**
     * Given a string id, evaluate a parameters array and then interpret the code at the id.
     *
     * @param id
     * @param parameters
     * @param chained
     * @return
     */
    Object interpreter_evaluate_function(String id, Object[] parameters, boolean chained, AST paramsAST) {
        // The current function is never null, since getCurrentFunction falls back to the global
        // function.
        ZPEFunction current = this.getCurrentFunction();
        InternalZenithFunction j = null;
        // Lookup order: built-in commands with a non-zero Mode that this level may run; then the
        // current function's local functions; then program functions; then plugin commands; then
        // aliases; and last any built-in that was passed over.
        if (builtInCmds.containsKey(id)) {
            j = builtInCmds.get(id);
            if (j.Mode() > 0 && j.RequiredPermissionLevel() <= this.permission_level) {
                if (j.Mode() == 2) {
                    // Mode 2 commands receive names taken from the argument nodes rather than
                    // evaluated values.
                    return j.MainMethod(interpreter_variable_names_array(paramsAST));
                } else if (chained && j.Mode() == 3) {
                    if (j.MinimumParameters() > parameters.length) {
                        this.interpreter_throw_argument_error(id, j.MinimumParameters() + "");
                        return "!error";
                    }
                    return j.MainMethod(parameters);
                } else {
                    return j.MainMethod(parameters);
                }
            }
        }
        ZPEFunction f = null;
        if (current != null && current.localFunctionMap.containsKey(id)) {
            f = current.localFunctionMap.get(id);
        } else if (functionMap.containsKey(id)) {
            f = functionMap.get(id);
        }
        if (f != null) {
            // Public functions run from anywhere. Private ones (0) are refused only when they
            // belong to an imported module other than the caller's. Default ones (2) run only from
            // the same module, so a script function with module -1 is hidden from an imported
            // module's code.
            if (f.scope == 1) {

            } else if (f.scope == 0 && f.module != -1 && f.module != current.module) {
                this.PrintError("The method " + id + " is private and cannot be accessed.");
                return UNDEFINED;
            } else if (f.scope == 2 && f.module != current.module) {
                this.PrintError("The method " + id + " is private and cannot be accessed.");
                return UNDEFINED;
            }
            // A named function runs as a fresh copy with a null parent.
            return interpreter_run_copy(f, parameters, paramsAST, null);
        }
        if (customCmds.containsKey(id)) {
            // Plugin functions receive the evaluated arguments and this engine.
            return customCmds.get(id).MainMethod(parameters, this);
        }
        if (internalAliases.containsKey(id)) {
            InternalZenithFunction l = null;
            // An alias resolves one step to a built-in command; the minimum count is checked
            // before the permission level.
            l = get_internal_function_from_aliase(id);
            if (l.MinimumParameters() > parameters.length) {
                this.interpreter_throw_argument_error(id, l.MinimumParameters() + "");
                return "!error";
            } else if (l.RequiredPermissionLevel() > this.permission_level) {
                // A permission failure only prints a warning and returns the text !error; it does
                // not throw.
                this.interpreter_throw_permission_error(id, l.RequiredPermissionLevel() + "");
                return "!error";
            } else {
                return l.MainMethod(parameters);
            }
        } else {
            // Reached by a built-in of Mode 0, or of a higher Mode whose level was too high for
            // this engine, when no function of that name is defined.
            if (j != null) {
                if (j.MinimumParameters() > parameters.length) {
                    this.interpreter_throw_argument_error(id, j.MinimumParameters() + "");
                    return "!error";
                } else if (j.RequiredPermissionLevel() > this.permission_level) {
                    this.interpreter_throw_permission_error(id, j.RequiredPermissionLevel() + "");
                    return "!error";
                } else {
                    return j.MainMethod(parameters);
                }
            }
            if (this.WARNINGS) {
                this.PrintWarning("The function call to `" + id + "` lead to an undefined path.");
            }
            // An unknown name gives UNDEFINED, with a warning only when warnings are on.
            return UNDEFINED;
        }
    }

    /**
     * Runs a fresh copy of a declared function in this engine with the call's arguments.
     *
     * @param f the declared function
     * @param parameters the argument values
     * @param paramsAST the call's argument chain
     * @param parent the scope the copy reads names from that it does not hold, or null
     * @return
     */
    Object interpreter_run_copy(ZPEFunction f, Object[] parameters, AST paramsAST, VariableContainer parent) {
        // Too many arguments end the process with status 2; with fewer, the rest stay unset unless
        // a default fills them.
        int pos = 0;
        if (parameters.length > f.parameterNames.size()) {
            this.Print("Too many parameters for this function.");
            System.exit(2);
        }
        // A new function object per call keeps each call's parameters apart, so recursion and
        // threads do not share them. The parameter name list is the same list object as the
        // declaration's.
        ZPEFunction fq = new ZPEFunction(f.name, f.code, this);
        fq.module = f.module;
        fq.parameterNames = f.parameterNames;
        fq.parent = parent;
        fq.threaded = f.threaded;
        // Nested function definitions are copied into the call's own map, so the call can add to
        // it without changing the declaration's.
        fq.localFunctionMap.putAll(f.localFunctionMap);
        // Arguments fill parameters by position, first to first.
        for (Object p : parameters) {
            fq.parameterMap.put(f.parameterNames.get(pos), p);
            pos++;
        }
        interpreter_bind_defaults_and_references(f, fq, paramsAST);
        Object o = fq.run();
        return o;
    }

    /**
     * Gives the parameters that a call leaves out their default values, and ties each
     * by-reference (&$) parameter to the caller's variable passed for it.
     *
     * @param f the declared function
     * @param fq the copy that runs this call
     * @param args the call's argument chain
     */
    void interpreter_bind_defaults_and_references(ZPEFunction f, ZPEFunction fq, AST args) {
        // Without a declaring node there are no defaults or by-reference marks to apply.
        if (f.function_basic == null) {
            return;
        }
        // A call with no arguments has a lone PARAMETERS node in place of its chain.
        AST arg = args != null && args.type == PARAMETERS ? null : args;
        int i = 0;
        // Declared parameters and call arguments are walked side by side; once the arguments run
        // out, each later parameter with a default gets it. f($a, $b = 2, $c = 3) called as f(1)
        // gets the evaluated defaults 2 and 3.
        for (AST p = (AST) f.function_basic.value; p != null; p = p.right, i++) {
            if (arg == null && p.middle != null) {
                fq.parameterMap.put(f.parameterNames.get(i), LAMP.lamp_evaluate_expressions(p.middle));
            }
            // A &$a parameter passed a plain variable such as $b maps $a to $b in the copy's
            // references. Any other argument expression, such as $b + 1, is passed by value only.
            if (p.type == VAR_BY_REF && arg != null && arg.value instanceof AST && ((AST) arg.value).type == VAR) {
                fq.references.put(p.id, ((AST) arg.value).id);
            }
            // The argument stays null once the arguments have ended.
            arg = arg == null ? null : arg.right;
        }
    }

    /**
     * Looks up a variable by name in the current function.
     *
     * @param s
     * @return
     */
    Object interpreter_substitute(String s) {
        // getCurrentFunction never returns null, so this always looks the name up in the current
        // function.
        if (this.getCurrentFunction() != null) {
            return this.getCurrentFunction().getVariable(s);
        } else {
            return null;
        }
    }

    //FUNCTION INTERFACER
    //FUNCTION INTERFACER
    //FUNCTION INTERFACER
    //FUNCTION INTERFACER
    //FUNCTION INTERFACER
    //FUNCTION INTERFACER
    //FUNCTION INTERFACER
    //FUNCTION INTERFACER
    //FUNCTION INTERFACER
    //FUNCTION INTERFACER
    //FUNCTION INTERFACER
    //FUNCTION INTERFACER
    /**
     * Given an abstract syntax tree get the parameters of a function.
     *
     * @param a
     * @return
     */
    ArrayList<Object> interpreter_generate_parameters(AST a) {
        ArrayList<Object> s = new ArrayList();
        AST currentNode = a;
        // A lone PARAMETERS node means no arguments. One with a right child, from return, echo or
        // !, starts at that child; otherwise the node is itself the first argument.
        if (a.type == PARAMETERS && a.right == null) {
            return s;
        }
        if (a.type == PARAMETERS && a.right != null) {
            currentNode = a.right;
        }
        while (true) {
            // Each argument is evaluated in the current function, and numeric text comes back as a
            // Double, so (1, 2) gives 1.0 and 2.0.
            s.add(interpreter_get_value(currentNode, getCurrentFunction()));
            if (currentNode.right != null) {
                currentNode = currentNode.right;
            } else {
                break;
            }
        }
        return s;
    }

    /**
     * Generates an associative array given an abstract syntax tree node.
     *
     * @param a
     * @return
     */
    private ZPEAssociativeArray interpreter_generate_associative_array(AST a) {
        ZPEAssociativeArray s = new ZPEAssociativeArray();
        boolean working = true;
        AST currentNode = a;
        Object key = null;
        // Reads the flat key, value chain that compiler_list builds, each key through
        // interpreter_get_value and each value through LAMP. An odd count throws ASSOCIATION
        // EXPECTED.
        while (working) {
            key = interpreter_get_value(currentNode, getCurrentFunction());
            if (currentNode.right != null) {
                currentNode = currentNode.right;
            } else {
                this.interpreter_throw_error("ASSOCIATION EXPECTED");
            }
            Object value = null;
            value = LAMP.lamp_evaluate_expressions(currentNode);
            // A pair is stored unless both its key and its value are null.
            if (key != null || value != null) {
                s.put(key, value);
            }
            if (currentNode.right != null) {
                currentNode = currentNode.right;
            } else {
                working = false;
            }
        }
        return s;
    }

    /**
     * Generates a structure using an abstract syntax tree node.
     *
     * @param m
     * @param f
     * @return
     */
    private ZPEObject interpreter_generate_structure(AST m, ZPEFunction f) {
        // The first new of a structure builds a template object from its prototype and caches it
        // in structureMap. Every later new, and the recursive call that follows the first, copies
        // the cached template.
        ZPEFunction current = this.getCurrentFunction();
        ZPEObject out = new ZPEObject(m.id, f, this.ownerzpe);
        if (structureMap.containsKey(m.id) && !m.id.equals("object")) {
            ZPEObject s = structureMap.get(m.id);
            // Access follows the same module rules as function calls; a refused structure prints a
            // message and gives null.
            if (s.scope == 1) {

            } else if (s.scope == 0 && s.module != -1 && s.module != current.module) {
                this.PrintError("The structure " + m.id + " is private and cannot be accessed.");
                return null;
            } else if (s.scope == 2 && s.module != current.module) {
                this.PrintError("The structure " + m.id + " is private and cannot be accessed.");
                return null;
            }
            out.module = s.module;
            // The clone is shallow, so the variable objects stay shared until the loop below
            // replaces those holding lists, maps and objects.
            out.variables = (HashMap<String, ZPEVariable>) s.variables.clone();
            // Each object gets its own copy of a list, map or object field, so changing it in one
            // object leaves the others as they are.
            for (Map.Entry<String, ZPEVariable> e : out.variables.entrySet()) {
                Object v = e.getValue().getValue();
                if (v instanceof ZPEList) {
                    ZPEList l = new ZPEList();
                    l.addAll((ZPEList) v);
                    e.setValue(new ZPEVariable(l));
                } else if (v instanceof ZPEAssociativeArray) {
                    ZPEAssociativeArray a = new ZPEAssociativeArray();
                    a.putAll((ZPEAssociativeArray) v);
                    e.setValue(new ZPEVariable(a));
                } else if (v instanceof ZPEObject) {
                    ZPEObject o = new ZPEObject(((ZPEObject) v).id, null, this);
                    // A nested object gets only a shallow copy of its variable map.
                    o.variables = (HashMap<String, ZPEVariable>) ((ZPEObject) v).variables.clone();
                    e.setValue(new ZPEVariable(o));
                }
            }
        } else if (PrototypeStructureMap.containsKey(m.id)) {
            ZPEObject s = new ZPEObject(m.id, f, this.ownerzpe);
            // A full engine evaluates the structure body, with copies of the program's functions
            // and prototypes so field values can use them. Full startup, jars included, runs again
            // for each structure's first new.
            ZenithEngine template = new ZenithEngine(true);
            template.caseInsensitive = this.caseInsensitive;
            // The fields' values may call the program's own functions and structures.
            template.PrototypeStructureMap.putAll(PrototypeStructureMap);
            template.functionMap.putAll(functionMap);
            PrototypeStructure struct = PrototypeStructureMap.get(m.id);
            s.scope = (byte) struct.access;
            s.module = struct.module;
            if (s.scope == 1) {

            } else if (s.scope == 0 && s.module != -1 && s.module != current.module) {
                this.PrintError("The structure " + m.id + " is private and cannot be accessed.");
                return null;
            } else if (s.scope == 2 && s.module != current.module) {
                this.PrintError("The structure " + m.id + " is private and cannot be accessed.");
                return null;
            }
            // The body is traversed as top-level code in the template engine: functions go to its
            // functionMap, and fields are evaluated now into its globals.
            if (struct.code != null) {
                template.interpreter_global_traverse(struct.code);
            } else {
                this.interpreter_throw_error("Empty structure was created.");
            }
            for (String str : template.functionMap.keySet()) {
                // Functions that are the same objects as the program's were copied in above and
                // are skipped, leaving only the structure's own functions.
                if (template.functionMap.get(str) == functionMap.get(str)) {
                    continue;
                }
                if (this.caseInsensitive) {
                    str = str.toLowerCase();
                }
                // These become members holding functions that belong to the template engine.
                s.variables.put(str, new ZPEVariable(template.functionMap.get(str)));
            }
            for (String str : template.interpreter_get_global_variable_keyset()) {
                // Variable names are not folded under case_insensitive_compile, so a field keeps its name.
                s.addVariable(str, template.interpreter_get_global_variable(str));
            }
            // Cached before the recursion, which then takes the copy path.
            structureMap.put(m.id, s);
            return interpreter_generate_structure(m, f);
        }
        // A structure with no _construct member is returned as its copy. A name found in neither
        // map gives the bare object made first.
        if (out.variables.containsKey("_construct")) {
            // The template's constructor belongs to the engine that read the structure, so a copy
            // runs here, where the arguments and this-> are evaluated.
            ZPEFunction c = (ZPEFunction) out.variables.get("_construct").getValue();
            ZPEFunction constructor = new ZPEFunction(c.name, c.code, this);
            constructor.parameterNames = c.parameterNames;
            AST paramsAST = (AST) m.value;
            ArrayList<Object> q = interpreter_generate_parameters(paramsAST);
            Object[] parameters = q.toArray();
            // Too many constructor arguments throw; with fewer, the rest are left to defaults.
            if (parameters.length > constructor.parameterNames.size()) {
                this.interpreter_throw_argument_error("Generate structure", constructor.parameterNames.size() + "");
            }
            for (int i = 0; i < parameters.length; i++) {
                String n = constructor.parameterNames.get(i);
                constructor.parameterMap.put(n, parameters[i]);
            }
            interpreter_bind_defaults_and_references(c, constructor, paramsAST);
            // parent is the new object, so this-> inside the constructor reaches it.
            constructor.parent = out;
            constructor.run();
            return out;
        }
        return out;
    }

    void interpreter_throw_error(String s) {
        // Marks the failure and throws, so nothing after a call to this runs; the shells catch the
        // exception and print its message.
        this.errorEncountered = true;
        throw new RuntimeException(s);
    }

    void interpreter_throw_argument_error(String name, String count) {
        // Same as above, with a message naming the expected count.
        this.errorEncountered = true;
        throw new RuntimeException("The function " + name + " expected " + count + " arguments.");
    }

    void interpreter_throw_permission_error(String name, String level) {
        // Unlike the others this does not throw. It prints a warning, only when warnings are on,
        // and callers return !error themselves.
        this.errorEncountered = true;
        this.PrintWarning("The command " + name + " cannot be executed as it requires permission level " + level + ".");
    }

    void Print() {
        // Prints a line separator followed by another, which gives an empty line.
        this.Print(System.getProperty("line.separator"));
    }

    void Print(String s) {
        // Numeric text ending in .0 is printed through StringToInteger, so a whole-number double
        // prints without its .0.
        if (s.endsWith(".0") && HelperFunctions.IsNumeric(s)) {
            s = HelperFunctions.StringToInteger(s) + "";
        }
        System.out.print(s + System.getProperty("line.separator"));
    }

    void Print(String s, boolean same_line) {
        // Same trimming, but no line separator is added.
        if (same_line) {
            if (s.endsWith(".0") && HelperFunctions.IsNumeric(s)) {
                s = HelperFunctions.StringToInteger(s) + "";
            }
            System.out.print(s);
        } else {
            this.Print(s);
        }
    }

    void PrintWarning(String s) {
        // Silent unless warnings are enabled.
        if (WARNINGS) {
            this.Print("ZPE WARNING : " + s);
        }
    }

    void PrintError(String err) {
        // Errors go to standard error, with a console effect applied.
        System.err.println(HelperFunctions.set_console_effect(err, "31"));
    }

    /**
     * Imports commands from another file into the running tree of functions.
     *
     * @param f
     * @param over true if the source can be overwritten
     * @throws java.io.IOException
     */
    protected void import_commands(String f, boolean over, String module) throws IOException {
        // The file is loaded in a separate engine at this engine's permission level. The module
        // number is raised before loading, so a file that fails still uses one up.
        ZenithEngine l = new ZenithEngine(this.permission_level);
        module_number++;
        ZenEx k = null;
        try {
            k = l.compiler_open_file(f);
        } catch (Exception e) {
            throw new IOException(e);
        }
        // over decides whether an imported alias, global, function or structure replaces an
        // existing one of the same name.
        if (k.aliases != null) {
            for (Mapping m : k.aliases) {
                if (over || !internalAliases.containsKey(m.getName())) {
                    startup_add_internal_aliase(m.getName(), (String) m.getValue());
                }
            }
        }
        for (Map.Entry<String, ZPEVariable> s : l.interpreter_get_global_variable_entry_set()) {
            // Globals take this file's module number, which limits who may read them through
            // interpreter_global_variable_exists.
            if (over || !this.interpreter_global_variable_exists(s.getKey())) {
                this.interpreter_add_global_variable(s.getKey(), s.getValue().getValue(), s.getValue().scope, module_number);
            } else {
                continue;
            }
        }
        for (Map.Entry<String, ZPEFunction> s : l.functionMap.entrySet()) {
            // The file's main and start are never imported.
            if (s.getKey().equals("main") || s.getKey().equals("start")) {
                continue;
            }
            if (over || !functionMap.containsKey(s.getKey())) {

            } else {
                continue;
            }
            ZPEFunction func = s.getValue();
            // The module number is set on the imported function object itself, and that same
            // object is registered here.
            func.module = module_number;
            functionMap.put(s.getKey(), func);
        }
        for (Map.Entry<String, PrototypeStructure> s : l.PrototypeStructureMap.entrySet()) {
            if (over || !PrototypeStructureMap.containsKey(s.getKey())) {

            } else {
                continue;
            }
            PrototypeStructure struct = s.getValue();
            // Structures are imported as prototypes tagged with the module number, so the access
            // rules in interpreter_generate_structure apply to them.
            struct.module = module_number;
            PrototypeStructureMap.put(s.getKey(), struct);
        }
    }

    /**
     * Includes a compiled library as an object in the global scope, named after the library.
     *
     * @param f
     * @throws java.io.IOException
     */
    private void include_library(String f) throws IOException {
        // As in import_commands, but the file's contents become members of one object instead of
        // entries in this engine's tables.
        ZenithEngine l = new ZenithEngine(this.permission_level);
        module_number++;
        ZenEx library = null;
        try {
            library = l.compiler_open_file(f);
        } catch (Exception e) {
            // A file that cannot be read is skipped silently; its module number has still been
            // used.
            return;
        }
        // The object is stored as the global $ plus the name that Compile saved in the file.
        String name = library.name;
        ZPEObject z = new ZPEObject(this.globalFunction, ownerzpe);
        for (Map.Entry<String, ZPEVariable> s : l.interpreter_get_global_variable_entry_set()) {
            // Globals are shared as the same variable objects the loading engine holds.
            z.variables.put(s.getKey(), s.getValue());
        }
        for (Map.Entry<String, ZPEFunction> s : l.functionMap.entrySet()) {
            if (s.getKey().equals("main") || s.getKey().equals("start")) {
                continue;
            }
            ZPEFunction func = s.getValue();
            func.module = module_number;
            z.variables.put(s.getKey(), new ZPEVariable(func));
        }
        for (Map.Entry<String, ZPEObject> s : l.structureMap.entrySet()) {
            ZPEObject struct = s.getValue();
            struct.module = module_number;
            z.addVariable(s.getKey(), struct);
        }
        // Stored with default scope and module -1, so the object itself is visible to the script
        // while the functions inside keep the library's module number.
        this.interpreter_add_global_variable("$" + name, z, 2, -1);
    }

    /**
     * Start up the add all custom keywords.
     */
    void startup_add_all_custom_keywords() {
        // Custom keyword modules come from .jar files holding a default-package class named
        // ZenithCustomModule, each keyed by GetName.
        File dir = new File(Main.KEYWORD_IMPORT_DIRECTORY);
        if (!dir.exists()) {
            return;
        }
        File[] directoryListing = dir.listFiles();
        directoryListing = dir.listFiles();
        // No done flag guards this, so every call loads every jar again and replaces modules of
        // the same name; RunApplication calls it again after startup.
        if (directoryListing != null) {
            for (File child : directoryListing) {
                try {
                    File f = new File(child.getPath());
                    if (!f.toString().endsWith(".jar")) {
                        continue;
                    }
                    try {
                        URLClassLoader classLoader = URLClassLoader.newInstance(new URL[]{f.toURI().toURL()});
                        Class<?> plug = classLoader.loadClass("ZenithCustomModule");
                        ZenithCustomModule module = (ZenithCustomModule) plug.newInstance();
                        this.custom_modules.put(module.GetName(), module);
                    } catch (Exception e) {
                        // A jar that fails is reported and skipped.
                        System.out.println("The custom module found at " + f + " could not be added.");
                    }
                } catch (Exception e) {
                    //Do nothing as this permits for continuity of the system in the event of an error.
                }
            }
        }
    }

    /**
     * Returns a function of a specific name.
     *
     * @param id
     * @return
     */
    Object get_internal_function(String id) {
        // Looks in built-in commands, then plugin commands, then aliases, and returns null when
        // the name is in none of them.
        if (builtInCmds.containsKey(id)) {
            return builtInCmds.get(id);
        } else if (customCmds.containsKey(id)) {
            return customCmds.get(id);
        } else if (internalAliases.containsKey(id)) {
            return get_internal_function_from_aliase(id);
        } else {
            return null;
        }
    }

    /**
     * Returns a function using an alias.
     *
     * @param id
     * @return
     */
    private InternalZenithFunction get_internal_function_from_aliase(String id) {
        // Resolves one step only: the alias's target must be a built-in command id, otherwise null
        // is returned.
        String q = internalAliases.get(id);
        if (builtInCmds.containsKey(q)) {
            return builtInCmds.get(q);
        } else {
            return null;
        }
    }

    /**
     * Gets the current working directory and returns as a string.
     *
     * @return
     */
    private String get_current_working_directory() {
        // The absolute form of an empty path is the process's working directory.
        return new File("").getAbsoluteFile().getPath();
    }

    //CONDITION CHECKERS
    //CONDITION CHECKERS
    //CONDITION CHECKERS
    //CONDITION CHECKERS
    //CONDITION CHECKERS
    //CONDITION CHECKERS
    //CONDITION CHECKERS
    //CONDITION CHECKERS
    boolean is_expression(int symbol) {
        // These are the wrapper types compiler_expression_join gives expression nodes.
        if (symbol != EXPRESSION && symbol != MATHEMATICAL_EXPRESSION && symbol != LOGICAL_EXPRESSION) {
            return false;
        }
        return true;
    }

    /**
     * Whether an assigned value is of the correct type when required.
     *
     * @param type
     * @param value
     * @return
     */
    private boolean is_assigned_value_of_type(byte type, byte value) {
        // Each declared type accepts only the node type of its own literal kind. OBJECT_TYPE
        // accepts anything, and a type without a case here accepts nothing.
        if (type == STRING_TYPE && value == STRING) {
            return true;
        } else if (type == INTEGER_TYPE && value == INT) {
            return true;
        } else if (type == BOOLEAN_TYPE && value == BOOL) {
            return true;
        } else if (type == LIST_TYPE && value == LIST) {
            return true;
        } else if (type == MAP_TYPE && value == ASSOCIATION) {
            return true;
        } else if (type == STRUCTURE_TYPE && value == STRUCTURE) {
            return true;
        } else if (type == FUNCTION_TYPE && value == FUNCTION) {
            return true;
        } else if (type == OBJECT_TYPE) {
            return true;
        }
        return false;
    }

    /**
     * Whether a byte representation of scope id matches a global or local scope.
     *
     * @param sy
     * @return
     */
    private boolean is_scope(byte sy) {
        if (sy == PRIVATE || sy == PUBLIC) {
            return true;
        }
        return false;
    }

    /**
     * Whether a byte representation of a type matches a data type.
     *
     * @param sy
     * @return
     */
    private boolean is_type(byte sy) {
        // IMAGE_TYPE counts as a type word, so it can start a typed declaration.
        if (sy == STRING_TYPE || sy == INTEGER_TYPE || sy == BOOLEAN_TYPE || sy == LIST_TYPE || sy == MAP_TYPE || sy == STRUCTURE_TYPE || sy == FUNCTION_TYPE || sy == OBJECT_TYPE || sy == IMAGE_TYPE) {
            return true;
        }
        return false;
    }
    //UTILS
    //UTILS
    //UTILS
    //UTILS
    //UTILS
    //UTILS
    //UTILS
    //UTILS
    //UTILS
    //UTILS
    //UTILS
    //UTILS
    //UTILS
    //UTILS
    //UTILS
    //UTILS
    //UTILS
    //UTILS
    //UTILS
    //UTILS

    /**
     * Given a minimum and maximum value, returns a value that must be within the range.
     *
     * @param i
     * @param min
     * @param max
     * @return
     */
    double limitInteger(double i, double min, double max) {
        // Clamps into the range, so 12 with 0 and 10 gives 10. The minimum test comes last, so it
        // wins when both apply.
        double out = i;
        if (i > max) {
            out = max;
        }
        if (i < min) {
            out = min;
        }
        return out;
    }

    /**
     * Adds a close listener to a window.
     *
     * @param j
     */
    void addCloseListener(final JFrame j) {
        j.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent windowEvent) {
                // Only a confirmed close lowers the count; closing the last counted window ends
                // the process with status 1.
                if (JOptionPane.showConfirmDialog(j.getContentPane(), "Are you sure to close this window?", "Are you sure?",
                        JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
                    windowsOpen--;
                    if (windowsOpen == 0) {
                        System.exit(1);
                    }
                }
            }
        });
    }

    /**
     * Shows the given frame and counts it as open.
     *
     * @param j
     */
    void showFrame(JFrame j) {
        j.setVisible(true);
        // Each shown frame is counted so the close listener knows when the last one goes;
        // Interpret resets the count for each run.
        windowsOpen++;
    }

    /**
     * Writes the parameters after the first to the file named by the first parameter, leaving out the last p
     * parameters.
     *
     * @param parameters
     * @param p
     * @throws java.io.IOException
     */
    void writeFile(Object[] parameters, int p, boolean append) throws IOException {
        PrintWriter out = null;
        try {
            // parameters[0] names the file; append chooses between adding to it and replacing it.
            out = new PrintWriter(new BufferedWriter(new FileWriter(parameters[0].toString(), append)));
            // Writes the parameters from index 1 up to but not including length - p, with nothing
            // between them; [name, a, b, c] with p 1 writes a and b.
            for (int q = 1; q < parameters.length - p; q++) {
                out.print(HelperFunctions.RemoveExcessDecimalPoints(String.valueOf(parameters[q])));
            }
            // The second close in finally has no further effect on a writer already closed.
            out.close();
        } catch (IOException e) {
            // The failure is printed and then rethrown to the caller.
            this.PrintError(e.getMessage());
            throw e;
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * Returns a hex string of a byte array.
     *
     * @param b
     * @return
     * @throws Exception
     */
    String getHexString(byte[] b) throws Exception {
        String result = "";
        for (int i = 0; i < b.length; i++) {
            // Adding 0x100 makes every byte three hex digits, and the first is dropped, so each
            // byte gives exactly two: 10 gives 10a and then 0a, and -1 masked to 255 gives 1ff and
            // then ff.
            result += Integer.toString((b[i] & 0xff) + 0x100, 16).substring(1);
        }
        return result;
    }

    /**
     * Gets the current function scope.
     *
     * @return
     */
    ZPEFunction getCurrentFunction() {
        // Each thread has its own stack. An empty stack means code is running at the top level, so
        // the global function is returned and this never gives null.
        Stack<ZPEFunction> stack = callStack.get();
        if (!stack.isEmpty()) {
            return stack.peek();
        } else {
            return globalFunction;
        }
    }
}

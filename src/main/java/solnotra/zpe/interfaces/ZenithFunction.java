package solnotra.zpe.interfaces;

import solnotra.zpe.core.ZenithEngine;

/**
 * An implementation of this interface can be registered with, and called by, ZPE
 *
 */
public interface ZenithFunction {
	/**
	 * The required permission level for this function.
	 *
	 * @return Permission level
	 */
	public abstract int RequiredPermissionLevel();

	/**
	 * The header shown when generating a manual page on this function
	 * @return Header text
	 */
	public abstract String ManualHeader();

	/**
	 * The full man entry for this function
	 * @return Man entry
	 */
	public abstract String ManualEntry();

	/**
	 * The man command name. Eg open_file
	 * @return The command name
	 */
	public abstract String CommandString();

	/**
	 * The parameter string. Eg ' on string file_name, string mode, bool plus_ed'
	 * @return The parameter string
	 */
	public abstract String ParameterString();

	/**
	 * The main method. Called from the interpreter.
	 * @param parameters The incoming parameters.
	 * @return An object of Object. It is up to the implementation to ensure that
	 * a null check is performed.
	 */
	public abstract Object MainMethod(Object[] parameters, ZenithEngine engine);

	/**
	 * The return type required
	 * @return The return type
	 */
	public abstract byte ReturnType();

	/**
	 * The minimum amount of parameters required
	 * @return The required amount of parameters
	 */
	public abstract int MinimumParameters();

	/**
	 * A string for each language to determine which libraries are needed
	 * @param language The target language
	 * @return The import lines
	 */
	public abstract String ImportLines(String language);

	/**
	 * A converter method which converts the current parameter keyword to a native set of commands
	 * @param the_command The command to convert
	 * @param the_language The target language
	 * @return The converted commands
	 */
	public String ConvertToLanguage(String the_command, String the_language);

	/**
	 * Is the function chained or not?
	 * @return True if chained, false if not
	 */
	public boolean Chained();
}

package solnotra.zpe.parser;

import solnotra.zpe.HelperFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * Splits prepared source into words on demand. Each GetNextSymbol call appends the word and its
 * symbol to word_list and byte_list.
 */
public class ZenithParser {
	public static String VERSION = "1.1.1";
	private String program = "";
	private byte current_symbol = 0;
	private String current_word = "";
	private byte previous_symbol;
	private int program_counter = 0;
	private boolean case_insensitive = false;
	private Tokeniser tokens;
	boolean ignore_new_line_character = false;

	private String[] special_characters;

	private String[] subsequent_characters = null;

	private ArrayList<String> word_list = new ArrayList<String>();

	private ArrayList<Byte> byte_list = new ArrayList<Byte>();

	private char[] quote_types = new char[] { '"', '\'' };

	/**
	 * These are regular expressions applied with replaceAll, not literal markers. Group 1 of a
	 * single line comment's pattern is put back, so a string it matches stays whole.
	 */
	private String[] single_line_comment_strings = new String[] { "(\"[^\"\\\\]*(?:\\\\.[^\"\\\\]*)*\"|'[^'\\\\]*(?:\\\\.[^'\\\\]*)*')|\\/\\/.*" };

	private String[] multi_line_comment_strings = new String[] { "(\\/\\*[\\s\\S]*?\\*\\/)" };

	private Map<String, String> replaceables = new HashMap<String, String>();

	/**
	 * Main constructor for the parser
	 * @param program_code The full program code
	 * @param caseInsensitive Should we use case insensitive parsing
	 * @param t A tokeniser
	 * @param ignoreNewlines Whether newlines should be ignored
	 * @param subsequent_character_list A list of subsequent tokens
	 */
	public ZenithParser(String program_code, boolean caseInsensitive, Tokeniser t, boolean ignoreNewlines,
			String[] subsequent_character_list) {
		case_insensitive = caseInsensitive;
		special_characters = t.ListOfSpecialCharacters();
		tokens = t;
		ignore_new_line_character = ignoreNewlines;
		this.subsequent_characters = subsequent_character_list;
		program = Prepare(program_code);
	}

	/**
	 * A constructor allowing comment strings to be defined
	 * @param program_code The full program code
	 * @param caseInsensitive Should we use case insensitive parsing
	 * @param t A tokeniser
	 * @param ignoreNewlines Whether newlines should be ignored
	 * @param subsequent_character_list A list of subsequent tokens
	 * @param single_line_comment_strings A particular string which denotes a single line comment
	 * @param multi_line_comment_strings A particular string which denotes a multi-line comment
	 */
	public ZenithParser(String program_code, boolean caseInsensitive, Tokeniser t, boolean ignoreNewlines,
			String[] subsequent_character_list, String[] single_line_comment_strings,
			String[] multi_line_comment_strings) {
		case_insensitive = caseInsensitive;
		special_characters = t.ListOfSpecialCharacters();
		tokens = t;
		ignore_new_line_character = ignoreNewlines;
		this.subsequent_characters = subsequent_character_list;
		// The passed arrays replace the defaults and must be non-null, because Prepare iterates
		// over them.
		this.single_line_comment_strings = single_line_comment_strings;
		this.multi_line_comment_strings = multi_line_comment_strings;
		program = Prepare(program_code);
	}

	/**
	 * A constructor allowing comment strings to be defined
	 * @param program_code The full program code
	 * @param caseInsensitive Should we use case insensitive parsing
	 * @param t A tokeniser
	 * @param ignoreNewlines Whether newlines should be ignored
	 * @param subsequent_character_list A list of subsequent tokens
	 * @param single_line_comment_strings A particular string which denotes a single line comment
	 * @param multi_line_comment_strings A particular string which denotes a multi-line comment
	 * @param quote_types An array of characters which denote strings
	 */
	public ZenithParser(String program_code, boolean caseInsensitive, Tokeniser t, boolean ignoreNewlines,
			String[] subsequent_character_list, String[] single_line_comment_strings,
			String[] multi_line_comment_strings, char[] quote_types) {
		case_insensitive = caseInsensitive;
		special_characters = t.ListOfSpecialCharacters();
		tokens = t;
		ignore_new_line_character = ignoreNewlines;
		this.subsequent_characters = subsequent_character_list;
		this.single_line_comment_strings = single_line_comment_strings;
		this.multi_line_comment_strings = multi_line_comment_strings;
		this.quote_types = quote_types;
		program = Prepare(program_code);
	}

	/**
	 * Returns the raw symbol list
	 *
	 * @return An ArrayList<Byte>
	 */
	public ArrayList<Byte> GetByteList() {
		return byte_list;
	}

	/**
	 * Returns the list of words read so far.
	 *
	 * @return An ArrayList<String> containing the words
	 */
	public ArrayList<String> GetWordList() {
		return word_list;
	}

	/**
	 * Multi-line comments are removed from the whole text first, because they span lines the
	 * per-line pass cannot see. Lines left empty after trimming and comment removal are dropped.
	 */
	private String Prepare(String s) {
		// multi-line comments first.
		String out = "";

		for (String comment_string : multi_line_comment_strings) {
			s = s.replaceAll(comment_string, "");

		}

		Scanner scanner = new Scanner(s);

		while (scanner.hasNextLine()) {

			String ln = scanner.nextLine();
			ln = ln.trim();
			for (String comment_string : single_line_comment_strings) {
				ln = ln.replaceAll(comment_string, "$1");
			}

			if (!ln.equals("")) {
				// Every kept line ends with a space and the line separator; the separator is
				// skipped only when ignore_new_line_character is set.
				out = out + ln + " " + System.getProperty("line.separator");
			}
		}

		scanner.close();

		return out;
	}

	/**
	 * Returns the current internal program counter.
	 *
	 * @return An int which representing the current position of the program
	 * counter
	 */
	public int GetProgramCounter() {
		return program_counter;
	}

	/**
	 * Returns the current symbol
	 *
	 * @return An int which contains the current symbol
	 */
	public byte GetCurrentSymbol() {
		return current_symbol;
	}

	public void AddConstant(String n, String v) {
		replaceables.put(n, v);
	}

	/**
	 * Returns the current word in the form of a string.
	 *
	 * @return A String object containing the current word
	 */
	public String GetCurrentWord() {
		String s = this.current_word;

		// Only one leading and one trailing quote, double or single, are stripped.
		if (s.startsWith("\"") || s.startsWith("'")) {
			s = s.substring(1, s.length());
		}
		if (s.endsWith("\"") || s.endsWith("'")) {
			s = s.substring(0, s.length() - 1);
		}

		if (replaceables.containsKey(s)) {
			// current_word is overwritten, so AddConstant("PI", "3.14") makes later calls return
			// "3.14" for this token.
			this.current_word = replaceables.get(s);

			s = this.current_word;

		}

		return s;
	}

	/**
	 * Checks to see whether the end of program has been reached
	 *
	 * @return Returns true if there is another token in the program, false
	 * otherwise
	 */
	public boolean HasNext() {
		// Before the first GetNextSymbol, current_symbol is 0, so this returns true even for an
		// empty program.
		if (current_symbol != -2) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the next symbol in the program
	 *
	 * @return A byte which contains the next symbol
	 */
	public byte GetNextSymbol() {
		this.current_symbol = next();
		// At end of program, -2 is recorded together with the previous word, because next() leaves
		// current_word unchanged.
		word_list.add(current_word);
		byte_list.add(this.current_symbol);

		return this.current_symbol;
	}

	/**
	 * Returns the previous symbol
	 *
	 * @return An int which contains the previous symbol
	 */
	public int GetPreviousSymbol() {
		return previous_symbol;
	}

	/**
	 * Checks to see if the end of program has been reached
	 *
	 * @return True if the end of program has not been reached, false otherwise
	 */
	public boolean CheckProgramCounter() {
		if (program_counter < program.length()) {
			return true;
		}
		return false;
	}

	/**
	 * Peek ahead at the next token in the stream
	 *
	 * @return an int which contains the next symbol
	 */
	public int PeekAhead() {
		return PeekAhead(1);

	}

	/**
	 * Peek ahead (n) tokens in the stream.
	 *
	 * @return an int which contains the symbol (n) tokens ahead
	 */
	public int PeekAhead(int n) {
		// All cursor state is saved and restored, so peeking consumes nothing and leaves word_list
		// and byte_list untouched. An n below 1 returns 0, and peeking past the end returns -2.
		int tempPc = this.program_counter;
		byte curSymb = this.current_symbol;
		byte curPrevSymb = this.previous_symbol;
		String curWord = this.current_word;
		int q = 0;
		int symbol = 0;
		for (q = 0; q < n; q++) {
			symbol = next();
		}
		this.program_counter = tempPc;
		this.current_symbol = curSymb;
		this.previous_symbol = curPrevSymb;
		this.current_word = curWord;
		return symbol;
	}

	private byte next() {
		if (this.program_counter >= this.program.length()) {
			return -2;
		}

		this.previous_symbol = this.current_symbol;
		String word = getNextWord();
		String w = word;
		// Case folding affects only the lookup; current_word keeps its original spelling.
		if (case_insensitive) {
			// if case folding is enabled
			w = word.toLowerCase();
		}

		this.current_word = word;
		this.current_symbol = tokens.StringToByteCode(w);
		return this.current_symbol;

	}

	private String getNextWord() {
		String w = "";
		char ch = this.program.charAt(this.program_counter);

		boolean last_character_was_escape = false;
		char quote_type = 0;


		//this must all be split into its own method for clarity!!

		if (parser_is_special_character(ch)) {
			// Two adjacent special characters form one word when the pair is listed in
			// subsequent_characters (e.g. "==" if listed). That list must be non-null whenever
			// such a pair occurs.
			String out = ch + "";

			if (program_counter + 1 < program.length()) {

				if (parser_is_special_character(program.charAt(program_counter + 1))) {
					char ch2 = program.charAt(program_counter + 1);
					String double_char = ch + "" + ch2;

					for (String s : subsequent_characters) {

						if (double_char.equals(s)) {
							out = double_char;
							// This increment plus the one below consume both characters of the
							// pair.
							program_counter++;
						}
					}


				}
			}

			program_counter++;
			parser_remove_whitespace();
			return out;
		}

		// Once false, this stays false. While it is true, a '.' continues the word, so "3.14"
		// stays one word but "a.b" splits.
		boolean allNumeric = true;

		// a '.' directly after a number stays part of the word
		while (this.program_counter < this.program.length() && ((!w.equals("") && allNumeric && ch == '.') || !parser_is_special_character(ch) || quote_type != 0)) {

			// An escaped matching quote drops its backslash and keeps the quote. A quote of the
			// other type inside a string is kept as plain text.
			if (parser_is_quote(ch)) {
				//need to work out which quote type
				if (quote_type == ch && !last_character_was_escape) {
					//close the quote
					quote_type = 0;
				} else if (quote_type == 0) {
					// set the quote type to ch
					quote_type = ch;
				} else if (quote_type == ch && last_character_was_escape) {
					// cancel out the escape
					w = w.substring(0, w.length() - 1);
				}
			}

			last_character_was_escape = false;
			if (ch == '\\') {
				//if its an escape charcacter
				last_character_was_escape = true;
			}

			w += ch;
			program_counter++;
			if (program_counter < program.length()) {
				ch = this.program.charAt(this.program_counter);
			}

			if (allNumeric) {
				allNumeric = w.matches("[0-9]+");
			}

			if (program_counter + 1 < program.length()) {
				char ch2 = program.charAt(this.program_counter);
				char ch3 = program.charAt(this.program_counter + 1);
				if (ch2 == '.' && quote_type == 0) {
					String test = w + ch2 + ch3;
					if (!HelperFunctions.IsNumeric(test)) {
						return w;
					}
				}
			}
		}
		parser_remove_whitespace();
		return w;
	}

	private void parser_remove_whitespace() {

		// Each character of the line separator, one or two, is treated as a newline.
		String nl = System.getProperty("line.separator");

		while (program_counter < program.length() && (program.charAt(program_counter) == ' '
				|| program.charAt(program_counter) == '\t'
				|| (ignore_new_line_character && nl.indexOf(program.charAt(program_counter)) >= 0))) {
			program_counter++;
		}
	}

	private boolean parser_is_quote(char comp) {

		for (char c : quote_types) {
			if (c == comp) {
				return true;
			}
		}
		return false;
	}

	private boolean parser_is_special_character(char comp) {
		String c = comp + "";
		for (String s : special_characters) {

			// Entries are compared with a single character, so entries longer than one character
			// never match here.
			if (c.equals(s)) {
				return true;
			}
		}
		return false;
	}
	
	public class MultilineComment
	{
		String start = "/*";
		String end = "*/";
	}

}

/*
 * Maps words to byte codes and symbols back to text, and lists the characters that split the
 * program into words.
 */
package solnotra.zpe.parser;

public interface Tokeniser {
	public byte StringToByteCode(String w);

	public String SymbolToString(int s);

	public String[] ListOfSpecialCharacters();

}

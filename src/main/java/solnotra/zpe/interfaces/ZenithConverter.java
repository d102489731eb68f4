/*
 * Contract for turning input text into a target language, given the engine's convertible
 * functions, and for reporting that language's name.
 */
package solnotra.zpe.interfaces;

import solnotra.zpe.core.ZenithEngine;

public interface ZenithConverter {
    public String Convert(ZenithEngine.CovertibleFunction[] functions, String input);

    public String LanguageName();
}

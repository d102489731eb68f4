package solnotra.zpe.core;

import java.io.Serializable;

import solnotra.zpe.Mapping;

/**
 * The compiled program held in a .zex file: its functions, structures, global variables and aliases of built-in commands.
 */
class ZenEx implements Serializable {

    private static final long serialVersionUID = -1931386402394521870L;
    Mapping[] functions, structures, variables, aliases;
    String compiler_version;
    boolean experimental;
    boolean case_insensitive;
    String name;
}

/*
 * Turns each word of a script into a one-byte token code, turns a code back into a readable label,
 * and lists the single characters that split a script into words. StringToByteCode tests a word in
 * a fixed order and returns the first match: type words, then number and string literal patterns,
 * then keywords and operators, then the custom module names passed to the constructor, then plain
 * names. A word that matches none of these gives RESERVED. SymbolToString maps a code back to a
 * label for display. The only state is the module set, which each lookup reads and nothing here
 * changes.
 */
package solnotra.zpe.core;

import solnotra.zpe.parser.Tokeniser;

import java.util.Set;

/**
 * This is the YASS language implementation of ByteCodes. (Yet Another Scripting Software) It is
 * an object that can be instantiated. The ByteCodes are essentially tokens. The parser uses this
 * to tokenise the script.
 */

public class YASSByteCodes implements Tokeniser {
    /**
     * Each pattern is applied with String.matches, so it must match the whole word. VAR_INT
     * accepts "0", "12", "-5" and "1E3" but not "09"; that reaches VAR_DOUBLE, which also accepts
     * "3.14" and "5.".
     */
    final static String VAR_INT = "(((-[0-9]+)|0|[1-9][0-9]*)(E[0-9]+)?)";
    /**
     * Optional minus, at least one digit, then an optional dot with optional digits and an
     * optional E exponent, so "-2.5E3" and "00" match but ".5" and "1e3" do not, because the
     * exponent letter must be uppercase.
     */
    final static String VAR_DOUBLE = "(-?[0-9]+((\\.)?[0-9]*))(E[0-9]+)?";
    /**
     * The word must start and end with the same kind of quote. The greedy ".*" accepts anything
     * between them, including further quotes, but not a line break.
     */
    final static String VAR_STRING = "(\".*\")|('.*')";
    final static String VAR_NULL = "null";
    final static String VAR_TRUE = "true";
    final static String VAR_FALSE = "false";
    /**
     * Lowercase only: "True" fails here and reaches the NAME test instead.
     */
    final static String VAR_BOOLEAN = "(" + VAR_TRUE + "|" + VAR_FALSE + ")";
    /**
     * An optional underscore, then a letter or underscore, then letters, digits or underscores, so
     * "x1" and "__a" match but "1x" does not. The lone "!" alternative makes a bare "!" a NAME.
     */
    final static String NAME_STRING = "(_?[A-Za-z_][A-Za-z0-9_]*)|!";
    /**
     * The codes run from -2 to 127 with gaps at 77 and 93 to 116, and CHAR_TYPE sits at
     * Byte.MAX_VALUE, so a new code above 127 will not fit in a byte. Any code that appears as a
     * case label in SymbolToString must stay distinct, because a duplicate case label will not
     * compile.
     */
    public static final byte EXECUTION_FAILED = -2;
    public static final byte RESERVED = -1;
    public static final byte PRIVATE = 0;
    public static final byte PUBLIC = 1;
    public static final byte FRIENDLY = 2;
    public static final byte NAME = 3;
    public static final byte VAR = 4;
    public static final byte INT = 5;
    public static final byte DOUBLE = 6;
    public static final byte BOOL = 7;
    public static final byte STRING = 8;
    public static final byte CHAR = 9;
    public static final byte DATE = 10;
    public static final byte IMAGE = 11;
    public static final byte OBJECT = 12;
    public static final byte LIST = 13;
    public static final byte ASSOCIATION = 14;
    public static final byte FUNCTION = 15;
    public static final byte ASSIGN = 16;
    public static final byte END = 17;
    public static final byte LBRA = 18;
    public static final byte RBRA = 19;
    public static final byte COMMA = 20;
    public static final byte IF = 21;
    public static final byte ELSE = 22;
    public static final byte ELSEIF = 23;
    public static final byte WHEN = 24;
    public static final byte IS = 25;
    public static final byte SWITCH = 90;
    public static final byte CASE = 91;
    public static final byte DEFAULT = 92;
    public static final byte OTHERWISE = 26;
    public static final byte WHILE = 27;
    public static final byte UNTIL = 28;
    public static final byte FOR = 29;
    public static final byte EQUAL = 30;
    public static final byte NEQUAL = 31;
    public static final byte GT = 32;
    public static final byte LT = 33;
    public static final byte GTE = 34;
    public static final byte LTE = 35;
    public static final byte LAND = 36;
    public static final byte LOR = 37;
    public static final byte POST_INCREMENT = 38;
    public static final byte PRE_INCREMENT = 39;
    public static final byte POST_DECREMENT = 40;
    public static final byte PRE_DECREMENT = 41;
    public static final byte INCREMENT = 42;
    public static final byte DECREMENT = 43;
    public static final byte PARAMETERS = 44;
    public static final byte LOOP = 45;
    public static final byte LSQBR = 46;
    public static final byte RSQBR = 47;
    public static final byte DO = 48;
    public static final byte LBRACE = 49;
    public static final byte RBRACE = 50;
    public static final byte PLUS = 51;
    public static final byte MULT = 52;
    public static final byte MINUS = 53;
    public static final byte DIVIDE = 54;
    public static final byte MODULO = 55;
    public static final byte CONSTANT = 56;
    public static final byte EACH = 57;
    public static final byte AS = 58;
    public static final byte STRUCTURE = 59;
    public static final byte NEW = 60;
    public static final byte ACCESSOR = 61;
    public static final byte DIRECTOR = 62;
    public static final byte NULL = 63;
    public static final byte DOT = 64;
    public static final byte SEMI_COLON = 65;
    public static final byte THIS = 66;
    public static final byte LAMBDA_CALL = 67;
    public static final byte AT = 68;
    public static final byte QUESTION = 69;
    public static final byte COLON = 70;
    public static final byte EXPRESSION = 71;
    public static final byte MATHEMATICAL_EXPRESSION = 72;
    public static final byte LOGICAL_EXPRESSION = 73;
    public static final byte TRY = 74;
    public static final byte CATCH = 75;
    public static final byte CONCAT = 76;
    public static final byte HEXADECIMAL = 78;
    public static final byte OCTAL = 79;
    public static final byte THREADED = 80;
    public static final byte INCLUDES = 81;
    public static final byte ALIASES = 82;
    public static final byte MIXED = 83;
    public static final byte RETURN = 84;
    public static final byte BREAK = 85;
    public static final byte VAR_BY_REF = 86;
    public static final byte SPECIAL_KEYWORD = 87;
    public static final byte INDEX_GET = 88;
    public static final byte INDEX_SET = 89;
    public static final byte CUSTOM_MODULE = 117;
    public static final byte STRING_TYPE = 118;
    public static final byte INTEGER_TYPE = 119;
    public static final byte BOOLEAN_TYPE = 120;
    public static final byte LIST_TYPE = 121;
    public static final byte MAP_TYPE = 122;
    public static final byte STRUCTURE_TYPE = 123;
    public static final byte FUNCTION_TYPE = 124;
    public static final byte OBJECT_TYPE = 125;
    public static final byte IMAGE_TYPE = 126;
    public static final byte CHAR_TYPE = 127;
    /**
     * Held by reference as passed, with no copy made. A null set throws NullPointerException only
     * for words that get past every keyword test and reach the contains check.
     */
    private Set<String> custom_modules;

    public YASSByteCodes(Set<String> modules) {
        custom_modules = modules;
    }

    @Override
    public byte StringToByteCode(String word) {
        // Only these type words, plus "and" and "or", are compared without regard to case, so
        // "Str" or "INT" give type codes, while "Includes" or "Return" fall through to NAME.
        if (word.toLowerCase().equals("str")) {
            return STRING_TYPE;
        }
        if (word.toLowerCase().equals("int")) {
            return INTEGER_TYPE;
        }
        if (word.toLowerCase().equals("bool")) {
            return BOOLEAN_TYPE;
        }
        if (word.toLowerCase().equals("list")) {
            return LIST_TYPE;
        }
        if (word.toLowerCase().equals("map")) {
            return MAP_TYPE;
        }
        if (word.toLowerCase().equals("lambda")) {
            return FUNCTION_TYPE;
        }
        if (word.toLowerCase().equals("obj")) {
            return OBJECT_TYPE;
        }
        if (word.toLowerCase().equals("image")) {
            return IMAGE_TYPE;
        }
        // Compared case-sensitively, unlike the type words above it.
        if (word.equals("includes")) {
            return INCLUDES;
        }
        if (word.toLowerCase().equals("#")) {
            return CONSTANT;
        }
        if (word.equals("$")) {
            return VAR;
        }
        if (word.equals("&$")) {
            return VAR_BY_REF;
        }
        // The prefix must be a lowercase "0x". "0X1F" fails every pattern below, including NAME
        // because it starts with a digit, and so ends as RESERVED.
        if (word.matches("0x[0-9A-Fa-f]+")) {
            return HEXADECIMAL;
        }
        // Tested before the decimal patterns: VAR_INT rejects a leading zero, but VAR_DOUBLE would
        // accept "017". A digit 8 or 9, or a second zero, breaks the octal form, so "08" and "00"
        // fall through to DOUBLE.
        if (word.matches("0[1-7][0-7]*")) {
            return OCTAL;
        }
        // VAR_INT has to come first, because VAR_DOUBLE also accepts every integer form; "12"
        // therefore gives INT, not DOUBLE.
        if (word.matches(VAR_INT)) {
            return INT;
        } else if (word.matches(VAR_DOUBLE)) {
            return DOUBLE;
        } else if (word.matches(VAR_BOOLEAN)) {
            return BOOL;
        } else if (word.matches(VAR_STRING)) {
            return STRING;
        } else if (word.equals("return")) {
            return RETURN;
        } else if (word.equals("break")) {
            return BREAK;
        } else if (word.equals("=")) {
            return ASSIGN;
        } else if (word.equals("function") || word.equals("fn")) {
            return FUNCTION;
        } else if (word.equals("aliases")) {
            return ALIASES;
        } else if (word.equals("end")) {
            return END;
        } else if (word.equals("(")) {
            return LBRA;
        } else if (word.equals(")")) {
            return RBRA;
        } else if (word.equals(",")) {
            return COMMA;
        } else if (word.equals("threaded")) {
            return THREADED;
        } else if (word.equals("try")) {
            return TRY;
        } else if (word.equals("catch") || word.equals("on_error")) {
            return CATCH;
        } else if (word.equals("if")) {
            return IF;
        } else if (word.equals("else")) {
            return ELSE;
        } else if (word.equals("elseif")) {
            return ELSEIF;
        } else if (word.equals("when")) {
            return WHEN;
        } else if (word.equals("switch")) {
            return SWITCH;
        } else if (word.equals("is")) {
            return IS;
        } else if (word.equals("case")) {
            return CASE;
        } else if (word.equals("otherwise")) {
            return OTHERWISE;
        } else if (word.equals("default")) {
            return DEFAULT;
        } else if (word.equals("while")) {
            return WHILE;
        } else if (word.equals("until")) {
            return UNTIL;
        } else if (word.equals("for")) {
            return FOR;
        } else if (word.equals("to") || word.equals("increase") || word.equals("by")) {
            return SPECIAL_KEYWORD;
        } else if (word.equals("==")) {
            return EQUAL;
        } else if (word.equals(">")) {
            return GT;
        } else if (word.equals("<")) {
            return LT;
        } else if (word.equals(">=")) {
            return GTE;
        } else if (word.equals("<=")) {
            return LTE;
        } else if (word.equals("!=")) {
            return NEQUAL;
        } else if (word.equals("&&") || word.toLowerCase().matches("and")) {
            return LAND;
        } else if (word.equals("||") || word.toLowerCase().matches("or")) {
            return LOR;
        } else if (word.equals("&")) {
            return CONCAT;
        } else if (word.equals("loop")) {
            return LOOP;
        } else if (word.equals("[")) {
            return LSQBR;
        } else if (word.equals("]")) {
            return RSQBR;
        } else if (word.equals("do")) {
            return DO;
        } else if (word.equals("{")) {
            return LBRACE;
        } else if (word.equals("}")) {
            return RBRACE;
        } else if (word.equals("each")) {
            return EACH;
        } else if (word.equals("as")) {
            return AS;
        } else if (word.equals("++")) {
            return INCREMENT;
        } else if (word.equals("--")) {
            return DECREMENT;
        } else if (word.equals("+")) {
            return PLUS;
        } else if (word.equals("-")) {
            return MINUS;
        } else if (word.equals("*")) {
            return MULT;
        } else if (word.equals("/")) {
            return DIVIDE;
        } else if (word.equals("%")) {
            return MODULO;
        } else if (word.equals("structure") || word.equals("struct")) {
            return STRUCTURE;
        } else if (word.equals("new") || word.equals("copyof")) {
            return NEW;
        } else if (word.equals("->")) {
            return ACCESSOR;
        } else if (word.equals("=>")) {
            return ASSOCIATION;
        } else if (word.equals("null")) {
            return NULL;
        } else if (word.equals(".")) {
            return DOT;
        } else if (word.equals("this")) {
            return THIS;
        } else if (word.equals(";")) {
            return SEMI_COLON;
        } else if (word.equals("@")) {
            return AT;
        } else if (word.equals("private")) {
            return PRIVATE;
        } else if (word.equals("public")) {
            return PUBLIC;
        } else if (custom_modules.contains(word)) {
            return CUSTOM_MODULE;
        } else if (word.matches(NAME_STRING)) {
            return NAME;
        } else if (word.equals("?")) {
            return QUESTION;
        } else if (word.equals(":")) {
            return COLON;
        } else {
            return RESERVED;
        }
    }

    /**
     * Several labels differ from the constant names: MULT gives "MULTIPLY", STRUCTURE gives
     * "STRUCT", AT gives "DOCUMENTATION" and LAMBDA_CALL gives "ANONYMOUS_FUNCTION_CALL". Codes
     * that no word gives, such as RESERVED, FRIENDLY and DIRECTOR, give "!UNKNOWN!". So does any
     * int outside the byte range.
     */
    @Override
    public String SymbolToString(int symbol) {
        // The switch takes an int, so the byte constants widen to it. MATHEMATICAL_EXPRESSION,
        // LOGICAL_EXPRESSION, OBJECT, MIXED, STRUCTURE_TYPE, CHAR_TYPE and EXECUTION_FAILED have
        // no case either, so they also give "!UNKNOWN!".
        switch (symbol) {
            case PRIVATE:
                return "PRIVATE";
            case PUBLIC:
                return "PUBLIC";
            case NAME:
                return "NAME";
            case VAR:
                return "VAR";
            case VAR_BY_REF:
                return "VAR_BY_REF";
            case INT:
                return "INT";
            case DOUBLE:
                return "DOUBLE";
            case HEXADECIMAL:
                return "HEXADECIMAL";
            case OCTAL:
                return "OCTAL";
            case BOOL:
                return "BOOL";
            case STRING:
                return "STRING";
            case CHAR:
                return "CHAR";
            case DATE:
                return "DATE";
            case IMAGE:
                return "IMAGE";
            case LIST:
                return "LIST";
            case ASSOCIATION:
                return "ASSOCIATION";
            case FUNCTION:
                return "FUNCTION";
            case ASSIGN:
                return "ASSIGN";
            case END:
                return "END";
            case LBRA:
                // LBRA and RBRA are labelled "LBRACKET" and "RBRACKET".
                return "LBRACKET";
            case RBRA:
                return "RBRACKET";
            case COMMA:
                return "COMMA";
            case IF:
                return "IF";
            case ELSE:
                return "ELSE";
            case ELSEIF:
                return "ELSEIF";
            case WHEN:
                return "WHEN";
            case IS:
                return "IS";
            case SWITCH:
                return "SWITCH";
            case CASE:
                return "CASE";
            case DEFAULT:
                return "DEFAULT";
            case OTHERWISE:
                return "OTHERWISE";
            case WHILE:
                return "WHILE";
            case UNTIL:
                return "UNTIL";
            case FOR:
                return "FOR";
            case SPECIAL_KEYWORD:
                return "SPECIAL_KEYWORD";
            case EQUAL:
                return "EQUAL";
            case NEQUAL:
                return "NEQUAL";
            case GT:
                return "GT";
            case LT:
                return "LT";
            case GTE:
                return "GTE";
            case LTE:
                return "LTE";
            case LAND:
                return "LAND";
            case LOR:
                return "LOR";
            case POST_INCREMENT:
                return "POST_INCREMENT";
            case PRE_INCREMENT:
                return "PRE_INCREMENT";
            case POST_DECREMENT:
                return "POST_DECREMENT";
            case PRE_DECREMENT:
                return "PRE_DECREMENT";
            case INCREMENT:
                return "INCREMENT";
            case DECREMENT:
                return "DECREMENT";
            case PARAMETERS:
                return "PARAMETERS";
            case LOOP:
                return "LOOP";
            case LSQBR:
                return "LSQBR";
            case RSQBR:
                return "RSQBR";
            case DO:
                return "DO";
            case LBRACE:
                return "LBRACE";
            case RBRACE:
                return "RBRACE";
            case PLUS:
                return "PLUS";
            case MULT:
                return "MULTIPLY";
            case MINUS:
                return "MINUS";
            case DIVIDE:
                return "DIVIDE";
            case MODULO:
                return "MODULO";
            case CONSTANT:
                return "CONSTANT";
            case EACH:
                return "EACH";
            case AS:
                return "AS";
            case STRUCTURE:
                return "STRUCT";
            case NEW:
                return "NEW";
            case ACCESSOR:
                return "ACCESSOR";
            case NULL:
                return "NULL";
            case DOT:
                return "DOT";
            case SEMI_COLON:
                // This is the only label with a hyphen; every other label uses underscores.
                return "SEMI-COLON";
            case THIS:
                return "THIS";
            case LAMBDA_CALL:
                return "ANONYMOUS_FUNCTION_CALL";
            case AT:
                return "DOCUMENTATION";
            case COLON:
                return "COLON";
            case QUESTION:
                return "QUESTION";
            case EXPRESSION:
                return "EXPRESSION";
            case CONCAT:
                return "CONCAT";
            case THREADED:
                return "THREADED";
            case TRY:
                return "TRY";
            case CATCH:
                return "CATCH";
            case INCLUDES:
                return "INCLUDES";
            case ALIASES:
                return "ALIASES";
            case RETURN:
                return "RETURN";
            case BREAK:
                return "BREAK";
            case INDEX_GET:
                return "INDEX_GET";
            case INDEX_SET:
                return "INDEX_SET";
            case CUSTOM_MODULE:
                return "CUSTOM_MODULE";
            case STRING_TYPE:
                return "STRING_TYPE";
            case INTEGER_TYPE:
                return "INTEGER_TYPE";
            case BOOLEAN_TYPE:
                return "BOOLEAN_TYPE";
            case LIST_TYPE:
                return "LIST_TYPE";
            case MAP_TYPE:
                return "MAP_TYPE";
            case FUNCTION_TYPE:
                return "FUNCTION_TYPE";
            case OBJECT_TYPE:
                return "OBJECT_TYPE";
            case IMAGE_TYPE:
                return "IMAGE_TYPE";
            // Also reached for any int that no case names, such as 77 or 200.
            default:
                return "!UNKNOWN!";
        }

    }

    /**
     * The array initialiser builds a new array on each call, so a caller that changes the returned
     * array does not affect later calls. Every entry is a single character: space and tab are
     * included, but no line break or quote mark, and multi-character operators such as "==" or
     * "->" are not listed.
     */
    @Override
    public String[] ListOfSpecialCharacters() {
        String[] characters = {" ", "\t", "(", ")", ",", "[", "]", "=", "<", ">", "!", "&", "|", "{", "}", "+", "-", "/", "*", "%", "@", ".", ";", "?", ":", "$", "#"};
        return characters;
    }
}

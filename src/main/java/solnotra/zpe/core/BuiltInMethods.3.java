package solnotra.zpe.core;
import solnotra.zpe.HelperFunctions;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.Scanner;

public class BuiltInMethods {

	ZenithEngine z;

    class serialise_Command implements InternalZenithFunction {

	@Override
	public Object MainMethod(Object[] parameters) {

	    // A null first argument returns false before the file name in the second argument is read,
	    // so no file is created.
	    if (parameters[0] == null) {
		return false;
	    }
	    // Only a ZPEObject is written. Any other value falls through to return false without
	    // touching the file system.
	    if (parameters[0] instanceof ZPEObject) {

		String file = parameters[1].toString();
		try {

		    FileOutputStream fout = new FileOutputStream(file);
		    ObjectOutputStream oos = new ObjectOutputStream(fout);
		    ZPEObject obj = (ZPEObject) parameters[0];

		    // The object is converted to a SerialisableObject before writing because live
		    // ZPEFunction values are replaced by AST nodes on the way. The deserialiser expects
		    // exactly this shape back.
		    SerialisableObject s = SerialiseObject(obj);

		    oos.writeObject(s);
		    // Closing the stream flushes the buffered object data to the file. Returning without
		    // it can leave the file truncated.
		    oos.close();

		} catch (Exception e) {
		    // Any failure in opening, converting or writing is reported as this one interpreter
		    // error, and the call returns false.
		    z.interpreter_throw_error("Problem serialising object.");
		    return false;
		}

	    }

	    return false;
	}

	/**
	 * Copies the id and every variable. Only the converted value is passed to each new
	 * ZPEVariable; the scope and module of the source variable are not passed on here.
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
	 * Converts a value into its stored form. Functions become an AST of type 15 whose left holds
	 * the function code. Objects recurse into SerialiseObject. Lists and associative arrays are
	 * rebuilt with nested containers converted. This must stay the mirror of the deserialiser's
	 * GetValue.
	 */
	private Object GetValue(Object v) {

	    Object output = null;
	    if (v instanceof ZPEFunction) {

		AST ast = new AST();
		ast.left = ((ZPEFunction) v).code;
		// Function bodies are stored as an AST node of type 15
		ast.type = 15;
		output = ast;
	    }
	    if (v instanceof ZPEObject) {

		output = SerialiseObject((ZPEObject) v);
	    }

	    if (v instanceof ZPEList) {
		ZPEList l = (ZPEList) v;
		ZPEList out = new ZPEList();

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

		// Keys are converted as well as values, because an associative array may be keyed by a
		// list, object or function.
		for (Object o : l.keySet()) {

		    Object key = o;
		    if (o instanceof ZPEFunction
			    || o instanceof ZPEObject
			    || o instanceof ZPEList
			    || o instanceof ZPEAssociativeArray) {

			key = GetValue(o);

		    }

		    // The value is looked up with the original key, before any conversion, so the lookup
		    // matches the source map.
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
	    return 7;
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
     * Reads a file written by serialise and rebuilds a ZPEObject from it. Any failure returns
     * false after reporting an interpreter error.
     */
    class deserialise_Command implements InternalZenithFunction {

	@Override
	public Object MainMethod(Object[] parameters) {
	    if (parameters[0] != null) {

		String file = parameters[0].toString();
		ObjectInputStream reader = null;
		try {
		    FileInputStream door = new FileInputStream(file);
		    // resolveClass is overridden so that every class named in the stream is checked before
		    // it is loaded. A rejected name raises InvalidClassException, which the catch below
		    // reports as a deserialising problem.
		    reader = new ObjectInputStream(door) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
			    if (!isPermittedClass(desc.getName())) {
				throw new InvalidClassException(desc.getName(), "Unexpected class in serialised object");
			    }
			    return super.resolveClass(desc);
			}
		    };

		    // The top-level value must be a SerialisableObject. Anything else fails the cast and
		    // is handled by the catch.
		    SerialisableObject k = (SerialisableObject) reader.readObject();
		    ZPEObject o = SerialObjectToObject(k);

		    reader.close();
		    return o;
		} catch (Exception ex) {
		    // The reader is closed on the failure path too. An error while closing is ignored so
		    // that the interpreter error below is still raised.
		    try {
			if (reader != null) {
			    reader.close();
			}
		    } catch (IOException ex1) {

		    }

		    z.interpreter_throw_error("Problem deserialising object.");
		    return false;
		}

	    }
	    return false;
	}

	/**
	 * Accepts a class name from the stream only if it falls under one of the listed package
	 * prefixes. Array names are unwrapped first.
	 */
	private boolean isPermittedClass(String name) {
	    int i = 0;
	    // Counts the leading '[' characters, which give the array depth. For example,
	    // "[[Ljava.util.HashMap;" gives i = 2.
	    while (i < name.length() && name.charAt(i) == '[') {
		i++;
	    }
	    if (i > 0) {
		// Object arrays are stripped to their element class, so the example becomes
		// "java.util.HashMap" and is checked by prefix like any other name.
		if (i < name.length() && name.charAt(i) == 'L' && name.endsWith(";")) {
		    name = name.substring(i + 1, name.length() - 1);
		} else {
		    // Any other array descriptor is accepted without a prefix check, for example "[I" for
		    // an int array.
		    return true;
		}
	    }
	    return name.startsWith("solnotra.")
		    || name.startsWith("java.lang.")
		    || name.startsWith("java.util.")
		    || name.startsWith("java.math.");
	}

	/**
	 * Unlike the serialising side, this restores each variable's scope and module along with its
	 * converted value.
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
	 * Reverses the serialiser's GetValue. An AST of type 15 becomes a ZPEFunction bound to this
	 * engine, and a SerialisableObject becomes a ZPEObject again. Lists and associative arrays are
	 * rebuilt recursively, and other values pass through unchanged.
	 */
	private Object GetValue(Object v) {

	    Object value = null;

	    if (v instanceof AST) {
		AST ast = (AST) v;
		// An AST of any other type yields null.
		if (ast.type == 15) {
		    ZPEFunction f = new ZPEFunction(ast.id, ast.left, z);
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

			    Object o2 = l.get(key);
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
	    return 7;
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
     * All parameters, including the optional title, are joined with no separator and printed as a
     * single prompt.
     */
    class get_yes_no_Command implements InternalZenithFunction {

	@Override
	public Object MainMethod(Object[] parameters) {
	    String out = "";

	    for (Object s : parameters) {
		out += s.toString();
	    }

	    z.Print(out);

	    Scanner scanner = new Scanner(System.in);
	    String v = "";
	    // Lines are read until one equals "yes" or "no" in any letter case, or until input ends.
	    // Reaching the end of input without either answer gives "false".
	    while (scanner.hasNextLine() && !v.toLowerCase().equals("yes") && !v.toLowerCase().equals("no")) {
		v = scanner.nextLine();
	    }
	    if (v.toLowerCase().equals("yes")) {
		// Closing the Scanner also closes System.in for the rest of the process.
		scanner.close();
		return "true";
	    }
	    scanner.close();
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
	    return 8;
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

    class convert_Command implements InternalZenithFunction {

	@Override
	public Object MainMethod(Object[] parameters) {
	    // The value is the third parameter. The first two are the unit names, each normalised by
	    // get_type.
	    double value = HelperFunctions.StringToDouble(parameters[2].toString());

	    String type1 = get_type(parameters[0].toString());
	    String type2 = get_type(parameters[1].toString());

	    // The target unit picks the branch. A target that matches none of these, including an
	    // unrecognised name that get_type turns into "", is handled by toYards.
	    if (type2.equals("nm")) {
		return (toMetres(type1, value) / 1003.0);
	    }
	    if (type2.equals("um")) {
		return (toMetres(type1, value) / 1002.0);
	    }
	    if (type2.equals("cm")) {
		return (toMetres(type1, value) * 1000.0);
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
	    return (toYards(type1, value));
	}

	/**
	 * To SI units
	 */
	private double toMetres(String type, double value) {

	    // Converts to metres. For example, 2 km gives 2 * 1000.0 = 2000.0, and 1 mi gives 1609.34.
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
		return (value / 1000.0);
	    }

	    if (type.equals("um")) {
		return (value / 1002.0);
	    }
	    if (type.equals("nm")) {
		return (value / 1003.0);
	    }

	    // An unrecognised source unit gives 0.0 rather than an error.
	    return 0.0;
	}

	/**
	 * top is kilometres per mile. For example, 1.60934 km / 1.60934 gives 1.0 mile.
	 */
	private double toMiles(String type, double value) {

	    double top = 1.60934;

	    if (type.equals("mi")) {
		return value;
	    }
	    if (type.equals("yr")) {
		return value / 1760.0;
	    }
	    if (type.equals("km")) {

		return value / top;
	    }

	    if (type.equals("m")) {

		return value / (top * 1000.0);
	    }

	    if (type.equals("cm")) {

		return value / (top * 1002.0);
	    }

	    if (type.equals("um")) {

		return value / (top * 1003.0);
	    }
	    if (type.equals("nm")) {

		return value / (top * 1004.0);
	    }

	    return 0.0;

	}

	private double toYards(String type, double value) {
	    double top = 1760.0;

	    if (type.equals("km")) {
		return value * top;
	    }
	    if (type.equals("cm")) {

		return value * (top * 1000.0);
	    }
	    if (type.equals("um")) {

		return value * (top * 1002.0);
	    }

	    if (type.equals("nm")) {

		return value * (top * 1003.0);
	    }
	    if (type.equals("yr")) {
		return value * 1760.0;
	    }

	    return 0.0;

	}

	/**
	 * Matching is exact and case-sensitive, and both the -meters and -metres spellings are
	 * accepted. Anything else gives "".
	 */
	private String get_type(String p) {
	    if (p.toString().equals("kilometers") || p.toString().equals("km")) {
		return "km";
	    }
	    if (p.toString().equals("miles") || p.toString().equals("mi")) {
		return "mi";
	    }
	    if (p.toString().equals("meters")
		    || p.toString().equals("metres")
		    || p.toString().equals("m")) {
		return "m";
	    }
	    if (p.toString().equals("centimeters")
		    || p.toString().equals("centimetres")
		    || p.toString().equals("cm")) {
		return "cm";
	    }
	    if (p.toString().equals("micrometers")
		    || p.toString().equals("micrometres")
		    || p.toString().equals("um")) {
		return "um";
	    }
	    if (p.toString().equals("nanometers")
		    || p.toString().equals("nanometres")
		    || p.toString().equals("nm")) {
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
	    return 6;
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

    class power_Command implements InternalZenithFunction {

	@Override
	public Object MainMethod(Object[] parameters) {
	    // The result is returned as the string form of a double. For example, power(2, 10) gives
	    // "1024.0".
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
	    return 6;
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
	    return 6;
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
	    return 6;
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
	    return 6;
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
	    return 6;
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
	    return 6;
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
	    return 6;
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
	    return 6;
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
	    return 6;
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

    class factorial_Command implements InternalZenithFunction {

	@Override
	public Object MainMethod(Object[] parameters) {
	    // For n <= 1, including negative n, the loop does not run and the result is "1". For
	    // example, n = 5 gives "120".
	    int n = HelperFunctions.StringToInteger(parameters[0].toString());
	    // Inputs of 40 or more return "-1" instead of being computed.
	    if (n >= 40) {
		return "-1";
	    }
	    long q = 1;
	    for (int i = n; i > 1; i--) {
		q *= i;
	    }

	    return q + "";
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
	    return 5;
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

    class floor_Command implements InternalZenithFunction {

	@Override
	public Object MainMethod(Object[] parameters) {
	    // The result is the string form of a double, so 2.7 gives "2.0".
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
	    return 5;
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

}

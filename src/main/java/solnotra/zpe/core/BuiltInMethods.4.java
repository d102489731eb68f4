package solnotra.zpe.core;
import solnotra.zpe.HelperFunctions;
import java.math.BigDecimal;
import java.util.Random;

/**
 * Built-in command classes for mathematical functions: rounding, limits,
 * random numbers, numeric conversions, comparisons and boolean checks.
 */
public class BuiltInMethods {

ZenithEngine z;

	/**
	 * Rounds a real number up (e.g. 12.5 gets rounded to 13)
	 */
	class ceiling_Command implements InternalZenithFunction {
		@Override
		public Object MainMethod(Object[] parameters) {
			// Math.ceil returns a double, so the string always carries a fraction, e.g. 12.5 gives
			// "13.0" and -12.5 gives "-12.0".
			return String.valueOf(Math.ceil(HelperFunctions.StringToDouble(parameters[0].toString())));
		}
		@Override
		public String ManualHeader() {
			return "ceiling (real value)";
		}
		@Override
		public String ManualEntry() {
			return "Rounds a number up.";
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

	/**
	 * Rounds a real to the nearest whole number. Math.round breaks ties toward positive infinity,
	 * so 2.5 gives "3" and -2.5 gives "-2". The result is a string of a long, with no ".0".
	 */
	class round_Command implements InternalZenithFunction {
		@Override
		public Object MainMethod(Object[] parameters) {
			return String.valueOf(Math.round(HelperFunctions.StringToDouble(parameters[0].toString())));
		}
		@Override
		public String ManualHeader() {
			return "round (real value)";
		}
		@Override
		public String ManualEntry() {
			return "Rounds a number up or down to the closest full number.";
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

	class significant_figures_Command implements InternalZenithFunction {
		@Override
		public Object MainMethod(Object[] parameters) {
			double num = HelperFunctions.StringToDouble(parameters[0].toString());
		    int n = HelperFunctions.StringToInteger(parameters[1].toString());
		    // log10(0) is negative infinity, so zero must return before any scaling. Zero comes
		    // back as an Integer, while every other input comes back as a double.
		    if(num == 0) {
		        return 0;
		    }

		    // floor(log10(Double.MAX_VALUE)) is 308, the largest power of ten a double can hold.
		    final double d_itwo = Math.floor(Math.log10(Double.MAX_VALUE));
		    if (num == 0) {
		        return 0;
		    }
		    // d is the number of digits before the decimal point, and power is how far to shift so
		    // that n digits sit before it. For num = 1234.5 and n = 2: log10 is about 3.09, so d =
		    // 4 and power = -2. The value is scaled by 0.01 to 12.345, rounded to 12, then divided
		    // back to 1200.0. The sign is dropped only inside log10, and the multiply keeps it.
		    final double d = Math.ceil(Math.log10(num < 0 ? -num : num));
		    final int power = n - (int) d;

		    double magnitude_itwo = 1;
		    double magnitude = 1;

		    // The scaling factor is split in two so that neither part exceeds Double.MAX_VALUE
		    if (power > d_itwo) {
		        magnitude = Math.pow(10,d_itwo);
		        magnitude_itwo = Math.pow(10, power - d_itwo);
		    } else {
		    	magnitude = Math.pow(10, power);
		    }

		    double toBeRounded = num * magnitude;
		    toBeRounded *= magnitude_itwo;
		    final long shifted = Math.round(toBeRounded);
		    double rounded = ((double) shifted) / magnitude;
		    rounded /= magnitude_itwo;
		    return rounded;
		}
		@Override
		public String ManualHeader() {
			return "significant_figures (real value, integer number_of_sig_figs)";
		}
		@Override
		public String ManualEntry() {
			return "Rounds a number, value, to a specified number of significant figures, number_of_sig_figs.";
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

	/**
	 * Clamps a value between min and max. The bounds are read as integers.
	 */
	class limit_real_Command implements InternalZenithFunction {
		@Override
		public Object MainMethod(Object[] parameters) {
			double i = HelperFunctions.StringToDouble(parameters[0].toString());
			int min = HelperFunctions.StringToInteger(parameters[1].toString());
			int max = HelperFunctions.StringToInteger(parameters[2].toString());

			// When min exceeds max, the value is returned unchanged and no clamp is applied.
			if (min > max)
					return (i);
			return z.limitInteger(i, min, max);
		}
		@Override
		public String ManualHeader() {
			return "limit_real (real value, real min, real max)";
		}
		@Override
		public String ManualEntry() {
			return "Forces a number to be within the range of the min and max value. If the number is within the range, it will return the number, otherwise if it is less than min it will return min or if it is greater than the max value it will return max.";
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

	/**
	 * Generates a random integer between two specified bounds. The general syntax for this call is as follows: random_number(999, 900);
	 *
	 */
	class random_number_Command implements InternalZenithFunction {

		@Override
		public Object MainMethod(Object[] parameters) {
			double max = HelperFunctions.StringToDouble(parameters[0].toString());
			double min = HelperFunctions.StringToDouble(parameters[1].toString());
			// The bounds are swapped when given in the other order, so random_number(900, 999)
			// behaves like random_number(999, 900).
			if (min > max) {
				double t = max;
				max = min;
				min = t;
			}

			// Flooring max and ceiling min keeps the result inside the real bounds. For (9.7, 1.2)
			// this gives 9 and 2.
			int maximum = (int) Math.floor(max);
			int minimum = (int) Math.ceil(min);
			Random rand = new Random();

			// Both ends are included. For (999, 900), n is 100, nextInt returns 0 to 99, and the
			// result is 900 to 999.
			int n = maximum - minimum + 1;
			int i = rand.nextInt(n);
			return (i + minimum);
		}

		@Override
		public String ManualHeader() {
			return "random_number (real max, real min)";
		}

		@Override
		public String ManualEntry() {
			return "Generates a random number.";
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

	/**
	 * Parses a string representation of a real number into an actual real number. Returns 0 if it is not a real value.
	 *
	 *  The general syntax for this call is as follows: value("44.2");
	 *
	 */
	class value_Command implements InternalZenithFunction {
		@Override
		public Object MainMethod(Object[] parameters) {

			// A non-numeric input gives the integer 0. A numeric input gives the double as a
			// string, so "44" becomes "44.0".
			if (!HelperFunctions.IsNumeric(parameters[0].toString())) {
				return 0;
			}

			double d = HelperFunctions.StringToDouble(parameters[0].toString());
			return String.valueOf(d);
		}

		@Override
		public String ManualHeader() {
			return "value (string value)";
		}

		@Override
		public String ManualEntry() {
			return "Parses an string which holds an integer or real to a real.";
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

	/**
	 * Removes any exponent value from the number and returns it as a number string containing no exponent calculation. For example:
	 * 1.0E+3 gets converted to 1000
	 *
	 */
	class remove_exponent_Command implements InternalZenithFunction{

		@Override
		public Object MainMethod(Object[] parameters) {
			if (!HelperFunctions.IsNumeric(parameters[0].toString())) {
				return parameters[0];
			}
			// Only an upper-case "E" is treated as an exponent. Any other numeric string is
			// returned as it was passed in.
			if (!parameters[0].toString().contains("E")) {
				return parameters[0];
			}
			String s = parameters[0].toString();
			String[] splits = s.split("E");
			String[] mantissaSplit = splits[0].split("\\.");

			// Worked example: "1.25E3" splits into "1.25" and "3". There are two mantissa digits,
			// so one zero is padded, giving "125" + "0" = "1250".
			int mantissa = mantissaSplit[1].length();

			String exp = "";
			int d = HelperFunctions.StringToInteger(splits[1]) - mantissa;
			for(int i = 0; i < d; i++){
				exp += "0";
			}

			return splits[0].replace(".", "") + exp;
		}

		@Override
		public String ManualHeader() {
			return "remove_exponent (real value)";
		}

		@Override
		public String ManualEntry() {
			return "Removes the exponent and transforms the number to a non-floating point number string.";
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

	/**
	 * Generates a list of numbers from a minimum to a maximum, stepping by an optional increment.
	 *
	 */
	class range_Command implements InternalZenithFunction {
		@Override
		public Object MainMethod(Object[] parameters) {
			BigDecimal min = BigDecimal.valueOf(0);
			BigDecimal max = BigDecimal.valueOf(0);

			// With two or more arguments, the first is the start and the second is the end. With
			// one argument, that argument is the end and the start is 0. A non-numeric bound stays
			// at 0.
			if(parameters.length >= 2){
				if(HelperFunctions.IsNumeric(parameters[0].toString())){
					min = BigDecimal.valueOf(HelperFunctions.StringToDouble(parameters[0].toString()));
				}
				if(HelperFunctions.IsNumeric(parameters[1].toString())){
					max = BigDecimal.valueOf(HelperFunctions.StringToDouble(parameters[1].toString()));
				}
			}
			else{
				min = BigDecimal.valueOf(0);
				if(HelperFunctions.IsNumeric(parameters[0].toString())){
					max = BigDecimal.valueOf(HelperFunctions.StringToDouble(parameters[0].toString()));
				}
			}

			// BigDecimal.valueOf(double) goes through the double's decimal string, so a step such
			// as 0.1 adds exactly and does not build up binary drift.
			BigDecimal incrementer = BigDecimal.valueOf(1);
			if(parameters.length == 3){
				incrementer = BigDecimal.valueOf(HelperFunctions.StringToDouble(parameters[2].toString()));
			}


			ZPEList output = new ZPEList();
			// compareTo(...) != 1 keeps max itself in the list. For example, range(2, 4, 0.5)
			// gives 2, 2.5, 3, 3.5, 4.
			for(BigDecimal i = min; i.compareTo(max) != 1; i = i.add(incrementer)){
				output.add(i);
			}



			return output;
		}

		@Override
		public String ManualHeader() {
			return "range (integer max[, integer min])";
		}

		@Override
		public String ManualEntry() {
			return "Generates a list of integers ranging from the minimum to the maximum.";
		}

		@Override
		public int RequiredPermissionLevel() {
			return 0;
		}

		@Override
		public byte ReturnType() {
			return 13;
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

	/**
	 * Computes the number of occurrences of each string in a list
	 *
	 */
	class counter_Command implements InternalZenithFunction {
		@Override
		public Object MainMethod(Object[] parameters) {
			ZPEList items = (ZPEList) parameters[0];

			ZPEAssociativeArray dict = new ZPEAssociativeArray();

			for(Object i : items){
				int count = 0;
				Object item = i;

				// The item is bound to the function's first parameter only while the function
				// runs. It is removed afterwards so that the binding does not carry into the next
				// item.
				if(parameters.length > 1){
					ZPEFunction f = (ZPEFunction) parameters[1];
					if(f.parameterNames.size() == 0){
						z.Print("Too many parameters for this function.");
						System.exit(2);
					}
					String id = f.parameterNames.get(0);
					f.parameterMap.put(id, item);
					item = f.run();
					f.parameterMap.remove(id);
				}

				// Counts are keyed by toString(), so the number 1 and the string "1" share one
				// entry. An empty list gives an empty array.
				if (dict.containsKey(item.toString())) {
					count = (int) HelperFunctions.StringToDouble(dict.get(item.toString()).toString());
				}
				dict.remove(item.toString());
				dict.put(item.toString(), ++count);
			}

			return dict;
		}

		@Override
		public String ManualHeader() {
			return "counter (list items[, function f])";
		}

		@Override
		public String ManualEntry() {
			return "Generates an associative array of the count of all instances of a string. If a function is supplied to this, each item will be passed to the function first.";
		}

		@Override
		public int RequiredPermissionLevel() {
			return 0;
		}

		@Override
		public byte ReturnType() {
			return 14;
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

	/**
	 * Converts a number to base 2. A negative value gives its 32-bit two's complement, so -1
	 * becomes thirty-two 1s. A non-numeric input gives the integer 0, not a string.
	 */
	class to_binary_Command implements InternalZenithFunction {
		@Override
		public Object MainMethod(Object[] parameters) {

			if (!HelperFunctions.IsNumeric(parameters[0].toString())) {
				return 0;
			}

			int i = HelperFunctions.StringToInteger(parameters[0].toString());
			String s = Integer.toBinaryString(i);
			return s;
		}

		@Override
		public String ManualHeader() {
			return "to_binary (real value)";
		}

		@Override
		public String ManualEntry() {
			return "Transforms a real into a binary string.";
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
			return "Mathematical";
		}
	}

	/**
	 * Converts a number to base 8. A negative value gives its 32-bit two's complement, so -1
	 * becomes "37777777777". A non-numeric input gives the integer 0.
	 */
	class to_octal_Command implements InternalZenithFunction {
		@Override
		public Object MainMethod(Object[] parameters) {

			if (!HelperFunctions.IsNumeric(parameters[0].toString())) {
				return 0;
			}

			int i = HelperFunctions.StringToInteger(parameters[0].toString());
			String s = Integer.toOctalString(i);
			return s;
		}

		@Override
		public String ManualHeader() {
			return "to_octal (real value)";
		}

		@Override
		public String ManualEntry() {
			return "Transforms a real into a octal string.";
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
			return "Mathematical";
		}
	}

	/**
	 * Converts a number to base 16 with lower-case digits, so 255 becomes "ff" and -1 becomes
	 * "ffffffff". A non-numeric input gives the integer 0.
	 */
	class to_hexadecimal_Command implements InternalZenithFunction {
		@Override
		public Object MainMethod(Object[] parameters) {

			if (!HelperFunctions.IsNumeric(parameters[0].toString())) {
				return 0;
			}

			int i = HelperFunctions.StringToInteger(parameters[0].toString());
			String s = Integer.toHexString(i);
			return s;
		}

		@Override
		public String ManualHeader() {
			return "to_hexadecimal (real value)";
		}

		@Override
		public String ManualEntry() {
			return "Transforms a real into a hexadecimal string.";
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
			return "Mathematical";
		}
	}

	/**
	 * Returns "true" only when the first value is strictly greater than every other argument.
	 */
	class greater_than_all_Command implements InternalZenithFunction {
		@Override
		public Object MainMethod(Object[] parameters) {
			double checker = HelperFunctions.StringToDouble(parameters[0].toString());
			for (int i = 1; i < parameters.length; i++) {
				Object s = parameters[i];
				// A tie counts as not greater, so greater_than_all(3, 3) is "false". A list
				// argument also gives "false" at once.
				if (s instanceof ZPEList || HelperFunctions.StringToDouble(s.toString()) >= checker) {
					return "false";
				}
			}
			return "true";
		}

		@Override
		public String ManualHeader() {
			return "greater_than_all (real val1[, real val2[, real val3[, ..., real valN]]])";
		}

		@Override
		public String ManualEntry() {
			return "Compares the first value as a real to a collection of reals and returns a boolean stating whether the first value is greater than all other values.";
		}

		@Override
		public int RequiredPermissionLevel() {
			return 0;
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
			return 0;
		}

		@Override
		public String Category() {
			return "Mathematical";
		}
	}

	class greater_than_any_Command implements InternalZenithFunction {
		@Override
		public Object MainMethod(Object[] parameters) {
			double checker = HelperFunctions.StringToDouble(parameters[0].toString());
			for (int i = 1; i < parameters.length; i++) {
				Object s = parameters[i];
				// The first argument that is a list, or that is smaller than the first value,
				// gives "true" at once.
				if (s instanceof ZPEList || checker > HelperFunctions.StringToDouble(s.toString())) {
					return "true";
				}
			}
			return "false";
		}

		@Override
		public String ManualHeader() {
			return "greater_than_any (real val1[, real val2[, real val3[, ..., real valN]]])";
		}

		@Override
		public String ManualEntry() {
			return "Compares the first value as a real to a collection of reals and returns a boolean stating whether any value is greater than the first value.";
		}

		@Override
		public int RequiredPermissionLevel() {
			return 0;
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
			return 0;
		}

		@Override
		public String Category() {
			return "Mathematical";
		}
	}

	class less_than_all_Command implements InternalZenithFunction {
		@Override
		public Object MainMethod(Object[] parameters) {
			double checker = HelperFunctions.StringToDouble(parameters[0].toString());
			for (int i = 1; i < parameters.length; i++) {
				Object s = parameters[i];
				if (s instanceof ZPEList || HelperFunctions.StringToDouble(s.toString()) <= checker) {
					return "false";
				}
			}
			return "true";
		}

		@Override
		public String ManualHeader() {
			return "less_than_all (real val1[, real val2[, real val3[, ..., real valN]]])";
		}

		@Override
		public String ManualEntry() {
			return "Compares the first value as a real to a collection of reals and returns a boolean stating whether the first value is less than all other values.";
		}

		@Override
		public int RequiredPermissionLevel() {
			return 0;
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
			return 0;
		}

		@Override
		public String Category() {
			return "Mathematical";
		}
	}

	class less_than_any_Command implements InternalZenithFunction {
		@Override
		public Object MainMethod(Object[] parameters) {
			double checker = HelperFunctions.StringToDouble(parameters[0].toString());
			for (int i = 1; i < parameters.length; i++) {
				Object s = parameters[i];
				// A list argument gives "true" at once.
				if (s instanceof ZPEList || checker > HelperFunctions.StringToDouble(s.toString())) {
					return "true";
				}
			}
			return "false";
		}

		@Override
		public String ManualHeader() {
			return "less_than_any (real val1[, real val2[, real val3[, ..., real valN]]])";
		}

		@Override
		public String ManualEntry() {
			return "Compares the first value as a real to a collection of reals and returns a boolean stating whether any value is less than the first value.";
		}

		@Override
		public int RequiredPermissionLevel() {
			return 0;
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
			return 0;
		}

		@Override
		public String Category() {
			return "Mathematical";
		}
	}

	class equals_any_Command implements InternalZenithFunction {
		@Override
		public Object MainMethod(Object[] parameters) {
			// A numeric first value is compared as a double, so "2" equals "2.0", and any list
			// argument counts as a match. Otherwise the strings are compared exactly, including
			// case.
			if (HelperFunctions.IsNumeric(parameters[0].toString())) {
				double checker = HelperFunctions.StringToDouble(parameters[0].toString());
				for (int i = 1; i < parameters.length; i++) {
					Object s = parameters[i];
					if (s instanceof ZPEList || HelperFunctions.StringToDouble(s.toString()) == checker) {
						return "true";
					}
				}
				return "false";
			}
			String q = parameters[0].toString();
			for (int i = 1; i < parameters.length; i++) {
				Object s = parameters[i];
				if (q.equals(s.toString())) {
					return "true";
				}
			}
			return "false";

		}

		@Override
		public String ManualHeader() {
			return "equals_any (real val1[, real val2[, real val3[, ..., real valN]]])";
		}

		@Override
		public String ManualEntry() {
			return "Compares the first value as a real to a collection of reals and returns a boolean stating whether first value equals any other value.";
		}

		@Override
		public int RequiredPermissionLevel() {
			return 0;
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
			return 0;
		}

		@Override
		public String Category() {
			return "Mathematical";
		}
	}

	class all_true_Command implements InternalZenithFunction {
		@Override
		public Object MainMethod(Object[] parameters) {

			for (int i = 0; i < parameters.length; i++) {
				Object s = parameters[i];
				// Only the exact string "false" fails the check. Values such as "0" or "FALSE"
				// count as true.
				if (s.toString().equals("false")) {
					return "false";
				}
			}
			return "true";
		}

		@Override
		public String ManualHeader() {
			return "all_true (boolean val1[, boolean val2, boolean val3, ..., boolean valN])";
		}

		@Override
		public String ManualEntry() {
			return "Assesses a list of parameters to see if all values equate to true. It is the equivalent to building a comparison with many ANDs.";
		}

		@Override
		public int RequiredPermissionLevel() {
			return 0;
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
			return "Mathematical";
		}
	}
}

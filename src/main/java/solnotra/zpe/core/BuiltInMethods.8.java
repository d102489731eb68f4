package solnotra.zpe.core;
import solnotra.zpe.HelperFunctions;
import java.util.Arrays;

/**
 * Holds the built-in list, set, associative array and min/max functions as inner classes. Each
 * reports bad arguments through z and then returns a placeholder string instead of throwing.
 */
public class BuiltInMethods {

	/**
	 * Engine used by every command to report argument errors. It must be set before any command
	 * runs.
	 */
	ZenithEngine z;

	
	// List
	class listSortCommand implements InternalZenithFunction
	{		
		
		/**
		 * list_sort command
		 * @param parameters A list of parameters not listed above used by this function.
		 * @return The sorted list.
		 */
		@Override
		public Object MainMethod(Object[] parameters)
		{
			// Only the exact string "true" as the second argument turns on numeric sorting.
			// Anything else sorts the elements as objects.
			boolean sortNumeric = false;
			
			// parameters[1] is read before the list check, so a call must always pass a second
			// argument.
			if(parameters[1].toString().equals("true"))
			{
				sortNumeric = true;
			}

			if(!HelperFunctions.isList(parameters[0]))
			{
				z.interpreter_throw_error("Parameter 1 must be of type List.");
				return "false";
			}

			// Sorting happens on a copy, so the caller's list is left unchanged. The copy is
			// returned.
			ZPEList in = (ZPEList)parameters[0];
			ZPEList o1 = new ZPEList();
			o1.addAll(in);

			Object ob[] = o1.toArray();

			int pos = 0;

			// A numeric sort puts formatted number strings back in place of the original elements.
			// For [10, 9, 2] the doubles sort to 2.0, 9.0, 10.0, and each is then trimmed by
			// RemoveExcessDecimalPoints.
			if(sortNumeric)
			{
				double j[] = new double[ob.length];
				for(Object o : ob)
				{
					// Each element is parsed through its toString form, so a string holding a
					// number sorts by value here.
					double t = HelperFunctions.StringToDouble(o.toString());
					j[pos++] = t;
				}

				Arrays.sort(j);
				// Reset so the write-back starts at index 0 of the copy.
				pos = 0;

				for(double o : j)
				{					
					String v = o + "";
					o1.set(pos++, HelperFunctions.RemoveExcessDecimalPoints(v));					
				}

				return o1;
			}
			// Arrays.sort on Object[] uses natural ordering. Elements must be mutually comparable,
			// or a ClassCastException is thrown. Strings holding numbers sort by character, so
			// "10" comes before "9".
			Arrays.sort(ob);
			pos = 0;

			for(Object o : ob)
			{				
				// Write the sorted values back over the copy so it keeps its size and ZPEList
				// type.
				o1.set(pos++, o);					
			}
			return o1;			
		}

		/**
		 * The manual header for this function
		 * @return The manual header for this function
		 */
		@Override
		public String ManualHeader() {
			return "list_sort (list l[, boolean numeric])";
		}

		@Override
		public String ManualEntry() {
			return "Sorts a list by order, if the optional parameter, numeric, is set to true, the system treats the list as a list of numbers and sorts them on this assumption. Strings are ordered by their ASCII prime number, that is, each character is transformed to a number, and given a prime number power that is equivelant to it's position in the string. It is then multiplied by the next giving a unique number. Then it is transformed to a string again. Note: This function does not copy the list, l, but simply sorts the original list.";
		}

		/**
		 * The permission level required to run this function
		 * @return An integer
		 */
		@Override
		public int RequiredPermissionLevel() {
			return 0;
		}
		
		/**
		 * The return type
		 * @return The type code of what is returned.
		 */
		@Override
		public byte ReturnType() {
			return 13;
		}

		/**
		 * The minimum parameters required to run this function
		 * @return An integer
		 */
		@Override
		public int MinimumParameters() {
			return 1;
		}

		@Override
		public int Mode() {
			return 0;
		}

		/**
		 * The category to which this belongs
		 * @return A string
		 */
		@Override
		public String Category() {
			return "List";
		}


	}

// list_swap_elements method

	
	class listSwapElementsCommand implements InternalZenithFunction
	{
				
		
		/**
		 * list_swap_elements command
		 * @param parameters A list of parameters not listed above used by this function.
		 * @return A list with the elements swapped.
		 */
		@Override
		public Object MainMethod(Object[] parameters)
		{
			// Both positions are parsed before the list check, so three arguments are always
			// needed.
			int ele1 = HelperFunctions.StringToInteger(parameters[1].toString());
			int ele2 = HelperFunctions.StringToInteger(parameters[2].toString());

			if(!HelperFunctions.isList(parameters[0]))
			{
				z.interpreter_throw_error("Parameter 1 must be of type List.");
				return "[]";
			}
			
			// The swap is done on a copy, so the input list is left unchanged.
			ZPEList in = (ZPEList)parameters[0];
			ZPEList o1 = new ZPEList();
			o1.addAll(in);
			
			// Swapping a position with itself leaves the copy unchanged. Positions are zero-based
			// indexes into the copy.
			Object temp = o1.get(ele1);
			o1.set(ele1, o1.get(ele2));
			o1.set(ele2, temp);
			
			return o1;
		}
		
		/**
		 * The manual header for this function
		 * @return The manual header for this function
		 */
		@Override
		public String ManualHeader() {
			return "list_swap_elements (list l, integer p1, integer p2)";
		}
		
		@Override
		public String ManualEntry() {
			return "Swaps two elements within the list, l at positions p1 and p2 within the list. Note: This function does not copy the list, l, but simply swaps the elements in the original list.";
		}

		/**
		 * The permission level required to run this function
		 * @return An integer
		 */
		@Override
		public int RequiredPermissionLevel() {
			return 0;
		}
		
		/**
		 * The return type
		 * @return The type code of what is returned.
		 */
		@Override
		public byte ReturnType() {
			return 13;
		}

		/**
		 * The minimum parameters required to run this function
		 * @return An integer
		 */
		@Override
		public int MinimumParameters() {
			return 3;
		}

		@Override
		public int Mode() {
			return 0;
		}
		
		/**
		 * The category to which this belongs
		 * @return A string
		 */
		@Override
		public String Category() {
			return "List";
		}
		
		
	}

	
	class listJoinCommand implements InternalZenithFunction
	{
				
		
		/**
		 * list_join command
		 * @param parameters A list of parameters not listed above used by this function.
		 * @return The joined list.
		 */
		@Override
		public Object MainMethod(Object[] parameters)
		{			
			if(!HelperFunctions.isList(parameters[0]) || !HelperFunctions.isList(parameters[1]))
			{
				z.interpreter_throw_error("Parameters 1 and 2 must be of type List.");
				return "[]";
			}
			
			ZPEList in1 = (ZPEList)parameters[0];			
			ZPEList in2 = (ZPEList)parameters[1];
			
			ZPEList o1 = new ZPEList();
			o1.addAll(in1);
			
			ZPEList o2 = new ZPEList();
			o1.addAll(in2);
			
			
			ZPEList output = new ZPEList();
			
			for(Object o : o1)
			{
				output.add(o);
			}
			
			for(Object o : o2)
			{
				output.add(o);
			}
			
			return output;
		}
		
		/**
		 * The manual header for this function
		 * @return The manual header for this function
		 */
		@Override
		public String ManualHeader() {
			return "list_join (list l1, list l2)";
		}
		
		@Override
		public String ManualEntry() {
			return "Joins two lists, l1 and l2, and returns the joint lists.";
		}

		/**
		 * The permission level required to run this function
		 * @return An integer
		 */
		@Override
		public int RequiredPermissionLevel() {
			return 0;
		}
		
		/**
		 * The return type
		 * @return The type code of what is returned.
		 */
		@Override
		public byte ReturnType() {
			return 13;
		}

		/**
		 * The minimum parameters required to run this function
		 * @return An integer
		 */
		@Override
		public int MinimumParameters() {
			return 2;
		}

		@Override
		public int Mode() {
			return 0;
		}
		
		
		/**
		 * The category to which this belongs
		 * @return A string
		 */
		@Override
		public String Category() {
			return "List";
		}
		
		
	}

	
	class listIsASetCommand implements InternalZenithFunction
	{
				
		
		/**
		 * list_is_a_set command
		 * @param parameters A list of parameters not listed above used by this function.
		 * @return True or false
		 */
		@Override
		public Object MainMethod(Object[] parameters)
		{
			// The type-error path returns the string "false". A successful check returns a
			// Boolean.
			if(!HelperFunctions.isList(parameters[0]))
			{
				z.interpreter_throw_error("Parameters 1 must be of type List.");
				return "false";
			}
			
			
			ZPEList o1 = (ZPEList)parameters[0];
			
			// Compares every pair once, so the cost grows with the square of the list size. An
			// empty or one-element list is always a set.
			for(int i=0;i<o1.size();i++)
			{
				// Elements are compared by their toString form, so an integer 1 and a string "1"
				// count as duplicates here.
				String s = o1.get(i).toString();
				
				for(int j=i+1;j<o1.size();j++)
				{
					String t = o1.get(j).toString();
					if(s.equals(t))
					{
						// Stops at the first repeated pair found.
						return false;
					}
				}
			}
			
			return true;
		}
		
		/**
		 * The manual header for this function
		 * @return The manual header for this function
		 */
		@Override
		public String ManualHeader() {
			return "list_is_a_set (list l)";
		}

		@Override
		public String ManualEntry() {
			return "Returns true if a list, l, is a set, that is, a list without duplication.";
		}

		/**
		 * The permission level required to run this function
		 * @return An integer
		 */
		@Override
		public int RequiredPermissionLevel() {
			return 0;
		}
		
		/**
		 * The return type
		 * @return The type code of what is returned.
		 */
		@Override
		public byte ReturnType() {
			return 7;
		}

		/**
		 * The minimum parameters required to run this function
		 * @return An integer
		 */
		@Override
		public int MinimumParameters() {
			return 1;
		}

		@Override
		public int Mode() {
			return 0;
		}

		
		/**
		 * The category to which this belongs
		 * @return A string
		 */
		@Override
		public String Category() {
			return "List";
		}
		
		
	}

	
	class setFromListCommand implements InternalZenithFunction
	{
				
		
		/**
		 * set_from_list command
		 * @param parameters A list of parameters not listed above used by this function.
		 * @return The list without duplicates
		 */
		@Override
		public Object MainMethod(Object[] parameters)
		{
			if(!HelperFunctions.isList(parameters[0]))
			{
				z.interpreter_throw_error("Parameter 1 must be of type List.");
				return "false";
			}
			
			// Builds a new list, so the input is not modified.
			ZPEList output = new ZPEList();
			
			ZPEList o = (ZPEList)parameters[0];
			
			// Keeps the first occurrence of each element, in input order. Equality is whatever the
			// list's contains check uses, not the toString comparison of list_is_a_set. Cost is
			// quadratic in the list size.
			for(Object ob : o)
			{
				if(!output.contains(ob))
				{
					output.add(ob);
				}
			}
			
			return output;
		}
		
		/**
		 * The manual header for this function
		 * @return The manual header for this function
		 */
		@Override
		public String ManualHeader() {
			return "set_from_list (list l)";
		}

		@Override
		public String ManualEntry() {
			return "Converts a list, l, to a set without duplication.";
		}

		/**
		 * The permission level required to run this function
		 * @return An integer
		 */
		@Override
		public int RequiredPermissionLevel() {
			return 0;
		}
		
		/**
		 * The return type
		 * @return The type code of what is returned.
		 */
		@Override
		public byte ReturnType() {
			return 13;
		}

		/**
		 * The minimum parameters required to run this function
		 * @return An integer
		 */
		@Override
		public int MinimumParameters() {
			return 1;
		}

		@Override
		public int Mode() {
			return 0;
		}

		
		/**
		 * The category to which this belongs
		 * @return A string
		 */
		@Override
		public String Category() {
			return "Set";
		}
		
		
	}

	
	class setIntersectionCommand implements InternalZenithFunction
	{			
		
		/**
		 * set_intersection command
		 * @param parameters A list of parameters not listed above used by this function.
		 * @return The intersection of both lists
		 */
		@Override
		public Object MainMethod(Object[] parameters)
		{
			if(!HelperFunctions.isList(parameters[0]) || !HelperFunctions.isList(parameters[1]))
			{
				z.interpreter_throw_error("Parameters 1 and 2 must be of type List.");
				return "[]";
			}
			
			// Both inputs are read only, and a new list is returned.
			ZPEList o1 = (ZPEList)parameters[0];
			ZPEList o2 = (ZPEList)parameters[1];
			
			ZPEList output = new ZPEList();
			
			// Result order follows the first list. Duplicates are dropped even if a value repeats
			// in both lists. For example, [1, 2, 2, 3] and [2, 3, 4] give [2, 3].
			for(Object ob : o1)
			{
				if(o2.contains(ob))
				{
					if(!output.contains(ob))
					{
						output.add(ob);
					}
				}
			}
			
			return output;
		}
		
		/**
		 * The manual header for this function
		 * @return The manual header for this function
		 */
		@Override
		public String ManualHeader() {
			return "set_from_list (list l)";
		}

		@Override
		public String ManualEntry() {
			return "Generates a new set that is the intersection of two sets, l INTERSECTS m.";
		}

		/**
		 * The permission level required to run this function
		 * @return An integer
		 */
		@Override
		public int RequiredPermissionLevel() {
			return 0;
		}
		
		/**
		 * The return type
		 * @return The type code of what is returned.
		 */
		@Override
		public byte ReturnType() {
			return 13;
		}

		/**
		 * The minimum parameters required to run this function
		 * @return An integer
		 */
		@Override
		public int MinimumParameters() {
			return 2;
		}

		@Override
		public int Mode() {
			return 0;
		}

		
		/**
		 * The category to which this belongs
		 * @return A string
		 */
		@Override
		public String Category() {
			return "Set";
		}
		
		
	}

	
	class setUnionCommand implements InternalZenithFunction
	{				
		/**
		 * set_union command
		 * @param parameters A list of parameters not listed above used by this function.
		 * @return The union of both lists
		 */
		@Override
		public Object MainMethod(Object[] parameters)
		{
			if(!HelperFunctions.isList(parameters[0]) || !HelperFunctions.isList(parameters[1]))
			{
				z.interpreter_throw_error("Parameters 1 and 2 must be of type List.");
				return "[]";
			}
			
			ZPEList o1 = (ZPEList)parameters[0];
			ZPEList o2 = (ZPEList)parameters[1];
			
			ZPEList output = new ZPEList();
			
			// Elements of the first list come first, then new elements of the second, with each
			// value kept once. For example, [1, 2, 2] and [2, 3] give [1, 2, 3].
			for(Object ob : o1)
			{
				if(!output.contains(ob))
				{
					output.add(ob);
				}
			}
			
			// Must run after the first loop so values shared by both lists keep their position
			// from the first list.
			for(Object ob : o2)
			{
				if(!output.contains(ob))
				{
					output.add(ob);
				}
			}
			
			return output;
		}
		
		/**
		 * The manual header for this function
		 * @return The manual header for this function
		 */
		@Override
		public String ManualHeader() {
			return "set_union (list l, list m)";
		}

		@Override
		public String ManualEntry() {
			return "Generates a new set that is the union of two sets, l UNION m.";
		}

		/**
		 * The permission level required to run this function
		 * @return An integer
		 */
		@Override
		public int RequiredPermissionLevel() {
			return 0;
		}
		
		/**
		 * The return type
		 * @return The type code of what is returned.
		 */
		@Override
		public byte ReturnType() {
			return 13;
		}

		/**
		 * The minimum parameters required to run this function
		 * @return An integer
		 */
		@Override
		public int MinimumParameters() {
			return 2;
		}

		@Override
		public int Mode() {
			return 0;
		}

		
		/**
		 * The category to which this belongs
		 * @return A string
		 */
		@Override
		public String Category() {
			return "Set";
		}
		
		
	}

	
	class setDifferenceCommand implements InternalZenithFunction
	{			
		
		/**
		 * set_difference command
		 * @param parameters A list of parameters not listed above used by this function.
		 * @return The elements of the first list not in the second
		 */
		@Override
		public Object MainMethod(Object[] parameters)
		{
			if(!HelperFunctions.isList(parameters[0]) || !HelperFunctions.isList(parameters[1]))
			{
				z.interpreter_throw_error("Parameters 1 and 2 must be of type List.");
				return "[]";
			}
			
			ZPEList o1 = (ZPEList)parameters[0];
			ZPEList o2 = (ZPEList)parameters[1];
			
			ZPEList output = new ZPEList();
			
			// Duplicates in the first list are kept because output is not checked. For example,
			// [1, 1, 2] minus [2] gives [1, 1].
			for(Object v : o1)
			{
				if(!o2.contains(v))
				{
					output.add(v);
				}
			}
			return output;
		}
		
		/**
		 * The manual header for this function
		 * @return The manual header for this function
		 */
		@Override
		public String ManualHeader() {
			return "set_difference (list l, list m)";
		}

		@Override
		public String ManualEntry() {
			return "Generates a new set that is the difference of two sets, l DIFFERENCE m";
		}

		/**
		 * The permission level required to run this function
		 * @return An integer
		 */
		@Override
		public int RequiredPermissionLevel() {
			return 0;
		}
		
		/**
		 * The return type
		 * @return The type code of what is returned.
		 */
		@Override
		public byte ReturnType() {
			return 13;
		}

		/**
		 * The minimum parameters required to run this function
		 * @return An integer
		 */
		@Override
		public int MinimumParameters() {
			return 2;
		}

		@Override
		public int Mode() {
			return 0;
		}

		
		/**
		 * The category to which this belongs
		 * @return A string
		 */
		@Override
		public String Category() {
			return "Set";
		}
		
		
	}
	
	class setCartesianProductCommand implements InternalZenithFunction
	{				
		
		/**
		 * set_cartesian_product command
		 * @param parameters A list of parameters not listed above used by this function.
		 * @return A list of all pairs
		 */
		@Override
		public Object MainMethod(Object[] parameters)
		{
			if(!HelperFunctions.isList(parameters[0]) || !HelperFunctions.isList(parameters[1]))
			{
				z.interpreter_throw_error("Parameters 1 and 2 must be of type List.");
				return "[]";
			}
			
			ZPEList o1 = (ZPEList)parameters[0];
			ZPEList o2 = (ZPEList)parameters[1];
			
			ZPEList output = new ZPEList();
			
			// The result has size(l) * size(m) pairs, ordered by l and then by m. If either list
			// is empty the result is an empty list.
			for(Object ob1 : o1)
			{				
				for(Object ob2 : o2)
				{
					// A fresh two-element list is made for every pair, so pairs never share a
					// list.
					ZPEList out = new ZPEList();
					out.add(ob1);
					out.add(ob2);
					output.add(out);
				}				
			}	
			
			return output;
		}
		
		/**
		 * The manual header for this function
		 * @return The manual header for this function
		 */
		@Override
		public String ManualHeader() {
			return "set_cartesian_product (list l, list m)";
		}

		@Override
		public String ManualEntry() {
			return "Generates a new set that is the Cartesian Product of two sets l and m. Output will be a list of lists. For example on two lists [1, 2] and [3, 4], the result will be [[1, 3], [1, 4], [2, 3], [2, 4]].";
		}

		/**
		 * The permission level required to run this function
		 * @return An integer
		 */
		@Override
		public int RequiredPermissionLevel() {
			return 0;
		}
		
		/**
		 * The return type
		 * @return The type code of what is returned.
		 */
		@Override
		public byte ReturnType() {
			return 13;
		}

		/**
		 * The minimum parameters required to run this function
		 * @return An integer
		 */
		@Override
		public int MinimumParameters() {
			return 2;
		}

		@Override
		public int Mode() {
			return 0;
		}

		
		/**
		 * The category to which this belongs
		 * @return A string
		 */
		@Override
		public String Category() {
			return "Set";
		}
		
		
	}

	
	// Associative arrays
	
	class associativeArrayGetCommand implements InternalZenithFunction
	{		
		
		/**
		 * associative_array_get command
		 * @param parameters A list of parameters not listed above used by this function.
		 * @return The value at the specified key
		 */
		@Override
		public Object MainMethod(Object[] parameters)
		{
			if(!HelperFunctions.isAssociativeArray(parameters[0]))
			{
				z.interpreter_throw_error("Parameter 1 must be of type associative_array.");
				return "{}";
			}

			ZPEAssociativeArray o1 = (ZPEAssociativeArray)parameters[0];
			// The key is passed through as given, with no conversion to string.
			Object o = o1.get(parameters[1]);
			// A null result, such as when the key has no entry, is returned as the string "null"
			// so callers always get a value.
			if(o == null)
			{
				o = "null";
			}
			return o;
		}

		/**
		 * The manual header for this function
		 * @return The manual header for this function
		 */
		@Override
		public String ManualHeader() {
			return "associative_array_get (associative_array a, Object k)";
		}

		@Override
		public String ManualEntry() {
			return "If the associative array, a, contains the key, k, it will return the value associated to that key.";
		}

		/**
		 * The permission level required to run this function
		 * @return An integer
		 */
		@Override
		public int RequiredPermissionLevel() {
			return 0;
		}
		
		/**
		 * The return type
		 * @return The type code of what is returned.
		 */
		@Override
		public byte ReturnType() {
			return 13;
		}

		/**
		 * The minimum parameters required to run this function
		 * @return An integer
		 */
		@Override
		public int MinimumParameters() {
			return 2;
		}

		@Override
		public int Mode() {
			return 0;
		}

		
		/**
		 * The category to which this belongs
		 * @return A string
		 */
		@Override
		public String Category() {
			return "Associative arrays";
		}
		
		
	}

	
	class associativeArrayPutCommand implements InternalZenithFunction
	{		
		
		/**
		 * associative_array_put command
		 * @param parameters A list of parameters not listed above used by this function.
		 * @return A new associative array with the additional value added.
		 */
		@Override
		public Object MainMethod(Object[] parameters)
		{
			if(!HelperFunctions.isAssociativeArray(parameters[0]))
			{
				z.interpreter_throw_error("Parameter 1 must be of type associative_array.");
				return "{}";
			}

			// The input array is copied, so the caller's associative array is left unchanged.
			ZPEAssociativeArray in = (ZPEAssociativeArray)parameters[0];
			ZPEAssociativeArray o1 = new ZPEAssociativeArray();
			o1.putAll(in);
			// The put comes after putAll, so the new value replaces any copied entry with the same
			// key.
			o1.put(parameters[1], parameters[2]);
			return o1;
		}

		/**
		 * The manual header for this function
		 * @return The manual header for this function
		 */
		@Override
		public String ManualHeader() {
			return "associative_array_put (associative_array a, Object key, Object e)";
		}

		@Override
		public String ManualEntry() {
			return "Adds an element, e, to the associative array, a with the key, key, and returns a new associative_array.";
		}

		/**
		 * The permission level required to run this function
		 * @return An integer
		 */
		@Override
		public int RequiredPermissionLevel() {
			return 0;
		}
		
		/**
		 * The return type
		 * @return The type code of what is returned.
		 */
		@Override
		public byte ReturnType() {
			return 14;
		}

		/**
		 * The minimum parameters required to run this function
		 * @return An integer
		 */
		@Override
		public int MinimumParameters() {
			return 3;
		}

		@Override
		public int Mode() {
			return 0;
		}

		
		/**
		 * The category to which this belongs
		 * @return A string
		 */
		@Override
		public String Category() {
			return "Associative arrays";
		}
		
		
	}

	
	class associativeArrayContainsCommand implements InternalZenithFunction
	{				
		
		/**
		 * associative_array_contains command
		 * @param parameters A list of parameters not listed above used by this function.
		 * @return True or false
		 */
		@Override
		public Object MainMethod(Object[] parameters)
		{
			if(!HelperFunctions.isAssociativeArray(parameters[0]))
			{
				z.interpreter_throw_error("Parameter 1 must be of type associative_array.");
				return "{}";
			}

			// Returns a Boolean. The type-error path above returns the string "{}" instead.
			ZPEAssociativeArray o1 = (ZPEAssociativeArray)parameters[0];
			return o1.containsKey(parameters[1]);
		}
		
		/**
		 * The manual header for this function
		 * @return The manual header for this function
		 */
		@Override
		public String ManualHeader() {
			return "associative_array_contains (associative_array a, Object k)";
		}

		@Override
		public String ManualEntry() {
			return "Returns a boolean true or false if the associative array, a, contains the key, k.";
		}

		/**
		 * The permission level required to run this function
		 * @return An integer
		 */
		@Override
		public int RequiredPermissionLevel() {
			return 0;
		}
		
		/**
		 * The return type
		 * @return The type code of what is returned.
		 */
		@Override
		public byte ReturnType() {
			return 14;
		}

		/**
		 * The minimum parameters required to run this function
		 * @return An integer
		 */
		@Override
		public int MinimumParameters() {
			return 2;
		}

		@Override
		public int Mode() {
			return 0;
		}

		
		/**
		 * The category to which this belongs
		 * @return A string
		 */
		@Override
		public String Category() {
			return "Associative arrays";
		}
		
		
	}

	
	
	class associativeArrayGetKeysCommand implements InternalZenithFunction
	{		
		
		/**
		 * associative_array_get_keys command
		 * @param parameters A list of parameters not listed above used by this function.
		 * @return A list of all keys in the associative array.
		 */
		@Override
		public Object MainMethod(Object[] parameters)
		{
			if(!HelperFunctions.isAssociativeArray(parameters[0]))
			{
				z.interpreter_throw_error("Parameter 1 must be of type associative_array.");
				return "[]";
			}

			ZPEAssociativeArray o1 = (ZPEAssociativeArray)parameters[0];
			ZPEList out = new ZPEList();

			for(Object s : o1.keySet())
			{
				// String keys are returned wrapped in quotes
				if(s instanceof String)
				{
					// For example, a key abc becomes the string "abc" with the quote characters
					// included. Keys of other types are added unchanged.
					out.add("\"" + s + "\"");	
				}
				else
				{
					out.add(s);
				}				
			}
			
			return out;
		}

		/**
		 * The manual header for this function
		 * @return The manual header for this function
		 */
		@Override
		public String ManualHeader() {
			return "associative_array_get_keys (associative_array a)";
		}

		@Override
		public String ManualEntry() {
			return "Returns a set of all keys contained in the associative array, a.";
		}

		/**
		 * The permission level required to run this function
		 * @return An integer
		 */
		@Override
		public int RequiredPermissionLevel() {
			return 0;
		}
		
		/**
		 * The return type
		 * @return The type code of what is returned.
		 */
		@Override
		public byte ReturnType() {
			return 13;
		}

		/**
		 * The minimum parameters required to run this function
		 * @return An integer
		 */
		@Override
		public int MinimumParameters() {
			return 1;
		}

		@Override
		public int Mode() {
			return 0;
		}

		
		/**
		 * The category to which this belongs
		 * @return A string
		 */
		@Override
		public String Category() {
			return "Associative arrays";
		}
		
		
	}

	
	class associativeArrayFlipCommand implements InternalZenithFunction
	{		
		
		/**
		 * associative_array_flip command
		 * @param parameters A list of parameters not listed above used by this function.
		 * @return A flipped associative array.
		 */
		@Override
		public Object MainMethod(Object[] parameters)
		{
			if(!HelperFunctions.isAssociativeArray(parameters[0]))
			{
				z.interpreter_throw_error("Parameter 1 must be of type associative_array.");
				return "{}";
			}

			ZPEAssociativeArray o1 = (ZPEAssociativeArray)parameters[0];
			// Builds a new array, so the input array is not modified.
			ZPEAssociativeArray out = new ZPEAssociativeArray();

			// If several keys share a value, they all map to the same new key. The key iterated
			// last wins, so duplicate values collapse to one entry.
			for(Object s : o1.keySet())
			{				
				Object val = o1.get(s);				
				out.put(val, s);
			}
			
			return out;
		}

		/**
		 * The manual header for this function
		 * @return The manual header for this function
		 */
		@Override
		public String ManualHeader() {
			return "associative_array_flip (associative_array a)";
		}

		@Override
		public String ManualEntry() {
			return "Flips the associative array a, turning keys into values and values into keys.";
		}

		/**
		 * The permission level required to run this function
		 * @return An integer
		 */
		@Override
		public int RequiredPermissionLevel() {
			return 0;
		}
		
		/**
		 * The return type
		 * @return The type code of what is returned.
		 */
		@Override
		public byte ReturnType() {
			return 14;
		}

		/**
		 * The minimum parameters required to run this function
		 * @return An integer
		 */
		@Override
		public int MinimumParameters() {
			return 1;
		}

		@Override
		public int Mode() {
			return 0;
		}

		
		/**
		 * The category to which this belongs
		 * @return A string
		 */
		@Override
		public String Category() {
			return "Associative arrays";
		}
		
		
	}

	
	// List & mathematical
	
	class getMinCommand implements InternalZenithFunction
	{						
		/**
		 * get_minimum command
		 * @param parameters A list of parameters not listed above used by this function.
		 * @return The minimum value
		 */
		@Override
		public Object MainMethod(Object[] parameters)
		{
			// A first argument that is not a list means every argument is treated as a number. For
			// example, get_minimum(4, 2, 7) returns 2.0.
			if(!HelperFunctions.isList(parameters[0]))
			{
				double min = -1;
				if(parameters.length >= 1)
				{
					min = HelperFunctions.StringToDouble(parameters[0].toString());
				}
				// Starts at 1 because parameters[0] already seeded min.
				for(int i=1;i<parameters.length;i++)
				{
					double curr = HelperFunctions.StringToDouble(parameters[i].toString());
					if(curr < min)
					{
						min = curr;
					}
				}
				// The result is always a double, so whole-number inputs come back as, e.g., 2.0.
				return min;
			}
			else
			{
				double min = -1;
				
				// When the first argument is a list, only that list is used and any further
				// arguments are ignored.
				ZPEList o1 = (ZPEList)parameters[0];
	
				if(o1.size() >= 1)
				{
					// The first element seeds the minimum so that negative values and values above
					// -1 compare correctly.
					min = HelperFunctions.StringToDouble(o1.get(0).toString());
				}
				
				for(int i=1;i<o1.size();i++)
				{
					double curr = Double.parseDouble(o1.get(i).toString());
					if(curr < min)
					{
						min = curr;
					}
				}
				
				return min;
			}
		}

		/**
		 * The manual header for this function
		 * @return The manual header for this function
		 */
		@Override
		public String ManualHeader() {
			return "get_minimum (real number1, real number2[, real number3, ..., real numberN])";
		}

		@Override
		public String ManualEntry() {
			return "Determines the minimum of a specified list of numbers. Parameters can also be condensed to a single list.";
		}

		/**
		 * The permission level required to run this function
		 * @return An integer
		 */
		@Override
		public int RequiredPermissionLevel() {
			return 0;
		}
		
		/**
		 * The return type
		 * @return The type code of what is returned.
		 */
		@Override
		public byte ReturnType() {
			return 6;
		}

		/**
		 * The minimum parameters required to run this function
		 * @return An integer
		 */
		@Override
		public int MinimumParameters() {
			return 1;
		}

		@Override
		public int Mode() {
			return 0;
		}

		
		/**
		 * The category to which this belongs
		 * @return A string
		 */
		@Override
		public String Category() {
			return "List & mathematical";
		}
		
		
	}

	
	class getMaxCommand implements InternalZenithFunction
	{						
		/**
		 * get_maximum command
		 * @param parameters A list of parameters not listed above used by this function.
		 * @return The maximum value
		 */
		@Override
		public Object MainMethod(Object[] parameters)
		{
			// A first argument that is not a list means every argument is treated as a number. For
			// example, get_maximum(4, 2, 7) returns 7.0.
			if(!HelperFunctions.isList(parameters[0]))
			{
				double max = -1;
				if(parameters.length >= 1)
				{
					max = HelperFunctions.StringToDouble(parameters[0].toString());
				}
				// Starts at 1 because parameters[0] already seeded max.
				for(int i=1;i<parameters.length;i++)
				{
					double curr = HelperFunctions.StringToDouble(parameters[i].toString());
					if(curr > max)
					{
						max = curr;
					}
				}
				return max;
			}
			else
			{
				double max = -1;
				
				// When the first argument is a list, only that list is used and any further
				// arguments are ignored.
				ZPEList o1 = (ZPEList)parameters[0];
	
				if(o1.size() >= 1)
				{
					// The first element seeds the maximum so that values below -1 compare
					// correctly.
					max = HelperFunctions.StringToDouble(o1.get(0).toString());
				}
				
				for(int i=1;i<o1.size();i++)
				{
					double curr = Double.parseDouble(o1.get(i).toString());
					if(curr > max)
					{
						max = curr;
					}
				}
				
				return max;
			}
		}
		
		/**
		 * The manual header for this function
		 * @return The manual header for this function
		 */
		@Override
		public String ManualHeader() {
			return "get_maximum (real number1, real number2[, real number3, ..., real numberN])";
		}

		@Override
		public String ManualEntry() {
			return "Determines the maximum of a specified list of numbers. Parameters can also be condensed to a single list.";
		}

		/**
		 * The permission level required to run this function
		 * @return An integer
		 */
		@Override
		public int RequiredPermissionLevel() {
			return 0;
		}
		
		/**
		 * The return type
		 * @return The type code of what is returned.
		 */
		@Override
		public byte ReturnType() {
			return 6;
		}

		/**
		 * The minimum parameters required to run this function
		 * @return An integer
		 */
		@Override
		public int MinimumParameters() {
			return 1;
		}

		@Override
		public int Mode() {
			return 0;
		}

		
		/**
		 * The category to which this belongs
		 * @return A string
		 */
		@Override
		public String Category() {
			return "List & mathematical";
		}
		
		
	}



}

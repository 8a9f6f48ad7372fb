/*
 * Filters a raw list of strings by their ending; each element is cast to String, so the list must
 * hold only strings.
 */
package com.altero.pugpig.util;

import java.util.ArrayList;

public class ArrayUtils {

	/** The strings of array ending in suffix, in order. */
	public static ArrayList filteredArrayBySuffix(ArrayList array, String suffix) {
		ArrayList result = new ArrayList();
		for (Object o : array)
			if (((String)o).endsWith(suffix))
				result.add(o);
		return result;
	}
}

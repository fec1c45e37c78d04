package com.evmerio.Utils;

import java.util.ArrayList;
import java.util.List;

/** Paths of the pictures picked for the screen being edited, shared between the picker and that screen. */
public class Bimp {
	public static List<String> drr = new ArrayList<String>();
	public static boolean act_bool = true;

	public static void clear() {
		drr.clear();
	}
}

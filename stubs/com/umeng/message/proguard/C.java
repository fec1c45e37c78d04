/*
 * Stand-in for the Umeng push SDK's (obfuscated) class C, whose nested exception e is what
 * PushAgent.addAlias/removeAlias throw when an alias cannot be set.
 */
package com.umeng.message.proguard;

public class C {
	public static class e extends Exception {
		public e(String message) {
			super(message);
		}
	}
}

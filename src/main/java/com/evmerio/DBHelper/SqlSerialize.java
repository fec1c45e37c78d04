/*
 * Declares an empty public class with no fields or methods.
 */
package com.evmerio.DBHelper;

public class SqlSerialize {}

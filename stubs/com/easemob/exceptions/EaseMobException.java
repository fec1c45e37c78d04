/*
 * Stand-in for the EaseMob SDK's EaseMobException: a failed chat call.
 */
package com.easemob.exceptions;

public class EaseMobException extends Exception {
	public EaseMobException(String message) {
		super(message);
	}
}

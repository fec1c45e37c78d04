package com.evmerio.Utils;

/** Which end of an animation an easing curve acts on. */
public class EasingType {
	public enum Type {
		IN, OUT, INOUT
	}
}

/*
 * Holds one parameter's name, type and value as raw text.
 */
package com.jalteria.core;

public class UseCaseParameter{
	
	public String parameterName;
	public String parameterType;
	public String parameterValue;
}

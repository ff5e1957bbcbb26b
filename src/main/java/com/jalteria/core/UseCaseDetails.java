/*
 * Holds one use case's settings, filled field by field by the XML reader.
 */
package com.jalteria.core;

public class UseCaseDetails{

	public String type;
	public String useCaseName;
	public String icon;
	public String shortDescription;
	public String className;
	/**
	 * Holds ACTIVITY_LAUNCH or INSTRUMENTATION_LAUNCH, or 0 when the launch text matches neither.
	 */
	public int launchType;
	public int startDelaySecs;
	public int durationSecs;
	public int endDelaySecs;
	public boolean useCaseEnabled;
	public double scalingFactor;

	public String activityName;	

	public int numParameters;
	UseCaseParameter[] useCaseParameters;
	static public int numUseCases = 0;
	final public static int ACTIVITY_LAUNCH= 1;
	final public static int INSTRUMENTATION_LAUNCH = 2;
}

/*
 * Holds forty-two public static string slots, settingKey1 through settingKey42, that other code
 * reads and writes directly as process-wide shared values; the class does no work of its own.
 */
package ru.ok.tracer.base.settings;

/**
 * Has no constructor or methods, so every access goes straight to the static fields, and instances
 * carry no state of their own.
 */
public class TraceSettings {

	/**
	 * Nothing here initializes any field, so each reads as null until some code assigns it;
	 * callers must handle null before use.
	 */
	public static String settingKey1;
	public static String settingKey2;
	public static String settingKey3;
	public static String settingKey4;
	public static String settingKey5;
	public static String settingKey6;
	public static String settingKey7;
	public static String settingKey8;
	public static String settingKey9;
	public static String settingKey10;
	public static String settingKey11;
	public static String settingKey12;
	public static String settingKey13;
	public static String settingKey14;
	public static String settingKey15;
	public static String settingKey16;
	public static String settingKey17;
	public static String settingKey18;
	public static String settingKey19;
	public static String settingKey20;
	public static String settingKey21;
	public static String settingKey22;
	public static String settingKey23;
	public static String settingKey24;
	public static String settingKey25;
	public static String settingKey26;
	public static String settingKey27;
	public static String settingKey28;
	public static String settingKey29;
	public static String settingKey30;
	public static String settingKey31;
	public static String settingKey32;
	public static String settingKey33;
	public static String settingKey34;
	public static String settingKey35;
	public static String settingKey36;
	public static String settingKey37;
	public static String settingKey38;
	public static String settingKey39;
	public static String settingKey40;
	public static String settingKey41;
	/**
	 * Last of the numbered fields; since none is final, any key can be reassigned from anywhere at
	 * any time, replacing the value every reader shares.
	 */
	public static String settingKey42;

}

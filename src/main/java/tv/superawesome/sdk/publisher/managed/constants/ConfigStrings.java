/*
 * Holds thirty-four shared String slots as public static fields, with no methods and no initial
 * values, so all code loaded by the same class loader reads and writes one copy of each.
 */
package tv.superawesome.sdk.publisher.managed.constants;

/**
 * The class has no instance state, because every member is static, so creating an instance adds
 * nothing.
 */
public class ConfigStrings {
    /**
     * No initializer is given, so this field and the others read as null until some code assigns
     * them, and readers must handle null.
     */
    public static String configValue01;
    public static String configValue02;
    public static String configValue03;
    public static String configValue04;
    public static String configValue05;
    public static String configValue06;
    public static String configValue07;
    public static String configValue08;
    public static String configValue09;
    public static String configValue10;
    public static String configValue11;
    public static String configValue12;
    public static String configValue13;
    public static String configValue14;
    public static String configValue15;
    public static String configValue16;
    public static String configValue17;
    public static String configValue18;
    public static String configValue19;
    public static String configValue20;
    public static String configValue21;
    public static String configValue22;
    public static String configValue23;
    public static String configValue24;
    public static String configValue25;
    public static String configValue26;
    public static String configValue27;
    public static String configValue28;
    public static String configValue29;
    public static String configValue30;
    public static String configValue31;
    public static String configValue32;
    public static String configValue33;
    /**
     * Like the others, this field is not final, so it can be reassigned at any time and a value
     * read earlier may differ from the current one.
     */
    public static String configValue34;
}

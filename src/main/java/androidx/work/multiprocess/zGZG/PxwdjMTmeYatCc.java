/*
 * Declares only public static String fields with no initializers, so each one reads as null until
 * some code assigns it. Being static and non-final, each value is held once per class loader and
 * can be overwritten at any time by any code that can see the class. There are no methods or
 * constructors, and nothing in the class links one field to another or checks what is stored.
 */
package androidx.work.multiprocess.zGZG;

/* Static string fields; none is initialized here, they are assigned elsewhere. */
public class PxwdjMTmeYatCc {

    public static String uUQMaPm;
    public static String zuaaBDwOViQTzJY;
    public static String UWvgQwpYdxUQ;
    public static String RtCslXGLYUH;
    public static String UNGbs;
    public static String DgqXYdMHcSFt;
    public static String eWOFrUIWT;
    public static String yqpg;
    public static String aYMXw;
    public static String hBD;
    public static String amSYkMNLeuUIxI;
    public static String mOeyIBgDIX;
    public static String BcpjdmXv;
    public static String vYiZJylCTTUfck;
    public static String ANv;
    public static String xDeBC;
    public static String LaolsESo;
    public static String edCeaEuMlZg;
    public static String OksdAOnzut;
    public static String QfeX;
    public static String JcJMtxWOrvW;
    public static String AFcflmbIsMfd;
    public static String WzlKd;
    public static String pvDgJZt;
    public static String fbDKNJYDe;
    public static String HXElPWK;
    public static String iiQyWkII;
    public static String GwsYmqI;
    public static String JDqAyA;
    public static String aMBAT;
    public static String BNPCnhXNB;
    public static String AeRrFWmL;
    public static String rLLvOVYi;
    public static String wTYVIuNye;
    public static String qLHeDE;
    public static String ceCSYI;
    public static String LDnqFWx;
    public static String CgOoDZavdXTQv;
}

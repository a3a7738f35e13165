/*
 * Declares only public static String fields with no initializers and no methods, so each field
 * holds null until some other code assigns it.
 */
package com.google.zxing.Gfi;

public class HbJczjidZlx {
    public static String AzOy;
    public static String BCDZwFhllA;
    public static String BDLgWMIAJ;
    public static String BJvrxVGjTqxMS;
    public static String CMCYsKCZtZwqfM;
    public static String CdGTDkQ;
    public static String DyvRpLjJgOyz;
    public static String EIwLPadnBghvaph;
    public static String Fec;
    public static String FfTH;
    public static String FoOrl;
    public static String FtWcKtRx;
    public static String HxFQEwAortzcJGv;
    public static String IbiKDQg;
    public static String ItkPtlvLGfZIS;
    public static String Kdb;
    public static String MwzlsaoPgIrI;
    public static String NMQbxIwkiN;
    public static String NOPsqKRi;
    public static String NPmz;
    public static String PjKpVehh;
    public static String QDpoZ;
    public static String QnbWYjEX;
    public static String REqbxXHQoyDArq;
    public static String RHUBIWk;
    public static String RdMTsmQGnOzAQH;
    public static String RyasdGIjXOld;
    public static String SCZPYhZxXFtrCV;
    public static String SGECqZukZH;
    public static String ScuSYiHpKzYmV;
    public static String SfXQR;
    public static String SqOaY;
    public static String VdUch;
    public static String VrtX;
    public static String WSWNXRnsJ;
    public static String WqjyCR;
    public static String byC;
    public static String cZKRkxlkEpYiloG;
    public static String dgGoahW;
    public static String eYIqhE;
    public static String fiS;
    public static String gDyuJeX;
    public static String hVeHd;
    public static String jfbP;
    public static String mOxWN;
    public static String nMNZt;
    public static String nbYCUbP;
    public static String qVpeAfObYPds;
    public static String qXd;
    public static String tIQZApBqPxptA;
    public static String thacQAmTWvNro;
    public static String ufL;
    public static String vAtkAAiqjcVNBD;
    public static String xGOopPsXaDGdeiJ;
    public static String yUaEGPRVrDeBmE;
}

/*
 * Public static final strings shared by name: two lowercase labels, a chat password, and four
 * uppercase environment names.
 */
package utils;

public class Constants {

    public static final String Received = "received";
    public static final String Send = "send";

    /**
     * The one password of every chat account.
     */
    public static final String XmppPassword = "1818";

    /**
     * DevTest only adds a _TEST suffix to Desarrollo, so a prefix check for DESARROLLO matches
     * both.
     */
    public static final String DevTest = "DESARROLLO_TEST";
    public static final String Desarrollo = "DESARROLLO";
    public static final String ControlCalidad = "CONTROL_CALIDAD";
    public static final String Productivo = "PRODUCTIVO";

}

/*
 * Checks a phone number against the whole string: "1380013800" (ten digits) and "12345678901"
 * (second digit 2) both fail.
 */
package plb.pailebao.util;

public class RegularUtils {

    /**
     * A Chinese mobile number: 11 digits starting with 13-19.
     */
    public static boolean isMobile(String phone) {
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }
}

/*
 * Converts a non-negative int to uppercase hex digits by repeated division by 16, with zero giving
 * "0".
 */
package com.enterprise.nfc;

class Test {
    public static String decimal2hex(int d) {
        String digits = "0123456789ABCDEF";
        if (d == 0) return "0";
        String hex = "";
        while (d > 0) {
            int digit = d % 16;
            hex = digits.charAt(digit) + hex;
            d = d / 16;
        }
        return hex;
    }
}

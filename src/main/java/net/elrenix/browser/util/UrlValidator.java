/*
 * Gives the app one shared checker; isValid passes the string to the library's default validator
 * and returns its answer unchanged.
 */
package net.elrenix.browser.util;

/**
 * Checks web addresses (http, https and ftp), through commons-validator.
 */
public class UrlValidator {
    private static final UrlValidator INSTANCE = new UrlValidator();

    public static UrlValidator getInstance() {
        return INSTANCE;
    }

    public boolean isValid(String url) {
        return org.apache.commons.validator.routines.UrlValidator.getInstance().isValid(url);
    }
}

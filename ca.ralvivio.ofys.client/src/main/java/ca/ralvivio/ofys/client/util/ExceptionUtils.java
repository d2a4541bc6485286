/*
 * Describes an exception by passing its simple class name and localized message to JoinList with
 * the separator " : "; a null exception gives an empty string.
 */
package ca.ralvivio.ofys.client.util;

import ca.ralvivio.util1.JoinList;

public class ExceptionUtils {

    public static String getMessage(Exception e) {
        if (e == null)
            return "";
        String name = e.getClass().getSimpleName();
        if (name.contains("."))
            name = name.substring(name.lastIndexOf("."), name.length() - 1);
        return new JoinList(" : ", name, e.getLocalizedMessage()).toString();
    }
}

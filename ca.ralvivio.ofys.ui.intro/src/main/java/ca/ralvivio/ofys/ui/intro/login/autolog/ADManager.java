/*
 * Reads the logged-in user's names from Secur32.GetUserNameEx through JNA, with one getter for
 * each EXTENDED_NAME_FORMAT. Every getter is guarded by validateRequest, so on a system other than
 * Windows it returns null without touching the native library. Each getter fills a fixed 100-char
 * buffer and trims the result; trim also strips the NUL padding left after the name. Only
 * getFullyQualifiedDN checks the call's result and retries with a larger buffer; the other getters
 * ignore the result, so a failed call leaves an all-NUL buffer that trims to an empty string.
 * getUID supplies the value that ADManagement passes on as sid.
 */
package ca.ralvivio.ofys.ui.intro.login.autolog;

import com.sun.jna.platform.win32.Secur32;
import com.sun.jna.ptr.IntByReference;

import java.util.Iterator;
import java.util.Properties;
import java.util.TreeSet;

/**
 * Checks whether the OS is Windows and reads the current user's names
 * through the Windows Secur32 API.
 */
public class ADManager {

    /**
     * Validate that the Platform is a Win32Platform
     *
     * @return true if it is the Win32Platform else false.
     */
    public static boolean validateRequest() {
        // Matches os.name case-insensitively as a substring against each accepted key; for example
        // "Windows 10" lowercased contains "windows", so the result is true.
        boolean isOki = false;

        String[] acceptableOsKeyName = new String[] {
                "windows"
        };

        String value = System.getProperty("os.name");
        for (int i = 0; i < acceptableOsKeyName.length; i++) {
            if (value.toLowerCase().indexOf(acceptableOsKeyName[i].toLowerCase()) >= 0) {
                isOki = true;
                break;
            }
        }
        return isOki;
    }

    public static String getUID() {
        String st = null;
        if (validateRequest()) {
            // The buffer length is passed in through IntByReference as the capacity available to
            // the native call.
            final char name[] = new char[100];
            Secur32.INSTANCE.GetUserNameEx(Secur32.EXTENDED_NAME_FORMAT.NameUniqueId, name,
                    new IntByReference(name.length));
            st = new String(name).trim();
        }
        // A blank result becomes null, so callers see one value for "no id", whether the platform
        // check failed or the call returned nothing.
        if (st != null && st.trim().length() == 0) {
            st = null;
        }
        return st;
    }

    public static String getNameCanonical() {
        String st = null;
        if (validateRequest()) {
            final char name[] = new char[100];
            Secur32.INSTANCE.GetUserNameEx(Secur32.EXTENDED_NAME_FORMAT.NameCanonical, name,
                    new IntByReference(name.length));
            st = new String(name).trim();
        }
        return st;
    }

    public static String getNameCanonicalEx() {
        String st = null;
        if (validateRequest()) {
            final char name[] = new char[100];
            Secur32.INSTANCE.GetUserNameEx(Secur32.EXTENDED_NAME_FORMAT.NameCanonicalEx, name,
                    new IntByReference(name.length));
            st = new String(name).trim();
        }
        return st;
    }

    public static String getName() {
        String st = null;
        if (validateRequest()) {
            final char name[] = new char[100];
            Secur32.INSTANCE.GetUserNameEx(Secur32.EXTENDED_NAME_FORMAT.NameDisplay, name,
                    new IntByReference(name.length));
            st = new String(name).trim();
        }
        return st;
    }

    public static String getDnsDomain() {
        String st = null;
        if (validateRequest()) {
            final char name[] = new char[100];
            Secur32.INSTANCE.GetUserNameEx(Secur32.EXTENDED_NAME_FORMAT.NameDnsDomain, name,
                    new IntByReference(name.length));
            st = new String(name).trim();
        }
        return st;
    }

    public static String getFullyQualifiedDN() {
        String st = null;
        if (validateRequest()) {
            char name[] = new char[100];
            // len is kept so that after a failed first call it holds the length the call reported.
            // The buffer is then resized to that value plus 1 and the call repeated; if the second
            // call also fails, the result is null.
            final IntByReference len = new IntByReference(name.length);
            boolean ok = Secur32.INSTANCE.GetUserNameEx(Secur32.EXTENDED_NAME_FORMAT.NameFullyQualifiedDN, name,
                    len);
            if (!ok) {
                name = new char[len.getValue() + 1];
                len.setValue(name.length);
                ok = Secur32.INSTANCE.GetUserNameEx(Secur32.EXTENDED_NAME_FORMAT.NameFullyQualifiedDN, name,
                        len);
            }
            if (ok) {
                st = new String(name).trim();
            }
        }
        return st;
    }

    public static String getSamCompatible() {
        String st = null;
        if (validateRequest()) {
            final char name[] = new char[100];
            Secur32.INSTANCE.GetUserNameEx(Secur32.EXTENDED_NAME_FORMAT.NameSamCompatible, name,
                    new IntByReference(name.length));
            st = new String(name).trim();
        }
        return st;
    }

    public static String getServicePrincipal() {
        String st = null;
        if (validateRequest()) {
            final char name[] = new char[100];
            Secur32.INSTANCE.GetUserNameEx(Secur32.EXTENDED_NAME_FORMAT.NameServicePrincipal, name,
                    new IntByReference(name.length));
            st = new String(name).trim();
        }
        return st;
    }

    public static String getNameUnknown() {
        String st = null;
        if (validateRequest()) {
            final char name[] = new char[100];
            Secur32.INSTANCE.GetUserNameEx(Secur32.EXTENDED_NAME_FORMAT.NameUnknown, name,
                    new IntByReference(name.length));
            st = new String(name).trim();
        }
        return st;
    }

    public static String getNameUserPrincipal() {
        String st = null;
        if (validateRequest()) {
            final char name[] = new char[100];
            Secur32.INSTANCE.GetUserNameEx(Secur32.EXTENDED_NAME_FORMAT.NameUserPrincipal, name,
                    new IntByReference(name.length));
            st = new String(name).trim();
        }
        return st;
    }

    /**
     * Keys are sorted by the TreeSet, and each entry is appended as a newline followed by
     * "key<TAB>- value", so a non-empty result starts with a newline.
     */
    public static String getAllProperties() {
        String st = "";
        final Properties pr = System.getProperties();
        final TreeSet propKeys = new TreeSet(pr.keySet());
        for (final Iterator it = propKeys.iterator(); it.hasNext();) {
            final String key = (String)it.next();
            st += "\n" + key + "\t- " + System.getProperty(key);
        }
        return st;
    }

}

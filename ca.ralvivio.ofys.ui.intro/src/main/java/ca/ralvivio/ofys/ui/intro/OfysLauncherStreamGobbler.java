/*
 * Reads a process output stream line by line, echoing each line to standard output with a prefix,
 * and extracts two update flags from key=value lines into a VersionInfo.
 */
package ca.ralvivio.ofys.ui.intro;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class OfysLauncherStreamGobbler {
    private InputStream is;
    /**
     * Prefix for the echoed lines; the one-argument constructor uses GB.
     */
    private String type;

    public OfysLauncherStreamGobbler(InputStream is) {
        this.is = is;
        this.type = "GB";
    }

    public OfysLauncherStreamGobbler(InputStream is, String type) {
        this.is = is;
        this.type = type;
    }

    /**
     * Blocks until the stream ends; on an exception the stack trace is printed and the values
     * found so far are still returned.
     */
    public VersionInfo getProp() {
        String nvaValue = null;
        String munValue = null;
        try {
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            String line=null;
            while ( (line = br.readLine()) != null) {
                System.out.println(type + " >" + line);
                // Prefix match, so a later matching line overwrites an earlier value.
                if (line.startsWith("newVersionAvailable")) {
                    String []prop = line.split("=");
                    // Only lines with exactly one '=' and a non-empty value count:
                    // mustUpdateNow=true gives [mustUpdateNow, true], while mustUpdateNow= splits
                    // to one element and a=b=c to three, both ignored.
                    if (prop.length == 2) {
                        nvaValue = prop[1];
                    }
                }
                if (line.startsWith("mustUpdateNow")) {
                    String []prop = line.split("=");
                    if (prop.length == 2) {
                        munValue = prop[1];
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return new VersionInfo(nvaValue, munValue);
    }

    /**
     * Inner class, so it needs an enclosing gobbler instance. Each field is null when its key was
     * absent or its value was not exactly true or false, case-sensitively; True, for example,
     * yields null.
     */
    public class VersionInfo {
        public Boolean updateAvailabled = null;
        public Boolean mustUpdateNow = null;

        public VersionInfo(String updateAvailabled, String mustUpdateNow) {
            if (updateAvailabled != null) {
                if (updateAvailabled.equals("true")) {
                    this.updateAvailabled = true;
                } else if (updateAvailabled.equals("false")) {
                    this.updateAvailabled = false;
                }
            }
            if (mustUpdateNow != null) {
                if (mustUpdateNow.equals("true")) {
                    this.mustUpdateNow = true;
                } else if (mustUpdateNow.equals("false")) {
                    this.mustUpdateNow = false;
                }
            }
        }
    }
}

/*
 * Support for the growth charts: readFile loads a PDF template from the classpath into memory, and
 * showWithExternalViewer writes a rendered PDF under the target directory and asks the desktop to
 * open it.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.encounter.growthChart;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

class GrowChartPdfUtil {
    private static final Logger logger = Logger.getLogger(GrowChartPdfUtil.class.getName());

    static byte[] readFile(String fileBaseName, Sex sex, Language language, boolean blackAndWhite) throws Exception {
        // For base name BMI_2-19, BOYS, FR and black and white, the resource is
        // pdf/BMI_2-19_BOYS_FR_bw.pdf, built from the enum constant names.
        String name = "pdf/" + fileBaseName + "_" + sex.name() + "_" + language.name() + (blackAndWhite ? "_bw" : "") + ".pdf";
        ClassLoader loader = GrowChartPdfUtil.class.getClassLoader();
        InputStream is = null;
        if (loader != null) {
            is = loader.getResourceAsStream(name);
        }
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] data = new byte[16384];
        int nRead;
        // Copies the stream in 16 KB chunks until read returns -1.
        while ((nRead = is.read(data, 0, data.length)) != -1) {
            buffer.write(data, 0, nRead);
        }
        buffer.flush();
        return buffer.toByteArray();
    }

    static void showWithExternalViewer(byte[] pdf) throws IOException {
        File file = writeOnDisk(pdf);
        // rundll32 with url.dll,FileProtocolHandler is a Windows command that opens the file with
        // the application registered for its type.
        Runtime.getRuntime().exec(new String[] {"rundll32", "url.dll,FileProtocolHandler", file.getAbsolutePath()}, null, null);

    }

    private static File writeOnDisk(byte[] document) {
        // The millisecond timestamp gives each report its own file name, unless two are written in
        // the same millisecond.
        String fileName = "report" + System.currentTimeMillis() + ".pdf";
        File file = saveToFileRelativeFromHome(fileName, document);
        return file;
    }

    /**
     * save the file under the "target" directory
     *
     * @param relativeFilePath
     * @param fileContents
     * @return the written file, or null if writing failed
     */

    private static File saveToFileRelativeFromHome(String relativeFilePath
            , byte[] fileContents) {
        if (relativeFilePath == null) {
            throw new NullPointerException("relativeFilePath");
        }
        if (fileContents == null) {
            // Null contents produce an empty file instead of failing.
            fileContents = new byte[0];
        }
        try {
            // target resolves against the working directory of the process, and an existing file
            // with this name is overwritten.
            File file = new java.io.File("target", relativeFilePath);
            file.createNewFile();
            FileOutputStream out = new FileOutputStream(file);
            out.write(fileContents);
            out.flush();
            out.close();
            return file;
        } catch (IOException e) {
            // Failures are logged and returned as null instead of being thrown.
            logger.log(Level.SEVERE, "GrowChartPdfUtil.saveToFileRelativeFromHome, relativeFilePath=" + relativeFilePath, e);
            return null;
        }
    }

}

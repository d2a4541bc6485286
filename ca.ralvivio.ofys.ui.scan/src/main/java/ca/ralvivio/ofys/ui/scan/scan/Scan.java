package ca.ralvivio.ofys.ui.scan.scan;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

public class Scan
{
    public File          file;
    public ImageRotation rotation = ImageRotation.R_0;

    public Scan() {

    }

    public Scan(File file)
    {
        this.file = file;
    }

    public boolean isPdf()
    {
        // The extension check ignores case: "scan.pdf" and "SCAN.PDF" both match.
        return StringUtils.endsWith(file.getPath().toUpperCase(), ".PDF");
    }

    /**
     * Checks whether the file exists and is a PDF, so that it can be split.
     */
    public boolean canBePDFsplitted()
    {
        // The null check must come before isPdf(), which dereferences file.
        if ((file != null) && file.exists() && isPdf())
        {
            return true;
        }
        return false;
    }

}

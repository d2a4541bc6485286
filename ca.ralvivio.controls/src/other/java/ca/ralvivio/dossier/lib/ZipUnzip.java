/*
 * Packs a list of files into one zip and extracts archives either next to the archive or into a
 * given folder. zip and the two unZip methods run independently; the unZip methods share only
 * entryFile, which maps each entry name to an output File and rejects names that resolve outside
 * the extraction folder. The one-argument unZip reports problems in message boxes shown on the
 * default display's UI thread. zip and the two-argument unZip report through the plugin log or the
 * console and return false.
 */
package ca.ralvivio.dossier.lib;

import ca.ralvivio.controls.MsgBox;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.eclipse.swt.widgets.Display;

/**
 * Utilitaire pour zipper et unzipper. Cette classe necessite de connaitre le Display en cas
 * d'erreur car elle doit ouvrir un MsgBox
 */

public final class ZipUnzip {
  static final String NEXISTE_PAS = Messages.getString("ZipUnzip.NEXISTE_PAS"); //$NON-NLS-1$
  static final String OK = Messages.getString("ZipUnzip.OK"); //$NON-NLS-1$
  static final String ATTENTION = Messages.getString("ZipUnzip.ATTENTION"); //$NON-NLS-1$
  static final String LE_FICHIER_ = Messages.getString("ZipUnzip.LE_FICHIER_"); //$NON-NLS-1$
  static final String NE_PEUT_PAS_ETRE_LU = Messages
      .getString("ZipUnzip.NE_PEUT_PAS_ETRE_LU"); //$NON-NLS-1$
  static final String VOUS_POUVEZ_TENTER = Messages
      .getString("ZipUnzip.VOUS_POUVEZ_TENTER"); //$NON-NLS-1$
  static final String MODIFIER_LES_PRIVILEGES = Messages
      .getString("ZipUnzip.MODIFIER_LES_PRIVILEGES"); //$NON-NLS-1$
  static final String LA_PROCEDURE_DE_DECOMPRESSION = Messages
      .getString("ZipUnzip.LA_PROCEDURE_DE_DECOMPRESSION"); //$NON-NLS-1$
  static final String A_GENERE_UNE_ERREUR = Messages
      .getString("ZipUnzip.A_GENERE_UNE_ERREUR"); //$NON-NLS-1$
  static final String CEST_PARFOIS_CAUSE_PAR_UN_FICHIER = Messages
      .getString("ZipUnzip.CEST_PARFOIS_CAUSE_PAR_UN_FICHIER"); //$NON-NLS-1$

  /**
   * Zipper des fichiers
   * @param zipfile
   *          le fichier zip a creer
   * @param filesToZip
   *          tableau des fichiers a  zipper
   */
  public static boolean zip(String zipfile, String[] filesToZip) {
    // Any failure, from a missing input file to a duplicate entry name, falls into the catch below
    // and yields false.
    try {
      final String zipName = zipfile;

      ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipName));
      zip.setMethod(java.util.zip.ZipOutputStream.DEFLATED);
      // Deflate level on java.util.zip's scale of 0 to 9, just below the maximum.
      zip.setLevel(8);
      byte[] bytes;

      for (String element : filesToZip) {
        File file = new File(element);

        FileInputStream in = new FileInputStream(file);
        // Each file is read with one call into a buffer sized by available(), and its stream is
        // closed before the entry is written.
        bytes = new byte[in.available()];
        in.read(bytes);
        in.close();
        // Only the bare file name is stored, so inputs from different folders all land at the
        // archive root. Two inputs with the same name make ZipOutputStream throw for a duplicate
        // entry.
        ZipEntry entry = new ZipEntry(file.getName());
        entry.setTime(file.lastModified());
        zip.putNextEntry(entry);
        zip.write(bytes);
        zip.closeEntry();
      }
      zip.close();
      return true;
    } catch (Exception e) {
      LibPlugin.log("zip(String zipfile = " + zipfile + ", String[] filesToZip = " + filesToZip + ")", e);
      return false;
    }

  }

  /**
   * Lire un fichier zip et en faire un "unzip"
   *
   * @param zipFile
   *          le fichier zip a lire
   * @return le resultat de l'operation : si ca marche true sinon false
   */

  public static boolean unZip(String zipFile) {
    boolean unZipOk = true;
    final File theZipFile = new File(zipFile);
    if (!theZipFile.exists()) {
      // syncExec runs the box on the UI thread and waits for it, so a worker thread can call this
      // method and still blocks until the user dismisses the message.
      Display.getDefault().syncExec(new Runnable() {
        @Override
        public void run() {
          MsgBox msg = new MsgBox(LibPlugin.getDefault().getShell(),
              ATTENTION, LE_FICHIER_ + zipFile + NEXISTE_PAS, null);
          msg.setButtonLabels(new String[] { OK });
          msg.setImageType(1);
          msg.open();
        }

      });
      unZipOk = false;
    }
    // The message appears only when the file is neither readable nor writable. Failing either
    // check leaves unZipOk false and skips extraction.
    if (!theZipFile.canRead() && !theZipFile.canWrite()) {
      Display.getDefault().syncExec(new Runnable() {
        @Override
        public void run() {
          MsgBox msg = new MsgBox(LibPlugin.getDefault().getShell(),
              ATTENTION, LE_FICHIER_ + zipFile + NE_PEUT_PAS_ETRE_LU,
              VOUS_POUVEZ_TENTER + MODIFIER_LES_PRIVILEGES);
          msg.setButtonLabels(new String[] { OK });
          msg.setImageType(1);
          msg.open();
        }

      });
      unZipOk = false;
    }

    if (unZipOk) {
      ZipFile archive = null;
      try {
        archive = new ZipFile(zipFile);
        // Entries are extracted next to the archive; for "/data/in/pack.zip" the path is
        // "/data/in/". With no '/' in the name the path is empty, and entryFile resolves it
        // against the current folder.
        String extractionPath = zipFile.substring(0, zipFile
            .lastIndexOf("/") + 1);
        final byte[] buffer = new byte[16384];
        int count;

        Enumeration<? extends ZipEntry> e = archive.entries();

        while (e.hasMoreElements()) {
          ZipEntry entry = (ZipEntry) e.nextElement();

          String filename = entry.getName();
          filename = filename.replace('/', File.separatorChar);

          // Throws IOException for a name that escapes extractionPath, which the catch below turns
          // into the error box and false. Entries extracted before it stay on disk.
          File destFile = entryFile(extractionPath, filename);
          if (entry.isDirectory()) {
            destFile.mkdirs();
            continue;
          }
          // An existing file is deleted first; if the delete fails, the second check skips the
          // entry instead of writing over it.
          if (destFile.exists()) {
            System.out.println("..deleting " + filename);
            destFile.delete();
          }

          if (destFile.exists()) {
            System.out.println("..skipping " + filename
                + " (overwrite not implemented).");
            continue;
          } else {
            System.out.println("..writing " + filename);
          }

          String parent = destFile.getParent();

          if (parent != null) {
            File parentFile = new File(parent);

            if (!parentFile.exists()) {
              parentFile.mkdirs();
            }
          }

          InputStream in = archive.getInputStream(entry);
          // This is the same path string as destFile, so the containment check above also covers
          // this write.
          OutputStream out = new FileOutputStream(extractionPath
              + filename);

          while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
          }

          in.close();
          out.flush();
          out.close();
          out = null;
        } // while
      } // try
      catch (Exception e) {
        unZipOk = false;
        Display.getDefault().syncExec(new Runnable() {
          @Override
          public void run() {
            MsgBox msg = new MsgBox(LibPlugin.getDefault().getShell(),
                ATTENTION, LA_PROCEDURE_DE_DECOMPRESSION + zipFile
                    + A_GENERE_UNE_ERREUR,
                CEST_PARFOIS_CAUSE_PAR_UN_FICHIER);
            msg.setButtonLabels(new String[] { OK });
            msg.setImageType(1);
            msg.open();
          }

        });
        LibPlugin.log("zip(String zipfile = " + zipFile, e);
      }
      finally {
        // Runs on success and on failure; a failed close is ignored because the result is already
        // decided.
        if (archive != null) {
          try {
            archive.close();
          } catch (IOException e) {
            ;
          }
        }
      }
    }
    return unZipOk;
  }

  /**
   * Unzip le fichier zip dans un repertoire de destination
   * @param zipFile
   *          fichier zip a traiter
   * @param destination
   *          le repertoire de destination
   * @return vrai si le traitement etait sans probleme
   */

  public static boolean unZip(String zipFile, String destination) {
    /** Pas de fichier zip a traiter -> sortir */
    if (!new File(zipFile).exists()) {
      System.out.println("can't open " + zipFile);
      return false;
    }

    ZipFile zf = null;

    try {
      zf = new ZipFile(zipFile);
    } catch (IOException e) {
      // An archive that cannot be opened returns false without any message.
      return false;
    }

    try {
      try {
        BufferedOutputStream dest = null;
        BufferedInputStream is = null;
        ZipEntry item;
        String dir = destination;
        // Ensures a trailing '/' so entry names are appended as children; for example "/out"
        // becomes "/out/". An empty destination throws here inside the try and so returns false.
        if (dir.charAt(dir.length() - 1) != '/')
          dir += '/';

        Enumeration<? extends ZipEntry> zipEnum = zf.entries();

        while (zipEnum.hasMoreElements()) {
          item = (ZipEntry) zipEnum.nextElement();

          if (item.isDirectory()) {
            File newdir = entryFile(dir, item.getName());
            System.out.print("Creating directory " + newdir + "... ");
            newdir.mkdirs();
            System.out.println("Done!");

            continue;
          }

          // Entries with a recorded size of 0 are skipped, so empty files in the archive are not
          // created.
          if (item.getSize() == 0) {
            System.out.println(item.getName() + " = 0 ");
            continue;
          }

          String filename = item.getName();
          filename = filename.replace('/', File.separatorChar);
          File destFile = entryFile(dir, filename);

          if (destFile.exists()) {
            System.out.println("..overwriting " + dir + filename);
            destFile.delete();
          }

          System.out.println("..writing " + dir + filename);

          String parent = destFile.getParent();

          if (parent != null) {
            File parentFile = new File(parent);

            if (!parentFile.exists()) {
              parentFile.mkdirs();
            }
          }

          String newfile = dir + item.getName();
          System.out.print("Writing " + newfile + "... ");

          is = new BufferedInputStream(zf.getInputStream(item));

          int currentByte;

          // Limits the copy to the size recorded in the entry. Each read asks for at most 8192
          // bytes, so a 20000-byte entry takes requests of 8192, 8192 and 3616.
          int remaining = (int) item.getSize();

          // establish buffer for writing entry
          byte[] data = new byte[8192];

          FileOutputStream fos = new FileOutputStream(dir
              + item.getName());
          dest = new BufferedOutputStream(fos, Math.min(8192,
              remaining));

          while (remaining > 0
              && ((currentByte = is.read(data, 0, Math
                  .min(8192, remaining))) != -1)) {
            dest.write(data, 0, currentByte);
            remaining -= currentByte;
          }

          dest.flush();
          dest.close();
          is.close();
          fos.close();
          System.out.println("Done!");
        }
      } catch (Exception e) {
        // Errors here go only to standard error; the finally below still closes the archive before
        // false is returned.
        System.err.println("ERREUR: " + zipFile + " -> " + destination);
        System.err.println(e);

        return false;
      }
    } finally {
      try {
        zf.close();
      } catch (IOException e) {
        ;
      }
    }

    return true;
  }

  /**
   * Construit le fichier de sortie d'une entree et verifie qu'il reste
   * dans le repertoire d'extraction
   */
  private static File entryFile(String base, String name) throws IOException {
    File file = new File(base + name);
    // Both paths are made canonical so ".." segments are resolved before comparing. An empty base
    // stands for the current folder.
    String dirPath = new File(base.length() == 0 ? "." : base).getCanonicalPath();
    String filePath = file.getCanonicalPath();
    // Adding the separator stops a sibling such as "/out2/x" from passing as inside "/out". For
    // example, base "/out/" with name "../etc/f" resolves to "/etc/f" and is rejected.
    String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
    if (!filePath.equals(dirPath) && !filePath.startsWith(prefix)) {
      throw new IOException("Entree hors du repertoire d'extraction: " + name);
    }
    return file;
  }
}

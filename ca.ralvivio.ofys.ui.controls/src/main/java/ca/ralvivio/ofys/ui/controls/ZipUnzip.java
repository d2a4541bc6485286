/*
 * Writes a list of files into one flat deflate archive, and extracts archives either next to the
 * archive file or into a chosen folder. Each extraction method resolves every entry against its
 * target and passes it to checkInside. checkInside throws when the canonical destination lies
 * outside that target. The method's catch handles the throw, so extraction stops and returns
 * false, and entries already written stay on disk. Failures inside the archive work are logged and
 * reported as false, not thrown.
 */
package ca.ralvivio.ofys.ui.controls;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Classe utilitaire permettant de zipper une liste de fichiers ou de dezipper un fichier.
 */
public final class ZipUnzip
{
  private static final Logger logger = Logger.getLogger(ZipUnzip.class.getName());

  /**
   * zip les fichier
   *
   * @param zipfile
   *          nom du fichier zipper
   * @param filesToZip
   *          fichiers a zipper
   *
   * @return true si pas d'erreur
   */
  public static boolean zip(String zipfile, String[] filesToZip) {
    boolean zipOk = false;
    // Deflate levels run from 0 to 9; 8 is just below maximum compression.
    int compressionLevel = 8;
    try {
      String zipName = (zipfile);


      // create the new Zip file
      ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipName));

      // use deflate compression
      zip.setMethod(ZipOutputStream.DEFLATED);
      // set compression level
      zip.setLevel(compressionLevel);

      // add the files to the Zip
      for (int argn = 0; argn < filesToZip.length; argn++) {
        // open the file
        File file = new File(filesToZip[argn]);
        FileInputStream in = new FileInputStream(file);
        byte[] bytes = new byte[in.available()];
        in.read(bytes);
        in.close();

        // create the entry
        ZipEntry entry = new ZipEntry(file.getName());
        // The entry name above is only file.getName(), so folder paths are flattened. Two inputs
        // with the same name in different folders give a duplicate entry, which putNextEntry
        // rejects with ZipException, and zip returns false.
        entry.setTime(file.lastModified());
        zip.putNextEntry(entry);
        // write the uncompressed data
        zip.write(bytes);
        // close the file
        zip.closeEntry();
      }
      // Closing writes the archive's central directory; zipOk becomes true only after that
      // succeeds.
      zip.close();
      zipOk = true;
    } catch (Exception e) {
      if (logger.isLoggable(Level.WARNING))
      {
        logger.log(Level.WARNING, "Failed to zip " + Arrays.toString(filesToZip) + " to " + zipfile, e);
      }
    }
    return zipOk;
  }

  /**
   * dezip le fichier donne
   *
   *
   * @param zipFile zip a dezipper
   *
   * @return true si ok
   */
  public static boolean unZip(String zipFile) {
    // Starts true and is cleared by the checks below or by any exception during extraction.
    boolean unZipOk = true;
    File theZipFile = new File(zipFile);
    if (!theZipFile.exists()) {
      unZipOk = false;
    }
    if (!theZipFile.canRead() && !theZipFile.canWrite()) {
      unZipOk = false;
    }
    if (unZipOk) {
      ZipFile archive = null;
      try {
        archive = new ZipFile(zipFile);
        // The target is everything up to and including the last "/", so "a/b/c.zip" extracts into
        // "a/". A path with no "/" gives an empty prefix, meaning the working directory, which is
        // why checkInside then receives ".".
        String extractionPath = zipFile.substring(0, zipFile.lastIndexOf("/") + 1);

        byte[] buffer = new byte[16384];
        for (Enumeration<?> e = archive.entries(); e.hasMoreElements();) {
          ZipEntry entry = (ZipEntry) e.nextElement();

          String filename = entry.getName();
          // Entry names use "/", which is converted to the platform separator before the path is
          // built.
          filename = filename.replace('/', File.separatorChar);
          File destFile = new File(extractionPath + filename);
          checkInside(new File(extractionPath.length() == 0 ? "." : extractionPath), destFile);
          if (entry.isDirectory()) {
            destFile.mkdirs();
            continue;
          }

          // An existing file is deleted first; if the delete fails, the next check skips this
          // entry and moves on to the next one.
          if (destFile.exists()) {
            if (logger.isLoggable(java.util.logging.Level.INFO)) {
              logger.info("..deleting " + filename);
            }
            destFile.delete();
          }

          if (destFile.exists()) {
            if (logger.isLoggable(java.util.logging.Level.INFO)) {
              logger.info("..skipping " + filename + " (overwrite not implemented).");
            }
            continue;
          } else {
            if (logger.isLoggable(java.util.logging.Level.INFO)) {
              logger.info("..writing " + filename);
            }
          }

          // Parents are created here because an archive need not list its directories before the
          // files in them.
          String parent = destFile.getParent();
          if (parent != null) {
            File parentFile = new File(parent);
            if (!parentFile.exists()) {
              parentFile.mkdirs();
            }
          }

          InputStream in = archive.getInputStream(entry);

          OutputStream out = new FileOutputStream(extractionPath + filename);
          int count;
          while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
          }

          in.close();
          out.flush();
          out.close();
          out = null;
        }

      } catch (Exception e) {
        unZipOk = false;
        logger.log(Level.WARNING, "Failed to unzip " + zipFile, e);
      } finally {
        // The archive is closed on every path, including after a failure.
        if (archive != null) {
          try {
            archive.close();
          } catch (IOException e) {
            // nothing to do
          }
        }
      }
    }

    return unZipOk;
  }


  /**
   * dezip le fichier donne
   *
   *
   * @param zipFile zip a dezipper
   *
   * @param destination dossier de destination
   *
   * @return true si ok
   */
  public static boolean unZip(String zipFile, String destination)
  {
    // Adds a trailing "/" when missing; an empty destination throws
    // StringIndexOutOfBoundsException here, before any extraction starts.
    String dir = destination;
    if (dir.charAt(dir.length() - 1) != '/')
    {
      dir = dir + "/";
    }
    return unZip(new File(zipFile), new File(dir));
  }

  /**
   * Extracts into `to`, creating folders as needed. Returns false when the archive is missing or
   * cannot be opened, or when an error stops the extraction; the error is logged.
   */
  public static boolean unZip(File zipFile, File to)
  {
    if (!zipFile.exists())
    {
      logger.log(Level.INFO, "File does not exist " + zipFile);
      return false;
    }
    ZipFile zf = null;
    try
    {
      zf = new ZipFile(zipFile);
    }
    catch (IOException e)
    {
      logger.log(Level.WARNING, "Cant open for reading " + zipFile, e);
      return false;
    }
    try
    {
      final int BUFFER = 8192;
      BufferedOutputStream dest = null;
      BufferedInputStream is = null;
      Enumeration<?> zipEnum = zf.entries();
      while (zipEnum.hasMoreElements())
      {
        ZipEntry item = (ZipEntry)zipEnum.nextElement();
        if (item.isDirectory())
        {
          File newdir = new File(to, item.getName());
          // Directory entries are checked too, so a name such as "../x/" stops extraction before
          // any folder is made outside `to`.
          checkInside(to, newdir);
          logger.info("Creating directory " + newdir + "... ");
          newdir.mkdirs();
          logger.info("Done!");
        }
        else
        {
          String filename = item.getName();
          filename = filename.replace('/', File.separatorChar);
          
          File destFile = new File(to, filename);
          checkInside(to, destFile);
          // Unlike the one-argument unZip, a failed delete is not checked; FileOutputStream then
          // truncates the existing file when it opens it.
          if (destFile.exists())
          {
            logger.info("..overwriting " + destFile);
            destFile.delete();
          }
          logger.info("..writing " + destFile);

          String parent = destFile.getParent();
          if (parent != null)
          {
            File parentFile = new File(parent);
            if (!parentFile.exists())
            {
              parentFile.mkdirs();
            }
          }
          logger.info("Writing " + destFile + "... ");
          is = new BufferedInputStream(zf.getInputStream(item));
          // getSize is the uncompressed size from the archive, or -1 when unknown, and the cast to
          // int keeps only the low 32 bits. A size of -1 takes the else branch, where
          // BufferedOutputStream rejects the negative buffer size, so unZip returns false.
          int remaining = (int)item.getSize();
          // An empty entry still produces a zero-length file.
          if (remaining == 0)
          {
            FileOutputStream fos = new FileOutputStream(destFile);
            fos.flush();
            fos.close();
          }
          else
          {
            int count = BUFFER;
            byte[] data = new byte[BUFFER];

            FileOutputStream fos = new FileOutputStream(destFile);
            // The buffer is never larger than the entry: a 100-byte entry gets a 100-byte buffer,
            // and the loop reads at most the remaining bytes, so it stops at the declared size.
            dest = new BufferedOutputStream(fos, Math.min(BUFFER, remaining));
            while ((remaining > 0) && 
              (count = is.read(data, 0, Math.min(BUFFER, remaining))) != -1)
            {
              dest.write(data, 0, count);
              remaining -= count;
            }
            dest.flush();
            dest.close();
            fos.close();
          }
          is.close();
          logger.info("Done!");
        }
      }
      // The archive is closed here and again in finally; a second close of a ZipFile has no
      // effect.
      zf.close();
    }
    catch (Exception e)
    {
      logger.log(Level.WARNING, "ERREUR: " + zipFile + " -> " + to, e);
      return false;
    }
    finally
    {
      try
      {
        if (zf != null) {
          zf.close();
        }
      }
      catch (IOException e) {}
    }
    return true;
  }
  
  /**
   * Canonical paths resolve ".." and links, so "out/../evil" under base "out" fails. The separator
   * is added to the prefix so that a sibling such as "out2" does not count as inside "out". A dest
   * equal to base is allowed.
   */
  private static void checkInside(File base, File dest) throws IOException
  {
    String basePath = base.getCanonicalPath();
    String destPath = dest.getCanonicalPath();
    String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
    if (!destPath.equals(basePath) && !destPath.startsWith(prefix))
    {
      throw new IOException("Entry is outside of the target directory: " + dest);
    }
  }

  /**
   * Manual run of the folder form of unZip on fixed local paths; it prints whether extraction
   * succeeded.
   */
  public static void main(String[] args)
  {
    File file = new File("F:/Users/jdoe/Desktop/ca.ralvivio.ramq.b2b.zip");
    File to = new File("F:/Users/jdoe/Desktop/test4");
    boolean r = unZip(file, to);
    System.out.println(r);
  }
}

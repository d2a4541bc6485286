/*
 * Keeps one deployed copy of a folder named baseName plus version under a parent directory. init
 * checks for a "done" marker file inside that folder and calls the subclass's fill only when the
 * folder or the marker is missing. It then writes the marker and deletes the other entries in the
 * parent whose names start with baseName. Because the marker is written only after fill returns, a
 * fill that throws leaves no marker, so the next init fills again.
 */
package ca.ralvivio.ofys.ui.controls;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;

public abstract class VersionedFolder
{
  private static final Logger logger = Logger.getLogger(VersionedFolder.class.getName());
  
  private File parent = null;
  private String baseName = null;
  private String version = null;
  
  public VersionedFolder(File parent, String baseName, String version)
  {
    this.parent = parent;
    this.baseName = baseName;
    this.version = version;
  }
  
  /**
   * Returns false and logs when resolving the folder, fill or the marker write throws. Cleanup of
   * old versions catches and logs its own errors, so it never changes the result. The marker is
   * rewritten even when the folder was already deployed.
   */
  public boolean init()
  {
    try
    {
      File folder = getFolder();
      if (!isDeployed(folder)) {
        fill(folder);
      }
      writeDoneFile();
      deleteOtherVersion();
      return true;
    }
    catch (Exception e)
    {
      logger.log(Level.SEVERE, "failed to deploy or update versioned folder " + getFolderName(), e);
    }
    return false;
  }
  
  /**
   * Called only when the folder or its marker is missing. The folder may not exist yet, or may
   * hold part of an earlier attempt that failed.
   */
  public abstract void fill(File folder)
    throws Exception;
  
  private boolean isDeployed(File folder)
  {
    if (!folder.exists()) {
      return false;
    }
    File file = new File(folder, "done");
    return file.exists();
  }
  
  private void writeDoneFile()
    throws IOException
  {
    File file = new File(getFolder(), "done");
    FileUtils.write(file, "done");
  }
  
  public File getFolder()
  {
    return new File(this.parent, getFolderName());
  }
  
  private String getFolderName()
  {
    return this.baseName + this.version;
  }
  
  /**
   * Example: with baseName "res" and version "2", the current folder is "res2", and "res1" is
   * deleted; "res20" also matches the prefix, so it is deleted too.
   */
  private void deleteOtherVersion()
  {
    try
    {
      final String finalNoToDeleteFolderName = getFolderName();
      File[] toDeleteList = this.parent.listFiles(new FilenameFilter()
      {
        public boolean accept(File dir, String name)
        {
          // dir is the parent being listed, not each entry, so entries are chosen by their name
          // alone.
          return (dir.isDirectory()) && (name.startsWith(VersionedFolder.this.baseName)) && (!name.equals(finalNoToDeleteFolderName));
        }
      });
      // listFiles yields null when the parent cannot be listed; the exception that follows is
      // caught below and only logged.
      int length = toDeleteList.length;
      for (int index = 0; index < length; index++)
      {
        File file = toDeleteList[index];
        try
        {
          FileUtils.deleteDirectory(file);
        }
        catch (Exception e)
        {
          logger.log(Level.WARNING, "Failed to delete old version folder " + file.getName(), e);
        }
      }
    }
    catch (Exception e)
    {
      logger.log(Level.WARNING, "Error while clean old version folders ", e);
    }
  }
}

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
 * Class d'utilitaire pour compresser/decompresser des fichiers en ZIP
 */
public final class ZipUnzip {
	/**
	 * All methods report failure through this logger and a boolean result rather than by throwing.
	 */
	private static final Logger logger = Logger.getLogger(ZipUnzip.class.getName());

	/**
	 * Create a zip file 
	 * @param zipfile : file to create
	 * @param filesToZip : files to compress
	 * 
	 * @return true if the zip file was successfully created
	 */
	public static boolean zip(final String zipfile, String[] filesToZip) {
		FileInputStream in = null;
		ZipOutputStream zip = null;
		boolean zipOk = false;

		try {
			zip = new ZipOutputStream(new FileOutputStream(zipfile));
			zip.setMethod(ZipOutputStream.DEFLATED);
			// Deflate level 8 on the 0..9 scale.
			zip.setLevel(8);

			for(String element: filesToZip) {
				File file = new File(element);
				in = new FileInputStream(file);
				byte[] bytes = new byte[in.available()];
				in.read(bytes);
				in.close();

				// Only the file name is kept, so directories are flattened. Two inputs with the
				// same name make putNextEntry throw a ZipException, and the method returns false.
				ZipEntry entry = new ZipEntry(file.getName());
				entry.setTime(file.lastModified());
				zip.putNextEntry(entry);
				zip.write(bytes);
				zip.closeEntry();
			}
			zip.close();
			zipOk = true;
		} catch (Exception e) {
			if(logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, "Failed to zip " + Arrays.toString(filesToZip) + " to " +zipfile, e);
			}
		}
		return zipOk;

	}

	/**
	 * Extract all files contained in the zip file
	 * @param zipFile Original zip file, files will be extracted in the same directory
	 * @return Return true if the zip file was successfully extracted
	 */
	public static boolean unZip(String zipFile) {
		boolean unZipOk = true;

		java.io.File theZipFile = new java.io.File(zipFile);

		if (!theZipFile.exists()) {
			unZipOk = false;
		}

		if ((!theZipFile.canRead()) && (!theZipFile.canWrite())) {
			unZipOk = false;
		}

		if (unZipOk) {

			ZipFile archive = null;
			try {
				archive = new ZipFile(zipFile);
				// Extracts next to the archive: everything up to the last '/'. A path with no '/'
				// extracts relative to the working directory.
				String extractionPath = zipFile.substring(0, zipFile.lastIndexOf("/") + 1);
				// Copy buffer of 16384 bytes.
				byte[] buffer = new byte[0x4000];
				int count;

				for (Enumeration e = archive.entries(); e.hasMoreElements();) {
					ZipEntry entry = (ZipEntry) e.nextElement();
					String filename = entry.getName();
					filename = filename.replace('/', java.io.File.separatorChar);

					java.io.File destFile = new java.io.File(extractionPath + filename);

					// Entries whose canonical path leaves the extraction directory are skipped.
					if (!isInsideDirectory(new File(extractionPath), destFile)) {
						logger.warning("..skipping " + filename + " (outside of extraction directory).");
						continue;
					}

					if (destFile.exists()) {
						logger.info("..deleting " + filename);
						destFile.delete();
					}
					// Deletion can fail. A file that still exists is left untouched.
					if (destFile.exists()) {
						logger.info("..skipping " + filename + " (overwrite not implemented).");
						continue;
					}

					if (entry.isDirectory()) {
						destFile.mkdirs();
						continue;
					}
					logger.info("..writing " + filename);
					String parent = destFile.getParent();
					if (parent != null) {
						File parentFile = new File(parent);
						if (!parentFile.exists()) {
							parentFile.mkdirs();
						}
					}
					InputStream in = archive.getInputStream(entry);
					OutputStream out = new FileOutputStream(extractionPath + filename);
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
				if (archive != null) {
					try { archive.close(); } catch (IOException ignored) {}
				}
			}
		}

		return unZipOk;
	}

	/**
	 * Décompresse l'archive donnee vers le repertoire voulu
	 * 
	 * @param zipFile
	 *            Source du fichier a decompresser
	 * @param destination
	 *            Chemin vers lequel decompresser le fichier
	 * @return false si l'archive n'existe pas, ne peut etre ouverte ou n'a pu etre decompressee, sinon true
	 */
	public static boolean unZip(String zipFile, String destination) {
		BufferedOutputStream dest = null;	 // Pour les données
		   BufferedInputStream is = null;	 // Les données issues du zip
		   ZipEntry theEntry = null;		 // Un Objet de type entrée de fichier
		   ZipFile zf = null;				 // Pour lire le contenu du fichier ZIP
		   String newfile = "";				 // Sera le nouveau fichier
		   String dir = "";					 // la pour se déplacer dans l'arborescence
		   final int BUFFER = 8192;

		   if (!new File(zipFile).exists()) {
			   logger.log(Level.INFO, "File does not exist " + zipFile);
			   return false;
		   }
		   
		   // Ouverture du fichier ZIP
		   try{
		       zf=new ZipFile(zipFile);
		   }catch(IOException e){
			   logger.log(Level.WARNING, "Cant open for reading " + zipFile, e);
			   return false;
		   }
		   
		   try {
		   // Si la chaine ne se termine pas par / on le rajoute pour construire un chemin d'accès correct	
		   dir=destination;
		   // A trailing '/' is appended when missing, e.g. "out" becomes "out/". An empty
		   // destination cannot be indexed here.
		   if (dir.charAt(dir.length()-1)!='/')
		       dir+="/";
		   Enumeration zipEnum = zf.entries();
		   //Traitement de chaque elt du fichier ZIP
		   while (zipEnum.hasMoreElements()) {
		       theEntry=(ZipEntry)zipEnum.nextElement();
		       if(theEntry.isDirectory()) {
		           //S'il s'agit d'un répertoire, on le crée s'il n'existe pas déjà
		           File newdir=new File(dir+theEntry.getName());
		           // Directory entries are checked against the destination like files.
		           if (!isInsideDirectory(new File(dir), newdir)) {
		        	   logger.warning("..skipping " + theEntry.getName() + " (outside of extraction directory).");
		        	   continue;
		           }
		           logger.info("Creating directory " + newdir + "... ");
		           newdir.mkdirs();
		           logger.info("Done!");

		       }
		       else {
		           // Sinon s'il s'agit d'un fichier, on le copie dans le nvo répertoire
		           String filename = theEntry.getName();
		           filename = filename.replace('/', java.io.File.separatorChar);

		           java.io.File destFile = new java.io.File(dir + filename);

		           if (!isInsideDirectory(new File(dir), destFile)) {
		        	   logger.warning("..skipping " + filename + " (outside of extraction directory).");
		        	   continue;
		           }

		           // Unlike the one-argument unZip, existing files are overwritten.
		           if (destFile.exists()) {
		        	   logger.info("..overwriting " + destination + filename);
		        	   destFile.delete();
		           }
		           logger.info("..writing " + destination + filename);
		           String parent = destFile.getParent();
		           if (parent != null) {
		        	   File parentFile = new File(parent);
		        	   if (!parentFile.exists()) {
		        		   parentFile.mkdirs();
		        	   }
		           }

		           // On définit le nom du nouveau fichier à créer localement
		           // Puis son emplacement et on l'ouvre en écriture
		           newfile=dir+theEntry.getName();
		           logger.info("Writing "+ newfile +"... ");
		           is=new BufferedInputStream(zf.getInputStream(theEntry));
		           int currentByte;
		           int totalRead = (int)theEntry.getSize();

		           // Création d'un buffer pour accélerer l'écriture
		           byte data[]=new byte[BUFFER];

		           // Création du fichier de sortie + buffer qui va le créer
		           FileOutputStream fos=new FileOutputStream(dir+theEntry.getName());
		           dest=new BufferedOutputStream(fos,BUFFER);

		          int thisSize = 0;
		          // Lecture des données dans le fichier ZIP, et écriture dans le nouveau fichier
		          // La lecture le l'entree ZIP se fait par BUFFER octets au plus
		          while ((currentByte=is.read(data,0,BUFFER))!=-1) {
		        	  thisSize = currentByte;
		              dest.write(data,0,currentByte);
		              totalRead -= thisSize;
		          }
		          dest.flush();
		          dest.close();
		          is.close();
		          fos.close();

		          logger.info("Done!");
		   	   }
		   } // Fin du while

		   // fermeture du fichier ZIP
		   zf.close();
		   }
		   catch (Exception cause) {
			   logger.log(Level.WARNING, "ERREUR: "+zipFile+" -> "+destination, cause);
			   return false;
		   }
		   finally {
			   // Closing a second time after the close inside the try is allowed. Errors here are
			   // ignored.
			   try { zf.close(); } catch (IOException ignored) {}
		   }
		
		return true;
	}

	/**
	 * True when target is baseDir itself or lies under it after canonicalisation. The separator in
	 * the prefix makes base "/tmp/out" reject "/tmp/outside/x". Canonicalisation errors propagate
	 * to the callers' catch.
	 */
	private static boolean isInsideDirectory(File baseDir, File target) throws IOException {
		String basePath = baseDir.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		if (targetPath.equals(basePath)) {
			return true;
		}
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return targetPath.startsWith(prefix);
	}

}

package ca.ralvivio.ofys.ui.library.file;

import ca.ralvivio.ofys.ui.library.LibPlugin;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FileDeleteStrategy;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.output.FileWriterWithEncoding;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.swt.program.Program;
import org.osgi.framework.Bundle;

/**
 * Utility class for File operations
 */
public final class FileUtil {
	private static final Logger logger = Logger.getLogger(FileUtil.class.getName());

	/**
	 * The folder where all temporary files should be saved.
	 */
	public static final String TEMP_FOLDER = LibPlugin.OFYS_HOME + "temp/";

	// no instances
	private FileUtil() {
		// Throws even when reached through reflection, so the class never has an instance.
		throw new UnsupportedOperationException();
	}

	/**
	 * If {@code in} is a file, then it will be copied to {@code out}. If {@code in} is a directory, then it and its
	 * sub files will be copied as {@code out} recursively
	 *
	 * @param in
	 *            The source file
	 * @param out
	 *            The destination file or directory
	 * @throws IOException
	 *             In case of error while copying
	 */
	public static void copyFileRecursive(final File in, final File out) throws IOException {

		// A missing out is accepted for both kinds of input. Only an existing out of the opposite
		// kind is rejected.
		if (in.isDirectory() && out.exists() && !out.isDirectory()) {
			throw new IllegalArgumentException("in " + in + " is a directory and out " + out + " is not");
		} else if (!in.isDirectory() && out.isDirectory()) {
			throw new IllegalArgumentException("out " + out + " is a directory and in " + in + " is not");
		}
		if (in.isDirectory()) {
			if (!out.exists()) {
				// mkdir creates only the last path element, so the parent of out must already
				// exist.
				out.mkdir();
			}
			// Each child keeps its own name under out. Subdirectories recurse and get the same
			// kind checks.
			for (final File fin : in.listFiles()) {
				final File fout = new File(out, fin.getName());
				copyFileRecursive(fin, fout);
			}
		} else {
			if (!out.exists()) {
				out.createNewFile();
			}
			copyFile(in, out);
		}
	}

	/**
	 * Copy file from in to out
	 *
	 * @param in
	 *            The source file
	 * @param out
	 *            The destination file
	 * @throws IOException
	 *             In case of error while copying
	 */
	public static void copyFile(final File in, final File out) throws IOException {
		FileInputStream inStream = null;
		FileOutputStream outStream = null;
		FileChannel inChannel = null;
		FileChannel outChannel = null;
		try {
			inStream = new FileInputStream(in);
			inChannel = inStream.getChannel();
			outStream = new FileOutputStream(out);
			outChannel = outStream.getChannel();
			// The whole source is copied by repeated channel transfers. FileOutputStream truncates out
			// first, so an existing file is overwritten rather than appended to.
			final long size = inChannel.size();
			long position = 0;
			while (position < size) {
				final long transferred = inChannel.transferTo(position, size - position, outChannel);
				if (transferred <= 0) {
					break;
				}
				position += transferred;
			}
		} catch (final IOException ioe) {
			// The exception is rethrown unchanged, and the finally block still closes everything
			// opened so far.
			throw ioe;
		} finally {

			// Each close has its own try so that one failure does not skip the others. Close
			// errors are swallowed and never replace the copy's own exception.
			try {
				if (inStream != null) {
					inStream.close();
				}
			} catch (final Exception ignoredException) {
			}

			try {
				if (inChannel != null) {
					inChannel.close();
				}
			} catch (final Exception ignoredException) {
			}

			try {
				if (outStream != null) {
					outStream.close();
				}
			} catch (final Exception ignoredException) {
			}

			try {
				if (outChannel != null) {
					outChannel.close();
				}
			} catch (final Exception ignoredException) {
			}
		}
	}

	/**
	 * Gets file extension
	 *
	 * @param file
	 *            Input file
	 * @return file extension without the dot(.)
	 */
	public static String getFileExtension(final File file) {
		String extension = "";
		// A null file yields "", so the method returns "" instead of throwing.
		final String fileName = file == null ? "" : file.getName() != null ? file.getName() : "";
		final int dotI = fileName.lastIndexOf(".");
		// Only the text after the last dot counts, and a trailing dot gives "". For example,
		// "a.tar.gz" gives "gz", "name." gives "" and ".profile" gives "profile".
		if (dotI > -1 && dotI < fileName.length() - 1) {
			extension = fileName.substring(dotI + 1);
		}
		return extension;
	}

	/**
	 * Checks whether file extension is {@code extension}
	 *
	 * @param file
	 *            Input file
	 * @param extension
	 *            file extension without the dot(.)
	 * @return true in case that file extension is {@code extension}, else false
	 */
	public static boolean isFileExtensionIs(final File file, final String extension) {
		// The comparison is case-sensitive, so "PDF" does not match "pdf". A null extension always
		// gives false.
		return getFileExtension(file).equals(extension);
	}

	/**
	 * Reads the whole file as a String
	 *
	 * @param s
	 *            The path of the file
	 * @return The file contents, or null in case of error
	 */
	public static String fileToStr(final String s) {
		// FileReader decodes with the platform default charset, one char at a time.
		final StringBuilder buf = new StringBuilder();
		Reader in = null;
		int i;
		try {
			in = new FileReader(s);
			for (i = in.read(); i > -1; i = in.read()) {
				final char c = (char) i;
				buf.append(c);
			}
			in.close();
		} catch (final FileNotFoundException e) {
			// Returns null for a missing file. Other I/O errors also return null, but without
			// logging.
			logger.log(Level.SEVERE, "File not found " + s);
			return null;
		} catch (final IOException e) {
			return null;
		} finally {
			try {
				in.close();
			} catch (final Exception ee) {
			}

		}
		return buf.toString();
	}

	public static String getFileNameWithExtension(final File file, final String newExtension) {
		String newName = "";
		if (file != null) {
			final String ext = FileUtil.getFileExtension(file);
			final String fname = file.getName();
			// Only the last extension is replaced. For example, "a.b.txt" with "pdf" drops 3 + 1
			// chars to give "a.b.pdf". "readme" has no extension and gives "readme.pdf".
			newName = fname.substring(0, fname.length() - ext.length() - (ext.length() > 0 ? 1 : 0)) + "." + newExtension;
		}
		return newName;
	}

	/**
	 * Overwrites f using the platform default charset. Returns false on a write failure, while a
	 * failed close after a successful write still returns true.
	 */
	public static boolean strToFile(final String f, final String s) {
		Writer out = null;
		try {
			out = new FileWriter(f);
			out.write(s, 0, s.length());
			out.flush();
		} catch (final IOException e) {
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (final IOException e) {
				}
			}
		}
		return true;
	}

	/**
	 * Saves the inputStream into the disk under temporary folder with file name as {@code fileName}. You do not need to
	 * prepend the relative path for temporary folder.
	 *
	 * @param fileName
	 *            The name of the file to create
	 * @param is
	 *            The input stream whose content should be saved into file
	 * @return The file where the inputStream contents were saved. Returns null in case of error
	 */
	public static File saveToTemp(final String fileName, final InputStream is) {
		if (fileName == null) {
			throw new NullPointerException("fileName");
		}
		if (is == null) {
			throw new NullPointerException("is");
		}
		// "temp/" under OFYS_HOME is the same folder as TEMP_FOLDER, so deleteTempFolder removes
		// these files.
		return saveToFileRelativeFromHome("temp/" + fileName, is);
	}

	/**
	 * Saves the bytes into the disk under temporary folder with file name as {@code fileName}. You do not need to
	 * prepend the relative path for temporary folder.
	 *
	 * @param fileName
	 *            The name of the file to create
	 * @param fileContents
	 *            The bytes of the file to save
	 * @return The file where the contents were saved
	 */
	public static File saveToTemp(final String fileName, final byte[] fileContents) {
		if (fileName == null) {
			throw new NullPointerException("fileName");
		}
		// Null contents are written as an empty file by the delegate.
		return saveToFileRelativeFromHome("temp/" + fileName, fileContents);
	}

	/**
	 * Saves the fileContents into the disk under temporary folder with file name as {@code fileName}. You do not need
	 * to prepend the relative path for temporary folder.
	 *
	 * @param fileName
	 *            The name of the file to create
	 * @param fileContents
	 *            The contents of the file to save
	 * @return The file where the contents were saved
	 */
	public static File saveToTemp(final String fileName, final String fileContents) {
		if (fileName == null) {
			throw new NullPointerException("fileName");
		}
		return saveToFileRelativeFromHome("temp/" + fileName, fileContents);
	}

	/**
	 * Load the file from temporary folder with name as {@code fileName}, and return the contents as String. You do not
	 * need to prepend the relative path for temporary folder.
	 *
	 * @param fileName
	 *            The name of the file to load
	 * @return The String representation of the file contents.
	 */
	public static String loadFromTemp(final String fileName) {
		if (fileName == null) {
			throw new NullPointerException("fileName");
		}
		return loadFromFileRelativeFromHome("temp/" + fileName);
	}

	/**
	 * Saves the inputStream into the disk under ofys home folder with file relative path {@code relativeFilePath} to
	 * ofys home folder
	 *
	 * @param relativeFilePath
	 *            The path of the file relative to ofys home folder
	 * @param is
	 *            The inputStream to save the its contents to file
	 * @return The file where the inputStream contents were saved. Returns null in case of error
	 */
	public static File saveToFileRelativeFromHome(final String relativeFilePath, final InputStream is) {
		if (is == null) {
			throw new NullPointerException("is");
		}
		if (relativeFilePath == null) {
			throw new NullPointerException("relativeFilePath");
		}
		FileOutputStream out = null;
		try {
			// The path is resolved as a child of OFYS_HOME.
			final File file = new File(LibPlugin.OFYS_HOME, relativeFilePath);
			// Creates every missing parent directory before the file is opened.
			FileUtils.forceMkdir(new File(file.getParent()));
			file.createNewFile();
			out = new FileOutputStream(file);
			// Copies in chunks of at most 1000 bytes until the stream reports -1.
			final byte[] buf = new byte[1000];
			int len;
			while ((len = is.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			out.flush();
			return file;
		} catch (final IOException e) {
			logger.log(Level.WARNING, "relativeFilePath=" + relativeFilePath, e);
			// Returns null on any I/O failure, after logging the path.
			return null;
		} finally {
			try {
				// The caller's stream is always closed here, whether the copy succeeded or failed.
				is.close();
			} catch (final IOException ee) {
				logger.log(Level.WARNING, "Failed to close inputStream " + relativeFilePath, ee);
			}
			if (out != null) {
				try {
					out.close();
				} catch (final IOException ee) {
					logger.log(Level.WARNING, "Failed to close outputStream " + relativeFilePath, ee);
				}
			}
		}
	}

	/**
	 * Save file to the disk under ofys home folder with file relative path {@code relativeFilePath} to ofys home folder
	 *
	 * @param relativeFilePath
	 *            The path of the file relative to ofys home folder
	 * @param fileContents
	 *            The contents of the file
	 * @return The file where the contents were saved
	 */
	public static File saveToFileRelativeFromHome(final String relativeFilePath, final byte[] fileContents) {
		if (relativeFilePath == null) {
			throw new NullPointerException("relativeFilePath");
		}
		byte[] actualContents = fileContents;
		if (actualContents == null) {
			actualContents = new byte[0];
		}
		File file = null;
		try {
			// This overload joins by string concatenation, unlike the File(parent, child) form
			// used by the other overloads.
			file = new File(LibPlugin.OFYS_HOME + relativeFilePath);
			// commons-io creates missing parent directories and replaces any existing content.
			FileUtils.writeByteArrayToFile(file, actualContents);
		} catch (final IOException e) {
			logger.log(Level.WARNING, "relativeFilePath=" + relativeFilePath, e);
		}
		return file;
	}

	/**
	 * Save file to the disk under ofys home folder with file relative path {@code relativeFilePath} to ofys home folder
	 *
	 * @param relativeFilePath
	 *            The path of the file relative to ofys home folder
	 * @param fileContents
	 *            The contents of the file
	 * @return The file where the contents were saved
	 */
	public static File saveToFileRelativeFromHome(final String relativeFilePath, final String fileContents) {
		if (relativeFilePath == null) {
			throw new NullPointerException("relativeFilePath");
		}
		String actualContents = fileContents;
		if (actualContents == null) {
			actualContents = "";
		}
		File file = null;
		FileWriterWithEncoding out = null;
		try {
			file = new File(LibPlugin.OFYS_HOME, relativeFilePath);
			FileUtils.forceMkdir(new File(file.getParent()));
			// delete previous file if exists
			file.delete();
			file.createNewFile();
			// Always writes UTF-8, whatever the platform charset.
			out = new FileWriterWithEncoding(file, Charset.forName("UTF-8"));
			out.write(actualContents);
			out.flush();
		} catch (final IOException e) {
			logger.log(Level.WARNING, "relativeFilePath=" + relativeFilePath, e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (final IOException e) {
				}
			}
		}
		return file;
	}

	/**
	 * Loads the file under ofys home folder with file relative path {@code relativeFilePath} to ofys home folder.
	 *
	 * @param relativeFilePath
	 *            The path of the file relative to ofys home folder
	 * @return A string representation of the file contents. Returns null in case of error
	 */
	public static String loadFromFileRelativeFromHome(final String relativeFilePath) {
		if (relativeFilePath == null) {
			throw new NullPointerException("relativeFilePath");
		}
		final File file = new File(LibPlugin.OFYS_HOME, relativeFilePath);
		// Reads back through fileToStr, so a missing file gives null.
		return fileToStr(file.getAbsolutePath());
	}

	/**
	 * Unzip the contents of {@code theZipBytes} to ofys home + folder {@code relativeParentFolderPath}
	 *
	 * @param theZipBytes
	 *            The zipped contents
	 * @param relativeParentFolderPath
	 *            The folder where to unzip relative to ofys home folder
	 * @return The list of the files that was formed from the unzipped file: Each file name is relative to the
	 *         relativeParenFolderPath
	 */
	public static String[] unzipToFileRelativeFromHome(final byte[] theZipBytes, final String relativeParentFolderPath) {
		if (relativeParentFolderPath == null) {
			throw new NullPointerException("relativeParentFolderPath");
		}
		final File file = new File(LibPlugin.OFYS_HOME, relativeParentFolderPath);
		// Returned names are relative to the resolved folder, not to OFYS_HOME.
		return unzip(theZipBytes, file.getAbsolutePath());
	}

	/**
	 * Shows a report with an external pdf reader
	 *
	 * @param document
	 *            The pdf contents
	 */
	public static void showPDFWithExternalViewer(final byte[] document) {
		// Nothing is launched when the PDF could not be written.
		final File file = writePDFOnDisk(document);
		if (file != null) {
			Program.launch(file.getAbsolutePath());
			try {
				TimeUnit.MILLISECONDS.sleep(300);
			} catch (final InterruptedException ee) {
				logger.log(Level.WARNING, "", ee);
			}
		}
	}

	/**
	 * Writes a pdf report on the disk
	 *
	 * @param document
	 *            The pdf contents
	 * @return The file that was created as on disk in pdf format
	 */
	public static File writePDFOnDisk(final byte[] document) {
		// The name is unique only per millisecond. Two calls in the same millisecond reuse
		// "report<millis>.pdf" and overwrite each other.
		String fileName = "report" + System.currentTimeMillis() + ".pdf";

		// The leading slash is kept because the byte overload concatenates this path directly onto
		// OFYS_HOME.
		fileName = "/temp/pdf/" + fileName;

		logger.info("Writing " + fileName);

		final File file = saveToFileRelativeFromHome(fileName, document);
		if (file == null) {
			logger.log(Level.SEVERE, "FileUtil.saveToFileRelativeFromHome returned file null", new Exception("File name = " + fileName));
		}
		return file;
	}

	/**
	 * Unzip the contents from {@code theZipBytes} to folder {@code destination}
	 *
	 * @param theZipBytes
	 *            The zipped contents
	 * @param destination
	 *            The folder where to unzip
	 * @return The list of the files that was formed from the unzipped file: Each file name is relative to the {@code
	 *         destination} folder
	 */
	public static String[] unzip(final byte[] theZipBytes, final String destination) {
		// A null array throws from ByteArrayInputStream.
		return unzip(new ByteArrayInputStream(theZipBytes), destination);
	}

	/**
	 * Unzip the inputStream from {@code inputStream} to folder {@code destination}
	 *
	 * @param inputStream
	 *            The zipped contents
	 * @param destination
	 *            The folder where to unzip
	 * @return The list of the files that was formed from the unzipped file: Each file name is relative to the {@code
	 *         destination} folder
	 */
	public static String[] unzip(final InputStream inputStream, final String destination) {
		ZipInputStream zip = null;
		final List<String> lstNames = new ArrayList<String>();
		try {
			zip = new ZipInputStream(inputStream);
			ZipEntry item;
			FileOutputStream outputStream = null;
			while ((item = zip.getNextEntry()) != null) {
				try {
					// skip entries that would be extracted outside of the destination folder
					final String destinationPath = new File(destination).getCanonicalPath();
					final String entryPath = new File(destination, item.getName()).getCanonicalPath();
					// Canonical paths resolve "..". With destination /d, the entry "../e/x"
					// becomes /e/x and is skipped. Appending the separator stops /dx from passing
					// as a path inside /d.
					if (!entryPath.equals(destinationPath) && !entryPath.startsWith(destinationPath + File.separator)) {
						logger.log(Level.WARNING, "Skipping zip entry outside of destination " + item.getName());
						continue;
					}
					if (item.isDirectory()) {
						final File newdir = new File(destination, item.getName());
						newdir.mkdirs();
					} else {
						String toAdd = "";
						// Zip entry names always use "/". For "a/b/c.txt" the parent "a/b" is
						// created before the file is opened.
						if (item.getName().indexOf("/") > -1) {
							toAdd = item.getName().substring(0, item.getName().lastIndexOf("/"));
						}

						final File file = new File(destination, toAdd);
						if (!file.exists()) {
							file.mkdirs();
						}

						outputStream = new FileOutputStream(new File(destination, item.getName()));

						int theByte;
						// ZipInputStream returns -1 at the end of the current entry, not at the
						// end of the archive.
						while ((theByte = zip.read()) > -1) {
							outputStream.write(theByte);
						}

						// Only file entries are listed, never directory entries. Names stay
						// exactly as stored in the archive.
						lstNames.add(item.getName());

						outputStream.flush();
					}
				} catch (final Exception exception) {
					logger.log(Level.SEVERE, "Exception on unzip(" + inputStream + ", " + destination + ")", exception);
				} finally {
					if (outputStream != null) {
						try {
							outputStream.close();
						} catch (final IOException e) {
						}
					}
				}

			}
		} catch (final Exception e) {
			logger.log(Level.SEVERE, "erreur", e);
		} finally {
			try {
				// The caller's stream is closed as well.
				inputStream.close();
				zip.close();
			} catch (final IOException ee) {
			}
		}

		// Holds the entries extracted before any failure, possibly none.
		final String[] names = new String[lstNames.size()];
		lstNames.toArray(names);
		return names;
	}

	/**
	 * Unzip the contents of the file {@code zipFile} to folder {@code destination}
	 *
	 * @param zipFile
	 *            The path of the zip file
	 * @param destination
	 *            The folder where to unzip
	 * @return The list of the files that was formed from the unzipped file: Each file name is relative to the {@code
	 *         destination} folder
	 */
	public static String[] unzip(final String zipFile, final String destination) {
		// An empty array is returned when the zip file cannot be opened.
		String[] names = new String[] {};
		try {
			names = unzip(new FileInputStream(zipFile), destination);
		} catch (final Exception e) {
			logger.log(Level.SEVERE, "erreur", e);
		}
		return names;
	}

	/**
	 * Deletes the temporary folder TEMP_FOLDER and its contents
	 */
	public static void deleteTempFolder() {
		final File folderTemp = new File(TEMP_FOLDER);
		if (folderTemp.exists()) {
			logger.info("Deleting " + folderTemp.getPath());
			deleteFile(folderTemp);
		}
	}

	/**
	 * write a message in log and delete a single file if exists
	 *
	 * @param file
	 */
	public static void deleteSingleFile(final File file) {
		try {
			// FORCE also deletes directories with their contents. deleteQuietly reports failure by
			// returning false rather than throwing.
			final boolean deleteQuietly = FileDeleteStrategy.FORCE.deleteQuietly(file);
			if (!deleteQuietly) {
				logger.log(Level.WARNING, "File not deleted " + file);
			}
		} catch (final Exception ee) {
			logger.log(Level.WARNING, "Error on deleting file " + file, ee);
		}
	}

	/**
	 * deletes files and folders recursively
	 *
	 * @param file
	 *            The file or folder to delete
	 */
	public static void deleteFile(final File file) {
		// On récupère la liste des fichiers et répertoires
		// dans le répertoire donné
		final File[] lstFile = file.listFiles();
		// Si le dossier n'est pas vide
		if (lstFile != null) {
			// On parcourt la liste des fichiers.
			for (int i = 0; i < lstFile.length; i++) {
				// Si l'élément traité est un répertoire, on lance la méthode
				// de manière récursive
				if (lstFile[i].isDirectory()) {
					// Children go first because File.delete removes only empty directories.
					deleteFile(lstFile[i]);
				}
				// Si l'élément traité est un fichier, on le supprime
				else {
					lstFile[i].delete();
				}
			}
		}
		// For a plain file listFiles returns null, so the file is deleted here directly. The
		// result of delete is ignored.
		file.delete();

	}

	public static String getLocation(final Plugin plugin) {
		if (plugin == null) {
			throw new NullPointerException("plugin");
		}
		final Bundle bundle = plugin.getBundle();
		final URL locationUrl;
		String location = "";
		try {
			// Resolves the bundle root as a file: URL, which may extract a jarred bundle to a
			// cache first.
			locationUrl = FileLocator.find(bundle, new Path("/"), null);
			final URL fileUrl = FileLocator.toFileURL(locationUrl);
			// URL.getFile does not percent-decode, so a space stays "%20". Returns "" after a
			// logged IOException.
			location = fileUrl.getFile();
		} catch (final IOException e) {
			logger.log(Level.SEVERE, "Error on getting location", e);
		}
		return location;
	}

	/**
	 * Returns false if from is missing. An existing target is deleted first, and the rename runs
	 * only if that delete succeeded.
	 */
	public static boolean renameFile(final String from, final String to) {
		boolean success = false;
		final File f = new File(from);
		final File ft;
		if (!f.exists()) {
			return success;
		}
		ft = new File(to);
		if (ft.exists()) {
			success = ft.delete();
		} else {
			success = true;
		}

		if (success) {
			success = f.renameTo(ft);
		}

		return success;
	}

	/**
	 * Follows the same rules as the String overload.
	 */
	public static boolean renameFile(final File f, final File ft) {
		boolean success = false;
		if (!f.exists()) {
			return success;
		}
		if (ft.exists()) {
			success = ft.delete();
		} else {
			success = true;
		}

		if (success) {
			success = f.renameTo(ft);
		}

		return success;
	}

	/**
	 * Launches the file named {@code fileName} in the temporary folder. Launching means, if we have a text file, it
	 * will be opened in notepad. If spreadsheet, then it will be opened in excel, if word then in word, if pdf, then
	 * pdf launcher, etc
	 *
	 * @param fileName
	 *            The name of the file in the temporary folder
	 * @return true if operation is successful
	 */
	public static boolean launchFromTemp(final String fileName) {
		if (fileName == null) {
			throw new NullPointerException("fileName");
		}
		final File file = new File(TEMP_FOLDER, fileName);
		// Opens the file with the program the OS associates with it and returns whether the launch
		// succeeded.
		return Program.launch(file.getAbsolutePath());
	}

	/**
	 * Reads the data in file as byte array
	 *
	 * @param file
	 *            the file to read
	 * @return the byte array read from file
	 * @throws IOException
	 */
	public static byte[] readFileAsByteArray(final File file) throws IOException {
		FileInputStream fileInputStream = null;
		try {
			fileInputStream = new FileInputStream(file);
			final List<byte[]> buffers = new ArrayList<byte[]>();
			int b;
			final byte[] buf = new byte[1000];
			// Each chunk is copied because buf is reused. A 2500-byte file gives chunks of 1000,
			// 1000 and 500, and len is 2500.
			while ((b = fileInputStream.read(buf)) != -1) {
				buffers.add(Arrays.copyOf(buf, b));
			}
			int len = 0;
			for (final byte[] c : buffers) {
				len += c.length;
			}

			// An empty file gives an empty array. Errors propagate to the caller instead of
			// returning null.
			final byte result[] = new byte[len];

			int offset = 0;

			for (final byte[] c : buffers) {
				System.arraycopy(c, 0, result, offset, c.length);
				offset += c.length;
			}
			return result;
		} finally {
			if (fileInputStream != null) {
				fileInputStream.close();
			}
		}
	}

	/**
	 * Saves the inputStream into the disk and returns the file
	 *
	 * @param file
	 *            file to save the contents to
	 * @param is
	 *            The inputStream to save the its contents to file
	 * @return The file where the inputStream contents were saved. Returns null in case of error
	 */
	public static File saveToFile(final File file, final InputStream is) {
		if (is == null) {
			throw new NullPointerException("is");
		}
		FileOutputStream out = null;
		try {
			// Creates missing parent directories of file.
			FileUtils.forceMkdir(new File(file.getParent()));
			file.createNewFile();
			out = new FileOutputStream(file);
			final byte[] buf = new byte[1000];
			int len;
			while ((len = is.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			out.flush();
			// Returns null on failure. The input stream is closed in every case.
			return file;
		} catch (final IOException e) {
			logger.log(Level.WARNING, "file=" + file, e);
			return null;
		} finally {
			try {
				is.close();
			} catch (final IOException ee) {
				logger.log(Level.WARNING, "Failed to close inputStream " + file, ee);
			}
			if (out != null) {
				try {
					out.close();
				} catch (final IOException ee) {
					logger.log(Level.WARNING, "Failed to close outputStream " + file, ee);
				}
			}
		}
	}
}

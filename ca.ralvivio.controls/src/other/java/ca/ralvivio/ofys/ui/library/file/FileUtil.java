/*
 * Static helpers for the file system: copying files and folder trees, reading and writing whole
 * files as text or bytes, saving and loading under the home folder LibPlugin.OFYS_HOME, extracting
 * zip archives, deleting, renaming, and opening temp files with the desktop's associated program.
 * The temp methods prefix temp/ and delegate to the home-relative ones, and
 * loadFromFileRelativeFromHome delegates to fileToStr, so text read and written through them uses
 * the JVM's default charset. Many helpers report failure by logging and returning null, false or
 * an empty result; copyFileRecursive, copyFile and readFileAsByteArray instead throw IOException.
 */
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.swt.program.Program;
import org.osgi.framework.Bundle;

public final class FileUtil {
	private static final Logger logger = Logger.getLogger(FileUtil.class.getName());
	/**
	 * Used directly by launchFromTemp and deleteTempFolder, while the saveToTemp and loadFromTemp
	 * methods reach files under temp/ through paths relative to OFYS_HOME.
	 */
	public static final String TEMP_FOLDER = LibPlugin.OFYS_HOME + "temp/";

	/**
	 * Throws so the class cannot be instantiated, even through reflection.
	 */
	private FileUtil() {
		throw new UnsupportedOperationException();
	}

	/**
	 * @param out directory or file
	 */
	public static void copyFileRecursive(File in, File out) throws IOException {
		// Rejects a folder copied onto an existing plain file and a file copied onto an existing
		// folder; a file may go to a missing or existing file path, and a folder to a missing or
		// existing folder.
		if (in.isDirectory() && out.exists() && !out.isDirectory())
			throw new IllegalArgumentException("in " + in + " is a directory and out " + out + " is not");
		if (!in.isDirectory() && out.isDirectory())
			throw new IllegalArgumentException("out " + out + " is a directory and in " + in + " is not");
		if (in.isDirectory()) {
			// mkdir makes only this one level, so the parent of out must already exist; each child
			// is then copied under the same name, recursing into subfolders.
			if (!out.exists())
				out.mkdir();
			for (final File fin : in.listFiles()) {
				final File fout = new File(out, fin.getName());
				copyFileRecursive(fin, fout);
			}
		} else {
			// The copy below opens out for writing, so any existing content is replaced.
			if (!out.exists())
				out.createNewFile();
			copyFile(in, out);
		}
	}

	public static void copyFile(File in, File out) throws IOException {
		final FileChannel inChannel = new FileInputStream(in).getChannel();
		final FileChannel outChannel = new FileOutputStream(out).getChannel();
		try {
			final long size = inChannel.size();
			long position = 0;
			// transferTo may move fewer bytes than asked, so the loop resumes from the new
			// position; e.g. a 10 MB file moved as 8 MB and then 2 MB ends when position reaches
			// size. A count of zero ends the loop so it cannot spin.
			while (position < size) {
				final long transferred = inChannel.transferTo(position, size - position, outChannel);
				if (transferred <= 0)
					break;
				position += transferred;
			}
		} catch (IOException e) {
			throw e;
		} finally {
			// Both channels are closed whether the copy succeeds or throws.
			if (inChannel != null)
				inChannel.close();
			if (outChannel != null)
				outChannel.close();
		}
	}

	/**
	 * read file content into a string
	 */
	public static String fileToStr(final String fileName) {
		// Reads one char at a time through FileReader, which decodes with the default charset;
		// returns null when the file is missing (logged as SEVERE) or on any other read error (not
		// logged).
		final StringBuilder buf = new StringBuilder();
		Reader in = null;
		try {
			in = new FileReader(fileName);
			for (int i = in.read(); i > -1; i = in.read()) {
				final char c = (char) i;
				buf.append(c);
			}
			in.close();
		} catch (final FileNotFoundException e) {
			try {
				in.close();
			} catch (final Exception e1) {
			}
			FileUtil.logger.log(Level.SEVERE, "File not found " + fileName);
			return null;
		} catch (final IOException e) {
			try {
				in.close();
			} catch (final Exception e1) {
			}
			return null;
		}
		return buf.toString();
	}

	/**
	 * Writes the whole string, replacing existing content; returns false instead of throwing on an
	 * IOException, e.g. when the parent folder does not exist.
	 */
	public static boolean strToFile(final String fileName, final String contents) {
		try {
			final Writer out = new FileWriter(fileName);
			out.write(contents, 0, contents.length());
			out.flush();
			out.close();
		} catch (final IOException e) {
			return false;
		}
		return true;
	}

	/**
	 * The three saveToTemp overloads prefix temp/ and delegate, so the file lands in the temp
	 * folder under OFYS_HOME; only the String overload creates missing folders on the way.
	 */
	public static File saveToTemp(final String fileName, final InputStream fileContents) {
		if (fileName == null)
			throw new NullPointerException("fileName");
		if (fileContents == null)
			throw new NullPointerException("is");
		return FileUtil.saveToFileRelativeFromHome("temp/" + fileName, fileContents);
	}

	public static File saveToTemp(final String fileName, final byte[] fileContents) {
		if (fileName == null)
			throw new NullPointerException("fileName");
		return FileUtil.saveToFileRelativeFromHome("temp/" + fileName, fileContents);
	}

	public static File saveToTemp(final String fileName, final String fileContents) {
		if (fileName == null)
			throw new NullPointerException("fileName");
		return FileUtil.saveToFileRelativeFromHome("temp/" + fileName, fileContents);
	}

	/**
	 * Returns null when the temp file cannot be read, as fileToStr does.
	 */
	public static String loadFromTemp(final String fileName) {
		if (fileName == null)
			throw new NullPointerException("fileName");
		return FileUtil.loadFromFileRelativeFromHome("temp/" + fileName);
	}

	/**
	 * Copies the stream in 1000-byte chunks into a file under OFYS_HOME and returns that file, or
	 * null after logging an IOException. The given stream is closed in every case, so the caller
	 * cannot reuse it.
	 */
	public static File saveToFileRelativeFromHome(final String relativeFilePath, final InputStream is) {
		if (is == null)
			throw new NullPointerException("is");
		if (relativeFilePath == null)
			throw new NullPointerException("relativeFilePath");
		FileOutputStream out = null;
		try {
			final File file = new File(LibPlugin.OFYS_HOME, relativeFilePath);
			// createNewFile throws an IOException when the parent folder is missing; this overload
			// does not create it.
			file.createNewFile();
			out = new FileOutputStream(file);
			int len;
			final byte[] buf = new byte[1000];
			while ((len = is.read(buf)) != -1)
				out.write(buf, 0, len);
			out.flush();
			return file;
		} catch (final IOException e) {
			FileUtil.logger.log(Level.WARNING, "relativeFilePath=" + relativeFilePath, e);
		} finally {
			try {
				is.close();
			} catch (final IOException e) {
				FileUtil.logger.log(Level.WARNING, "Failed to close inputStream " + relativeFilePath, e);
			}
			try {
				if (out != null)
					out.close();
			} catch (final IOException e) {
				FileUtil.logger.log(Level.WARNING, "Failed to close outputStream " + relativeFilePath, e);
			}
		}
		return null;
	}

	public static File saveToFileRelativeFromHome(final String relativeFilePath, byte[] fileContents) {
		if (relativeFilePath == null)
			throw new NullPointerException("relativeFilePath");
		// A null array gives a zero-length file.
		if (fileContents == null)
			fileContents = new byte[0];
		try {
			final File file = new File(LibPlugin.OFYS_HOME, relativeFilePath);
			file.createNewFile();
			final FileOutputStream out = new FileOutputStream(file);
			out.write(fileContents);
			out.flush();
			out.close();
			return file;
		} catch (final IOException e) {
			FileUtil.logger.log(Level.WARNING, "relativeFilePath=" + relativeFilePath, e);
			return null;
		}
	}

	public static File saveToFileRelativeFromHome(final String relativeFilePath, String fileContents) {
		if (relativeFilePath == null)
			throw new NullPointerException("relativeFilePath");
		// A null string gives an empty file.
		if (fileContents == null)
			fileContents = "";
		try {
			final File file = new File(LibPlugin.OFYS_HOME, relativeFilePath);
			// creates the parent folders, then removes the folder created at the file's own path
			file.mkdirs();
			file.delete();
			// When a file already existed at the path, the delete above removes it, so it is
			// recreated and rewritten from scratch.
			file.createNewFile();
			final FileWriter out = new FileWriter(file);
			out.write(fileContents);
			out.flush();
			out.close();
			return file;
		} catch (final IOException e) {
			FileUtil.logger.log(Level.WARNING, "relativeFilePath=" + relativeFilePath, e);
			return null;
		}
	}

	/**
	 * Resolves the path against OFYS_HOME and reads it with fileToStr, so it returns null when the
	 * file is missing or unreadable.
	 */
	public static String loadFromFileRelativeFromHome(final String relativeFilePath) {
		if (relativeFilePath == null)
			throw new NullPointerException("relativeFilePath");
		final File file = new File(LibPlugin.OFYS_HOME, relativeFilePath);
		return FileUtil.fileToStr(file.getAbsolutePath());
	}

	/**
	 * Resolves the folder against OFYS_HOME and extracts into it; the returned names are those
	 * unzip reports.
	 */
	public static String[] unzipToFileRelativeFromHome(final byte[] theZipBytes, final String relativeParentFolderPath) {
		if (relativeParentFolderPath == null)
			throw new NullPointerException("relativeParentFolderPath");
		final File file = new File(LibPlugin.OFYS_HOME, relativeParentFolderPath);
		return FileUtil.unzip(theZipBytes, file.getAbsolutePath());
	}

	public static String[] unzip(final byte[] theZipBytes, final String destination) {
		return FileUtil.unzip(new ByteArrayInputStream(theZipBytes), destination);
	}

	/**
	 * Extracts each entry under destination and returns the names of the file entries written, in
	 * archive order; folder entries are created but not listed. A failing entry, such as one
	 * resolving outside destination, is logged and skipped while later entries continue; an error
	 * reading the archive itself ends the loop and returns the names gathered so far. The given
	 * stream is closed at the end.
	 */
	public static String[] unzip(final InputStream inputStream, final String destination) {
		ZipInputStream zip = null;
		final List<String> lstNames = new ArrayList<String>();
		try {
			zip = new ZipInputStream(inputStream);
			ZipEntry item;
			FileOutputStream outputStream = null;
			while ((item = zip.getNextEntry()) != null)
				try {
					int theByte;
					if (!item.isDirectory()) {
						String toAdd = "";
						// Parent folders come from the part of the name before the last slash,
						// e.g. entry a/b/c.txt creates destination/a/b before c.txt is written.
						if (item.getName().indexOf("/") > -1)
							toAdd = item.getName().substring(0, item.getName().lastIndexOf("/"));
						// entryFile runs before any folder is created, so an entry rejected there
						// leaves nothing on disk.
						final File target = FileUtil.entryFile(destination, item.getName());
						final File file = new File(destination, toAdd);
						if (!file.exists())
							file.mkdirs();
						outputStream = new FileOutputStream(target);
						// Copies one byte at a time; zip.read returns -1 at the end of the current
						// entry, not of the archive.
						while ((theByte = zip.read()) > -1)
							outputStream.write(theByte);
						// The name is added only after all bytes were written, so an entry that
						// fails partway is not listed.
						lstNames.add(item.getName());
						outputStream.flush();
					} else {
						final File newdir = FileUtil.entryFile(destination, item.getName());
						newdir.mkdirs();
					}
				} catch (final Exception e) {
					FileUtil.logger.log(Level.SEVERE, "Exception on unzip(" + inputStream + ", " + destination + ")", e);
				} finally {
					try {
						if (outputStream != null)
							outputStream.close();
					} catch (final IOException e) {
					}
				}
		} catch (final Exception e) {
			FileUtil.logger.log(Level.SEVERE, "erreur", e);
		} finally {
			try {
				inputStream.close();
				zip.close();
			} catch (final IOException e) {
			}
		}
		final String[] names = new String[lstNames.size()];
		lstNames.toArray(names);
		return names;
	}

	/**
	 * Rejects entry names whose canonical path falls outside destination: with destination /d,
	 * entry x/y.txt becomes /d/x/y.txt and passes, while ../y.txt becomes /y.txt and throws. The
	 * separator appended to basePath keeps a sibling such as /dx from matching /d, and the second
	 * test accepts a name that resolves to destination itself.
	 */
	private static File entryFile(final String destination, final String entryName) throws IOException {
		String basePath = new File(destination).getCanonicalFile().getPath();
		if (!basePath.endsWith(File.separator))
			basePath += File.separator;
		final File target = new File(destination, entryName);
		final String targetPath = target.getCanonicalFile().getPath();
		if (!targetPath.startsWith(basePath) && !(targetPath + File.separator).equals(basePath))
			throw new IOException("Entry is outside of the target dir: " + entryName);
		return target;
	}

	/**
	 * Returns an empty array, after logging, when the zip file cannot be opened.
	 */
	public static String[] unzip(final String zipFile, final String destination) {
		String[] names = new String[0];
		try {
			names = FileUtil.unzip(new FileInputStream(zipFile), destination);
		} catch (final Exception e) {
			FileUtil.logger.log(Level.SEVERE, "erreur", e);
		}
		return names;
	}
	
	public static void deleteTempFolder() {
		File folderTemp = new File(TEMP_FOLDER);
		if(folderTemp.exists()) {
			logger.info("Deleting " + folderTemp.getPath());
			deleteFile(folderTemp);
		}
	}
	
	/**
	 * Deletes depth first, children before their folder, because File.delete does not remove a
	 * non-empty folder; the results of the deletions are not checked.
	 */
	public static void deleteFile(File file) {
		for(File element: file.listFiles()) {
			if(element.isDirectory())
				deleteFile(element);
			else
				element.delete();
		}
		file.delete();
	}

	/**
	 * Resolves the bundle's root to a file: URL through FileLocator and returns its path part, or
	 * "" after logging when that fails.
	 */
	public static String getLocation(final Plugin plugin) {
		if (plugin == null)
			throw new NullPointerException("plugin");
		final Bundle bundle = plugin.getBundle();
		String location = "";
		try {
			final URL locationUrl = FileLocator.find(bundle, new Path("/"), null);
			final URL fileUrl = FileLocator.toFileURL(locationUrl);
			location = fileUrl.getFile();
		} catch (final IOException e) {
			FileUtil.logger.log(Level.SEVERE, "Error on getting location", e);
		}
		return location;
	}

	/**
	 * Returns false when the source is missing, when an existing target cannot be deleted, or when
	 * renameTo fails; an existing target is deleted before the rename is attempted.
	 */
	public static boolean renameFile(final String from, final String to) {
		boolean b = false;
		final File f = new File(from);
		if (!f.exists())
			return b;

		final File ft = new File(to);
		if (ft.exists()) {
			b = ft.delete();
		} else {
			b = true;
		}
		if (b)
			b = f.renameTo(ft);
		return b;
	}

	/**
	 * Same steps as the String overload, on File objects.
	 */
	public static boolean renameFile(final File f, final File ft) {
		boolean b = false;
		if (!f.exists())
			return b;
		if (ft.exists()) {
			b = ft.delete();
		} else {
			b = true;
		}
		if (b)
			b = f.renameTo(ft);
		return b;
	}

	/**
	 * Opens the temp file with the program the desktop associates with its type; Program.launch
	 * reports whether one was started.
	 */
	public static boolean launchFromTemp(final String fileName) {
		if (fileName == null)
			throw new NullPointerException("fileName");
		final File file = new File(FileUtil.TEMP_FOLDER, fileName);
		return Program.launch(file.getAbsolutePath());
	}

	/**
	 * Reads in chunks of up to 1000 bytes, trimming each copy to the count read, then sums the
	 * lengths and concatenates; e.g. a 2500-byte file gives chunks of 1000, 1000 and 500 and a
	 * 2500-byte result.
	 */
	public static byte[] readFileAsByteArray(File file) throws IOException {
		FileInputStream fileInputStream=new FileInputStream(file);
		List<byte[]> buffers = new ArrayList<byte[]>();
		int b;
		byte[] buf = new byte[1000];
		try {
			while ((b = fileInputStream.read(buf)) != -1)
				  buffers.add(Arrays.copyOf(buf, b));
		} finally {
			fileInputStream.close();
		}
		int len = 0;
		for (byte[] c : buffers)
			len += c.length;
		byte[] result = new byte[len];
		int offset = 0;
		for (byte[] c : buffers) {
			 System.arraycopy(c, 0, result, offset, c.length);
			 offset += c.length;
			}
		return result;
	}
}

/*
 * Writes a 3-by-2 PNG into an img folder under the test classes' code-source location, loads it
 * through a TImageManager made with no arguments, and checks its width. The finally block disposes
 * the manager, then deletes the file before the folder, which must be empty to be deleted.
 */
package ru.teltenia.swt.util;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.widgets.Display;
import org.junit.Test;

/**
 * A manager built without a base class reads its images from the img folder at the class path's root.
 */
public class TImageManagerTest
{
	@Test
	public void noBaseClassReadsImgAtTheClassPathRoot() throws Exception
	{
		Display.getDefault();
		final Path img = Paths.get(TImageManagerTest.class.getProtectionDomain().getCodeSource().getLocation().toURI()).resolve("img");
		final Path dot = img.resolve("dot.png");
		Files.createDirectories(img);
		final ImageLoader loader = new ImageLoader();
		// A 24-bit direct palette with red, green and blue masks; the width 3 is what the
		// assertion expects back.
		loader.data = new ImageData[] { new ImageData(3, 2, 24, new PaletteData(0xff0000, 0xff00, 0xff)) };
		loader.save(dot.toString(), SWT.IMAGE_PNG);
		final TImageManager images = new TImageManager();
		try
		{
			assertEquals(3, images.get("dot.png").getBounds().width);
		}
		finally
		{
			images.dispose();
			Files.delete(dot);
			Files.delete(img);
		}
	}
}

package ca.ralvivio.ofys.ui.controls;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

/**
 * An archive made by zip comes back by unZip; an extraction that fails on the way reports it.
 */
public class ZipUnzipTest
{
	@Test
	public void extractionThatFailsOnTheWayIsReported() throws Exception
	{
		final Path dir = Files.createTempDirectory("zipunzip");
		final Path note = Files.write(dir.resolve("note.txt"), "Examen annuel".getBytes("UTF-8"));
		final String zip = dir.resolve("notes.zip").toString();
		assertTrue(ZipUnzip.zip(zip, new String[] { note.toString() }));

		assertTrue(ZipUnzip.unZip(zip, dir.resolve("out").toString()));
		assertArrayEquals(Files.readAllBytes(note), Files.readAllBytes(dir.resolve("out").resolve("note.txt")));
		// The destination lies under a plain file, so the entry can't be written.
		assertFalse(ZipUnzip.unZip(zip, new File(note.toFile(), "out").getPath()));
	}
}

/*
 * Captures the active window as a JPEG and opens it. The whole display is copied into an image,
 * and the part under the active shell is drawn into a shell-sized image. That image is saved with
 * a timestamped name in a capture folder under the temp area and handed to the system's default
 * program. The saved path is returned as the command result.
 */
package ca.ralvivio.ofys.ui.intro.handlers;

import ca.ralvivio.ofys.ui.library.file.FileUtil;

import java.io.File;
import java.util.Calendar;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.handlers.HandlerUtil;

public class ScreenshotHandler extends AbstractHandler {
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// The display is captured in full first, because the shell's area is cut from this copy
		// afterwards.
		GC gc = new GC(Display.getDefault());

		Image screen = new Image(Display.getDefault(), Display.getDefault().getBounds());
		gc.copyArea(screen, 0, 0);
		gc.dispose();

		/* Use the active shell */
		Shell shell = HandlerUtil.getActiveShellChecked(event);

		/* Only capture image inside the shell bounds */
		Rectangle shellBounds = shell.getBounds();
		Image shell_img = new Image(Display.getDefault(), shellBounds);
		Rectangle screenBounds = screen.getBounds();

		gc = new GC(shell_img);

		/* Sanitize the copy area so it will be within the bounds of the image */
		int sx = Math.max(shellBounds.x, 0);
		int sy = Math.max(shellBounds.y, 0);
		int swidth = Math.min(shellBounds.width, screenBounds.width);
		int sheight = Math.min(shellBounds.height, screenBounds.height);
		// For a 1920-wide screen and an 800-wide shell at x 1500, sx + swidth is 2300, so swidth
		// shrinks to 420. drawImage then stretches those 420 pixels across the shell image's 800.
		if (sx + swidth > screenBounds.x + screenBounds.width) {
			swidth = (screenBounds.x + screenBounds.width) - sx;
		}
		if (sy + sheight > screenBounds.y + screenBounds.height) {
			sheight = (screenBounds.y + screenBounds.height) - sy;
		}

		/* Paint the area of our shell onto the shell_img */
		gc.drawImage(screen, sx, sy, swidth, sheight, 0, 0, shellBounds.width, shellBounds.height);
		/* Save it as a JPEG and show it with Program.launch */
		Calendar calendar = Calendar.getInstance();

		File file = new File(FileUtil.TEMP_FOLDER + "/capture/");
		if(!file.exists())
			file.mkdirs();
		// The name uses Calendar fields, where MONTH counts from zero and HOUR is the 12-hour
		// field.
		String path = FileUtil.TEMP_FOLDER + "/capture/" + calendar.get(Calendar.DAY_OF_MONTH) 
		+ "_" + calendar.get(Calendar.MONTH) 
		+ "_" + calendar.get(Calendar.YEAR)
		+ "_" + calendar.get(Calendar.HOUR)
		+ "_" + calendar.get(Calendar.MINUTE)
		+ "_" + calendar.get(Calendar.SECOND)
		+ "_capture.jpg";
		ImageLoader imageLoader = new ImageLoader();
		// The shell image must be turned into ImageData before it is disposed below.
		imageLoader.data = new ImageData[] { shell_img.getImageData() };
		imageLoader.save(path, SWT.IMAGE_JPEG);


		shell_img.dispose();
		screen.dispose();

		// Program.launch opens the JPEG with whatever program the system associates with the file
		// type.
		Program.launch(new File(path).getAbsolutePath());
		gc.dispose();

		return path;
	}
}

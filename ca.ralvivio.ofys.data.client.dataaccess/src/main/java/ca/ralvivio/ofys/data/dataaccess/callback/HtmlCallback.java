package ca.ralvivio.ofys.data.dataaccess.callback;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.ui.library.file.FileUtil;

import java.io.File;

/**
 * Expects the reply object to be zip bytes. It replaces it with the path of the unpacked HTML file
 * before passing on.
 */
public abstract class HtmlCallback extends JobCallback {

	public HtmlCallback(final String titre, final IStatusHandler statusHandler) {
		super(titre, statusHandler);
	}

	@Override
	public void responseReceived(final ReturnObject response) {
		// 1. put the html in a folder
		final String path = FileUtil.TEMP_FOLDER + "/html/";
		final File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		// 2. unzip file
		final String[] namesList = FileUtil.unzip((byte[]) response.getObj(), path);
		// 3. there may be more than one file in the unzipped so return a string array
		// that contains all the path to the files
		// get the html name from this list
		int namePos = 0;
		// Takes the last entry with no "/" (a top-level file); if every entry has one, entry 0 is
		// used.
		for (int i = 0; i < namesList.length; i++) {
			if (namesList[i].indexOf("/") == -1) {
				namePos = i;
			}
		}
		// 4. put this name in the retobj
		response.setObj(path + namesList[namePos]);

		super.responseReceived(response);
	}
}

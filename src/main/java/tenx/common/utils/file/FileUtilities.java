package tenx.common.utils.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;

import tenx.common.utils.Snippets;

/**
 * File helpers.
 */
public final class FileUtilities {

	private FileUtilities() {
	}

	/**
	 * Writes content as UTF-8, replacing the file and making any missing parent folders.
	 */
	public static void writeToFile(String fullPath, String content) throws IOException {
		Snippets.ThrowIfNullOrEmptyString(fullPath, "fullPath cannot be null or empty!");
		Snippets.ThrowIfNull(content, "content cannot be null!");
		FileUtils.writeStringToFile(new File(fullPath), content, StandardCharsets.UTF_8);
	}
}

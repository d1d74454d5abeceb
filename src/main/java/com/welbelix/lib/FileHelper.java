package com.welbelix.lib;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileHelper {

	/**
	 * Returns null when there is no such file.
	 */
	public static String readFileAsString(String path) throws IOException {
		File f = new File(path);
		if (!f.isFile()) {
			return null;
		}
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * Creates the parent folders when they are missing.
	 */
	public static void writeFileAsString(String path, String text) throws IOException {
		File f = new File(path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Deletes every file below dir, in its sub-folders too; the folders stay.
	 */
	public static void deleteFilesIndirectory(File dir) {
		File[] files = dir.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			if (files[i].isDirectory()) {
				deleteFilesIndirectory(files[i]);
			} else {
				files[i].delete();
			}
		}
	}
}

// Stand-in for Lumensoft's KSUtil: file reading for certificate files.
package com.lumensoft.ks;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class KSUtil {
	public static byte[] readFile(String path) throws IOException {
		return Files.readAllBytes(Paths.get(path));
	}
}

package org.cybergarage.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * File helper: load(File) reads the whole file; it throws when the file can't be read.
 */
public class FileUtil {

    public static byte[] load(File file) throws IOException {
        return Files.readAllBytes(file.toPath());
    }
}

package org.cybergarage.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * File helper: a(File) reads the whole file; it throws when the file can't be read.
 */
public class c {

    public static byte[] a(File file) throws IOException {
        return Files.readAllBytes(file.toPath());
    }
}

package com.galtenor.kxqp.util;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;

/** The pay jars' wrapping: what encrypt writes, decode gives back. */
public class FileEncryptorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private byte[] roundTrip(byte[] bytes) throws Exception {
        File plain = folder.newFile();
        Files.write(plain.toPath(), bytes);
        File wrapped = folder.newFile();
        File back = folder.newFile();
        new FileEncryptor().encrypt(plain.getPath(), wrapped.getPath());
        new FileEncryptor().decode(wrapped.getPath(), back.getPath());
        return Files.readAllBytes(back.toPath());
    }

    @Test
    public void filesShorterAndLongerThanTheFirstBlockComeBackWhole() throws Exception {
        byte[] shortJar = "forty bytes of a very short payment jar!".getBytes("UTF-8");
        assertArrayEquals(shortJar, roundTrip(shortJar));
        byte[] longJar = new byte[40000];
        new java.util.Random(7).nextBytes(longJar);
        assertArrayEquals(longJar, roundTrip(longJar));
    }
}

package com.galtenor.kxqp.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileEncryptorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void encryptWrapsTheFirstHundredBytesInHeadersAndDecodeRestoresTheFile() throws Exception {
        byte[] data = new byte[1000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 7);
        }
        File in = folder.newFile("in.apk");
        File stored = new File(folder.getRoot(), "stored");
        File out = new File(folder.getRoot(), "out.apk");
        Files.write(in.toPath(), data);

        new FileEncryptor().encrypt(in.getPath(), stored.getPath());
        byte[] enc = Files.readAllBytes(stored.toPath());
        assertEquals(1024, enc.length);
        byte[] header = "lylfc360".getBytes(StandardCharsets.UTF_8);
        assertArrayEquals(header, Arrays.copyOfRange(enc, 0, 8));
        assertArrayEquals(Arrays.copyOfRange(data, 0, 100), Arrays.copyOfRange(enc, 8, 108));
        assertArrayEquals(header, Arrays.copyOfRange(enc, 108, 116));
        assertArrayEquals(header, Arrays.copyOfRange(enc, 1016, 1024));

        new FileEncryptor().decode(stored.getPath(), out.getPath());
        assertArrayEquals(data, Files.readAllBytes(out.toPath()));
    }
}

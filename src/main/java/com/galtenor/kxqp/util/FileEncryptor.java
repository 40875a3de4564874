package com.galtenor.kxqp.util;

import android.util.Log;

import com.galtenor.kxqp.baseinterface.Confuseable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;

/** read write of file */
public class FileEncryptor implements Confuseable {

    /**
     * Output layout: header, the first 100 input bytes, header, the rest of the input, header.
     * Example: a 1000-byte input with the 8-byte header gives 8+100+8+900+8 = 1024 bytes. A
     * shorter input stands whole in the first block, so a 40-byte one gives 8+40+8+8 = 64 bytes.
     */
    public String header = "lylfc360";
    public final int BUFFER_SIZE = 32 * 1024;
    public byte[] buffer = new byte[BUFFER_SIZE];
    public final int headerSize = 100;


    /** encode a file */
    @Override
    public void encrypt(String in, String out) {
        if (!new File(in).exists()) {
            return;
        }

        InputStream is = null;
        RandomAccessFile raf = null;
        try {
            is = new FileInputStream(in);

            byte[] prefix = header.getBytes("UTF-8");
            // The old output is deleted first because "rw" mode does not truncate, so old bytes
            // past the new end would remain.
            if (new File(out).exists()) {
                new File(out).delete();
            }
            raf = new RandomAccessFile(out, "rw");

            //write pre header
            raf.write(prefix);

            //write EncryptedData, max data size will be headerSize;
            raf.seek(prefix.length);
            int first = Math.max(is.read(buffer, 0, headerSize), 0);
            raf.write(buffer, 0, first);

            //write rest of data
            raf.write(prefix);
            long len = 0;
            raf.seek(prefix.length * 2 + first);
            while ((len = is.read(buffer, 0, BUFFER_SIZE)) != -1) {
                raf.write(buffer, 0, (int) len);
            }
            raf.write(prefix);
        } catch (Exception e) {
            Log.d("lyl", "encrypt MSG" + e);
            e.printStackTrace();
            IoUtil.close(raf);
            new File(out).delete();
        } finally {
            IoUtil.close(raf);
            IoUtil.close(is);
            buffer = new byte[BUFFER_SIZE];
        }
    }

    /** decode a file */
    @Override
    public void decode(String in, String out) {
        String prefix;

        FileOutputStream fos = null;
        RandomAccessFile raf = null;
        File tempFile = null;

        // Output goes to a temp file that is renamed only after the full copy, so out is replaced
        // only on success.
        String path_temp = out + "_temp";

        if (!new File(in).exists()) {
            return;
        }

        if (new File(path_temp).exists()) {
            new File(path_temp).delete();
        }

        try {
            prefix = header;

            byte[] prefixByte = prefix.getBytes("UTF-8");

            raf = new RandomAccessFile(in, "r");
            fos = new FileOutputStream(path_temp);


            //jump preHeader
            int start = prefixByte.length + 0;
            raf.seek(prefixByte.length);

            //read encryptData; only a short input's output is under three headers plus headerSize
            long allLength = raf.length();
            int first = (int) Math.min(headerSize, allLength - 3L * prefixByte.length);
            raf.read(buffer, 0, first);
            fos.write(buffer, 0, first);
            fos.flush();

            //read rest of file, use file length to mark end of file
            long len;
            // Skips the leading header, the first block and the second header; for an 8-byte header
            // and a full block, copying resumes at 116.
            long currentLength = start + first + prefixByte.length;
            raf.seek(currentLength);
            boolean isEnd;
            while (true) {
                isEnd = false;
                len = raf.read(buffer, 0, BUFFER_SIZE);
                if (len == -1) {
                    break;
                }
                currentLength += len;
                // The last chunk is shortened by the trailer length, so the final header is not
                // copied.
                if (currentLength + prefixByte.length >= allLength) {
                    isEnd = true;
                    len = len + (allLength - (currentLength + prefixByte.length));
                }
                fos.write(buffer, 0, (int) len);
                fos.flush();
                if (isEnd) {
                    break;
                }
            }
            if (new File(out).exists()) {
                new File(out).delete();
            }
            tempFile = new File(path_temp);
            tempFile.renameTo(new File(out));
        } catch (Exception e) {
            Log.d("lyl", "decode MSG" + e);
        } finally {
            IoUtil.close(fos);
            IoUtil.close(raf);
            buffer = new byte[BUFFER_SIZE];
        }
    }
}

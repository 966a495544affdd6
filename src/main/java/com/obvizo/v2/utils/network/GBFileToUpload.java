/*
 * Wraps upload content, either a file opened at construction or an in-memory byte array, as a
 * single-use stream with a name and a total size. writeDataToOutputStream copies the stream to a
 * target in 1024-byte chunks, reports cumulative bytes to an optional listener and closes the
 * stream, so each instance can be written only once.
 */
package com.obvizo.v2.utils.network;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GBFileToUpload {

    /**
     * Stays "NoName" for byte-array content, which has no file name.
     */
    private String                    fileName       = "NoName";

    private InputStream               fileInputStream;

    private long                      fileTotalSize;

    private GBProgressSubmitListener  listener;

    public static interface GBProgressSubmitListener {
        public void transferred(long pTransferedBytes);
    }

    
    /**
     * Opens the file at once, so the handle stays open until writeDataToOutputStream closes it.
     */
    public GBFileToUpload(String path) throws FileNotFoundException {
        File f = new File(path);
        if(!f.exists()){
            throw new FileNotFoundException(path);
        }
        if(f.exists()){
            fileTotalSize = f.length();
            fileName = f.getName();
            fileInputStream = new FileInputStream(f);
            
        }
    }

    public GBFileToUpload(byte[] data) {
        fileTotalSize = data.length;

        fileInputStream = new ByteArrayInputStream(data);

    }

    public long getFileTotalSize() {
        return fileTotalSize;
    }

    public void setListener(GBProgressSubmitListener pListener) {
        this.listener = pListener;
    }

    /**
     * With a listener set, transferred receives the running total after every read, plus one last
     * call at end of stream. For example, 2500 bytes from a byte array report 1024, 2048, 2500 and
     * 2500. The stream is closed even if writing fails.
     */
    public void writeDataToOutputStream(OutputStream os) throws IOException {
        try {
        if (listener != null) {
            int count = 0;
            int bytesRead = 0;
            byte[] buffer = new byte[1024];
            while (bytesRead != -1) {
                bytesRead = fileInputStream.read(buffer);
                if (bytesRead != -1) {
                    count += bytesRead;
                    os.write(buffer, 0, bytesRead);
                }

                listener.transferred(count);
            }
        } else {
            int bytesRead = 0;
            byte[] buffer = new byte[1024];
            while (bytesRead != -1) {
                bytesRead = fileInputStream.read(buffer);
                if (bytesRead != -1) {
                    os.write(buffer, 0, bytesRead);
                }
            }
        }
        } finally {
            fileInputStream.close();
        }
    }
    
    public String getFileName() {
        return fileName;
    }
}

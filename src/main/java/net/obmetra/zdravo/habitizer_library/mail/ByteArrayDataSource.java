/*
 * Serves a held byte array under a given content type to the activation framework; the content can
 * be read repeatedly and writing is refused.
 */
package net.obmetra.zdravo.habitizer_library.mail;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataSource;

/**
 * In-memory data source for a mail body part, such as an image encoded just before sending.
 */
public class ByteArrayDataSource implements DataSource {

    private final byte[] data;
    private final String type;

    public ByteArrayDataSource(byte[] data, String type) {
        // The array is kept by reference, so changes made to it after construction show in later
        // streams.
        this.data = data;
        this.type = type;
    }

    @Override
    public String getContentType() {
        return type;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        // A fresh stream on each call lets the content be read more than once.
        return new ByteArrayInputStream(data);
    }

    @Override
    public String getName() {
        return "ByteArrayDataSource";
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        throw new IOException("Not supported");
    }
}

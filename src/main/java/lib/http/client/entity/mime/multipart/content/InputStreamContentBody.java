/*
 * Wraps an InputStream as a multipart body part for the Apache HttpMime library. The constructor
 * rejects a null stream and keeps an optional charset, and writeTo copies the whole stream to the
 * output in 4096-byte chunks. The part reports its length as unknown, its transfer encoding as
 * binary and its file name as absent.
 */
package lib.http.client.entity.mime.multipart.content;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class InputStreamContentBody
        extends org.apache.http.entity.mime.content.AbstractContentBody {

  private final InputStream inputStream;
  private final String charset;

  /**
   * Defaults the MIME type to application/octet-stream.
   */
  public InputStreamContentBody(final InputStream in, final String charset) {
    this(in, "application/octet-stream", charset);
  }

  public InputStreamContentBody(final InputStream in, final String mimeType, final String charset) {
    super(mimeType);
    if (in == null) {
      throw new IllegalArgumentException("Input stream may not be null");
    }
    this.inputStream = in;
    this.charset = charset;
  }

  @Override
  public void writeTo(final OutputStream out) throws IOException {
    if (out == null) {
      throw new IllegalArgumentException("Output stream may not be null");
    }

    try {
      byte[] tmp = new byte[4096];
      int l;
      while ((l = this.inputStream.read(tmp)) != -1) {
        out.write(tmp, 0, l);
      }

      out.flush();
    } finally {
      // The stream is closed whether the copy succeeds or throws, so this body takes ownership of
      // the stream passed in.
      this.inputStream.close();
    }
  }

  @Override
  public String getCharset() {
    return charset;
  }

  @Override
  public String getTransferEncoding() {
    return "binary";
  }

  @Override
  public String getFilename() {
    return null;
  }

  @Override
  public long getContentLength() {
    // -1 signals that the length is not known in advance.
    return -1;
  }

  public InputStream getInputStream() {
    return this.inputStream;
  }
}

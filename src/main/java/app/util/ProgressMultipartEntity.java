/*
 * Counts the bytes of a multipart request body as they are written and reports the running total
 * to a listener. Each writeTo call wraps the target stream in a new ProgressOutputStream, so the
 * count restarts at zero every time the body is written.
 */
package app.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

public class ProgressMultipartEntity extends MultipartEntity {

    private final ProgressListener listener;

    public ProgressMultipartEntity(final ProgressListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void writeTo(final OutputStream outstream) throws IOException {
        super.writeTo(new ProgressOutputStream(outstream, listener));
    }

    public static interface ProgressListener {
        /**
         * Receives the cumulative count, not the chunk size: writes of 4096 then 100 bytes report
         * 4096 then 4196. It is called on the thread writing the body, once per write call.
         */
        void onBytesWritten(long bytesWritten);
    }

    public static class ProgressOutputStream extends FilterOutputStream {

        private final ProgressListener listener;
        private long bytesWritten;

        public ProgressOutputStream(final OutputStream out, final ProgressListener listener) {
            super(out);
            this.listener = listener;
            bytesWritten = 0;
        }

        @Override
        public void write(int b) throws IOException {
            out.write(b);
            bytesWritten++;
            listener.onBytesWritten(bytesWritten);
        }

        /**
         * Overridden so a block is passed on and counted in one call; FilterOutputStream's default
         * splits a block into single-byte write(int) calls, each of which would notify the
         * listener.
         */
        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            out.write(b, off, len);
            bytesWritten += len;
            listener.onBytesWritten(bytesWritten);
        }

    }

}

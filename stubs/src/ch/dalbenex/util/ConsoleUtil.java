/* Stand-in for the maker's library ch.dalbenex.util, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * Console helpers.
 */
public final class ConsoleUtil {

	private static final Object LOCK = new Object();
	private static boolean sSynchronized;

	private ConsoleUtil() {
	}

	/**
	 * Makes System.out and System.err write under one lock, flushing the other stream first, so that their
	 * output keeps its order on a shared console.
	 */
	public static void synchronizeErrAndOut() {
		synchronized (LOCK) {
			if (sSynchronized) {
				return;
			}
			sSynchronized = true;
			SynchronizedStream out = new SynchronizedStream(System.out);
			SynchronizedStream err = new SynchronizedStream(System.err);
			out.fOther = err;
			err.fOther = out;
			System.setOut(new PrintStream(out, true));
			System.setErr(new PrintStream(err, true));
		}
	}

	private static final class SynchronizedStream extends FilterOutputStream {

		private SynchronizedStream fOther;

		SynchronizedStream(OutputStream target) {
			super(target);
		}

		@Override
		public void write(int b) throws IOException {
			synchronized (LOCK) {
				fOther.out.flush();
				out.write(b);
			}
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			synchronized (LOCK) {
				fOther.out.flush();
				out.write(b, off, len);
			}
		}

		@Override
		public void flush() throws IOException {
			synchronized (LOCK) {
				out.flush();
			}
		}
	}
}

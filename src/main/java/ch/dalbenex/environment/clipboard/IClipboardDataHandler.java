/*
 * Declares a callback that receives a clipboard reader; DUMMY is a shared handler whose accept
 * does nothing.
 */
package ch.dalbenex.environment.clipboard;

public interface IClipboardDataHandler {

    public static final IClipboardDataHandler DUMMY = new Stub();

    public void accept(IClipboardReader clipboardReader);

    static class Stub implements IClipboardDataHandler {

        protected Stub() {
        }

        @Override
        public void accept(IClipboardReader clipboardReader) {
        }
    }
}

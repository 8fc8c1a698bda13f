/*
 * Pairs an object with a display text, so that toString returns that text while getWrappedObject
 * still gives back the object.
 */
package ch.dalbenex.environment.util;

public class ToStringWrapper<S> {

	private S fWrappedObject;
	private String fText;

	public ToStringWrapper(String text, S objectToWrap) {
		fText = text;
		fWrappedObject = objectToWrap;
	}

	public static <S> ToStringWrapper<S> wrap(String text, S objectToWrap) {
		return new ToStringWrapper<S>(text, objectToWrap);
	}

	public S getWrappedObject() {
		return fWrappedObject;
	}

	@Override
	public String toString() {
		return fText;
	}

}

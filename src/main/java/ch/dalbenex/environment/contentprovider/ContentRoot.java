/*
 * Singleton marker used as the context of providers whose content has no parent object.
 */
package ch.dalbenex.environment.contentprovider;

@SuppressWarnings("javadoc")
public class ContentRoot {

  public static final ContentRoot ROOT = new ContentRoot();

  private ContentRoot() {
    // No other instances allowed.
  }
}

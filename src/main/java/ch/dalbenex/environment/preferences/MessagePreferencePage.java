/*
 * Minimal preference page whose whole content is one label holding the text given at construction.
 * The first constructor argument becomes the page title.
 */
package ch.dalbenex.environment.preferences;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class MessagePreferencePage extends PreferencePage {
  private final String fText;
  
  public MessagePreferencePage(String title, String text) {
    super(title);
    fText = text;
  }

  @Override
  protected Control createContents(Composite parent) {
    Label label = new Label(parent, SWT.NONE);
    label.setText(fText);
    return label;
  }
}

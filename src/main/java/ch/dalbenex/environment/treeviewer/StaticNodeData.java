package ch.dalbenex.environment.treeviewer;

import org.eclipse.swt.graphics.Image;

/**
 * Fixed label and image data for a tree node.
 */
public class StaticNodeData  {

  private String fLabel;
  private Image fImage;
  
  /**
   * Label and image are stored as given; null is accepted and returned unchanged.
   */
  public StaticNodeData(String label, Image image) {
    fLabel= label;
    fImage= image;
  }

  public String getLabel() {
    return fLabel;
  }

  public Image getImage() {
    return fImage;
  }


}

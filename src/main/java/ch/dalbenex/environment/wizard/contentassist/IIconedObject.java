/*
 * Lets an object supply its own icon, which ContentProposalLabelProvider displays.
 */
package ch.dalbenex.environment.wizard.contentassist;

import ch.dalbenex.ui.widget.cache.IImageReference;

public interface IIconedObject {

    IImageReference getIcon();
}

/* Stand-in for the maker's library ch.dalbenex.ui, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.ui.widget.text.contentassist;

import ch.dalbenex.ui.widget.cache.IImageReference;

import javax.annotation.CheckForNull;

/** A proposal of a content assist: the text shown and its image. */
public interface IContentProposal {

	String getCaption();

	/** @return the image, or null */
	@CheckForNull
	IImageReference getImage();
}

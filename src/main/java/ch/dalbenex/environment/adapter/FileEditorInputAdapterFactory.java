/*
 * Unwraps a file editor input to its file and answers through FileAdapterFactory, so editor inputs
 * adapt like the files they show; any other object gets null.
 */
package ch.dalbenex.environment.adapter;

import ch.dalbenex.util.ObjectUtil;

import javax.annotation.CheckForNull;

import org.eclipse.ui.IFileEditorInput;

public class FileEditorInputAdapterFactory extends FileAdapterFactory {	

	@Override
	@CheckForNull
	public Object getAdapter(final Object adaptableObject, @SuppressWarnings("rawtypes") Class adapterType) {
		final IFileEditorInput fileEditorInput =  ObjectUtil.castOrNull(adaptableObject, IFileEditorInput.class);
		if (fileEditorInput == null) return null;
		
		return super.getAdapter(fileEditorInput.getFile(), adapterType);
	}
	
}

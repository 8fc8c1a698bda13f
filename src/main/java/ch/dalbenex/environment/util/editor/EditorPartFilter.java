/*
 * Accepts an editor only when it is an instance of the given type or one of its subtypes; a null
 * editor is rejected.
 */
package ch.dalbenex.environment.util.editor;

import ch.dalbenex.util.filter.IFilter;

import org.eclipse.ui.IEditorPart;

public class EditorPartFilter implements IFilter<IEditorPart> {
private Class<? extends IEditorPart> fEditorType;

public EditorPartFilter(Class<? extends IEditorPart> pEditorType) {
	fEditorType = pEditorType;
}

public boolean include(IEditorPart pEditorPart) {
	return fEditorType.isInstance(pEditorPart);
}
}

/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: visitor of the edit context kinds. */
package ch.dalbenex.core.undo;

public interface IEditContextVisitor<R> {

	R visit(GlobalEditContext globalEditContext);

	R visit(ScopeEditContext scopeEditContext);

	R visit(RootResourceEditContext rootResourceEditContext);
}

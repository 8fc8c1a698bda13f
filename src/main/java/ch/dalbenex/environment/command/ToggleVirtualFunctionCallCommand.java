/*
 * Sets, unsets or toggles the virtual flag of a selected function token. The command id decides
 * the mode: ids containing "togglevirtualfunctioncall" toggle, ids containing
 * "setvirtualfunctioncall" set, and any other id unsets. A function counts as non-virtual only
 * when a false virtual statement exists. Making it virtual removes that statement, and making it
 * non-virtual writes false. The change runs as a write job in the function's root-resource edit
 * context and is saved.
 */
package ch.dalbenex.environment.command;

import ch.dalbenex.core.PackagedResource;
import ch.dalbenex.core.Statement;
import ch.dalbenex.core.job.IReadJobExecutor;
import ch.dalbenex.core.job.Select;
import ch.dalbenex.core.job.Update;
import ch.dalbenex.core.job.WriteJob;
import ch.dalbenex.core.model.aspects.impl.BooleanLiteralAspect;
import ch.dalbenex.core.selector.token.IFunctionToken;
import ch.dalbenex.core.selector.token.IInstanceToken;
import ch.dalbenex.core.selector.token.TokenPackage;
import ch.dalbenex.core.undo.RootResourceEditContext;
import ch.dalbenex.core.update.IModifiable;
import ch.dalbenex.environment.EnvironmentPlugin;
import ch.dalbenex.environment.util.EnvironmentUtil;
import ch.dalbenex.util.NoResult;
import ch.dalbenex.util.ObjectUtil;

import javax.annotation.Nullable;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.handlers.HandlerUtil;

public class ToggleVirtualFunctionCallCommand extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		boolean setAsVirtual = event.getCommand().getId()
				.contains("setvirtualfunctioncall");
		boolean toggle = event.getCommand().getId()
				.contains("togglevirtualfunctioncall");

		ISelection currentSelection = HandlerUtil
				.getActiveMenuSelection(event);

		// Uses the current selection when the command is not run from a context menu.
		if (currentSelection == null) {
			currentSelection = HandlerUtil.getCurrentSelection(event);
		}

		IInstanceToken firstInstance = EnvironmentUtil.adaptSelectionOrNull(
				currentSelection, IInstanceToken.class);

		// A selected instance that is not a function leaves the command without effect.
		final IFunctionToken pkgFunctionToken = ObjectUtil.castOrNull(firstInstance, IFunctionToken.class);

		if (pkgFunctionToken == null) {
			return null;
		}


		// Only Boolean.FALSE counts as non-virtual, so null and TRUE both count as virtual, and
		// toggling either of them writes false.
		final boolean makeVirtual = Boolean.FALSE.equals(pkgFunctionToken.getVirtual());

		// A set/unset command does nothing if the function is already in the requested state
		if (!toggle && setAsVirtual != makeVirtual) {

			return null;

		}

		IReadJobExecutor executor = EnvironmentPlugin
				.getGlobalReadJobExecutor();
		final PackagedResource pkgFunction = Select.asPackagedResource(executor, pkgFunctionToken.getElementId());
		// Edits are scoped to the root resource that contains the function.
		RootResourceEditContext editContext = RootResourceEditContext.forAnyResource(executor, pkgFunction);

		EnvironmentPlugin.executeAndSave(editContext, new WriteJob<NoResult>() {

			@Nullable
			@Override
			protected NoResult doExecuteOn(IModifiable modifiable) {

				Statement functionVirtualStatement = Select
						.statementForAttributeOrNull(modifiable,
								TokenPackage.FunctionToken_virtual,
								pkgFunction.getResource());

				// Virtual is stored as the absence of the statement, not as a true literal.
				if (makeVirtual) {
					if (functionVirtualStatement != null) {
						Update.removeStatement(modifiable, functionVirtualStatement);
					}
				} else {
					// createOrModifyStatement updates an existing statement instead of adding a
					// second one.
					Update.createOrModifyStatement(modifiable,
							pkgFunction.getPackage(), pkgFunction.getResource(),
							TokenPackage.FunctionToken_virtual, BooleanLiteralAspect.FALSE);
				}

				return null;
			}
		});

		return null;
	}

}

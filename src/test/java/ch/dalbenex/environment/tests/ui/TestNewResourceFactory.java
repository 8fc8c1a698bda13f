package ch.dalbenex.environment.tests.ui;

import org.eclipse.swt.widgets.Shell;

import ch.dalbenex.core.CorePackage;
import ch.dalbenex.core.Literal;
import ch.dalbenex.core.Package;
import ch.dalbenex.core.PackagedResource;
import ch.dalbenex.core.Resource;
import ch.dalbenex.core.job.Update;
import ch.dalbenex.core.patch.CompositePatch;
import ch.dalbenex.core.job.WriteJob;
import ch.dalbenex.core.undo.RootResourceEditContext;
import ch.dalbenex.core.update.IModifiable;
import ch.dalbenex.environment.EnvironmentPlugin;
import ch.dalbenex.environment.wizard.resource.INewResourceContext;
import ch.dalbenex.environment.wizard.resource.IPostResourceCreationJob;
import ch.dalbenex.environment.wizard.resource.INewResourceFactory;

/**
 * The new-resource factory of the tests, registered through the RegisterService extension point of the tests
 * bundle as the maker's UI plug-in registers its wizard: makes a resource of the context's type and name proposal
 * in the context's package, then runs the context's post creation job.
 */
public class TestNewResourceFactory implements INewResourceFactory {

	@Override
	public PackagedResource createResource(Shell shell, INewResourceContext context) {
		Package pkg = context.getPlacement().getPackage();
		Resource node = new Resource();
		PackagedResource created = new PackagedResource(pkg, node);
		// Order matters: the node is created in the package, then given its name and type. The
		// post creation job runs last, so it sees both.
		EnvironmentPlugin.executeAndSave(new RootResourceEditContext(created), new WriteJob<Void>() {
			@Override
			protected Void doExecuteOn(IModifiable modifiable) {
				CompositePatch create = new CompositePatch();
				create.create(pkg, node);
				modifiable.applyPatch(create);
				Update.createOrModifyStatement(modifiable, pkg, node, CorePackage.NamedResource_name,
						new Literal(context.getNameProposal()));
				Update.createOrModifyStatement(modifiable, pkg, node, CorePackage.Resource_typeOf,
						context.getType().getResource());
				IPostResourceCreationJob job = context.getPostCreationJob();
				// The context may give no post creation job; the resource is then made with name
				// and type only.
				if (job != null) {
					job.executeOn(modifiable, node);
				}
				return null;
			}
		});
		return created;
	}
}

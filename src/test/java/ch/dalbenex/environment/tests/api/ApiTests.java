package ch.dalbenex.environment.tests.api;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import ch.dalbenex.core.CorePackage;
import ch.dalbenex.core.Literal;
import ch.dalbenex.core.Package;
import ch.dalbenex.core.PackagedResource;
import ch.dalbenex.core.Relationship;
import ch.dalbenex.core.Resource;
import ch.dalbenex.core.Statement;
import ch.dalbenex.core.id.NodeIdFactoryProvider;
import ch.dalbenex.core.job.Select;
import ch.dalbenex.core.job.Update;
import ch.dalbenex.core.job.WriteJob;
import ch.dalbenex.core.patch.CompositePatch;
import ch.dalbenex.core.patch.IStatementPosition;
import ch.dalbenex.core.undo.ScopeEditContext;
import ch.dalbenex.core.update.IModifiable;
import ch.dalbenex.environment.EnvironmentPlugin;
import ch.dalbenex.environment.tests.TestProjects;

/** Writes and waits of the API tests. */
final class ApiTests {

	private ApiTests() {
	}

	/** Creates a named class in the package through a saved write in the display thread, as an editor does. */
	static PackagedResource writeClass(Package pkg, String name) {
		Resource resource = new Resource();
		// Runs in the display thread and is saved at once, so the files change as after an editor
		// save.
		TestProjects.sync(() -> EnvironmentPlugin.executeAndSave(new ScopeEditContext(pkg.getScope()), new WriteJob<Void>("New Class") {
			@Override
			protected Void doExecuteOn(IModifiable modifiable) {
				// One patch creates the resource together with its type and name statements.
				CompositePatch patch = new CompositePatch();
				patch.create(pkg, resource);
				patch.add(new Statement(NodeIdFactoryProvider.instance().create(), pkg, resource, CorePackage.Resource_typeOf,
						CorePackage.Class, Relationship.USE), IStatementPosition.AT_END);
				patch.add(new Statement(NodeIdFactoryProvider.instance().create(), pkg, resource, CorePackage.NamedResource_name,
						new Literal(name), Relationship.USE), IStatementPosition.AT_END);
				modifiable.applyPatch(patch);
				return null;
			}
		}));
		return new PackagedResource(pkg, resource);
	}

	/** Renames the resource through a saved write in the display thread. */
	static void rename(PackagedResource resource, String name) {
		TestProjects.sync(() -> EnvironmentPlugin.executeAndSave(new ScopeEditContext(resource.getPackage().getScope()), new WriteJob<Void>("Rename") {
			@Override
			protected Void doExecuteOn(IModifiable modifiable) {
				Update.setSimpleName(modifiable, resource.getResource(), name);
				return null;
			}
		}));
	}

	/** Deletes the root resource (its statements and itself) through a saved write in the display thread. */
	static void delete(PackagedResource resource) {
		TestProjects.sync(() -> EnvironmentPlugin.executeAndSave(new ScopeEditContext(resource.getPackage().getScope()), new WriteJob<Void>("Delete") {
			@Override
			protected Void doExecuteOn(IModifiable modifiable) {
				// Collected into a list first, so the removals do not run while the statements are
				// still being read.
				List<Statement> statements = new ArrayList<>();
				Select.statements(modifiable, resource.getResource()).forPackage(resource.getPackage()).forEach(statements::add);
				for (Statement statement : statements) {
					Update.removeStatement(modifiable, statement);
				}
				// The resource itself is disposed only after its statements are removed.
				CompositePatch patch = new CompositePatch();
				patch.dispose(resource.getPackage(), resource.getResource());
				modifiable.applyPatch(patch);
				return null;
			}
		}));
	}

	/** Waits (at most 20 s, running the display's events) until the condition, read in the display thread, holds. */
	static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
		// Each check runs in the display thread. The test thread sleeps 50 ms between checks so
		// the display thread can do its pending work.
		long end = System.currentTimeMillis() + 20000;
		// An array, because the lambda cannot assign a local variable.
		boolean[] holds = new boolean[1];
		while (true) {
			TestProjects.sync(() -> holds[0] = condition.getAsBoolean());
			if (holds[0]) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting until " + what);
			}
			Thread.sleep(50);
		}
	}
}

/*
 * Feeds a ListViewer from InstancesForTypeContentProvider with the Class instances of one package.
 * It checks that a write and a deletion reach the viewer through the provider's change listener.
 * The shell, viewer, provider and listener handle are made on the display thread and kept in an
 * Object array. That lets the finally block remove the listener, then dispose the provider and the
 * shell, in that order.
 */
package ch.dalbenex.environment.tests.api;

import java.util.Arrays;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

import ch.dalbenex.core.CorePackage;
import ch.dalbenex.core.PackagedResource;
import ch.dalbenex.environment.contentprovider.InstancesForTypeContentProvider;
import ch.dalbenex.environment.tests.TestProjects;
import ch.dalbenex.ui.widget.contentprovider.IContentChangeListener;
import ch.dalbenex.ui.widget.viewer.ListContentProvider;
import ch.dalbenex.util.listener.IListenerHandle;

/** A view lists the classes of a package through the content provider and follows writes and deletions. */
public class ContentProviderTest {

	@Test
	public void aViewerFedByTheProviderShowsANewResourceAndDropsADeletedOne() throws Exception {
		IProject project = TestProjects.createDalbenexProject("content");
		PackagedResource customer = TestProjects.writeNamedResource(project, "a", "Customer", CorePackage.Class);
		TestProjects.waitForResource(customer);
		// The query pairs the package of Customer with the type Class, so the provider lists the
		// classes of that package.
		PackagedResource classesInA = new PackagedResource(customer.getPackage(), CorePackage.Class);
		Object[] ui = new Object[4];
		TestProjects.sync(() -> {
			Shell shell = new Shell();
			ListViewer viewer = new ListViewer(shell);
			viewer.setContentProvider(new ListContentProvider());
			InstancesForTypeContentProvider provider = new InstancesForTypeContentProvider();
			// Only the first content is set as input; later rows change only through the
			// listener's add and remove calls.
			viewer.setInput(provider.getContent(classesInA));
			ui[0] = shell;
			ui[1] = viewer;
			ui[2] = provider;
			ui[3] = provider.addContentChangeListener(new IContentChangeListener<PackagedResource, PackagedResource>() {
				@Override
				public void dataAdded(PackagedResource context, PackagedResource data) {
					viewer.add(data);
				}

				@Override
				public void dataRemoved(PackagedResource context, PackagedResource data) {
					viewer.remove(data);
				}
			});
		});
		ListViewer viewer = (ListViewer) ui[1];
		try {
			// Each check polls, because the rows change when the listener is told, not at once.
			ApiTests.waitUntil("the viewer shows Customer", () -> viewer.testFindItem(customer) != null);
			PackagedResource order = ApiTests.writeClass(customer.getPackage(), "Order");
			ApiTests.waitUntil("the viewer shows the new Order", () -> viewer.testFindItem(order) != null);
			ApiTests.delete(customer);
			// The row count of 1 also proves that Order is the only row left.
			ApiTests.waitUntil("the viewer drops the deleted Customer", () -> viewer.testFindItem(customer) == null
					&& Arrays.asList(viewer.getList().getItems()).size() == 1);
		} finally {
			TestProjects.sync(() -> {
				((IListenerHandle) ui[3]).remove();
				((InstancesForTypeContentProvider) ui[2]).dispose();
				((Shell) ui[0]).dispose();
			});
		}
	}
}

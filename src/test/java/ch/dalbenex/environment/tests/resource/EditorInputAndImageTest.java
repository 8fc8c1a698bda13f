/*
 * Checks that a RootResourceEditorInput survives the save and restore cycle the workbench uses.
 * Its persistable writes state into an XMLMemento, which is serialized to text, parsed back, and
 * given to the element factory registered under the persistable's factory id. The test then
 * compares resource and name. The image test builds overlay image references from one base icon
 * and checks which of them share a cached image.
 */
package ch.dalbenex.environment.tests.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.io.StringWriter;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.XMLMemento;
import org.junit.Test;

import ch.dalbenex.core.PackagedResource;
import ch.dalbenex.environment.editor.RootResourceEditorInput;
import ch.dalbenex.environment.image.AbstractOverlayIcon.OverlayPosition;
import ch.dalbenex.environment.image.OverlayIcon;
import ch.dalbenex.environment.tests.TestProjects;
import ch.dalbenex.environment.util.ImageUtil;
import ch.dalbenex.ui.widget.cache.IImageReference;

/** Issue 9: editor inputs are restored with the workbench; overlaid resource images come from the cache. */
public class EditorInputAndImageTest {

	@Test
	public void aSavedRootResourceEditorInputIsRestoredByItsRegisteredFactory() throws Exception {
		// Uses the shared project, built once however many test classes ask for it, which provides
		// sInvoice.
		ResourceJobs.createProject();
		PackagedResource invoice = ResourceJobs.sInvoice;
		IPersistableElement persistable = new RootResourceEditorInput(invoice).getPersistable();
		XMLMemento saved = XMLMemento.createWriteRoot("editor");
		persistable.saveState(saved);
		StringWriter xml = new StringWriter();
		// Writing to text and parsing it again tests the real XML round trip rather than reusing
		// the in-memory memento.
		saved.save(xml);

		IAdaptable[] restored = new IAdaptable[1];
		// The factory is looked up by the id the persistable itself reports, so an unregistered id
		// yields no factory and the test fails there.
		ResourceJobs.ui(() -> restored[0] = PlatformUI.getWorkbench().getElementFactory(persistable.getFactoryId())
				.createElement(restoreMemento(xml.toString())));
		// The message shows what was actually restored if it is of the wrong type.
		assertTrue(String.valueOf(restored[0]), restored[0] instanceof RootResourceEditorInput);
		assertEquals(invoice, ((RootResourceEditorInput) restored[0]).getResource());
		assertEquals("Invoice", ((RootResourceEditorInput) restored[0]).getName());
	}

	/**
	 * Turns the checked exception of parsing into an AssertionError so the call fits inside a
	 * Runnable lambda.
	 */
	private static XMLMemento restoreMemento(String xml) {
		try {
			return XMLMemento.createReadRoot(new StringReader(xml));
		}
		catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void overlaidImagesAreDrawnOnceAndSharedFromTheCache() {
		ResourceJobs.ui(() -> {
			ImageDescriptor base = ImageUtil.getImageDescriptor("/icons/as_icon_default.gif");
			IImageReference plain = ImageUtil.getImageReference(base);
			IImageReference error = ImageUtil.toImageReference(OverlayIcon.createSimpleOverlayIcon(base, OverlayPosition.BOTTOM_LEFT, ImageUtil.ERROR_OVERLAY));
			// Built separately with the same base, position and overlay as error, so the two
			// references may only share an image through the cache.
			IImageReference error2 = ImageUtil.toImageReference(OverlayIcon.createSimpleOverlayIcon(base, OverlayPosition.BOTTOM_LEFT, ImageUtil.ERROR_OVERLAY));
			IImageReference warning = ImageUtil.toImageReference(OverlayIcon.createSimpleOverlayIcon(base, OverlayPosition.BOTTOM_LEFT, ImageUtil.WARNING_OVERLAY));
			IImageReference isNew = ImageUtil.getImageReference(base, ImageUtil.getNewOverlay());
			IImageReference[] all = { plain, error, error2, warning, isNew };
			// Each reference is acquired before getSharedResource is read and disposed in the
			// finally block, so a failed assertion still releases them all.
			for (IImageReference reference : all) {
				reference.acquire();
			}
			try {
				assertSame(error.getSharedResource(), error2.getSharedResource());
				assertNotSame(error.getSharedResource(), warning.getSharedResource());
				// The new-item overlay, although also on the base icon, must give an image
				// different from both the error-overlaid one and the plain one.
				assertNotSame(error.getSharedResource(), isNew.getSharedResource());
				assertNotSame(plain.getSharedResource(), isNew.getSharedResource());
			}
			finally {
				for (IImageReference reference : all) {
					reference.dispose();
				}
			}
		});
	}
}

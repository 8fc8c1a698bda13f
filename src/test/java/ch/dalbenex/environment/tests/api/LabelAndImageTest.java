/*
 * Checks the text and image that ResourceLabelProvider gives an instance whose class carries an
 * icon. Two solid-colour PNGs are written into the project, the class Shape gets one of them as
 * its classIcon, and Circle, an instance of Shape, is labelled and its image sampled. A
 * ResourceImageObserver records image-change notices in a concurrent set. After the icon is
 * switched, the test polls that set before it samples again. Label reads and sampling run on the
 * display thread through text and centre, and the finally block removes the observer and disposes
 * the provider.
 */
package ch.dalbenex.environment.tests.api;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.junit.Test;

import ch.dalbenex.core.CorePackage;
import ch.dalbenex.core.INode;
import ch.dalbenex.core.Literal;
import ch.dalbenex.core.PackagedResource;
import ch.dalbenex.core.Resource;
import ch.dalbenex.core.job.Update;
import ch.dalbenex.core.job.WriteJob;
import ch.dalbenex.core.undo.ScopeEditContext;
import ch.dalbenex.core.update.IModifiable;
import ch.dalbenex.environment.EnvironmentPlugin;
import ch.dalbenex.environment.image.IResourceImageListener;
import ch.dalbenex.environment.image.ResourceImageObserver;
import ch.dalbenex.environment.label.ResourceLabelProvider;
import ch.dalbenex.environment.session.IGuiReadSession;
import ch.dalbenex.environment.tests.TestProjects;
import ch.dalbenex.util.listener.IListenerHandle;

/** A view labels a resource "<name> - <namespace>" with the icon of its class, and follows renames and icon changes. */
public class LabelAndImageTest {

	@Test
	public void aResourceLabelAndImageFollowItsNameAndClassIcon() throws Exception {
		IProject project = TestProjects.createDalbenexProject("label");
		// The icon files are written first, so the classIcon paths set later point to existing
		// files.
		writeIcon(project, "icons/red.png", 0xFF0000);
		writeIcon(project, "icons/blue.png", 0x0000FF);
		PackagedResource shape = TestProjects.writeNamedResource(project, "t", "Shape", CorePackage.Class);
		PackagedResource circle = TestProjects.writeNamedResource(project, "a.b", "Circle", (Resource) shape.getResource());
		TestProjects.waitForResource(shape);
		TestProjects.waitForResource(circle);
		setClassIcon(shape, "icons/red.png");

		Set<INode> imageChanged = ConcurrentHashMap.newKeySet();
		Object[] ui = new Object[2];
		TestProjects.sync(() -> {
			ui[0] = new ResourceLabelProvider();
			ui[1] = ResourceImageObserver.create((IGuiReadSession) EnvironmentPlugin.getGuiSessionProvider().getReadSessionGlobal(),
					new IResourceImageListener() {
						@Override
						public void notifyImageChanged(INode node) {
							imageChanged.add(node);
						}

						@Override
						public void notifyAllImagesChanged() {
							// A change of all images is recorded under CorePackage.Class; the wait
							// below looks only for the instance, so this entry does not end it.
							imageChanged.add(CorePackage.Class);
						}
					});
		});
		ResourceLabelProvider labels = (ResourceLabelProvider) ui[0];
		try {
			// The label is the simple name, then " - ", then the package: Circle in package a.b
			// gives "Circle - a.b".
			assertEquals("Circle - a.b", text(labels, circle));
			// red.png was filled with 0xFF0000, which reads back as RGB(255, 0, 0).
			assertEquals(new RGB(255, 0, 0), centre(labels, circle));

			ApiTests.rename(circle, "Disc");
			assertEquals("Disc - a.b", text(labels, circle));

			setClassIcon(shape, "icons/blue.png");
			// The notice must name the instance, even though the statement that changed belongs to
			// its class Shape.
			ApiTests.waitUntil("the image of the instance changed", () -> imageChanged.contains(circle.getResource()));
			assertEquals(new RGB(0, 0, 255), centre(labels, circle));
		} finally {
			TestProjects.sync(() -> {
				((IListenerHandle) ui[1]).remove();
				labels.dispose();
			});
		}
	}

	/**
	 * Runs getText on the display thread and carries the string out through a one-element array.
	 */
	private static String text(ResourceLabelProvider labels, PackagedResource resource) {
		String[] text = new String[1];
		TestProjects.sync(() -> text[0] = labels.getText(resource));
		return text[0];
	}

	/** The colour in the middle of the resource's image. */
	private static RGB centre(ResourceLabelProvider labels, PackagedResource resource) {
		// Builds an image from the descriptor and reads pixel (8, 8) of the 16×16 icon through its
		// palette. It then disposes the image, so nothing is left allocated per call.
		RGB[] rgb = new RGB[1];
		TestProjects.sync(() -> {
			ImageDescriptor descriptor = labels.getImageDescriptor(resource);
			Image image = descriptor.createImage();
			ImageData data = image.getImageData();
			rgb[0] = data.palette.getRGB(data.getPixel(8, 8));
			image.dispose();
		});
		return rgb[0];
	}

	private static void setClassIcon(PackagedResource type, String path) {
		// Writes Class_classIcon on the type, or replaces it, as a saved write in the scope of the
		// type's package.
		TestProjects.sync(() -> EnvironmentPlugin.executeAndSave(new ScopeEditContext(type.getPackage().getScope()), new WriteJob<Void>("Class Icon") {
			@Override
			protected Void doExecuteOn(IModifiable modifiable) {
				Update.createOrModifyStatement(modifiable, type.getPackage(), type.getResource(), CorePackage.Class_classIcon, new Literal(path));
				return null;
			}
		}));
	}

	private static void writeIcon(IProject project, String path, int rgb) throws Exception {
		// A 24-bit direct palette with masks 0xFF0000, 0xFF00 and 0xFF stores each int as red,
		// green and blue bytes: 0x0000FF becomes RGB(0, 0, 255).
		ImageData data = new ImageData(16, 16, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
		for (int x = 0; x < 16; x++) {
			for (int y = 0; y < 16; y++) {
				data.setPixel(x, y, rgb);
			}
		}
		ImageLoader loader = new ImageLoader();
		loader.data = new ImageData[] { data };
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		loader.save(out, SWT.IMAGE_PNG);
		// Creating a folder that exists fails, so the second icon reuses the folder the first one
		// made.
		if (!project.getFolder("icons").exists()) {
			project.getFolder("icons").create(true, true, null);
		}
		project.getFile(path).create(new ByteArrayInputStream(out.toByteArray()), true, null);
	}
}

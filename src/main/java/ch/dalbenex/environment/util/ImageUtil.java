/*
 * Collects static helpers that turn icon paths and descriptors into cached image references, build
 * overlay arrays for the "new" decoration, pass resource image requests to the environment
 * plugin's resource image provider, and write SWT image data to files or streams. A path goes
 * through getImageDescriptor to a descriptor. It may then be wrapped in an OverlayIcon, and
 * finally goes through toImageReference into the plugin's image cache. The plugin's default
 * instance is looked up on each call rather than stored. The static descriptor fields are built
 * when the class is first loaded, so loading it needs the plugin and the workbench to be
 * available.
 */
package ch.dalbenex.environment.util;

import ch.dalbenex.core.INode;
import ch.dalbenex.core.job.IReadJobExecutor;
import ch.dalbenex.environment.EnvironmentPlugin;
import ch.dalbenex.environment.image.AbstractOverlayIcon;
import ch.dalbenex.environment.image.ClassImageDescriptor;
import ch.dalbenex.environment.image.OverlayIcon;
import ch.dalbenex.ui.widget.cache.IImageReference;
import ch.dalbenex.ui.widget.cache.ResourceReference;

import java.io.OutputStream;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * A class containing constants and utility functions to create and work with images
 */
public class ImageUtil {

    /**
     * These descriptors are resolved once, at class initialization; INFO_OVERLAY comes from the
     * workbench's shared images, so PlatformUI must already have a running workbench.
     */
    public static final ImageDescriptor ERROR_OVERLAY = getImageDescriptor("/icons/as_icon_error_overlay.gif");
    public static final ImageDescriptor WARNING_OVERLAY = getImageDescriptor("/icons/as_icon_warning_overlay.gif");
    public static final ImageDescriptor INFO_OVERLAY = PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_OBJS_INFO_TSK);

    private ImageUtil() {
        /* Hide util class constructor */
    }

    public static IImageReference getImageForResource(IReadJobExecutor job, INode resource) {
        return getEnvironmentPlugin().getResourceImageProvider().getImageForResource(job, resource);
    }

    public static ImageDescriptor getImageDescriptorForResource(IReadJobExecutor job, INode resource) {
        return getEnvironmentPlugin().getResourceImageProvider().getImageDescriptorForResource(job, resource);
    }

    public static final ImageDescriptor LITERAL_ICON = getImageDescriptor("/icons/model/literal.png");

    /**
     * Returns a four-slot array indexed by overlay position ordinal, and slots that are not set
     * stay null. The class overlay goes into the slot named by
     * ClassImageDescriptor.CLASS_OVERLAY_POSITION and the new marker into TOP_RIGHT; if both name
     * the same index, the later assignment, the new marker, wins.
     */
    public static ImageDescriptor[][] getNewClassOverlays() {
        ImageDescriptor[][] result = new ImageDescriptor[4][];
        int topRight = AbstractOverlayIcon.OverlayPosition.TOP_RIGHT.ordinal();
        result[ClassImageDescriptor.CLASS_OVERLAY_POSITION] = ClassImageDescriptor.CLASS_OVERLAY;
        result[topRight] = new ImageDescriptor[] { getImageReference("/icons/as_icon_new_overlay.png").getDescriptor() };

        return result;
    }

    /**
     * Same four-slot layout as getNewClassOverlays, but only the TOP_RIGHT slot is filled; a new
     * array is built on each call.
     */
    public static ImageDescriptor[][] getNewOverlay() {
        ImageDescriptor[][] result = new ImageDescriptor[4][];
        result[AbstractOverlayIcon.OverlayPosition.TOP_RIGHT.ordinal()] = new ImageDescriptor[] { getImageReference("/icons/as_icon_new_overlay.png").getDescriptor() };
        return result;
    }

    public static IImageReference getImageReference(ImageDescriptor imageDescriptor) {
        return toImageReference(imageDescriptor);
    }

    public static IImageReference getImageReference(String imagePath) {
        return toImageReference(getImageDescriptor(imagePath));
    }
    
    public static IImageReference getImageReference(String imagePath, ImageDescriptor[][] overlays) {
        return getImageReference(getImageDescriptor(imagePath), overlays);
    }

    /**
     * The base image and all overlays are composed into one OverlayIcon descriptor, which is then
     * cached like any other descriptor.
     */
    public static IImageReference getImageReference(ImageDescriptor base, ImageDescriptor[][] overlays) {
        return toImageReference(new OverlayIcon(base, overlays));
    }
    
    /**
     * Every reference-producing helper here ends in this method: the descriptor is registered with
     * the plugin's image cache, and the plugin's error icon is passed along with it.
     */
    public static IImageReference toImageReference(ImageDescriptor imageDescriptor) {
        return ResourceReference.createReference(getEnvironmentPlugin().getImageCache(), imageDescriptor, getEnvironmentPlugin().getErrorIcon());
    }

    public static ImageDescriptor getImageDescriptor(String imagePath) {
        // The path is resolved inside the bundle with the fixed plugin id;
        // imageDescriptorFromPlugin may yield null when no such image is found.
        return AbstractUIPlugin.imageDescriptorFromPlugin("ch.dalbenex.environment", imagePath);
    }

    /**
     * @return Does not cache or return an overlaid image; does not use a prefetched image.
     */
    public static IImageReference getImageForResourcePlain(IReadJobExecutor readJobExecutor, INode resource) {
        return getEnvironmentPlugin().getResourceImageProvider().getImageForResourcePlain(readJobExecutor, resource);
    }

    public static IImageReference getNewImageForClass(IReadJobExecutor readJobExecutor, INode iNode) {
        return toImageReference(getNewImageDescriptorForClass(readJobExecutor, iNode));
    }

    /**
     * Starts from the plain provider image, which per its documentation is neither cached nor
     * overlaid, and layers the class and new overlays on it; nothing is cached until
     * getNewImageForClass converts the result.
     */
    public static ImageDescriptor getNewImageDescriptorForClass(IReadJobExecutor readJobExecutor, INode iNode) {
        IImageReference baseImage = getEnvironmentPlugin().getResourceImageProvider().getImageForResourcePlain(readJobExecutor, iNode);
        return new OverlayIcon(baseImage.getDescriptor(), ImageUtil.getNewClassOverlays());
    }

    private static final EnvironmentPlugin getEnvironmentPlugin() {
        return EnvironmentPlugin.getDefault();
    }

    /**
     * Both parameters are ignored; every literal gets a reference to the same LITERAL_ICON.
     */
    public static IImageReference getImageForLiteral(IReadJobExecutor readJobExecutor, INode literalRange) {
        return getImageReference(LITERAL_ICON);

    }

    /**
     * ImageLoader saves the frames in its data array, so a one-element array writes a single
     * image.
     */
    private static ImageLoader createImageLoader(ImageData imgData) {

        ImageLoader loader = new ImageLoader();
        loader.data = new ImageData[] { imgData };

        return loader;
    }

    /**
     * Saves an SWT <code>ImageData</code> to disk <br>
     * image format will be derived from the file extension(.jpg, .png, .bmp etc..)
     * 
     * @param imgData
     *            image to be saved
     * @param filePath
     *            target path
     */
    public static void saveImage(ImageData imgData, String filePath) {
        // The format is picked from the file suffix, and the work is then passed to the overload
        // that takes an explicit format.
        int imgFormat = getImageFormatFromExtension(filePath);
        saveImage(imgData, filePath, imgFormat);
    }

    /**
     * Saves an SWT <code>ImageData</code> to disk match an image format
     * 
     * @param imgData
     *            image to be saved
     * @param filename
     *            target path
     * @param format
     *            image format, eg: SWT.JPEG, SWT.PNG, SWT.BMP
     */
    public static void saveImage(ImageData imgData, String filename, int format) {
        createImageLoader(imgData).save(filename, format);
    }

    /**
     * Suffixes are matched case-sensitively, so "photo.JPG", or a path with no listed suffix,
     * falls through to PNG; ".rle" selects run-length-encoded BMP, and both the short and long
     * spellings of JPEG and TIFF are accepted.
     */
    public static int getImageFormatFromExtension(String filePath) {
        int imgFormat;

        if (filePath.endsWith(".bmp"))
            imgFormat = SWT.IMAGE_BMP;
        else if (filePath.endsWith(".rle"))
            imgFormat = SWT.IMAGE_BMP_RLE;
        else if (filePath.endsWith(".png"))
            imgFormat = SWT.IMAGE_PNG;
        else if (filePath.endsWith(".gif"))
            imgFormat = SWT.IMAGE_GIF;
        else if (filePath.endsWith(".jpg"))
            imgFormat = SWT.IMAGE_JPEG;
        else if (filePath.endsWith(".jpeg"))
            imgFormat = SWT.IMAGE_JPEG;
        else if (filePath.endsWith(".tif"))
            imgFormat = SWT.IMAGE_TIFF;
        else if (filePath.endsWith(".tiff"))
            imgFormat = SWT.IMAGE_TIFF;
        else if (filePath.endsWith(".ico"))
            imgFormat = SWT.IMAGE_ICO;
        else
            imgFormat = SWT.IMAGE_PNG;
        return imgFormat;
    }

    /**
     * Writes an SWT <code>ImageData</code> to an <code>OutputStream</code>, match an image format
     * 
     * @param imgData
     *            image to be saved
     * @param out
     *            stream to write to
     * @param format
     *            image format, eg: SWT.JPEG, SWT.PNG, SWT.BMP
     */
    public static void saveImage(ImageData imgData, OutputStream out, int format) {
        createImageLoader(imgData).save(out, format);
    }

}

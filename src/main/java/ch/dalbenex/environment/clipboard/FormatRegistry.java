/*
 * Keeps two lookup tables for clipboard conversion: for each output class, the formats it can be
 * turned into and a converter for each class-and-format pair; for each input class, the formats it
 * can be built from and the matching converter. Each registration call fills both tables at once,
 * so a format listed by getFormats has a converter reachable through convert with the same class.
 * Lookups use the exact runtime or requested class, not supertypes. loadExtensions fills a storage
 * from the default provider first, then from each provider contributed to the extension point.
 */
package ch.dalbenex.environment.clipboard;

import static ch.dalbenex.util.ObjectUtil.castIgnoreWarning;
import static ch.dalbenex.util.collection.immutable.ImmutableCollections.asOrderedSet;
import static ch.dalbenex.util.collection.persistent.PersistentCollections.emptyMultiMapOrdered;

import ch.dalbenex.eclipse.util.extension.EquinoxExtensionPointUtil;
import ch.dalbenex.environment.clipboard.content.DefaultClipboardFormatProvider;
import ch.dalbenex.util.Assert;
import ch.dalbenex.util.ObjectCreationException;
import ch.dalbenex.util.collection.HashMap;
import ch.dalbenex.util.collection.IMap;
import ch.dalbenex.util.collection.IOrderedSet;
import ch.dalbenex.util.collection.MultiKey.MultiKey2;
import ch.dalbenex.util.collection.persistent.IPersistentMultiMapOrdered;
import ch.dalbenex.util.extension.IExtensionHandler;

import javax.annotation.CheckForNull;

public class FormatRegistry implements IFormatRegistry, IFormatStorage {

    /**
     * Identifier of the extension point scanned by loadFormatsFromExtensionPoint; the next
     * constant names the contributed elements read from it.
     */
    private static final String REGISTER_CLIPBOARD_FORMAT_PROVIDER = "ch.dalbenex.environment.ClipboardFormatProvider";

    private static final String CLIPBOARD_FORMAT_PROVIDER = "ClipboardFormatProvider";

    /**
     * Attribute of each contributed element that names the provider class to instantiate.
     */
    private static final String CLASS_ATTRIBUTE = "class";

    /**
     * Converters keyed by the pair of output class and the format they produce; read by
     * convert(content, format).
     */
    private final IMap<MultiKey2<Class<?>, IFormat<?>>, IOutputFormatConverter<?, ?>> fOutput2FormatConverter;

    /**
     * Converters keyed by the pair of target input class and the format they read; read by
     * convert(data, format, outputClass).
     */
    private final IMap<MultiKey2<Class<?>, IFormat<?>>, IInputFormatConverter<?, ?>> fInput2FormatConverter;

    /**
     * Persistent map, so each registration builds a new map and assigns it back to the field
     * instead of changing this one.
     */
    private IPersistentMultiMapOrdered<Class<? extends IClipboardOutput>, IFormat<?>> fOutput2Formats = emptyMultiMapOrdered();

    private IPersistentMultiMapOrdered<Class<? extends IClipboardInput>, IFormat<?>> fInput2Formats = emptyMultiMapOrdered();

    public FormatRegistry() {
        fOutput2FormatConverter = new HashMap<>();
        fInput2FormatConverter = new HashMap<>();
    }

    @Override
    public <T extends IClipboardOutput> void registerOutputTypeFormat(Class<T> type, IOutputFormatConverter<T, ?> formatter) {
        // Records the format for the type here and the converter for the pair on the next line,
        // keeping both tables in step.
        fOutput2Formats = fOutput2Formats.put(type, formatter.getFormat());
        fOutput2FormatConverter.put(new MultiKey2<Class<?>, IFormat<?>>(type, formatter.getFormat()), formatter);
    }

    @Override
    public <T extends IClipboardInput> void registerInputTypeFormat(Class<T> type, IInputFormatConverter<?, T> formatter) {
        fInput2Formats = fInput2Formats.put(type, formatter.getFormat());
        fInput2FormatConverter.put(new MultiKey2<Class<?>, IFormat<?>>(type, formatter.getFormat()), formatter);
    }

    @Override
    public IOrderedSet<IFormat<?>> getFormats(IClipboardOutput input) {
        // Uses the exact runtime class of the argument: an instance of a subclass finds only
        // formats registered for that subclass itself.
        return asOrderedSet(fOutput2Formats.get(input.getClass()));
    }

    @Override
    public <T extends IClipboardData<T>> T convert(IClipboardOutput content, IFormat<T> format) {
        final Class<? extends IClipboardOutput> inputClass = content.getClass();
        // The key is the content's runtime class plus the requested format, matching the key
        // stored by registerOutputTypeFormat; the cast to the typed converter is unchecked.
        final IOutputFormatConverter<IClipboardOutput, T> formatter = castIgnoreWarning(fOutput2FormatConverter.get(new MultiKey2<Class<?>, IFormat<?>>(inputClass, format)));
        if (formatter == null) {
            // An unregistered class-and-format pair ends here instead of returning null.
            throw Assert.fail("no outputformatconverter found for " + inputClass + " - " + format);
        }
        return castIgnoreWarning(formatter.convert(content));
    }

    @Override
    public IOrderedSet<IFormat<?>> getFormats(Class<? extends IClipboardInput> outputClass) {
        return asOrderedSet(fInput2Formats.get(outputClass));

    }

    @Override
    public <T extends IClipboardData<T>, O extends IClipboardInput> O convert(T data, IFormat<T> format, Class<O> outputClass) {
        // Keyed by the requested target class, not the data's class: a converter registered for
        // Foo.class with format F is found by convert(data, F, Foo.class).
        final IInputFormatConverter<T, O> formatter = castIgnoreWarning(fInput2FormatConverter.get(new MultiKey2<Class<?>, IFormat<?>>(outputClass, format)));
        if (formatter == null) {
            throw Assert.fail("no inputformatconverter found for " + outputClass + " - " + format);
        }
        return castIgnoreWarning(formatter.convert(data));
    }

    public static void loadExtensions(final IFormatStorage formatStorage) {
        new DefaultClipboardFormatProvider().registerResourceFormats(formatStorage);
        loadFormatsFromExtensionPoint(formatStorage);
    }

    private static void loadFormatsFromExtensionPoint(final IFormatStorage formatStorage) {
        EquinoxExtensionPointUtil.loadFromExtension(REGISTER_CLIPBOARD_FORMAT_PROVIDER, CLIPBOARD_FORMAT_PROVIDER, new IExtensionHandler() {
            @Override
            public boolean loadFromDesciption(IExtensionElement element) {
                // Null when the class could not be created; that element is then skipped.
                final IClipboardFormatProvider formatProvider = getClipboardFormatProvider(element);
                if (formatProvider != null) {
                    formatProvider.registerResourceFormats(formatStorage);
                }
                // Returns true for every element, including skipped ones.
                return true;
            }

            @CheckForNull
            private IClipboardFormatProvider getClipboardFormatProvider(IExtensionElement element) {
                try {
                    return (IClipboardFormatProvider) element.createExecutableExtension(CLASS_ATTRIBUTE);
                } catch (ObjectCreationException e) {
                    // Creation failures are only logged at info level, so one failing contribution
                    // does not stop the remaining ones from loading.
                    Assert.logInfo(e);
                    return null;
                }
            }
        });
    }
}

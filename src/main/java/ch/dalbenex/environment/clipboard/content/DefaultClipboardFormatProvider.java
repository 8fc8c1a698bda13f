/*
 * Registers the content package's clipboard converters with a format storage in one pass. Output
 * converters turn resource, literal and text outputs into a resource-data list, a literal list or
 * plain StringData, and each converter names the format its result belongs to. Input converters go
 * the other way, from clipboard data to the list or string type a paste asks for. All list
 * conversions share the two public static format instances, and every plain-text conversion goes
 * through StringDataFormat.INSTANCE.
 */
package ch.dalbenex.environment.clipboard.content;

import ch.dalbenex.core.Literal;
import ch.dalbenex.environment.clipboard.IClipboardFormatProvider;
import ch.dalbenex.environment.clipboard.IFormat;
import ch.dalbenex.environment.clipboard.IFormatStorage;
import ch.dalbenex.environment.clipboard.IInputFormatConverter;
import ch.dalbenex.environment.clipboard.IOutputFormatConverter;
import ch.dalbenex.environment.clipboard.content.node.LiteralListFormat;
import ch.dalbenex.environment.clipboard.content.node.LiteralListTransfer;
import ch.dalbenex.environment.clipboard.content.node.LiteralListTransfer.LiteralList;
import ch.dalbenex.environment.clipboard.content.node.LiteralOutput;
import ch.dalbenex.environment.clipboard.content.node.ResourceData;
import ch.dalbenex.environment.clipboard.content.node.ResourceDataListFormat;
import ch.dalbenex.environment.clipboard.content.node.ResourceDataListTransfer;
import ch.dalbenex.environment.clipboard.content.node.ResourceDataListTransfer.ResourceDataList;
import ch.dalbenex.environment.clipboard.content.node.ResourceOutput;
import ch.dalbenex.util.ObjectUtil;
import ch.dalbenex.util.character.StringUtil;

public class DefaultClipboardFormatProvider implements IClipboardFormatProvider {
	/**
	 * One class loader is resolved once and handed to both list formats, so they are built against
	 * the same loader.
	 */
	private static final ClassLoader CLASSLOADER = ObjectUtil.getClassLoader(DefaultClipboardFormatProvider.class);
	/**
	 * Public and static so that these converters and other code refer to the same format objects;
	 * every converter below returns one of these two or StringDataFormat.INSTANCE.
	 */
	public static final ResourceDataListFormat RESOURCEDATALIST_FORMAT = new ResourceDataListFormat(CLASSLOADER);
	public static final LiteralListFormat LITERALLIST_FORMAT = new LiteralListFormat(CLASSLOADER);

	@Override
	@SuppressWarnings("unused")
    public void registerResourceFormats(final IFormatStorage formatStorage) {
		// Maps a resource output to a one-entry resource-data list that carries its read executor,
		// package, resource and the result of cut().
		IOutputFormatConverter<ResourceOutput, ResourceDataListTransfer.ResourceDataList> resourceDataListConverter = new IOutputFormatConverter<ResourceOutput, ResourceDataListTransfer.ResourceDataList>() {
			@Override
			public IFormat<ResourceDataList> getFormat() {
				return RESOURCEDATALIST_FORMAT;
			}

			@Override
			public ResourceDataList convert(ResourceOutput output) {
				ResourceDataList resourceDataList = new ResourceDataList();
				resourceDataList.add(new ResourceData(output.getReadJobExecutor(), output.getPackage(), output.getResource(), output.cut()));
				return resourceDataList;
			}
		};
		// Resource output as a literal list holding only the resource id text; the package and
		// executor are dropped.
		IOutputFormatConverter<ResourceOutput, LiteralListTransfer.LiteralList> resourceAsString = new IOutputFormatConverter<ResourceOutput, LiteralListTransfer.LiteralList>() {
			@Override
			public IFormat<LiteralListTransfer.LiteralList> getFormat() {
				return LITERALLIST_FORMAT;
			}

			@Override
			public LiteralListTransfer.LiteralList convert(@SuppressWarnings("hiding") ResourceOutput output) {
				LiteralListTransfer.LiteralList literalList = new LiteralListTransfer.LiteralList();
				literalList.add(new Literal(output.getResource().getId().toString()));
				return literalList;
			}
		};
		// The same id text as plain clipboard text; fromDalbenex only turns \n into the platform
		// separator, so an id without line breaks passes unchanged.
		IOutputFormatConverter<ResourceOutput, StringData> idAsString = new IOutputFormatConverter<ResourceOutput, StringData>() {
			@Override
			public IFormat<StringData> getFormat() {
				return StringDataFormat.INSTANCE;
			}

			@Override
			public StringData convert(@SuppressWarnings("hiding") ResourceOutput output) {
				return StringData.fromDalbenex(output.getResource().getId().toString());
			}
		};
		IOutputFormatConverter<LiteralOutput, StringData> literalAsString = new IOutputFormatConverter<LiteralOutput, StringData>() {
			@Override
			public IFormat<StringData> getFormat() {
				return StringDataFormat.INSTANCE;
			}

			@Override
			public StringData convert(@SuppressWarnings("hiding") LiteralOutput output) {
				return StringData.fromDalbenex(output.getLiteral().toString());
			}
		};
		// fromUnknown, unlike fromDalbenex, rewrites every match of StringUtil's newline pattern,
		// because the line endings of this text are not known to be \n.
		IOutputFormatConverter<TextOutput, StringData> textAsString = new IOutputFormatConverter<TextOutput, StringData>() {
			@Override
			public IFormat<StringData> getFormat() {
				return StringDataFormat.INSTANCE;
			}

			@Override
			public StringData convert(@SuppressWarnings("hiding") TextOutput output) {
				return StringData.fromUnknown(output.getText());
			}
		};
		IOutputFormatConverter<LiteralOutput, LiteralListTransfer.LiteralList> literalDataListConverter = new IOutputFormatConverter<LiteralOutput, LiteralListTransfer.LiteralList>() {
			@Override
			public IFormat<LiteralListTransfer.LiteralList> getFormat() {
				return LITERALLIST_FORMAT;
			}

			@Override
			public LiteralListTransfer.LiteralList convert(LiteralOutput output) {
				LiteralListTransfer.LiteralList literalList = new LiteralListTransfer.LiteralList();
				literalList.add(output.getLiteral());
				return literalList;
			}
		};
		IOutputFormatConverter<TextOutput, LiteralListTransfer.LiteralList> textAsLiteral = new IOutputFormatConverter<TextOutput, LiteralListTransfer.LiteralList>() {
			@Override
			public IFormat<LiteralListTransfer.LiteralList> getFormat() {
				return LITERALLIST_FORMAT;
			}

			@Override
			public LiteralListTransfer.LiteralList convert(TextOutput output) {
				LiteralListTransfer.LiteralList literalList = new LiteralListTransfer.LiteralList();
				// Platform separators become \n, so where the separator is \r\n the text "a\r\nb"
				// is stored as the literal "a\nb"; other line endings are left as they are.
				literalList.add(new Literal(output.getText().replace(StringUtil.PLATFORM_LINESEPARATOR, "\n")));
				return literalList;
			}
		};

		// Output side: ResourceOutput gets three converters, and LiteralOutput and TextOutput get
		// two each, one per target format.
		formatStorage.registerOutputTypeFormat(ResourceOutput.class, resourceDataListConverter);
		formatStorage.registerOutputTypeFormat(LiteralOutput.class, literalDataListConverter);
		formatStorage.registerOutputTypeFormat(ResourceOutput.class, resourceAsString);
		formatStorage.registerOutputTypeFormat(ResourceOutput.class, idAsString);
		formatStorage.registerOutputTypeFormat(LiteralOutput.class, literalAsString);
		formatStorage.registerOutputTypeFormat(TextOutput.class, textAsString);
		formatStorage.registerOutputTypeFormat(TextOutput.class, textAsLiteral);
		// Input side: the resource-data list already is the wanted type, so it is returned
		// unchanged.
		IInputFormatConverter<ResourceDataList, ResourceDataListTransfer.ResourceDataList> resourceData = new IInputFormatConverter<ResourceDataList, ResourceDataListTransfer.ResourceDataList>() {
			@Override
			public IFormat<ResourceDataList> getFormat() {
				return RESOURCEDATALIST_FORMAT;
			}

			@Override
			public ResourceDataList convert(ResourceDataList data) {
				return data;
			}
		};
		formatStorage.registerInputTypeFormat(ResourceDataListTransfer.ResourceDataList.class,
				resourceData);
		// Literal lists read from the clipboard are likewise passed through as they are.
		IInputFormatConverter<LiteralListTransfer.LiteralList, LiteralListTransfer.LiteralList> literalListConverter = new IInputFormatConverter<LiteralList, LiteralListTransfer.LiteralList>() {
			@Override
			public IFormat<LiteralListTransfer.LiteralList> getFormat() {
				return LITERALLIST_FORMAT;
			}

			@Override
			public LiteralListTransfer.LiteralList convert(LiteralListTransfer.LiteralList literalList) {
				return literalList;
			}
		};

		formatStorage.registerInputTypeFormat(LiteralList.class, literalListConverter);
		// Plain pasted text becomes a list with one literal; toDalbenexText first turns platform
		// separators into \n.
		IInputFormatConverter<StringData, LiteralListTransfer.LiteralList> inputAsLiteral = new IInputFormatConverter<StringData, LiteralListTransfer.LiteralList>() {
			@Override
			public IFormat<StringData> getFormat() {
				return StringDataFormat.INSTANCE;
			}

			@Override
			public LiteralList convert(@SuppressWarnings("hiding") StringData data) {
				LiteralListTransfer.LiteralList literalList = new LiteralListTransfer.LiteralList();
				literalList.add(new Literal(data.toDalbenexText()));
				return literalList;
			}

		};

		// This is a second registration under LiteralList.class, so a literal list can be
		// requested whether the clipboard holds a literal list or only text.
		formatStorage.registerInputTypeFormat(LiteralList.class, inputAsLiteral);
		IInputFormatConverter<StringData, StringData> stringConverter = new IInputFormatConverter<StringData, StringData>() {
			@Override
			public IFormat<StringData> getFormat() {
				return StringDataFormat.INSTANCE;
			}

			@Override
			public StringData convert(@SuppressWarnings("hiding") StringData data) {
				return data;
			}

		};
		// StringData requested as StringData is passed through as it is.
		formatStorage.registerInputTypeFormat(StringData.class, stringConverter);

	}
}

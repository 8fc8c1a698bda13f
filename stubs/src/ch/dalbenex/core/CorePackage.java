/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: the constants of the core model (own, fixed GUIDs). */
package ch.dalbenex.core;

/**
 * The resources of the core model ("ch.dalbenex.core"): types and predicates with fixed GUIDs.
 */
public final class CorePackage {

	private CorePackage() {
		// prevent instantiation
	}

	public static final Resource AspectProvider_aspect = new Resource("b63bbca8-4cbf-326b-9e97-b8c6026fa08a");
	public static final Resource Attribute = new Resource("4a038fca-3707-318c-b4fa-a0bafb18043b");
	public static final Resource Cardinality_minCardinality = new Resource("78b0f35b-56b3-3c6a-a3ad-18150f45338d");
	public static final Resource Class = new Resource("56074039-c55a-3e1b-ac32-f11a3203af81");
	public static final Resource Class_NameAspect = new Resource("6a197d42-536e-31b7-bbc7-87db885d1b44");
	public static final Resource Class_allowRoot = new Resource("6c5c0a21-34a2-3d5d-99c1-5e0bd4fc58f5");
	public static final Resource Class_classIcon = new Resource("9485968c-b1c5-3952-8507-dc79fdfe8edc");
	public static final Resource Class_extends = new Resource("89eb13e0-f466-39c9-87ee-83806d6da378");
	public static final Resource Color_blue = new Resource("4f52c4f1-b9b9-37f0-a21b-0a2ae75430ed");
	public static final Resource Color_green = new Resource("fa794b0a-77bb-382a-a28f-247300fb9938");
	public static final Resource Color_red = new Resource("701331cd-53d7-33b1-8e26-a5988cef3d75");
	public static final Resource Commentable_comment = new Resource("322d5c7e-e0ea-33e0-bd89-b642dc627d9a");
	public static final Resource Enum = new Resource("37a7f5fa-d992-3567-b193-810dc241a054");
	public static final Resource NamedResource_name = new Resource("92e90795-aec2-39bf-a609-77f2b63689f0");
	public static final Resource OwnRelation = new Resource("8b89f4d2-72c7-3415-af7e-7f019587a18e");
	public static final Resource OwnRelation_extends = new Resource("33ab8c38-dae9-36b5-b826-07ec6cf11fbc");
	public static final Resource Relation = new Resource("46132d4f-a9f3-3dca-9481-1d8b88e4165f");
	public static final Resource Relation_extends = new Resource("ce1453ae-3cda-33ea-aa9a-b1c9ebac47a9");
	public static final Resource Relation_objectCardinality = new Resource("ab0fe4d7-a9e9-307d-86bd-54a1d7ee4bd8");
	public static final Resource Relation_range = new Resource("40b83597-5d9e-3dbb-9e51-17c73cac1680");
	public static final Resource Resource_typeOf = new Resource("9f0b2e6f-d5cb-38c7-a8a1-c300ce667143");
	public static final Resource SelectorRelation = new Resource("03f82c50-8b55-3021-b61e-d36a48610bda");
	public static final Resource UseRelation = new Resource("8ca6fd55-dc66-38d7-a3e4-fec412cee0db");
	public static final Resource UseRelation_extends = new Resource("53e0b12c-ea4f-3a83-9ca7-8ee018e3f114");

}

/*
 * Registers one property, hasSortItems, that builds a new SortByItemFactory for the predicate on
 * every test and reports whether it has any contribution items.
 */
package ch.dalbenex.environment.propertytester;

import ch.dalbenex.core.SubjectPredicate;
import ch.dalbenex.environment.command.SortByItemFactory;
import ch.dalbenex.util.IObjectHandler;

/**
 * PropertyTester for {@link SubjectPredicate}. 
 */
public class SubjectPredicateProperties extends AbstractPropertyTester <SubjectPredicate> {

	public SubjectPredicateProperties() {
		super(SubjectPredicate.class);
		
		registerSinglePropertyHandler("hasSortItems", new IObjectHandler<SubjectPredicate, Boolean>() {
			@Override
			public Boolean handleObject(final SubjectPredicate obj) {
				return new SortByItemFactory(obj).hasContributionItems();
			}
		});
		
	}
	
}

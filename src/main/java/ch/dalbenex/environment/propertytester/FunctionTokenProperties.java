/*
 * Registers a single property, isVirtual, that reports whether a function token is virtual.
 */
package ch.dalbenex.environment.propertytester;

import ch.dalbenex.core.selector.token.IFunctionToken;
import ch.dalbenex.util.IObjectHandler;

/**
 * PropertyTester for FunctionTokens.
 */
public class FunctionTokenProperties extends AbstractPropertyTester <IFunctionToken> {
	
	public FunctionTokenProperties() {
		super(IFunctionToken.class);

		registerSinglePropertyHandler("isVirtual", new IObjectHandler<IFunctionToken, Boolean>() {
			@Override
			public Boolean handleObject(final IFunctionToken obj) {
				// A null virtual flag counts as virtual; only an explicit FALSE yields false.
				return !Boolean.FALSE.equals(obj.getVirtual());
			}
		});

	}
	

}

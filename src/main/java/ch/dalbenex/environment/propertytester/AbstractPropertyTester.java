/*
 * Dispatches Eclipse property tests to handlers that subclasses register per property name. The
 * framework calls test with an untyped receiver, which is cast to the class given at construction.
 * The property name is looked up first among single-result handlers and then among set-result
 * handlers. A single result is compared with the expected value, or read as a boolean or as mere
 * presence when no expected value is given. A set result is checked for containment, or for
 * non-emptiness when no expected value is given. Handlers must be registered before tests run,
 * normally in subclass constructors.
 */
package ch.dalbenex.environment.propertytester;

import ch.dalbenex.util.Assert;
import ch.dalbenex.util.IObjectHandler;
import ch.dalbenex.util.ObjectUtil;
import ch.dalbenex.util.collection.HashMap;
import ch.dalbenex.util.collection.IMap;

import java.util.Set;

import javax.annotation.CheckForNull;

import org.eclipse.core.expressions.PropertyTester;

/**
 * Can be used for PropertyTester.<br>
 * It includes an additional dispatch mechanism for simple property testers.
 */
public abstract class AbstractPropertyTester<T> extends PropertyTester {

	/**
	 * Handlers whose one result value is compared directly, keyed by property name.
	 */
	private final IMap<String, IObjectHandler<T, ?>> fSingleResultPropertyHandlers;
	/**
	 * Handlers that return a set of possible values, keyed by property name.
	 */
	private final IMap<String, IObjectHandler<T, ? extends Set<?>>> fMultiResultPropertyHandlers;
	/**
	 * Receiver class used to cast the untyped framework receiver before dispatch.
	 */
	protected final Class<T> fClazz;
	
	public AbstractPropertyTester(final Class<T> clazz) {
		fClazz = clazz;
		fSingleResultPropertyHandlers = new HashMap<>(); 
		fMultiResultPropertyHandlers = new HashMap<>(); 
	}
		
	protected void registerSinglePropertyHandler(final String propertyName, final IObjectHandler<T, ?> propertyHandler) {
		// Each name may be registered once per map. A name present in both maps always resolves to
		// the single-result handler, because test looks there first.
		Assert.assertFalse("a propertyhandler for the same property alread exists", fSingleResultPropertyHandlers.containsKey(propertyName));
		fSingleResultPropertyHandlers.put(propertyName, propertyHandler);
	}

	protected void registerMultiPropertyHandler(final String propertyName, final IObjectHandler<T, ? extends Set<?>> propertyHandler) {
		Assert.assertFalse("a propertyhandler for the same property alread exists", fMultiResultPropertyHandlers.containsKey(propertyName));
		fMultiResultPropertyHandlers.put(propertyName, propertyHandler);
	}

	@Override
	public final boolean test(final Object receiver, final String property, final Object[] args, @CheckForNull final Object expectedValue) {
		// The framework's args array is not passed on, so handlers see only the receiver.
		return test(ObjectUtil.cast(receiver, fClazz), property, expectedValue);
	}
	
	/**
	 * Handles property tests by invoking the registered property handler.
	 * @param receiver Object to test.
	 * @param property Name of the property.
	 * @param expectedValue Expected value of the property (may be null).
	 */
	protected boolean test(final T receiver, final String property, @CheckForNull final Object expectedValue) {
		final IObjectHandler<T, ?> singleHandler = fSingleResultPropertyHandlers.get(property);
		if (singleHandler != null) {
			return testSingleProperty(singleHandler, receiver, expectedValue);
		}
		final IObjectHandler<T, ? extends Set<?>> multiHandler = fMultiResultPropertyHandlers.get(property);
		// A property with no handler in either map fails this assertion instead of answering
		// false.
		Assert.assertNotNull(multiHandler);
		return testMultiProperty(multiHandler, receiver, expectedValue);
	}
	
	
	private boolean testSingleProperty(final IObjectHandler<T, ?> singleHandler, final T receiver, final Object expectedValue) {
		final Object result = singleHandler.handleObject(receiver);
		// Without an expected value, Boolean.FALSE gives false, any non-Boolean object gives true,
		// and a null result gives false.
		if (expectedValue == null) {
			// result could be: boolean, null or object
			final Boolean b = ObjectUtil.castOrNull(result, Boolean.class);
			if (b != null) {
				return b.booleanValue();
			}
			if (result != null) {
				return true;
			}
			return false;
		} else {
			// result has to be equal to the expectedValue
			return ObjectUtil.objectEquals(result, expectedValue);
		}
	}
	
	private boolean testMultiProperty(final IObjectHandler<T, ? extends Set<?>> multiHandler, final T receiver, final Object expectedValue) {
		final Set<?> result = multiHandler.handleObject(receiver);
		if (expectedValue == null) {
			// The handler must return a non-null set; an empty set tests false.
			return !result.isEmpty();
		} else {
			// For example, a result of {"a","b"} with expected value "a" tests true, and with "c"
			// tests false.
			return result.contains(expectedValue);
		}
	}
	
}

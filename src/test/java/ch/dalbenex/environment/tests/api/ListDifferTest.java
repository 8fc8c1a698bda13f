package ch.dalbenex.environment.tests.api;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import ch.dalbenex.environment.contentprovider.ListDiffer;
import ch.dalbenex.environment.contentprovider.OperationList;
import ch.dalbenex.util.collection.SimpleList;

/** The operations ListDiffer gives a content provider's viewer turn the old content into the new one. */
public class ListDifferTest {

	@Test
	public void theOperationsTurnTheOldListIntoTheNewOne() {
		// Each case holds the old list and then the new one.
		String[][][] cases = {
				{ { "a", "b", "c", "d" }, { "c", "x", "a", "d" } }, // move, insert, delete
				{ { "a", "b", "c", "d" }, { "b", "d", "a", "c" } }, // two moves to the front
				{ { "a", "b", "c", "d", "e" }, { "e", "d", "c", "b", "a" } }, // reverse: moves over earlier moves
		};
		for (String[][] c : cases) {
			OperationList<String> operations = ListDiffer.diff(list(c[0]), list(c[1]));
			// A plain copy of the old list stands in for the viewer.
			List<String> viewer = new ArrayList<>(Arrays.asList(c[0]));
			for (OperationList.Operation<String> operation : operations.getOperations()) {
				// Applied in order to one list, so each operation must hold for the list as the
				// earlier ones left it.
				operation.apply(viewer);
			}
			// The message names the old list and the operations, so a failing case can be told
			// apart.
			assertEquals(Arrays.asList(c[0]) + " -> " + operations.getOperations(), Arrays.asList(c[1]), viewer);
		}
	}

	private static SimpleList<String> list(String[] elements) {
		SimpleList<String> list = new SimpleList<>();
		for (String element : elements) {
			list.add(element);
		}
		return list;
	}
}

/*
 * Computes an edit script of minimal cost between two indexed lists using a Levenshtein distance
 * matrix, then replays it onto a receiver. calculateOperations fills the matrix, and backtrace
 * walks it from the bottom-right corner to produce Delete, Insert, Replace and KeepUnchanged steps
 * in forward order. applyOperations then feeds each step the next elements of the source and
 * target iterators. The static diff methods route the steps through IndexTransformatorAdapter,
 * which turns them into index-based edits, and ListTransformator, which applies those edits to an
 * OperationList seeded with the source.
 */
package ch.dalbenex.environment.contentprovider;

import ch.dalbenex.util.collection.IIndexedCollection;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ListDiffer<T> {

	/**
	 * Each step consumes elements: Delete takes the next source element, Insert the next target
	 * element, and Replace and KeepUnchanged one of each.
	 */
	public enum OperationType {
		Delete {
			@Override
			public <T> void apply(final Iterator<T> itSource,
					final Iterator<T> itTarget,
					final ITransformator<T> transformator) {
				transformator.remove(itSource.next());
			}
		},
		Insert {
			@Override
			public <T> void apply(final Iterator<T> itSource,
					final Iterator<T> itTarget,
					final ITransformator<T> transformator) {
				transformator.insert(itTarget.next());
			}
		},
		Replace {
			@Override
			public <T> void apply(final Iterator<T> itSource,
					final Iterator<T> itTarget,
					final ITransformator<T> transformator) {
				transformator.replace(itSource.next(), itTarget.next());
			}
		},
		KeepUnchanged {
			@Override
			public <T> void apply(final Iterator<T> itSource,
					final Iterator<T> itTarget,
					final ITransformator<T> transformator) {
				transformator.keepUnchanged(itSource.next(), itTarget.next());
			}
		};
		public abstract <T> void apply(final Iterator<T> itSource,
				final Iterator<T> itTarget,
				final ITransformator<T> transformator);
	}

	/**
	 * Calculates the operations to transform source into target and applies
	 * them to the given transformator.
	 * 
	 * @param source
	 *            The start list
	 * @param target
	 *            The end list
	 * @param transformator
	 *            Receives the operations transforming the source list into the
	 *            target list
	 */
	public void diff(final IIndexedCollection<T> source,
			final IIndexedCollection<T> target,
			final ITransformator<T> transformator) {
		final LinkedList<OperationType> operations = calculateOperations(source,
				target);
		applyOperations(source, target, transformator, operations);
	}

	public void applyOperations(final Iterable<T> source,
			final Iterable<T> target,
			final ITransformator<T> transformator,
			final Iterable<OperationType> operations) {
		// Both iterators advance only as the steps consume them, so the operations must be the
		// ones computed for exactly these two lists, or an iterator runs out.
		final Iterator<T> itSource = source.iterator();
		final Iterator<T> itTarget = target.iterator();
		for (final OperationType op : operations) {
			op.apply(itSource, itTarget, transformator);
		}
	}

	// Builds the edit distance matrix and derives the operations from it.
	public LinkedList<OperationType> calculateOperations(
			final IIndexedCollection<T> source, final IIndexedCollection<T> target) {
		final int sourceSize = source.size();
		final int targetSize = target.size();
		// The matrix holds (sourceSize + 1) * (targetSize + 1) ints, so time and memory grow with
		// the product of the two sizes. Row 0 and column 0 hold the cost of building a prefix from
		// nothing.
		final int[][] distance = new int[sourceSize + 1][targetSize + 1];

		for (int sourceIndex = 0; sourceIndex <= sourceSize; ++sourceIndex) {
			distance[sourceIndex][0] = sourceIndex;
		}
		for (int targetIndex = 0; targetIndex <= targetSize; ++targetIndex) {
			distance[0][targetIndex] = targetIndex;
		}
		for (int targetIndex = 1; targetIndex <= targetSize; ++targetIndex) {
			final int targetIndex_1 = targetIndex - 1;
			for (int sourceIndex = 1; sourceIndex <= sourceSize; ++sourceIndex) {
				final int sourceIndex_1 = sourceIndex - 1;
				// Elements are compared by calling equals on the source element, so the source
				// must hold no nulls; a match makes the diagonal step free.
				final int additionalCost = source.get(sourceIndex_1)
						.equals(target.get(targetIndex_1)) ? 0 : 1;
				distance[sourceIndex][targetIndex] = min(
						distance[sourceIndex_1][targetIndex] + 1,
						distance[sourceIndex][targetIndex_1] + 1,
						distance[sourceIndex_1][targetIndex_1] + additionalCost);
			}
		}
		return backtrace(distance);
	}

	public LinkedList<OperationType> backtrace(final int[][] distance) {
		int sourceIndex = distance.length - 1;
		int targetIndex = distance[0].length - 1;
		final LinkedList<OperationType> list = new LinkedList<OperationType>();
		// Ties are broken in the order Delete, Insert, Replace, KeepUnchanged, and each step is
		// prepended so the list ends in forward order. For source [a, b] and target [a, c], the
		// corner holds 1. Both neighbours hold 1, which plus one gives 2, but the diagonal 0 plus
		// one gives 1, so the step is Replace. At [1][1] only the free diagonal fits, so
		// KeepUnchanged, and the result is [KeepUnchanged, Replace]. The walk stops at [0][0],
		// where no branch applies.
		while ((sourceIndex >= 0) && (targetIndex >= 0)) {
			final int currentDistance = distance[sourceIndex][targetIndex];
			if ((sourceIndex > 0)
					&& (distance[sourceIndex - 1][targetIndex] + 1 == currentDistance)) {
				list.add(0, OperationType.Delete);
				sourceIndex--;
			} else if ((targetIndex > 0)
					&& (distance[sourceIndex][targetIndex - 1]
							+ 1 == currentDistance)) {
				list.add(0, OperationType.Insert);
				targetIndex--;
			} else if ((sourceIndex > 0) && (targetIndex > 0)
					&& (distance[sourceIndex - 1][targetIndex
							- 1] + 1 == currentDistance)) {
				list.add(0, OperationType.Replace);
				sourceIndex--;
				targetIndex--;
			} else if ((sourceIndex > 0) && (targetIndex > 0)
					&& (distance[sourceIndex - 1][targetIndex - 1] == currentDistance)) {
				list.add(0, OperationType.KeepUnchanged);
				sourceIndex--;
				targetIndex--;
			} else {
				break;
			}
		}
		return list;
	}

	private static int min(final int i1, final int i2, final int i3) {
		return Math.min(i1, Math.min(i2, i3));
	}

	public interface ITransformator<T> {
		void remove(T element);

		void insert(T element);

		void replace(T oldElement, T newElement);

		void keepUnchanged(T oldElement, T newElement);
	}

	public interface IIndexTransformator<T> {
		void remove(int index);

		void insert(int index, T element);

		void replace(int index, T element);

		void keepUnchanged(int index);
	}

	public static class ListTransformator<T>
			implements IIndexTransformator<T> {
		private final List<T> fModifiableList;

		public ListTransformator(final List<T> modifiableList) {
			fModifiableList = modifiableList;
		}

		@Override
		public void remove(final int index) {
			fModifiableList.remove(index);
		}

		@Override
		public void insert(final int index, final T element) {
			fModifiableList.add(index, element);
		}

		@Override
		public void replace(final int index, final T element) {
			fModifiableList.set(index, element);
		}

		@Override
		public void keepUnchanged(final int index) {
		}
	}

	public static class IndexTransformatorAdapter<T>
			implements ITransformator<T> {
		private final IIndexTransformator<T> fTransformator;
		/**
		 * Position in the list being edited. Insert, Replace and KeepUnchanged step past one
		 * element, while a removal leaves the position unchanged because the next element shifts
		 * into that slot. For [KeepUnchanged, Replace] on [a, b] with target [a, c], the index
		 * becomes 1, and then b at index 1 is set to c.
		 */
		private int fIndex = 0;

		public IndexTransformatorAdapter(
				final IIndexTransformator<T> transformator) {
			fTransformator = transformator;
		}

		@Override
		public void remove(final T element) {
			fTransformator.remove(fIndex);
		}

		@Override
		public void insert(final T element) {
			fTransformator.insert(fIndex, element);
			fIndex++;
		}

		@Override
		public void replace(final T oldElement, final T newElement) {
			fTransformator.replace(fIndex, newElement);
			fIndex++;
		}

		@Override
		public void keepUnchanged(final T oldElement, final T newElement) {
			fIndex++;
		}
	}

	public static <T> void diff(final IIndexedCollection<T> source,
			final IIndexedCollection<T> target,
			final OperationList<T> operationList) {
		// The OperationList serves as the modifiable list that ListTransformator edits by index.
		new ListDiffer<T>().diff(source, target,
				new IndexTransformatorAdapter<T>(
						new ListTransformator<T>(operationList)));
	}

	public static <T> OperationList<T> diff(final IIndexedCollection<T> source,
			final IIndexedCollection<T> target) {
		// The list starts as the source, so the index-based edits line up with source positions.
		final OperationList<T> opList = new OperationList<T>(source);
		diff(source, target, opList);
		return opList;
	}
}

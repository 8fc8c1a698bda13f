/*
 * Records edits to a list so that they can be replayed on another copy of its starting content.
 * Each add, remove and set changes fBase at once and appends insert, remove, replace or move
 * operations to fOperations. fOpenOperations links each element to its pending insert or remove,
 * so a later opposite edit of an equal element is folded into a move, or dropped when the two
 * cancel. Before the operations are read or applied, a remove directly followed by an insert at
 * one index is merged into a replace. Each operation's indices refer to the list as it stands when
 * that operation runs in sequence.
 */
package ch.dalbenex.environment.contentprovider;

import ch.dalbenex.util.ObjectUtil;
import ch.dalbenex.util.collection.CollectionUtil;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import javax.annotation.CheckForNull;

public class OperationList<T> extends AbstractList<T> {
  
  /**
   * The index hooks keep a recorded operation's positions valid when another recorded step is
   * dropped. In every subclass, addIndex raises indices above fromIndex by one and removeIndex
   * lowers them by one, and apply replays the step on a list.
   */
  public static abstract class Operation<T> {
    
    protected abstract void addIndex(int fromIndex);
    protected abstract void removeIndex(int fromIndex);
    public abstract void apply(List<T> list);
    public abstract void accept(IOperationVisitor<T> visitor);
    
  }
  
  /**
   * Inserts and removes stay registered per element, so they can still pair with an opposite edit.
   * Only they are visited with the narrower visitor.
   */
  public static abstract class OpenOperation<T> extends Operation<T> {
    public abstract void accept(IOpenOperationVisitor<T> visitor);

    @Override
    public void accept(IOperationVisitor<T> visitor) {
      // The cast selects the abstract overload. Without it, overload resolution would pick this
      // same method and it would recurse without end.
      accept((IOpenOperationVisitor<T>) visitor);
    }
  }
  
  public static class InsertOperation<T> extends OpenOperation<T> {
    /**
     * Not final, because dropping another recorded operation can shift it.
     */
    private int fIndex;
    private final T fElement;
    
    public InsertOperation(int index, T element) {
      fIndex = index;
      fElement = element;
    }
    
    public int getIndex() {
      return fIndex;
    }
    
    public T getElement() {
      return fElement;
    }

    @Override
    public void accept(IOpenOperationVisitor<T> visitor) {
      visitor.visit(this);
    }

    @Override
    protected void addIndex(int fromIndex) {
      if (fIndex > fromIndex) {
        fIndex++;
      }
    }
    
    @Override
    protected void removeIndex(int fromIndex) {
      if (fIndex > fromIndex) {
        fIndex--;
      }
    }
    
    @Override
    public void apply(List<T> list) {
      list.add(fIndex, fElement);
    }

  }
  
  public static class RemoveOperation<T> extends OpenOperation<T> {
    private int fIndex;
    private final T fElement;
    
    public RemoveOperation(int index, T element) {
      fIndex = index;
      fElement = element;
    }
    
    public int getIndex() {
      return fIndex;
    }
    
    public T getElement() {
      return fElement;
    }

    @Override
    public void accept(IOpenOperationVisitor<T> visitor) {
      visitor.visit(this);
    }
    
    @Override
    protected void addIndex(int fromIndex) {
      if (fIndex > fromIndex) {
        fIndex++;
      }
    }
    
    @Override
    protected void removeIndex(int fromIndex) {
      if (fIndex > fromIndex) {
        fIndex--;
      }
    }
    
    @Override
    public void apply(List<T> list) {
      // Replay removes by position. fElement is used only for pairing and reporting.
      list.remove(fIndex);
    }
    
  }
  
  /**
   * Within this class it is created only by optimizeOps. It is never registered as open, so later
   * edits of its elements are not paired with it.
   */
  public static class ReplaceOperation<T> extends Operation<T> {
    private int fIndex;
    private final T fOldElement;
    private final T fNewElement;
    
    public ReplaceOperation(int index, T oldElement, T newElement) {
      fIndex = index;
      fOldElement = oldElement;
      fNewElement = newElement;
    }
    
    public int getIndex() {
      return fIndex;
    }
    
    public T getOldElement() {
      return fOldElement;
    }
    
    public T getNewElement() {
      return fNewElement;
    }
    
    @Override
    protected void addIndex(int fromIndex) {
      if (fIndex > fromIndex) {
        fIndex++;
      }
    }
    
    @Override
    protected void removeIndex(int fromIndex) {
      if (fIndex > fromIndex) {
        fIndex--;
      }
    }
    
    @Override
    public void apply(List<T> list) {
      list.set(fIndex, fNewElement);
    }

    @Override
    public void accept(IOperationVisitor<T> visitor) {
      visitor.visit(this);
    }
    
  }

  public static class MoveOperation<T> extends Operation<T> {
    /**
     * fNewIndex is a "before" position counted while the element is still in place. apply and
     * create turn it into the insertion index after the removal.
     */
    private int fOldIndex; 
    private int fNewIndex;
    private final T fElement;

    private MoveOperation(int oldIndex, int newIndex, T element) {
      fOldIndex = oldIndex;
      fNewIndex = newIndex;
      fElement = element;
    }
    public int getOldIndex() {
      return fOldIndex;
    }
    public int getNewIndex() {
      return fNewIndex;
    }
    public T getElement() {
      return fElement;
    }
    @Override
    protected void addIndex(int fromToIndex) {
      if (fOldIndex > fromToIndex) {
        fOldIndex++;
      }
      if (fNewIndex > fromToIndex) {
        fNewIndex++;
      }
    }
    @Override
    protected void removeIndex(int fromToIndex) {
      if (fOldIndex > fromToIndex) {
        fOldIndex--;
      }
      if (fNewIndex > fromToIndex) {
        fNewIndex--;
      }
    }
    @Override
    public void apply(List<T> list) {
      // the new index is "before" so you get index - 1
      int targetIndex = fNewIndex > fOldIndex ? (fNewIndex - 1) : fNewIndex ;
      // Example: old 0 and new 3 on [a,b,c] give target 2. Removing a leaves [b,c], and inserting
      // at 2 gives [b,c,a].
      T element = list.remove(fOldIndex);
      list.add(targetIndex, element);
    }
    
    @CheckForNull
    public static <T> MoveOperation<T> create(int oldIndex, int newIndex, T element) {
      // the new index is "before" so you get index - 1
      int targetIndex = newIndex > oldIndex ? (newIndex - 1) : newIndex ;
      // Null means the element would stay where it is. For example, old 1 and new 2 give target 1.
      // Callers treat null as the two edits cancelling.
      if (oldIndex == targetIndex) {
        return null;
        }
      return new MoveOperation<>(oldIndex, newIndex, element);
    }
    
    @Override
    public void accept(IOperationVisitor<T> visitor) {
      visitor.visit(this);
    }
    
  }
  
  /**
   * Current content. get and size read from here, and each mutation changes it before its
   * operation is recorded.
   */
  private final List<T> fBase = new ArrayList<>();
  private final List<Operation<T>> fOperations = new ArrayList<>();
  /**
   * Holds at most one pending insert or remove per element, matched by equals and hashCode. Each
   * entry's operation is also in fOperations until it is unregistered.
   */
  private final Map<T, OpenOperation<T>> fOpenOperations = new HashMap<>();

  public OperationList() {
  }
  
  /**
   * The starting content is copied without recording operations, so it is the state that replays
   * start from.
   */
  public OperationList(Iterable<T> list) {
    CollectionUtil.addElements(fBase, list);
  }
  
  @Override
  public void add(int index, T element) {
    fBase.add(index, element);
    add(new InsertOperation<>(index, element));
  }
  
  private void add(final InsertOperation<T> operation) {
    // A pending remove of an equal element means it is being put back. unregister drops that
    // remove and rebases the remaining steps, and then the pair becomes a move. Without a pending
    // operation, the insert is recorded as open.
    OpenOperation<T> oldOperation = unregister(operation.fElement);
    if (oldOperation == null) {
      register(operation.fElement, operation);
      return;
    }
    oldOperation.accept(new IOpenOperationVisitor<T>() {
      
      @Override
      public void visit(RemoveOperation<T> op) {
        // The move's new index is a "before" position on the list that still holds the element, so
        // an insert at or after the old position needs one more. Example: base [a,b,c], remove(0)
        // then add(2,a) give old 0 and new 2+1=3.
        int newIndex = operation.fIndex + (op.fIndex <= operation.fIndex ? 1 : 0);
        MoveOperation<T> moveOp = MoveOperation.create(op.fIndex, newIndex, op.fElement);
        if (moveOp == null) {
          // element is back at its old position, the remove and insert cancel out
          return;
          }
        fOperations.add(moveOp);
      }
      
      @Override
      public void visit(InsertOperation<T> op) {
        // fBase has already been changed when this throws.
        throw new IllegalArgumentException("already added to list");
      }
    });
  }
  
  private void add(final RemoveOperation<T> operation) {
    OpenOperation<T> oldOperation = unregister(operation.fElement);
    if (oldOperation == null) {
      register(operation.fElement, operation);
      return;
    }
    oldOperation.accept(new IOpenOperationVisitor<T>() {
      
      @Override
      public void visit(RemoveOperation<T> op) {
        throw new IllegalArgumentException("already removed from list");
      }
      
      @Override
      public void visit(InsertOperation<T> op) {
        // The remove position is turned into a position on the list without the inserted element.
        // Example: base [x,a], add(2,x) then remove(0) give old 0 and new 2, a move that replays
        // [x,a] to [a,x].
        int oldIndex = operation.fIndex - (op.fIndex <= operation.fIndex ? 1 : 0);
        MoveOperation<T> moveOp = MoveOperation.create(oldIndex, op.fIndex, op.fElement);
        if (moveOp == null) {
          // element is back at its old position, the insert and remove cancel out
          return;
          }
        fOperations.add(moveOp);
      }
    });
  }
  
  /**
   * The map and the list are updated together. unregister expects the mapped operation to be found
   * in fOperations.
   */
  private void register(T element, OpenOperation<T>  operation) {
    fOpenOperations.put(element, operation);
    fOperations.add(operation);
  }
  
  /**
   * Drops the element's pending operation and rebases the steps after it so they replay correctly
   * without it. Each following step's indices are corrected for the missing operation. The dropped
   * operation's own index is carried forward through those steps, so callers see where the element
   * stands after them.
   */
  private OpenOperation<T> unregister(T element) {
    final OpenOperation<T> openOp = fOpenOperations.remove(element);
    if (openOp != null) {
      final int index = fOperations.indexOf(openOp);
      openOp.accept(new IOpenOperationVisitor<T>() {
        
        @Override
        public void visit(RemoveOperation<T> op) {
          for (Operation<T> followingOp : fOperations.subList(index + 1, fOperations.size())) {
            // the removed element stands at op.fIndex, so a following operation at that index comes after it
            followingOp.addIndex(op.fIndex - 1);
            shift(op, followingOp);
          }
        }
        
        @Override
        public void visit(InsertOperation<T> op) {
          for (Operation<T> followingOp : fOperations.subList(index + 1, fOperations.size())) {
            // The index is read before shift moves op, because this following step was recorded
            // while the inserted element sat there. Without the insert, that step's indices above
            // it drop by one.
            int indexOfInsertion = op.fIndex;
            shift(op, followingOp);
            followingOp.removeIndex(indexOfInsertion);
          }
        }
      });
      // This runs after the loop, because the loop walks a subList view of fOperations.
      fOperations.remove(index);
    }
    return openOp;
  }
  
  // moves the index of the given operation's element as the following operation moves the element
  private static <T> void shift(Operation<T> op, Operation<T> followingOp) {
    // An insert at i raises op's index when it is i or more. A remove at i lowers it when it is
    // above i. A move does both, using its insertion index after the removal.
    if (followingOp instanceof InsertOperation) {
      op.addIndex(((InsertOperation<T>) followingOp).fIndex - 1);
    } else if (followingOp instanceof RemoveOperation) {
      op.removeIndex(((RemoveOperation<T>) followingOp).fIndex);
    } else if (followingOp instanceof MoveOperation) {
      MoveOperation<T> moveOp = (MoveOperation<T>) followingOp;
      op.removeIndex(moveOp.fOldIndex);
      // Example: a move from 0 to 3, with op at 2. removeIndex(0) gives 1, the target is 2, and
      // addIndex(1) leaves 1.
      op.addIndex((moveOp.fNewIndex > moveOp.fOldIndex ? moveOp.fNewIndex - 1 : moveOp.fNewIndex) - 1);
    }
  }
  
  

  @Override
  public T remove(int index) {
    T removedElement = 
        fBase.remove(index);
    // The removed element is taken from fBase, so the operation can pair with a later insert of
    // it.
    add(new RemoveOperation<>(index, removedElement));
    return removedElement;
  }
  
  @Override
  public T set(int index, T newElement) {
    T oldElement = fBase.set(index, newElement);
    // Recorded as an insert of the new element, then a removal of the old one, which is now at
    // index + 1. Each half can pair with a pending opposite edit of its own element.
    add(new InsertOperation<>(index, newElement));
    add(new RemoveOperation<>(index + 1, oldElement));
    return oldElement;
  }

  @Override
  public T get(int index) {
    return fBase.get(index);
  }

  @Override
  public int size() {
    return fBase.size();
  }
  
  public List<T> getBase() {
    // This is fBase itself, so changes made through it are not recorded.
    return fBase;
  }
  
  /**
   * Merges pairs first, then replays every operation in order on list in place and returns it.
   * list must hold the starting content for the result to equal fBase.
   */
  public List<T> applyOps(List<T> list) {
    optimizeOps();
    for (Operation<T> op : fOperations) {
      op.apply(list);
    }
    return list;
  }
  
  private void optimizeOps() {
    // a remove operation directly followed by an insert operation at the same index (or vice versa)
    // is merged into a replace operation
    OpenOperation<T> previousOp = null;
    final ListIterator<Operation<T>> itOps = fOperations.listIterator();
    LOOP : while (itOps.hasNext()) {
      final OpenOperation<T> openOp = ObjectUtil.castOrNull(itOps.next(), OpenOperation.class);      
      // If the first operation of a pair is not open, previousOp stays null and the next operation
      // starts a pair instead.
      if (previousOp == null) {
        previousOp = openOp;
        continue LOOP;
        }
      if (openOp == null) {
        // a non-open operation breaks the pair
        previousOp = null;
        continue LOOP;
        }
      
      previousOp.accept(new IOpenOperationVisitor<T>() {
        @Override
        public void visit(final RemoveOperation<T> lastOp) {
          openOp.accept(new IOpenOperationVisitor<T>() {
            
            @Override
            public void visit(RemoveOperation<T> currentOp) {
              // other case is fine
            }
            
            @Override
            public void visit(InsertOperation<T> currentOp) {
              if (currentOp.fIndex == lastOp.fIndex) {
                // The last next() returned currentOp. Two previous() calls step back over it and
                // lastOp, remove drops lastOp, and next returns currentOp again so that set can
                // replace it. Example: [Remove(1,b), Insert(1,y)] becomes [Replace(1,b,y)].
                itOps.previous();
                itOps.previous();
                itOps.remove();
                itOps.next();
                itOps.set(new ReplaceOperation<>(currentOp.fIndex, lastOp.fElement, currentOp.fElement));
                // Both elements leave fOpenOperations, so later edits of them are recorded without
                // pairing against the merged steps.
                fOpenOperations.remove(lastOp.fElement);
                fOpenOperations.remove(currentOp.fElement);
                }
            }
          });
        }
        
        @Override
        public void visit(final InsertOperation<T> lastOp) {
          openOp.accept(new IOpenOperationVisitor<T>() {
            
            @Override
            public void visit(RemoveOperation<T> currentOp) {
              if (currentOp.fIndex == lastOp.fIndex) {
                itOps.previous();
                itOps.previous();
                itOps.remove();
                itOps.next();
                itOps.set(new ReplaceOperation<>(currentOp.fIndex, currentOp.fElement, lastOp.fElement));
                fOpenOperations.remove(currentOp.fElement);
                fOpenOperations.remove(lastOp.fElement);
                }
            }
            
            @Override
            public void visit(InsertOperation<T> currentOp) {
              // other case is fine
            }
          });
        }
      });
      
      // Reset after each compared pair, so pairs never overlap. In Remove, Insert, Insert only the
      // first two are compared.
      previousOp = null;
    }
    
  }
  
  public List<Operation<T>> getOperations() {
    // The merge runs first, so the result shows replace steps. It is a read-only view of the live
    // list, so later edits appear in it.
    optimizeOps();
    return Collections.unmodifiableList(fOperations);
  }
  
  /**
   * Used where only inserts and removes occur, such as the values of fOpenOperations.
   */
  public interface IOpenOperationVisitor<T> {

    void visit(InsertOperation<T> insertOperation);

    void visit(RemoveOperation<T> removeOperation);

  }

  public interface IOperationVisitor<T> extends IOpenOperationVisitor<T> {
    void visit(ReplaceOperation<T> replaceOperation);
    void visit(MoveOperation<T> moveOperation);
  }

}

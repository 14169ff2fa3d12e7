package com.calsatra.android.store2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import com.calsatra.android.collection.CollectionUtils;
import com.calsatra.android.event.ActionListener;
import com.calsatra.android.event.TaskTimer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.TimeUnit;

import zendesk.classic.messaging.k0;

/**
 * Holds the list of items plus a FIFO queue of batches that are added one at a time, each after a
 * fixed delay, publishing a snapshot whenever the list or the dispatching flag changes.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class ItemStore<T> {

  // delay before a pending batch is added to the store.
  // time is in milliseconds.
  private static final int DELAY_MS = (int) TimeUnit.MILLISECONDS.toMillis(1200);

  // this is the list of existing item in the store.
  private List<T> items = new ArrayList<>();

  // this is an ordered list of what is waiting to be added to the store.
  private Queue<PendingDispatch<T>> pending = new LinkedList<>();

  // set while a pending batch is being dispatched, so that further batches wait in the queue.
  private boolean busy = false;

  // the component in charge of providing the id of each item in the store.
  private final IdProvider<T> idProvider;

  // the emitters being push the snapshot of the items or actions from the store.
  private final ActionListener<Snapshot<T>> snapshotEmitter;
  private final ActionListener<k0> actionEmitter;

  private TaskTimer.Factory scheduler;

  // true while a batch is waiting to be added; reported in every snapshot.
  private boolean dispatching;

  public ItemStore(final IdProvider<T> idProvider, final ActionListener<Snapshot<T>> snapshotEmitter, final ActionListener<k0> actionEmitter, final TaskTimer.Factory scheduler) {
    this.idProvider = idProvider;
    this.snapshotEmitter = snapshotEmitter;
    this.actionEmitter = actionEmitter;
    this.scheduler = scheduler;
  }

  /**
   * Takes one batch off the queue; when the queue is empty nothing happens and busy stays false.
   */
  private void dispatchNext() {
    final PendingDispatch<T> pd = pending.poll();

    if (pd != null) {
      // Setting busy before the delay makes enqueueAll leave new batches queued instead of
      // starting a second timer.
      busy = true;
      dispatching = true;
      // Listeners see dispatching as true for the whole delay.
      publishSnapshot();

      final Runnable task = new Runnable() {
        @Override
        public void run() {
          items.addAll(pd.items);

          // Actions run in their given order, only after the items are in the list; null entries
          // are skipped.
          for (final k0 action : pd.actions) {
            if (action != null) {
              publishAction(action);
            }
          }

          busy = false;
          dispatching = false;
          publishSnapshot();
          // The next batch is started before this batch's callback runs, so the callback already
          // sees its snapshot with dispatching set again.
          dispatchNext();

          if (pd.callback != null) {
            pd.callback.onDispatch();
          }
        }
      };

      scheduler.create(task, DELAY_MS).start();
    }
  }

  @NonNull
  private List<T> copyItems() {
    return CollectionUtils.copyOf(items);
  }

  /**
   * Add a new item to the store without any pending support.
   *
   * @param item the model to be added.
   */
  public void addItem(T item) {
    // A null item is not added, but a snapshot is still published. This path skips the queue, so
    // it can land ahead of batches still pending.
    if (item != null) {
      items.add(item);
    }

    publishSnapshot();
  }

  /**
   * Add a new pending item to the store.
   *
   * @param item the item to be added to the pending queue.
   * @param callback the callback that will be invoked when the item is dispatched.
   */
  public void enqueue(T item, DispatchCallback callback) {
    enqueueAll(Collections.singletonList(item), callback);
  }

  /**
   * Add a new pending model to the store with pending actions and a callback.
   *
   * @param item the item to be added after the dispatch delay.
   * @param callback the callback that will be invoked when the item is added to the store.
   * @param actions the list of actions to be dispatched after the list of items has been updated in the store.
   */
  public void enqueueWithCallbackAndActions(T item, DispatchCallback callback, k0... actions) {
    enqueueAll(Collections.singletonList(item), callback, actions);
  }

  /**
   * Add a new pending model to the store with pending actions and no callback.
   *
   * @param item the item to be added after the dispatch delay.
   * @param actions the list of actions to be dispatched after the list of items has been updated in the store.
   */
  public void enqueueWithActions(T item, k0... actions) {
    enqueueAll(Collections.singletonList(item), null, actions);
  }

  /**
   * Add a new pending list of models to the store.
   *
   * @param items the models to be added to the pending queue.
   * @param callback the callback that will be invoked when the item is dispatched.
   * @param actions the optional list of actions to be dispatched after the list of items has been updated in the store.
   */
  public void enqueueAll(List<T> items, @Nullable DispatchCallback callback, k0 ... actions) {
    // With no actions given, the batch carries an empty action list.
    pending.add(new PendingDispatch<>(items, callback, Arrays.asList(actions)));

    if (!busy) {
      dispatchNext();
    }
  }

  /**
   * Add a new pending list of models to the store with pending actions.
   *
   * @param items the list of items to be added after the dispatch delay.
   * @param actions the list of actions to be dispatched after the list of items has been updated in the store.
   */
  public void enqueueAllWithActions(List<T> items, k0... actions) {
    enqueueAll(items, null, actions);
  }

  /**
   * Publish snapshot to the snapshot emitter.
   */
  public void publishSnapshot() {
    snapshotEmitter.onAction(new Snapshot<>(copyItems(), dispatching));
  }

  /**
   * Publish action to the action emitter.
   */
  public void publishAction(k0 action) {
    actionEmitter.onAction(action);
  }

  /**
   * Returns the last item from the store.
   * @return The last item from the store
   */
  @Nullable
  public T getLast() {
    // Returns null for an empty store.
    if (CollectionUtils.isEmpty(items)) {
      return null;
    }

    return items.get(items.size() - 1);
  }

  @Nullable
  public T getItemById(String id) {
    for (T item : items) {
      // Returns the first match in list order.
      if (idProvider.getId(item).equals(id)) {
        return item;
      }
    }
    return null;
  }

  /**
   * Remove the last n items included in the store.
   *
   * @param numberOfItems the number of items to be removed.
   */
  public void removeLastItems(final int numberOfItems) {
    // Zero or a negative count does nothing and publishes no snapshot.
    if (numberOfItems <= 0) {
      return;
    }

    // A count larger than the size empties the store.
    if (items.size() < numberOfItems) {
      items.clear();
    } else {
      // For example, with 5 items and a count of 2, indices 0 to 2 are kept. items then refers to
      // a subList view of the previous list.
      items = items.subList(0, items.size() - numberOfItems);
    }

    publishSnapshot();
  }

  /**
   * Remove a specific item from the store if it exists.
   *
   * @param entityId the entityId of the item to be removed.
   */
  public void removeById(@NonNull String entityId) {
    // Only the first matching item is removed, and a snapshot is published only when one is found.
    for (T item : items) {
      if (entityId.equals(idProvider.getId(item))) {
        items.remove(item);
        publishSnapshot();
        // Returning right after the removal keeps the loop from stepping on over the changed list.
        return;
      }
    }
  }

  /**
   * Replace an item of the list by another based on its entity id.
   *
   * @param entityId the {@link String} entityId of the item to be replaced.
   * @param item the item to use as replacement.
   */
  public void replaceById(String entityId, T item) {
    // The replacement is appended at the end, not put at the old position. It is appended even
    // when no match exists, and a match causes two snapshots.
    removeById(entityId);
    items.add(item);
    publishSnapshot();
  }

  /**
   * Bean describing the state of the store.
   */
  @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
  public static class Snapshot<T> {
    @NonNull
    private final List<T> items;

    private final boolean dispatching;

    Snapshot(@NonNull final List<T> items, final boolean dispatching) {
      this.items = items;
      this.dispatching = dispatching;
    }

    @NonNull
    public List<T> getItems() {
      return items;
    }

    public boolean isDispatching() {
      return dispatching;
    }
  }

  /**
   * The provider to be used to extract the unique ID of each item in the store.
   */
  @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
  public interface IdProvider<T> {

    /**
     * Gets the ID of the given item.
     * @param item The item
     * @return The ID
     */
    String getId(T item);
  }

  @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
  public interface DispatchCallback {
    void onDispatch();
  }

  /**
   * One queued batch: its items, the actions run after them, and an optional callback.
   */
  static class PendingDispatch<T> {

    // optional callback that is executed once the model is dispatched.
    private final DispatchCallback callback;

    // models that will be dispatched at the next stage.
    private final List<T> items;

    // actions list that will be dispatched after the pending models has been dispatched.
    private final List<k0> actions;

    PendingDispatch(List<T> items, DispatchCallback callback, List<k0> actions) {
      this.items = items;
      this.callback = callback;
      this.actions = actions;
    }
  }
}

/*
 * Abstract base for a tab that shows SearchItem rows in a RecyclerView, with pull-to-refresh, a
 * loading spinner and an empty-state label. Subclasses supply the layout manager and the data
 * loader. onCreateView wires the views, wraps that loader in a Loader that reports back to this
 * fragment, and starts a load only when the adapter is empty. Swipe refresh, refreshData and
 * visibility changes all go through that same Loader, and onDetach clears its listener and cancels
 * it. The items list outlives the view, so a recreated view can reuse the earlier adapter and skip
 * the spinner.
 */
package com.symerex.client.connect.mobile.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.log.event.EventConstants;

import app.client.core.shared.content.data.loader.DataLoader;
import app.content.util.logging.Logger;
import app.ui.screen.BaseFragment;
import app.client.core.shared.ui.loader.Loader;
import app.client.core.shared.ui.loader.LoaderListener;
import app.ui.module.SearchItem;
import app.ui.module.SearchItemAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for tabs built around a RecyclerView.
 */
public abstract class RecyclerTabFragment<T> extends BaseFragment implements LoaderListener<T>,
    SwipeRefreshLayout.OnRefreshListener {
  public static final String TAG = RecyclerTabFragment.class.getSimpleName();
  public RecyclerView recyclerView;
  public SearchItemAdapter adapter;
  public Loader<T> loader;
  public SwipeRefreshLayout refreshLayout;
  public ProgressBar progressBar;
  public final List<SearchItem> items = new ArrayList<>();
  public TextView noDataView;

  public abstract RecyclerView.LayoutManager createLayoutManager();

  public abstract DataLoader<T> createLoader();

  /**
   * GridLayoutManager extends LinearLayoutManager, so grids are covered too. Any other manager
   * logs a warning and gets -1, which is also what RecyclerView reports as "no position" when the
   * list is empty.
   */
  public int getFirstVisiblePosition() {
    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
    if (layoutManager instanceof LinearLayoutManager) {
      return ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
    }
    Logger.getInstance()
        .log(TAG, EventConstants.LogLevel.WARN,
            "Unsupported layout manager.", new Object[0]);
    return -1;
  }

  /**
   * The label is hidden as soon as the adapter holds at least one item.
   */
  public void updateEmptyView() {
    noDataView.setText(getString(R.string.no_data_message));
    noDataView.setVisibility(hasContent() ? View.GONE : View.VISIBLE);
  }

  @Override
  public void onRefresh() {
    // true is passed only here, from the swipe gesture; every other load in this class passes
    // false.
    if (loader != null) {
      loader.load(true);
    }
  }

  public void hideLoading() {
    progressBar.setVisibility(View.GONE);
    // Clears both indicators, whichever one the current load was showing.
    refreshLayout.setRefreshing(false);
  }

  // Asked from the outside to see if we have content to display
  @Override
  public boolean hasContent() {
    return adapter.getItemCount() > 0;
  }

  /*
     Create the initial recyclerView, make sure not to reinitialize if we already had
     values
  */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate main fragment layout
    View rootView = inflater.inflate(R.layout.recycler_main_fragment, container, false);
    // Find the view by its id
    recyclerView = (RecyclerView) rootView.findViewById(R.id.main_fragment_recyclerview);
    recyclerView.setLayoutManager(createLayoutManager());

    refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.base_refresh);
    refreshLayout.setColorSchemeResources(R.color.highlight);
    refreshLayout.setOnRefreshListener(this);

    progressBar = (ProgressBar) rootView.findViewById(R.id.main_fragment_spinner);

    noDataView = (TextView) rootView.findViewById(R.id.no_data);

    // A new adapter is built only while items is empty. Otherwise the adapter from the earlier
    // view, which already holds these items, is attached again and no spinner is shown.
    if (items.isEmpty()) {
      adapter = new SearchItemAdapter(items, getActivity());
      progressBar.setVisibility(View.VISIBLE);
    } else {
      progressBar.setVisibility(View.GONE);
    }
    recyclerView.setAdapter(adapter);

    // A fresh Loader is made for every new view, and loading starts only when there is nothing to
    // show yet.
    loader = new Loader<>(createLoader());
    loader.listener = this;
    if (!hasContent()) {
      loader.load(false);
    }
    return rootView;
  }

  @Override
  public void onDetach() {
    // The listener is dropped before cancelling, so the Loader keeps no reference to the detached
    // fragment.
    if (loader != null) {
      loader.listener = null;
      loader.cancel();
    }
    super.onDetach();
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    // Before onCreateView runs there is no view or loader, so hint changes that arrive early are
    // ignored.
    if (getView() != null && loader != null) {
      boolean visible = getUserVisibleHint();
      LoaderListener listener = loader.listener;
      // A null listener means onDetach has run, so nothing is started or cancelled. The
      // activeRequest check keeps repeated visible hints from starting a second load.
      if (listener != null) {
        // Start loading when shown without content, stop a running load when hidden
        if (visible && !listener.hasContent() && loader.activeRequest == null) {
          loader.load(false);
        } else if (!visible && loader.activeRequest != null) {
          loader.cancel();
          ((RecyclerTabFragment) loader.listener).hideLoading();
        }
      }
    }
  }

  @Override
  public void refreshData() {
    if (loader != null) {
      loader.load(false);
    }
  }

  @Override
  public void refreshUI(String actionAddress) {
    if (adapter != null) {
      // Only redraws the existing rows; it does not load new data.
      adapter.notifyDataSetChanged();
    }
  }
}

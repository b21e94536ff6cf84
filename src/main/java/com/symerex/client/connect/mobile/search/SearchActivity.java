/*
 * Search screen in which a toolbar SearchView drives first a suggestions list and then a results
 * list. Both lists are placed in the same container and found again by the tags
 * "suggestion_fragment" and "search_result_fragment". onCreate shows empty suggestions on first
 * start, and onCreateOptionsMenu builds and restyles the SearchView, then subscribes to its text
 * changes. Typed text is debounced and sent on the main thread to the suggestions fragment, or
 * opens a new one if none is present. Choosing a suggestion stops that subscription, fills the
 * query, shows the results fragment and subscribes again; the last subscription is ended in
 * onDestroy.
 */
package com.symerex.client.connect.mobile.search;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.mobile.search.result.SearchResultFragment;
import com.symerex.client.connect.mobile.search.suggestion.SuggestionFragment;

import app.util.ChannelBlackoutUtils;
import app.deeplink.ActivityNavigator;
import app.deeplink.DeepLinks;
import e.a.a.a.b.dialog.alert.ErrorDialog;
import app.ui.screen.NavigationActivity;
import app.client.core.shared.ui.search.QueryTextListener;
import app.util.MessageBuilder;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import java.lang.reflect.Field;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import androidx.fragment.app.FragmentTransaction;

public class SearchActivity extends NavigationActivity implements SuggestionFragment.SuggestionListener {
  public SearchView searchView;
  /**
   * Current query-text subscription. Each observeQueryChanges call replaces it, and it is ended in
   * onSuggestionSelected and onDestroy.
   */
  public Subscription searchSubscription;
  /**
   * Serves as the zero that getIdentifier returns for an unknown name, and as the padding value in
   * onCreateOptionsMenu.
   */
  public static final int DEFAULT_VALUE = 0;

  @Override
  public ErrorDialog.ErrorDismissListener getOnErrorListener() {
    return null;
  }

  @Override
  public String getScreenName() {
    // The tags tell which of the two fragments currently fills the shared container. With neither
    // one added, the name falls back to the class name, "SearchActivity".
    Fragment suggestionFragment =
        (SuggestionFragment) getSupportFragmentManager().findFragmentByTag("suggestion_fragment");
    Fragment resultFragment =
        (SearchResultFragment) getSupportFragmentManager().findFragmentByTag("search_result_fragment");
    if (suggestionFragment != null && suggestionFragment.isAdded()) {
      return "Search/Keyword";
    } else if (resultFragment != null && resultFragment.isAdded()) {
      return "Search/Results";
    } else {
      return getClass().getSimpleName();
    }

  }

  @Override public void refreshUI(String actionAddress) {
    // NOOP, override
  }

  @Override
  public void setupToolbar() {
    super.setupToolbar();
    ActionBar toolbar = getSupportActionBar();
    if (toolbar != null) {
      toolbar.setDisplayShowHomeEnabled(false);
      toolbar.setDisplayShowTitleEnabled(false);
      // Title and app icon are hidden and only the up arrow shows, which onOptionsItemSelected
      // turns into onBackPressed.
      toolbar.setDisplayHomeAsUpEnabled(true);
      toolbar.setHomeActionContentDescription(
              AppManager.getAppComponent().clientDictionary()
                      .getString(R.string.accessibility_back_button));
    }
  }

  /**
   * Adapts the SearchView to an Observable. Every subscribe installs a new QueryTextListener that
   * feeds the given subscriber, replacing any listener set on the view before.
   */
  public class SearchViewOnSubscribe implements Observable.OnSubscribe<CharSequence> {

    public final SearchView searchView;

    public SearchViewOnSubscribe(SearchView searchView) {
      this.searchView = searchView;
    }

    @Override
    public void call(Subscriber<? super CharSequence> subscriberObject) {
      Subscriber<? super CharSequence> subscriber = subscriberObject;
      QueryTextListener queryTextListener = new QueryTextListener(this, subscriber);
      searchView.setOnQueryTextListener(queryTextListener);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_search);
    setupToolbar();
    // On recreation the fragment manager restores whichever fragment was showing, so empty
    // suggestions are added only on first creation.
    if (savedInstanceState == null) {
      showSuggestions("");
    }
  }

  /**
   * @param menu contains Menu options
   * @return boolean value which indicate whether the menu item is visible or not
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Clearing first keeps repeated menu creation from adding the search action twice.
    menu.clear();
    getMenuInflater().inflate(R.menu.menu_search, menu);
    final MenuItem searchItem = menu.findItem(R.id.action_search);
    searchView = (SearchView) searchItem.getActionView();
    searchView.setIconifiedByDefault(false);
    searchView.setQueryHint(
        AppManager.getAppComponent().clientDictionary()
            .getString(R.string.searchbar_default_copy));

    String utilsTag = ChannelBlackoutUtils.TAG;
    // Let the search view take the full display width
    Display display = ((WindowManager) AppManager.getContext().getSystemService(Context.WINDOW_SERVICE))
        .getDefaultDisplay();
    // getSize fills the Point with the display's width and height in pixels; only the width is
    // used.
    Point displaySize = new Point();
    display.getSize(displaySize);
    searchView.setMaxWidth(displaySize.x);

    SparseArray<View> viewCache = new SparseArray<>();
    Resources resources = searchView.getContext().getResources();
    View textView = null;
    // Framework view ids are looked up by name, and getIdentifier gives 0 when the name is
    // unknown; each lookup below is skipped in that case.
    int plateId = resources.getIdentifier("android:id/search_plate", null, null);
    View plateView;
    if (plateId == 0) {
      plateView = null;
    } else {
      plateView = viewCache.get(plateId);
      if (plateView == null) {
        plateView = searchView.findViewById(plateId);
      }
    }
    if (plateView != null) {
      plateView.setBackgroundResource(R.drawable.searchview_light_grey);
    }
    int textId = searchView.getContext().getResources()
        .getIdentifier("android:id/search_src_text", null, null);
    if (textId != 0) {
      textView = viewCache.get(textId);
      if (textView == null) {
        textView = searchView.findViewById(textId);
      }
    }
    // The cast expects the query field to be an AutoCompleteTextView; it is null when the id was
    // not found.
    AutoCompleteTextView queryTextView = (AutoCompleteTextView) textView;
    if (queryTextView != null) {
      // Reset the cursor drawable through reflection
      try {
        // Sets TextView's private cursor drawable resource field to 0. Any failure, such as the
        // field not existing, is swallowed so the menu still builds.
        Field cursorDrawableField = TextView.class.getDeclaredField("mCursorDrawableRes");
        cursorDrawableField.setAccessible(true);
        cursorDrawableField.set(queryTextView, 0);
      } catch (Throwable ignored) {
      }
    }

    ImageView searchIcon = (ImageView) findViewByName("android:id/search_mag_icon");
    if (searchIcon != null) {
      // The magnifier icon is hidden with its width zeroed, and below the edit frame loses its
      // left margin, so neither adds space to the left of the text.
      searchIcon.setVisibility(View.GONE);
      ViewGroup.LayoutParams lp = searchIcon.getLayoutParams();
      lp.width = 0;
      searchIcon.setLayoutParams(lp);
    }

    View searchViewContent = findViewByName("android:id/search_edit_frame");
    if (searchViewContent != null) {
      LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) searchViewContent.getLayoutParams();
      lp.leftMargin = 0;
      searchViewContent.setLayoutParams(lp);
    }
    View yourSearchView = findViewByName("android:id/search_src_text");
    if (yourSearchView != null) {
      // Left, top and bottom padding become 0, while the existing right padding is kept.
      yourSearchView.setPadding(DEFAULT_VALUE, DEFAULT_VALUE, yourSearchView.getPaddingRight(), DEFAULT_VALUE);
    }
    // Spoken description for accessibility services, read from the client dictionary like the
    // hint.
    View clearBtn = findViewByName("android:id/search_close_btn");
    if (clearBtn != null) {
      clearBtn.setContentDescription(
          AppManager.getAppComponent().clientDictionary()
              .getString(R.string.accessibility_clear_text));
    }
    // The query subscription starts only here, once searchView exists, since SearchViewOnSubscribe
    // needs that view.
    searchView.requestFocus();
    observeQueryChanges();
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      onBackPressed();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    showSuggestions("");
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (searchSubscription != null) {
      searchSubscription.unsubscribe();
    }
  }

  @Override
  public void onBackPressed() {
    // One back-stack entry is popped per press while any remain.
    if (getFragmentManager().getBackStackEntryCount() != 0) {
      getFragmentManager().popBackStack();
    } else {
      // For a deep-link launch, the featured path is opened, built from the deep-link base URL
      // with an isDeepLink=false query. The base handling then runs as well.
      if (isDeepLink) {
        // once backstack is empty, navigate to the featured path
        StringBuilder builder = new StringBuilder().append(DeepLinks.getBaseUrl());
        ActivityNavigator.openDeepLink(this, MessageBuilder
            .build(DeepLinks.appContext, R.string.path_featured, builder, "?", "isDeepLink=false"));
      }
      super.onBackPressed();
    }
  }

  /**
   * Looks up a view inside searchView by a full "package:id/name" string, so searchView must
   * already be set, as in onCreateOptionsMenu. The result is cast unchecked to the caller's type,
   * so a wrong type fails at the caller.
   */
  public <T extends View> T findViewByName(String viewName) {
    Resources res = this.getResources();
    int identifier = res.getIdentifier(viewName, null, null);
    if (identifier == DEFAULT_VALUE) {
      return null;
    }
    return (T) searchView.findViewById(identifier);
  }

  public final void showSuggestions(String keyword) {
    int suggestionDefault = SuggestionFragment.DEFAULT_INDEX;
    Bundle bundle = new Bundle();
    // The keyword goes to the fragment under this key; the empty keyword is used on first start
    // and for each new intent.
    bundle.putString("com.symerex.client.connect.core.SELECTED_KEYWORD", keyword);
    Fragment suggestionFragment = new SuggestionFragment();
    suggestionFragment.setArguments(bundle);
    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
    fragmentTransaction
        .replace(R.id.suggestion_container, suggestionFragment, "suggestion_fragment");
    fragmentTransaction.commit();
  }

  /**
   * Text passes only after 400 ms without a further change, then moves to the main thread. For
   * example, typing "abc" quickly yields a single value, "abc".
   */
  public final void observeQueryChanges() {
    // Debounce query text changes before updating the suggestions
    searchSubscription = Observable.create(new SearchViewOnSubscribe(searchView))
        .debounce(400L, TimeUnit.MILLISECONDS)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<CharSequence>() {
          @Override
          public void call(CharSequence value) {
            CharSequence newText = (CharSequence) value;
            Fragment suggestionFragment =
                SearchActivity.this.getSupportFragmentManager().findFragmentByTag("suggestion_fragment");

            // When the suggestions fragment is absent, for example while results are showing,
            // typing replaces the results with new suggestions for that text.
            if (suggestionFragment != null) {
              ((SuggestionFragment) suggestionFragment).loadSuggestions(newText.toString());
            } else {
              int defaultValue = SearchActivity.DEFAULT_VALUE;
              showSuggestions(newText.toString());
            }
          }
        });
  }

  @Override public void onSuggestionSelected(String selectedWord) {
    // Unsubscribing first keeps the setQuery text change below from being debounced into a
    // suggestions reload; a fresh subscription is made at the end.
    if (searchSubscription != null) {
      searchSubscription.unsubscribe();
    }
    // false fills the field without submitting the query.
    searchView.setQuery(selectedWord, false);
    ChannelBlackoutUtils.hideKeyboard(getCurrentFocus());
    Bundle bundle = new Bundle();
    bundle.putString("com.symerex.client.connect.core.SELECTED_KEYWORD", selectedWord);
    Fragment searchResultFragment = new SearchResultFragment();
    searchResultFragment.setArguments(bundle);
    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
    // The results take the suggestions' place in the same container, under their own tag.
    fragmentTransaction
        .replace(R.id.suggestion_container, searchResultFragment, "search_result_fragment");
    fragmentTransaction.commit();
    observeQueryChanges();
  }
}

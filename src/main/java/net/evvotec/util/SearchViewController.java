package net.evvotec.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.SearchView;

import net.evvotec.app.dltvelearning.R;

/**
 * Wires the search action view of an options menu (item R.id.action_search, its action view an
 * androidx SearchView): a submitted query, trimmed and not empty, goes to the callback's doQuery
 * and the keyboard is closed.
 */
public class SearchViewController {

	public interface SearchViewCallback {
		void doQuery(String terms);
	}

	private final Activity activity;
	private final Menu menu;
	private final SearchViewCallback callback;

	public SearchViewController(Activity activity, Menu menu, SearchViewCallback callback) {
		this.activity = activity;
		this.menu = menu;
		this.callback = callback;
	}

	/**
	 * Call from the activity's onCreateOptionsMenu, after the menu has been inflated.
	 */
	public void onCreateOptionsMenu() {
		if (menu == null) {
			return;
		}
		MenuItem searchItem = menu.findItem(R.id.action_search);
		if (searchItem == null) {
			return;
		}
		View actionView = searchItem.getActionView();
		if (!(actionView instanceof SearchView)) {
			return;
		}

		final SearchView searchView = (SearchView) actionView;
		searchView.setSubmitButtonEnabled(false);
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				String terms = query == null ? "" : query.trim();
				if (TextUtils.isEmpty(terms)) {
					return true;
				}
				searchView.clearFocus();
				if (activity != null) {
					InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm != null) {
						imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
					}
				}
				if (callback != null) {
					callback.doQuery(terms);
				}
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				return false;
			}
		});
	}
}

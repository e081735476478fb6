package net.evvotec.util;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Asks for the next page when the user scrolls down to within visibleThreshold items of the end of
 * the list. It asks once, then waits until resetLoading() is called (when the page has arrived or
 * failed).
 */
public class PaginationOnScrollListener extends RecyclerView.OnScrollListener {

	public interface PaginationListener {
		void doPagination();
	}

	private final int visibleThreshold;
	private final PaginationListener listener;
	private boolean loading = false;

	public PaginationOnScrollListener(int visibleThreshold, PaginationListener l) {
		this.visibleThreshold = visibleThreshold;
		this.listener = l;
	}

	public void resetLoading() {
		loading = false;
	}

	@Override
	public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
		super.onScrolled(recyclerView, dx, dy);
		// Only a scroll towards the end counts; the layout pass reports dy 0.
		if (dy <= 0 || loading) {
			return;
		}
		RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
		if (!(layoutManager instanceof LinearLayoutManager)) {
			return;
		}
		int totalItemCount = layoutManager.getItemCount();
		int lastVisibleItem = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
		if (totalItemCount > 0 && lastVisibleItem + visibleThreshold >= totalItemCount - 1) {
			loading = true;
			if (listener != null) {
				listener.doPagination();
			}
		}
	}
}

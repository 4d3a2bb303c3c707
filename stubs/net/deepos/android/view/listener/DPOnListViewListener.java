// Stand-in for net.deepos.android.view.listener.DPOnListViewListener (deepos Android framework, served by no
// registry): what PullListView reports; a pull down asks for a refresh, a pull up at the end for more rows.
package net.deepos.android.view.listener;

public interface DPOnListViewListener {
	void onRefresh();

	void onLoadMore();
}

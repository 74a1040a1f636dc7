/*
 * Remembers the item count at its last request and the last page asked for, across every scroll
 * event of one list.
 */
package galvitix.com.br.arvore.listener;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Asks for the next page, counted from 2, when the list shows its last item. It asks again only
 * after that page has added items.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    private final LinearLayoutManager layoutManager;
    private int loadedCount;
    private int page = 1;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int itemCount = layoutManager.getItemCount();
        // Example: 20 items with item 19 visible sets loadedCount to 20 and asks for page 2; later
        // scrolls ask nothing until the count passes 20.
        if (itemCount > loadedCount && layoutManager.findLastVisibleItemPosition() == itemCount - 1) {
            loadedCount = itemCount;
            page++;
            onLoadMore(page);
        }
    }

    public abstract void onLoadMore(int page);
}

/*
 * Called by AutoLoadRecyclerView when a downward scroll reaches its last item.
 */
package plb.pailebao.view.inter;

public interface LoadMoreListener {
    void loadMore();
}

package in.srain.cube.views.ptr.loadmore;

/**
 * Interface methods are implicitly public and abstract; the public modifier below changes nothing.
 */
public interface j {
    /**
     * Called when need to load more;
     */
    public void loadMore();
}

/*
 * Base fragment that lets subclasses build the loader through createLoader, swaps each non-null
 * finished cursor into their SimpleCursorAdapter and detaches it again when the loader resets.
 * Every subclass shares one static loaderId.
 */
package zalnetec.hdvideoplayer.maxplayer.fragment;

import android.app.LoaderManager;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.AbsListView;
import android.widget.SimpleCursorAdapter;

public abstract class AbstractCursorListFragment extends AbstractVideoFragment
        implements LoaderManager.LoaderCallbacks {

    protected final String logTag = getClass().getSimpleName();
    protected Class<?> fragmentClass = this.getClass();
    /**
     * Static, so all subclasses and instances share this one id, and a change here changes it for
     * all of them.
     */
    protected static int loaderId = 3242234;
    protected AbsListView listView;
    protected SimpleCursorAdapter adapter;
    protected boolean autoLoad = true;

    protected abstract Loader<Cursor> createLoader(int id, Bundle args);

    public void onCursorLoaded(Loader<Cursor> loader, Cursor data) {
        // Null results are skipped, leaving the previous cursor in place until onLoaderReset
        // clears it.
        if (adapter != null && data != null) {
            adapter.swapCursor(data);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return createLoader(id, args);

    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        onCursorLoaded(loader, (Cursor) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        if (adapter != null) {
            adapter.swapCursor(null);
        }
    }

}

/*
 * Base fragment that hands loader creation to subclasses through createLoader and routes each
 * finished cursor into the SimpleCursorAdapter a subclass assigns to adapter; a loader reset
 * detaches the cursor from the adapter.
 */
package zalnetec.hdvideoplayer.maxplayer.fragment;

import android.app.LoaderManager;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.SimpleCursorAdapter;

public abstract class AbstractCursorFragment extends AbstractVideoFragment
        implements LoaderManager.LoaderCallbacks {

    protected final String logTag = getClass().getSimpleName();
    protected Class<?> fragmentClass = this.getClass();
    /**
     * The id comes from the hash of the simple class name, so it may be negative and two fragment
     * classes with the same simple name get the same id.
     */
    protected int loaderId = this.fragmentClass.getSimpleName().hashCode();
    protected SimpleCursorAdapter adapter;
    protected boolean autoLoad = true;
    protected Cursor cursor;

    protected abstract Loader<Cursor> createLoader(int id, Bundle args);

    public void onCursorLoaded(Loader<Cursor> loader, Cursor data) {
        // A null result or a missing adapter is ignored and the old cursor stays shown; the cursor
        // field is only updated together with the adapter.
        if (adapter != null && data != null) {
            adapter.swapCursor(data);
            cursor = data;
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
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

/*
 * Shows one of the widget configuration screen's package lists in a ListView, and opens a
 * package's details dialog when a row is clicked. Subclasses choose the list through getApps.
 * onCreateView hands that list to an AppWidgetListAdapter together with a ReloadListener. The
 * listener's reload calls refresh, which gives the adapter whatever getApps returns at that
 * moment. A row click maps the row's package name to its details through the host activity, which
 * has to be a MyWidgetConfigureActivity.
 */
package d7;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.packages.AppDetails;
import app.packages.AppEntry;
import com.torvedor.appfreezer.R;
import com.torvedor.appfreezer.widget.MyWidgetConfigureActivity;
import fragments.ReloadListener;
import java.util.List;
import ui.AppWidgetListAdapter;

/**
 * One tab of MyWidgetConfigureActivity: lists one of its package lists, whose rows select
 * packages for the widget.
 */
public abstract class WidgetListFragment extends Fragment {

	/**
	 * Stays null until onCreateView runs, which is why refresh checks it.
	 */
	public AppWidgetListAdapter adapter;
	public ListView listView;
	public MyWidgetConfigureActivity configureActivity;

	/**
	 * The adapter receives this listener, so it can ask the fragment to read getApps again.
	 */
	public ReloadListener listener = new ReloadListener() {
		@Override
		public void reload() {
			refresh();
		}
	};

	/** The list of MyWidgetConfigureActivity that this tab shows. */
	public abstract List getApps();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The cast throws ClassCastException if the fragment is hosted by any other activity.
		configureActivity = (MyWidgetConfigureActivity) getActivity();
		View rootView = inflater.inflate(R.layout.fragment_listapp_refresh, container, false);
		rootView.setEnabled(false);
		listView = (ListView) rootView.findViewById(R.id.listview);
		// getApps is read only here; any later change to the list reaches the adapter only through
		// refresh.
		adapter = new AppWidgetListAdapter(getActivity(), R.layout.row_detail_package_widget, getApps(), listener);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View v, int position, long id) {
				try {
					AppEntry entry = adapter.getItem(position);
					// A package with no details opens no dialog, and any exception is logged
					// rather than crashing the click.
					AppDetails details = configureActivity.findPackageDetail(entry.getPackageName());
					if (details != null) {
						configureActivity.showDetailDialog(details, position);
					}
				} catch (Exception e) {
					Log.e("WidgetListFragment", "Exception: ", e);
				}
			}
		});
		return rootView;
	}

	/** Shows the list again, as it stands now in MyWidgetConfigureActivity. */
	public void refresh() {
		// Calling this before onCreateView does nothing.
		if (adapter != null) {
			adapter.setApps(getApps());
		}
	}
}

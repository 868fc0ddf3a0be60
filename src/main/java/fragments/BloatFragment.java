package fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.freezer.helper.AppUtils;
import app.packages.AppDetails;
import app.packages.AppEntry;
import com.torvedor.appfreezer.R;
import com.torvedor.appfreezer.activity.MainActivity;
import com.torvedor.appfreezer.configs.MyApplication;
import java.util.List;
import ui.AppListAdapter;

/**
 * Custom implementation of the {@link Fragment} that handles the display of the packages to the user.
 * 
 */
public class BloatFragment extends Fragment
		implements SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Represents the {@link AppListAdapter} of the list
	 */
	public AppListAdapter adapter;

	/**
	 * Represents the {@link ListView} of the packages
	 */
	public ListView listView;

	/**
	 * Holds the list of packages that is currently shown.
	 */
	public List apps;

	public MainActivity mainActivity;
	// swipe down for refresh
	public SwipeRefreshLayout refreshLayout;
	public MyApplication app;

	/**
	 * Handed to the adapter so that reloads it triggers rebuild this fragment's Bloatware list.
	 */
	public ReloadListener listener = new ReloadListener() {
		@Override
		public void reload() {
			refreshList();
		}
	};

	public BloatFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment must be hosted by MainActivity, or this cast fails.
		mainActivity = (MainActivity) getActivity();
		app = MyApplication.getInstance();
	}

	// recreate the view here
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_listapp_refresh, container, false);
		listView = (ListView) rootView.findViewById(R.id.listview);
		// The click handler looks rows up by position in apps, so apps must hold the same list the
		// adapter shows.
		apps = app.getBloatwareApps();
		adapter = new AppListAdapter(getActivity(), (R.layout.row_detail_package_widget), apps, listener);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView parent, View v, int position, long id) {
				try {
					// A null list or a null entry makes the click do nothing. Exceptions are
					// logged, not rethrown.
					if (apps != null) {
						AppEntry appItem = (AppEntry) apps.get(position);
						if (appItem != null) {
							AppDetails details = AppUtils.getAppDetails(mainActivity, app, appItem.getPackageName());
							if (details != null) {
								// The 1 matches the tab index selected in onRefresh.
								mainActivity.showPackageDetails(details, 1);
							}
						}
					}
				} catch (Exception e) {
					Log.e("BloatFragment", "Exception: ", e);
				}
			}
		});

		// setup swipe down for refresh
		refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.activity_main_swipe_refresh_layout);
		refreshLayout.setOnRefreshListener(this);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshing on resume picks up changes made while this fragment was not visible.
		refreshList();
	}
	
	@Override
	public void onRefresh() {
		refreshLayout.setRefreshing(true);
		mainActivity.reloadPackageList();
		refreshList();
		// ensure this tab is selected after refresh
		mainActivity.tabLayout.getTabAt(1).select();
		refreshLayout.setRefreshing(false);
	}

	/**
	 * Public method for refreshing/getting list
	 */
	public void refreshList() {
		try {
			// The adapter is null until onCreateView has run, so an earlier reload or resume
			// leaves the list untouched.
			if (adapter != null) {
				// apps is reassigned together with the adapter data so that click positions keep
				// matching the rows.
				apps = app.getBloatwareApps();
				adapter.updateApps(app.getBloatwareApps());
				try {
					adapter.notifyDataSetChanged();
					listView.invalidateViews();
				} catch (Exception e) {
					Log.e("BloatFragment", "Exception: ", e);
				}
			}
		} catch (Exception e) {
			Log.e("BloatFragment", "Exception: ", e);
		}
	}
}

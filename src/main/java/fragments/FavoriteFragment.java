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
import app.packages.FavoritesStore;
import com.torvedor.appfreezer.R;
import com.torvedor.appfreezer.activity.MainActivity;
import com.torvedor.appfreezer.configs.MyApplication;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import ui.AppListAdapter;

/**
 * Custom implementation of the {@link Fragment} that handles the display of the packages to the user.
 * 
 */
public class FavoriteFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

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
	public FavoritesStore repository;
	public MainActivity mainActivity;
	// swipe down for refresh
	public SwipeRefreshLayout refreshLayout;
	public MyApplication app;

	public ReloadListener listener = new ReloadListener() {
		@Override
		public void reload() {
			refreshList();
		}
	};

	public FavoriteFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainActivity = (MainActivity) getActivity();
		// filterFavorites creates the store again if this field is null.
		this.repository = new FavoritesStore();
		app = MyApplication.getInstance();
	}

	// recreate the view here
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_listapp_refresh, container, false);
		listView = (ListView) rootView.findViewById(R.id.listview);
		apps = app.getFavoriteApps();
		adapter = new AppListAdapter(getActivity(), (R.layout.row_detail_package_widget), apps, listener);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView parent, View v, int position, long id) {
				try {
					if (apps != null) {
						AppEntry appItem = (AppEntry) apps.get(position);
						if (appItem != null) {
							AppDetails details = AppUtils.getAppDetails(mainActivity, app, appItem.getPackageName());
							if (details != null) {
								// The 3 matches the tab index selected in onRefresh.
								mainActivity.showPackageDetails(details, 3);
							}
						}
					}
				} catch (Exception e) {
					Log.e("FavoriteFragment", "Exception: ", e);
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
		// Refreshing on resume re-filters the favorites against the current list of all apps.
		refreshList();
	}

	@Override
	public void onRefresh() {
		refreshLayout.setRefreshing(true);
		mainActivity.reloadPackageList();
		refreshList();
		// ensure this tab is selected after refresh
		mainActivity.tabLayout.getTabAt(3).select();
		refreshLayout.setRefreshing(false);
	}

	/**
	 * refreshes the favorites list
	 * 
	 */
	public void refreshList() {
		try {
			// The adapter is null until onCreateView has run; before that, nothing is filtered or
			// stored.
			if (adapter != null) {
				// Favorites are rebuilt from all apps and stored with setFavoriteApps. They
				// are then read back so that apps and the adapter both hold the stored list.
				app.setFavoriteApps(filterFavorites(app.getAllApps()));
				apps = app.getFavoriteApps();
				adapter.updateApps(app.getFavoriteApps());
				try {
					adapter.notifyDataSetChanged();
					listView.invalidateViews();
				} catch (Exception e) {
					Log.e("FavoriteFragment", "Exception: ", e);
				}
			}
		} catch (Exception e) {
			Log.e("FavoriteFragment", "Exception: ", e);
		}
	}

	/**
	 * Filters a list of all applications against a locally saved list of favorites.
	 *
	 * @param tempList the list to filter.
	 *
	 * @return a favorites specific list.
	 */
	public final List filterFavorites(List tempList) {
		// The result follows the order of the saved favorites, not the input. Names match
		// case-insensitively, and each name adds every matching entry. Example: favorites [b, A]
		// with input [a, b, c] gives [b, a]. On an exception, the error is logged and the entries
		// collected so far are returned.
		List filteredList = null;
		try {
			filteredList = new ArrayList();
			if (repository == null) {
				repository = new FavoritesStore();
			}
			// Loaded again on every call, so favorites saved elsewhere show up on the next
			// refresh.
			List favoritesList = repository.load(mainActivity);
			Iterator it = favoritesList.iterator();
			while (it.hasNext()) {
				String temporaryName = (String) it.next();
				Iterator it2 = tempList.iterator();
				while (it2.hasNext()) {
					AppEntry temporaryPackage = (AppEntry) it2.next();
					if (temporaryPackage.getPackageName().equalsIgnoreCase(temporaryName)) {
						filteredList.add(temporaryPackage);
					}
				}
			}
		} catch (Exception e) {
			Log.e("FavoriteFragment", "Exception: ", e);
		}
		return filteredList;
	}
}

/*
 * Supplies WidgetListFragment with MyWidgetConfigureActivity's static searchResults list, returned
 * as is.
 */
package d7;

import com.torvedor.appfreezer.widget.MyWidgetConfigureActivity;
import java.util.List;

public class SearchFragment extends WidgetListFragment {

	@Override
	public List getApps() {
		return MyWidgetConfigureActivity.searchResults;
	}
}

/*
 * Tab of the widget configuration screen that lists its systemApps packages.
 */
package d7;

import com.torvedor.appfreezer.widget.MyWidgetConfigureActivity;
import java.util.List;

public class SystemFragment extends WidgetListFragment {

	@Override
	public List getApps() {
		return MyWidgetConfigureActivity.systemApps;
	}
}

/*
 * Callback the list fragments give AppListAdapter; each fragment's reload() reruns its
 * refreshList.
 */
package fragments;

public abstract class ReloadListener {
	public abstract void reload();
}

/*
 * Holds a raw List of items; setItems keeps the caller's list itself, not a copy.
 */
package app.packages;

import java.util.List;

public class AppListHolder {
    public List items;

    public List getItems() {
        return items;
    }

    public void setItems(List items) {
        this.items = items;
    }
}

/*
 * Checks package names against a fixed set that is copied from frozenPackages when the class
 * loads; later changes to the array do not reach the set.
 */
package app.packages;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public abstract class FreezeList {
    public static String[] frozenPackages = new String[]{"com.torvedor.appfreezer",};
    public static final Set frozenSet = new HashSet<>(Arrays.asList(frozenPackages));

    public static boolean isFrozen(String packageName) {
        return frozenSet.contains(packageName);
    }

}

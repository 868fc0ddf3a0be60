/*
 * Adds hidden and locked flags, both false by default, to AppFlagsBase.
 */
package app.packages;

public class AppFlags extends AppFlagsBase {
    public boolean hidden;
    public boolean locked;

}

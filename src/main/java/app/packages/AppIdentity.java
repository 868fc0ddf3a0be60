/*
 * Bare holder for an app's title, package name and class name; every field starts null.
 */
package app.packages;

public class AppIdentity {
    public String title;
    public String packageName;
    public String className;
}

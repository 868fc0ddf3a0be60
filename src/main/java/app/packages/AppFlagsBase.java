package app.packages;

/**
 * The state flags AppUtils sets for each service; both start as false.
 */
public class AppFlagsBase extends AppIdentity {
    public boolean running;
    public boolean frozen;
}

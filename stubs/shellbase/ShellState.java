// Stand-in for the root shell library's shell state: whether the shell is running a command and
// whether it is reading its output.
package shellbase;

public class ShellState {
    public volatile boolean executing;
    public volatile boolean reading;
}

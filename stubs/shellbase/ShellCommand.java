// Stand-in for the root shell library's command: the shell in shell.ShellManager hands it each
// output line through onOutput, then marks it finished.
package shellbase;

public class ShellCommand {
    public final int id;
    public final boolean handler;
    public final String[] command;
    public volatile boolean running;
    public volatile boolean finished;

    public ShellCommand(int id, boolean handler, String... command) {
        this.id = id;
        this.handler = handler;
        this.command = command;
    }

    public void onOutput(int id, String line) {
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isFinished() {
        return finished;
    }

    public synchronized void finish() {
        running = false;
        finished = true;
        notifyAll();
    }
}

// Stand-in for the host platform: a logger writing to stderr, "{}" placeholders filled in order.
package kd.bos.logging;

public class Log {

    private final String name;

    Log(String name) {
        this.name = name;
    }

    public void info(String message, Object... args) {
        write("INFO", message, args);
    }

    public void error(String message, Throwable error) {
        write("ERROR", message, error);
    }

    /** A Throwable left over after the placeholders is printed with its stack trace. */
    private void write(String level, String message, Object... args) {
        String text = String.valueOf(message);
        StringBuilder line = new StringBuilder();
        int used = 0;
        int from = 0;
        for (int at; args != null && used < args.length && (at = text.indexOf("{}", from)) >= 0; from = at + 2) {
            line.append(text, from, at).append(args[used++]);
        }
        line.append(text.substring(from));
        System.err.println(level + " " + name + " - " + line);
        if (args != null && used < args.length && args[args.length - 1] instanceof Throwable error) {
            error.printStackTrace(System.err);
        }
    }
}

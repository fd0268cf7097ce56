/*
 * A static logging facade: each method hands its call to broadcaster, which forwards it to every
 * Tree in the trees array in array order. The array starts empty, so until it is replaced every
 * logging call does nothing.
 */
package n0.log;

public final class Logger {

    public static final Tree[] emptyTrees;
    /**
     * The field is volatile so that logging threads see a reassigned array; each loop reads the
     * field once and goes through that snapshot.
     */
    public static volatile Tree[] trees;
    // Forwards every call to all currently planted trees.
    public static final Tree broadcaster;

    public static void verbose(String format, Object... args) {
        broadcaster.verbose(format, args);
    }

    public static void debug(String format, Object... args) {
        broadcaster.debug(format, args);
    }

    public static void logThrowable(Throwable throwable) {
        broadcaster.logThrowable(throwable);
    }

    public static void info(String format, Object... args) {
        broadcaster.info(format, args);
    }

    public static void error(String format, Object... args) {
        broadcaster.error(format, args);
    }

    static {
        emptyTrees = new Tree[0];
        trees = emptyTrees;

        broadcaster = new Tree() {
            @Override
            public void verbose(String message, Object... args) {
                for (Tree tree : trees) {
                    tree.verbose(message, args);
                }
            }

            @Override
            public void debug(String message, Object... args) {
                for (Tree tree : trees) {
                    tree.debug(message, args);
                }
            }

            @Override
            public void logThrowable(Throwable throwable) {
                for (Tree tree : trees) {
                    tree.logThrowable(throwable);
                }
            }

            @Override
            public void info(String message, Object... args) {
                for (Tree tree : trees) {
                    tree.info(message, args);
                }
            }

            @Override
            public void error(String message, Object... args) {
                for (Tree tree : trees) {
                    tree.error(message, args);
                }
            }
        };
    }

    /**
     * The base type for log targets; implementations receive the format string and arguments
     * unformatted.
     */
    public abstract static class Tree {

        public Tree() {
        }

        public abstract void verbose(String message, Object... args);

        public abstract void debug(String message, Object... args);

        public abstract void logThrowable(Throwable throwable);

        public abstract void info(String message, Object... args);

        public abstract void error(String message, Object... args);
    }
}

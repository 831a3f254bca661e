/*
 * Turns a captured stack into a tree-shaped text block and trims it to the frames of code calling
 * into the logger. getCroppedRealStackTrack first drops every frame up to the outermost one in the
 * given package, then keeps at most the requested depth from the innermost remaining frame.
 */
package git.my.lib.log;

public class StackTraceFormatter implements ILogFormatter<StackTraceElement[]> {
    @Override
    public String format(StackTraceElement[] data) {
        // Empty input gives null rather than a bare header.
        if (data == null || data.length == 0) {
            return null;
        }

        StringBuilder sb = new StringBuilder(128);
        int length = data.length;
        for (int i = 0; i < length; i++) {
            if (i == 0) {
                sb.append("StackTrace:  \n");
            }
            // Every frame except the last gets a branch mark and a newline; the last frame closes
            // the block with no newline.
            if (i != length - 1) {
                sb.append("\t├ ").append(data[i].toString()).append("\n");
            } else {
                sb.append("\t└ ").append(data[i].toString());
            }
        }
        return sb.toString();
    }

    public static StackTraceElement[] getCroppedRealStackTrack(StackTraceElement[] stackTrace, String providerStack, int stackTraceDepth) {
        return cropStackTrace(getRealStackTrack(stackTrace, providerStack), stackTraceDepth);
    }

    private static StackTraceElement[] getRealStackTrack(StackTraceElement[] stackTrace, String providerStack) {
        int ignoreDepth = 0;
        int allDepth = stackTrace.length;
        String className;
        // Index 0 is the innermost frame. Scanning from the outermost end, the first match is the
        // deepest logger frame. With package frames at 0–2 of 5, ignoreDepth is 3 and two frames
        // remain; with no match the whole trace is kept.
        for (int i = allDepth - 1; i >= 0; i--) {
            className = stackTrace[i].getClassName();
            if (providerStack != null && className.startsWith(providerStack)) {
                ignoreDepth = i + 1;
                break;
            }
        }
        int realDepth = allDepth - ignoreDepth;
        StackTraceElement[] realStack = new StackTraceElement[realDepth];
        System.arraycopy(stackTrace, ignoreDepth, realStack, 0, realDepth);
        return realStack;
    }

    private static StackTraceElement[] cropStackTrace(StackTraceElement[] callStack, int maxDepth) {
        int realDepth = callStack.length;
        // A depth of 0 or less keeps every frame.
        if (maxDepth > 0) {
            realDepth = Math.min(maxDepth, realDepth);
        }
        StackTraceElement[] realStack = new StackTraceElement[realDepth];
        System.arraycopy(callStack, 0, realStack, 0, realDepth);
        return realStack;
    }
}

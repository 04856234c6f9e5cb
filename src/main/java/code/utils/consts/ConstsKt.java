/*
 * Reports fixed debug and test switches; both are false, so isDebug() and isTest() always return
 * false.
 */
package code.utils.consts;

final public class ConstsKt {
    private static final boolean debugFlag = false;
    private static final boolean testFlag = false;

    public static final boolean isDebug() {
        return debugFlag;
    }

    public static final boolean isTest() {
        return testFlag;
    }
}

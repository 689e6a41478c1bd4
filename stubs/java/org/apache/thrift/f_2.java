// Stand-in for internals of the Xiaomi push SDK (not served by any registry), only as far as the SDK files of the first commit (com/xiaomi) use them: nothing is collected or uploaded.
package org.apache.thrift;

/** The SDK's (obfuscated) thrift exception. */
public class f_2 extends Exception {
    public f_2(String message) {
        super(message);
    }
}

// Stand-in for the host platform: the business exception that fails an operation with its message.
package kd.bos.exception;

public class KDBizException extends RuntimeException {

    public KDBizException(String message) {
        super(message);
    }
}
